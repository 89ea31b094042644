/*
 * Injection factory that builds a new EventScheduler on each get. It takes one object from each of
 * five providers and casts it to the matching constructor parameter. newInstance and
 * createEventScheduler are static shortcuts for building the factory or the scheduler directly.
 */
package transport.runtime;

import backends.BackendRegistry;

import dependencies.Factory;

import inject.Provider;

import persistence.EventStore;

import scheduling.WorkScheduler;

import synchronization.SyncGuard;

import java.util.concurrent.Executor;

public final class EventSchedulerFactory implements Factory {
    private final Provider executorProvider;

    private final Provider backendsProvider;

    /**
     * Supplies the WorkScheduler, which becomes the third constructor argument.
     */
    private final Provider storeProvider;

    /**
     * Its value is cast to EventStore and becomes the scheduler's event store, so this provider
     * must supply one.
     */
    private final Provider clockProvider;

    private final Provider guardProvider;

    public EventSchedulerFactory(
            Provider executorProvider,
            Provider backendsProvider,
            Provider storeProvider,
            Provider clockProvider,
            Provider guardProvider) {
        this.executorProvider = executorProvider;
        this.backendsProvider = backendsProvider;
        this.storeProvider = storeProvider;
        this.clockProvider = clockProvider;
        this.guardProvider = guardProvider;
    }

    public static EventSchedulerFactory newInstance(
            Provider executorProvider,
            Provider backendsProvider,
            Provider storeProvider,
            Provider clockProvider,
            Provider guardProvider) {
        return new EventSchedulerFactory(
                executorProvider,
                backendsProvider,
                storeProvider,
                clockProvider,
                guardProvider);
    }

    /**
     * Order matters: the third argument is the work scheduler and the fourth the event store.
     */
    public static EventScheduler createEventScheduler(
            Executor executor, BackendRegistry backends, WorkScheduler store, EventStore clock, SyncGuard guard) {
        return new EventScheduler(executor, backends, store, clock, guard);
    }

    /**
     * Creates an EventScheduler from the provided dependencies.
     */
    @Override
    public EventScheduler get() {
        // A provider returning the wrong type fails here with ClassCastException, at get time and
        // not when the factory is built.
        return createEventScheduler(
                (Executor) this.executorProvider.get(),
                (BackendRegistry) this.backendsProvider.get(),
                (WorkScheduler) this.storeProvider.get(),
                (EventStore) this.clockProvider.get(),
                (SyncGuard) this.guardProvider.get());
    }
}
