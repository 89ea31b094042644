/*
 * Holds one lazily built BillingClient per screen and turns its asynchronous callbacks into the
 * shared result codes 0 to 4. Every request first goes through connect, then either queryOwned or
 * queryProductDetails, which together serve restores, price lookups and purchases. Purchase-screen
 * outcomes arrive in onPurchasesUpdated, which names the product from flowProductId set by
 * launchPurchase. The deliver helpers post each result to the UI thread and drop it once release
 * has set released. The listener fields are read at delivery time, so they can be set after a
 * request starts.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import app.analytics2.RemoteConfigHelper;
import app.util.Prefs;

/**
 * One screen's connection to Google Play Billing (getDialogHelper() of ZomboVgmBannerActivity).
 * Results reach the listeners on the UI thread; once release() ran they are dropped.
 *
 * Result codes, shared by every billing listener of the app: 0 failed (no connection, billing
 * unavailable or store error), 1 purchased, 2 owned (found or restored), 3 cancelled by the user,
 * 4 nothing owned. Only 1 and 2 grant pro.
 *
 * The purchase screen's steps report to the listeners set with setPurchaseListener (purchases, in-app
 * restores, clearing) and setSubscriptionListener (subscription restores), read when the result
 * arrives. A restore that finds a purchase stores it (NetworkUtils.savePurchase); a bought one is
 * stored by the caller, which knows its kind.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_PURCHASED = 1;
    public static final int RESULT_OWNED = 2;
    public static final int RESULT_CANCELLED = 3;
    public static final int RESULT_NOT_OWNED = 4;

    public interface ConnectionListener {
        void onConnected(boolean success);
    }

    public interface PurchaseListener {
        void onPurchaseResult(int resultCode, String productId);
    }

    /**
     * Gets product id -> formatted price; empty when the store could not be asked.
     */
    public interface PriceListener {
        void onPricesLoaded(HashMap productPrices);
    }

    /**
     * Internal result of queryOwned: the purchase is non-null only with RESULT_OWNED, and null
     * with RESULT_FAILED or RESULT_NOT_OWNED.
     */
    private interface OwnedListener {
        void onOwned(int resultCode, Purchase purchase);
    }

    /**
     * Used to build the client, to launch the store screen and to reach the UI thread through
     * runOnUiThread.
     */
    private final Activity activity;
    /**
     * Built on the first connect and set back to null by release.
     */
    private BillingClient billingClient;
    /**
     * Once set it is never cleared: connect returns without answering, and every deliver helper
     * drops its result.
     */
    private boolean released = false;
    /**
     * Read when a result is delivered, not when the request is made.
     */
    private PurchaseListener purchaseListener;
    private BillingCallbacks.SubscriptionListener subscriptionListener;
    /** Product of the purchase screen that is open, reported with its outcome. */
    private String flowProductId;

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reports true at once when already connected. A connection lost before setup finished
     * reports false, so the listener always hears back.
     */
    public void connect(final ConnectionListener listener) {
        // After release the listener is never called, so a request made then gets no answer at
        // all.
        if (released) {
            return;
        }
        if (billingClient == null) {
            // The helper is its own purchases-updated listener, so purchase-screen outcomes come
            // back to onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        }
        // A ready client skips setup. The answer still goes through deliver, so it runs on the UI
        // thread and is dropped after release.
        if (billingClient.isReady()) {
            deliver(listener, true);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            // Setup and disconnect can both fire for one connection; this flag lets only the first
            // of them reach the listener.
            private boolean answered = false;

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (!answered) {
                    answered = true;
                    // Any non-OK code, such as billing unavailable, reports false.
                    deliver(listener, billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The next connect() starts a new connection.
                if (!answered) {
                    answered = true;
                    deliver(listener, false);
                }
            }
        });
    }

    /**
     * Asks the store whether one of productIds (of productType, BillingClient.ProductType.INAPP or
     * SUBS) is bought. Answers RESULT_OWNED with the first owned id, RESULT_NOT_OWNED, or
     * RESULT_FAILED when the store cannot be asked. Pending purchases do not count.
     */
    public void queryOwnedPurchase(final String productType, final List<String> productIds, final PurchaseListener listener) {
        // The product id is worked out again from the purchase. With ids [a, b] and a purchase
        // holding b, the listener gets (2, b).
        queryOwned(productType, productIds, new OwnedListener() {
            @Override
            public void onOwned(int resultCode, Purchase purchase) {
                deliver(listener, resultCode, purchase != null ? ownedProduct(purchase, productIds) : null);
            }
        });
    }

    private void queryOwned(final String productType, final List<String> productIds, final OwnedListener listener) {
        connect(new ConnectionListener() {
            @Override
            public void onConnected(boolean success) {
                // Runs in the connection answer, which deliver has posted to the UI thread.
                if (!success) {
                    listener.onOwned(RESULT_FAILED, null);
                    return;
                }
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // A store error gives RESULT_FAILED rather than RESULT_NOT_OWNED, so
                        // callers can tell "nothing bought" from "could not ask".
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            listener.onOwned(RESULT_FAILED, null);
                            return;
                        }
                        // Purchases are checked in the order the store returns them, and the loop
                        // stops at the first purchased one that holds a requested id. Pending
                        // purchases fail the state check and are skipped.
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && ownedProduct(purchase, productIds) != null) {
                                // Acknowledges here any owned purchase still unacknowledged; ones
                                // already acknowledged are skipped inside acknowledge.
                                acknowledge(purchase);
                                listener.onOwned(RESULT_OWNED, purchase);
                                return;
                            }
                        }
                        listener.onOwned(RESULT_NOT_OWNED, null);
                    }
                });
            }
        });
    }

    /**
     * A purchase can hold several products. Returns the first one listed in productIds, else null;
     * products [x, y] with ids [y] give y.
     */
    private static String ownedProduct(Purchase purchase, List<String> productIds) {
        for (String productId : purchase.getProducts()) {
            if (productIds.contains(productId)) {
                return productId;
            }
        }
        return null;
    }

    public void setPurchaseListener(PurchaseListener listener) {
        purchaseListener = listener;
    }

    public void setSubscriptionListener(BillingCallbacks.SubscriptionListener listener) {
        subscriptionListener = listener;
    }

    /**
     * Whether the yearly plan also shows its price per month (remote config).
     */
    public static boolean shouldShowMonthlyPrice(Activity activity) {
        return RemoteConfigHelper.isYearlySavingsShown(activity);
    }

    public void queryInAppPrices(List productIds, final PriceListener listener) {
        queryProductDetails(BillingClient.ProductType.INAPP, productIds, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                // The map stays empty on any error, so the listener always gets a map and never
                // null. Products without one-time offer details, such as a subscription id, are
                // left out.
                final HashMap prices = new HashMap();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (ProductDetails details : productDetailsList) {
                        if (details.getOneTimePurchaseOfferDetails() != null) {
                            prices.put(details.getProductId(), details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                        }
                    }
                }
                // Posted through deliver, so the listener runs on the UI thread and is skipped
                // after release.
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPricesLoaded(prices);
                    }
                });
            }
        });
    }

    public void querySubscriptionOffers(String productId, final BillingCallbacks.SubscriptionDetailsListener listener) {
        queryProductDetails(BillingClient.ProductType.SUBS, Collections.singletonList(productId), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                ProductDetails product = null;
                final List offers = new ArrayList();
                // Only one id was asked for, so only the first entry is read. On failure, product
                // stays null and offers stays empty.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !productDetailsList.isEmpty()) {
                    product = productDetailsList.get(0);
                    if (product.getSubscriptionOfferDetails() != null) {
                        // Offers are kept in the order the store returns them. Each one carries
                        // the offer token that purchaseSubscription needs.
                        offers.addAll(product.getSubscriptionOfferDetails());
                    }
                }
                final ProductDetails details = product;
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDetailsLoaded(details, offers);
                    }
                });
            }
        });
    }

    private void queryProductDetails(final String productType, final List productIds, final ProductDetailsResponseListener listener) {
        connect(new ConnectionListener() {
            @Override
            public void onConnected(boolean success) {
                // When not connected, or when there is nothing to ask, a made-up
                // SERVICE_DISCONNECTED result with an empty list goes to the same listener, so
                // each caller's error branch handles it. An empty id list therefore reports like a
                // lost connection.
                if (!success || productIds.isEmpty()) {
                    listener.onProductDetailsResponse(BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED).build(), new ArrayList<ProductDetails>());
                    return;
                }
                List<QueryProductDetailsParams.Product> products = new ArrayList<>();
                // The list is raw and each element is cast to String, so its elements must be
                // Strings.
                for (Object productId : productIds) {
                    products.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId((String) productId).setProductType(productType).build());
                }
                billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(), listener);
            }
        });
    }

    /**
     * Opens the store's purchase screen for an in-app product. The outcome reaches the purchase
     * listener: 1 bought, 2 already owned, 3 cancelled, 0 failed.
     */
    public void purchaseInApp(final String productId) {
        queryProductDetails(BillingClient.ProductType.INAPP, Collections.singletonList(productId), new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, final List<ProductDetails> productDetailsList) {
                // The response code is not read here: an empty list, from an error or from an
                // unknown product, reports RESULT_FAILED to the purchase listener.
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        if (productDetailsList.isEmpty()) {
                            deliverPurchase(RESULT_FAILED, productId);
                        } else {
                            // A null offer token is passed because in-app products have no base
                            // plan.
                            launchPurchase(productDetailsList.get(0), null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the store's purchase screen for one base plan of the subscription. The outcome reaches
     * the purchase listener as with purchaseInApp.
     */
    public void purchaseSubscription(final ProductDetails productDetails, final ProductDetails.SubscriptionOfferDetails offerDetails) {
        connect(new ConnectionListener() {
            @Override
            public void onConnected(boolean success) {
                if (success) {
                    // offerDetails must be non-null; its token selects the base plan to buy.
                    launchPurchase(productDetails, offerDetails.getOfferToken());
                } else {
                    deliverPurchase(RESULT_FAILED, productDetails.getProductId());
                }
            }
        });
    }

    private void launchPurchase(ProductDetails productDetails, String offerToken) {
        BillingFlowParams.ProductDetailsParams.Builder product = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(productDetails);
        if (offerToken != null) {
            product.setOfferToken(offerToken);
        }
        List<BillingFlowParams.ProductDetailsParams> products = new ArrayList<>();
        products.add(product.build());
        // Set before launching, so onPurchasesUpdated can name the product when the outcome
        // carries no bought purchase, as with a cancel, already owned or an error.
        flowProductId = productDetails.getProductId();
        BillingResult result = billingClient.launchBillingFlow(activity,
                BillingFlowParams.newBuilder().setProductDetailsParamsList(products).build());
        // Without a purchase screen no outcome follows.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK && flowProductId != null) {
            // Cleared so that a later onPurchasesUpdated does not report this product's id again.
            flowProductId = null;
            deliverPurchase(RESULT_FAILED, productDetails.getProductId());
        }
    }

    /**
     * Restores the subscription: 2 with the owned purchase (stored), 4 none, 0 store not reachable.
     * The result reaches the subscription listener.
     */
    public void restoreSubscription(final String productId) {
        queryOwned(BillingClient.ProductType.SUBS, Collections.singletonList(productId), new OwnedListener() {
            @Override
            public void onOwned(final int resultCode, final Purchase purchase) {
                // The purchase is stored before the listener is posted, so the listener already
                // sees the saved state.
                if (resultCode == RESULT_OWNED) {
                    NetworkUtils.savePurchase(activity, false, productId, NetworkUtils.TYPE_SUBSCRIPTION);
                }
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        // With no subscription listener set, the result is dropped.
                        if (subscriptionListener != null) {
                            subscriptionListener.onSubscriptionResult(resultCode, purchase, productId);
                        }
                    }
                });
            }
        });
    }

    /**
     * Restores one in-app product; the result (2 stored, 4, 0) reaches the purchase listener.
     */
    public void restoreInAppPurchase(String productId) {
        restoreInApp(Collections.singletonList(productId));
    }

    /**
     * Restores whichever in-app product the app sells is owned.
     */
    public void restoreAllInAppPurchases() {
        // Only the first owned product, in store order, is restored and reported.
        restoreInApp(NetworkUtils.getProductIds(activity));
    }

    private void restoreInApp(final List<String> productIds) {
        queryOwned(BillingClient.ProductType.INAPP, productIds, new OwnedListener() {
            @Override
            public void onOwned(int resultCode, Purchase purchase) {
                // Null unless owned. With several ids, it is the id the found purchase holds.
                String productId = purchase != null ? ownedProduct(purchase, productIds) : null;
                if (resultCode == RESULT_OWNED) {
                    NetworkUtils.savePurchase(activity, false, productId, NetworkUtils.TYPE_IN_APP);
                }
                // Every outcome is reported, including 0 and 4 with a null product id.
                deliverPurchase(resultCode, productId);
            }
        });
    }

    /**
     * Testing aid: forgets the stored purchase and consumes every owned in-app product, so it can be
     * bought again (subscriptions are cancelled in the store, not here). Reports 2 when something
     * was consumed, 4 when nothing was owned, 0 when the store could not be asked.
     */
    public void clearAllPurchases() {
        connect(new ConnectionListener() {
            @Override
            public void onConnected(boolean success) {
                if (!success) {
                    deliverPurchase(RESULT_FAILED, null);
                    return;
                }
                // The stored purchase is forgotten before the store answers, so it stays forgotten
                // even if the query then fails.
                NetworkUtils.savePurchase(activity, true, null, Prefs.getTypeRemoveAds(activity));
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            deliverPurchase(RESULT_FAILED, null);
                        } else if (purchases.isEmpty()) {
                            deliverPurchase(RESULT_NOT_OWNED, null);
                        } else {
                            // Only INAPP purchases are queried, and every one returned is consumed
                            // whatever its state.
                            consumeAll(purchases);
                        }
                    }
                });
            }
        });
    }

    private void consumeAll(final List<Purchase> purchases) {
        // One-element arrays let the anonymous callbacks change the counter and the flag. With
        // three purchases, one result is reported after the third answer: 2 if all three
        // succeeded, 0 if any failed.
        final int[] left = {purchases.size()};
        final boolean[] failed = {false};
        for (Purchase purchase : purchases) {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.consumeAsync(params, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    // Locked on the counter so that two answers cannot lose a decrement or both
                    // see zero.
                    synchronized (left) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            failed[0] = true;
                        }
                        left[0]--;
                        if (left[0] == 0) {
                            deliverPurchase(failed[0] ? RESULT_FAILED : RESULT_OWNED, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Outcome of the purchase screen. A bought purchase is acknowledged (the store refunds one that
     * stays unacknowledged); a pending one counts as cancelled here, it completes later.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Taken and cleared together, so each launched purchase screen's id is reported at most
        // once.
        String productId = flowProductId;
        flowProductId = null;
        int code = billingResult.getResponseCode();
        // An OK result holding only pending purchases ends in the cancelled branch below.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    acknowledge(purchase);
                    // The first bought purchase is reported under its first product, not under
                    // flowProductId.
                    deliverPurchase(RESULT_PURCHASED, purchase.getProducts().get(0));
                    return;
                }
            }
            deliverPurchase(RESULT_CANCELLED, productId);
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Reported as 2, which grants pro like a restore does.
            deliverPurchase(RESULT_OWNED, productId);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            deliverPurchase(RESULT_CANCELLED, productId);
        } else {
            deliverPurchase(RESULT_FAILED, productId);
        }
    }

    private void acknowledge(Purchase purchase) {
        // The null check covers a client that release cleared while a query was still running.
        if (!purchase.isAcknowledged() && billingClient != null) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    // A failed acknowledgement is tried again when the purchase is next found owned.
                }
            });
        }
    }

    /**
     * Ends the store connection. Called from the screen's onDestroy.
     */
    public void release() {
        released = true;
        if (billingClient != null) {
            // Nulling the client means later calls cannot use the ended connection; connect also
            // returns early once released.
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private void deliver(final ConnectionListener listener, final boolean success) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // released is checked when the runnable runs, so a result posted just before
                // release is still dropped.
                if (!released) {
                    listener.onConnected(success);
                }
            }
        });
    }

    private void deliver(final PurchaseListener listener, final int resultCode, final String productId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    listener.onPurchaseResult(resultCode, productId);
                }
            }
        });
    }

    private void deliverPurchase(final int resultCode, final String productId) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // The field is read when this runs, so the most recently set listener gets the
                // result; a null listener drops it.
                if (purchaseListener != null) {
                    purchaseListener.onPurchaseResult(resultCode, productId);
                }
            }
        });
    }

    /**
     * Runs on the UI thread unless release() ran first.
     */
    private void deliver(final Runnable runnable) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    runnable.run();
                }
            }
        });
    }
}
