/*
 * Reads and writes app settings as keys in the default SharedPreferences file through static
 * getters and setters. Each getter returns a fixed default when its key was never written. Most
 * setters call commit(), which writes on the calling thread and returns whether it succeeded,
 * while clearPreferences uses apply() and wipes the whole file. A few methods read another source
 * or wrap other methods. The consent-status and analytics-enabled methods delegate to the
 * data-consent and analytics-consent keys. The integration flag also depends on a FlagChecker
 * device check. One switch is read from SettingsHelper instead of this file.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.obletix.help.SettingsHelper;

/**
 * Centralized SharedPreferences accessor.
 */
public abstract class Prefs {

    private static int sdkVersion = Build.VERSION.SDK_INT;
    private static String instagramAlertKey = "instagramAlert";
    /**
     * remConReadResetKey is used by both getRemConReadReset and setRemConReadReset, so the two
     * always agree on the key. Most other keys are repeated as literals in each getter and setter,
     * and the two copies must stay identical.
     */
    private static String remConReadResetKey = "remConReadReset";
    private static String newsletterAlertKey = "newsletterAlert";

    public static SharedPreferences getPreferences(Context ctx) {
        // Every accessor goes through this method, so all keys share the one default file. Reusing
        // a key name for a different value type would make the typed getter throw
        // ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    // ========== App Instance ==========

    public static String getAppInstanceId(Context ctx) {
        // Returns null until setAppInstanceId has stored a value.
        return getPreferences(ctx).getString("appInstanceId", null);
    }

    public static void setAppInstanceId(Context ctx, String id) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putString("appInstanceId", id);
        // The boolean from commit() is dropped here, so callers cannot tell whether the write
        // succeeded.
        editor.commit();
    }

    // ========== Notifications ==========

    public static int nextNotificationId(Context ctx) {
        SharedPreferences settings = getPreferences(ctx);
        // Read, increment, write back. With nothing stored the first call returns 1, and after a
        // stored 41 it writes and returns 42, so returned ids start above the default of 0.
        int lastNotificationId = settings.getInt("notificationId", 0);
        lastNotificationId++;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("notificationId", lastNotificationId);
        editor.commit();
        return lastNotificationId;
    }

    public static boolean getUpdateNotificationBarShown(Context ctx) {
        return getPreferences(ctx).getBoolean("updateNotificationBarShown", false);
    }

