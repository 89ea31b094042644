/* Stand-in for Google Play Billing: receives the result of consumeAsync with the consumed token. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
