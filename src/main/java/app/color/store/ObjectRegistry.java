/*
 * Holds PresetEntry, MediaSource and PlaybackListener objects in three static maps keyed by long
 * values that the put methods hand out, so a caller can keep the number and look the object up
 * later. Each map is created on its first put; gets and removes before then return null or false.
 * Keys start at the current time in milliseconds and count upward past any key already taken, and
 * clearAll empties the maps without dropping them.
 */
package app.color.store;

import app.preset.PresetEntry;

import android.util.LongSparseArray;

public abstract class ObjectRegistry {
    private static LongSparseArray entryCache;
    private static LongSparseArray timerCache;
    private static LongSparseArray stateCache;

    public static void clearAll() {
        if (entryCache != null) {
            entryCache.clear();
        }
        if (timerCache != null) {
            timerCache.clear();
        }
        if (stateCache != null) {
            stateCache.clear();
        }
    }

    public static PresetEntry getEntry(long key) {
        return entryCache != null ? (PresetEntry)entryCache.get(key) : null;
    }

    public static MediaSource getState(long key) {
        return stateCache != null ? (MediaSource)stateCache.get(key) : null;
    }

    public static PlaybackListener getTimer(long key) {
        return timerCache != null ? (PlaybackListener)timerCache.get(key) : null;
    }

    public static long putEntry(PresetEntry entry) {
        long newKey = System.currentTimeMillis();

        if (entryCache == null) {
            entryCache = new LongSparseArray();
        }

        // Example: two puts in the same millisecond T get keys T and T+1; the loop probes until a
        // free key is found, so a put never overwrites an existing value.
        while (entryCache.indexOfKey(newKey) >= 0) {
            newKey++;
        }
        entryCache.put(newKey, entry);
        return newKey;
    }

    public static long putState(MediaSource media) {
        long newKey = System.currentTimeMillis();

        if (stateCache == null) {
            stateCache = new LongSparseArray();
        }

        while (stateCache.indexOfKey(newKey) >= 0) {
            newKey++;
        }
        stateCache.put(newKey, media);
        return newKey;
    }

    public static long putTimer(PlaybackListener settings) {
        long newKey = System.currentTimeMillis();

        if (timerCache == null) {
            timerCache = new LongSparseArray();
        }

        while (timerCache.indexOfKey(newKey) >= 0) {
            newKey++;
        }
        timerCache.put(newKey, settings);
        return newKey;
    }

    public static boolean removeEntry(long key) {
        // Returns true only when a non-null value was stored under the key; a missing key or a map
        // not yet created gives false.
        if (entryCache != null && (PresetEntry)entryCache.get(key) != null) {
            entryCache.remove(key);
            return true;
        }
        return false;
    }

    public static boolean removeState(long key) {
        if (stateCache != null && (MediaSource)stateCache.get(key) != null) {
            stateCache.remove(key);
            return true;
        }
        return false;
    }

    public static boolean removeTimer(long key) {
        if (timerCache != null && (PlaybackListener)timerCache.get(key) != null) {
            timerCache.remove(key);
            return true;
        }
        return false;
    }
}
