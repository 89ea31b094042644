package privacy;

import android.content.Context;

import com.obletix.dataprotection.EuDetector;

/**
 * Whether the user's stored answer counts as consent for personalised ads.
 */
public class ConsentChecker {

    public boolean hasConsent(Context context) {
        return EuDetector.hasConsent(context);
    }
}
