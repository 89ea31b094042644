// Stand-in for Firebase Crashlytics: no reports are sent; recorded exceptions go to logcat (tag "FirebaseCrashlytics").
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private String userId = "";

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        if (throwable != null) {
            Log.w(TAG, "recordException (user '" + userId + "')", throwable);
        }
    }

    public void setUserId(String identifier) {
        userId = identifier != null ? identifier : "";
    }
}
