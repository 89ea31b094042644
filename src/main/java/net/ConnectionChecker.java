package net;

import android.content.Context;

/**
 * The connection check of app.network.NetworkUtils under the name the settings screen uses.
 */
public abstract class ConnectionChecker {

    public static boolean isConnected(Context context) {
        return app.network.NetworkUtils.isOnline(context);
    }
}
