package ui;

import android.app.Activity;
import android.view.WindowManager;

/**
 * The Tenor results screen shows its query in a text field only to be tapped, so the keyboard stays
 * hidden when it opens.
 */
public abstract class ActivityInitializer {

    public static void init(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
