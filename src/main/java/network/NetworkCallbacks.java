package network;

/**
 * Callbacks of the start-up purchase check.
 */
public class NetworkCallbacks {

    /**
     * Gets one of the result codes listed on billing.BillingHelper (2 = a purchase is owned).
     */
    public interface ResultListener {
        void onResult(int resultCode);
    }
}
