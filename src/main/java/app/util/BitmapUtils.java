package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

/**
 * The bitmap helpers of com.obletix.help.ImageHelper under the names the newer code uses.
 */
public class BitmapUtils extends com.obletix.help.ImageHelper {

    /**
     * Decodes a file sampled down to about maxSize per side, then rotates it by rotation degrees.
     */
    public static Bitmap decodeFromPath(String path, int rotation, int maxSize) {
        return getSmallerBitmap(path, rotation, maxSize);
    }

    public static Bitmap decodePathScaled(String path, int rotation, int maxSize) {
        return getSmallerBitmap(path, rotation, maxSize);
    }

    public static Bitmap mirrorBitmap(Bitmap bitmap) {
        return mirror(bitmap);
    }

    /**
     * Clockwise degrees from the image's EXIF orientation; 0 when there is none.
     */
    public static int readRotation(Context context, Uri uri) {
        return readExifRoatation(context, uri);
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return getResizedBitmap(bitmap, width, height);
    }

    /**
     * Scales so the longer side becomes maxSize, up or down.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        return getResizedBitmap(bitmap, maxSize);
    }

    public static Bitmap scaleBitmapToMax(Bitmap bitmap, int maxSize) {
        return getResizedBitmap(bitmap, maxSize);
    }

    /**
     * Writes at quality 90; false if the write fails.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        return saveBitmap(null, bitmap, file, format);
    }
}
