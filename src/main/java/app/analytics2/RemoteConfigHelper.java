/*
 * Reads feature values from Firebase Remote Config. Each getter returns the remote value only when
 * TrackingGate allows it, and a fixed or resource fallback otherwise. checkAndRefresh chooses
 * between a full fetch and just applying the defaults resource. It bases that choice on the fetch
 * time stored in Prefs and on an in-memory timestamp of the last refresh attempt. refreshConfig
 * records that timestamp before fetching and saves the completion time to Prefs when the fetch
 * finishes. The timing state lives in static fields, so it is shared by all callers in the
 * process.
 */
package app.analytics2;

import app.editor.StringIds;
import app.editor.ThemeRes;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.util.Prefs;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public abstract class RemoteConfigHelper {
    /**
     * When true, checkAndRefresh uses a 60 s interval instead of the 3 h one.
     */
    private static boolean fastRefresh = false;
    /**
     * In-memory time of the last refreshConfig call. It starts at 0 and is lost when the process
     * restarts, so the first check after a restart is limited only by the Prefs time.
     */
    private static long lastRefreshTime;

    // Fetches again only when the last fetch is older than the interval and no refresh started in the last 30 s;
    // otherwise only the default values are applied.
    public static void checkAndRefresh(Activity activity) {
        Log.i("FireRemoteConfig", "checkReadTime");
        long currentTimeMillis = System.currentTimeMillis();
        // Example: if the Prefs time is 2 h old, 7 200 000 ms <= 10 800 000 ms, so only the
        // defaults are applied. At 4 h old a fetch runs, unless one started within the last 30 000
        // ms.
        if (currentTimeMillis - Prefs.getFireConfigTime(activity) <= (fastRefresh ? 60000L : 10800000L) || currentTimeMillis - lastRefreshTime <= 30000) {
            setDefaultValues(activity);
            return;
        }
        refreshConfig(activity);
    }

    public static long getInterstitialAdInterval(Context context) {
        if (TrackingGate.isTrackingAllowed(context)) {
            return FirebaseRemoteConfig.getInstance().getLong("interstitialAdInterval");
        }
        return 10L;
    }

    public static boolean isVlipsyEnabled(Context context) {
        // Defaults to enabled when tracking is not allowed, unlike isLvlTimerEnabled and the show
        // flags, which default to false.
        boolean enabled = true;
        if (TrackingGate.isTrackingAllowed(context)) {
            enabled = FirebaseRemoteConfig.getInstance().getBoolean("vlipsyEnabled");
        }
        Log.i("FireRemoteConfig", "getIsVlipsyEnabled " + enabled);
        return enabled;
    }

    public static long getRemoteLongValue(Context context) {
        if (TrackingGate.isTrackingAllowed(context)) {
            return FirebaseRemoteConfig.getInstance().getLong("YzcPC7h384FA");
        }
        return 0L;
    }

    public static String getNotifyText(Context context) {
        // The resource string is replaced by the remote value whenever tracking is allowed, so it
        // is returned only when tracking is not allowed.
        String string = context.getString(StringIds.default_notify_text);
        if (TrackingGate.isTrackingAllowed(context)) {
            string = FirebaseRemoteConfig.getInstance().getString("notifyText");
        }
        Log.i("FireRemoteConfig", "getNotifyText " + string);
        return string;
    }

    public static String getNotifyTitle(Context context) {
        String string = context.getString(StringIds.default_notify_title);
        if (TrackingGate.isTrackingAllowed(context)) {
            string = FirebaseRemoteConfig.getInstance().getString("notifyTitle");
        }
        Log.i("FireRemoteConfig", "getNotifyTitle " + string);
        return string;
    }

    public static long getNotifyUpdateCode(Context context) {
        long updateCode = 0;
        if (TrackingGate.isTrackingAllowed(context)) {
            updateCode = FirebaseRemoteConfig.getInstance().getLong("notifyUpdateCode");
        }
        Log.i("FireRemoteConfig", "getNotifyUpdateCode " + updateCode);
        return updateCode;
    }

    public static boolean isOpenProStoreDirectly(Context context) {
        boolean openDirectly = true;
        if (TrackingGate.isTrackingAllowed(context)) {
            openDirectly = FirebaseRemoteConfig.getInstance().getBoolean("openProStoreDirectly");
        }
        Log.i("FireRemoteConfig", "openProStoreDirectly " + openDirectly);
        return openDirectly;
    }

    public static String getVlipsyKey(Context context) {
        String key = "YOUR_VLIPSY_API_KEY";
        if (TrackingGate.isTrackingAllowed(context)) {
            key = FirebaseRemoteConfig.getInstance().getString("vlipsyKey");
        }
        // Logs only that the key was read, not its value, unlike the other getters.
        Log.i("FireRemoteConfig", "getVlipsyKey");
        return key;
    }

    public static boolean isLvlTimerEnabled(Context context) {
        if (TrackingGate.isTrackingAllowed(context)) {
            return FirebaseRemoteConfig.getInstance().getBoolean("LvlTimer");
        }
        return false;
    }

    private static void refreshConfig(Activity activity) {
        Log.i("FireRemoteConfig", "refreshConfig");
        // Set before the fetch starts, so checkAndRefresh calls within the next 30 s skip fetching
        // even while this fetch is still running.
        lastRefreshTime = System.currentTimeMillis();
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote Config itself throttles fetches to one per 3600 s, so a fetch allowed by the 60 s
        // local check may still get cached values.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build());
        remoteConfig.setDefaultsAsync(ThemeRes.THEME_DARK);
        // The application context is captured so that the completion listener holds no reference
        // to the activity.
        final Context applicationContext = activity.getApplicationContext();
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener() {
            @Override // com.google.android.gms.tasks.OnCompleteListener
            public void onComplete(Task task) {
                Log.i("FireRemoteConfig", "fetch onComplete");
                // onComplete runs for failed fetches too, so the Prefs time also advances after a
                // failure and delays the next attempt by the full interval.
                Prefs.setFireConfigTime(applicationContext, System.currentTimeMillis());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override // com.google.android.gms.tasks.OnFailureListener
            public void onFailure(Exception exception) {
                Log.i("FireRemoteConfig", "fetch onFailure");
            }
        });
    }

    private static void setDefaultValues(Activity activity) {
        Log.i("FireRemoteConfig", "setDefaultValues()");
        // This listener is tied to the activity and is removed when the activity stops, so the
        // completion log may not appear.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(ThemeRes.THEME_DARK).addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override // com.google.android.gms.tasks.OnCompleteListener
            public void onComplete(Task<Void> task) {
                Log.i("FireRemoteConfig", "setDefaultValues onComplete");
            }
        });
    }

    public static boolean isConsentOrProShown(Context context) {
        if (TrackingGate.isTrackingAllowed(context)) {
            return FirebaseRemoteConfig.getInstance().getBoolean("showConsentOrPro");
        }
        return false;
    }

    public static boolean isYearlySavingsShown(Context context) {
        if (TrackingGate.isTrackingAllowed(context)) {
            return FirebaseRemoteConfig.getInstance().getBoolean("showYearlySavingsSubs");
        }
        return false;
    }
}
