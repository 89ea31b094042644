/*
 * Lazily created singleton around an LruCache of bitmaps keyed by name. Sizes are counted in
 * kilobytes, so adding large thumbnails evicts the least recently used ones.
 */
package app.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide memory cache of sticker thumbnails by name, bounded by bytes (an eighth of the
 * heap).
 */
public class ThumbnailCache {
    private static ThumbnailCache instance;
    private final LruCache<String, Bitmap> cache;

    private ThumbnailCache() {
        // The limit is in KB: a 256 MB heap gives 262144 / 8 = 32768 KB.
        int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        cache = new LruCache<String, Bitmap>(maxKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The +1 makes a bitmap under 1 KB still cost one unit.
                return value.getByteCount() / 1024 + 1;
            }
        };
    }

    public static synchronized ThumbnailCache getInstance() {
        if (instance == null) instance = new ThumbnailCache();
        return instance;
    }

    public Bitmap get(String name) {
        // LruCache throws on a null key, so null names return null instead.
        return name == null ? null : cache.get(name);
    }

    public void put(String name, Bitmap bitmap) {
        if (name != null && bitmap != null) cache.put(name, bitmap);
    }

    public void clear() {
        cache.evictAll();
    }
}
