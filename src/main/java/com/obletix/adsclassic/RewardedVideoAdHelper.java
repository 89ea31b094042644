/*
 * Keeps one shared helper for Appodeal rewarded video. Setup happens only when settings enable
 * Appodeal, and showing happens only when the library reports a loaded ad.
 */
package com.obletix.adsclassic;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;
import app.prefs.AppodealHelper;
import com.obletix.help.SettingsHelper;

/**
 * Single shared instance. The Activity from the most recent getAdHelper call is used for every
 * later show.
 */
public class RewardedVideoAdHelper {
    private static final String LOG_TAG = "RewardedVideoAdHelper";
    private static RewardedVideoAdHelper adHelper;

    private Activity activity = null;
    /**
     * Set only by a successful initAd; until then isAdLoaded returns false.
     */
    private boolean appodealEnabled;

    private RewardedVideoAdHelper(Activity activity) {
        this.activity = activity;
        this.appodealEnabled = false;
    }

    public static RewardedVideoAdHelper getAdHelper(Activity activity) {

        if (adHelper == null) {
            adHelper = new RewardedVideoAdHelper(activity);
        }
        adHelper.activity = activity;
        return adHelper;
    }

    public void showAd(){
        Log.i(LOG_TAG, "showFsAd()");
        try {
            // Exceptions from showing are logged and swallowed, so the caller gets no signal of
            // failure.
            showAd02();
        } catch (Exception e) {
            Log.e(LOG_TAG, "showFsAd Exception");
            e.printStackTrace();
        }
    }

    private void showAd02() {
        Log.i(LOG_TAG, "showFsAd02()");
        // This does not check appodealEnabled; it depends only on the library's own loaded state,
        // and does nothing when no video is ready.
        if (Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
            Appodeal.show(activity, Appodeal.REWARDED_VIDEO);
        }
    }

    //return true if rewarded ads have been initialized
    public boolean initAd() {
        Log.i(LOG_TAG, "initFsAd()");

        boolean fsInitOk = false;

        // When the setting is off, the method returns false and appodealEnabled keeps its earlier
        // value.
        if (SettingsHelper.getAppodealEnabled(activity)) {
            appodealEnabled = true;
            Log.i(LOG_TAG, "appodealEnabled " + appodealEnabled);
            fsInitOk = initAppoDealRewardedAds();
        }

        return fsInitOk;
    }

    private boolean initAppoDealRewardedAds(){
        AppodealHelper.initAppodeal(activity);
        return true;
    }


    public boolean isAdLoaded(){

        if (appodealEnabled) {
            boolean isLoaded = Appodeal.isLoaded(Appodeal.REWARDED_VIDEO);

            Log.i(LOG_TAG, "isAdLoaded->" + isLoaded);
            return isLoaded;
        } else {
            return false;
        }
    }
}
