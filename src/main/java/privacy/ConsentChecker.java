package privacy;

import android.app.Activity;
import android.content.Context;

import com.obletix.dataprotection.EuDetector;

/**
 * Whether the user's stored answer counts as consent for personalised ads.
 */
public class ConsentChecker {

    public interface Callback {
        void onFailed();

        void onResult(boolean updated);
    }

    private Callback callback;

    public ConsentChecker() {
    }

    public ConsentChecker(Callback callback) {
        this.callback = callback;
    }

    /**
     * Asks the ad network's consent manager (ConsentForm) for the user's consent information; the
     * callback hears whether it was updated.
     */
    public void check(Activity activity, boolean force) {
        new ConsentForm(new ConsentForm.Listener() {
            @Override
            public void onReady() {
            }

            @Override
            public void onResult(boolean success) {
                callback.onResult(success);
            }
        }).load(activity, force);
    }

    public boolean hasConsent(Context context) {
        return EuDetector.hasConsent(context);
    }
}
