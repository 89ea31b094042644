package billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * Callbacks of the purchase screen's billing steps. Result codes are those listed on BillingHelper.
 */
public abstract class BillingCallbacks {

    public interface ResultCallback {
        void onResult(int resultCode);
    }

    public interface SuccessCallback {
        void onComplete(boolean success);
    }

    /**
     * Result of a subscription restore: the owned purchase (null when none) and its product id.
     */
    public interface SubscriptionListener {
        void onSubscriptionResult(int resultCode, Purchase purchase, String productId);
    }

    /**
     * The subscription product (null when the store could not be asked) and its offers, one per
     * base plan (empty when there are none).
     */
    public interface SubscriptionDetailsListener {
        void onDetailsLoaded(ProductDetails productDetails, List offers);
    }

    public static String getSubscriptionProductId() {
        return NetworkUtils.getSubscriptionProductId();
    }
}
