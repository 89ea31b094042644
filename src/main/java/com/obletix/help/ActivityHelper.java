/*
 * Static helpers for activity lifecycle chores: relaunching the current activity or returning to
 * the splash screen, a process-wide flag recording whether app data was loaded, and a teardown
 * that detaches background drawables and empties the view tree under R.id.rootView, leaving that
 * layout with no child views.
 */
package com.obletix.help;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obletix.videogifmeme.R;
import com.obletix.videogifmeme.SplashActivity;

import org.ffmpeg.android.FfmpegController;

public class ActivityHelper {

    private static final String LOG_TAG = "ActivityHelper";
    /**
     * Static, so it lasts only as long as the process and starts as false again after the process
     * is recreated.
     */
    private static boolean appDataLoaded = false;

    public static void restartActivity(Activity activity) {
        // The launching intent is read before finish() so the same activity, with the same extras,
        // is started again.
        Intent intent = activity.getIntent();
        activity.finish();
        activity.startActivity(intent);
    }

    public static void restartApp(Activity activity) {
        Log.i(LOG_TAG, "restartApp");

        // Stops the last ffmpeg job before the activity stack is reset.
        FfmpegController.cancelLastProcess();

        Intent intent = new Intent(activity, SplashActivity.class);
        // CLEAR_TOP finishes any activities above an existing SplashActivity in the task instead
        // of stacking a new splash screen on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    public static boolean isAppDataLoaded() {
        return appDataLoaded;
    }

    public static void setAppDataLoaded(boolean loaded) {
        ActivityHelper.appDataLoaded = loaded;
    }

    public static void unbindDrawablesFromRootView(Activity activity) {
        View viewTemp = activity.findViewById(R.id.rootView);
        if (viewTemp != null) {
            unbindDrawables(viewTemp);
        }
    }

    public static void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            // Dropping the callback stops the background drawable from holding a reference back to
            // this view.
            view.getBackground().setCallback(null);
        }
        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // its children belong to its adapter.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }
}
