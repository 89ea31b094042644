/*
 * Receives either a config update or a Firebase Remote Config exception.
 */
package app.remoteconfig;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

public interface ConfigUpdateListener {
    void onUpdate(ConfigUpdate configUpdate);
    void onError(FirebaseRemoteConfigException exception);
}
