package network;

import android.app.Activity;

import billing.BillingHelper;
import billing.NetworkUtils;

public class NetworkActions {

    /**
     * Start-up check of the subscription, without any UI; the counterpart of
     * NetworkUtils.showDialog for the lifetime product. Result codes are those of BillingHelper.
     */
    public static void restore(Activity activity, BillingHelper billingHelper, NetworkCallbacks.ResultListener listener) {
        NetworkUtils.checkPurchase(activity, billingHelper, NetworkUtils.TYPE_SUBSCRIPTION, listener);
    }
}
