/*
 * Initializes the Appodeal SDK separately for banner, interstitial, native and rewarded video ads,
 * and relays a few of its callbacks to static listeners. Each type's init first calls
 * appodealInit, then uses its own static guard to initialize that type once with the app key from
 * AdDataV3 and the consent read from EuDetector. Interstitial and rewarded video turn off
 * autocaching, so ads are fetched only by explicit cache calls. Native clicks go to the exit-ad
 * listener, and finished rewarded videos go to the rewarded listener. Closes of the exit and
 * more-apps ads arrive from other code through exitAdClosed and moreAppsAdClosed.
 */
package com.obletix.adsclassic;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.Native;
import com.appodeal.ads.NativeAd;
import com.appodeal.ads.NativeCallbacks;
import com.appodeal.ads.RewardedVideoCallbacks;
import com.obletix.dataprotection.EuDetector;

public class AppodealHelper {

    private static final String LOG_TAG = "AppodealHelper";
    /**
     * Set once appodealInit has run; updateConsent forwards to the SDK only after that.
     */
    private static boolean isAppodeaInitiated = false;
    /**
     * Each ad type has its own guard, so each type is initialized and given its callbacks once per
     * process, independent of the other types.
     */
    private static boolean isAppodeaBannerInitiated = false;
    private static boolean isAppodeaFsInitiated = false;
    private static boolean isAppodeaNativeInitiated = false;
    private static boolean isAppodeaRewardedInitiated = false;

    /**
     * Single-slot listeners: each setter replaces the previous one, passing null detaches it, and
     * every use checks for null first.
     */
    private static RewardedAppodealListener rewardedAppodealListener = null;

    private static NativeAppodealExitAdListener nativeAppodealExitAdListener = null;
    private static NativeAppodealMoreAppsdListener nativeAppodealMoreAppsdListener = null;


    /**
     * Told when a rewarded video finishes; the reward amount and name from the SDK are not passed
     * on.
     */
    public interface RewardedAppodealListener{
        void onRewardedVideoFinished();
    }

    /**
     * Clicks reach this listener from the native callbacks; closes arrive from other code through
     * exitAdClosed.
     */
    public interface NativeAppodealExitAdListener{
        void nativeAdClicked();
        void nativeAdClosed();
    }

    /**
     * Only a close is relayed, through moreAppsAdClosed; native clicks never reach this listener.
     */
    public interface NativeAppodealMoreAppsdListener{
        void nativeAdClosed();
    }

    /**
     * Shared first step of every ad-type init: the first call turns off Appodeal's location
     * permission check, and later calls only log. The activity argument is not read.
     */
    private static void appodealInit(Activity activity) {

        Log.i(LOG_TAG, "appodealInit " + isAppodeaInitiated);

        if (!isAppodeaInitiated) {
            isAppodeaInitiated = true;

            Appodeal.disableLocationPermissionCheck();
        }
    }


    /**
     * Forwards a changed consent choice to the SDK, but only after some ad-type init has run
     * appodealInit. Earlier calls are dropped, and the consent read at initialize time stays in
     * effect.
     */
    public static void updateConsent(boolean hasConsent) {
        if (isAppodeaInitiated) {
            Appodeal.updateConsent(hasConsent);
        }
    }


    /**
     * Initializes Appodeal for banners on the first call, then installs callbacks that only log,
     * so banner outcomes are never reported back to callers.
     */
    public static void appodealBannerInit(Activity activity) {
        Log.i(LOG_TAG, "appodealBannerInit " + isAppodeaBannerInitiated);

        appodealInit(activity);


        if (!isAppodeaBannerInitiated) {
            isAppodeaBannerInitiated = true;


            String appKey = AdDataV3.getAppodealAppKey(activity);
            boolean hasConsent = EuDetector.hasConsent(activity);

            Log.i(LOG_TAG, "appodealBanner hasConsent " + hasConsent);


            Appodeal.initialize(activity, appKey, Appodeal.BANNER, hasConsent);


            Appodeal.setBannerCallbacks(new BannerCallbacks() {
                @Override
                public void onBannerLoaded(int height, boolean isPrecache) {
                    // Called when banner is loaded
                    Log.d("Appodeal", "onBannerLoaded");
                }

                @Override
                public void onBannerFailedToLoad() {
                    // Called when banner failed to load
                    Log.d("Appodeal", "onBannerFailedToLoad");
                }

                @Override
                public void onBannerShown() {
                    // Called when banner is shown
                    Log.d("Appodeal", "onBannerShown");
                }

                @Override
                public void onBannerShowFailed() {
                    // Called when banner show failed
                    Log.d("Appodeal", "onBannerShowFailed");
                }

                @Override
                public void onBannerClicked() {
                    // Called when banner is clicked.
                    Log.d("Appodeal", "onBannerClicked");

                }

                @Override
                public void onBannerExpired() {
                    // Called when banner was expired
                    Log.d("Appodeal", "onBannerExpired");
                }

            });
        }
    }


