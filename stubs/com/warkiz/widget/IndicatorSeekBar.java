// Stand-in for warkiz IndicatorSeekBar (com.github.warkiz.widget:indicatorseekbar, not served): a
// plain SeekBar with one step per tick and the tick texts drawn under the bar. Only the calls the
// app makes: customTickTexts, setIndicatorTextFormat, setProgress(float), getProgress.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {
    private String[] tickTexts = new String[0];
    private String indicatorTextFormat = "${PROGRESS}";
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(11 * density);
        textPaint.setColor(0xFF888888);
        textPaint.setTextAlign(Paint.Align.CENTER);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), (int) (16 * density));
    }

    /** One tick per text; the progress runs 0 .. texts.length - 1. */
    public void customTickTexts(String[] texts) {
        tickTexts = texts == null ? new String[0] : texts;
        setMax(Math.max(0, tickTexts.length - 1));
        invalidate();
    }

    public void setIndicatorTextFormat(String format) {
        indicatorTextFormat = format;
    }

    public String getIndicatorTextFormat() {
        return indicatorTextFormat;
    }

    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    /** The text of the current tick, or the progress number when there are no tick texts. */
    public String getIndicatorText() {
        int p = getProgress();
        String tick = p >= 0 && p < tickTexts.length ? tickTexts[p] : String.valueOf(p);
        return indicatorTextFormat.replace("${TICK_TEXT}", tick).replace("${PROGRESS}", String.valueOf(p));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = tickTexts.length;
        if (n == 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() - 2;
        for (int i = 0; i < n; i++) {
            float x = n == 1 ? left + width / 2 : left + width * i / (n - 1);
            canvas.drawText(tickTexts[i], x, y, textPaint);
        }
    }
}
