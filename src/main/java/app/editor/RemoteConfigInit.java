/*
 * Refreshes remote configuration through RemoteConfigHelper only when TrackingGate allows tracking
 * for the activity; the decision is logged under the AppConfigRemote tag either way.
 */
package app.editor;

import android.app.Activity;
import android.util.Log;

import app.analytics2.RemoteConfigHelper;
import app.analytics2.TrackingGate;

public abstract class RemoteConfigInit {

    public static void initRemoteConfig(Activity activity){
        boolean canRunFirebase = TrackingGate.isTrackingAllowed(activity);

        Log.i("AppConfigRemote", "canRunFirebase "+canRunFirebase);

        if (canRunFirebase) {
            Log.i("AppConfigRemote", "FireRemoteConfig");
            RemoteConfigHelper.checkAndRefresh(activity);
        }
    }
}
