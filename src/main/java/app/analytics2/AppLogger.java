/*
 * Thin logging wrappers. Info lines go to Logcat, and exceptions are reported to Crashlytics only
 * when the tracking gate allows it; any error while reporting is printed instead of thrown.
 */
package app.analytics2;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.util.FlagChecker;

public abstract class AppLogger {
    public static void logInfo(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logThrowable(Throwable throwable) {
    }

    public static void recordException(Context context, Exception exception) {
        try {
            if (TrackingGate.isTrackingAllowed(context)) {
                FirebaseCrashlytics.getInstance().recordException(exception);
            }
        } catch (Exception recordError) {
            recordError.printStackTrace();
        }
    }

    public static void markCrashlyticsSession(Context context) {
        // Checks only the Firebase flag, not the data-collection flag that recordException also
        // requires through TrackingGate.
        if (FlagChecker.isFirebaseEnabled(context)) {
            FirebaseCrashlytics.getInstance().setUserId("");
        }
    }
}
