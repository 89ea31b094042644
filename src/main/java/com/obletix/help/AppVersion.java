/*
 * Answers build-flavour questions at run time: three checks look for a marker substring in the
 * appVersionIdentifier string resource and cache the answer in a static Boolean, while the version
 * name comes from the package manager and Play services availability comes from
 * GoogleApiAvailability. The checks are independent, so one identifier can satisfy several; one
 * containing both "free" and "gplay" makes isFreeVersion and isGplayVersion both true.
 */
package com.obletix.help;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.obletix.videogifmeme.R;

public class AppVersion {
    private static final String free = "free";
    private static final String paid = "paid";
    private static final String mgtool = "mgtool";
    private static final String amazon = "amazon";
    private static final String gplay = "gplay";
    private static final String facemsg = "facemsg";
    /**
     * Null means not yet computed; after the first call the cached value is returned for the rest
     * of the process whatever context is passed.
     */
    private static Boolean isFreeVersion = null;
    private static Boolean isAmazonVersion = null;
    private static Boolean isGplayVersion = null;

    public static Boolean isFreeVersion(Context context) {
        if (isFreeVersion == null) {
            if (context.getString(R.string.appVersionIdentifier).contains(free)) {
                isFreeVersion = true;
            } else {
                isFreeVersion = false;
            }
        }
        return isFreeVersion;
    }

    public static Boolean isAmazonversion(Context context) {
        if (isAmazonVersion == null) {
            if (context.getString(R.string.appVersionIdentifier).contains(amazon)) {
                isAmazonVersion = true;
            } else {
                isAmazonVersion = false;
            }
        }
        return isAmazonVersion;
    }

    public static String getVersionName(Context context) {
        try {
            String pName = context.getPackageName();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(pName, 0);
            // versionName comes from the manifest; a failed package lookup yields null rather than
            // an exception.
            return pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Boolean isGplayVersion(Context context) {
        if (isGplayVersion == null) {
            if (context.getString(R.string.appVersionIdentifier).contains(gplay)) {
                isGplayVersion = true;
            } else {
                isGplayVersion = false;
            }
        }
        return isGplayVersion;
    }

    public static boolean isHuaweiVersion(Context context) {
        return app.util.FlagChecker.isHuawei(context);
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability longGooleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = longGooleApiAvailability.isGooglePlayServicesAvailable(context);
        // Only SUCCESS counts; codes for a missing, disabled or outdated services install all give
        // false.
        if (ConnectionResult.SUCCESS == resultCode) {

            return true;
        } else {
            return false;
        }
    }

}
