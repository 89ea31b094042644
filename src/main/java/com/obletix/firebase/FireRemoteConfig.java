/*
 * Keeps Firebase Remote Config values fresh and exposes the ones the app reads. checkReadTime
 * compares the time of the last successful read, kept by SettingsHelper, with a 12 hour expiry (60
 * seconds in test mode). A stale config triggers refreshConfig, which fetches, activates, saves
 * the new read time and copies the Appodeal flag into SettingsHelper; otherwise only the bundled
 * XML defaults are applied. The getters read activated values and fall back to fixed results when
 * FireHelper.canRunFirebase is false.
 */
package com.obletix.firebase;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.obletix.adsclassic.AdDataV3;
import com.obletix.help.AnalitycsHelper;
import com.obletix.help.SettingsHelper;
import com.obletix.videogifmeme.R;

public class FireRemoteConfig {
    protected static final String TAG = "FireRemoteConfig";
    protected static final String gAnalitcsCategory = "FireRemoteConfig";

    /**
     * 12*60*60 = 43,200 seconds; the millisecond form below is 43,200,000 and is compared with
     * elapsed time in checkReadTime.
     */
    public static final long cacheExpirationInSec = 12*60*60;
    public static final long cacheExpirationInSecTEST = 60;

    public static final long cacheExpirationInMilSec = cacheExpirationInSec*1000;
    public static final long cacheExpirationInMilSecTEST = cacheExpirationInSecTEST*1000;

    public static final long delayBeetwenRefreshCall  = 30*1000;
    private static boolean isTestMode = false;
    /**
     * Time of the last refresh attempt in this process. It starts at 0, so the first check passes
     * the 30 second throttle, and it is not persisted, so a new process can refresh again at once.
     */
    private static long lastRefreshCalled = 0;

    /**
     * 48*60*60*1000 = 172,800,000 ms, which stays within int range even though the product is
     * computed in int before widening to long.
     */
    public static final long adDataReset = 48*60*60*1000;
    private static final String par_licenceSkip = "YzcPC7h384FA";

    private static final String par_LvlTimer = "LvlTimer";
    private static final String par_shareLockDelay = "shareLockDelay";
    private static final String par_saleOn = "saleOn";
    private static final String par_openProStoreDirectly = "openProStoreDirectly";

    public static void checkReadTime(Activity activity) {
        Log.i(TAG, "checkReadTime");
        long lastReadTime = SettingsHelper.getFireRemoteConfigTime(activity);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastReadTime;

        boolean setDeffaultValues = true;

        long maxTime = cacheExpirationInMilSec;
        if (isTestMode) {
            maxTime = cacheExpirationInMilSecTEST; //60 sec
        }

        // This check runs before and apart from the refresh, so ad data is cleared whenever the
        // last read is over 48 hours old, even if the refresh is then throttled.
        if (diff > adDataReset) {
            deleteLocalData(activity);
        }

        long refreshCallInterval = currentTime - lastRefreshCalled;
        // Both conditions are needed. With the 12 hour expiry, a last read 13 hours ago refreshes
        // only if the previous attempt was over 30 seconds ago, which stops repeated calls from
        // firing overlapping fetches before the first one stores its read time.
        if (diff > maxTime && refreshCallInterval > delayBeetwenRefreshCall) {
            setDeffaultValues = false;
            refreshConfig(activity);
        }

        if (setDeffaultValues) {
            setDefaultValues(activity);
        }
    }

