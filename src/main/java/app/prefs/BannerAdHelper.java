/*
 * Manages the banner slot of one activity: it finds the banner container, picks a banner type, and
 * then either hands off to Appodeal or collapses the slot. The constructor and onResume2 start a
 * request; onResume2 also puts Appodeal's banner view into the container and shows it, and
 * onPause2 hides it. When ads are shown, a layout listener records the tallest container height
 * seen and raises the container's minimum height to it, capped at 100 dp. refreshBanner clears
 * everything and requests again, but only when online.
 */
package app.prefs;

import app.editor.IdResources;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.BannerView;

import app.util.DisplayUtils;
import app.util.FlagChecker;
import app.network.NetworkUtils;

public class BannerAdHelper {

    private int bannerState;
    private int bannerType;
    /**
     * Read by checkForRestart, which restarts the banner only when this is true and adLoaded is
     * false.
     */
    private boolean nextBackFillIsNull;
    private boolean adLoaded;
    private boolean requested;
    private boolean premium;
    private LinearLayout bannerContainer;
    private boolean initialized;
    /**
     * Static, so the tallest height seen carries over between instances and activities;
     * refreshBanner resets it to 0.
     */
    private static int maxBannerHeight = 0;
    private BannerView bannerView;


    private Activity activity;

    public BannerAdHelper(Activity activity) {
        bannerState = 0;
        bannerType = 0;
        nextBackFillIsNull = false;
        adLoaded = false;
        initialized = false;
        this.activity = activity;
        requested = false;
        // Holds FlagChecker.shouldShowAds. The layout listener is attached only when this is true,
        // so screens without ads never resize the container.
        premium = FlagChecker.shouldShowAds(activity);
        bannerContainer = (LinearLayout) activity.findViewById(IdResources.bannerContainer);

        if (premium) {
            attachLayoutListener();
        }
        setInitialized(activity);

        // setInitialized always sets initialized to true, so the constructor always sends the
        // first request.
        if (initialized) {
            initBannerAd(true);
        }
    }

    /**
     * Runs on every resume. When the flag is set and no ad has loaded, it clears the flag first so
     * the restart happens once, then removes the views and the layout listener and requests again.
     */
    private void checkForRestart() {
        Log.i("BannerAdHelper", "checkForRestart nextBackFillIsNull " + nextBackFillIsNull);
        Log.i("BannerAdHelper", "checkForRestart adLoaded " + adLoaded);
        if (nextBackFillIsNull && !adLoaded) {
            nextBackFillIsNull = false;
            cleanUpBannerAd2();
            initBannerAd(true);
        }
    }

    private void setInitialized(Context context) {
        initialized = true;
    }

    /**
     * Only ever raises the minimum height. If 100 dp converts to 300 px, a recorded 400 px sets
     * the minimum to 300 px and a recorded 250 px sets it to 250 px. If the minimum is already at
     * least the recorded height, nothing changes.
     */
    private void resizeContainer() {
        int currentMinHeight = bannerContainer.getMinimumHeight();
        int newHeight = maxBannerHeight;

        if (currentMinHeight < newHeight) {
            int l = DisplayUtils.dpToPx(activity, 100);
            if (newHeight > l) {
                newHeight = l;
            }
            bannerContainer.setMinimumHeight(newHeight);
        }
    }

    private void initAppodeal() {
        Log.i("BannerAdHelper", "initAppoDealAds()");
        AppodealHelper.initBanner(activity);
    }

    private void initBannerAd(boolean resetState) {

        requested = true;
        premium = FlagChecker.shouldShowAds(activity);
        adLoaded = false;

        if (resetState) {
            nextBackFillIsNull = false;
            bannerState = 0;

            if (premium) {
                bannerType = AdsSettings.getBannerType(activity, 0);
            } else {
                // -2 marks a screen without ads and selects the collapse branch below.
                bannerType = -2;
            }
        }

        Log.i("BannerAdHelper", "initBannerAd:" + bannerType);

        // Type 99 hands off to AppodealHelper.initBanner, and type -2 collapses the container to
        // zero height. Types 0 and 10 do nothing, and any other value falls through every branch.
        if (bannerType == 0 || bannerType == 10) {

        } else if (bannerType == 99) {
            initAppodeal();
        } else if (bannerType == -2) {
            bannerContainer.setMinimumHeight(0);
            // A layout may lack the frame, so it is hidden only when it is found.
            View mrecView = activity.findViewById(IdResources.bannerFrame);

            if (mrecView != null) {
                mrecView.setVisibility(View.GONE);
            }
        }
    }

    private void attachLayoutListener() {
        resizeContainer();
        bannerContainer.addOnLayoutChangeListener(layoutChangeListener);
    }

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {

            // Uses the view's current height rather than the bottom and top arguments. The
            // recorded height only rises until refreshBanner clears it.
            int h = v.getHeight();
            if (h > maxBannerHeight) {
                maxBannerHeight = h;
            }

            resizeContainer();
        }
    };

    /**
     * Fetches Appodeal's banner view each time and replaces whatever the container held before
     * showing it; onResume2 calls this only for type 99.
     */
    private void showBannerView() {
        bannerView = Appodeal.getBannerView(activity);
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerView);
        Appodeal.show(activity, 64);
    }

    /**
     * Returns when offline, so the current banner stays in place instead of leaving an empty slot.
     * Otherwise it hides the ad, clears the container, resets the height record and requests again
     * with the type read afresh.
     */
    public void refreshBanner() {
        if (NetworkUtils.isOffline(activity)) {
            return;
        }

        if (bannerType == 99) {
            Appodeal.hide(activity, 4);
        }
        cleanUpBannerAd2();

        maxBannerHeight = 0;

        initBannerAd(true);
    }

    /**
     * Each step has its own try, so a failure in removeAllViews, including a null container, still
     * lets the listener removal run.
     */
    public void cleanUpBannerAd2() {
        Log.i("BannerAdHelper", "cleanUpBannerAd()");

        try {
            bannerContainer.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (bannerContainer != null) {
                bannerContainer.removeOnLayoutChangeListener(layoutChangeListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onPause2() {
        Log.i("BannerAdHelper", "onPause()");

        if (initialized) {
            if (bannerType == 99) {
                Appodeal.hide(activity, 4);
            }
        }
    }

    /**
     * setInitialized runs before the check, so initialized is always true here. A new request is
     * made only if this instance has not made one yet.
     */
    public void onResume2() {
        Log.i("BannerAdHelper", "onResume()");
        setInitialized(activity);

        if (initialized) {
            if (!requested) {
                initBannerAd(true);
            }

            if (bannerType == 99) {
                showBannerView();
            }

            checkForRestart();
        }
    }
}
