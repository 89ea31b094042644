/* Stand-in for the Appodeal ads SDK: no ad network is reached. Interstitials and rewarded videos
 * are never loaded (cache reports "failed to load", show reports "show failed"); the banner is a
 * local placeholder view that says it is an ad. */
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.appodeal.ads.initializing.ApdInitializationCallback;
import com.appodeal.ads.initializing.ApdInitializationError;

import java.util.ArrayList;

/**
 * Keeps the callbacks and one banner view in static fields; show and hide act only on that banner
 * when it belongs to the given activity.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;
    public static final int REWARDED_VIDEO = 128;

    private static final int BANNER_TYPES = BANNER | 8 | 16 | BANNER_VIEW;

    private static BannerCallbacks bannerCallbacks;
    private static InterstitialCallbacks interstitialCallbacks;
    private static BannerView bannerView;

    public static void initialize(Context context, String appKey, int adTypes, ApdInitializationCallback callback) {
        if (callback != null) {
            callback.onInitializationFinished(new ArrayList<ApdInitializationError>());
        }
    }

    /**
     * Does nothing in this stub.
     */
    public static void setAutoCache(int adTypes, boolean autoCache) {
    }

    public static void setBannerCallbacks(BannerCallbacks callbacks) {
        bannerCallbacks = callbacks;
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    /**
     * Only an interstitial request gets an answer, always a load failure; other ad types get no
     * callback.
     */
    public static void cache(Activity activity, int adTypes) {
        if ((adTypes & INTERSTITIAL) != 0 && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialFailedToLoad();
        }
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static BannerView getBannerView(Context context) {
        if (bannerView == null || bannerView.getContext() != context) {
            bannerView = new BannerView(context);
        } else if (bannerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        return bannerView;
    }

    public static boolean show(Activity activity, int adTypes) {
        if ((adTypes & BANNER_TYPES) != 0) {
            if (bannerView != null && bannerView.getContext() == activity) {
                bannerView.setVisibility(View.VISIBLE);
                if (bannerCallbacks != null) {
                    bannerCallbacks.onBannerShown();
                }
                return true;
            }
            if (bannerCallbacks != null) {
                bannerCallbacks.onBannerShowFailed();
            }
            return false;
        }
        if ((adTypes & INTERSTITIAL) != 0 && interstitialCallbacks != null) {
            interstitialCallbacks.onInterstitialShowFailed();
        }
        return false;
    }

    public static void hide(Activity activity, int adTypes) {
        if ((adTypes & BANNER_TYPES) != 0 && bannerView != null && bannerView.getContext() == activity) {
            bannerView.setVisibility(View.GONE);
        }
    }
}
