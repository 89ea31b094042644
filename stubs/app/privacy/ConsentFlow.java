/*
 * Stand-in for Google's User Messaging Platform consent flow. There is no consent service here:
 * consent is never ready, a request reports an error code and no form is shown.
 */
package app.privacy;

import android.app.Activity;

public abstract class ConsentFlow {
    /** The error a request reports when the consent service can't be reached. */
    public static final int ERROR_UNAVAILABLE = 1;

    public interface Callback {
        void onResult(int errorCode);
    }

    public static boolean isReady(Activity activity) {
        return false;
    }

    public static void request(Activity activity, Callback callback) {
        callback.onResult(ERROR_UNAVAILABLE);
    }

    public static void showForm(Activity activity) {
    }
}
