/*
 * Builds ACTION_GET_CONTENT intents for fonts, images, GIFs, videos and zip archives, plus send
 * intents for sharing, and launches each one either directly or through a chooser. Each picker and
 * share method reads the Prefs integration flag at call time. When the flag is on, pickers start
 * the bare intent with startActivityForResult, and shares go through showChooserForIntent, which
 * lists matching activities in an AppChooserDialog and launches the chosen one through
 * startResolvedActivity. When the flag is off, the system chooser from Intent.createChooser is
 * used. Picker results come back to the calling activity's onActivityResult under the request code
 * passed in.
 */
package app.util;

import app.editor.FileSharer;
import app.editor.StringIds;
import app.color.store.AppEntry;
import app.border.ui.AppChooserDialog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Central file/image picker intent hub.
 * Uses the xiaomiIntegration SharedPrefs flag to decide between
 * Intent.createChooser() and direct startActivityForResult().
 */
public abstract class FilePicker {

    // ---- common resolve-and-launch helper ----

    public static void startResolvedActivity(Activity activity, Intent intent, AppEntry appInfo) {
        // Pins the intent to the chosen entry's package and activity class, so startActivity
        // launches that app with no further resolution or chooser. The intent passed in is changed
        // in place.
        intent.setComponent(new ComponentName(appInfo.getPackageName(),
                appInfo.getClassName()));
        activity.startActivity(intent);
    }

    // ---- file / image picking ----

    public static void pickFontFile(Activity activity, final int requestCode) {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= 29) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"font/*", "application/*"});
        } else {
            intent.setType("application/*");
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);

        // With the flag on, the intent starts directly and the system picks or asks as it normally
        // would. Otherwise createChooser with a null title wraps it, and the system chooser is
        // shown.
        if (Prefs.isXiaomiIntegrationEnabled(activity)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, null),
                    requestCode);
        }
    }

    public static void pickGifImages(Activity activity, final int requestCode, boolean pickMultiple) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/gif");
        if (pickMultiple) {
            // The extra is only added when pickMultiple is true. The picking app may still return
            // a single item, so the result handler has to accept either one or several.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        if (Prefs.isXiaomiIntegrationEnabled(activity)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, null),
                    requestCode);
        }
    }

    public static void pickImages(Activity activity, final int requestCode, boolean pickMultiple) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        if (pickMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }


        if (Prefs.isXiaomiIntegrationEnabled(activity)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, null),
                    requestCode);
        }
    }

    public static void pickVideoOrGif(Activity activity, final int requestCode, boolean pickMultiple) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/gif"});
        if (pickMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        if (Prefs.isXiaomiIntegrationEnabled(activity)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, null),
                    requestCode);
        }
    }

    public static void pickVideos(Activity activity, final int requestCode, boolean pickMultiple) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        if (pickMultiple) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        if (Prefs.isXiaomiIntegrationEnabled(activity)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, null),
                    requestCode);
        }
    }

    public static void pickZipFile(Activity activity, final int requestCode) {
        Intent intent = new Intent();
        intent.setType("application/zip");
        intent.setAction(Intent.ACTION_GET_CONTENT);

        if (Prefs.isXiaomiIntegrationEnabled(activity)) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(Intent.createChooser(intent, null),
                    requestCode);
        }
    }

    public static void showChooserForIntent(String title, final Activity activity, final Intent intent) {

        PackageManager packageManager = activity.getPackageManager();
        // Flags 0 lists every activity that can handle the intent. An empty list means nothing
        // can, so a toast is shown instead of an empty dialog.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        if (list.size() > 0) {

            AppChooserDialog dialog = new AppChooserDialog(activity, list, title, new AppChooserDialog.OnAppSelectedListener() {
                @Override
                public void onAppSelected(AppEntry appInfo) {
                    // The launched intent is the one captured from the outer call, now targeted at
                    // the selected entry.
                    startResolvedActivity(activity, intent, appInfo);
                }
            });
            dialog.show();

        } else {
            Toast.makeText(activity, activity.getString(StringIds.noAppFound), Toast.LENGTH_SHORT).show();
        }
    }

    public static void shareFile(final Activity activity, String fileName, String mimeType) {
        // FileSharer builds the send intent from fileName and mimeType. The same intent then goes
        // down whichever path the flag selects.
        final Intent intent = FileSharer.createSendIntent(activity, fileName, mimeType);
        if (Prefs.isXiaomiIntegrationEnabled(activity)) {
            showChooserForIntent(activity.getString(StringIds.shareVia), activity, intent);
        } else {
            // Shares use startActivity rather than startActivityForResult, so no result ever
            // returns to the activity.
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

    public static void shareFiles(final Activity activity, ArrayList files) {
        // The files list goes straight to FileSharer, and the routing afterwards matches
        // shareFile.
        final Intent intent = FileSharer.createMultipleSendIntent(activity, files);

        if (Prefs.isXiaomiIntegrationEnabled(activity)) {
            showChooserForIntent(activity.getString(StringIds.shareVia), activity, intent);
        } else {
            activity.startActivity(Intent.createChooser(intent, null));
        }
    }

}
