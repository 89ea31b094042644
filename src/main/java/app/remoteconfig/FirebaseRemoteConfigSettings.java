/*
 * Immutable fetch settings built through SettingsBuilder: the builder starts with a 60-second
 * fetch timeout and the interval held in m_2.j, and build copies both values into a new object, so
 * later builder changes do not alter it. The timeout has no setter here, so every build carries
 * 60.
 */
package app.remoteconfig;

import com.google.firebase.remoteconfig.internal.m_2;

public class FirebaseRemoteConfigSettings {
    private final long fetchTimeoutInSeconds;
    private final long minimumFetchIntervalInSeconds;

    public long getFetchTimeoutInSeconds() {
        return this.fetchTimeoutInSeconds;
    }

    public long getMinimumFetchIntervalInSeconds() {
        return this.minimumFetchIntervalInSeconds;
    }

    private FirebaseRemoteConfigSettings(FirebaseRemoteConfigSettings.SettingsBuilder builder) {
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class SettingsBuilder {
        private long fetchTimeoutInSeconds;
        private long minimumFetchIntervalInSeconds;

        public SettingsBuilder() {
            this.fetchTimeoutInSeconds = 60L;
            this.minimumFetchIntervalInSeconds = m_2.j;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }

        public FirebaseRemoteConfigSettings.SettingsBuilder setMinimumFetchIntervalInSeconds(long intervalInSeconds) {
            // Zero is accepted; negative values throw and leave the builder unchanged. The builder
            // is returned for chaining.
            if (intervalInSeconds < 0L) {
                throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. " + intervalInSeconds + " is an invalid argument");
            } else {
                this.minimumFetchIntervalInSeconds = intervalInSeconds;
                return this;
            }
        }
    }
}
