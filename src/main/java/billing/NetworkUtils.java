package billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.android.billingclient.api.BillingClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.border.ui.DialogUtils;
import app.editor.StringIds;
import app.util.Prefs;

import network.NetworkCallbacks;

/**
 * The app's stored purchase and its re-check against Google Play. The purchase is kept in the
 * Prefs "remove ads" fields: getIapRemoveAds is the time it was bought or last confirmed by the
 * store (0 = none, which FlagChecker.isAdsRemoved also reads), getSkuRemoveAds its product id and
 * getTypeRemoveAds its kind, TYPE_IN_APP or TYPE_SUBSCRIPTION.
 */
public abstract class NetworkUtils {
    /** Purchase kinds, as stored by savePurchase: the lifetime product and the subscription. */
    public static final int TYPE_IN_APP = 0;
    public static final int TYPE_SUBSCRIPTION = 1;

    private static final String LIFETIME_PRODUCT_ID = "vgm_pro_lifetime";
    private static final String SUBSCRIPTION_PRODUCT_ID = "vgm_pro_sub";

    /** A stored subscription is confirmed with the store again once this much time has passed. */
    static final long RENEWAL_INTERVAL_MS = 24L * 60 * 60 * 1000;

    /**
     * In-app product ids the app sells.
     */
    public static List<String> getProductIds(Context context) {
        List<String> ids = new ArrayList<>();
        ids.add(LIFETIME_PRODUCT_ID);
        return ids;
    }

    /**
     * Product id of the subscription; its base plans are the monthly and yearly plans.
     */
    public static String getSubscriptionProductId() {
        return SUBSCRIPTION_PRODUCT_ID;
    }

    /**
     * True when a purchase is stored.
     */
    public static boolean isCompleted(Context context) {
        return Prefs.getIapRemoveAds(context) > 0;
    }

    /**
     * True when the stored purchase is a subscription that was last confirmed RENEWAL_INTERVAL_MS
     * ago or more (or "in the future", after a clock change). The lifetime product never expires.
     */
    public static boolean needsRenewal(Context context) {
        if (!isCompleted(context) || Prefs.getTypeRemoveAds(context) != TYPE_SUBSCRIPTION) {
            return false;
        }
        long confirmed = Prefs.getIapRemoveAds(context);
        long now = System.currentTimeMillis();
        return now < confirmed || now - confirmed >= RENEWAL_INTERVAL_MS;
    }

    /**
     * With clear false, stores productId of kind type as bought now. With clear true, forgets the
     * stored purchase (time and product id) but keeps the kind, so the next start-up check asks
     * the store about the same kind again.
     */
    public static void savePurchase(Context context, boolean clear, String productId, int type) {
        if (clear) {
            Prefs.setIapRemoveAds(context, 0);
            Prefs.setSkuRemoveAds(context, null);
        } else {
            Prefs.setIapRemoveAds(context, System.currentTimeMillis());
            Prefs.setSkuRemoveAds(context, productId);
        }
        Prefs.setTypeRemoveAds(context, type);
    }

    /**
     * Start-up check of the lifetime (in-app) purchase, without any UI. Result codes are those of
     * BillingHelper: 2 owned (and stored), 4 not owned, 0 store not reachable.
     */
    public static void showDialog(Activity activity, BillingHelper billingHelper, NetworkCallbacks.ResultListener listener) {
        checkPurchase(activity, billingHelper, TYPE_IN_APP, listener);
    }

    /**
     * Asks the store whether a product of this kind is owned. Owned: it is stored as confirmed
     * now. Not owned: a stored purchase of this kind is forgotten (a lapsed subscription or a
     * refund). A failed check changes nothing.
     */
    public static void checkPurchase(final Activity activity, BillingHelper billingHelper, final int type, final NetworkCallbacks.ResultListener listener) {
        String productType;
        List<String> productIds;
        if (type == TYPE_SUBSCRIPTION) {
            productType = BillingClient.ProductType.SUBS;
            productIds = Collections.singletonList(getSubscriptionProductId());
        } else {
            productType = BillingClient.ProductType.INAPP;
            productIds = getProductIds(activity);
        }
        billingHelper.queryOwnedPurchase(productType, productIds, new BillingHelper.PurchaseListener() {
            @Override
            public void onPurchaseResult(int resultCode, String productId) {
                if (resultCode == BillingHelper.RESULT_OWNED) {
                    savePurchase(activity, false, productId, type);
                } else if (resultCode == BillingHelper.RESULT_NOT_OWNED && isCompleted(activity)
                        && Prefs.getTypeRemoveAds(activity) == type) {
                    savePurchase(activity, true, null, type);
                }
                listener.onResult(resultCode);
            }
        });
    }

    /**
     * Tells the user that purchases can't be made in this build or on this device.
     */
    public static void showBillingUnavailable(Activity activity) {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        builder.setMessage(activity.getString(StringIds.billingUnavailableMessage));
        builder.setPositiveButton(StringIds.ok, null);
        builder.create().show();
    }
}
