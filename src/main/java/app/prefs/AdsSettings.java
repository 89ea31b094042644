/*
 * Supplies ad settings to the banner and interstitial helpers, namely the ad type, the Appodeal
 * app key and two view counters kept in Prefs. Both type getters return 99 whatever the index, and
 * the helpers treat 99 as the Appodeal branch.
 */
package app.prefs;

import android.app.Activity;
import android.content.Context;

import app.util.Prefs;

public abstract class AdsSettings {

    public static int getBannerType(Context context, int adIndex) {

        int bannerAdShow = 99;

        return bannerAdShow;
    }

    public static int getInterstitialType(Context context, int adIndex) {

        int interstitialAdShow = 99;

        return interstitialAdShow;
    }

    /**
     * True once the Tenor view counter in Prefs is above zero; incrementFsCounter raises that same
     * counter by one.
     */
    public static boolean hasFsCounter(Activity activity) {
        int fsCount = Prefs.getTenorViewCounter(activity);

        return fsCount > 0;
    }

    public static boolean hasBannerCounter(Activity activity) {
        int bannerCount = Prefs.getPreviewScreenCount(activity);

        return bannerCount > 0;
    }

    public static void incrementFsCounter(Activity activity) {
        int fsCount = Prefs.getTenorViewCounter(activity);
        Prefs.setTenorViewCounter(fsCount + 1, activity);
    }

    /**
     * Returns a fixed string, which AppodealHelper passes as the key to Appodeal.initialize.
     */
    public static String getAppKey(Context context) {

        String appodeal_appkey = "YOUR_APPODEAL_APP_KEY";

        return appodeal_appkey;
    }

    public static boolean appodealReady = false;

    /** Set when a screen showing Appodeal ads pauses. */
    public static boolean pauseAppodeal = false;

}
