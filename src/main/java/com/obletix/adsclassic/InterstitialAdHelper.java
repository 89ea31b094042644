/*
 * Loads and shows one full-screen interstitial at a time through a single shared helper, falling
 * back through an ordered provider list when loads fail. loadAd asks AdDataV3 for the provider at
 * backfill level 0, initFsAd builds that provider's ad object and listener, and requestFsAd starts
 * the load. Listener callbacks report back through fsAdLoaded or fsAdFailed, and fsAdFailed moves
 * on to the next level or restarts from the first provider. fsAdData, adLoaded, the two timestamps
 * and failCount are state shared by the callbacks, checkAdStatus and showAd. checkAdStatus is the
 * public call that starts or refreshes loading, and showAd only shows when adLoaded is 2.
 */
package com.obletix.adsclassic;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdTargetingOptions;
import com.appodeal.ads.Appodeal;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.obletix.dataprotection.EuDetector;

public class InterstitialAdHelper {
    private static final String LOG_TAG = "InterstitialAdHelper";
    /**
     * Single shared instance, created lazily by getAdHelper and cleared by destroy.
     */
    private static InterstitialAdHelper adHelper;
    /**
     * Bound on failures before fsAdFailed stops restarting from the first provider; failCount is
     * reset by checkAdStatus when it starts a new sequence.
     */
    private static final int maxFail = 10;

    private Activity activity = null;

    // provider codes: 1 AdMob, 6 Amazon, 10 Facebook, 99 Appodeal
    private int fsAdData = 0;
    /**
     * Position in AdDataV3's provider order: 0 is the primary provider, raised by one each time
     * the current provider fails.
     */
    private int fsAdBackfillLevel = 0;
    // load states: 0 none, 1 waiting, 2 loaded
    private int adLoaded = 0;
    /**
     * Counts every reported failure, including ones from a listener whose provider is no longer
     * current.
     */
    private int failCount = 0;
    /**
     * Start time of the latest request; checkAdStatus measures its 60-second stall limit from
     * here.
     */
    private long adRequestAtTime = 0;
    /**
     * Time the current ad finished loading, zeroed by each new request; checkAdStatus measures the
     * ad's age from here.
     */
    private long adLoeadAtTime = 0;

    private com.amazon.device.ads.InterstitialAd amazonInterstitialAd = null;
    private com.google.android.gms.ads.InterstitialAd adMobInterstitialAd = null;
    private InterstitialAd fbInterstitialAd;

    /**
     * Set only by destroy, so showAd skips cleanup on an instance that is already torn down.
     */
    private boolean isDestroyed = false;
    /**
     * True from loadAd until a load sequence ends, whether it loaded, gave up or was cleaned up.
     */
    private boolean isLoading = false;


    private InterstitialAdHelper(Activity activity) {
        this.activity = activity;
        this.isDestroyed = false;
        this.adRequestAtTime = 0;
        this.failCount = 0;
    }

    /**
     * The activity argument is used only when the instance is first built; later calls keep that
     * first activity until destroy clears the instance.
     */
    public static InterstitialAdHelper getAdHelper(Activity activity) {

        if (adHelper == null) {
            adHelper = new InterstitialAdHelper(activity);
        }
        return adHelper;
    }

    /**
     * The instance is released even if cleanup throws, so the next getAdHelper builds a fresh
     * helper with the caller's activity.
     */
    public static void destroy(){
        if (adHelper != null) {
            adHelper.isDestroyed = true;
            try {
                adHelper.cleanUpFsAd();
            } catch (Exception e) {
                e.printStackTrace();
            }

            adHelper = null;
        }
    }

