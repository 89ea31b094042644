/*
 * Hands out the Firebase Analytics instance only when both the tracking gate and the privacy
 * analytics check allow it, and logs events through helpers that accept null. A null instance
 * turns every log call into a no-op. Exceptions thrown while logging are printed and not passed on
 * to the caller.
 */
package app.analytics2;

import privacy.PrivacyUtils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class AnalyticsHelper {
    /**
     * Returns null when either check fails, so callers can pass the result straight to the log
     * helpers.
     */
    public static FirebaseAnalytics getAnalytics(Context context) {
        boolean trackingAllowed = TrackingGate.isTrackingAllowed(context);
        boolean analyticsAllowed = PrivacyUtils.isAnalyticsAllowed(context);
        if (trackingAllowed && analyticsAllowed) {
            return FirebaseAnalytics.getInstance(context);
        }
        return null;
    }

    public static void logEvent(FirebaseAnalytics firebaseAnalytics, String eventName) {
        if (firebaseAnalytics != null) {
            try {
                firebaseAnalytics.logEvent(eventName, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void logEventWithParam(FirebaseAnalytics firebaseAnalytics, String eventName, String paramName, String paramValue) {
        if (firebaseAnalytics != null) {
            try {
                // A null value logs the event with no parameter bundle at all.
                if (paramValue != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(paramName, paramValue);
                    firebaseAnalytics.logEvent(eventName, bundle);
                } else {
                    firebaseAnalytics.logEvent(eventName, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
