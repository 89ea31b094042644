/*
 * Checks the build flags that FlagChecker derives from the appVersionIdentifier string. The first
 * test pins the paid Google Play identity. The second test shows that in a paid build, data
 * collection and ad display do not depend on the stored consent, and that a stored in-app
 * remove-ads value turns isAdsRemoved on.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.obletix.videogifmeme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * This build's identity is "paid gplay": paid (so the licence check runs and no ads show), on
 * Google Play (Firebase and the update notice), not Huawei.
 */
@RunWith(RobolectricTestRunner.class)
public class FlagCheckerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void paidGooglePlayIdentity() {
        assertEquals("paid gplay", context.getString(R.string.appVersionIdentifier));
        assertFalse(FlagChecker.isFree(context));
        assertFalse(FlagChecker.isFlagSet(context));
        assertFalse(FlagChecker.isHuawei(context));
        assertFalse(FlagChecker.useAlternateWebsite(context));
        assertTrue(FlagChecker.isFirebaseEnabled(context));
        assertTrue(FlagChecker.isUpdateCheckEnabled(context));
    }

    @Test
    public void paidBuildShowsNoAdsAndNeedsNoConsent() {
        // Even with consent stored as false, collection is allowed in this build.
        Prefs.setAnalyticsConsent(context, false);
        assertTrue(FlagChecker.isDataCollectionAllowed(context));
        assertFalse(FlagChecker.shouldShowAds(context));
        assertFalse(FlagChecker.isAdsRemoved(context));
        // Storing an in-app remove-ads value switches isAdsRemoved from false to true, although
        // shouldShowAds was already false.
        Prefs.setIapRemoveAds(context, 1000L);
        assertTrue(FlagChecker.isAdsRemoved(context));
    }
}
