/*
 * Loads, downsamples, resizes, rotates, mirrors and saves Android bitmaps, and reads EXIF rotation
 * and image dimensions. Downsampling uses two decodes: a bounds-only pass fills
 * BitmapFactory.Options, calculateBitmapScale picks a power-of-two inSampleSize, and a second pass
 * decodes at that size. readExifRoatation returns degrees in the form that getSmallerBitmap and
 * getBitmap accept as rotation.
 */
package com.obletix.help;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;

import com.obletix.data.VectorInt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageHelper {

    /**
     * Decodes a file at a power-of-two reduction so neither side exceeds maxSize, then rotates it
     * if rotation is nonzero. The unrotated intermediate is recycled, so only the returned bitmap
     * remains.
     */
    public static Bitmap getSmallerBitmap(String imagePath, int rotation, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int scale = calculateBitmapScale(options, maxSize);

        // In the second pass, inSampleSize N keeps every Nth pixel in each direction; for example,
        // 4 keeps one sixteenth of the pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        Bitmap bitmapPhoto = BitmapFactory.decodeFile(imagePath, options);

        if(rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap bitmapPhotoRotated = Bitmap.createBitmap(bitmapPhoto, 0, 0, bitmapPhoto.getWidth(), bitmapPhoto.getHeight(), matrix, true);
            bitmapPhoto.recycle();
            bitmapPhoto = bitmapPhotoRotated;
        }

        return bitmapPhoto;
    }

    /**
     * Runs the same bounds-only pass as getSmallerBitmap and returns just the chosen sample size,
     * without decoding pixels.
     */
    public static int getScaleForSmallerBitmap(String imagePath, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int scale = calculateBitmapScale(options, maxSize);
        return scale;
    }

    /**
     * Decodes at full resolution with optional rotation; the unrotated bitmap is recycled when a
     * rotated copy replaces it.
     */
    public static Bitmap getBitmap(String imagePath, int rotation) {
        Bitmap bitmapPhoto = BitmapFactory.decodeFile(imagePath);

        if(rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            Bitmap bitmapPhotoRotated = Bitmap.createBitmap(bitmapPhoto, 0, 0, bitmapPhoto.getWidth(), bitmapPhoto.getHeight(), matrix, true);
            bitmapPhoto.recycle();
            bitmapPhoto = bitmapPhotoRotated;
        }
        return bitmapPhoto;
    }

    /**
     * Halves width and height until both fit within maxSize, doubling the scale each time.
     * Example: 4000x3000 with maxSize 1024 goes to 2000x1500 (2), then 1000x750 (4), so the result
     * is 4. If nothing fits within 100 halvings, 1 is returned.
     */
    private static int calculateBitmapScale(BitmapFactory.Options options, int maxSize) {
        int scale = 1;
        int width = options.outWidth;
        int height = options.outHeight;

        int MAX_RUN_NUM = 100;
        for (int i = 1; i <= MAX_RUN_NUM; i++) {

            if (width > maxSize || height > maxSize) {
                width = width / 2;
                height = height / 2;
                scale = scale * 2;
            } else {
                return scale;
            }
        }
        // no fitting scale found within the run limit
        return 1;
    }

    /**
     * Same halving rule on explicit dimensions. Example: 1920x1080 with maxSize 800 gives 960x540
     * (2), then 480x270 (4), so the result is 4.
     */
    public static int calculateBitmapScale(int width, int height, int maxSize) {
        int scale = 1;

        int MAX_RUN_NUM = 100;
        for (int i = 1; i <= MAX_RUN_NUM; i++) {

            if (width > maxSize || height > maxSize) {
                width = width / 2;
                height = height / 2;
                scale = scale * 2;
            } else {
                return scale;
            }
        }
        // no fitting scale found within the run limit
        return 1;
    }

    /**
     * Scales so the longer side equals maxSize while keeping the aspect ratio; square images use
     * height. Example: 2000x1000 with maxSize 500 gives scale 0.25 and 500x250. Smaller images are
     * enlarged the same way. Null input returns null.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int maxSize) {

        if(bitmap != null) {
            float width = bitmap.getWidth();
            float height = bitmap.getHeight();
            float scale;
            if(width > height) {
                scale = maxSize / width;
            } else {
                scale = maxSize / height;
            }

            // calculate new size
            int newWidth = Math.round(width * scale);
            int newHeight = Math.round(height * scale);

            // resize the bitmap
            return ImageHelper.getResizedBitmap(bitmap, newWidth, newHeight);
        } else {
            return null;
        }
    }

    /**
     * Scales to exactly newWidth x newHeight without filtering, which can change the aspect ratio.
     * When the size already matches, an immutable copy is returned instead of scaling.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newWidth, int newHeight) {

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        if(width != newWidth || height != newHeight) {
            return Bitmap.createBitmap(
                    bitmap, 0, 0, width, height, matrix, false);
        } else {
            return bitmap.copy(bitmap.getConfig(), false);
        }
    }

    /**
     * Decodes the content at sourceUri. Any failure, including a URI that can't be opened, returns
     * null, and the stream is closed in finally.
     */
    public static Bitmap loadBitmap(Context context, Uri sourceUri) {
        Bitmap bitmap = null;
        InputStream imageStream = null;

        try {
            imageStream = context.getContentResolver().openInputStream(sourceUri);
            bitmap = BitmapFactory.decodeStream(imageStream);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(imageStream != null) {
                try {
                    imageStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Writes bitmap to targetFile at quality 90, which lossless formats such as PNG ignore.
     * Returns the result of compress, or false if opening, writing or flushing throws.
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, File targetFile, Bitmap.CompressFormat compressFormat) {
        boolean isOk = true;

        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(targetFile);
            isOk = bitmap.compress(compressFormat, 90, stream);
            stream.flush();
        } catch(Exception e) {
            e.printStackTrace();
            isOk = false;
        } finally {
            try {
                if(stream != null) {
                    stream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isOk;
    }

    /**
     * Flips the image horizontally around its center into a new bitmap, leaving the input
     * unchanged. Null gives null.
     */
    public static Bitmap mirror(Bitmap bitmap) {
        if(bitmap != null) {
            Matrix m = new Matrix();
            m.postScale(-1, 1, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } else {
            return null;
        }
    }

    /**
     * Rotates only for positive angles. For zero or a negative angle it returns the same bitmap
     * object, so the caller must not recycle the input in that case.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float rotation) {
        if(rotation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        } else {
            return bitmap;
        }
    }

    /**
     * Decodes path with the given inSampleSize or, when that is below 1, one computed for a 1024
     * limit. Example: 0 on a 3000x2000 image gives 1500x1000 (2), then 750x500 (4), so it decodes
     * at 4.
     */
    public static Bitmap getBitmapFromPath(String path, int inSampleSize) throws Exception {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // With inJustDecodeBounds, decodeFile returns null and only fills outWidth and outHeight,
        // so the recycle below runs only if a bitmap was actually produced.
        Bitmap bitmap = BitmapFactory.decodeFile(path, o);

        if(inSampleSize < 1) {
            inSampleSize = calculateBitmapScale(o, 1024);
        }
        // A fresh Options object keeps the bounds-pass settings out of the real decode.
        o = new BitmapFactory.Options();
        if(bitmap != null) {
            bitmap.recycle();
        }

        if(inSampleSize < 1) {
            return null;
        } else {
            o.inJustDecodeBounds = false;
            o.inSampleSize = inSampleSize;
            return BitmapFactory.decodeFile(path, o);
        }
    }

    /**
     * Reads width and height from the file header without decoding pixels; if decoding fails,
     * BitmapFactory leaves both values at -1.
     */
    public static VectorInt getImageResolution(String filePath) {

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, o);

        int width = o.outWidth;
        int height = o.outHeight;

        return new VectorInt(width, height);
    }

    /**
     * Maps the EXIF orientation tag to degrees: ROTATE_90, ROTATE_180 and ROTATE_270 give 90, 180
     * and 270. A missing tag defaults to 1 (normal), and any other value, mirrored ones included,
     * or a read error gives 0.
     */
    public static int readExifRoatation(Context context, String path){
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
        }
        return rotate;
    }

    /**
     * Same mapping, read from a content URI stream that is closed in finally; errors are printed
     * and give 0.
     */
    public static int readExifRoatation(Context context, Uri uri) {
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        int rotate = 0;
        InputStream source = null;
        try {
            source = context.getContentResolver().openInputStream(uri);
            ExifInterface exif=new ExifInterface(source);
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 1);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(source != null) {
                try {
                    source.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rotate;
    }

    /**
     * Draws a vector drawable into an ARGB_8888 bitmap of its intrinsic size divided by divider,
     * stretched to fill it; for example, 96x96 with divider 2 gives 48x48. The resource must be a
     * VectorDrawable or the cast throws.
     */
    public static Bitmap getBitmapFromVectorResource(Context context, int vectorResId, int divider) {
        VectorDrawable vectorDrawable =(VectorDrawable) ContextCompat.getDrawable(context, vectorResId);
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth() / divider,
                vectorDrawable.getIntrinsicHeight() / divider,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    /**
     * Recycles the bitmap only when it is non-null.
     */
    public static void recycleBitmap(Bitmap bitmap) {
        if(bitmap != null) {
            bitmap.recycle();
        }
    }

}
