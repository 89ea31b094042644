package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.obletix.help.AppVersion;

import com.obletix.videogifmeme.R;

/**
 * Answers build and device questions. The build identity is the string resource
 * appVersionIdentifier (for example "paid gplay" or "free gplay"), matched by substring as
 * com.obletix.help.AppVersion does.
 */
public abstract class FlagChecker {
    private static final String free = "free";
    private static final String gplay = "gplay";
    private static final String huawei = "huawei";

    private static boolean identityContains(Context context, String part) {
        return context.getString(R.string.appVersionIdentifier).contains(part);
    }

    /**
     * True for the free, ad-supported build.
     */
    public static boolean isFree(Context context) {
        return identityContains(context, free);
    }

    public static boolean isFreeVersion(Context context) {
        return isFree(context);
    }

    public static boolean isFlagSet(Context context) {
        return isFree(context);
    }

    public static Boolean checkFlag(Context context) {
        return isFree(context);
    }

    public static boolean isEnabled(Context context) {
        return isFree(context);
    }

    public static boolean isHuawei(Context context) {
        return identityContains(context, huawei);
    }

    /**
     * Builds for Google Play carry Firebase and the update notice.
     */
    public static boolean isFirebaseEnabled(Context context) {
        return identityContains(context, gplay);
    }

    public static boolean isUpdateCheckEnabled(Context context) {
        return identityContains(context, gplay);
    }

    /**
     * Purchases go through Google Play Billing, which only the Google Play builds carry.
     */
    public static boolean isBillingAvailable(Context context) {
        return identityContains(context, gplay);
    }

    /**
     * Subscriptions are sold through Google Play Billing as well.
     */
    public static boolean isSubscriptionSupported(Context context) {
        return isBillingAvailable(context);
    }

    public static boolean useAlternateWebsite(Context context) {
        return isHuawei(context);
    }

    /**
     * The paid build collects no personal data for ads, so only the free build asks.
     */
    public static boolean isDataCollectionAllowed(Context context) {
        return !isFree(context) || Prefs.isAnalyticsConsent(context);
    }

    public static Boolean getConsent(Context context) {
        return Prefs.isAnalyticsConsent(context);
    }

    /**
     * A bought "remove ads" purchase stores its time.
     */
    public static boolean isAdsRemoved(Context context) {
        return Prefs.getIapRemoveAds(context) > 0;
    }

    public static boolean shouldShowAds(Context context) {
        return isFree(context) && !isAdsRemoved(context);
    }

    public static boolean isLowEndDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am != null && am.isLowRamDevice();
    }

    public static String getVersionName(Context context) {
        return AppVersion.getVersionName(context);
    }

    /**
     * 0 when the package can't be read.
     */
    public static long getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return Build.VERSION.SDK_INT >= 28 ? info.getLongVersionCode() : info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
