package util;

import android.app.Activity;
import android.view.View;

import app.util.UiHelper;

/**
 * Leaving a Tenor screen closes the soft keyboard first.
 */
public abstract class BackNavigationHelper {

    public static void handleBack(Activity activity, View view) {
        hideKeyboard(activity, view);
    }

    public static void hideKeyboard(Activity activity, View view) {
        UiHelper.hideKeyboard(activity, view);
    }
}
