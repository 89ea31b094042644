/*
 * Runs the runtime permission flow for WRITE_EXTERNAL_STORAGE. checkStoragePermission either
 * requests the permission at once or, when the system says a rationale is due, first shows a
 * dialog whose positive button makes the request. All requests go through launchPermissionRequest
 * with request code 1, so the activity's onRequestPermissionsResult must check for that code. A
 * separate dialog sends the user to this app's system settings page to grant the permission by
 * hand.
 */
package app.util;

import app.editor.StringIds;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.border.ui.DialogUtils;

/**
 * Handles Android storage permission flow (runtime permissions).
 */
public abstract class StoragePermission {

    /**
     * Callback type passed to the settings dialog
     */
    public interface PermissionCallback {
    }

    /**
     * Request storage permission.
     */
    public static void requestStoragePermission(Activity activity) {
        // Goes straight to the system request with no rationale check. The outcome arrives later
        // in onRequestPermissionsResult, not here.
        launchPermissionRequest(activity);
    }

    /**
     * Check if storage permission is granted
     */
    public static boolean hasStoragePermission(Context context) {
        // Checks only WRITE_EXTERNAL_STORAGE. True means it is granted at the moment of the call.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Open app settings screen for manual permission grant
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The URI is "package:" followed by this app's package name, which opens the details page
        // for this app rather than a general settings list.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    /**
     * Check storage permission with rationale if needed
     */
    public static void checkStoragePermission(Activity activity, String rationale, boolean isEditor) {
        // Returns true after an earlier denial that did not block further prompts. A first request
        // and a blocked prompt both return false and take the direct request path.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showRationaleDialog(activity, rationale, isEditor);
        } else {
            launchPermissionRequest(activity);
        }
    }

    private static void launchPermissionRequest(Activity activity) {
        String[] apm = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Request code 1 is what onRequestPermissionsResult receives. The call is asynchronous, so
        // nothing in this class learns the result.
        ActivityCompat.requestPermissions(activity, apm, 1);
    }

    /**
     * Check if we should show rationale to user
     */
    public static boolean shouldShowRationale(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static void showRationaleDialog(final Activity activity, String rationale, final boolean isEditor) {
        final AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

        builder.setPositiveButton(activity.getString(StringIds.allowAccess), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestStoragePermission(activity);
            }
        });
        builder.setNegativeButton(activity.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When isEditor is true, cancelling finishes the calling activity. Otherwise the
                // dialog only closes.
                if (isEditor) {
                    activity.finish();
                }
            }
        });
        builder.setMessage(rationale);
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Show dialog directing user to settings to manually grant permission.
     */
    public static void showSettingsDialog(final Activity activity, String message, final PermissionCallback callback) {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

        builder.setPositiveButton(activity.getString(StringIds.openSettings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only opens the settings page. The permission is not rechecked here, so the
                // activity has to check again when it resumes.
                openAppSettings(activity);
            }
        });
        builder.setNegativeButton(activity.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User declined, no action needed
            }
        });
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
