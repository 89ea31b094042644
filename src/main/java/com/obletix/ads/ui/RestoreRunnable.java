/*
 * Ends a subscription restore for one plan, on the UI thread. It closes the progress dialog and
 * releases the lock. Then it either records the restored subscription and closes the screen, or
 * falls back to buying the same plan.
 */
package com.obletix.ads.ui;

import app.editor.StringIds;
import app.prefs.ActivityLauncher;
import app.analytics2.AnalyticsHelper;

import android.widget.Toast;

import billing.NetworkUtils;

class RestoreRunnable implements Runnable {
    final RestoreListener listener;
    final int result;

    final String productId;

    RestoreRunnable(RestoreListener restoreListener, int resultCode, String purchaseProductId) {
        this.listener = restoreListener;
        this.result = resultCode;
        this.productId = purchaseProductId;
    }

    @Override
    public void run() {
        // Both steps run on every path, so the dialog and lock end with the restore attempt
        // whatever the result.
        this.listener.activity.dismissProgressDialog();
        this.listener.activity.releaseLock();
        // Only code 2 counts as restored. Any other code, failures included, leads to a purchase
        // of the plan held by the listener.
        if (this.result == 2) {
            Toast.makeText(this.listener.activity.activity, StringIds.purchaseRestored, Toast.LENGTH_LONG).show();
            NetworkUtils.savePurchase(this.listener.activity.activity, false, this.productId, 1);
            ActivityLauncher.promoEnabled = true;
            this.listener.activity.finish();
            AnalyticsHelper.logEvent(this.listener.activity.analytics, "SubAutoRestore");
            return;
        }
        // buySubscription takes the lock again through tryAcquireLock and returns without buying
        // if that fails. That is why releaseLock runs before this call.
        this.listener.activity.buySubscription(this.listener.planIndex);
    }
}
