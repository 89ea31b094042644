/*
 * Registers a default-network callback that logs each time the default network is gained or lost.
 * The static flag, read and set under the class lock, limits this to one registration per process.
 */
package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;
import android.util.Log;

/**
 * Logs the app's network changes for the support log, registered once per process.
 */
public abstract class NetworkTracker {
    private static boolean registered = false;

    public static synchronized void init(Context context) {
        // Below API 24 registerDefaultNetworkCallback is not available. In that case, and when the
        // service is missing, registered stays false, so a later call simply tries again.
        if (registered || Build.VERSION.SDK_INT < 24) {
            return;
        }
        // The application context keeps the long-lived callback from holding a screen.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        registered = true;
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Log.i("NetworkTracker", "network available");
            }

            @Override
            public void onLost(Network network) {
                Log.i("NetworkTracker", "network lost");
            }
        });
    }
}
