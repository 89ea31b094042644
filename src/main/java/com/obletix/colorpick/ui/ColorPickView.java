/*
 * Shows a bitmap scaled to fit the view and a draggable ring with a crosshair whose center marks
 * the sampled pixel. setBitmap computes the fit scale, centers the ring on the image, builds the
 * source and destination rectangles and reports the color under the center. Touches then move the
 * ring, and each drag step re-samples through getPixelColor. That method maps view coordinates
 * back to bitmap pixels using the same scale and left offset as the destination rectangle. The
 * sampled color tints the inner ring and goes to the optional ColorCallback.
 */
package com.obletix.colorpick.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.util.DisplayUtils;

public class ColorPickView extends View {

    public interface ColorCallback { void onColorPicked(int color); }

    private Bitmap bitmap;
    private Paint bitmapPaint;
    private Paint circlePaint;
    private Paint crossPaint;
    private Paint crossShadowPaint;
    private Rect srcRect;
    private Rect dstRect;

    private float scale = 1f;
    private float centerX;
    private float centerY;
    private float radius;
    private float lastTouchX;
    private float lastTouchY;
    private float ringStrokeWidth = 10f;
    private float shadowStrokeWidth = 8f;

    private int pickedColor = 0xff000000;
    private boolean dragging;
    private ColorCallback colorCallback;

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * The destination is centered horizontally and pinned to the top edge. Example: view width
     * 1080, bitmap 2000x1500, scale 0.54 gives 1080x810, left = 540 - 540 = 0, dstRect
     * (0,0,1080,810).
     */
    private Rect computeRects() {
        srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        int scaledWidth = (int)(bitmap.getWidth() * scale);
        int scaledHeight = (int)(bitmap.getHeight() * scale);
        int left = (getWidth()/2) - (scaledWidth/2);
        dstRect = new Rect(left, 0, left + scaledWidth, scaledHeight);
        return dstRect;
    }

    /**
     * Fits to the view width first and falls back to fitting the height only if the image would
     * overflow vertically. Example: view 1080x1500, bitmap 1000x2000 gives width scale 1.08 and
     * height 2160 > 1500, so the scale becomes 1500/2000 = 0.75.
     */
    private float computeScale(Bitmap b) {
        float scale = ((float)getWidth()) / b.getWidth();
        float scaledHeight = b.getHeight() * scale;
        if (scaledHeight > getHeight()) {
            scale = ((float)getHeight()) / b.getHeight();
        }
        return scale;
    }

    private float distanceFromCenter(float x, float y) {
        float dx = x - centerX;
        float dy = y - centerY;
        return (float)Math.sqrt(dx*dx + dy*dy);
    }


