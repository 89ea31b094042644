package privacy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obletix.dataprotection.ConsentDataActivity;
import com.obletix.dataprotection.EuDetector;

import app.util.Prefs;

/**
 * Consent rules of the new screens, built on the region checks of EuDetector (its older twin; openPrivacyPolicy,
 * isEuCountry, isUsCountry and hasConsent come from there): EU users must opt in on the consent screen, US users
 * may opt out, everyone else is only shown the privacy policy.
 */
public class PrivacyUtils extends EuDetector {

    public static boolean requiresConsent(Context context) {
        return isEuCountry(context);
    }

    public static boolean requiresOptOut(Context context) {
        return isUsCountry(context);
    }

    /**
     * EuDetector knows no region with a notice-only rule, so this is never true.
     */
    public static boolean requiresNotice(Context context) {
        return false;
    }

    /**
     * The region rule of EuDetector.hasConsent plus the analytics switch of the consent screen.
     */
    public static boolean isAnalyticsAllowed(Context context) {
        return hasConsent(context) && Prefs.isAnalyticsConsent(context);
    }

    /**
     * Opens the consent screen for an EU user who has not answered yet; returns whether it was opened.
     */
    public static boolean needsPrivacyPrompt(Activity activity, boolean restartOnComplete) {
        return checkAndOpenConsentActivity(activity, restartOnComplete);
    }

    public static void showConsentDialog(Activity activity, boolean restartOnComplete, boolean fromSettings) {
        Intent intent = new Intent(activity, ConsentDataActivity.class);
        intent.putExtra("EXTRA_RESTART", restartOnComplete);
        intent.putExtra("EXTRA_FROM_SETTINGS", fromSettings);
        activity.startActivity(intent);
    }
}
