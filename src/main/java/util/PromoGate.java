package util;

import android.content.Context;

import app.util.FlagChecker;

/**
 * The in-app update banner follows the same build rule as the update notification.
 */
public abstract class PromoGate {

    public static boolean isDisabled(Context context) {
        return !FlagChecker.isUpdateCheckEnabled(context);
    }
}
