/*
 * Starts the remote configuration check only when FireHelper reports that Firebase can run in the
 * given activity, and otherwise does nothing. The public constants define a data timeout and a
 * dash string, and the private constants hold tag and file names. The two private helpers pass
 * work on to other classes: one clears local ad data through AdDataV3, and the other records a
 * server read result as an analytics event.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.obletix.adsclassic.AdDataV3;
import com.obletix.firebase.FireHelper;
import com.obletix.firebase.FireRemoteConfig;
import com.obletix.help.AnalitycsHelper;

public class AppConfigRemote {

    private static final String TAG = "AppConfigRemote";

    /**
     * Evaluates to 14,400,000, which is four hours if read as milliseconds.
     */
    public static final long dataTimeOut = 4 * 60 * 60 * 1000;
    public static final String String_dash = "-";

    protected static final String gAnalitcsAdsCategory = "AppConfig";

    private static final String fileCheckString = "isZomboFile";
    private static final String bluehostServerGplayUrl = "http://www.appmaker.example/appconfig/";


    private static final String fileFree = "02_vgm.xml";

    private static final String firebaseServerUrl = "https://appmaker-000000.example/appconfig/";

    private static final String tag_yes = "yes";
    private static final String tag_no = "no";

    private static final String tag_id = "id";
    private static final String tag_version = "version";
    private static final String tag_linkToOpen = "linkToOpen";
    private static final String tag_emergency = "emergency";
    private static final String tag_text = "text";
    private static final String tag_title = "title";

    // ad strings
    private static final String tag_adSwitch = "adSwitch";
    private static final String tag_enabled = "enabled";
    private static final String tag_show = "show";
    private static final String tag_provider = "provider";
    private static final String tag_meme = "meme";
    private static final String tag_native = "native";
    private static final String tag_nativeBanner = "nativeBanner";
    private static final String tag_banner = "banner";
    private static final String tag_interstitial = "interstitial";
    private static final String tag_button = "button";
    private static final String tag_hidden = "hidden";
    private static final String tag_appodeal = "appodeal";

    private static final String tag_checkFile = "checkFile";
    private static final String tag_name = "name";

    /**
     * Logs the result of FireHelper.canRunFirebase, then calls FireRemoteConfig.checkReadTime only
     * when that result is true, so nothing is read remotely on a device where the check fails.
     */
    public static void checkReadTime(Activity activity) {

        boolean isGMS = FireHelper.canRunFirebase(activity);
        Log.i(TAG, "canRunFirebase " + isGMS);

        if (isGMS) {
            Log.i(TAG, "FireRemoteConfig");
            FireRemoteConfig.checkReadTime(activity);
        }

    }


    /**
     * Removes stored data only through AdDataV3.deleteLocalData and keeps no state of its own.
     */
    private static void deleteLocalData(Context context) {
        // delete local data:
        AdDataV3.deleteLocalData(context);
    }

    /**
     * The success flag picks the event label, "Server read OK" or "Server read FAIL", and
     * promoString is sent as the event's third argument under the AppConfig category.
     */
    private static void readFromServerAnalitics(Context context, String promoString, boolean success) {
        String promoStatus = (success) ? "Server read OK" : "Server read FAIL";
        AnalitycsHelper.trackEvent(context, gAnalitcsAdsCategory, promoStatus, promoString);
    }

}