    private void loadAd() {
        Log.i(LOG_TAG, "loadAd");
        // Busy state is set before the posted runnable runs, so a caller sees the helper as
        // loading at once.
        isLoading = true;
        adLoaded = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Every fresh load restarts at level 0, so it tries the first provider in
                // AdDataV3's order. Choosing, building and requesting all run on the UI thread.
                fsAdBackfillLevel = 0;
                fsAdData = AdDataV3.getFSAdData(activity, fsAdBackfillLevel);
                // An unknown provider code, such as 0, makes initFsAd return false, and the load
                // ends without any request.
                if (initFsAd()) {
                    requestFsAd();
                } else {
                    isLoading = false;
                }
            }
        });
    }

    public void checkAdStatus() {
        Log.i(LOG_TAG, "checkAdStatus()");
        boolean doReset = false;

        // A request that is still unloaded after 60 s, or a loaded ad older than 3300 s (55 min),
        // triggers a fresh load. Because seconds are divided as integers, 60999 ms gives 60, which
        // is not over 60, so at least 61 s must pass. Before any request adRequestAtTime is 0, so
        // the interval equals the current epoch time and the first call always starts loading.
        if (adLoaded != 2) {
            long interval = System.currentTimeMillis() - adRequestAtTime;
            if ((interval / 1000) > 60) {
                doReset = true;
            }
        } else {
            long interval = System.currentTimeMillis() - adLoeadAtTime;
            if ((interval / 1000) > 3300) {
                doReset = true;
            }
        }

        Log.i(LOG_TAG, "checkAdStatus doReset: " + doReset);

        if (doReset) {
            // The failure count is cleared so the restarted sequence gets its full maxFail
            // retries.
            failCount = 0;
            cleanUpFsAd();
            loadAd();
        }

    }

    /**
     * Any exception from a provider's show is caught here; the helper is then marked not loaded
     * and the ad object is dropped, unless it is destroyed.
     */
    public void showAd(){
        Log.i(LOG_TAG, "showFsAd()");
        try {
            showFsAd02();
        } catch (Exception e) {
            Log.e(LOG_TAG, "showFsAd Exception");
            e.printStackTrace();
            adLoaded = 0;
            if (!isDestroyed) {
                cleanUpFsAd();
            }
        }
    }

    private void showFsAd02() {
        Log.i(LOG_TAG, "showFsAd02()");
        // adLoaded is cleared before showing, so each loaded ad is shown at most once. A new load
        // then depends on checkAdStatus, whose 60-second check runs from the earlier request time.
        if (adLoaded == 2) {
            adLoaded = 0;

            if (fsAdData == 6) {
                amazonInterstitialAd.showAd();
            } else if (fsAdData == 1) {
                if (adMobInterstitialAd.isLoaded()) {
                    adMobInterstitialAd.show();
                }
            } else if (fsAdData == 10) {
                if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                    fbInterstitialAd.show();
                }
            } else if (fsAdData == 99) {
                if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                    Appodeal.show(activity, Appodeal.INTERSTITIAL);
                }
            }

        }
    }

    //return true if the ad object for the current provider has been set up
    private boolean initFsAd() {
        Log.i(LOG_TAG, "initFsAd()");

        boolean fsInitOk = false;

        // Each branch builds a new ad object and listener for the code in fsAdData. Codes other
        // than 1, 6, 10 and 99 leave the result false.
        adLoaded = 0;
        if (fsAdData == 1) {
            fsInitOk = initAdmobFSAds();
        } else if (fsAdData == 6) {
            fsInitOk = initAmazonFSAds();
        } else if (fsAdData == 99) {
            fsInitOk = initAppoDealFSAds();
        } else if (fsAdData == 10) {
            fsInitOk = initFacebookFSAds();
        }

        return fsInitOk;
    }

    private boolean initFacebookFSAds(){
        FbAudienceHelper.init(activity);

        fbInterstitialAd = new InterstitialAd(activity,  "YOUR_FACEBOOK_PLACEMENT_ID");
        // Load success and error are forwarded with code 10, so fsAdFailed can compare it against
        // the current fsAdData.
        fbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.i("fbIntListener", "onInterstitialDisplayed");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Log.i("fbIntListener", "onInterstitialDismissed");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.i("fbIntListener", "onError:" + adError.getErrorMessage());
                fsAdFailed(10);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("fbIntListener", "onAdLoaded");
                fsAdLoaded(10);
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.i("fbIntListener", "onAdClicked");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.i("fbIntListener", "onLoggingImpression");
            }
        });

        return true;

    }

    /**
     * Appodeal keeps no ad object in this class, so cleanUpFsAd has nothing to release for code
     * 99.
     */
    private boolean initAppoDealFSAds(){
        AppodealHelper.appodealFsInit(activity);
        return true;
    }

    private boolean initAdmobFSAds() {
        Log.i(LOG_TAG, "initAdmobFSAds()");
        // AdMob setup and the ad unit id both come from AdDataV3.
        AdDataV3.admobInit(activity);

        // Create the InterstitialAd and set the adUnitId.
        adMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(activity);
        adMobInterstitialAd.setAdUnitId(AdDataV3.getAdmobIntestitialID(activity));

        adMobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("AdmobAdListener", "onAdLoaded");
                fsAdLoaded(1);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                String message = String.format("onAdFailedToLoad (%s)", getErrorReason(errorCode));
                Log.d("AdmobAdListener", message);
                fsAdFailed(1);
            }

            @Override
            public void onAdClosed() {
                Log.d("AdmobAdListener", "onAdClosed");
            }

            // Turns the error code into text for the log only; any code not listed gives an empty
            // string.
            private String getErrorReason(int errorCode) {
                String errorReason = "";
                switch (errorCode) {
                    case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorReason = "Internal error";
                        break;
                    case AdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorReason = "Invalid request";
                        break;
                    case AdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorReason = "Network Error";
                        break;
                    case AdRequest.ERROR_CODE_NO_FILL:
                        errorReason = "No fill";
                        break;
                }
                return errorReason;
            }
        });
        return true;
    }

    private boolean initAmazonFSAds() {
        AdDataV3.amazonInit(activity);

        amazonInterstitialAd = new com.amazon.device.ads.InterstitialAd(activity);
        // Only load success and failure change state, with code 6; the other callbacks only log.
        amazonInterstitialAd.setListener(new com.amazon.device.ads.AdListener() {
            @Override
            public void onAdFailedToLoad(com.amazon.device.ads.Ad ad, com.amazon.device.ads.AdError error) {
                fsAdFailed(6);
                Log.i("amazonInterstitialAd", "onAdFailedToLoad()" + "Code: " + error.getCode() + ", Message: " + error.getMessage());
            }

            @Override
            public void onAdLoaded(final com.amazon.device.ads.Ad ad, final AdProperties adProperties) {
                Log.i("amazonInterstitialAd", "onAdLoaded()");
                fsAdLoaded(6);
            }

            @Override
            public void onAdDismissed(final com.amazon.device.ads.Ad ad) {
                Log.i("amazonInterstitialAd", "onAdDismissed()");
            }

            @Override
            public void onAdCollapsed(final com.amazon.device.ads.Ad ad) {
                Log.i("amazonInterstitialAd", "onAdCollapsed()");
            }

            @Override
            public void onAdExpanded(final com.amazon.device.ads.Ad ad) {
                Log.i("amazonInterstitialAd", "onAdExpanded()");
            }

        });
        return true;
    }

    /**
     * A background thread sleeps for delay ms, then runs requestFsAd on the UI thread. If the
     * request throws, the state is reset and the provider's ad object is rebuilt without issuing a
     * new request.
     */
    private void requestFsAdDelayed(final int delay) {
        Log.i("MainActivity", "requestFsAdDelayed()");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //wait before requesting, in case the activity is not ready yet
                    Thread.sleep(delay);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                               requestFsAd();
                            } catch (Exception e) {
                                Log.e(LOG_TAG, "requestFsAd Exception");
                                e.printStackTrace();
                                adLoaded = 0;
                                if (!isDestroyed) {
                                    cleanUpFsAd();
                                    initFsAd();
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                    // An interrupted sleep lands here, and no request is made.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void requestFsAd() {
        Log.i(LOG_TAG, "requestFsAd("+fsAdData+")");

        // The request time is stamped and adLoaded set to 1 (waiting) before the provider call, so
        // checkAdStatus times a stall from this moment.
        adRequestAtTime = System.currentTimeMillis();
        adLoeadAtTime = 0;
        adLoaded = 1;
        if (fsAdData == 6) {
            AdTargetingOptions adOptions = new AdTargetingOptions();
            amazonInterstitialAd.loadAd(adOptions);
            Log.i(LOG_TAG, "amazonInterstitialAd.loadAd");
        } else if (fsAdData == 99) {
            AppodealHelper.appodealFsLoad(activity);
        }
        else if (fsAdData == 10) {
            if (fbInterstitialAd != null) {
                fbInterstitialAd.loadAd();
            }
        }
        else if (fsAdData == 1) {

            AdRequest.Builder builder = new AdRequest.Builder();
            // The AdMob request is marked not child-directed and registers two test devices.
            builder.tagForChildDirectedTreatment(false);
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            builder.addTestDevice("591CF8AD467A4554C5B0BE117A067132");

            AdRequest adRequest;
            // Without consent from EuDetector, the extra "npa"="1" is attached for AdMobAdapter,
            // which requests non-personalized ads.
            if (EuDetector.hasConsent(activity)) {
                adRequest = builder.build();
            } else {
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequest = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            }

            adMobInterstitialAd.loadAd(adRequest);
            Log.i(LOG_TAG, " adMobInterstitialAd.loadAd");
        }
    }

    public void fsAdFailed(int provider) {
        Log.i(LOG_TAG, "fsAdFailed("+provider+")");
        adLoaded = 0;
        failCount++;

        // Only a failure from the current provider advances the backfill level; a failure from an
        // older listener just ends loading.
        if (provider == fsAdData) {
            fsAdBackfillLevel++;
            int nextFsBackFill = AdDataV3.getFSAdData(activity, fsAdBackfillLevel);
            Log.i(LOG_TAG, "nextFsBackFill:" + nextFsBackFill);

            // Example: provider 1 at level 0 fails and the level becomes 1. If AdDataV3 returns 6,
            // the AdMob object is released, an Amazon object is built and requested 500 ms later.
            // If the same code comes back, loading ends. A negative value means the list is
            // exhausted.
            if (nextFsBackFill >= 0) {
                if (nextFsBackFill != fsAdData) {
                    //clean up and recreate a new backfill ad object
                    cleanUpFsAd();
                    fsAdData = nextFsBackFill;

                    //reloads ad data with new backfill data
                    boolean fsInitOk = initFsAd();
                    if (fsInitOk) {
                        requestFsAdDelayed(500);
                    } else {
                        isLoading = false;
                    }
                } else {
                    isLoading = false;
                }
            } else {
                // loadAd resets the level to 0 but failCount keeps growing, so once failCount
                // passes 10 an exhausted list stops the sequence.
                if (failCount <= maxFail) {
                    //retry starting again from the first provider
                    cleanUpFsAd();
                    loadAd();
                } else {
                    isLoading = false;
                }
            }
        } else {
            Log.i(LOG_TAG, "fsAdFailed->wrong provider/listener");
            isLoading = false;
        }
    }

    /**
     * Releases only the object belonging to the current fsAdData. It must run before fsAdData
     * changes, as it does in fsAdFailed, or the previous provider's object stays in place.
     */
    private void cleanUpFsAd() {
        Log.i(LOG_TAG, "cleanUpFsAd("+ fsAdData +")");
        adLoaded = 0;
        try {
            if (fsAdData == 6) {
                if (amazonInterstitialAd != null) {
                    amazonInterstitialAd.setListener(null);
                    amazonInterstitialAd = null;
                }

            } else if (fsAdData == 1) {
                if (adMobInterstitialAd != null) {
                    adMobInterstitialAd.setAdListener(null);
                    adMobInterstitialAd = null;
                }
            }
            else if (fsAdData == 10) {
                if (fbInterstitialAd != null) {
                    fbInterstitialAd.destroy();
                    fbInterstitialAd = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isLoading = false;
    }

    private void fsAdLoaded(int provider) {
        Log.i(LOG_TAG, "fsAdLoaded() fsAdData: " + fsAdData);

        adLoaded = 2;
        isLoading = false;

        // This load time starts the 55-minute expiry that checkAdStatus applies to a loaded ad.
        adLoeadAtTime = System.currentTimeMillis();
    }


    public boolean isAdLoaded(){
        Log.i(LOG_TAG, "isAdLoaded->"+adLoaded);
        // No listener in this class reports Appodeal loads, so the library's loaded state is
        // polled here and copied into adLoaded.
        if (fsAdData == 99) {
            if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                adLoaded = 2;
                Log.i(LOG_TAG, "Appodeal isAdLoaded " + adLoaded);
            }
        }
        return (adLoaded == 2);
    }
}
