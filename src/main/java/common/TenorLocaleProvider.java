package common;

import android.app.Activity;
import android.content.Context;

import java.util.Locale;

/**
 * The locale sent with Tenor requests, as Tenor writes it ("en_US"). Set from the app's language
 * when the first Tenor screen opens; the device locale until then.
 */
public abstract class TenorLocaleProvider {

    private static String locale;

    public static String getLocale(Context context) {
        return locale != null ? locale : Locale.getDefault().toString();
    }

    public static void setLocale(Activity activity, Locale appLocale) {
        if (appLocale != null && appLocale.getLanguage().length() > 0) {
            locale = appLocale.toString();
        }
    }
}
