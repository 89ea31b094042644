// Stand-in for danielnilsson9 ColorPickerView (not served): a hue/saturation/value picker the user
// drags. The upper area is the saturation (x) / value (y) square of the current hue, the strip at
// the bottom picks the hue. Only the calls the app makes.
package com.github.danielnilsson9.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the colour as hue, saturation and value plus a separate alpha; drawing and touch both map
 * saturation to x and value to y over the square above the hue strip, and every touch event
 * reports the colour to the listener.
 */
public class ColorPickerView extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int newColor);
    }

    private final float[] hsv = new float[]{0f, 1f, 1f};
    private int alpha = 255;
    private OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float hueBarHeight;
    private boolean draggingHue;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hueBarHeight = 28 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    public int getColor() {
        return Color.HSVToColor(alpha, hsv);
    }

    public void setColor(int color) {
        setColor(color, false);
    }

    /** Shows the colour; with callback the listener hears it as if the user had picked it. */
    public void setColor(int color, boolean callback) {
        // Alpha is taken only from the colour given here and reused by getColor, since no touch
        // changes it.
        alpha = Color.alpha(color);
        Color.colorToHSV(color, hsv);
        invalidate();
        if (callback && listener != null) {
            listener.onColorChanged(getColor());
        }
    }

    private float squareBottom() {
        return Math.max(1f, getHeight() - hueBarHeight - 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = Math.max(1, getWidth());
        float sq = squareBottom();
        int cols = 24;
        int rows = 24;
        float cw = w / (float) cols;
        float rh = sq / rows;
        float[] c = new float[]{hsv[0], 0, 0};
        for (int i = 0; i < cols; i++) {
            for (int j = 0; j < rows; j++) {
                c[1] = (i + 0.5f) / cols;
                c[2] = 1f - (j + 0.5f) / rows;
                paint.setColor(Color.HSVToColor(c));
                canvas.drawRect(i * cw, j * rh, (i + 1) * cw + 1, (j + 1) * rh + 1, paint);
            }
        }
        float[] h = new float[]{0, 1, 1};
        int steps = 60;
        float sw = w / (float) steps;
        for (int i = 0; i < steps; i++) {
            h[0] = 360f * i / steps;
            paint.setColor(Color.HSVToColor(h));
            canvas.drawRect(i * sw, getHeight() - hueBarHeight, (i + 1) * sw + 1, getHeight(), paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(hsv[1] * w, (1f - hsv[2]) * sq, 10, paint);
        canvas.drawRect(hsv[0] / 360f * w - 3, getHeight() - hueBarHeight, hsv[0] / 360f * w + 3, getHeight(), paint);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            draggingHue = y > squareBottom();
        }
        float w = Math.max(1, getWidth());
        if (draggingHue) {
            hsv[0] = Math.min(359.9f, 360f * x / w);
        } else {
            hsv[1] = x / w;
            hsv[2] = 1f - Math.max(0, Math.min(y, squareBottom())) / squareBottom();
        }
        invalidate();
        if (listener != null) {
            listener.onColorChanged(getColor());
        }
        return true;
    }
}
