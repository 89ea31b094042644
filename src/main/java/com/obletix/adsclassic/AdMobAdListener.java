/*
 * Adapts AdMob's banner AdListener to a ZomboBannerAdListener: a load reports bannerAdShown, a
 * load failure reports bannerAdFailed, and the other events are only logged.
 */
package com.obletix.adsclassic;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

public class AdMobAdListener extends AdListener {
    private static final String LOG_TAG = "AdMobAdListener";

    /**
     * Receiver of banner outcomes; it is null after removeListener, and each forwarding callback
     * checks for null first.
     */
    private AdDataV3.ZomboBannerAdListener bannerListener;

    public AdMobAdListener(AdDataV3.ZomboBannerAdListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /**
     * Detaches the receiver, so later SDK callbacks for this ad are only logged.
     */
    public void removeListener() {
        bannerListener = null;
    }


    @Override
    public void onAdClosed() {
        super.onAdClosed();
        Log.i(LOG_TAG, "onAdFailedToLoad");

    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        if( bannerListener != null){
            bannerListener.bannerAdFailed();
        }
        Log.i(LOG_TAG, "onAdFailedToLoad");
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        Log.i(LOG_TAG, "onAdLeftApplication");
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        Log.i(LOG_TAG, "onAdOpened");
    }

    /**
     * Forwards before calling the superclass, so the receiver hears of the load first.
     */
    @Override
    public void onAdLoaded() {
        Log.i(LOG_TAG, "onAdLoaded");

        if( bannerListener != null){
            bannerListener.bannerAdShown();
        }

        super.onAdLoaded();
    }

}
