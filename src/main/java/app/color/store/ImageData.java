/*
 * Holds one still picture's source, orientation, background and crop settings, and turns it into
 * the fixed-aspect JPEGs used for rendering. readDimensions runs first: it stores the rotation and
 * the displayed size. decodeSampledBitmap and getBlurredBitmap apply that rotation after their
 * two-pass sampled decode. makeAutoBorderImage pads the picture onto a solid or blurred background
 * at the ratio from EditorConfig, while makeZoomedImage places the cropRect region instead once a
 * zoom state exists; both set cutUri, the output size and the thumbnail. saveScaledBitmap rescales
 * cutUri into resizedUri, which extractFrames copies once per video frame.
 */
package app.color.store;

import app.editor.CropState;
import app.editor.StringIds;
import app.editor.WorkPaths;

import app.border.ui.DialogUtils;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.FileHelper;
import com.obletix.data.ImageCutData;
import com.obletix.help.BitmapHelper;
import app.device.DeviceInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageData {
    public String name;
    public Uri sourceUri;
    public Uri cutUri;
    /**
     * Rotation in degrees, read by readDimensions and advanced by rotateImage; every decode in
     * this class applies it to the bitmap it returns.
     */
    private int rotation = 0;
    public int backgroundColor = -16777216;
    /**
     * Overwritten with backgroundColor, together with bottomColor, when the zoom screen is opened.
     */
    public int topColor = -16777216;
    public int bottomColor = -16777216;
    public boolean useBlurBackground = false;
    /**
     * Copy of useBlurBackground taken when the zoom screen is opened.
     */
    public boolean lastUseBlur = false;
    public String title = null;
    /**
     * Source size with rotation already applied; the output fields start equal to these and are
     * replaced by the size of each generated cut image.
     */
    private int pixelCount = 0;
    private int imageWidth = 0;
    private int imageHeight = 0;
    private float aspectRatio = 1f;
    /**
     * Time this picture occupies in the video; extractFrames turns it into a frame count.
     */
    public int totalDurationMs = 1500;
    /**
     * Crop region (cut fields), output size (new fields) and placement (draw fields) in pixels of
     * the decoded bitmap; read only by makeZoomedImage.
     */
    public ImageCutData cropRect = new ImageCutData();
    public Bitmap thumbnail;
    public Uri resizedUri;
    private RenderOptions listener;
    /**
     * Recorded by extractFrames for the frame sequence it last wrote.
     */
    private String framesDir;
    private int frameStart;
    private int outputPixels = 0;
    private int outputWidth = 0;
    private int outputHeight = 0;
    /**
     * Null until set or lazily created; makeZoomedImage needs it with a non-null position before
     * it will use cropRect.
     */
    private CropState zoomState;

    /**
     * Scales the bitmap to cover the whole canvas and centers it, letting one axis overflow. A
     * bitmap wider than targetRatio is fitted by height. Example: canvas 1000x1000, targetRatio 1
     * and a 512x256 bitmap give scale 1000/256 ≈ 3.9, so the bitmap is drawn 2000 wide and 500 px
     * spill off each side. The fit is exact only when targetRatio equals the canvas ratio.
     */
    private void drawBitmapCentered(Canvas canvas, Bitmap bitmap, float targetRatio, Paint paint) {
        float canvasW = canvas.getWidth();
        float canvasH = canvas.getHeight();
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float imageRatio = bw / bh;
        float scale = imageRatio > targetRatio ? canvasH / bh : canvasW / bw;
        Matrix matrix = new Matrix();
        matrix.reset();
        // Moving the bitmap's center to the origin makes the scale act about that center; the last
        // translate then places it on the canvas center.
        matrix.postTranslate(-bw / 2.0F, -bh / 2.0F);
        matrix.postScale(scale, scale);
        matrix.postTranslate(canvasW / 2.0F, canvasH / 2.0F);
        canvas.drawBitmap(bitmap, matrix, paint);
    }

    /**
     * Null-tolerant close that only logs a failure, so finally blocks can call it whether or not
     * the stream was already closed and cleared.
     */
    private static void closeStream(InputStream stream) {
        if (stream == null) {
            return;
        }
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the image-load error with an OK button whose empty handler just lets the dialog
     * dismiss; it must run on the UI thread, which ShowErrorRunnable provides.
     */
    final void showErrorDialog(Activity activity) {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        int okayId = StringIds.ok;
        builder.setPositiveButton(okayId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        int messageId = StringIds.imageLoadError;
        String message = activity.getString(messageId);
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Decodes only the header (inJustDecodeBounds), so no pixel memory is allocated, then stores
     * rotation, displayed size and aspect ratio. Returns false on any exception, such as a URI
     * that cannot be opened.
     */
    public boolean readDimensions(Context context, RenderOptions listener) {
        this.listener = listener;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            ContentResolver resolver = context.getContentResolver();
            InputStream stream = resolver.openInputStream(sourceUri);
            BitmapFactory.decodeStream(stream, null, options);
            stream.close();
            int w = options.outWidth;
            int h = options.outHeight;
            int rot = BitmapUtils.readRotation(context, sourceUri);
            rotation = rot;
            // Only 90 and 270 swap the sides so the sizes match the displayed
            // orientation. Example: 4000x3000 with 90 becomes 3000x4000, with aspect 0.75.
            if (rot % 180 != 0) {
                int temp = w;
                w = h;
                h = temp;
            }
            pixelCount = w * h;
            imageWidth = w;
            imageHeight = h;
            float aspect = (float) w / h;
            aspectRatio = aspect;
            // The output size starts as the source size until a make method produces a cut image.
            outputPixels = pixelCount;
            outputWidth = w;
            outputHeight = h;
            boolean success = true;
            return success;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Two passes over the URI: the first reads only the bounds so calculateBitmapScale can pick a
     * sample size for maxSize, and the second decodes at that sample. maxSize is 1024 on devices
     * with two or fewer cores and 2048 otherwise. On an exception, whatever was decoded so far is
     * returned, possibly null.
     */
    public Bitmap decodeSampledBitmap(Context context) {
        int cores = DeviceInfo.getCoreCount();
        int maxSize = cores <= 2 ? 1024 : 2048;
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            BitmapFactory.Options sizeOpts = new BitmapFactory.Options();
            sizeOpts.inJustDecodeBounds = true;
            ContentResolver resolver = context.getContentResolver();
            stream = resolver.openInputStream(sourceUri);
            BitmapFactory.decodeStream(stream, null, sizeOpts);
            int sample = BitmapHelper.calculateBitmapScale(sizeOpts, maxSize);
            stream.close();
            // Cleared after closing so the finally block has nothing left to close.
            stream = null;

            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inJustDecodeBounds = false;
            decodeOpts.inSampleSize = sample;
            resolver = context.getContentResolver();
            stream = resolver.openInputStream(sourceUri);
            bitmap = BitmapFactory.decodeStream(stream, null, decodeOpts);
            // Uses the rotation stored by readDimensions; without that call it stays 0 and the
            // bitmap is returned unrotated.
            if (rotation != 0) {
                Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, rotation);
                // If recycling the unrotated bitmap throws, the rotated copy is still returned and
                // the finally block closes the stream.
                try {
                    bitmap.recycle();
                    bitmap = rotated;
                } catch (Exception e) {
                    e.printStackTrace();
                    return rotated;
                }
            }
            stream.close();
            stream = null;
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        } finally {
            closeStream(stream);
        }
        return bitmap;
    }

    /**
     * Decodes like decodeSampledBitmap but with the caller's maxSize, then blurs the result with a
     * RenderScript blur of radius 8 (the intrinsic accepts at most 25). A smaller maxSize gives a
     * smaller source, so the fixed radius blurs more relative to the picture; callers here pass
     * 512.
     */
    public Bitmap getBlurredBitmap(Context context, int maxSize) {
        Log.i("ImageData", "getBluredBitmap");
        Bitmap bitmap = null;
        InputStream stream = null;
        try {
            BitmapFactory.Options sizeOpts = new BitmapFactory.Options();
            sizeOpts.inJustDecodeBounds = true;
            ContentResolver resolver = context.getContentResolver();
            stream = resolver.openInputStream(sourceUri);
            BitmapFactory.decodeStream(stream, null, sizeOpts);
            int sample = BitmapHelper.calculateBitmapScale(sizeOpts, maxSize);
            stream.close();
            stream = null;

            BitmapFactory.Options decodeOpts = new BitmapFactory.Options();
            decodeOpts.inJustDecodeBounds = false;
            decodeOpts.inSampleSize = sample;
            resolver = context.getContentResolver();
            stream = resolver.openInputStream(sourceUri);
            bitmap = BitmapFactory.decodeStream(stream, null, decodeOpts);
            if (rotation != 0) {
                Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, rotation);
                try {
                    bitmap.recycle();
                    bitmap = rotated;
                } catch (Exception e) {
                    e.printStackTrace();
                    return rotated;
                }
            }
            stream.close();
            stream = null;

            if (bitmap != null) {
                Bitmap output = bitmap;
                RenderScript rs = RenderScript.create(context);
                Allocation input = Allocation.createFromBitmap(rs, output);
                Allocation out = Allocation.createTyped(rs, input.getType());
                // U8_4 matches the four bytes per pixel of the default ARGB_8888 decode.
                ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                script.setRadius(8.0F);
                script.setInput(input);
                script.forEach(out);
                // The blurred pixels are written back into the decoded bitmap, so no second bitmap
                // is returned; every RenderScript object is destroyed afterwards.
                out.copyTo(bitmap);
                script.destroy();
                input.destroy();
                out.destroy();
                rs.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        } finally {
            closeStream(stream);
        }
        return bitmap;
    }

    /**
     * Fills the frame sequence by copying the single resized JPEG once per frame, numbered from
     * firstFrameNumber. count = round(duration / 1000 * fps): the default 1500 ms at 25 fps is
     * 37.5, which rounds to 38 copies. framesDir is joined by plain concatenation, so it must end
     * with a separator. Returns the number of frames written, 0 when the resized file is absent,
     * or -1 if a copy fails.
     */
    public int extractFrames(String framesDir, int firstFrameNumber, float fps, MediaSource.ProgressListener listener) {
        this.framesDir = framesDir;
        this.frameStart = firstFrameNumber;
        int duration = totalDurationMs;
        int count = Math.round((float) duration / 1000.0F * fps);
        int progress = 0;
        // resizedUri must already be set by saveScaledBitmap; a null value throws here, outside
        // the try.
        File sourceFile = new File(resizedUri.getPath());
        if (!sourceFile.exists()) {
            return progress;
        }
        try {
            for (int i = 0; i < count; ++i) {
                String frameName = AppUtils.zeroPad4(firstFrameNumber + i);
                String framePath = framesDir + "image-" + frameName + ".jpeg";
                File frameFile = new File(framePath);
                FileHelper.copyFile(sourceFile, frameFile);
                Log.i("ImageData", "getFramesForRender copy: " + framePath);
                progress = i + 1;
                // Percentage of frames finished before this one; with 38 frames, i = 19 reports
                // 50.
                int pct = Math.round((float) i * 100 / count);
                if (pct > 100) {
                    pct = 100;
                }
                listener.onProgress(pct);
            }
            return progress;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getOutputHeight() {
        return outputHeight;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public int getPixelCount() {
        return pixelCount;
    }

    public int getOutputPixels() {
        return outputPixels;
    }

    public int getOutputWidth() {
        return outputWidth;
    }

    /**
     * Falls back to name on the first call and caches it in title, so later changes to name are
     * not picked up.
     */
    public String getTitle() {
        String t = title;
        if (t != null) {
            return t;
        }
        title = name;
        return title;
    }

    /**
     * Decodes from the resized file on every call; the cached thumbnail field is not used here.
     */
    public Bitmap getThumbnail(int targetWidth) {
        return BitmapUtils.decodePathScaled(resizedUri.getPath(), 0, 1024);
    }

    public CropState getZoomState() {
        if (zoomState == null) {
            zoomState = new CropState();
        }
        return zoomState;
    }

    /**
     * Decoding happens on a new thread; RenderTask then posts either the zoom screen or the error
     * dialog back to the UI thread.
     */
    public void startZoomActivity(Activity activity, boolean mixedTypes) {
        EditorConfig prefs = EditorConfig.getInstance(false);
        RenderTask task = new RenderTask(this, activity, prefs, mixedTypes);
        Thread thread = new Thread(task);
        thread.start();
    }

    /**
     * Letterboxes the sampled picture to the ratio chosen by prefs.cropLeft, keeping the picture
     * unscaled and extending the short axis. Example with target ratio 1: a 1000x2000 source gives
     * a 2000x2000 canvas with offLeft 500, and a 2000x1000 source gives 2000x2000 with offTop 500.
     * Returns false when decoding yields null or any exception occurs.
     */
    public boolean makeAutoBorderImage(Context context) {
        Log.i("ImageData", "makeCutAndThumnbnailAutoBorder");
        boolean success = false;
        EditorConfig prefs = EditorConfig.getInstance(false);
        try {
            Bitmap src = decodeSampledBitmap(context);
            int aspect = prefs.cropLeft;
            float targetRatio = EditorConfig.aspectRatioFor(aspect);
            if (src != null) {
                float srcW = src.getWidth();
                float srcH = src.getHeight();
                float dstW;
                float dstH;
                int offLeft;
                int offTop;
                if (targetRatio > srcW / srcH) {
                    float newDstH = srcH;
                    dstW = newDstH * targetRatio;
                    offLeft = (int) ((dstW - srcW) / 2.0);
                    offTop = 0;
                    dstH = newDstH;
                } else {
                    dstH = srcW / targetRatio;
                    offTop = (int) ((dstH - srcH) / 2.0);
                    offLeft = 0;
                    dstW = srcW;
                }
                outputHeight = (int) Math.round(dstH);
                outputWidth = (int) Math.round(dstW);
                outputPixels = outputHeight * outputWidth;
                Bitmap dst = Bitmap.createBitmap((int) Math.round(dstW), (int) Math.round(dstH), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dst);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                // The background is filled first, the optional blur covers it, and the picture is
                // drawn last so it stays on top.
                paint.setColor(backgroundColor);
                canvas.drawRect(0.0F, 0.0F, dstW, dstH, paint);
                if (useBlurBackground) {
                    Bitmap blurred = getBlurredBitmap(context, 512);
                    drawBitmapCentered(canvas, blurred, targetRatio, paint);
                }
                canvas.drawBitmap(src, offLeft, offTop, paint);
                float thumbW;
                float thumbH;
                // The thumbnail's longer side is 512; a canvas with ratio 0.5 gives a 256x512
                // thumbnail.
                if (dstH > dstW) {
                    thumbH = 512.0F;
                    thumbW = targetRatio * 512.0F;
                } else {
                    thumbW = 512.0F;
                    thumbH = 512.0F / targetRatio;
                }
                String outputDir = WorkPaths.cutImagesPath(context);
                File dir = new File(outputDir);
                dir.mkdirs();
                // A timestamp plus a random suffix from 100 to 999 names a new file on each call,
                // so earlier cut images are not overwritten.
                String fileName = AppUtils.timestampWithMillis() + AppUtils.randomInt(100, 999) + ".jpg";
                File outFile = new File(dir, fileName);
                FileOutputStream fos = new FileOutputStream(outFile);
                try {
                    android.graphics.Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                    dst.compress(format, 90, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                Uri uri = Uri.fromFile(outFile);
                this.cutUri = uri;
                Bitmap thumbBitmap = BitmapUtils.scaleBitmap(dst, (int) Math.round(thumbW), (int) Math.round(thumbH));
                // The new thumbnail is stored in the field before the old one is released.
                Bitmap previous = thumbnail;
                thumbnail = thumbBitmap;
                // When an old thumbnail exists, the working bitmaps are recycled, and the old
                // thumbnail is recycled on a separate thread after a 500 ms sleep, followed by a
                // GC request.
                if (previous != null) {
                    final Bitmap previousRef = previous;
                    try {
                        dst.recycle();
                        src.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(500);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            previousRef.recycle();
                            System.gc();
                        }
                    });
                    thread.start();
                }
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Uses the zoom editor's crop when a zoom state with a position exists; otherwise it falls
     * back to makeAutoBorderImage. The cut region is copied from the sampled bitmap and drawn at
     * drawX/drawY on a newWidth x newHeight canvas over the background and the optional blur. The
     * result is saved as a quality-90 JPEG and thumbnailed to at most 512. Returns false if
     * decoding yields null or writing fails.
     */
    public boolean makeZoomedImage(Context context) {
        Log.i("ImageData", "makeCutAndThumnbnailWithZoom");
        boolean success = false;
        EditorConfig prefs = EditorConfig.getInstance(false);
        CropState zs = zoomState;
        boolean returnSimple = zs == null || zs.position == null;
        Log.i("ImageData", "returnSimple: " + returnSimple);
        if (returnSimple) {
            return makeAutoBorderImage(context);
        }
        try {
            int aspect = prefs.cropLeft;
            float targetRatio = EditorConfig.aspectRatioFor(aspect);
            Bitmap src = decodeSampledBitmap(context);
            if (src == null) {
                return success;
            }
            // The cut fields must lie inside the decoded, rotated bitmap; Bitmap.createBitmap
            // throws IllegalArgumentException otherwise, and this method catches only IOException.
            int cx = cropRect.cutX;
            int cy = cropRect.cutY;
            int cw = cropRect.cutWidth;
            int ch = cropRect.cutHeight;
            Bitmap crop = Bitmap.createBitmap(src, cx, cy, cw, ch);
            float dstW = cropRect.newWidth;
            float dstH = cropRect.newHeight;
            outputHeight = (int) Math.round(dstH);
            outputWidth = (int) Math.round(dstW);
            outputPixels = outputHeight * outputWidth;
            Bitmap dst = Bitmap.createBitmap((int) Math.round(dstW), (int) Math.round(dstH), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(dst);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawRect(0.0F, 0.0F, dstW, dstH, paint);
            Bitmap blurred = null;
            if (useBlurBackground) {
                blurred = getBlurredBitmap(context, 512);
                if (blurred != null) {
                    float bw = blurred.getWidth();
                    float bh = blurred.getHeight();
                    float bratio = bw / bh;
                    // Same cover scaling as drawBitmapCentered, measured against the destination
                    // size.
                    float scale = bratio > targetRatio ? dstH / bh : dstW / bw;
                    Matrix matrix = new Matrix();
                    matrix.reset();
                    matrix.postTranslate(-bw / 2.0F, -bh / 2.0F);
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(dstW / 2.0F, dstH / 2.0F);
                    canvas.drawBitmap(blurred, matrix, paint);
                }
            }
            float cutLeft = cropRect.drawX;
            float cutTop = cropRect.drawY;
            canvas.drawBitmap(crop, cutLeft, cutTop, paint);
            String outputDir = WorkPaths.cutImagesPath(context);
            File dir = new File(outputDir);
            dir.mkdirs();
            String fileName = AppUtils.timestampWithMillis() + AppUtils.randomInt(100, 999) + ".jpg";
            File outFile = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(outFile);
            try {
                android.graphics.Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                dst.compress(format, 90, fos);
                fos.flush();
            } finally {
                fos.close();
            }
            Uri uri = Uri.fromFile(outFile);
            this.cutUri = uri;
            Bitmap thumbBitmap = BitmapUtils.scaleBitmapToMax(dst, 512);
            Bitmap previous = thumbnail;
            thumbnail = thumbBitmap;
            // All working bitmaps and the old thumbnail are recycled right away here, unlike the
            // delayed release in makeAutoBorderImage.
            dst.recycle();
            if (blurred != null) {
                blurred.recycle();
            }
            if (crop != null) {
                crop.recycle();
            }
            if (src != null) {
                src.recycle();
            }
            if (previous != null) {
                previous.recycle();
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Makes the next makeZoomedImage fall back to the auto-border layout.
     */
    public void clearZoomState() {
        zoomState = null;
    }

    /**
     * Loads the current cut image and rescales it only when its width differs from the requested
     * width; height alone is not compared. The result is saved as a new JPEG in the resized
     * folder, and its URI becomes resizedUri. cutUri must have been set by a make method first.
     */
    public boolean saveScaledBitmap(Context context, int width, int height) {
        Bitmap src = BitmapUtils.loadBitmap(context, cutUri);
        if (src.getWidth() != width) {
            Bitmap scaled = BitmapUtils.scaleBitmap(src, width, height);
            src.recycle();
            src = scaled;
        }
        boolean ok = false;
        if (src != null) {
            String outDir = WorkPaths.resizedCutImagesPath(context);
            File d = new File(outDir);
            d.mkdirs();
            String name = AppUtils.timestampWithMillis() + AppUtils.randomInt(100, 999) + ".jpg";
            File out = new File(outDir, name);
            ok = BitmapUtils.saveBitmap(src, out, Bitmap.CompressFormat.JPEG);
            Uri u = Uri.fromFile(out);
            resizedUri = u;
        }
        return ok;
    }

    /**
     * Advances rotation by 90 and wraps it, so 270 becomes 0. It drops the zoom state, because its
     * crop no longer matches, and rebuilds the auto-border image, whose decode uses the new
     * rotation. aspectRatio is inverted, so 0.75 becomes about 1.33. Returns the new rotation.
     */
    public int rotateImage(Context context) {
        rotation += 90;
        rotation %= 360;
        clearZoomState();
        makeAutoBorderImage(context);
        float inv = 1.0F / aspectRatio;
        aspectRatio = inv;
        return rotation;
    }

    /**
     * A state with a non-null position switches makeZoomedImage to the cropRect layout.
     */
    public void setZoomState(CropState state) {
        zoomState = state;
    }
}
