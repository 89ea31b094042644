/*
 * Represents a sticker file at path, together with a PNG thumbnail named thumbName in the custom
 * sticker thumbnails folder. setPath stores the path and reads the file's modification time, which
 * SORT_BY_TIME uses to put the newest first. loadThumb returns the saved thumbnail when it
 * decodes, and otherwise decodes the file itself at 128 px, or 256 px on tablets. saveThumbAsync
 * writes a thumbnail on a new thread, and deleteFiles removes both files, so thumbName and path
 * must be set before these methods are used.
 */
package app.pending;

import app.editor.WorkPaths;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Comparator;

import app.util.DisplayUtils;
import app.util.BitmapUtils;

public class StickerImage {

    /**
     * A larger lastModified sorts first, so the newest comes first and equal times compare as 0;
     * elements that are not StickerImage throw ClassCastException.
     */
    public static Comparator SORT_BY_TIME = new Comparator() {
        public int compareByTime(StickerImage lhs, StickerImage rhs) {
            if (lhs.lastModified < rhs.lastModified) return 1;
            else if (lhs.lastModified > rhs.lastModified) return -1;
            else return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((StickerImage) o1, (StickerImage) o2);
        }
    };

    /**
     * Static and not assigned in this class; StickerUtils.hasSticker treats a non-null value as a
     * sticker being available.
     */
    public static String STICKER_DIR;

    public String stickerName;
    public String thumbName;
    /**
     * Stays 0 until setPath runs, and is also 0 when the file at path does not exist, because that
     * is what File.lastModified returns.
     */
    public long lastModified = 0;

    public boolean deleted = false;
    public boolean hasThumb = false;
    private String path;

    private synchronized void saveThumb(Context context, Bitmap thumb) {
        try {
            File thumbFolder = new File(WorkPaths.customStickersThumbnailsPath(context));
            if (!thumbFolder.exists()) thumbFolder.mkdir();
            File thumbFile = new File(thumbFolder, thumbName);
            // Existing thumbnails are kept, and the stream is closed in finally even when compress
            // throws.
            if (!thumbFile.exists()) {
                FileOutputStream out = new FileOutputStream(thumbFile);
                try {
                    thumb.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Bitmap decodeForDevice(Context context) {
        int size = 128;
        if (DisplayUtils.isTablet(context)) size = 256;
        return decodeSampledBitmap(context, size);
    }

    private Bitmap decodeSampledBitmap(Context context, int size) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = null;

        // Two passes: the bounds-only decode gives the dimensions for inSampleSize, clamped to at
        // least 1, and the second pass decodes the pixels.
        options.inJustDecodeBounds = true;
        try {
            bitmap = BitmapFactory.decodeFile(path, options);
            int inSample = BitmapUtils.calculateBitmapScale(options.outWidth, options.outHeight, size);
            options.inSampleSize = inSample >= 1 ? inSample : 1;
            if (bitmap != null) bitmap.recycle();
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    private void updateLastModified() {
        File stickerFile = new File(path);
        lastModified = stickerFile.lastModified();
    }

    public void saveThumbAsync(final Context context, final Bitmap thumb) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                saveThumb(context, thumb);
            }
        });
        t.start();
    }

    public void deleteFiles(Context context) {
        File thumbFolder = new File(WorkPaths.customStickersThumbnailsPath(context));
        File thumbFile = new File(thumbFolder, thumbName);
        if (thumbFile.exists()) {
            boolean deletedThumb = thumbFile.delete();
            Log.i("StickerCustom", "deleteThumb " + deletedThumb);
        }
        File stickerFile = new File(path);
        if (stickerFile.exists()) {
            deleted = stickerFile.delete();
            Log.i("StickerCustom", "deleteSticker " + deleted);
        }
    }

    public synchronized Bitmap loadThumb(Context context) {

        Bitmap thumb = null;
        File folder = null;
        try {
            folder = new File(WorkPaths.customStickersThumbnailsPath(context));
            File file = new File(folder, thumbName);
            if (file.exists()) {
                thumb = BitmapFactory.decodeFile(file.getAbsolutePath());
                // An undecodable thumbnail file is left in place, so the sticker file is decoded
                // again on every call.
                if (thumb != null) {
                    return thumb;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decodeForDevice(context);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
        // lastModified is refreshed each time the path changes.
        updateLastModified();
    }
}
