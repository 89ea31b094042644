/*
 * Loads Amazon banner ads and, when asked at construction, hands control back once through
 * AmazonSwithInterface on the first load failure. Successful loads and the expand, collapse and
 * dismiss events are only logged.
 */
package com.obletix.adsclassic;

import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;

public class AmazonAdHelper implements AdListener {
    private static final String Amazon_LOG_TAG = "Amazon Ads";

    /**
     * One-shot flag: true only when the constructor got a positive errorCall, and cleared on the
     * first load failure.
     */
    boolean doCallBack = false;
    AmazonSwithInterface asiActivity;

    public interface AmazonSwithInterface {
        void doAmazonSwithc();
    }


    /**
     * An errorCall of 1 or more arms the fallback, while 0 or a negative value leaves load
     * failures only logged. asiActivity must be non-null when the fallback is armed, since
     * onAdFailedToLoad calls it without a check.
     */
    public AmazonAdHelper(AmazonSwithInterface asiActivity, int errorCall) {


        Log.w("AmazonAdHelper", "doCallBack: "+ doCallBack);
        this.asiActivity = asiActivity;
        if (errorCall > 0) {
            doCallBack = true;
        }
    }


    /**
     * Requests an ad for the given layout with default targeting options.
     */
    public void loadAmazonAd(AdLayout adView) {
        AdTargetingOptions adOptions = new AdTargetingOptions();
        adView.loadAd(adOptions);
    }



    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {

        Log.d(Amazon_LOG_TAG, adProperties.getAdType().toString() + " Ad loaded successfully.");
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError e) {
        Log.w(Amazon_LOG_TAG, "Ad failed to load. Code: " + e.getCode() + ", Message: " + e.getMessage());


        // Clearing the flag before the callback keeps a second failure from switching again.
        if (doCallBack) {
            doCallBack = false;
            asiActivity.doAmazonSwithc();
        }


    }



    @Override
    public void onAdExpanded(Ad ad) {
        Log.w(Amazon_LOG_TAG, "onAdExpanded()");
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        Log.w(Amazon_LOG_TAG, "onAdCollapsed()");
    }

    @Override
    public void onAdDismissed(Ad ad) {
        Log.w(Amazon_LOG_TAG, "onAdDismissed()");
    }



}
