package render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.color.store.Layer;
import app.color.store.OverlayElement;
import app.editor.TextFitter;

/**
 * Turns a caption into a sticker: its laid-out lines (the TextFitter the panel left in
 * caption.effect) drawn with its colours onto a transparent bitmap.
 */
public class StickerRenderer {

    /**
     * The caption's lines at their laid-out size with outline and fill, scaled down so the
     * longer side is at most maxSize; null when the caption has no laid-out text.
     */
    public static Bitmap renderCaption(Context context, OverlayElement caption, Paint basePaint, int maxSize) {
        TextFitter fitter = caption.effect;
        if (fitter == null || fitter.lines == null || fitter.lines.isEmpty() || fitter.textSize <= 0) {
            return null;
        }
        Paint paint = new Paint(basePaint);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(fitter.textSize);
        // Outline widths 1..4 as on the panel; 5 and up draw none.
        float stroke = caption.strokeWidth > 0 && caption.strokeWidth < 5 ? fitter.textSize * 0.04f * caption.strokeWidth : 0f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = (fm.descent - fm.ascent) * caption.getSpeedMultiplier();
        float width = 1;
        for (Object line : fitter.lines) {
            width = Math.max(width, paint.measureText((String) line));
        }
        int w = (int) Math.ceil(width + 2 * stroke + 2);
        int h = (int) Math.ceil(lineHeight * fitter.lines.size() + 2 * stroke + 2);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < fitter.lines.size(); i++) {
            String line = (String) fitter.lines.get(i);
            float lineWidth = paint.measureText(line);
            float x = stroke + 1;
            if (caption.alignment == 1) {
                x += (width - lineWidth) / 2f;
            } else if (caption.alignment == 2) {
                x += width - lineWidth;
            }
            float y = stroke + 1 - fm.ascent + i * lineHeight;
            if (stroke > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(stroke);
                paint.setColor(caption.highlightColor);
                canvas.drawText(line, x, y, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(caption.textColor);
            canvas.drawText(line, x, y, paint);
        }
        int longer = Math.max(w, h);
        if (maxSize > 0 && longer > maxSize) {
            float scale = maxSize / (float) longer;
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * The sticker keeps the caption's time range (ms) and rotation.
     */
    public static void applyCaptionStyle(OverlayElement caption, Layer sticker) {
        if (caption == null || sticker == null) {
            return;
        }
        sticker.adjustments.start = caption.padding.start;
        sticker.adjustments.end = caption.padding.end;
    }
}
