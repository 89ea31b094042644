/*
 * Adapts Amazon's AdListener to a ZomboBannerAdListener: a load reports bannerAdShown, a load
 * failure reports bannerAdFailed, and the expand, collapse and dismiss events are only logged.
 */
package com.obletix.adsclassic;

import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

public class AmazonAdListener implements AdListener
{
    /**
     * Receiver of banner outcomes; it is null after removeListener, and each forwarding callback
     * checks for null first.
     */
    private AdDataV3.ZomboBannerAdListener bannerListener;

    public AmazonAdListener(AdDataV3.ZomboBannerAdListener bannerListener){
        this.bannerListener = bannerListener;
    }

    /**
     * Detaches the receiver, so later SDK callbacks are only logged.
     */
    public void removeListener(){
        bannerListener = null;
    }



    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        Log.i("AmazonAdListener", "onAdLoaded");
        if( bannerListener != null){
            bannerListener.bannerAdShown();
        }
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        Log.i("AmazonAdListener", "onAdFailedToLoad");
        if( bannerListener != null){
            bannerListener.bannerAdFailed();
        }
    }

    @Override
    public void onAdExpanded(Ad ad) {
        Log.i("AmazonAdListener", "onAdExpanded");
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        Log.i("AmazonAdListener", "onAdCollapsed");
    }

    @Override
    public void onAdDismissed(Ad ad) {
        Log.i("AmazonAdListener", "onAdDismissed");
    }

}
