/*
 * Chooses the ad network codes, supplies the fixed ad unit ids and timing values, and gates the
 * full-screen ad shown after returns from the Tenor view. getAdData and getFSAdData read the
 * Appodeal setting from SettingsHelper, and deleteLocalData turns it off. Each SDK init is guarded
 * by a static flag, so it runs once per process. In the Tenor flow, checkInterstitialAdStatusTenor
 * raises timeToShowFsAdTenor once the stored view counter reaches the threshold.
 * showFsAdWithDelayTenor then shows the loaded ad, resets the counter and clears the flag.
 * goToInterstitialAdActivity starts InterstitialLaunchActivity when an ad is already loaded.
 */
package com.obletix.adsclassic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amazon.device.ads.AdRegistration;
import com.google.android.gms.ads.MobileAds;
import app.prefs.InterstitialAdHelper;
import com.obletix.help.AppVersion;
import com.obletix.help.SettingsHelper;


public class AdDataV3
{
    private static final String LOG_TAG = "AdDataV3";

    /**
     * Code that getAdData and getFSAdData return when the Appodeal setting is on; both methods
     * write the literal 99, so changing this constant alone does not change their results.
     */
    public static final int AdData_appodeal = 99;

    /**
     * Process-wide guard so admobInit calls MobileAds.initialize only on its first call.
     */
    private static boolean isAdmobInitiated = false;

    /**
     * Process-wide guard so amazonInit registers the app key only on its first call.
     */
    private static boolean isAmazonInitiated = false;

    /**
     * Raised by checkInterstitialAdStatusTenor when the Tenor view counter reaches the threshold,
     * and cleared on the UI thread after showFsAdWithDelayTenor shows the ad.
     */
    public static boolean timeToShowFsAdTenor = false;
    public static boolean isBackFromTenorView = false;


    /**
     * Threshold for the Tenor view counter kept in settings: with the counter at 2 or more,
     * checkInterstitialAdStatusTenor asks for an ad check and raises timeToShowFsAdTenor.
     */
    public static final int fsAdReturnToTenorSearchCount = 2;
    public static final int fsAdSaveShareCount = 4;


    ///////////////// ad network names
    public static final String String_admob = "admob";
    public static final String String_amazon = "amazon";
    public static final String String_conversant = "conversant";
    public static final String String_mobfox = "mobfox";
    public static final String String_appodeal = "appodeal";

    public static final String String_aol = "aol";
    public static final String String_facebook = "facebook";
    public static final String String_pubnative = "pubnative";

    public static final String String_dash = "-";


    ////////////////////// analytics categories

    public static final String gAnalitcsAdsCategory = "Ads";
    public static final String gAnalitcsNativeAdsCategory = "Native Ads";
    public static final String gAnalitcsNativeBannerAdsCategory = "NativeBanner Ads";


    ////////////////////// AdMob


    private static final String AdMob_appId = "YOUR_ADMOB_APP_ID";
    private static final String AdMob_adUnit = "YOUR_ADMOB_BANNER_AD_UNIT_ID";

    private static final String AdMobFS_adUnit = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";


    //////////////////// partners prod

    private static final String AmazonAdKey = "YOUR_AMAZON_APP_KEY";

    private static final String Aol_Site_Id_VGM = "YOUR_AOL_SITE_ID";

    ////////////////////// partners TEST

    private static final String Aol_Id_Banner_TEST = "203888";
    private static final String Aol_Id_Intestitial_TEST = "203890";
    private static final String Aol_Id_Native_TEST = "203891";


    ///////////////////// Appodeal

    private static final String Appodeal_app_key_MG = "YOUR_APPODEAL_APP_KEY";




    ///////////////////// Conversant
    public static final String ConversantTestID = "YOUR_CONVERSANT_TEST_ID";
    public static final String ConversantID_VGM = "YOUR_CONVERSANT_ID";






    /////////////// Pinsight analytics
    public static final String Pinsight_product_name = "videogifmeme";





    ////////////////Ads timing system
    public static final long fsAdsResetInterval = 86400000L *14;
    public static final long fsAdsTimeOut = 60;
    public static final long fsAdsUseTime = 200L;
    public static final long fsAdsExpire = 3300L;

    public static final long shareLockStandardDelay = 90000L;
    public static final long shareLockWaitForAdToLoad = 15000L;
    public static final long shareLockSecondDelay = 10000L;
    /**
     * 86400000, one day counted in milliseconds.
     */
    public static final long shareUnlockedTime = 86400000L;


    public static final long nativeAdTimeOut = 60;
    public static final long nativeAdExpire = 3300L;

    public static final long nativeBannerAdRefresh = 300L;
    public static final long nativeBannerAdRetry = 120L;
    public static final long nativeBannerAdExpire = 3300L;




    /**
     * Receives banner load success and failure: AdMobAdListener and AmazonAdListener both forward
     * their SDK callbacks to it.
     */
    public interface ZomboBannerAdListener{
        void bannerAdShown();

        void bannerAdFailed();
    }


    public interface ZomboNativeAdListener{
        void nativeAdLoaded();

        void nativeAdFailed();

        void nativeAdClicked();
    }


    /**
     * Always returns false, whatever the activity.
     */
    public static boolean doNativeBanners(Activity activity)
    {

        return false;
    }


