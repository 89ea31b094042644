/*
 * Applies an in-app language override to the app's Resources and can undo it: checkCustomLocale
 * reads a language number through SettingsHelper, keeps the configuration's locale in a shared
 * static field on its first run and then swaps in the chosen Locale, while resetLocale puts that
 * kept locale back. Two parallel string-array resources map language numbers to display names, and
 * getLanguageName and getLanguageIndex search them by position.
 */
package com.obletix.help;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obletix.videogifmeme.R;

import java.util.Locale;

public class LangHelper {

    /**
     * Last language number read from settings; 0 means no override, and 1 to 15 each select a
     * locale below.
     */
    public static int doCustomLocale = 0;

    /**
     * Locale the configuration held before any override, kept so resetLocale can restore it; being
     * static, it is shared by every caller in the process.
     */
    public static Locale defaultLocale;


    public static void checkCustomLocale(Context context) {
        Log.i("TextHelper", "checkCustomLocale");

        // Throws NumberFormatException if the stored value is not a number, because SettingsHelper
        // parses it with Integer.parseInt.
        doCustomLocale = SettingsHelper.getCustomLanguage(context);

        Resources res = context.getResources();
        // Change locale settings in the app.
        DisplayMetrics dm = res.getDisplayMetrics();
        android.content.res.Configuration conf = res.getConfiguration();

        // Captured only on the first call and before the locale is changed below, so later calls
        // keep the original locale rather than an override they set.
        if (defaultLocale == null) {
            defaultLocale = conf.locale;
        }

        if (doCustomLocale > 0) {
            Log.i("TextHelper", "doCustomLocale->" + doCustomLocale);

            // Numbers above 15 fall to the default branch and leave the locale unchanged, yet
            // updateConfiguration still runs because the outer check only tests for a positive
            // value.
            switch (doCustomLocale) {
                case 1:
                    conf.locale = new Locale("en");
                    break;
                case 2:
                    conf.locale = new Locale("pg");
                    break;
                case 3:
                    conf.locale = new Locale("de");
                    break;
                case 4:
                    conf.locale = new Locale("es");
                    break;
                case 5:
                    conf.locale = new Locale("es", "ES");
                    break;
                case 6:
                    conf.locale = new Locale("pl");
                    break;
                case 7:
                    conf.locale = new Locale("in");
                    break;
                case 8:
                    conf.locale = new Locale("fr");
                    break;
                case 9:
                    conf.locale = new Locale("pt");
                    break;
                case 10:
                    conf.locale = new Locale("sk");
                    break;
                case 11:
                    conf.locale = new Locale("cs");
                    break;
                case 12:
                    conf.locale = new Locale("nl");
                    break;
                case 13:
                    conf.locale = new Locale("ru");
                    break;
                case 14:
                    conf.locale = new Locale("it");
                    break;
                case 15:
                    conf.locale = new Locale("tr");
                    break;
                default:
                    break;
            }

            res.updateConfiguration(conf, dm);
        }

    }

    public static String getLanguageName(Context context, int language) {
        String[] listLangString = context.getResources().getStringArray(
                R.array.listLangString);
        String[] listLangInt = context.getResources()
                .getStringArray(R.array.listLangInt);
        String langName = listLangString[0];
        // Arrays are matched by position: with listLangInt {"0", "1", "3"} and language 3 the loop
        // stops at i = 2 and returns listLangString[2]; with no match the first name is returned.
        // Every listLangInt entry must parse as an int.
        for (int i = 0; i < listLangInt.length; i++) {
            if (Integer.parseInt(listLangInt[i]) == language) {
                langName = listLangString[i];
                break;
            }
        }
        return langName;
    }


    public static int getLanguageIndex(Context context, int language) {
        String[] listLangString = context.getResources().getStringArray(
                R.array.listLangString);
        String[] listLangInt = context.getResources()
                .getStringArray(R.array.listLangInt);
        // Starts at 0, so an unknown language number yields the first position, the same fallback
        // getLanguageName uses.
        int index = 0;
        for (int i = 0; i < listLangInt.length; i++) {
            if (Integer.parseInt(listLangInt[i]) == language) {
                index = i;
                break;
            }
        }
        return index;
    }

    public static void resetLocale(Context context) {
        Log.i("TextHelper", "resetLocale");
        // Until checkCustomLocale has remembered a locale there is nothing to restore, so the call
        // does nothing.
        if (defaultLocale != null) {
            Log.i("TextHelper", "defaultLocale != null");
            Resources res = context.getResources();
            // Change locale settings in the app.
            DisplayMetrics dm = res.getDisplayMetrics();
            android.content.res.Configuration conf = res.getConfiguration();
            conf.locale = defaultLocale;
            res.updateConfiguration(conf, dm);
        }
    }


    public static String getLanguageCode(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Reads the live configuration, so after checkCustomLocale applies an override this
        // returns the override's language code.
        String lang = config.locale.getLanguage();

        return lang;
    }


}
