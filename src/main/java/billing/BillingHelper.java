package billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

/**
 * One screen's connection to Google Play Billing (getDialogHelper() of ZomboVgmBannerActivity).
 * Results reach the listeners on the UI thread; once release() ran they are dropped.
 *
 * Result codes, shared by every billing listener of the app: 0 failed (no connection, billing
 * unavailable or store error), 1 purchased, 2 owned (found or restored), 3 cancelled by the user,
 * 4 nothing owned. Only 2 grants pro.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_OWNED = 2;
    public static final int RESULT_NOT_OWNED = 4;

    public interface ConnectionListener {
        void onConnected(boolean success);
    }

    public interface PurchaseListener {
        void onPurchaseResult(int resultCode, String productId);
    }

    private final Activity activity;
    private BillingClient billingClient;
    private boolean released = false;

    public BillingHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reports true at once when already connected. A connection lost before setup finished
     * reports false, so the listener always hears back.
     */
    public void connect(final ConnectionListener listener) {
        if (released) {
            return;
        }
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        }
        if (billingClient.isReady()) {
            deliver(listener, true);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            private boolean answered = false;

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (!answered) {
                    answered = true;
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
        connect(new ConnectionListener() {
            @Override
            public void onConnected(boolean success) {
                if (!success) {
                    deliver(listener, RESULT_FAILED, null);
                    return;
                }
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType(productType).build();
                billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            deliver(listener, RESULT_FAILED, null);
                            return;
                        }
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }
                            for (String productId : purchase.getProducts()) {
                                if (productIds.contains(productId)) {
                                    deliver(listener, RESULT_OWNED, productId);
                                    return;
                                }
                            }
                        }
                        deliver(listener, RESULT_NOT_OWNED, null);
                    }
                });
            }
        });
    }

    /**
     * No purchase flow is started yet, so nothing arrives here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    }

    /**
     * Ends the store connection. Called from the screen's onDestroy.
     */
    public void release() {
        released = true;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    private void deliver(final ConnectionListener listener, final boolean success) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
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
}