    /**
     * Initializes Appodeal for interstitials on the first call. The callbacks installed here only
     * log, so callers learn nothing of load or close events through this class.
     */
    public static void appodealFsInit(Activity activity) {
        Log.i(LOG_TAG, "appodealFsInit " + isAppodeaFsInitiated);

        appodealInit(activity);

        if (!isAppodeaFsInitiated) {
            isAppodeaFsInitiated = true;


            String appKey = AdDataV3.getAppodealAppKey(activity);

            // Autocaching is turned off before initialize, so no interstitial is fetched until
            // appodealFsLoad calls cache.
            Appodeal.setAutoCache(Appodeal.INTERSTITIAL, false);
            boolean hasConsent = EuDetector.hasConsent(activity);
            Appodeal.initialize(activity, appKey, Appodeal.INTERSTITIAL, hasConsent);

            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean isPrecache) {
                    // Called when interstitial is loaded
                    Log.d("Appodeal", "onInterstitialLoaded");
                }

                @Override
                public void onInterstitialFailedToLoad() {
                    // Called when interstitial failed to load
                    Log.d("Appodeal", "onInterstitialFailedToLoad");
                }

                @Override
                public void onInterstitialShown() {
                    // Called when interstitial is shown
                    Log.d("Appodeal", "onInterstitialShown");

                }

                @Override
                public void onInterstitialShowFailed() {
                    // Called when interstitial show failed
                    Log.d("Appodeal", "onInterstitialShowFailed");

                }

                @Override
                public void onInterstitialClicked() {
                    Log.d("Appodeal", "onInterstitialClicked");
                    // Called when interstitial is clicked.
                }

                @Override
                public void onInterstitialClosed() {
                    // Called when interstitial is closed
                    Log.d("Appodeal", "onInterstitialClosed");
                }

                @Override
                public void onInterstitialExpired() {
                    // Called when interstitial was expired
                    Log.d("Appodeal", "onInterstitialExpired");

                }

            });

        }
    }


    /**
     * Makes sure the interstitial setup has run, then requests one interstitial. It can be called
     * repeatedly, because the init part is guarded and only the cache call repeats.
     */
    public static void appodealFsLoad(Activity activity) {
        appodealFsInit(activity);

        Appodeal.cache(activity, Appodeal.INTERSTITIAL);
    }


    /**
     * Initializes Appodeal for native ads on the first call, installs callbacks that forward
     * clicks, and starts caching.
     */
    public static void appodealNativeInit(Activity activity) {

        Log.i(LOG_TAG, "appodealNativeInit " + isAppodeaNativeInitiated);

        appodealInit(activity);

        if (!isAppodeaNativeInitiated) {
            isAppodeaNativeInitiated = true;

            String appKey = AdDataV3.getAppodealAppKey(activity);
            boolean hasConsent = EuDetector.hasConsent(activity);
            // The native ad type is set before initialize, so it applies to the ads this
            // initialization loads.
            Appodeal.setNativeAdType(Native.NativeAdType.Auto);
            Appodeal.initialize(activity, appKey, Appodeal.NATIVE, hasConsent);
            Appodeal.setNativeCallbacks(new NativeCallbacks() {
                @Override
                public void onNativeLoaded() {
                    // Called when first ad is loaded
                    Log.d("Appodeal", "onNativeLoaded");
                }

                @Override
                public void onNativeFailedToLoad() {
                    // Called when native ads failed to load
                    Log.d("Appodeal", "onNativeFailedToLoad");
                }

                @Override
                public void onNativeShown(NativeAd nativeAd) {
                    // Called when native ad is shown
                    Log.d("Appodeal", "onNativeShown");
                }

                @Override
                public void onNativeShowFailed(NativeAd nativeAd) {
                    // Called when native ad failed to show
                    Log.d("Appodeal", "onNativeShowFailed");
                }

                @Override
                public void onNativeClicked(NativeAd nativeAd) {
                    // Called when native ad is clicked.
                    Log.d("Appodeal", "onNativeClicked");
                    // Only clicks reach the exit-ad listener from here; if no listener is set, the
                    // click is only logged.
                    if( nativeAppodealExitAdListener != null){
                        nativeAppodealExitAdListener.nativeAdClicked();
                    }
                }

                @Override
                public void onNativeExpired() {
                    // Called when all loaded native ads were expired
                    Log.d("Appodeal", "onNativeExpired");
                }

            });

            // Inside the guard, so native ads are cached only once, unlike rewarded video.
            Appodeal.cache(activity, Appodeal.NATIVE);

        }
    }



    /**
     * Initializes Appodeal for rewarded video on the first call and installs callbacks that
     * forward only the finished event. Every call, including the first, then requests a rewarded
     * video.
     */
    public static void appodealRewardedInit(Activity activity) {
        Log.i(LOG_TAG, "appodealRewardedInit " + isAppodeaRewardedInitiated);

        appodealInit(activity);

        if (!isAppodeaRewardedInitiated) {

            isAppodeaRewardedInitiated = true;

            String appKey = AdDataV3.getAppodealAppKey(activity);
            // Autocaching is turned off before initialize, so rewarded videos are fetched only by
            // the cache call at the end of this method.
            Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);

            boolean hasConsent = EuDetector.hasConsent(activity);
            Appodeal.initialize(activity, appKey, Appodeal.REWARDED_VIDEO, hasConsent);
            Appodeal.setRewardedVideoCallbacks(new RewardedVideoCallbacks() {

                @Override
                public void onRewardedVideoLoaded(boolean isPrecache) {
                    // Called when rewarded video is loaded
                    Log.d("Appodeal", "onRewardedVideoLoaded");
                }

                @Override
                public void onRewardedVideoFailedToLoad() {
                    // Called when rewarded video failed to load
                    Log.d("Appodeal", "onRewardedVideoFailedToLoad");
                }

                @Override
                public void onRewardedVideoShown() {
                    // Called when rewarded video is shown
                    Log.d("Appodeal", "onRewardedVideoShown");

                }

                @Override
                public void onRewardedVideoShowFailed() {
                    // Called when rewarded video failed to show
                    Log.d("Appodeal", "onRewardedVideoShowFailed");

                }

                @Override
                public void onRewardedVideoFinished(double amount, String name) {
                    // Called when rewarded video has finished and user will be rewarded
                    Log.d("Appodeal", "onRewardedVideoFinished");
                    // With no listener set, the finished video is only logged.
                    if (rewardedAppodealListener != null) {
                        rewardedAppodealListener.onRewardedVideoFinished();
                    }
                }

                @Override
                public void onRewardedVideoClosed(boolean finished) {
                    // Called when rewarded video is closed
                    Log.d("Appodeal", "onRewardedVideoClosed");
                }

                @Override
                public void onRewardedVideoExpired() {
                    // Called when rewarded video is expired
                    Log.d("Appodeal", "onRewardedVideoExpired");
                }

                        @Override
                        public void onRewardedVideoClicked() {
                            // Called when Rewarded Video is clicked
                            Log.d("Appodeal", "onRewardedVideoClicked");
                        }
            });
        }
        // Outside the guard, so each call requests another rewarded video; on the first call this
        // runs after initialize.
        Appodeal.cache(activity, Appodeal.REWARDED_VIDEO);
    }


    public static RewardedAppodealListener getRewardedAppodealListener() {
        return rewardedAppodealListener;
    }

    /**
     * Replaces any earlier rewarded listener; null stops forwarding.
     */
    public static void setRewardedAppodealListener(RewardedAppodealListener rewardedAppodealListener) {
        AppodealHelper.rewardedAppodealListener = rewardedAppodealListener;
    }


    /**
     * Replaces any earlier exit-ad listener; null stops both click and close forwarding.
     */
    public static void setNativeAppodealExitAdListener(NativeAppodealExitAdListener nativeAppodealExitAdListener) {
        AppodealHelper.nativeAppodealExitAdListener = nativeAppodealExitAdListener;
    }

    /**
     * Called by other code when the exit ad closes, and passes the close to the exit-ad listener
     * if one is set.
     */
    public static void exitAdClosed() {
        if(nativeAppodealExitAdListener != null){
            nativeAppodealExitAdListener.nativeAdClosed();
        }
    }



    public static void setNativeAppodealMoreAppsdListener(NativeAppodealMoreAppsdListener nativeAppodealMoreAppsdListener) {
        AppodealHelper.nativeAppodealMoreAppsdListener = nativeAppodealMoreAppsdListener;
    }

    /**
     * Called by other code when the more-apps ad closes, and passes the close to its listener if
     * one is set.
     */
    public static void moreAppsAdClosed() {
        if(nativeAppodealMoreAppsdListener != null){
            nativeAppodealMoreAppsdListener.nativeAdClosed();
        }
    }



}
