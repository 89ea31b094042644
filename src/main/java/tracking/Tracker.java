package tracking;

import android.content.Context;

import java.util.EnumMap;

/**
 * Counts the eraser's zoom and auto-remove uses during this run (no analytics backend here).
 */
public class Tracker {
    public enum TrackEvent { ZOOM, AUTO }

    private static final Tracker instance = new Tracker();
    private final EnumMap<TrackEvent, Integer> counts = new EnumMap<>(TrackEvent.class);

    public static Tracker getInstance() {
        return instance;
    }

    public synchronized void track(Context context, TrackEvent event) {
        Integer n = counts.get(event);
        counts.put(event, n == null ? 1 : n + 1);
    }

    public synchronized int getCount(TrackEvent event) {
        Integer n = counts.get(event);
        return n == null ? 0 : n;
    }
}
