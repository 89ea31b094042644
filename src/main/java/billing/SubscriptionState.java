package billing;

import android.content.Context;

/**
 * Restoring is offered while no purchase is stored.
 */
public abstract class SubscriptionState {

    public static boolean canRestore(Context context) {
        return !NetworkUtils.isCompleted(context);
    }
}