    public static boolean setUpdateNotificationBarShown(Context ctx, boolean value) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("updateNotificationBarShown", value);
        return editor.commit();
    }

    public static boolean isInAppUpdNotif(Context ctx) {
        // Defaults to true, so this reads as on until false is written under this key. This class
        // has no setter for it.
        return getPreferences(ctx).getBoolean("inAppUpdNotif", true);
    }

    public static long getUpdNotifVersion(Context ctx) {
        // Returns 0 when never written, so any stored version compares greater than an unset one.
        return getPreferences(ctx).getLong("updNotifVersion", 0);
    }

    public static boolean setUpdNotifVersion(Context ctx, long nextNotifVersion) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putLong("updNotifVersion", nextNotifVersion);
        return editor.commit();
    }

    public static int getRemConReadReset(Context ctx) {
        return getPreferences(ctx).getInt(remConReadResetKey, 0);
    }

    public static int getFullScreenReset(Context ctx) {
        return getPreferences(ctx).getInt("fullScreenReset", 0);
    }

    public static boolean setFullScreenReset(Context ctx, int fullScreenReset) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("fullScreenReset", fullScreenReset);
        return editor.commit();
    }

    public static boolean setRemConReadReset(Context ctx, int remConReadReset) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt(remConReadResetKey, remConReadReset);
        return editor.commit();
    }

    public static boolean setNewsletterAlert(boolean newsletterAlert, Context ctx) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean(newsletterAlertKey, newsletterAlert);
        return editor.commit();
    }

    public static boolean setFbAlert(boolean fbAlert, Context ctx) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("fbAlert", fbAlert);
        return editor.commit();
    }

    public static boolean isFullScreenMode(Context ctx) {
        // Defaults to true until setFullScreenMode(ctx, false) is saved.
        return getPreferences(ctx).getBoolean("fullScreenMode", true);
    }

    public static boolean setFullScreenMode(Context ctx, boolean fullScreenMode) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("fullScreenMode", fullScreenMode);
        return editor.commit();
    }

    public static boolean setInstagramAlert(boolean instagramAlert, Context ctx) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean(instagramAlertKey, instagramAlert);
        return editor.commit();
    }

    public static boolean setTwitterAlert(boolean twitterAlert, Context ctx) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("twitterAlert", twitterAlert);
        return editor.commit();
    }

    public static int getPreviewScreenCount(Context ctx) {
        return getPreferences(ctx).getInt("previewScreenCount", 0);
    }

    public static boolean setPreviewScreenCount(Context ctx, int count) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("previewScreenCount", count);
        return editor.commit();
    }

    public static int getAddCaptionCount(Context ctx) {
        return getPreferences(ctx).getInt("addCaptionCount", 0);
    }

    public static boolean setAddCaptionCount(int count, Context ctx) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("addCaptionCount", count);
        return editor.commit();
    }

    // ========== Monetization ==========

    public static long getIapRemoveAds(Context ctx) {
        return getPreferences(ctx).getLong("iapRemoveAds", 0);
    }

    public static boolean setIapRemoveAds(Context ctx, long iapTime) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putLong("iapRemoveAds", iapTime);
        return editor.commit();
    }

    public static String getSkuRemoveAds(Context ctx) {
        return getPreferences(ctx).getString("skuRemoveAds", null);
    }

    public static void setSkuRemoveAds(Context context, String skuRemoveAds) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("skuRemoveAds", skuRemoveAds);
        editor.commit();
    }

    public static int getTypeRemoveAds(Context context) {
        return getPreferences(context).getInt("typeRemoveAds", 0);
    }

    public static void setTypeRemoveAds(Context context, int typeRemoveAds) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("typeRemoveAds", typeRemoveAds);
        editor.commit();
    }

    public static long getLvlSkipTime(Context ctx) {
        return getPreferences(ctx).getLong("lvlSkipTime", 0);
    }

    public static boolean setLvlSkipTime(Context ctx, long lvlTime) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putLong("lvlSkipTime", lvlTime);
        return editor.commit();
    }

    public static boolean setShareTime(Context ctx, long shareTime) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putLong("shareTime", shareTime);
        return editor.commit();
    }

    // ========== Stored Strings ==========

    public static String getStoredTokenA(Context ctx) {
        // The key is an opaque literal that must match the setter's string exactly, or the value
        // is never found. Returns null when nothing is stored.
        return getPreferences(ctx).getString("M4vGu33D9hjw", null);
    }

    public static void setStoredTokenA(Context ctx, String storedTokenA) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putString("M4vGu33D9hjw", storedTokenA);
        editor.commit();
    }

    public static String getStoredTokenB(Context ctx) {
        // Same pattern as token A, with its own literal key shared only with setStoredTokenB.
        return getPreferences(ctx).getString("iN5gH1kq1njW", null);
    }

    public static void setStoredTokenB(Context ctx, String storedTokenB) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putString("iN5gH1kq1njW", storedTokenB);
        editor.commit();
    }

    // ========== Firebase ==========

    public static long getFireConfigTime(Context ctx) {
        return getPreferences(ctx).getLong("fireConfigTime", 0);
    }

    public static boolean setFireConfigTime(Context ctx, long fireConfigTime) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putLong("fireConfigTime", fireConfigTime);
        return editor.commit();
    }

    // ========== Analytics / Data Consent ==========

    public static int getDataConsent(Context ctx) {
        return getPreferences(ctx).getInt("dataconsent", 0);
    }

    public static boolean setDataConsent(Context ctx, int dataConsent) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("dataconsent", dataConsent);
        return editor.commit();
    }

    public static boolean isAppodealCmngShown(Context ctx) {
        // The key includes a fixed suffix. Changing that suffix makes earlier saved true values
        // read as the default false.
        return getPreferences(ctx).getBoolean("appodealCMngShown001", false);
    }

    public static boolean setAppodealCmngShown(Context ctx, boolean appodealCMngShown) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("appodealCMngShown001", appodealCMngShown);
        return editor.commit();
    }

    public static boolean isAnalyticsConsent(Context ctx) {
        // Defaults to true, so analytics consent reads as granted until false is stored.
        return getPreferences(ctx).getBoolean("analyticsConsentBool", true);
    }

    public static boolean setAnalyticsConsent(Context ctx, boolean analyticsConsent) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("analyticsConsentBool", analyticsConsent);
        return editor.commit();
    }

    /**
     * The consent screen's names for the data consent (0 not asked, 1 given, 2 refused) and the
     * analytics switch.
     */
    public static int getConsentStatus(Context ctx) {
        // Reads the same dataconsent key as getDataConsent, so writes through either name are
        // visible to both.
        return getDataConsent(ctx);
    }

    public static boolean setConsentStatus(Context ctx, int consentStatus) {
        return setDataConsent(ctx, consentStatus);
    }

    public static boolean isAnalyticsEnabled(Context ctx) {
        return isAnalyticsConsent(ctx);
    }

    public static boolean setAnalyticsEnabled(Context ctx, boolean analyticsEnabled) {
        return setAnalyticsConsent(ctx, analyticsEnabled);
    }

    public static boolean isAppodealEnabled(Context ctx) {
        // Unlike the other accessors here, this value comes from SettingsHelper, not the default
        // preferences file.
        return SettingsHelper.getAppodealEnabled(ctx);
    }

    public static boolean hasLegacyFeatures(Context ctx) {
        return getPreferences(ctx).getBoolean("legacyFeatures", false);
    }

    public static boolean setLegacyFeatures(Context ctx, boolean legacyFeatures) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("legacyFeatures", legacyFeatures);
        return editor.commit();
    }

    public static boolean setSplashInitComplete(Context ctx, boolean splashInitComplete) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("splashInitComplete", splashInitComplete);
        return editor.commit();
    }

    // ========== Editor Settings ==========

    public static int getMemeLanguage(Context ctx) {
        // The value is stored as a string and parsed on each read. "2" returns 2, an unset key
        // parses the default "0" to 0, and a non-numeric string throws NumberFormatException.
        return Integer.parseInt(getPreferences(ctx).getString("memeLanguage", "0"));
    }

    public static boolean setMemeLanguage(Context ctx, String language) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putString("memeLanguage", language);
        return editor.commit();
    }

    public static int getDefTextAlign(Context ctx) {
        // Parsed the same way as the meme language: "0" when unset, and NumberFormatException for
        // non-numeric text.
        return Integer.parseInt(getPreferences(ctx).getString("defTextAlign", "0"));
    }

    public static int getEraserMagicWand(Context ctx) {
        // Returns -1 when never written. The eraser slider getters below use the same default.
        return getPreferences(ctx).getInt("eraserMagicWand", -1);
    }

    public static boolean setEraserMagicWand(Context ctx, int eraserMagicWand) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("eraserMagicWand", eraserMagicWand);
        return editor.commit();
    }

    public static int getEreserSliderBlur(Context ctx) {
        // The key spelling must match the setter's literal exactly. Returns -1 when unset.
        return getPreferences(ctx).getInt("ereserSliderBlur", -1);
    }

    public static boolean setEreserSliderBlur(Context ctx, int ereserSliderBlur) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("ereserSliderBlur", ereserSliderBlur);
        return editor.commit();
    }

    public static int getEreserSliderSize(Context ctx) {
        return getPreferences(ctx).getInt("ereserSliderSize", -1);
    }

    public static boolean setEreserSliderSize(Context ctx, int ereserSliderSize) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("ereserSliderSize", ereserSliderSize);
        return editor.commit();
    }

    public static int getEreserSliderOffset(Context ctx) {
        return getPreferences(ctx).getInt("ereserSliderOffset", -1);
    }

    public static boolean setEreserSliderOffset(Context ctx, int ereserSliderOffset) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("ereserSliderOffset", ereserSliderOffset);
        return editor.commit();
    }

    public static boolean isLastCustomModernDark(Context ctx) {
        return getPreferences(ctx).getBoolean("lastCustomModernDark", false);
    }

    public static boolean setLastCustomModernDark(Context ctx, boolean lastCustomModernDark) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("lastCustomModernDark", lastCustomModernDark);
        return editor.commit();
    }

    public static boolean isCustomStickerHq(Context ctx) {
        return getPreferences(ctx).getBoolean("customStickerHq", false);
    }

    public static int getStickerV2CacheClear(Context ctx) {
        // Returns 0 when never written. The stored int is compared by callers, so only values set
        // through the setter below count.
        return getPreferences(ctx).getInt("stickerV2CacheClear", 0);
    }

    public static boolean setStickerV2CacheClear(Context ctx, int stickerV2CacheClear) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("stickerV2CacheClear", stickerV2CacheClear);
        return editor.commit();
    }

    public static int getTenorViewCounter(Context ctx) {
        return getPreferences(ctx).getInt("tenorViewCounter", 0);
    }

    public static boolean setTenorViewCounter(int tenorViewCounter, Context ctx) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("tenorViewCounter", tenorViewCounter);
        return editor.commit();
    }

    public static boolean setLastStickerCat(Context ctx, int lastStickerCat) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putInt("lastStickerCat", lastStickerCat);
        return editor.commit();
    }

    public static boolean isTestDisableInternet(Context ctx) {
        return getPreferences(ctx).getBoolean("testDisableInternet", false);
    }

    public static boolean isForceTrim(Context ctx) {
        return getPreferences(ctx).getBoolean("forceTrim", false);
    }

    public static boolean isXiaomiIntegrationEnabled(Context ctx) {
        // Both conditions must hold. When the FlagChecker device check fails, a stored true is
        // ignored and false is returned, so every FilePicker path falls back to the system
        // chooser.
        if(FlagChecker.isXiaomiDevice()){
            return getPreferences(ctx).getBoolean("xiaomiIntegration", false);
        }
        return false;
    }

    public static boolean isFreshInstall(Context ctx) {
        // Defaults to true and stays so until false is written through setFreshInstall.
        return getPreferences(ctx).getBoolean("freshInstall", true);
    }

    public static boolean setFreshInstall(Context ctx, boolean freshInstallReset) {
        SharedPreferences.Editor editor = getPreferences(ctx).edit();
        editor.putBoolean("freshInstall", freshInstallReset);
        return editor.commit();
    }

    public static void clearPreferences(Context ctx) {
        SharedPreferences.Editor editor = Prefs.getPreferences(ctx).edit();
        // apply() queues the write asynchronously and returns nothing, so unlike the setters there
        // is no success flag. Every key, including the instance id and stored tokens, is removed,
        // and later reads return their defaults.
        editor.clear().apply();
    }
}
