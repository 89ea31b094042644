package usage;

import android.content.Context;

import java.util.EnumMap;

/**
 * Counts how often the eraser's tools are used during this run (no analytics backend here).
 */
public class FeatureUsage {
    public enum Feature { RESTORE, MAGIC_WAND }

    private static final FeatureUsage instance = new FeatureUsage();
    private final EnumMap<Feature, Integer> counts = new EnumMap<>(Feature.class);

    public static FeatureUsage getInstance() {
        return instance;
    }

    public synchronized void record(Context context, Feature feature) {
        Integer n = counts.get(feature);
        counts.put(feature, n == null ? 1 : n + 1);
    }

    public synchronized int getCount(Feature feature) {
        Integer n = counts.get(feature);
        return n == null ? 0 : n;
    }
}
