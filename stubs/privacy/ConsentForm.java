/*
 * Stand-in for the ad network's consent form (Appodeal's consent manager). There is no consent
 * service here, so no form is ever shown: load reports onReady and then a result of false.
 */
package privacy;

import android.app.Activity;

public class ConsentForm {

    public interface Listener {
        void onReady();

        void onResult(boolean success);
    }

    private final Listener listener;

    public ConsentForm(Listener listener) {
        this.listener = listener;
    }

    /**
     * Shows the consent form of the ad network; there is none here.
     */
    public static void show(Activity activity) {
    }

    public void load(Activity activity, boolean force) {
        listener.onReady();
        listener.onResult(false);
    }
}
