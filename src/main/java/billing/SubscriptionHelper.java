package billing;

import android.app.Activity;

import com.android.billingclient.api.Purchase;

import java.util.Collections;
import java.util.List;

import android.content.ActivityNotFoundException;
import android.widget.Toast;

import app.editor.StringIds;
import app.util.StoreLinks;

/**
 * Subscription listeners and helpers of the settings screen. Result codes are those listed on BillingHelper.
 */
public abstract class SubscriptionHelper {

    public interface PurchaseListener {
        void onPurchaseResult(int resultCode, Purchase purchase, String message);
    }

    public interface ResultListener extends BillingCallbacks.ResultCallback {
    }

    /**
     * The app sells one subscription product.
     */
    public static List<String> getSubscriptionIds() {
        return Collections.singletonList(NetworkUtils.getSubscriptionProductId());
    }

    /**
     * Google Play's subscription page for the app's subscription, where it is cancelled or changed.
     */
    public static void openManageSubscriptions(Activity activity) {
        try {
            StoreLinks.openUrl(activity, "https://play.google.com/store/account/subscriptions?sku="
                    + NetworkUtils.getSubscriptionProductId() + "&package=" + activity.getPackageName());
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, StringIds.noBrowserMessage, Toast.LENGTH_LONG).show();
        }
    }
}
