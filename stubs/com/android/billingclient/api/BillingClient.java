/* Stand-in for Google Play Billing (com.android.billingclient:billing, v5/v6 API shape): no store is
 * reached. The connection always succeeds and the user owns nothing, so every purchase query answers
 * OK with an empty list ("unpaid"). Tests alone may change that through the *ForTests members below;
 * the app never calls them. Callbacks run at once on the calling thread. */
package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Tests only: product ids reported as owned, by product type. Empty means unpaid. */
    private static final Map<String, List<String>> ownedForTests = new HashMap<>();
    /** Tests only: the response code that startConnection reports. */
    private static int setupResponseCodeForTests = BillingResponseCode.OK;

    /**
     * Tests only: the store reports these products of productType (ProductType.INAPP or SUBS) as
     * bought. Never called by the app.
     */
    public static void setOwnedProductsForTests(String productType, String... productIds) {
        ownedForTests.put(productType, new ArrayList<>(Arrays.asList(productIds)));
    }

    /**
     * Tests only: makes the connection fail with the given code, e.g.
     * BillingResponseCode.BILLING_UNAVAILABLE. Never called by the app.
     */
    public static void setSetupResponseCodeForTests(int responseCode) {
        setupResponseCodeForTests = responseCode;
    }

    /** Tests only: back to the default unpaid store with a working connection. */
    public static void resetForTests() {
        ownedForTests.clear();
        setupResponseCodeForTests = BillingResponseCode.OK;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient();
        }
    }

    private boolean ready;

    private BillingClient() {
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        int code = setupResponseCodeForTests;
        ready = code == BillingResponseCode.OK;
        listener.onBillingSetupFinished(result(code));
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<Purchase>());
            return;
        }
        List<Purchase> purchases = new ArrayList<>();
        List<String> owned = ownedForTests.get(params.getProductType());
        if (owned != null) {
            for (String productId : owned) {
                purchases.add(new Purchase(productId));
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
