package app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.util.Prefs;

public abstract class NetworkUtils {

    /**
     * The test switch in the preferences turns the internet off for the whole app.
     */
    public static boolean isOnline(Context context) {
        if (Prefs.isTestDisableInternet(context)) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static boolean isOffline(Context context) {
        return !isOnline(context);
    }
}
