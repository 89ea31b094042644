/*
 * Injection factory for SchedulerConfig: each get takes a Clock from the provider, passes it to
 * SchedulingModule.config and runs the result through Checks.checkNotNull.
 */
package transport.runtime;

import dependencies.Checks;
import dependencies.Factory;

import inject.Provider;

import scheduling.SchedulerConfig;

import time.Clock;

public final class ConfigFactory implements Factory {
    private final Provider provider;

    public ConfigFactory(Provider provider) {
        this.provider = provider;
    }

    public static SchedulerConfig create(Clock provider) {
        return (SchedulerConfig) Checks.checkNotNull(SchedulingModule.config(provider));
    }

    public static ConfigFactory newInstance(Provider provider) {
        return new ConfigFactory(provider);
    }

    @Override
    public SchedulerConfig get() {
        return create((Clock) this.provider.get());
    }
}
