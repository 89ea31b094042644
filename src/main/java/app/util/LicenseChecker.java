package app.util;

import app.editor.StringIds;

import android.app.Activity;
import android.app.AlertDialog;

import app.border.ui.DialogUtils;

/**
 * Process-wide start-up state: whether the app data has been loaded and whether the splash
 * screen's checks have passed in this process. Both read false again in a new process.
 */
public abstract class LicenseChecker {
    private static boolean appDataLoaded = false;
    private static boolean checked = false;

    public static boolean isAppDataLoaded() {
        return appDataLoaded;
    }

    public static void setAppDataLoaded(boolean loaded) {
        appDataLoaded = loaded;
    }

    public static boolean isLicensed() {
        return checked;
    }

    public static void setChecked(boolean value) {
        checked = value;
    }

    public static void showProMessage(Activity activity) {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        builder.setMessage(activity.getString(StringIds.proUnlockedMessage));
        builder.setPositiveButton(StringIds.ok, null);
        builder.create().show();
    }
}
