/* Stand-in for Google Play Billing (com.android.billingclient:billing, v5/v6 API shape): no store is
 * reached. The connection always succeeds and the user owns nothing, so every purchase query answers
 * OK with an empty list ("unpaid"). The catalogue holds the app's products (as set up in the Play
 * Console) with placeholder US dollar prices. The purchase screen takes no payment: launchBillingFlow
 * reports ERROR to the PurchasesUpdatedListener. Tests alone may change that through the *ForTests
 * members below; the app never calls them. Callbacks run at once on the calling thread. */
package com.android.billingclient.api;

import android.app.Activity;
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
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** Tests only: product ids reported as owned, by product type. Empty means unpaid. */
    private static final Map<String, List<String>> ownedForTests = new HashMap<>();
    /** Tests only: the response code that startConnection reports. */
    private static int setupResponseCodeForTests = BillingResponseCode.OK;
    /** Tests only: whether the purchase screen takes the payment. */
    private static boolean paymentsAcceptedForTests = false;
    /** Purchase tokens that were acknowledged. */
    private static final List<String> acknowledged = new ArrayList<>();

    /** The store's catalogue: the products the app sells, with placeholder prices. */
    private static final List<ProductDetails> catalogue = Arrays.asList(
            new ProductDetails("vgm_pro_lifetime", ProductType.INAPP, "Pro (lifetime)",
                    new ProductDetails.OneTimePurchaseOfferDetails(
                            new ProductDetails.PricingPhase("$19.99", 19990000L, "USD", null)), null),
            new ProductDetails("vgm_pro_sub", ProductType.SUBS, "Pro subscription", null, Arrays.asList(
                    new ProductDetails.SubscriptionOfferDetails("vgm-pro-sub-mon", "standin-offer-mon",
                            new ProductDetails.PricingPhase("$1.99", 1990000L, "USD", "P1M")),
                    new ProductDetails.SubscriptionOfferDetails("vgm-pro-sub-year", "standin-offer-year",
                            new ProductDetails.PricingPhase("$11.99", 11990000L, "USD", "P1Y")))));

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

    /**
     * Tests only: with true the purchase screen takes the payment, so launchBillingFlow reports the
     * product as bought (and owned from then on). Never called by the app.
     */
    public static void setPaymentsAcceptedForTests(boolean accepted) {
        paymentsAcceptedForTests = accepted;
    }

    /** Tests only: back to the default unpaid store with a working connection. */
    public static void resetForTests() {
        ownedForTests.clear();
        setupResponseCodeForTests = BillingResponseCode.OK;
        paymentsAcceptedForTests = false;
        acknowledged.clear();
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
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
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
                purchases.add(new Purchase(productId, acknowledged.contains(Purchase.tokenFor(productId))));
            }
        }
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), purchases);
    }

    /** Answers the catalogue entries of the asked products; unknown products are left out. */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            listener.onProductDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), new ArrayList<ProductDetails>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            for (ProductDetails details : catalogue) {
                if (details.getProductId().equals(product.getProductId())
                        && details.getProductType().equals(product.getProductType())) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), found);
    }

    /**
     * The purchase screen: answers OK for having shown it, and tells the PurchasesUpdatedListener the
     * outcome: ITEM_ALREADY_OWNED, ERROR (no payment taken), or OK with the new purchase once a test
     * made the store accept payments.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED);
        }
        ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
        String productId = details.getProductId();
        List<String> owned = ownedForTests.get(details.getProductType());
        if (owned != null && owned.contains(productId)) {
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        } else if (paymentsAcceptedForTests) {
            if (owned == null) {
                owned = new ArrayList<>();
                ownedForTests.put(details.getProductType(), owned);
            }
            owned.add(productId);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase(productId));
            purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), purchases);
        } else {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR)
                    .setDebugMessage("The stand-in store takes no payment.").build(), null);
        }
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (!ready) {
            listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.SERVICE_DISCONNECTED));
            return;
        }
        if (!acknowledged.contains(params.getPurchaseToken())) {
            acknowledged.add(params.getPurchaseToken());
        }
        listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    /** Consuming an owned in-app product makes it buyable again. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        if (!ready) {
            listener.onConsumeResponse(result(BillingResponseCode.SERVICE_DISCONNECTED), params.getPurchaseToken());
            return;
        }
        List<String> owned = ownedForTests.get(ProductType.INAPP);
        String consumed = null;
        if (owned != null) {
            for (String productId : owned) {
                if (Purchase.tokenFor(productId).equals(params.getPurchaseToken())) {
                    consumed = productId;
                }
            }
        }
        if (consumed == null) {
            listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
            return;
        }
        owned.remove(consumed);
        acknowledged.remove(params.getPurchaseToken());
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }
}
