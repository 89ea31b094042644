/*
 * Shows the pro-version promo screen in one of two modes chosen by the EXTRA_IS_AD intent extra.
 * As an in-house ad it hides the action bar and locks back and exit for ten seconds. A background
 * thread counts the lock down, decrementing lockTimeLeft once a second and posting the countdown
 * text and circular progress to the UI thread. Pausing stops the thread and resuming starts a new
 * one from the time left, so the countdown only advances while the screen is visible. Reaching
 * zero, or tapping the store icon or bottom button, unlocks the screen, shows "X" and records the
 * ad as watched. Without the extra, the screen is a plain promo with an up button and no lock.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.prefs.FullScreenAdSwitcher;
import com.obletix.firebase.FireAnalytics;
import com.obletix.firebase.FireRemoteConfig;
import app.util.IntentHelper;
import com.obletix.help.LangHelper;
import com.obletix.help.SettingsHelper;
import com.obletix.help.TextHelper;

public class VgmPromoActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String LOG_TAG = "VgmPromoActivityL";

    public static final String EXTRA_IS_AD = "isAd";

    private boolean isDestroyed;

    private FrameLayout frameBottomGet;
    private ImageView imageProIcon;
    private TextView textCountDown;

    private RelativeLayout relativeExitButton;
    private ProgressBar progressCircle;

    private final int lockTimeInSec = 10;
    /**
     * Milliseconds still locked; written by the countdown thread and by unlockButtonX, and read on
     * the UI thread by tryToGoBack and onResume.
     */
    private volatile long lockTimeLeft;

    private boolean isInHouseAd = false;
    /**
     * At most one countdown thread exists; null means none is running, which lets startLockTimer
     * create a fresh one.
     */
    private UnlockBackThread unlockThread;

    private Activity activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        isDestroyed = false;
        FireAnalytics.getInstanceZombo(this);

        LangHelper.checkCustomLocale(this);

        if (SettingsHelper.getFullScreenMode(this)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_vgm_promo);

        initVars();
        initView();
    }

    private void initVars() {

        Intent intent = getIntent();
        isInHouseAd = intent.getBooleanExtra(EXTRA_IS_AD, false);


        if (isInHouseAd) {
            // 10 seconds becomes 10000 ms; outside ad mode the lock starts at zero so back works
            // at once.
            lockTimeLeft = lockTimeInSec * 1000;
        } else {
            lockTimeLeft = 0;
        }
    }


    private void initView() {

        frameBottomGet = findViewById(R.id.frameBottomGet);
        frameBottomGet.setOnClickListener(this);

        imageProIcon = findViewById(R.id.imageProIcon);
        imageProIcon.setOnClickListener(this);

        textCountDown = findViewById(R.id.textCountDown);
        textCountDown.setText(TextHelper.getSimpleIntegerString(lockTimeInSec));

        relativeExitButton = findViewById(R.id.relativeExitButton);
        relativeExitButton.setOnClickListener(this);

        progressCircle = findViewById(R.id.progressCircle);

        ActionBar actionBar = getSupportActionBar();
        if (isInHouseAd) {
            if (actionBar != null) {
                actionBar.hide();
            }
        } else {
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.promoOrange)));
                setTitle(R.string.getProVersion);
            }
            // In plain promo mode the up button takes the exit button's place.
            relativeExitButton.setVisibility(View.GONE);
        }

        enableSaleGraphics();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void enableSaleGraphics() {
        boolean isOnSale = FireRemoteConfig.isSaleActive(activity);
        if (isOnSale) {

            ImageView saleRibbon01 = findViewById(R.id.saleRibbon01);
            ImageView saleRibbon02 = findViewById(R.id.saleRibbon02);

            saleRibbon01.setVisibility(View.VISIBLE);
            saleRibbon02.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onClick(View v) {
        if (v.equals(imageProIcon)) {
            goToStore();
        } else if (v.equals(frameBottomGet)) {
            goToStore();
        } else if (v.equals(relativeExitButton)) {
            tryToGoBack();
        }
    }

    private class UnlockBackThread extends Thread {
        private volatile boolean doRun = true;

        /**
         * Starting from 10000, the first pass runs at once and sets 9000, showing 9 and 90%
         * progress; after the pass that reaches 0, updateLockText cancels the timer and unlocks.
         */
        public void run() {
            while (doRun) {
                // Locks on the activity, the same monitor unlockButtonX uses; rechecking doRun
                // here skips the decrement if cancelLockTimer cleared the flag while the thread
                // slept.
                synchronized (VgmPromoActivity.this) {
                    if (!doRun) {
                        break;
                    }
                    lockTimeLeft = lockTimeLeft - 1000;
                }
                final long diffToUnlockInSec = lockTimeLeft / 1000;

                // Views may only be touched on the main thread, so the tick's display work is
                // posted there with the seconds value captured at this step.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateLockText((int) diffToUnlockInSec);
                        updateCircleProgress((int) diffToUnlockInSec);
                    }
                });

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps going; the loop exits only
                    // when doRun is false.
                    e.printStackTrace();
                }
            }
        }
    }



    private void goToStore() {
        // A store tap in ad mode ends the lock at once, zeroes the progress ring and counts the ad
        // as watched.
        if (isInHouseAd) {
            cancelLockTimer();
            unlockButtonX();
            progressCircle.setProgress(0);
        }

        IntentHelper.openTarget(activity, IntentHelper.defaultTarget);

        FireAnalytics.logCustomEvent(FireAnalytics.getInstanceZombo(activity), "InHouseAdClicked");
    }

    private void startLockTimer() {
        if (unlockThread == null) {
            unlockThread = new UnlockBackThread();
            unlockThread.start();
        }
    }

    private void cancelLockTimer() {
        if (unlockThread != null) {
            // Only clears the flag; the thread ends when it next checks doRun, after its current
            // sleep at the latest.
            unlockThread.doRun = false;
            unlockThread = null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (isInHouseAd) {
            cancelLockTimer();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (isInHouseAd) {
            // Resuming continues from the time left, e.g. paused at 6000 ms, the next tick shows
            // 5.
            if (lockTimeLeft > 0) {
                startLockTimer();
            } else {
                unlockButtonX();
            }
        }
    }


    @Override
    public void onBackPressed() {
        tryToGoBack();
    }

    private void tryToGoBack() {
        // Back and exit do nothing while any lock time remains; in plain promo mode the value is
        // always 0.
        if (lockTimeLeft <= 0) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        isDestroyed = true;
        super.onDestroy();
    }


    private void updateLockText(int diffToUnlockInSec) {
        if (diffToUnlockInSec > 0) {
            textCountDown.setText(TextHelper.getSimpleIntegerString(diffToUnlockInSec));
        } else {
            cancelLockTimer();
            unlockButtonX();
        }
    }

    private void updateCircleProgress(int diffToUnlockInSec) {
        if (diffToUnlockInSec > 0) {
            float initSec = (float) lockTimeInSec;
            // Fraction of the ten-second lock still left, e.g. 7 seconds gives 70; values above
            // 100 are capped.
            float progress = (float)diffToUnlockInSec / initSec * 100;
            int progressInt = Math.round(progress);
            if (progressInt > 100) {
                progressInt = 100;
            }
            progressCircle.setProgress(progressInt);
        } else {
            progressCircle.setProgress(0);
        }
    }

    private void unlockButtonX() {
        synchronized (this) {
            // Taken under the same monitor as the thread's decrement, so a tick cannot interleave
            // with the reset to zero.
            lockTimeLeft = 0l;
        }
        textCountDown.setText("X");

        // onResume also calls this in ad mode whenever the lock is already zero, so each resume
        // after unlocking records the watch again.
        FullScreenAdSwitcher.getInstance(activity).setAdWatchedNow(activity);
    }
}
