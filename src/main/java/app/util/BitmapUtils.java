package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.InputStream;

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

    public static int getExifRotation(Context context, Uri uri) {
        return readExifRoatation(context, uri);
    }

    /**
     * Decodes a content or file Uri, sampled down by powers of two until both sides are within
     * maxSize; null when it can't be read or decoded.
     */
    public static Bitmap decodeSampledBitmap(Context context, Uri uri, int maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            int sampleSize = calculateBitmapScale(options.outWidth, options.outHeight, maxSize);
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True for a bitmap that can still be drawn: not null and not recycled.
     */
    public static boolean isUsable(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * The bitmap's shape only: every pixel keeps its alpha and becomes white, so the mask can be
     * tinted with a colour filter.
     */
    public static Bitmap toMask(Bitmap bitmap) {
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(mask);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColorFilter(new android.graphics.PorterDuffColorFilter(0xFFFFFFFF, android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return mask;
    }

    /**
     * A mutable ARGB copy, or null for a missing or recycled bitmap.
     */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        if (!isUsable(bitmap)) return null;
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
