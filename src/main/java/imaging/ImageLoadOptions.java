package imaging;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * How Glide caches the images the app shows: source and decoded results both go to the disk
 * cache.
 */
public abstract class ImageLoadOptions {
    public static final DiskCacheStrategy DEFAULT = DiskCacheStrategy.ALL;
    public static final DiskCacheStrategy cacheStrategy = DEFAULT;
}