    /**
     * Picks the banner network code: 99, the Appodeal code, when the Appodeal setting is on,
     * otherwise 0; level only appears in the log line and does not change the result.
     */
    public static int getAdData(Context context, int level){
        int data = 0;

        if(SettingsHelper.getAppodealEnabled(context) ){
            data = 99;
        }

        Log.i("AdDataV3", "getAdData: "+ data + " level: " + level);
        return data;
    }


    private static int getTestAdData(int level){
        return level == 0 ? 0 : -1;
    }


    /**
     * Same choice for full-screen ads, but the default is 1 rather than 0: Appodeal off gives 1,
     * Appodeal on gives 99. The level argument is not read.
     */
    public static int getFSAdData(Context context, int level){
        int data = 1;

        if(SettingsHelper.getAppodealEnabled(context) ){
            data = 99;
        }

        return data;
    }


    /**
     * Turns the Appodeal setting off, after which getAdData returns 0 and getFSAdData returns 1.
     */
    public static void deleteLocalData(Context context){
        SettingsHelper.setAppodealEnabled(context, false);
    }



    /**
     * This and the AOL, Appodeal and Conversant getters below ignore the context and return fixed
     * values.
     */
    public static String getAolSiteId(Context context){
        return Aol_Site_Id_VGM;
    }



    public static String getAolBannerId(Context context){
        return "banner_1";
    }


    public static String getAolNativeId(Context context){
        return "native_1";
    }

    public static String getAolInterstitialId(Context context){
        return "interstitial_1";
    }




    public static String getAppodealAppKey(Context context){
        return Appodeal_app_key_MG;
    }


    public static String getConversantId(Context context){
        return ConversantID_VGM;
    }




    /**
     * Initializes the AdMob SDK with the app id on the first call only; later calls return at once
     * because of the static flag.
     */
    public static void admobInit(Context context){
        if(!isAdmobInitiated){
            isAdmobInitiated = true;
            MobileAds.initialize(context, AdMob_appId);
        }
    }


    /**
     * Registers the Amazon app key on the first call only, guarded in the same way as admobInit.
     */
    public static void amazonInit(Context context){

        if(!isAmazonInitiated){
            isAmazonInitiated = true;

            Log.i(LOG_TAG, "amazonInit");
            // Initialize Amazon ads.
            AdRegistration.setAppKey(AmazonAdKey);
        }

    }



    public static String getAdmobBannerID(Context context) {
        return AdMob_adUnit;
    }



    public static String getAdmobIntestitialID(Activity activity) {
        return AdMobFS_adUnit;
    }




    public static String getAdmobNativeBannerID(Activity activity) {
        return null;
    }




    /**
     * Runs only in the free version. When the stored Tenor view counter is at least
     * fsAdReturnToTenorSearchCount, it asks the interstitial helper to check its ad and raises
     * timeToShowFsAdTenor; for example, a counter of 1 only logs, and a counter of 2 raises the
     * flag.
     */
    public static void checkInterstitialAdStatusTenor(Activity activity){
        if(AppVersion.isFreeVersion(activity)){
            int counter = SettingsHelper.getTenorViewCounter(activity);
            if(counter >= fsAdReturnToTenorSearchCount){
                InterstitialAdHelper interstitialAdHelper = InterstitialAdHelper.getInstance(activity);
                interstitialAdHelper.checkAdStatus2(activity);
                timeToShowFsAdTenor = true;
            }

            Log.i(LOG_TAG, "tenorViewCounter: " +counter);
        }
    }




    /**
     * Returns true only in the free version with an interstitial already loaded. It sets
     * InterstitialLaunchActivity.doInterstitialAd before starting that activity, so the launched
     * screen sees the request. A false result leaves the caller to carry on its own navigation.
     */
    public static boolean goToInterstitialAdActivity(Activity activity){

        if(AppVersion.isFreeVersion(activity) ){
            InterstitialAdHelper interstitialAdHelper = InterstitialAdHelper.getInstance(activity);

            if (interstitialAdHelper.isAdLoaded()) {
                InterstitialLaunchActivity.doInterstitialAd = true;
                Intent adsIntent = new Intent(activity, InterstitialLaunchActivity.class);
                activity.startActivity(adsIntent);

                return true;
            }
        }

        return false;
    }






    /**
     * Returns true in the free version when an interstitial is loaded, after scheduling the show;
     * otherwise it logs and returns false without touching the counter or the flag.
     */
    public static boolean showFsAdWithDelayTenor(Activity activity){
        if(AppVersion.isFreeVersion(activity) ){
            final Activity fActivity = activity;
            final InterstitialAdHelper interstitialAdHelper = InterstitialAdHelper.getInstance(activity);

            if (interstitialAdHelper.isAdLoaded()) {

                // The worker thread only posts to the main thread, so the show runs as a queued UI
                // task after this method has already returned true.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            fActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    // Resetting the counter to 0 restarts the count that
                                    // checkInterstitialAdStatusTenor compares against
                                    // fsAdReturnToTenorSearchCount.
                                    SettingsHelper.setTenorViewCounter(0, fActivity);
                                    interstitialAdHelper.showFsAd2(activity);
                                    timeToShowFsAdTenor = false;
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }}).start();

                Log.i(LOG_TAG, "showFsAdWithDelay true" );
                return true;
            }
        }
        Log.i(LOG_TAG, "showFsAdWithDelay false" );
        return false;
    }


}
