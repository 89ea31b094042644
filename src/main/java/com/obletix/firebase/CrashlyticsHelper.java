/*
 * Sends crash reports to Firebase Crashlytics and plain messages to Logcat through static calls
 * that share no state. Non-fatal reports are recorded only when FireHelper.canRunFirebase allows
 * it, and any failure while reporting is caught and printed instead of reaching the caller.
 */
package com.obletix.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.obletix.help.AppVersion;

public class CrashlyticsHelper {
    private static final boolean isTestBuild = false;
    private static final boolean customReports = isTestBuild && false;

    /**
     * Touches Crashlytics only for builds where AppVersion.isGplayVersion is true.
     */
    public static void setUserId(Context context) {
        if (AppVersion.isGplayVersion(context)) {
            FirebaseCrashlytics.getInstance().setUserId("");
        }
    }

    public static void reportNonFatalException(Context context, Exception ex) {
        try {
            if (FireHelper.canRunFirebase(context)) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.recordException(ex);
            }
        }
        catch(Exception ex2) {
            ex2.printStackTrace();
        }
    }

    public static void log(String category, String message) {
        Log.i(category, message);
    }

    public static void logException(Throwable tr) {
    }

    public static void sendCustomLogDataAsCaughtException() {
        try {
            Integer one = null;

            // Dereferencing the null Integer throws a NullPointerException, which gives a real
            // caught exception with a stack trace to pass to logException.
            one.intValue(); //Do this to throw null pointer
        } catch(Exception ex) {
            CrashlyticsHelper.logException(ex);
            ex.printStackTrace();
        }
    }

}
