/*
 * Decides whether sharing a render must wait behind an ad, builds the message that shows the wait,
 * and polls on a background thread for a full-screen ad. The poll shows the ad as soon as it
 * loads, or opens the promo screen after about 15 seconds. Users with at most one preview screen
 * are never delayed and see a fixed 10-second message.
 */
package com.obletix.adsclassic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obletix.firebase.FireRemoteConfig;
import com.obletix.help.SettingsHelper;
import com.obletix.help.TextHelper;
import com.obletix.videogifmeme.R;
import com.obletix.videogifmeme.VgmPromoActivity;

public class ShareDelayHelper {
    private static final String LOG_TAG = "ShareDelayHelperL";

    /**
     * The delay is read in milliseconds from remote config and cut to whole seconds, so 30000 ms
     * becomes "30". Users with at most one preview screen get 10 instead.
     */
    public static String getRenderShareDelayString(Context context) {

        String afterRenderLock01 = context.getString(R.string.afterRenderLock01);
        String afterRenderLock02 = context.getString(R.string.afterRenderLock02);

        long delaySec = FireRemoteConfig.getShareLockDelay(context) / 1000;
        if (SettingsHelper.getPreviewScreenCount(context) <= 1) {
            delaySec = 10;
        }
        return afterRenderLock01 + " " + TextHelper.getSimpleIntegerString((int) delaySec) + afterRenderLock02;
    }




    /**
     * Sharing is delayed only when it was not unlocked in the last 24 hours and no ad was watched
     * recently.
     */
    public static boolean willShareBeDelayed(Activity activity) {
        if (SettingsHelper.getPreviewScreenCount(activity) <= 1) {
            return false;
        } else {
            boolean shareUnlocked = isShareUnlocked(activity);
            boolean ignoreTime = false;
            boolean isAdLoaded = FullScreenAdSwitcher.getAdHelper(activity).hasAdBeenWatchedRecently(ignoreTime);
            return !shareUnlocked && !isAdLoaded;
        }
    }

    /**
     * The window is 1000*60*60*24 = 86,400,000 ms, and exactly 24 hours still counts as unlocked.
     * An unlock time of 0 gives a huge delay, so sharing stays locked.
     */
    public static boolean isShareUnlocked(Context context) {
        long shareUnlockTime = SettingsHelper.getShareUnlockTime(context);
        long delay = System.currentTimeMillis() - shareUnlockTime;
        long delayInHours = 1000 * 60 * 60 * 24;
        return !(delay > delayInHours);
    }


    //Waits for the full screen ad to be loaded and shows it.
    //If it's not ready, it goes into a loop that ends when time runs out or the ad is loaded
    public static WaitForAdData waitForAd(final Activity activity, final WaitForAdLitsener waitForAdLitsener) {

        // The returned object is shared with the polling thread; setting showAd to false stops
        // either the ad or the promo from being shown.
        final WaitForAdData waitForAdData = new WaitForAdData();
        waitForAdData.waitingForAd = true;
        waitForAdData.waitingForAdTime = System.currentTimeMillis();
        waitForAdData.showAd = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The first check runs at once at t≈0, then once per second, so the loop makes
                    // about 16 passes before the timeout.
                    while (waitForAdData.waitingForAd) {

                        long currentTime = System.currentTimeMillis();
                        long t = currentTime - waitForAdData.waitingForAdTime;

                        Log.i(LOG_TAG, "waitForAd: " + t);

                        //after 15 seconds without an ad, stop waiting and show the promo screen instead
                        if (t > 15000) {
                            // The flag is cleared before posting, so the loop exits after this
                            // pass and the promo is posted only once.
                            waitForAdData.waitingForAd = false;

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (waitForAdData.showAd) {
                                        goToVgmPromo(activity);
                                        waitForAdLitsener.adShown();
                                    }
                                }
                            });
                        }

                        //recheck since it may have changed
                        if (waitForAdData.waitingForAd) {
                            boolean adLoadded = FullScreenAdSwitcher.getAdHelper(activity).isAdLoaded();
                            if (adLoadded) {
                                // Cleared before the show is posted, so the ad is shown once and
                                // the loop ends.
                                waitForAdData.waitingForAd = false;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (waitForAdData.showAd) {
                                            FullScreenAdSwitcher.getAdHelper(activity).showAd();
                                            waitForAdLitsener.adShown();
                                        }
                                    }
                                });
                            }
                        }

                        Thread.sleep(1000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        return waitForAdData;
    }

    /**
     * Runs on the UI thread right after the ad or the promo screen has been started.
     */
    public interface WaitForAdLitsener {
        void adShown();
    }

    /**
     * waitingForAd and waitingForAdTime are read by the polling thread; showAd is public so the
     * caller can cancel the show.
     */
    public static class WaitForAdData {
        boolean waitingForAd;
        long waitingForAdTime;
        public boolean showAd;
    }

    private static void goToVgmPromo(Activity activity) {
        Intent vgmPromoIntent = new Intent(activity, VgmPromoActivity.class);
        activity.startActivity(vgmPromoIntent);
    }
}
