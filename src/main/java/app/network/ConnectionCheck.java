/*
 * Runs the connectivity check on the calling thread, then posts the result to the UI thread. The
 * answer is true only when NetworkUtils.isOnline reports a connection and the active network has
 * the validated capability. Because && short-circuits, the capability lookup is skipped whenever
 * isOnline is false, including when the test switch disables internet.
 */
package app.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Asks whether the current network really reaches the internet (the system validated it), and
 * reports on the UI thread.
 */
public class ConnectionCheck {

    public interface Callback {
        void onChecked(boolean hasInternet);
    }

    private final Activity activity;
    private final Callback callback;

    public ConnectionCheck(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void start() {
        final boolean hasInternet = NetworkUtils.isOnline(activity) && isValidated();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // If the check finishes after the activity is destroyed, the result is dropped
                // instead of being delivered to a dead screen.
                if (!activity.isDestroyed()) {
                    callback.onChecked(hasInternet);
                }
            }
        });
    }

    private boolean isValidated() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // No active network, or no capabilities for it, both give false.
        NetworkCapabilities caps = network != null ? cm.getNetworkCapabilities(network) : null;
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
