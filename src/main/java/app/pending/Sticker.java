/*
 * Represents one sticker asset at stickersV2/<packName>/<fileName> and turns it into bitmaps.
 * Raster assets are decoded with BitmapFactory in two passes to a sampled size, SVG assets are
 * rendered onto a canvas, and mask stickers pass through BitmapUtils.toMask either way.
 * getCachedBitmap prefers a PNG thumbnail named cacheName in the sticker thumbnails folder and
 * otherwise decodes the asset at 128 px, or 256 px on tablets. saveCacheAsync writes such a
 * thumbnail on a new thread, and both cache methods are synchronized on the instance so a save and
 * a read never overlap.
 */
package app.pending;

import app.editor.WorkPaths;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.caverock.androidsvg.SVG;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.FileUtil;

public class Sticker {
    public boolean loaded;
    public boolean ready;
    public String fileName;
    public String packName;
    public boolean isMask;
    /**
     * Set from the file extension by checkSvg, and chooses SVG rendering over BitmapFactory
     * decoding.
     */
    public boolean isSvg = false;

    private String cacheName;

    public Sticker(String fileName, String packName, boolean isMask) {
        this.fileName = fileName;
        this.packName = packName;
        this.isMask = isMask;
        // buildCacheName reads isMask, so isMask must be assigned first. For example, pack "cats",
        // file "a.png" and isMask false give "cats_n_a.png", so mask and non-mask uses of one file
        // cache separately.
        this.cacheName = packName + "_" + buildCacheName();
        this.loaded = false;
        this.ready = false;
        this.checkSvg();
    }

    private synchronized void saveCache(Context context, Bitmap thumb) {
        try {
            File thumbFolder = new File(WorkPaths.stickerThumbnailsPath(context));
            if (!thumbFolder.exists()) thumbFolder.mkdir();
            File thumbFile = new File(thumbFolder, cacheName);
            // An existing thumbnail is never overwritten. Exceptions are printed and dropped, so a
            // failed save only leaves the cache empty.
            if (!thumbFile.exists()) {
                FileOutputStream out = new FileOutputStream(thumbFile);
                thumb.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean checkSvg() {
        // The extension check is case-insensitive, so "A.SVG" counts; a null fileName leaves isSvg
        // false.
        if (this.fileName != null) {
            if (this.fileName.toLowerCase().endsWith(".svg")) this.isSvg = true;
            else this.isSvg = false;
        }
        return isSvg;
    }

    private String buildCacheName() {
        if (isMask) return "m_" + this.fileName;
        else return "n_" + this.fileName;
    }

    private Bitmap loadBitmap(Context context, int maxsize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap thumb;

        // The bounds-only pass reads the asset's dimensions without allocating pixels, to choose
        // an inSampleSize of at least 1 for the real decode.
        options.inJustDecodeBounds = true;
        try {
            String path = "stickersV2/" + packName + "/" + fileName;
            InputStream is = context.getResources().getAssets().open(path);
            thumb = BitmapFactory.decodeStream(is, null, options);

            int inSample = BitmapUtils.calculateBitmapScale(options.outWidth, options.outHeight, maxsize);

            options.inSampleSize = inSample >= 1 ? inSample : 1;

            if (thumb != null) {
                thumb.recycle();
            }
            is.close();

            // The asset is reopened because the bounds pass has already consumed the first stream.
            options.inJustDecodeBounds = false;
            is = context.getResources().getAssets().open(path);
            thumb = BitmapFactory.decodeStream(is, null, options);
            is.close();

            // toMask returns a new bitmap, so the decoded original is recycled. If decoding
            // returned null, the resulting exception is caught below and null is returned.
            if (isMask) {
                Bitmap originImage = thumb;
                thumb = BitmapUtils.toMask(originImage);
                originImage.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
            thumb = null;
        }

        return thumb;
    }

    private Bitmap loadSvgBitmap(Context context, int maxsize) {
        Bitmap thumb = null;
        try {
            String path = "stickersV2/" + packName + "/" + fileName;
            SVG svg = SVG.getFromAsset(context.getAssets(), path);

            float w = maxsize;
            float h = maxsize;
            // Fits the drawing inside a maxsize square while keeping its aspect ratio: with
            // maxsize 256, ratio 2 gives 256x128 and ratio 0.5 gives 128x256.
            float ratio = svg.getDocumentAspectRatio();

            if (ratio > 1) h = maxsize / ratio;
            else w = maxsize * ratio;

            int width = Math.round(w);
            int height = Math.round(h);
            svg.setDocumentWidth(width);
            svg.setDocumentHeight(height);
            thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumb);
            canvas.drawARGB(0, 255, 255, 255);
            svg.renderToCanvas(canvas);

            if (isMask) {
                Bitmap originImage = thumb;
                thumb = BitmapUtils.toMask(originImage);
                originImage.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
            thumb = null;
        }

        return thumb;
    }

    private Bitmap loadDefaultBitmap(Context context) {
        int size = 128;
        if (DisplayUtils.isTablet(context)) size = 256;
        if (isSvg) return loadSvgBitmap(context, size);
        else return loadBitmap(context, size);
    }

    public void saveCacheAsync(final Context context, final Bitmap thumb) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                saveCache(context, thumb);
            }
        });
        t.start();
    }

    public Bitmap getBitmap(Context context, int size) {
        if (isSvg) return loadSvgBitmap(context, size);
        else return loadBitmap(context, size);
    }

    public String getCacheName() {
        return cacheName;
    }

    /**
     * A cached file is used only if it decodes and BitmapUtils.isUsable accepts it. Otherwise the
     * file is deleted and the asset is decoded at the default size, and that result is not written
     * back here.
     */
    public synchronized Bitmap getCachedBitmap(Context context) {

        Bitmap thumb = null;
        boolean success = false;
        File folder = null;
        folder = new File(WorkPaths.stickerThumbnailsPath(context));
        File file = new File(folder, cacheName);

        if (file.exists()) {
            thumb = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (BitmapUtils.isUsable(thumb)) success = true;
            else file.delete();
        }

        if (success) return thumb;
        else return loadDefaultBitmap(context);
    }
}
