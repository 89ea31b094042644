/*
 * Injection factory for WorkScheduler. Each get takes a context, an event store, a scheduler
 * config and a clock from the providers. It passes them to FileCopier.create and runs the result
 * through Checks.checkNotNull.
 */
package transport.runtime;

import dependencies.Checks;
import dependencies.Factory;

import inject.Provider;

import persistence.EventStore;

import scheduling.SchedulerConfig;
import scheduling.WorkScheduler;

import time.Clock;

import android.content.Context;

public final class StoreFactory implements Factory {
    private final Provider contextProvider;
    private final Provider eventStoreProvider;
    private final Provider configProvider;
    private final Provider clockProvider;

    public StoreFactory(
            Provider contextProvider, Provider eventStoreProvider, Provider configProvider, Provider clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    public static StoreFactory newInstance(
            Provider contextProvider,
            Provider eventStoreProvider,
            Provider configProvider,
            Provider clockProvider) {
        return new StoreFactory(contextProvider, eventStoreProvider, configProvider, clockProvider);
    }

    /**
     * Here clock holds the EventStore and hasher the Clock; they are passed on in that order after
     * the context and before the config.
     */
    public static WorkScheduler createStore(Context context, EventStore clock, SchedulerConfig config, Clock hasher) {
        return (WorkScheduler) Checks.checkNotNull(FileCopier.create(context, clock, config, hasher));
    }

    @Override
    public WorkScheduler get() {
        // Each call fetches from every provider again; a wrong type fails with ClassCastException.
        return createStore(
                (Context) this.contextProvider.get(),
                (EventStore) this.eventStoreProvider.get(),
                (SchedulerConfig) this.configProvider.get(),
                (Clock) this.clockProvider.get());
    }
}
