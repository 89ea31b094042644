/* Stand-in for Google Play Billing: receives purchases made while the client is connected. The
 * stand-in store never sells anything, so it is never called. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
