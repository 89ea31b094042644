package app.util;

import app.editor.StringIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import app.border.ui.DialogUtils;

import com.obletix.videogifmeme.SplashActivity;

import ffmpeg.FfmpegExecutor;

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

    /**
     * Back to the splash screen, which loads the app data and runs its checks again: any running
     * ffmpeg process is stopped, the screens above the splash are closed.
     */
    public static void restartApp(Activity activity) {
        FfmpegExecutor.destroyProcess();
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * After the user's data was deleted: the app data is loaded afresh, and with restart the app goes back
     * to the splash screen.
     */
    public static void resetApp(Activity activity, boolean restart) {
        appDataLoaded = false;
        if (restart) {
            restartApp(activity);
        }
    }

    /**
     * A screen reached without the splash check having passed in this process goes back to it.
     */
    public static void requestLicense(Activity activity) {
        restartApp(activity);
    }

    public static void showLicenseError(Activity activity) {
        restartApp(activity);
    }
}
