package util;

import android.app.Activity;

import app.util.ActivityUtils;

/**
 * Run when a Tenor screen comes back to the front: the app's chosen language is applied again, as
 * another screen may have reset it meanwhile.
 */
public abstract class ActivityResumeHelper {

    public static void handleResume(Activity activity) {
        notifyResumed(activity);
    }

    public static void notifyResumed(Activity activity) {
        ActivityUtils.setup(activity);
    }
}
