/*
 * Hosts the helpers every screen shares, on top of AppCompatActivity. Any work posted back from
 * worker threads goes through runOnUiThreadSafely, so the progress and error dialogs can be
 * requested from any thread. The progress dialog field is only read and written inside those
 * posted runnables. The banner helper follows the screen's lifecycle in onResume, onPause and
 * onDestroy. The billing helper is made on first request and released on destroy. The lock is a
 * plain flag: callers pair tryAcquireLock with releaseLock.
 */
package com.obletix.ui;

import app.editor.StringIds;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.border.ui.DialogUtils;
import app.network.NetworkUtils;
import app.prefs.BannerAdHelper;
import app.util.FlagChecker;
import app.util.Prefs;

import billing.BillingHelper;

/**
 * Base of the app's screens: full-screen mode, a shared progress dialog, UI posts that are dropped
 * once the screen is destroyed, the banner ad and the billing helper with its one-dialog lock.
 */
public class ZomboVgmBannerActivity extends AppCompatActivity {
    /**
     * Null while no progress dialog is showing; non-null exactly between a shown dialog and its
     * dismissal.
     */
    private ProgressDialog progressDialog;
    private BannerAdHelper bannerAdHelper;
    private BillingHelper billingHelper;
    /**
     * Set by tryAcquireLock and cleared only by releaseLock; a caller that never releases keeps
     * every later tryAcquireLock false for this screen.
     */
    private boolean locked = false;

    public void applyFullScreen() {
        if (Prefs.isFullScreenMode(this)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void runOnUiThreadSafely(Runnable runnable) {
        // Posts are dropped, not queued, once the screen is destroyed; runOnUiThread runs the
        // runnable at once when already on the UI thread.
        if (!isDestroyed()) {
            runOnUiThread(runnable);
        }
    }

    public void showProgressDialog() {
        showProgressDialog(false);
    }

    /**
     * At most one dialog; may be called from worker threads.
     */
    public void showProgressDialog(final boolean cancellable) {
        runOnUiThreadSafely(new Runnable() {
            public void run() {
                // A second call while a dialog shows does nothing, so the first call's cancellable
                // setting stays.
                if (progressDialog == null) {
                    progressDialog = DialogUtils.createProgressDialog(ZomboVgmBannerActivity.this);
                    progressDialog.setCancelable(cancellable);
                    progressDialog.setMessage(getString(StringIds.pleaseWait));
                    progressDialog.show();
                }
            }
        });
    }

    public void dismissProgressDialog() {
        runOnUiThreadSafely(new Runnable() {
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    // Clearing the field lets the next showProgressDialog create a fresh dialog.
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * finishActivity closes the screen once the message is confirmed.
     */
    public void showErrorDialog(final boolean finishActivity) {
        runOnUiThreadSafely(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(ZomboVgmBannerActivity.this);
                builder.setMessage(getString(StringIds.generic_error));
                // Not cancelable, so Back cannot bypass the OK handler that may finish the screen.
                builder.setCancelable(false);
                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (finishActivity) {
                            finish();
                        }
                    }
                });
                builder.create().show();
            }
        });
    }

    public void initBannerHelper() {
        if (bannerAdHelper == null) {
            bannerAdHelper = new BannerAdHelper(this);
        }
    }

    public void loadBannerAd() {
        // Does nothing before initBannerHelper or after removeBannerAd.
        if (bannerAdHelper != null) {
            bannerAdHelper.refreshBanner();
        }
    }

    public void removeBannerAd() {
        if (bannerAdHelper != null) {
            bannerAdHelper.cleanUpBannerAd2();
            // Nulled so onResume and onPause skip it afterwards, and a second removeBannerAd from
            // onDestroy does nothing.
            bannerAdHelper = null;
        }
    }

    public BillingHelper getDialogHelper() {
        if (billingHelper == null) {
            billingHelper = new BillingHelper(this);
        }
        return billingHelper;
    }

    /**
     * True when the device is online and this build sells through Google Play. With showMessage
     * false nothing is shown, so callers can probe quietly.
     */
    public boolean canStartBilling(boolean showMessage) {
        // Checked first: an offline device gets only the connection toast, even where billing is
        // also unavailable.
        if (NetworkUtils.isOffline(this)) {
            if (showMessage) {
                Toast.makeText(this, StringIds.noConnectionMessage, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        if (!FlagChecker.isBillingAvailable(this)) {
            if (showMessage) {
                billing.NetworkUtils.showBillingUnavailable(this);
            }
            return false;
        }
        return true;
    }

    /**
     * Example: the first call returns true, and every later call returns false until releaseLock
     * runs.
     */
    public boolean tryAcquireLock() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    public void releaseLock() {
        locked = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAdHelper != null) {
            bannerAdHelper.onResume2();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause, mirroring onResume, which resumes it after
        // super.onResume.
        if (bannerAdHelper != null) {
            bannerAdHelper.onPause2();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The banner and billing are torn down before the activity itself is destroyed.
        removeBannerAd();
        if (billingHelper != null) {
            billingHelper.release();
        }
        super.onDestroy();
    }
}
