package app.util;

import android.app.Activity;
import android.content.Context;

import com.obletix.help.LangHelper;

/**
 * The language helpers of com.obletix.help.LangHelper under the names the newer screens use.
 */
public abstract class ActivityUtils extends LangHelper {

    /**
     * Applies the app language the user chose in the settings.
     */
    public static void setup(Activity activity) {
        checkCustomLocale(activity);
    }

    public static void init(Activity activity) {
        setup(activity);
    }

    /**
     * The app theme and language, before the screen sets its content view.
     */
    public static void applyTheme(Activity activity) {
        activity.setTheme(com.obletix.videogifmeme.R.style.AppTheme);
        checkCustomLocale(activity);
    }

    public static void applyLocale(Activity activity) {
        checkCustomLocale(activity);
    }

    /**
     * Back to the device language.
     */
    public static void useSystemLocale(Context context) {
        resetLocale(context);
    }
}
