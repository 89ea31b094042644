/*
 * Checks and requests the WRITE_EXTERNAL_STORAGE permission. requestStoragePermission asks the
 * system whether a rationale should be shown; if so it first shows a dialog whose OK button makes
 * the request, otherwise it requests at once. The result reaches the activity's permission
 * callback under REQUEST_WRITE_EXTERNAL_STORAGE, and PermissionFragmentListener declares a
 * matching method for passing that result on.
 */
package com.obletix.help;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.obletix.videogifmeme.R;

public class PermissionsHelper {


    /**
     * Request code given to requestPermissions; result callbacks compare against it to recognise
     * this request.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;


    public static boolean hasStoregePermission(Context context) {

        int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (permission == PackageManager.PERMISSION_GRANTED);

    }


    public static void showPermissionDialog(final Activity activity, String message, final boolean finishOnCancel) {
        // The dialog gets AppTheme through a ContextThemeWrapper rather than the activity's own
        // theme.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AppTheme));
        builder.setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestStoragePermission02(activity);
            }
        });

        builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Cancelling makes no permission request; the activity is closed only when
                // finishOnCancel is true.
                if (finishOnCancel) {
                    activity.finish();
                }
            }
        });

        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public static void requestStoragePermission(Activity app, String message, final boolean finishOnCancel) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(app,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            showPermissionDialog(app, message, finishOnCancel);

        } else {

            requestStoragePermission02(app);
        }

    }


    private static void requestStoragePermission02(Activity app) {
        ActivityCompat.requestPermissions(app,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                REQUEST_WRITE_EXTERNAL_STORAGE);
    }


    /**
     * Takes the same parameters as the activity's permission-result callback; the request code to
     * look for is REQUEST_WRITE_EXTERNAL_STORAGE.
     */
    public interface PermissionFragmentListener {
        void processPermisssion(int requestCode, @NonNull String[] permissions,
                                @NonNull int[] grantResults);
    }
}
