/*
 * Wraps Appodeal SDK setup so that each part runs once per process, using static flags.
 * initAppodeal turns off auto-caching for rewarded video and interstitials and then initializes
 * the SDK. initBanner and initInterstitial each call it first, then register callbacks that only
 * log. cacheInterstitial runs the interstitial setup before calling Appodeal.cache, so callbacks
 * are in place before any load result arrives. Nothing in this class sets the flags back to false,
 * so later calls only log.
 */
package app.prefs;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerCallbacks;
import com.appodeal.ads.InterstitialCallbacks;
import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;

import java.util.List;

public abstract class AppodealHelper {

    /**
     * Holds whatever FullScreenAdSwitcher registers through setListener; the interface declares no
     * methods, so nothing calls back through it.
     */
    private static AppodealListener listener;

    /**
     * Each flag lets its init method do the SDK work on the first call only; they are static, so
     * the guard holds across all activities.
     */
    private static boolean appodealInitialized = false;

    private static boolean bannerInitialized = false;

    private static boolean interstitialInitialized = false;

    public interface AppodealListener {
    }

    /**
     * Calls initAppodeal first so the SDK is initialized before banner callbacks are set; from the
     * second call on, this method only logs.
     */
    public static void initBanner(Activity activity) {
        Log.i("AppodealHelper", "appodealBannerInit " + bannerInitialized);

        initAppodeal(activity);

        if (!bannerInitialized) {
            bannerInitialized = true;
            String appKey = AdsSettings.getAppKey(activity);

            // These callbacks only log. Banner sizing is handled by BannerAdHelper's layout
            // listener, not by onBannerLoaded.
            Appodeal.setBannerCallbacks(new BannerCallbacks() {
                @Override
                public void onBannerLoaded(int height, boolean isPrecache) {
                    Log.d("Appodeal", "onBannerLoaded");
                }

                @Override
                public void onBannerFailedToLoad() {
                    Log.d("Appodeal", "onBannerFailedToLoad");
                }

                @Override
                public void onBannerShown() {
                    Log.d("Appodeal", "onBannerShown");
                }

                @Override
                public void onBannerShowFailed() {
                    Log.d("Appodeal", "onBannerShowFailed");
                }

                @Override
                public void onBannerClicked() {
                    Log.d("Appodeal", "onBannerClicked");
                }

                @Override
                public void onBannerExpired() {
                    Log.d("Appodeal", "onBannerExpired");
                }
            });
        }
    }

    public static void initInterstitial(Activity activity) {
        Log.i("AppodealHelper", "appodealFsInit " + interstitialInitialized);

        initAppodeal(activity);

        if (!interstitialInitialized) {
            interstitialInitialized = true;

            // These callbacks only log. InterstitialAdHelper learns that an ad is loaded by
            // polling Appodeal.isLoaded, not through onInterstitialLoaded.
            Appodeal.setInterstitialCallbacks(new InterstitialCallbacks() {
                @Override
                public void onInterstitialLoaded(boolean isPrecache) {
                    Log.d("Appodeal", "onInterstitialLoaded");
                }

                @Override
                public void onInterstitialFailedToLoad() {
                    Log.d("Appodeal", "onInterstitialFailedToLoad");
                }

                @Override
                public void onInterstitialShown() {
                    Log.d("Appodeal", "onInterstitialShown");
                }

                @Override
                public void onInterstitialShowFailed() {
                    Log.d("Appodeal", "onInterstitialShowFailed");
                }

                @Override
                public void onInterstitialClicked() {
                    Log.d("Appodeal", "onInterstitialClicked");
                }

                @Override
                public void onInterstitialClosed() {
                    Log.d("Appodeal", "onInterstitialClosed");
                }

                @Override
                public void onInterstitialExpired() {
                    Log.d("Appodeal", "onInterstitialExpired");
                }
            });
        }
    }

    /**
     * initInterstitial runs first, and it runs initAppodeal in turn, so both the SDK and the
     * callbacks are set up before Appodeal.cache is called.
     */
    public static void cacheInterstitial(Activity activity) {
        initInterstitial(activity);
        Appodeal.cache(activity, 3);
    }

    public static void initAppodeal(Activity activity) {
        Log.i("AppodealHelper", "appodealInit " + appodealInitialized);

        if (!appodealInitialized) {
            appodealInitialized = true;
            String appKey = AdsSettings.getAppKey(activity);

            // Auto-caching is turned off before initialize, so interstitials load only when asked
            // for, as InterstitialAdHelper does through cacheInterstitial.
            Appodeal.setAutoCache(Appodeal.REWARDED_VIDEO, false);
            Appodeal.setAutoCache(Appodeal.INTERSTITIAL, false);

            // The result arrives later through the callback, which only logs and ignores the error
            // list, so ads may not be ready when this call returns.
            Appodeal.initialize(activity, appKey,
                    128 + 4 + 2 + 1,
                    new ApdInitializationCallback() {
                        @Override
                        public void onInitializationFinished(@NonNull List<ApdInitializationError> list) {
                            Log.i("AppodealHelper", "onInitializationFinished ");
                        }
                    });
        }
    }

    /**
     * Replaces any listener set earlier.
     */
    public static void setListener(AppodealListener listener1) {
        listener = listener1;
    }
}
