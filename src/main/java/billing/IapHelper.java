package billing;

/**
 * In-app purchase listener of the settings screen. Result codes are those listed on BillingHelper.
 */
public abstract class IapHelper {

    public interface RestoreListener {
        void onRestoreResult(int resultCode, String message);
    }
}
