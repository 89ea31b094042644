/*
 * Schedules events asynchronously: send queues a task on the executor and returns at once. The
 * task looks up the backend named by the context and lets it decorate the event. Then, under the
 * sync guard, it persists the event and schedules the context with the work scheduler. The
 * callback gets null on success, or an exception when the backend is missing or a step throws.
 */
package transport.runtime;

import backends.BackendRegistry;
import backends.TransportBackend;

import persistence.EventStore;

import scheduling.WorkScheduler;

import settings.AppSettings;

import synchronization.SyncGuard;

import transport.Event;
import transport.StickerData;
import transport.ViewIds;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class EventScheduler implements EventSender {
    private static final Logger LOGGER = Logger.getLogger(ViewIds.class.getName());
    private final Executor executor;
    private final BackendRegistry backends;
    private final WorkScheduler store;
    private final EventStore eventStore;
    private final SyncGuard sequencer;

    public EventScheduler(
            Executor executor,
            BackendRegistry backends,
            WorkScheduler store,
            EventStore eventStore,
            SyncGuard sequencer) {
        this.executor = executor;
        this.backends = backends;
        this.store = store;
        this.eventStore = eventStore;
        this.sequencer = sequencer;
    }

    @Override
    public void send(StickerData transportContext, Event event, AppSettings callback) {
        this.executor.execute(
                () -> {
                    try {
                        TransportBackend backend = this.backends.get(transportContext.getBackendName());
                        // An unknown backend name is reported to the callback as an
                        // IllegalArgumentException instead of being thrown.
                        if (backend == null) {
                            String errorMsg =
                                    String.format(
                                            "Transport backend '%s' is not registered",
                                            transportContext.getBackendName());
                            LOGGER.warning(errorMsg);
                            callback.onComplete(
                                    new IllegalArgumentException(errorMsg));
                        } else {
                            Event decorated = backend.decorate(event);

                            this.sequencer.runGuarded(
                                    () -> this.persistAndSchedule(transportContext, decorated));

                            callback.onComplete(null);
                        }
                    } catch (Exception e) {
                        LOGGER.warning("Error scheduling event " + e.getMessage());
                        callback.onComplete(e);
                    }
                });
    }

    /**
     * Stores the event before scheduling; the null return only fits runGuarded's value-returning
     * lambda.
     */
    private Object persistAndSchedule(StickerData transportContext, Event eventInternal) {
        this.eventStore.persist(transportContext, eventInternal);
        this.store.schedule(transportContext, 1);
        return null;
    }
}
