// Stand-in for Android-Image-Cropper's CropImageView (not served): shows a bitmap with a crop
// rectangle (or oval) that is dragged to move and dragged at its lower right corner to resize;
// getCroppedImage cuts it out (outside an oval becomes transparent).
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    public enum Guidelines { OFF, ON_TOUCH, ON }

    public enum CropShape { RECTANGLE, OVAL }

    public enum ScaleType { FIT_CENTER, CENTER, CENTER_CROP, CENTER_INSIDE }

    private Bitmap bitmap;
    private final Rect cropRect = new Rect();
    private CropShape cropShape = CropShape.RECTANGLE;
    private final Matrix toView = new Matrix();
    private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shade = new Paint();
    private float lastX, lastY;
    private boolean resizing;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        border.setStyle(Paint.Style.STROKE);
        border.setColor(Color.WHITE);
        border.setStrokeWidth(3f);
        shade.setColor(0x88000000);
    }

    /**
     * Shows the bitmap with the crop area over all of it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // A null bitmap throws here at getWidth; the library's setImageBitmap accepts null and
        // clears the image.
        cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public void setCropShape(CropShape shape) {
        this.cropShape = shape;
        invalidate();
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    /**
     * The crop area in bitmap pixels; clipped to the bitmap.
     */
    public void setCropRect(Rect rect) {
        cropRect.set(rect);
        if (bitmap != null && !cropRect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
        invalidate();
    }

    public Rect getCropRect() {
        return new Rect(cropRect);
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect.isEmpty()) return null;
        Bitmap part = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        // An oval is cut to the oval here; the library's getCroppedImage returns the rectangle for
        // an oval shape too and leaves the cut to CropImage.toOvalBitmap.
        if (cropShape != CropShape.OVAL) return part;
        Bitmap oval = Bitmap.createBitmap(part.getWidth(), part.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(oval);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawOval(new RectF(0, 0, part.getWidth(), part.getHeight()), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(part, 0, 0, paint);
        part.recycle();
        return oval;
    }

    private float scale() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return 1f;
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float s = scale();
        float dx = (getWidth() - bitmap.getWidth() * s) / 2f;
        float dy = (getHeight() - bitmap.getHeight() * s) / 2f;
        toView.setScale(s, s);
        toView.postTranslate(dx, dy);
        canvas.drawBitmap(bitmap, toView, null);
        RectF r = new RectF(cropRect);
        toView.mapRect(r);
        canvas.drawRect(dx, dy, getWidth() - dx, r.top, shade);
        canvas.drawRect(dx, r.bottom, getWidth() - dx, getHeight() - dy, shade);
        canvas.drawRect(dx, r.top, r.left, r.bottom, shade);
        canvas.drawRect(r.right, r.top, getWidth() - dx, r.bottom, shade);
        if (cropShape == CropShape.OVAL) canvas.drawOval(r, border);
        else canvas.drawRect(r, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float s = scale();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF r = new RectF(cropRect);
                toView.mapRect(r);
                float slop = 48 * getResources().getDisplayMetrics().density;
                resizing = Math.abs(event.getX() - r.right) < slop && Math.abs(event.getY() - r.bottom) < slop;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = Math.round((event.getX() - lastX) / s);
                int dy = Math.round((event.getY() - lastY) / s);
                Rect next = new Rect(cropRect);
                if (resizing) {
                    next.right = Math.max(next.left + 8, Math.min(bitmap.getWidth(), next.right + dx));
                    next.bottom = Math.max(next.top + 8, Math.min(bitmap.getHeight(), next.bottom + dy));
                } else {
                    dx = Math.max(-next.left, Math.min(bitmap.getWidth() - next.right, dx));
                    dy = Math.max(-next.top, Math.min(bitmap.getHeight() - next.bottom, dy));
                    next.offset(dx, dy);
                }
                cropRect.set(next);
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
