package transport.runtime;

import settings.AppSettings;

import transport.Event;
import transport.StickerData;

/**
 * Schedules the send of an event to its destination using the appropriate transport backend
 * for the given transport context.
 */
public interface EventSender {

    /**
     * Callers get the outcome through the callback, not through a return value.
     */
    void send(
            StickerData transportContext,
            Event event,
            AppSettings callback);
}
