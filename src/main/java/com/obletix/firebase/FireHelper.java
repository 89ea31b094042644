/*
 * Decides whether Firebase may run: true only when AppVersion reports both the Google Play build
 * and available Google Play services; useFirebase just delegates to canRunFirebase.
 */
package com.obletix.firebase;

import android.content.Context;

import com.obletix.help.AppVersion;

public class FireHelper {
    private static final String TAG = "FireHelper";

    public static boolean useFirebase(Context context) {
        return FireHelper.canRunFirebase(context);
    }

    public static boolean canRunFirebase(Context context) {
        boolean isGooglePlayExcusive = AppVersion.isGplayVersion(context);
        boolean fireServiceAvailable = AppVersion.isGooglePlayServicesAvailable(context);
        boolean canRun = fireServiceAvailable && isGooglePlayExcusive;
        return canRun;
    }
}
