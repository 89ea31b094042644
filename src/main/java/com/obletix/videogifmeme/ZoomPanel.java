/*
 * Custom view that shows a bitmap inside a crop rectangle of aspect cutRatio, lets the user drag
 * it with one finger and pinch-zoom it with two, and shades everything outside the rectangle. On
 * the first draw onDraw derives the crop rectangle from the view size, and drawImage centers and
 * fits the image unless setImage restored a saved position. After each draw the offset, scale and
 * minimum scale are written into the CropState passed to setImage. getCutBitmap renders the crop
 * area into a new bitmap and records the cut geometry in the media source's cropRect;
 * getCutThumbAndSaveToStorage stores that bitmap as a JPEG and returns a 256 px wide thumbnail.
 * setCutRatio and setImage must be called before the first draw.
 */
package com.obletix.videogifmeme;

import com.obletix.data.ImageCutData;
import app.color.store.ImageData;
import app.color.store.Vector2;
import app.editor.ColorRes;
import app.editor.CropState;
import app.editor.PointerTracker;
import app.editor.WorkPaths;
import app.util.AppUtils;
import app.util.DisplayUtils;
import app.util.FloatUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ZoomPanel extends View {
    private float borderWidth = 2.0f;

    /**
     * Source image supplied by setImage; recycleBitmaps recycles it, so the view effectively owns
     * it.
     */
    private Bitmap bitmap;

    private Matrix matrix;
    /**
     * Image center in view coordinates; drawImage translates the bitmap's center to this point.
     */
    private Vector2 offset;
    private float scale;
    /**
     * Angle in radians, converted to degrees when building the draw matrix.
     */
    private float rotation;
    private Paint bitmapPaint;
    private Paint shadePaint;
    private Paint borderPaint;
    private PointerTracker touchTracker;
    private Context context;

    /**
     * Set by setImage when the CropState has no saved position; drawImage then centers and fits
     * the image once.
     */
    private boolean needsCenter;
    /**
     * True until the first onDraw computes the crop rectangle; while true getCutBitmap returns
     * null.
     */
    private boolean needsFit;
    /**
     * Scale at which the image exactly fits the crop rectangle; pinch zoom keeps scale above it
     * and at most four times it.
     */
    private float minScale;

    /**
     * Crop rectangle in view pixels, computed once in onDraw.
     */
    private float cropLeft;
    private float cropTop;
    private float cropRight;
    private float cropBottom;
    private float cropWidth;
    /**
     * Height of the crop rectangle in view pixels.
     */
    private float fitHeight;

    private int viewWidth;
    private int viewHeight;

    /**
     * Crop width divided by crop height.
     */
    private float cutRatio;

    private int bitmapWidth;
    private int bitmapHeight;

    /**
     * Persisted view state: position holds the offset object itself, offsetX the scale and offsetY
     * minScale.
     */
    private CropState zoomData;
    /**
     * Blurred copy of the media source, at most 512 px as requested, built lazily and shared by
     * drawThumb and getCutBitmap.
     */
    private Bitmap thumbBitmap;

    private ImageData mediaSource;

    /**
     * When false, clampOffset leaves that axis alone after a gesture.
     */
    private boolean horizontalLock = true;
    private boolean verticalLock = true;

    /**
     * Maps the crop rectangle from view pixels back into bitmap pixels: the gap between each image
     * edge and crop edge is divided by scale. Example with scale 0.5 and a 1000 px wide bitmap: an
     * image left edge at x 10 and crop left 0 gives leftCrop 20 bitmap px, so nothing is cut on
     * the left and the copy is drawn 20 px in; an image left edge at -50 gives -100, so 100 source
     * px are skipped and drawn at 0. Returns null before the first draw or without an image.
     */
    public Bitmap getCutBitmap() {
        Bitmap bitmap = null;
        if (!needsFit && this.bitmap != null) {

            Vector2[] bounds = Vector2.computeRotatedCorners(offset, bitmapWidth, bitmapHeight, scale, scale, rotation);
            Vector2 leftTop = bounds[0];
            Vector2 rightTop = bounds[1];
            Vector2 leftBottom = bounds[2];
            Vector2 rightBottom = bounds[3];

            float topCrop = leftTop.getY() - cropTop;
            float leftCrop = leftTop.getX() - cropLeft;
            float rightCrop = cropRight - rightTop.getX();
            float bottomCrop = cropBottom - leftBottom.getY();

            float leftCropScaled = leftCrop / this.scale;
            float rightCropScaled = rightCrop / this.scale;
            float topCropScaled = topCrop / this.scale;
            float bottomCropScaled = bottomCrop / this.scale;

            float leftPad = 0f;
            float rightPad = 0f;
            float topPad = 0f;
            float bottomPad = 0f;
            float leftOffset = leftCropScaled;
            float topOffset = topCropScaled;
            // Output size equals the crop size in bitmap pixels: the bitmap plus any gaps, minus
            // any overhang.
            float outputWidth = bitmapWidth + leftCropScaled + rightCropScaled;
            float outputHeight = bitmapHeight + topCropScaled + bottomCropScaled;

            leftPad = 0f - leftCropScaled;
            if (leftPad < 0) {
                leftPad = 0f;
            }

            // Width of source to copy: what remains after the left skip plus the (usually
            // negative) right overhang, capped so it never runs past the bitmap's right edge; e.g.
            // 1000 - 100 - 60 = 840.
            rightPad = bitmapWidth - leftPad + rightCropScaled;
            if (rightPad > bitmapWidth - leftPad) {
                rightPad = bitmapWidth - leftPad;
            }

            topPad = 0f - topCropScaled;
            if (topPad < 0) {
                topPad = 0f;
            }

            bottomPad = bitmapHeight - topPad + bottomCropScaled;
            if (bottomPad > bitmapHeight - topPad) {
                bottomPad = bitmapHeight - topPad;
            }


            if (leftOffset < 0) {
                leftOffset = 0;
            }

            if (topOffset < 0) {
                topOffset = 0;
            }

            // Writes into the media source's shared cropRect, so the caller can reproduce the same
            // cut elsewhere.
            ImageCutData cutRect = mediaSource.cropRect;
            cutRect.cutX = Math.round(leftPad);
            cutRect.cutY = Math.round(topPad);
            cutRect.cutWidth = Math.round(rightPad);
            cutRect.cutHeight = Math.round(bottomPad);

            cutRect.newWidth = outputWidth;
            cutRect.newHeight = outputHeight;
            cutRect.drawX = leftOffset;
            cutRect.drawY = topOffset;

            Bitmap cutOut = Bitmap.createBitmap(this.bitmap, cutRect.cutX, cutRect.cutY, cutRect.cutWidth, cutRect.cutHeight);

            bitmap = Bitmap.createBitmap(Math.round(outputWidth), Math.round(outputHeight), Bitmap.Config.ARGB_8888);

            Canvas canv = new Canvas(bitmap);

            Paint boxPaint = new Paint();
            boxPaint.setStyle(Paint.Style.FILL);

            int col = Color.BLACK;

            if (mediaSource != null) {
                col = mediaSource.topColor;
            }

            boxPaint.setColor(col);

            // Fills the output with the media source's topColor, black when there is none, so
            // uncovered gaps show that color.
            canv.drawRect(0, 0, outputWidth, outputHeight, boxPaint);


            //draw thumb
            if (mediaSource != null && mediaSource.lastUseBlur) {
                if (this.thumbBitmap == null) {
                    int maxSize = 512;
                    this.thumbBitmap = mediaSource.getBlurredBitmap(context, maxSize);
                }

                if (this.thumbBitmap != null) {
                    float bw = this.thumbBitmap.getWidth();
                    float bh = this.thumbBitmap.getHeight();

                    float scale = 1f;
                    // Cover fit: the blurred thumbnail is scaled on the axis that makes it fill
                    // the whole output and centered, so any excess is clipped by the bitmap
                    // bounds.
                    if (bw / bh > cutRatio) {
                        //thumb is wider than the cut, so use height to fill out
                        scale = outputHeight / bh;
                    } else {
                        //otherwise use width to fill out
                        scale = outputWidth / bw;
                    }

                    Matrix thumbMatrix = new Matrix();
                    thumbMatrix.reset();

                    thumbMatrix.postTranslate(-bw / 2f, -bh / 2f);
                    thumbMatrix.postScale(scale, scale);
                    thumbMatrix.postTranslate(outputWidth / 2f, outputHeight / 2f);

                    canv.drawBitmap(this.thumbBitmap, thumbMatrix, this.bitmapPaint);
                }
            }


            // Drawn last at the gap offsets so the real image sits over the fill and blur.
            canv.drawBitmap(cutOut, leftOffset, topOffset, bitmapPaint);
        }

        return bitmap;
    }

    /**
     * Needs the view to have been drawn at least once, since getCutBitmap returns null before
     * that.
     */
    public Bitmap getCutThumbAndSaveToStorage() throws Exception {
        Bitmap cutBitmap = getCutBitmap();

        String cutPath = WorkPaths.cutImagesPath(context);

        File folder = new File(cutPath);
        folder.mkdirs();

        // File name combines a millisecond timestamp with a random three-digit number, making
        // clashes within one millisecond unlikely.
        String fileName = AppUtils.timestampWithMillis() + AppUtils.randomInt(100, 999) + ".jpg";

        File targetFile = new File(folder, fileName);

        FileOutputStream out = new FileOutputStream(targetFile);
        try {
            // JPEG at quality 90; closing sits in finally so the stream is released even if
            // compress throws.
            cutBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } finally {
            out.close();
        }
        mediaSource.cutUri = Uri.fromFile(targetFile);

        int width = cutBitmap.getWidth();
        int height = cutBitmap.getHeight();

        // Scales to 256 px wide keeping aspect, e.g. 1080 x 1920 becomes 256 x 455.
        int scaleSize = 256;
        float scale = (float) scaleSize / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);

        Bitmap thumb = Bitmap.createBitmap(cutBitmap, 0, 0, width, height, matrix, false);

        // The full cut bitmap is recycled once the thumbnail exists; only the file and the
        // thumbnail remain.
        cutBitmap.recycle();

        return thumb;
    }

    /**
     * Returns the stored CropState object itself, which onDraw keeps updating.
     */
    public CropState getZoomDataCopy() {
        return zoomData;
    }

    /**
     * bitmap must be non-null. A saved position is adopted as the same object, so later offset
     * changes also show up in zoomData.
     */
    public void setImage(Bitmap bitmap, ImageData mediaSource, CropState zoomData) {
        this.bitmap = bitmap;

        this.bitmapWidth = bitmap.getWidth();
        this.bitmapHeight = bitmap.getHeight();
        this.zoomData = zoomData;
        this.mediaSource = mediaSource;

        if (zoomData.position != null) {
            offset = zoomData.position;
            scale = zoomData.offsetX;
            minScale = zoomData.offsetY;
        } else {
            needsCenter = true;
        }
    }


    public void setVerticalLock(boolean verticalLock) {
        this.verticalLock = verticalLock;
    }

    public void setHorizontalLock(boolean horizontalLock) {
        this.horizontalLock = horizontalLock;
    }


    public ZoomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        Log.i("ZoomPanel", "ZoomPanel");

        // Skips setup in the layout editor preview, where only the view shell is needed.
        if (!isInEditMode()) {
            this.context = context;

            this.bitmapPaint = new Paint();
            this.bitmapPaint.setStyle(Paint.Style.FILL);
            this.bitmapPaint.setColor(Color.BLACK);

            this.shadePaint = new Paint();
            this.shadePaint.setStyle(Paint.Style.FILL);
            this.shadePaint.setColor(getResources().getColor(ColorRes.shade));


            this.borderPaint = new Paint();
            this.borderPaint.setStyle(Paint.Style.FILL);
            this.borderPaint.setColor(Color.GREEN);

            this.bitmap = null;
            this.matrix = new Matrix();
            this.offset = new Vector2();
            this.scale = 1;
            this.rotation = 0;

            this.touchTracker = new PointerTracker(2);

            this.needsCenter = false;
            this.needsFit = true;
            this.horizontalLock = true;
            this.verticalLock = true;

            // Border thickness of 2 dp converted to pixels for the current screen density.
            this.borderWidth = DisplayUtils.dpToPx(context, 2);
        }
    }


    // after the last pointer is lifted, push the image back so it covers the crop area
    private void clampOffset(MotionEvent event) {
        // getPointerCount still includes the pointer being lifted, so a count of 1 means the last
        // finger is going up.
        int action = (event.getAction() & MotionEvent.ACTION_MASK);
        int count = event.getPointerCount();


        if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP) {
            if (count == 1) {

                Vector2[] bounds = Vector2.computeRotatedCorners(offset, bitmapWidth, bitmapHeight, scale, scale, rotation);
                Vector2 leftTop = bounds[0];
                Vector2 rightTop = bounds[1];
                Vector2 leftBottom = bounds[2];
                Vector2 rightBottom = bounds[3];


                boolean leftOk = leftTop.getX() > cropLeft - 0f ? true : false;
                boolean rightOk = rightTop.getX() < cropRight - 0f ? true : false;
                boolean topOk = leftTop.getY() > cropTop + 0f ? true : false;
                boolean bottomOk = leftBottom.getY() < cropBottom - 0f ? true : false;

                float bitmapOutputWidth = rightTop.getX() - leftTop.getX();
                float bitmapOutputHeight = rightBottom.getY() - leftTop.getY();


                // Snapping applies only when the image is at least as large as the crop on that
                // axis; a smaller image is left where it is.
                boolean scaleHorizontalOk = bitmapOutputWidth + 0f >= cropWidth ? true : false;
                boolean scaleVerticalOk = bitmapOutputHeight + 0f >= fitHeight ? true : false;

                // If a gap shows on the left, shifts left by the gap so the edges line up, e.g.
                // image left 40 and crop left 0 moves offset x by -40; otherwise a gap on the
                // right is closed.
                if (horizontalLock && scaleHorizontalOk) {
                    if (leftOk) {
                        float diff = leftTop.getX() - cropLeft;
                        offset.set(offset.getX() - diff, offset.getY());
                    } else {
                        if (rightOk) {
                            float diff = cropRight - rightTop.getX();
                            offset.set(offset.getX() + diff, offset.getY());
                        }
                    }
                }

                if (verticalLock && scaleVerticalOk) {
                    if (topOk) {
                        float diff = rightTop.getY() - cropTop;
                        offset.set(offset.getX(), offset.getY() - diff);
                    } else {
                        if (bottomOk) {
                            float diff = cropBottom - leftBottom.getY();
                            offset.set(offset.getX(), offset.getY() + diff);
                        }
                    }
                }


                //check adjusted bounds
                bounds = Vector2.computeRotatedCorners(offset, bitmapWidth, bitmapHeight, scale, scale, rotation);
                leftTop = bounds[0];
                rightTop = bounds[1];
                leftBottom = bounds[2];
                rightBottom = bounds[3];

                // Edges within 0.01 px of the crop edge count as aligned.
                boolean leftMatch = FloatUtils.nearlyEqual(cropLeft, leftTop.getX(), 0.01f) ? true : false;
                boolean rightMatch = FloatUtils.nearlyEqual(rightTop.getX(), cropRight - 0f, 0.01f) ? true : false;
                boolean topMatch = FloatUtils.nearlyEqual(cropTop + 0f, leftTop.getY(), 0.01f) ? true : false;
                boolean bottomMatch = FloatUtils.nearlyEqual(leftBottom.getY(), cropBottom - 0f, 0.01f) ? true : false;


                // An axis whose edge now sits on the crop edge is recentered on the view middle,
                // using integer division, e.g. height 1081 gives y 540.
                if (verticalLock) {
                    if (topMatch || bottomMatch) {
                        offset.set(offset.getX(), viewHeight / 2);
                    }
                }


                if (horizontalLock) {
                    if (leftMatch || rightMatch) {
                        offset.set(viewWidth / 2, offset.getY());
                    }
                }
            }
        }
    }


    /**
     * Builds the matrix in order: center the bitmap at the origin, rotate, scale, then move the
     * center to offset.
     */
    private void drawImage(Canvas canvas) {

        if (bitmap != null) {
            if (needsCenter) {
                needsCenter = false;

                this.offset.set(viewWidth / 2, viewHeight / 2);

                float bitmapRatio = (float) bitmapWidth / bitmapHeight;
                // Fits inside the crop: a bitmap relatively wider than the crop is scaled to crop
                // width, otherwise to crop height. E.g. 2000 x 1000 with cutRatio 1 and crop width
                // 1080 gives scale 0.54 and a 1080 x 540 image.
                if (bitmapRatio > cutRatio) {
                    float scale = (float) cropWidth / bitmapWidth;
                    minScale = scale;
                    this.scale = scale;
                } else {
                    float scale = fitHeight / bitmapHeight;
                    minScale = scale;
                    this.scale = scale;
                }
            }

            matrix.reset();

            matrix.postTranslate(-bitmapWidth / 2f, -bitmapHeight / 2f);

            matrix.postRotate(radiansToDegrees(rotation));
            matrix.postScale(scale, scale);

            matrix.postTranslate(offset.getX(), offset.getY());

            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }
    }

    /**
     * Scales the blurred thumbnail so it covers the crop height or the view width, depending on
     * its aspect compared with cutRatio, and centers it in the view.
     */
    private void drawThumb(Canvas canvas) {
        if (this.thumbBitmap == null) {
            int maxSize = 512;
            this.thumbBitmap = mediaSource.getBlurredBitmap(context, maxSize);
        }

        if (thumbBitmap != null) {
            float vw = viewWidth;
            float vh = cropBottom - cropTop;
            float bw = thumbBitmap.getWidth();
            float bh = thumbBitmap.getHeight();

            float scale = 1f;
            if (bw / bh > cutRatio) {
                //thumb is wider than the cut, so use height to fill out
                scale = vh / bh;
            } else {
                //otherwise use width to fill out
                scale = vw / bw;
            }

            Matrix thumbMatrix = new Matrix();
            thumbMatrix.reset();

            thumbMatrix.postTranslate(-bw / 2f, -bh / 2f);
            thumbMatrix.postScale(scale, scale);
            thumbMatrix.postTranslate(viewWidth / 2, viewHeight / 2);

            canvas.drawBitmap(thumbBitmap, thumbMatrix, bitmapPaint);
        }


    }

    /**
     * Each strip lies inside the crop rectangle, so the border does not widen the visible crop.
     */
    private void drawBorder(Canvas canvas) {
        //border at top
        canvas.drawRect(cropLeft, cropTop, cropRight, cropTop + borderWidth, borderPaint);
        //border at left
        canvas.drawRect(cropLeft, cropTop, cropLeft + borderWidth, cropBottom, borderPaint);
        //border at right
        canvas.drawRect(cropRight - borderWidth, cropTop, cropRight, cropBottom, borderPaint);
        //border at bottom
        canvas.drawRect(cropLeft, cropBottom - borderWidth, cropRight, cropBottom, borderPaint);
    }

    /**
     * Drawn after the image so everything outside the crop rectangle is dimmed; the strips overlap
     * at the corners.
     */
    private void drawShade(Canvas canvas) {
        //shade at top
        canvas.drawRect(0, 0, viewWidth, cropTop, shadePaint);
        //shade at bottom
        canvas.drawRect(0, cropBottom, viewWidth, viewHeight, shadePaint);

        //shade at left
        canvas.drawRect(0, 0, cropLeft, viewHeight, shadePaint);
        //shade at right
        canvas.drawRect(cropRight, 0, viewWidth, viewHeight, shadePaint);
    }

    private static float radiansToDegrees(float radians) {
        return (float) (radians * 180.0 / Math.PI);
    }

    /**
     * Recycles both the blurred thumbnail and the bitmap given to setImage, so neither may be used
     * afterwards.
     */
    public void recycleBitmaps() {
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }

        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Size is read on every draw and used by clampOffset for recentering.
        this.viewWidth = getWidth();
        this.viewHeight = getHeight();

        int col = Color.BLACK;
        if (mediaSource != null) {
            col = mediaSource.topColor;
        }

        canvas.drawColor(col);

        // Runs only on the first draw. If width / cutRatio fits the height, the crop spans the
        // full width with equal top and bottom margins; else it spans the full height with side
        // margins. View 1080 x 1920 with ratio 1 gives top 420, bottom 1500; with ratio 0.5 it
        // gives width 960, left 60, right 1020.
        if (needsFit) {
            needsFit = false;

            float vw = (float) viewWidth;

            fitHeight = vw / cutRatio;

            int vh = viewHeight;

            if (fitHeight < vh) {
                //need vertical margins
                float vwb = vw;
                fitHeight = vwb / cutRatio;
                cropTop = (vh - fitHeight) / 2f;
                cropBottom = cropTop + fitHeight;
                cropLeft = 0;
                cropRight = vwb;

                cropWidth = vwb;


            } else {
                //need horizontal margins

                float vhb = vh;
                fitHeight = vhb;
                cropWidth = fitHeight * cutRatio;

                cropTop = 0;
                cropBottom = vhb;

                cropLeft = (vw - cropWidth) / 2f;
                cropRight = vw - cropLeft;
            }
        }

        if (this.mediaSource != null && this.mediaSource.lastUseBlur) {
            this.drawThumb(canvas);
        }


        // Order matters: background, blur, image, border, then shade over everything outside the
        // crop.
        this.drawImage(canvas);
        this.drawBorder(canvas);
        this.drawShade(canvas);


        // Persists the current state so a later setImage with this CropState restores the view.
        if (zoomData != null) {
            zoomData.position = offset;
            zoomData.offsetX = scale;
            zoomData.offsetY = minScale;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {

            touchTracker.onTouchEvent(event);

            if (touchTracker.countActive() == 1) {
                Vector2 midPoint = touchTracker.getPoint(0);
                // With one active pointer, the vector the tracker reports for pointer 0 is added
                // to the image center.
                offset.addInPlace(midPoint);


            } else {
                if (touchTracker.countActive() == 2) {
                    Vector2 delta = touchTracker.midpointCurrent(0, 1);
                    Vector2 deltaPrev = touchTracker.midpointPrevious(0, 1);

                    float dcur = delta.length();
                    float dprv = deltaPrev.length();
                    // Guards against division by zero. The scale changes by the ratio of the two
                    // vectors' lengths and is accepted only within (minScale, 4 * minScale]; e.g.
                    // minScale 0.5 allows 0.5 to 2.0, excluding 0.5.
                    if (dprv != 0) {
                        float nscale = scale * (dcur / dprv);
                        if (nscale <= minScale * 4f && nscale > minScale) {
                            scale = nscale;
                        }
                    }

                }
            }

            clampOffset(event);

            invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning true even after a caught exception keeps the view receiving the rest of the
        // gesture.
        return true;
    }

    /**
     * Must be set before the first draw, since onDraw and drawImage divide by or compare against
     * it.
     */
    public void setCutRatio(float cutRatio) {
        this.cutRatio = cutRatio;
    }
}
