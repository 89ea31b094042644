/*
 * Wraps Firebase Analytics behind a consent check and null-tolerant logging helpers.
 * getInstanceZombo returns a FirebaseAnalytics instance only when FireHelper.canRunFirebase passes
 * and, for contexts that EuDetector.isEuCountry flags, EuDetector.hasConsent also passes;
 * otherwise it returns null. The log methods take that possibly null tracker and do nothing when
 * it is null. Otherwise they send the event with a one-string Bundle, with a caller's Bundle or
 * with no parameters. Any exception thrown while logging is caught and printed, so analytics
 * failures never reach the caller.
 */
package com.obletix.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.dataprotection.EuDetector;

import java.text.NumberFormat;
import java.util.Locale;

public class FireAnalytics {
    private static final String TAG = "FirebaseAnalytics";


    public static final String String_auto = "auto";
    public static final String String_item = "item";
    public static final String String_quality = "quality";
    public static final String String_type = "type";
    public static final String String_button = "button";

    public static FirebaseAnalytics getInstanceZombo(Activity activity) {

        boolean fireCanRun = FireHelper.canRunFirebase(activity);
        // Outside the EU no consent check is made, so only the Firebase availability check
        // applies.
        boolean hasConsent = true;
        if(EuDetector.isEuCountry(activity)){
            //check on consent
            hasConsent = EuDetector.hasConsent(activity);
        }

        if(fireCanRun && hasConsent) {
            return FirebaseAnalytics.getInstance(activity);
        }
        return null;
    }

    public static void logCustomEventWithIntParam(FirebaseAnalytics dataTracker
            , String eventName, String paramName, Integer value){
        try {
            if (dataTracker != null) {
                if(value != null) {
                    // The Integer is sent as a string, formatted in the English locale with
                    // grouping off, so 12345 becomes "12345" rather than "12,345" or a form with
                    // locale-specific digits.
                    NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
                    nf.setGroupingUsed(false);
                    String valueString = nf.format(value);

                    Bundle bundle = new Bundle();
                    bundle.putString(paramName, valueString);
                    dataTracker.logEvent(eventName, bundle);

                }
                else{
                    // A null value still logs the event, just without any parameter.
                    dataTracker.logEvent(eventName, null);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logCustomEventWithStringParam(FirebaseAnalytics dataTracker
            , String eventName, String paramName, String valueString){
        try {
            if (dataTracker != null) {

                // A null string logs the event with no parameters instead of putting a null value
                // into the bundle.
                if(valueString != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(paramName, valueString);
                    dataTracker.logEvent(eventName, bundle);
                }
                else{
                    dataTracker.logEvent(eventName, null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logCustomEventWithParams(FirebaseAnalytics dataTracker
            , String eventName, Bundle bundle){
        try {
            if (dataTracker != null) {

                // A null bundle is passed straight through, which logs the event without
                // parameters.
                if (bundle != null) {
                    dataTracker.logEvent(eventName, bundle);
                } else {
                    dataTracker.logEvent(eventName, null);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void logCustomEvent(FirebaseAnalytics dataTracker
            , String eventName){
        try {
            if (dataTracker != null) {
                dataTracker.logEvent(eventName,null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



}
