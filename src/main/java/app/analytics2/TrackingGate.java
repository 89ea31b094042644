/*
 * Tracking counts as allowed only when Firebase is enabled and data collection is allowed; both
 * flags are always read.
 */
package app.analytics2;

import android.content.Context;

import app.util.FlagChecker;

public abstract class TrackingGate {
    public static boolean isTrackingAllowed(Context context) {
        boolean firebaseEnabled = FlagChecker.isFirebaseEnabled(context);
        boolean dataCollectionAllowed = FlagChecker.isDataCollectionAllowed(context);
        return firebaseEnabled && dataCollectionAllowed;
    }
}
