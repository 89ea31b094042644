package com.obletix.tenor.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import app.prefs.ActivityLauncher;
import app.prefs.BannerAdHelper;
import app.prefs.InterstitialAdHelper;
import app.util.ActivityUtils;
import app.util.FlagChecker;
import app.util.Prefs;

/**
 * The ad and display hooks of one Tenor screen: full-screen mode and app language, its banner, and
 * the interstitial shown between GIF views in the ad-supported build. After two viewed GIFs an
 * interstitial is loaded; the next screen is held back while it shows and opened on return.
 */
public class TenorActListener {

    /** Viewed GIFs after which an interstitial is due (as the old Tenor screens had it). */
    static final int FS_AD_VIEW_COUNT = 2;

    private static boolean timeToShowAd = false;

    private Activity activity;
    private BannerAdHelper bannerHelper;

    public void checkFullScreenAndLocale(Activity activity) {
        this.activity = activity;
        if (Prefs.isFullScreenMode(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ActivityUtils.setup(activity);
    }

    /** Needs the layout set: the helper sizes or hides the screen's banner container. */
    public void initBannerAd() {
        if (bannerHelper == null && activity != null) {
            bannerHelper = new BannerAdHelper(activity);
        }
    }

    public void destroyBannerAd() {
        if (bannerHelper != null) {
            bannerHelper.cleanUpBannerAd2();
            bannerHelper = null;
        }
        activity = null;
    }

    public void pauseBannerAd() {
        if (bannerHelper != null) {
            bannerHelper.onPause2();
        }
    }

    public void resumeBannerAd() {
        if (bannerHelper != null) {
            bannerHelper.onResume2();
        }
    }

    /** A purchase made while away removes the banner. */
    public void checkRemoveBannerAd() {
        if (ActivityLauncher.promoEnabled && bannerHelper != null) {
            bannerHelper.cleanUpBannerAd2();
            bannerHelper = null;
        }
    }

    public void checkInterstitialAdStatusTenor(Activity activity) {
        if (FlagChecker.shouldShowAds(activity) && Prefs.getTenorViewCounter(activity) >= FS_AD_VIEW_COUNT) {
            InterstitialAdHelper.getInstance(activity).checkAdStatus2(activity);
            timeToShowAd = true;
        }
    }

    public void launchStoredIntentForAd(Activity activity) {
        ActivityLauncher.openHeldScreen(activity);
    }

    /**
     * Starts the screen now, or, when an interstitial is due and loaded, shows the ad and holds the
     * screen back until the user returns from it.
     */
    public void launchIntentOrStoreForAd(Activity activity, Intent intent) {
        if (timeToShowAd && FlagChecker.shouldShowAds(activity)) {
            InterstitialAdHelper adHelper = InterstitialAdHelper.getInstance(activity);
            if (adHelper.isAdLoaded()) {
                timeToShowAd = false;
                Prefs.setTenorViewCounter(0, activity);
                ActivityLauncher.holdForAd(intent);
                adHelper.showFsAd2(activity);
                return;
            }
        }
        activity.startActivity(intent);
    }
}
