/*
 * Stores the app's settings in the default SharedPreferences, one key per setting, through paired
 * static getters and setters. Each getter passes a fixed default used when the key was never
 * written, and each setter writes one value with commit(), which blocks until the write finishes
 * and reports whether it was stored. Two getters override the stored value: legacy sharing is
 * forced off on API 26 and later, and Appodeal is forced off when AppVersion.isAmazonversion
 * returns true. Other classes read these values too, as LangHelper does with the language setting.
 */
package com.obletix.help;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class SettingsHelper {

    /**
     * The string values, not the field names, are the stored keys; changing one leaves earlier
     * saved values behind under the old key. Public keys let other code reach the same entries
     * through getSettings.
     */
    public static final String fullScreenMode = "fullScreenMode";

    private static final String previewScreenCount = "previewScreenCount";
    /**
     * Stored under "shareTime", which differs from the field name; only the share unlock time
     * accessors use it.
     */
    private static final String shareUnlcokTime = "shareTime";
    private static final String shareLockProOpened = "shareLockProOpened";

    private static final String FSadProviderV2 = "FSadProviderV2";
    private static final String adProviderV2 = "adProviderV2";
    private static final String adTimeV2 = "adTimeV2";
    public static final String FSAds = "FSAds";
    public static final String forceTrim = "forceTrim";

    private static final String fbAlert = "fbAlert";
    private static final String twitterAlert = "twitterAlert";

    private static final String appodealEnabled = "appodealEnabled";

    public static final String memeLanguage = "memeLanguage";

    public static final String euCheck = "euCheck";

    /**
     * Read once when the class loads; getLegacyShare03 compares it with API 26.
     */
    private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    public static final String legacyShare03 = "legacyShare03";

    public static final String enableLegacyShareForAndroid4 = "enableLegacyShareForAndroid4";

    private static final String addCaptionCount = "addCaptionCount";
    public static final String dataconsent = "dataconsent";

    private static final String fireConfigTime = "fireConfigTime";

    private static final String tenorViewCounter = "tenorViewCounter";
    private static final String tenorUserAnonId = "tenorUserAnonId";

    private static String instagramAlert = "instagramAlert";

    private static String remConReadReset = "remConReadReset";
    private static String newsletterAlert = "newsletterAlert";

    private static final String ccpaCount = "ccpaCount";

    private static final String lvlSkipTime = "lvlSkipTime";

    /**
     * Each call fetches the context's default preferences, so every accessor here works on the
     * same store.
     */
    public static SharedPreferences getSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


    public static long getAdsTimeV2(Context context) {
        return getSettings(context).getLong(adTimeV2, 0L);
    }

    public static boolean setAdsTimeV2(Context context, long timeValue) {

        Editor editor = getSettings(context).edit();
        editor.putLong(adTimeV2, timeValue);

        // The returned value is commit()'s result, true when the write was stored; every setter
        // below returns it the same way.
        boolean failed = editor.commit();
        return failed;
    }

    /**
     * Returns "admob" until a provider is saved with setAdsV2.
     */
    public static String getAdsV2(Context context) {
        return getSettings(context).getString(adProviderV2, "admob");
    }

    public static boolean setAdsV2(Context context, String provider) {
        Editor editor = getSettings(context).edit();
        editor.putString(adProviderV2, provider);

        boolean failed = editor.commit();
        return failed;
    }

    /**
     * Unlike getAdsV2, the full-screen provider defaults to an empty string when unset.
     */
    public static String getFSAdsV2(Context context) {
        return getSettings(context).getString(FSadProviderV2, "");
    }


    public static boolean setFSAdsV2(Context context, String provider) {
        Editor editor = getSettings(context).edit();
        editor.putString(FSadProviderV2, provider);

        boolean failed = editor.commit();
        return failed;
    }


    /**
     * Full-screen ads status is true until setFSAdsStatus stores otherwise.
     */
    public static boolean getFSAdsStatus(Context context) {
        return getSettings(context).getBoolean(FSAds, true);
    }

    public static boolean setFSAdsStatus(Context context, boolean status) {
        Editor editor = getSettings(context).edit();
        editor.putBoolean(FSAds, status);

        boolean failed = editor.commit();
        return failed;
    }


    /**
     * The fb, Twitter, Instagram and newsletter alert flags all default to true, and their setters
     * take the status before the context, unlike most setters here.
     */
    public static boolean getFbAlertStatus(Context context) {
        return getSettings(context).getBoolean(fbAlert, true);
    }

    public static boolean setFbAlertStatus(boolean status, Context context) {
        Editor editor = getSettings(context).edit();
        editor.putBoolean(fbAlert, status);

        boolean failed = editor.commit();
        return failed;
    }

    public static boolean getTwitterAlertStatus(Context context) {
        return getSettings(context).getBoolean(twitterAlert, true);
    }

    public static boolean setTwitterAlertStatus(boolean status, Context context) {
        Editor editor = getSettings(context).edit();
        editor.putBoolean(twitterAlert, status);

        boolean failed = editor.commit();
        return failed;
    }


    public static boolean getInstagramAlertStatus(Context context) {
        return getSettings(context).getBoolean(instagramAlert, true);
    }

    public static boolean setInstagramAlertStatus(boolean status, Context context) {
        Editor editor = getSettings(context).edit();
        editor.putBoolean(instagramAlert, status);

        boolean failed = editor.commit();
        return failed;
    }

    /**
     * Returns 0 until setEuCheck has stored a value.
     */
    public static int getEuCheck(Context context) {
        return getSettings(context).getInt(SettingsHelper.euCheck, 0);
    }

    public static boolean setEuCheck(Context context, int euCheckValue) {
        Editor editor = getSettings(context).edit();
        editor.putInt(euCheck, euCheckValue);

        boolean failed = editor.commit();
        return failed;
    }


    /**
     * Read under the public forceTrim key and false until something stores it.
     */
    public static boolean getForceTrim(Context context) {
        return getSettings(context).getBoolean(SettingsHelper.forceTrim, false);
    }

    /**
     * Caption and Tenor view counters are stored as whole values, so callers read, change and
     * write back the count; both start at 0.
     */
    public static boolean setAddCaptionCount(int value, Context context) {
        Editor editor = getSettings(context).edit();
        editor.putInt(addCaptionCount, value);

        boolean failed = editor.commit();
        return failed;
    }

    public static int getAddCaptionCount(Context context) {
        return getSettings(context).getInt(SettingsHelper.addCaptionCount, 0);
    }

    public static boolean setTenorViewCounter(int value, Context context) {
        Editor editor = getSettings(context).edit();
        editor.putInt(tenorViewCounter, value);

        boolean failed = editor.commit();
        return failed;
    }

    public static int getTenorViewCounter(Context context) {
        return getSettings(context).getInt(SettingsHelper.tenorViewCounter, 0);
    }


    /**
     * A stored true is ignored on API 26 (Build.VERSION_CODES.O) and later, so callers there
     * always get false; on API 25 the stored value is returned as is.
     */
    public static boolean getLegacyShare03(Context context) {
        boolean legacy = getSettings(context).getBoolean(legacyShare03, false);
        if (currentapiVersion >= android.os.Build.VERSION_CODES.O) {
            legacy = false;
        }

        return legacy;
    }

    public static boolean setLegacyShare03(Context context, boolean status) {
        Editor editor = getSettings(context).edit();
        editor.putBoolean(legacyShare03, status);

        boolean failed = editor.commit();
        return failed;
    }


    /**
     * Kept as an int with default 0, unlike the boolean legacyShare03 flag.
     */
    public static int getEnableLegacyShareForAndroid4(Context context) {
        return getSettings(context).getInt(enableLegacyShareForAndroid4, 0);
    }

    public static boolean setEnableLegacyShareForAndroid4(Context context, int value) {
        Editor editor = getSettings(context).edit();
        editor.putInt(enableLegacyShareForAndroid4, value);
        boolean failed = editor.commit();
        return failed;
    }


    /**
     * Stored as a string and parsed on each read; "0" is the default, which LangHelper treats as
     * no override. A non-numeric stored string throws NumberFormatException.
     */
    public static int getCustomLanguage(Context context) {
        return Integer.parseInt(getSettings(context).getString(SettingsHelper.memeLanguage, "0"));
    }

    /**
     * The language number arrives as a string such as "3", so it must be digits for
     * getCustomLanguage to parse it back.
     */
    public static boolean setCustomLanguage(Context context, String language) {

        Editor editor = getSettings(context).edit();
        editor.putString(memeLanguage, language);

        boolean failed = editor.commit();
        return failed;
    }

    public static boolean getAppodealEnabled(Context context) {
        boolean appodealEnabled = getSettings(context).getBoolean(SettingsHelper.appodealEnabled, false);

        // The stored flag is overridden to false whenever AppVersion.isAmazonversion returns true
        // for this context.
        if (AppVersion.isAmazonversion(context)) {
            appodealEnabled = false;
        }

        return appodealEnabled;
    }

    public static boolean setAppodealEnabled(Context context, boolean isAppodealEnabled) {

        Editor editor = getSettings(context).edit();
        editor.putBoolean(appodealEnabled, isAppodealEnabled);

        boolean failed = editor.commit();
        return failed;
    }


    /**
     * This time, the lvlSkipTime and the share unlock time are longs that read 0L until first
     * saved; their units are whatever the caller passes in.
     */
    public static long getFireRemoteConfigTime(Context context) {
        return getSettings(context).getLong(fireConfigTime, 0L);
    }

    public static boolean setFireRemoteConfigTime(Context context, long time) {

        Editor editor = getSettings(context).edit();
        editor.putLong(fireConfigTime, time);

        boolean failed = editor.commit();
        return failed;
    }

    /**
     * Returns 0 until setDataConsent stores another int.
     */
    public static int getDataConsent(Context context) {
        return getSettings(context).getInt(dataconsent, 0);
    }

    public static boolean setDataConsent(Context context, int value) {

        Editor editor = getSettings(context).edit();
        editor.putInt(dataconsent, value);

        boolean failed = editor.commit();
        return failed;
    }


    public static int getRemoteConfigTimeReset(Context context) {
        return getSettings(context).getInt(remConReadReset, 0);
    }

    public static boolean setRemoteConfigTimeReset(Context context, int value) {

        Editor editor = getSettings(context).edit();
        editor.putInt(remConReadReset, value);

        boolean failed = editor.commit();
        return failed;
    }

    public static long getLvlSkipTime(Context context) {
        return getSettings(context).getLong(lvlSkipTime, 0L);
    }

    public static boolean setLvlSkipTime(Context context, long currentTime) {

        Editor editor = getSettings(context).edit();
        editor.putLong(lvlSkipTime, currentTime);

        boolean failed = editor.commit();
        return failed;
    }

    /**
     * Returns null, not an empty string, when no Tenor user id has been saved, so callers must
     * check for null.
     */
    public static String getTenorUserId(Context context) {
        return getSettings(context).getString(tenorUserAnonId, null);
    }

    public static boolean setTenorUserId(Context context, String userId) {
        Editor editor = getSettings(context).edit();
        editor.putString(tenorUserAnonId, userId);

        boolean failed = editor.commit();
        return failed;
    }


    public static boolean getNewsletterAlertStatus(Context context) {
        return getSettings(context).getBoolean(newsletterAlert, true);
    }

    public static boolean setNewsletterAlertStatus(boolean status, Context context) {
        Editor editor = getSettings(context).edit();
        editor.putBoolean(newsletterAlert, status);

        boolean failed = editor.commit();
        return failed;
    }

    /**
     * Full-screen mode reads true by default, under the public fullScreenMode key that other code
     * can write.
     */
    public static boolean getFullScreenMode(Context context) {
        boolean status = getSettings(context).getBoolean(fullScreenMode, true);
        return status;
    }

    public static long getShareUnlockTime(Context context) {
        return getSettings(context).getLong(shareUnlcokTime, 0L);
    }

    public static boolean setShareUnlockTime(Context context, long time) {

        SharedPreferences.Editor editor = getSettings(context).edit();
        editor.putLong(shareUnlcokTime, time);

        boolean failed = editor.commit();
        return failed;
    }


    /**
     * Preview screen count starts at 0; setPreviewScreenCount overwrites it with the value given.
     */
    public static int getPreviewScreenCount(Context context) {
        return getSettings(context).getInt(previewScreenCount, 0);
    }

    public static boolean setPreviewScreenCount(Context context, int value) {

        Editor editor = getSettings(context).edit();
        editor.putInt(previewScreenCount, value);

        boolean failed = editor.commit();
        return failed;
    }


    /**
     * Reads false until setShareLockProOpened stores true.
     */
    public static boolean getShareLockProOpened(Context context) {
        boolean value = getSettings(context).getBoolean(shareLockProOpened, false);

        return value;
    }

    public static boolean setShareLockProOpened(Context context, boolean status) {

        Editor editor = getSettings(context).edit();

        editor.putBoolean(shareLockProOpened, status);

        boolean failed = editor.commit();
        return failed;
    }


    /**
     * These two test flags are read from literal keys rather than the constants above and default
     * to false.
     */
    public static boolean getDisableInternetCheckTEST(Context context) {
        return getSettings(context).getBoolean("test_disableInternet", false);
    }

    public static boolean getEnableSaleTEST(Context context) {
        return getSettings(context).getBoolean("test_enableSale", false);
    }


    /**
     * Starts at 0; as with the other counters here, the caller increments it and saves it back
     * through setCcpaCount.
     */
    public static int getCcpaCount(Context context) {
        return getSettings(context).getInt(ccpaCount, 0);
    }

    public static boolean setCcpaCount(Context context, int count) {

        Editor editor = getSettings(context).edit();
        editor.putInt(ccpaCount, count);

        boolean failed = editor.commit();
        return failed;
    }


}
