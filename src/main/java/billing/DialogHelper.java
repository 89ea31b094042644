package billing;

import android.app.Activity;

import java.util.List;

/**
 * The settings screen's billing connection: BillingHelper's restore and clear steps under the names the
 * screen uses. The in-app listener hears in-app restores and clearing, the purchase listener hears
 * subscription restores. Result codes are those listed on BillingHelper.
 */
public class DialogHelper {
    private final BillingHelper billingHelper;

    public DialogHelper(Activity activity) {
        billingHelper = new BillingHelper(activity);
    }

    public void setIapListener(IapHelper.RestoreListener listener) {
        billingHelper.setPurchaseListener(listener == null ? null : listener::onRestoreResult);
    }

    public void restoreIapPurchases() {
        billingHelper.restoreAllInAppPurchases();
    }

    public void setPurchaseListener(SubscriptionHelper.PurchaseListener listener) {
        billingHelper.setSubscriptionListener(listener == null ? null : listener::onPurchaseResult);
    }

    /**
     * The app sells one subscription product, the first id.
     */
    public void querySubscriptions(List<String> productIds) {
        billingHelper.restoreSubscription(productIds.get(0));
    }

    public void clearAllPurchases() {
        billingHelper.clearAllPurchases();
    }
}
