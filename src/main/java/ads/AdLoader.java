package ads;

import android.app.Activity;

import app.prefs.InterstitialAdHelper;

/**
 * Interstitial ads of the ad-supported build.
 */
public abstract class AdLoader {

    /** Starts loading an interstitial unless one is loaded or loading already. */
    public static void loadInterstitial(Activity activity) {
        InterstitialAdHelper.getInstance(activity).checkAdStatus2(activity);
    }
}
