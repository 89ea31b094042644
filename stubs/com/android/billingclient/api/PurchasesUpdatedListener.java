/* Stand-in for Google Play Billing: receives the outcome of launchBillingFlow. The stand-in store
 * takes no payment, so it reports an error unless a test made it accept payments. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
