/*
 * Receives the result of a subscription restore started for one plan. It passes that result and
 * the plan index to a RestoreRunnable on the activity's UI thread.
 */
package com.obletix.ads.ui;

import com.android.billingclient.api.Purchase;

import billing.BillingCallbacks;

class RestoreListener implements BillingCallbacks.SubscriptionListener {

    final VgmSubPromoActivity activity;
    final int planIndex;

    RestoreListener(VgmSubPromoActivity vgmSubPromoActivity, int i) {
        activity = vgmSubPromoActivity;
        planIndex = i;
    }

    @Override
    public void onSubscriptionResult(final int resultCode, Purchase purchase, String productId) {
        // Unregisters itself before acting, so this listener handles only one result.
        activity.getDialogHelper().setSubscriptionListener(null);
        activity.runOnUiThreadSafely(new RestoreRunnable(this, resultCode, productId));
    }
}
