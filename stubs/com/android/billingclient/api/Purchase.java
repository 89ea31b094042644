/* Stand-in for Google Play Billing: an owned purchase. The stand-in store only makes bought ones,
 * and only when a test asked for it (BillingClient.setOwnedProductsForTests or a purchase made after
 * BillingClient.setPaymentsAcceptedForTests(true)). */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {

    public @interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final List<String> products;
    private final boolean acknowledged;

    Purchase(String productId) {
        this(productId, false);
    }

    Purchase(String productId, boolean acknowledged) {
        products = Collections.singletonList(productId);
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /** One token per product: the stand-in store sells each product once. */
    public String getPurchaseToken() {
        return tokenFor(products.get(0));
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    static String tokenFor(String productId) {
        return "standin-token-" + productId;
    }
}
