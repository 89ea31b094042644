/*
 * Tracks one interstitial through request, load and show, as a single shared instance. fsStatus
 * goes from 0 to 1 when a request is sent, to 2 when isAdLoaded finds that Appodeal has an
 * interstitial, and back to 0 on show, reset or failure. checkAdStatus2 uses the request time to
 * decide whether to start over; loadAd then picks the ad type, runs the Appodeal setup and
 * requests caching on the UI thread. ActivityLauncher.launch calls isAdLoaded and then showFsAd2.
 */
package app.prefs;

import android.app.Activity;
import android.util.Log;

import com.appodeal.ads.Appodeal;

public class InterstitialAdHelper {

    /**
     * Only the value 99 reaches the Appodeal calls; 1 and every other value skip them.
     */
    private int adState;
    private int requestIndex;
    private int fsStatus;
    private long shownAt;
    private boolean loading;
    private boolean destroyed;
    /**
     * Starts at 0, so on the first checkAdStatus2 the elapsed time is many seconds past either
     * limit and a load always starts.
     */
    private long requestedAt;
    private int resetCount;

    private InterstitialAdHelper(Activity activity) {
        adState = 0;
        requestIndex = 0;
        fsStatus = 0;
        shownAt = 0;
        loading = false;
        destroyed = false;
        requestedAt = 0;
        resetCount = 0;
    }

    private static InterstitialAdHelper instance = null;

    private void resetAdState() {
        Log.i("InterstitialAdHelper", "cleanUpFsAd(" + adState + ")");
        fsStatus = 0;
        loading = false;
    }

    /**
     * Sets destroyed before dropping the instance, so a reference kept elsewhere no longer resets
     * its state in showFsAd2's error path. The next getInstance builds a fresh instance.
     */
    public static void releaseInstance() {
        if (instance != null) {
            instance.destroyed = true;

            try {
                instance.resetAdState();
            } catch (Exception e) {
                e.printStackTrace();
            }
            instance = null;
        }
    }

    public static InterstitialAdHelper getInstance(Activity activity) {
        if (instance == null) {
            instance = new InterstitialAdHelper(activity);
        }
        return instance;
    }

    private boolean initAppodealFs(Activity activity) {

        AppodealHelper.initInterstitial(activity);

        return true;
    }

    /**
     * Sets fsStatus to 0 and returns true only for type 99, after AppodealHelper.initInterstitial.
     * Any other type returns false, and loadAd then clears loading without sending a request.
     */
    private boolean initFsAd2(Activity activity) {
        Log.i("InterstitialAdHelper", "initFsAd()");

        boolean initialized = false;
        fsStatus = 0;

        if (adState != 1) {
            if (adState == 99) {
                initialized = initAppodealFs(activity);
            }
        }

        return initialized;
    }

    private void loadAd(Activity activity) {
        Log.i("InterstitialAdHelper", "loadAd");
        loading = true;
        fsStatus = 0;

        // The type lookup, setup and cache request run on the UI thread; if loadAd is already on
        // that thread, runOnUiThread runs the work at once.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                requestIndex = 0;
                adState = AdsSettings.getInterstitialType(activity, requestIndex);

                boolean initialized = initFsAd2(activity);

                if (initialized) {
                    requestFsAd2(activity);
                } else {
                    loading = false;
                }
            }
        };

        activity.runOnUiThread(runnable);
    }

    private void requestFsAd2(Activity activity) {
        Log.i("InterstitialAdHelper", "requestFsAd(" + adState + ")");
        // Stamps the time that checkAdStatus2 measures against and sets the status to 1 to mark
        // the request as sent.
        requestedAt = System.currentTimeMillis();
        shownAt = 0;

        fsStatus = 1;

        if (adState != 1) {
            if (adState == 99) {
                AppodealHelper.cacheInterstitial(activity);
            }
        }
    }

    /**
     * Needs status 2, which an earlier isAdLoaded sets. The status is cleared before showing, so a
     * second call does not show the same ad, and Appodeal is checked again before the show.
     */
    private void showLoadedAd(Activity activity) {
        Log.i("InterstitialAdHelper", "showFsAd02()");

        if (fsStatus == 2) {
            fsStatus = 0;

            if (adState != 1) {
                if (adState == 99) {
                    if (Appodeal.isLoaded(Appodeal.INTERSTITIAL)) {
                        Appodeal.show(activity, Appodeal.INTERSTITIAL);
                    }
                }
            }
        }
    }

    public void checkAdStatus2(Activity activity) {
        Log.i("InterstitialAdHelper", "checkAdStatus()");

        boolean doReset = false;

        // Example: a request 120 s old with status 1 is past the 60 s limit and restarts. With
        // status 2 the limit is 3300 s, so a loaded ad is kept for 55 minutes from its request.
        if (fsStatus == 2) {
            doReset = (((System.currentTimeMillis() - requestedAt) / 1000) > 3300);
        } else {
            doReset = (((System.currentTimeMillis() - requestedAt) / 1000) > 60);
        }

        Log.i("InterstitialAdHelper", "checkAdStatus doReset: " + doReset);

        if (doReset) {
            resetCount = 0;
            resetAdState();
            loadAd(activity);
        }
    }

    /**
     * For type 99 this polls Appodeal directly and raises the status to 2 when an ad is loaded. A
     * status of 2 from before also returns true, even when the poll finds nothing.
     */
    public boolean isAdLoaded() {

        Log.i("InterstitialAdHelper", "isAdLoaded->" + fsStatus);

        boolean loaded = false;

        if (adState != 1) {
            if (adState == 99) {
                loaded = Appodeal.isLoaded(Appodeal.INTERSTITIAL);
                if (loaded) {
                    fsStatus = 2;
                    Log.i("InterstitialAdHelper", "Appodeal isAdLoaded " + fsStatus);
                }
            }
        }

        if (fsStatus == 2) {
            loaded = true;
        }

        return loaded;
    }

    public void showFsAd2(Activity activity) {
        Log.i("InterstitialAdHelper", "showFsAd()");

        // Any exception while showing clears the status, and the state is reset only if this
        // instance has not been released.
        try {
            showLoadedAd(activity);
        } catch (Exception e1) {
            Log.e("InterstitialAdHelper", "showFsAd Exception");
            e1.printStackTrace();
            fsStatus = 0;
            if (!destroyed) {
                resetAdState();
            }
        }

    }

}