    private static void setDefaultValues(final Activity activity) {
        Log.i(TAG, "setDefaultValues()");
        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        OnCompleteListener mOnCompleteListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.i(TAG, "setDefaultValues onComplete");
            }
        };
        // The listener is bound to the activity, so it is dropped if the activity stops before the
        // defaults are set.
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults).addOnCompleteListener(activity, mOnCompleteListener);
    }

    private static void refreshConfig(final Activity activity) {
        Log.i(TAG, "refreshConfig");
        // The time is stamped before the fetch starts, so the throttle applies while this fetch is
        // still in flight and also if it fails.
        lastRefreshCalled = System.currentTimeMillis();

        long checkCacheExp = cacheExpirationInSec;
        if (isTestMode) {
            checkCacheExp = cacheExpirationInSecTEST; //60 sec
        }

        final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60*60)
                .build();
        // Defaults are applied on this path too, so values have a fallback even when the fetch
        // fails.
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        OnCompleteListener mOnCompleteListener = new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    Log.i(TAG, "fetch isSuccessful");
                    // Fetched values take effect only after activate. The inner listener runs once
                    // activation completes but does not check its result, so the read time is
                    // saved and the Appodeal flag copied even if activation reported failure.
                    mFirebaseRemoteConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(Task<Boolean> task) {
                            SettingsHelper.setFireRemoteConfigTime(activity, System.currentTimeMillis());
                            updateDataFromConfig(activity, mFirebaseRemoteConfig);
                            AnalitycsHelper.trackEvent(activity,  gAnalitcsCategory, "read OK", null);
                            Log.i(TAG, "activate onComplete");
                        }
                    });
                }
                else {
                    Log.i(TAG, "fetch fail");
                    AnalitycsHelper.trackEvent(activity,  gAnalitcsCategory, "read FAIL", null);
                }
            }
        };
        // Passes its own cache expiration for this fetch: 43,200 seconds, or 60 in test mode.
        mFirebaseRemoteConfig.fetch(checkCacheExp).addOnCompleteListener(activity, mOnCompleteListener);
    }

    private static void updateDataFromConfig( Activity activity, FirebaseRemoteConfig mFirebaseRemoteConfig) {
        Log.i(TAG, "updateDataFromConfig");

        updateAppodealAds(activity, mFirebaseRemoteConfig);
    }

    private static void updateAppodealAds( Activity activity, FirebaseRemoteConfig mFirebaseRemoteConfig) {
        boolean enabled = false;
        try {
            // If reading the flag throws, enabled stays false and false is still written, so a
            // failed read disables Appodeal.
            enabled = mFirebaseRemoteConfig.getBoolean("AppodealEnabledV1");
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        SettingsHelper.setAppodealEnabled(activity, enabled);
        Log.i(TAG, "updateAppodealAds " + enabled);
    }

    private static void deleteLocalData(Context context) {
        Log.i(TAG, "deleteLocalData");
        AdDataV3.deleteLocalData(context);
    }

    public static boolean isLvlTimerEnabled(Context context) {
        if (!FireHelper.canRunFirebase(context)) { return false; }

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        boolean enabled = mFirebaseRemoteConfig.getBoolean(par_LvlTimer);
        return enabled;
    }

    public static long getShareLockDelay(Context context) {
        // The fallback is 90,000 ms. Otherwise the config value is in seconds, so a value of 60
        // returns 60,000.
        if (!FireHelper.canRunFirebase(context)) { return 1000*90; }

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        long val = mFirebaseRemoteConfig.getLong(par_shareLockDelay);
        return val*1000;
    }

    public static boolean isSaleActive(Context context) {
        // A locally enabled test setting forces the sale on before Firebase is consulted.
        if (SettingsHelper.getEnableSaleTEST(context)) {
            return true;
        }

        if (!FireHelper.canRunFirebase(context)) { return false; }

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        boolean active = mFirebaseRemoteConfig.getBoolean(par_saleOn);
        return active;
    }

    public static boolean getOpenProStoreDirectly(Context context) {
        boolean result = true;
        if (FireHelper.canRunFirebase(context)) {
            final FirebaseRemoteConfig fbConf = FirebaseRemoteConfig.getInstance();
            result = fbConf.getBoolean(par_openProStoreDirectly);
        }

        Log.i(TAG, "openProStoreDirectly " + result);
        return result;
    }

    public static long getLicenceSkipTime(Context context) {
        if (!FireHelper.canRunFirebase(context)) { return 0; }

        FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The value is returned as stored, with no unit conversion, unlike getShareLockDelay.
        long val = mFirebaseRemoteConfig.getLong(par_licenceSkip);
        return val;
    }

}
