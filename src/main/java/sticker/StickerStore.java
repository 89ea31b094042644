package sticker;

import android.app.Activity;

import app.util.ThumbnailCache;

/**
 * The sticker screen's hold on the thumbnail memory cache; release() frees the cached bitmaps
 * when the screen closes.
 */
public class StickerStore {
    private final ThumbnailCache cache;

    public StickerStore(Activity activity) {
        this.cache = ThumbnailCache.getInstance();
    }

    public ThumbnailCache getCache() {
        return cache;
    }

    public void release() {
        cache.clear();
    }
}