    private void initPaints() {
        crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 0.75f));
        crossPaint.setColor(0xffffffff);

        crossShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crossShadowPaint.setStyle(Paint.Style.STROKE);
        crossShadowPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2.25f));
        crossShadowPaint.setColor(0xff000000);

        // The colored ring is 70% as wide as the black ring drawn under it at the same radius, so
        // black shows on both sides as an outline.
        ringStrokeWidth = DisplayUtils.dpToPx(getContext(), 10f);
        shadowStrokeWidth = ringStrokeWidth * 0.7f;

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(ringStrokeWidth);
        circlePaint.setColor(0xff000000);

        // A 120dp diameter, so the radius is 60dp.
        radius = DisplayUtils.dpToPx(getContext(), 120f) / 2f;
        centerX = 0f;
        centerY = 0f;
        lastTouchX = 0f;
        lastTouchY = 0f;
        dragging = false;
        scale = 1f;
    }

    private void notifyColorChanged() {
        pickedColor = getPixelColor();
        if (colorCallback != null) {
            colorCallback.onColorPicked(pickedColor);
        }
    }

    /**
     * Moves the ring by the finger's delta since the last event rather than to the finger, so the
     * ring keeps its offset from the touch point instead of jumping.
     */
    private void moveCenter(float x, float y) {
        float dx = x - lastTouchX;
        float dy = y - lastTouchY;
        centerX += dx;
        centerY += dy;
        lastTouchX = x;
        lastTouchY = y;
    }

    /**
     * Returns opaque black when no bitmap is set. Example: dstRect.left 100, scale 0.5 and center
     * (300,200) give cx 200 and x = round(400) = 400; cy = 400, so y = 400. Coordinates off the
     * bitmap make getPixel throw IllegalArgumentException, which leaves the black default.
     */
    public int getPixelColor() {
        if (bitmap == null || dstRect == null) {
            return 0xff000000;
        }
        // map the view coordinates of the picker center back to bitmap pixels
        float cx = centerX - dstRect.left;
        float cy = centerY / scale;
        int x = Math.round(cx / scale);
        int y = Math.round(cy);
        int color = 0xff000000;
        try {
            // Alpha is masked off and forced to 0xff, so even transparent pixels yield an opaque
            // color.
            int bitmapPixel = bitmap.getPixel(x, y) & 0x00ffffff;
            color = 0xff000000 | bitmapPixel;
        } catch(IllegalArgumentException ex) { }
        return color;
    }




    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, srcRect, dstRect, bitmapPaint);

            circlePaint.setStrokeWidth(ringStrokeWidth);
            circlePaint.setColor(0xff000000);
            canvas.drawCircle(centerX, centerY, radius, circlePaint);

            circlePaint.setStrokeWidth(shadowStrokeWidth);
            circlePaint.setColor(pickedColor);
            canvas.drawCircle(centerX, centerY, radius, circlePaint);

            // Crosshair arms reach radius/4 from the center; the thick black lines are drawn first
            // so the thin white ones stay visible on any background.
            float rx = radius / 4;
            float rx1 = centerX - rx;
            float rx2 = centerX + rx;
            float ry1 = centerY - rx;
            float ry2 = centerY + rx;
            canvas.drawLine(centerX, ry1, centerX, ry2, crossShadowPaint);
            canvas.drawLine(rx1, centerY, rx2, centerY, crossShadowPaint);

            canvas.drawLine(centerX, ry1, centerX, ry2, crossPaint);
            canvas.drawLine(rx1, centerY, rx2, centerY, crossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();

        switch(action) {
            // A touch within 1.5 radii grabs the ring without moving it, and one at 1.75 radii or
            // more jumps the ring there. With a 60px radius, 90px or less grabs, 105px or more
            // jumps, and a touch in between falls through to super. A jump does not re-sample
            // until the next move.
            case MotionEvent.ACTION_DOWN: {
                float dist = distanceFromCenter(event.getX(), event.getY());
                if (dist <= radius*1.5f) {
                    dragging = true;
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();
                    invalidate();
                    return true;
                } else if (dist >= radius * 1.75f) {
                    // a touch well outside the ring moves the picker to the touch point
                    dragging = true;
                    centerX = lastTouchX = event.getX();
                    centerY = lastTouchY = event.getY();
                    invalidate();
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveCenter(event.getX(), event.getY());
                    notifyColorChanged();
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel are always consumed and end any drag.
                dragging = false;
                return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * A null bitmap is ignored. The ring starts at the middle of the view's width and of the
     * scaled image's height. lastTouch gets the same point so a later move measures its delta from
     * there.
     */
    public void setBitmap(Bitmap bmp) {
        if (bmp != null) {
            scale = computeScale(bmp);
            int scaledHeight = (int)(bmp.getHeight() * scale);
            lastTouchX = centerX = getWidth()/2.0f;
            lastTouchY = centerY = scaledHeight/2.0f;
            this.bitmap = bmp;
            computeRects();
            notifyColorChanged();
            invalidate();
        }
    }

    public void setColorCallback(ColorCallback callback) {
        colorCallback = callback;
    }

}
