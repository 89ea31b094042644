/* Stand-in for Google Play Billing: an owned purchase. The stand-in store only makes bought ones,
 * and only when a test asked for it (BillingClient.setOwnedProductsForTests). */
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

    Purchase(String productId) {
        products = Collections.singletonList(productId);
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }
}
