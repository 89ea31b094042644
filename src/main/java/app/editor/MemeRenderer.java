/*
 * Builds a final meme bitmap. The source image is drawn onto a larger canvas whose padding is
 * taken from EditorConfig and filled with the border color. Sticker layers are then drawn,
 * followed by text overlay elements in z-order. Each text is fitted to its width by TextFitter,
 * aligned per line, optionally rotated, given a rounded background, and drawn with a multi-copy
 * outline. Callers supply text items, stickers and a scale factor, then call getResultBitmap,
 * which renders a new bitmap on each call. renderBitmap is synchronized, and fontFaces is static,
 * so every instance shares the fonts loaded most recently.
 */
package app.editor;

import app.analytics.CaptionBitmapLoader;
import app.caption.FontRegistry;
import app.color.store.EditorConfig;
import app.color.store.HistoryStack;
import app.color.store.Layer;
import app.color.store.OverlayElement;
import app.color.store.Vector2;
import app.util.DisplayUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class MemeRenderer {

    /**
     * Editor options that drive the padding layout, the fill color, and the measuring width used
     * for text.
     */
    private EditorConfig options = null;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private boolean hidden = false;

    private Context context;
    private Bitmap sourceBitmap = null;
    private int density = 2;

    private float paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;
    private int selectedIndex = -1;
    private float lastTouchX = 0, lastTouchY = 0;

    /**
     * Text overlay elements set through setTextItems; only copies of them are drawn.
     */
    private ArrayList items;
    private ArrayList textItems;
    private ArrayList stickers;

    private boolean dirty = false;
    private boolean bordered = false;

    private int bitmapWidth;
    private int bitmapHeight;
    private int defaultWidth = 35;
    private int defaultHeight = 35;
    private int xOffset = 0;
    private int yOffset = 0;
    private int zOffset = 0;
    private HistoryStack pool = null;
    private long lastTime = -1L;
    private HistoryStack helper;

    /**
     * Indexed by each text item's gravity value when choosing the typeface.
     */
    static public Typeface[] fontFaces;
    private int maxAlpha = 80;

    private int colorWhite = 0;
    private int colorBlack = 0;
    private int colorGray = 0;
    private int colorStroke = 0;
    private boolean busy = false;
    private CaptionBitmapLoader.CaptionBounds padding = null;

    private boolean changed = false;
    private int scaleFactor = 1;

    private String label = null;

    long elapsedP = 0L;
    long elapsedQ = 0L;
    long elapsedR = 0L;
    long elapsedS = 0L;
    long elapsedT = 0;
    long elapsedU = 0;
    private int canvasWidth;
    private int canvasHeight;
    private int canvasMaxSide;
    int textSizePx = 10;
    /**
     * Static, so every instance's constructor overwrites it with its own 10 dp conversion.
     */
    private static int textPadding = 10;

    private Vector2 point = new Vector2(0, 0);
    private int activeIndex = 0;
    private float handleRadius = Vector2.degreesToRadians(3);
    private int textGap = 6;
    private boolean autoFit = false;
    private int textAreaWidth = 0;
    private float dashSize = 10;

    private boolean locked = false;
    private boolean selected = false;
    private boolean editing = false;
    private CaptionBitmapLoader.ColorCallback listener;

    /**
     * The source bitmap is drawn as given and is not copied. The dashed strokePaint and the
     * resource colors are set up once here.
     */
    public MemeRenderer(Context context, Bitmap bitmap) {
        sourceBitmap = bitmap;
        this.context = context;
        textPaint = new Paint();
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GREEN);
        textSizePx = DisplayUtils.dpToPx(context, 10);
        fillPaint.setTextSize(textSizePx);

        // Font loading happens before any rendering, because drawTextItem indexes fontFaces.
        loadFonts();
        items = new ArrayList();
        stickers = new ArrayList();
        textItems = null;

        dirty = false;
        options = EditorConfig.getInstance(false);
        bordered = false;

        zOffset = 0;
        listener = null;
        pool = new HistoryStack();
        lastTime = -1;

        colorWhite = context.getResources().getColor(ColorRes.white);
        colorBlack = context.getResources().getColor(ColorRes.black);
        colorGray = context.getResources().getColor(ColorRes.gray);
        colorStroke = context.getResources().getColor(ColorRes.stroke);

        density = DisplayUtils.densityDpi(context);
        busy = false;
        padding = new CaptionBitmapLoader.CaptionBounds();
        changed = false;
        hidden = false;
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(colorStroke);

        int strokeWidth = DisplayUtils.dpToPx(context, 2);
        strokePaint.setStrokeWidth(strokeWidth);
        dashSize = DisplayUtils.spToPx(context, 10);

        // Equal on and off lengths of 10 sp give a dash pattern with evenly sized gaps.
        float[] intervals = new float[]{dashSize, dashSize};
        strokePaint.setPathEffect(new DashPathEffect(intervals, 0.0f));
        textPadding = DisplayUtils.dpToPx(context, 10);

        helper = new HistoryStack();
    }

    /**
     * The gap grows by 6 px for each full 1024 px of width. For example, width 1000 gives 1 × 6 =
     * 6, and width 2048 gives 3 × 6 = 18. The mult < 1 branch can only apply to a negative width.
     */
    private void updateTextGap(int width) {
        int mult = (width / 1024) + 1;
        if (mult < 1) {
            mult = 1;
        }
        textGap = mult * 6;
    }

    private void drawTextBackground(Canvas canvas, OverlayElement textItem, float fontSize) {

        // A strokeWidth of exactly 5 marks the boxed style. A rounded rectangle in textColor is
        // drawn behind the text bounds, with a margin of 0.1 × fontSize, extended further below,
        // and corner radius 0.2 × fontSize.
        if (textItem.strokeWidth == 5) {
            float cr = fontSize * 0.2f;
            float marginX = fontSize * 0.1f;
            float marginY = fontSize * 0.1f;
            OverlayElement.Bounds bounds = textItem.bounds;
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(textItem.textColor);
            RectF rect = new RectF(bounds.left - marginX, bounds.top - marginY, bounds.right + marginX, (bounds.bottom) + 3.5f * marginY);
            canvas.drawRoundRect(rect, cr, cr, textPaint);
            textPaint.setAlpha(255);
        }
    }

    /**
     * Sorting uses the depth comparator, and the loop runs from the end, so layers that sort last
     * are painted first and end up underneath.
     */
    private void drawStickers(Canvas canvas, int scaleFactor) {
        Collections.sort(stickers, Layer.DEPTH_COMPARATOR);

        for (int i = stickers.size() - 1; i >= 0; i--) {
            Layer sticker = (Layer) stickers.get(i);
            if (sticker != null && sticker.getDisplayBitmap() != null) {

                Matrix matrix = new Matrix();
                matrix.reset();

                if (scaleFactor > 1) {
                    // The bitmap is shifted back by half of left and top, scaled by right and
                    // bottom, rotated by pivotX converted from radians, and moved to translation.
                    // Only the scale and the final move are multiplied when scaleFactor is above
                    // 1.
                    matrix.postTranslate(-sticker.left / 2.0F, -sticker.top / 2.0F);
                    matrix.postScale(sticker.right * scaleFactor, sticker.bottom * scaleFactor);
                    matrix.postRotate(Vector2.radiansToDegrees(sticker.pivotX));
                    matrix.postTranslate(sticker.translation.getX() * scaleFactor, sticker.translation.getY() * scaleFactor);
                } else {
                    matrix.postTranslate(-sticker.left / 2.0F, -sticker.top / 2.0F);
                    matrix.postScale(sticker.right, sticker.bottom);
                    matrix.postRotate(Vector2.radiansToDegrees(sticker.pivotX));
                    matrix.postTranslate(sticker.translation.getX(), sticker.translation.getY());
                }
                // Per-layer alpha is applied through the shared textPaint and reset to 255
                // afterwards, so text drawn later is not faded.
                textPaint.setAlpha(sticker.getAlphaValue());
                canvas.drawBitmap(sticker.getDisplayBitmap(), matrix, textPaint);
                textPaint.setAlpha(255);
            }
        }
    }

    /**
     * The text is drawn eight times around its position in the stroke color for each outline step,
     * and then once in the fill color on top.
     */
    private void drawOutlinedText(Canvas canvas, String lines, final float x, final float y, int thickness, int fill, int stroke, boolean border) {
        float outlineWidth = textPaint.getTextSize();
        textPaint.setStyle(Paint.Style.FILL);
        boolean antiAlias = true;
        textPaint.setAntiAlias(antiAlias);
        textPaint.setColor(stroke);
        // Outline width is textSize × thickness / 20. With size 40 and thickness 3, it is 6, so
        // step is 3 and offsets 2, 3 and 4 give 24 outline draws. With size 10 and thickness 2, it
        // is 1, which is at most 2, so step is 1 and the single offset is 1.
        float colorWidth = outlineWidth * thickness / 20f;
        float minWidth = 2;
        float step = colorWidth / 2f;
        if (colorWidth <= minWidth) {
            step = colorWidth / 1f;
            minWidth = 1;
        }

        // Rounding can give 0 for thin outlines, so step is raised to at least 1 to draw at least
        // one outline ring.
        step = Math.round(step);
        if (step == 0) {
            step = 1;
        }
        // With thickness 0 or border set, no outline is drawn.
        if (border != true && thickness != 0) {
            //Draw strokes
            float offset;
            for (int t = 0; t < step; t++) {
                offset = minWidth + t;
                canvas.drawText(lines, x - offset, y - offset, textPaint);
                canvas.drawText(lines, x - offset, y + offset, textPaint);
                canvas.drawText(lines, x + offset, y - offset, textPaint);
                canvas.drawText(lines, x + offset, y + offset, textPaint);

                canvas.drawText(lines, x, y - offset, textPaint);
                canvas.drawText(lines, x, y + offset, textPaint);
                canvas.drawText(lines, x - offset, y, textPaint);
                canvas.drawText(lines, x + offset, y, textPaint);
            }
        }

        textPaint.setColor(fill);
        // Border mode draws the fill at alpha 157; the alpha is reset to 255 after the draw.
        if (border) {
            int alpha = 157;
            textPaint.setAlpha(alpha);
        }
        canvas.drawText(lines, x, y, textPaint);
        textPaint.setAlpha(255);
    }

    /**
     * Scales the element's geometry by scaleFactor, fits its text, records bounds and extraSpacing
     * on it, and draws it. The element passed in is modified.
     */
    private void drawTextItem(Canvas canvas, OverlayElement textItem, int scaleFactor) {

        float scale = scaleFactor;
        textItem.effect.textSize *= scale;
        textItem.left *= scale;
        textItem.startY *= scale;
        textItem.right *= scale;

        // The visible flag uppercases the displayed text; the element's stored text is left as it
        // is.
        String displayedValue = textItem.text;
        if (textItem.visible) {
            displayedValue = displayedValue.toUpperCase();
        }

        Typeface font = fontFaces[textItem.gravity];

        // maxLines, 0 to 8, chooses the size offset passed to TextFitter: -12, -10, -8, -4, 0, 4,
        // 8, 10 or 12. priority is passed to fit.
        int stroke = textItem.maxLines;
        int alignment = textItem.priority;
        int strokeSize = textItem.strokeWidth;
        // strokeSize 5, the boxed style, and any value above it draw no outline. The value passed
        // to drawOutlinedText as fill is highlightColor, and the outline is drawn in textColor.
        if (strokeSize >= 5) {
            strokeSize = 0;
        }
        int highlightColor = textItem.highlightColor;
        int color = textItem.textColor;
        float startX = textItem.left;
        float startY = textItem.startY;
        float endX = textItem.right;
        // The width available for fitting is the element's width minus textGap, which renderBitmap
        // sets before drawing text.
        int maxWidth = (int) (endX - startX) - textGap;

        float scaleBase = 10f;
        float multiplier;
        // The base size for fitting is a tenth of the source width in mirrored mode, or of the
        // full padded canvas width otherwise. For an 800 px canvas, that is 80.
        if (options.mirrored) {
            multiplier = bitmapWidth / scaleBase;
        } else {
            multiplier = canvasWidth / scaleBase;
        }
        textPaint.setTypeface(font);

        TextFitter textEffect = null;
        switch (stroke) {
            case 0:
                textEffect = new TextFitter(
                        displayedValue, multiplier, -12, maxWidth, textPaint);
                break;
            case 1:
                textEffect = new TextFitter(
                        displayedValue, multiplier, -10, maxWidth, textPaint);
                break;
            case 2:
                textEffect = new TextFitter(
                        displayedValue, multiplier, -8, maxWidth, textPaint);
                break;
            case 3:
                textEffect = new TextFitter(
                        displayedValue, multiplier, -4, maxWidth, textPaint);
                break;
            case 4:
                textEffect = new TextFitter(
                        displayedValue, multiplier, 0, maxWidth, textPaint);
                break;
            case 5:
                textEffect = new TextFitter(
                        displayedValue, multiplier, 4, maxWidth, textPaint);
                break;
            case 6:
                textEffect = new TextFitter(
                        displayedValue, multiplier, 8, maxWidth, textPaint);
                break;
            case 7:
                textEffect = new TextFitter(
                        displayedValue, multiplier, 10, maxWidth, textPaint);
                break;
            case 8:
                textEffect = new TextFitter(
                        displayedValue, multiplier, 12, maxWidth, textPaint);
                break;
        }

        textEffect.fit(alignment);
        // textPaint has to hold the fitted size before lineX runs, because the center and right
        // alignments measure with textPaint.
        textPaint.setTextSize(textEffect.textSize);
        textItem.effect = textEffect;

        Log.i("drawText", "---NEW---");
        Log.i("drawText", "fontSize: " + textEffect.textSize);

        float spacing = textItem.getSpeedMultiplier();

        // When dirty is set, the block grows upward and its last baseline sits at startY. For size
        // 40, spacing 1, 3 lines and startY 500, the baselines are 420, 460 and 500, and the
        // bounds top is 380.
        if (textItem.dirty) {

            // Lines grow upward from startY
            int lines = textEffect.lines.size();
            OverlayElement.Bounds bounds = textItem.bounds;
            bounds.set(startX, startY - textEffect.textSize * lines * spacing, endX, startY);

            // Rotation is applied before the background and the lines, so both turn together
            // around the bounds center; restoreRotation must follow to balance the save.
            applyRotation(canvas, textItem);
            float[] positionYs = new float[lines];
            float[] positionXs = new float[lines];

            for (int i = 0; i < lines; i++) {
                int offset = textEffect.lines.size() - 1 - i;
                positionYs[i] = startY - textEffect.textSize * offset * spacing;
                positionXs[i] = lineX(textItem, (String) textEffect.lines.get(i), textEffect.textSize);
            }

            drawTextBackground(canvas, textItem, textEffect.textSize);

            for (int i = 0; i < lines; i++) {
                drawOutlinedText(
                        canvas, (String) textEffect.lines.get(i), positionXs[i], positionYs[i], strokeSize, highlightColor, color, false);
            }

            // extraSpacing is textSize × lines and does not include the spacing multiplier.
            textItem.extraSpacing = textEffect.textSize * lines;

            restoreRotation(canvas, textItem);
        } else {

            // Lines grow downward from startY
            int lines = textEffect.lines.size();
            OverlayElement.Bounds bounds = textItem.bounds;
            bounds.set(startX, startY, endX, startY + lines * textEffect.textSize * spacing);
            applyRotation(canvas, textItem);
            float[] positionYs = new float[lines];
            float[] positionXs = new float[lines];

            for (int i = 0; i < lines; i++) {
                // Downward growth puts the first baseline one line below startY. For the same
                // example, the baselines are 540, 580 and 620, and the bounds bottom is 620.
                positionYs[i] = textEffect.textSize * spacing * (i + 1) + startY;
                positionXs[i] = lineX(textItem, (String) textEffect.lines.get(i), textEffect.textSize);
            }

            drawTextBackground(canvas, textItem, textEffect.textSize);

            for (int i = 0; i < lines; i++) {
                drawOutlinedText(
                        canvas, (String) textEffect.lines.get(i), positionXs[i], positionYs[i], strokeSize, highlightColor, color, false);
            }

            textItem.extraSpacing = textEffect.textSize * lines;
            restoreRotation(canvas, textItem);
        }
    }

    /**
     * Returns null when there is no source bitmap. The bitmapWidth/Height, canvas sizes,
     * textAreaWidth, textGap and padding fields are updated as side effects that other methods
     * read.
     */
    private synchronized Bitmap renderBitmap() {
        int scaleFactor = this.scaleFactor;
        Bitmap bitmap = null;

        if (sourceBitmap != null) {
            int width = sourceBitmap.getWidth();
            int height = sourceBitmap.getHeight();
            bitmapWidth = width;
            bitmapHeight = height;

            int leftPadding = 0, topPadding = 0, rightPadding = 0, bottomPadding = 0;

            // With flipHorizontal set, the shorter side is padded equally on both sides. For
            // example, 800×600 gets 100 top and bottom, giving 800×800. An odd difference loses a
            // pixel: 801×600 becomes 801×800.
            if (options.flipHorizontal) {
                // Pad the shorter side so the result is square
                if (width > height) {
                    topPadding = (width - height) / 2;
                    bottomPadding = topPadding;
                } else if (height > width) {
                    leftPadding = (height - width) / 2;
                    rightPadding = leftPadding;
                }
            } else {
                // Each of the four levels maps through levelToSize to a percentage of the image's
                // height, for top and bottom, or of its width, for left and right.
                if (options.zoomLevel > 0) {
                    float multiplier = (EditorConfig.levelToSize(options.zoomLevel) / 100F);
                    topPadding = (int) (height * multiplier);
                }
                if (options.brightnessLevel > 0) {
                    float multiplier = (EditorConfig.levelToSize(options.brightnessLevel) / 100F);
                    bottomPadding = (int) (height * multiplier);
                }
                if (options.contrastLevel > 0) {
                    float multiplier = (EditorConfig.levelToSize(options.contrastLevel) / 100F);
                    leftPadding = (int) (width * multiplier);
                }
                if (options.saturationLevel > 0) {
                    float multiplier = (EditorConfig.levelToSize(options.saturationLevel) / 100F);
                    rightPadding = (int) (width * multiplier);
                }

                // For example, 1000×500 with 50 px top and bottom padding becomes 1000×600, so 200
                // more goes on top and bottom, making it 1000×1000.
                if (options.inverted) {
                    // Extend the padding so the padded image becomes square
                    int paddedWidth = width + leftPadding + rightPadding;
                    int paddedHeight = height + topPadding + bottomPadding;

                    int extraTop = 0, extraBottom = 0, extraLeft = 0, extraRight = 0;

                    if (paddedWidth > paddedHeight) {
                        extraTop = (paddedWidth - paddedHeight) / 2;
                        extraBottom = extraTop;
                    } else if (paddedHeight > paddedWidth) {
                        extraLeft = (paddedHeight - paddedWidth) / 2;
                        extraRight = extraLeft;
                    }

                    topPadding += extraTop;
                    bottomPadding += extraBottom;
                    leftPadding += extraLeft;
                    rightPadding += extraRight;
                }
            }
            // A new bounds object is stored on each render, and shiftItems reads it later.
            padding = new CaptionBitmapLoader.CaptionBounds();
            padding.startPosition = leftPadding;
            padding.minPosition = topPadding;
            padding.endPosition = rightPadding;
            padding.maxPosition = bottomPadding;
            width += padding.startPosition + padding.endPosition;
            height += padding.minPosition + padding.maxPosition;

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The whole canvas is filled with borderColor first, so the padding shows that color
            // around the source.
            canvas.drawColor(options.borderColor);

            canvas.drawBitmap(sourceBitmap, padding.startPosition, padding.minPosition, null);
            canvasHeight = canvas.getHeight();
            canvasWidth = canvas.getWidth();
            canvasMaxSide = canvasHeight;
            if (canvasWidth > canvasMaxSide) {
                canvasMaxSide = canvasWidth;
            }
            // Stickers are drawn before any text, so text always covers them.
            drawStickers(canvas, scaleFactor);

            // In mirrored mode, the text width excludes the left and right padding, matching the
            // source-based fitting width.
            textAreaWidth = canvas.getWidth();
            if (options.mirrored) {
                textAreaWidth = textAreaWidth - padding.startPosition - padding.endPosition;
            }
            updateTextGap(textAreaWidth);

            int i;
            if (items != null) {
                // Sorting a copy of the list keeps the caller's item order unchanged. Items whose
                // isExpanded returns true are skipped.
                ArrayList ordered = new ArrayList(items);
                Collections.sort(ordered, OverlayElement.ZORDER_COMPARATOR);

                for (i = 0; i < ordered.size(); i++) {
                    OverlayElement item = (OverlayElement) ordered.get(i);
                    if (item != null && !item.isExpanded()) {
                        // Each item is drawn from the copy made by OverlayElement.copy, because
                        // drawTextItem scales and overwrites fields on what it is given.
                        OverlayElement calculateWidth = OverlayElement.copy(item);
                        drawTextItem(canvas, calculateWidth, scaleFactor);
                    }
                }
            }
            bitmap.prepareToDraw();
        }
        return bitmap;
    }

    private void loadFonts() {
        fontFaces = FontRegistry.getTypefaces(context);
    }

    /**
     * Moves every item right by the stored left padding and down by the stored top padding. These
     * values come from the most recent renderBitmap call, or from the initial bounds object if no
     * render has run yet.
     */
    private void shiftItems() {
        for (int i = 0; i < items.size(); i++) {
            OverlayElement item = (OverlayElement) items.get(i);
            item.center += padding.startPosition;
            item.startY += padding.minPosition;
        }
    }

    private void restoreRotation(Canvas canvas, OverlayElement text) {
        if (text.opacity != 0.0F) {
            canvas.restore();
        }
    }

    /**
     * opacity is used here as a rotation angle in radians; 0 means no save and no rotation, which
     * is the same check restoreRotation uses to stay balanced.
     */
    private void applyRotation(Canvas canvas, OverlayElement text) {
        if (text.opacity != 0.0F) {
            canvas.save();
            Vector2 center = text.bounds.computeCenter();
            canvas.rotate(Vector2.radiansToDegrees(text.opacity), center.getX(), center.getY());
        }
    }

    /**
     * Centers the line using textPaint's current size and typeface. For example, left 100, right
     * 500 and a 200 px line give 100 + (400 − 200) / 2 = 200.
     */
    int alignCenterX(OverlayElement item, String line, float fontSize) {
        int mid = (int) textPaint.measureText(line);
        return (int) (item.left + (item.right - item.left - mid) / 2.0F);
    }

    /**
     * The inset is 1 px, or 2 px once fontSize reaches 15.
     */
    int alignLeftX(OverlayElement text, String value, float fontSize) {
        float offset = 1.0F;
        if (fontSize >= 15.0F) {
            offset = 2.0F;
        }
        return (int) (text.left + offset);
    }

    /**
     * Places the line's right edge at right minus the inset. For example, left 100, right 500, a
     * 200 px line and size 20 give 100 + 200 − 2 = 298.
     */
    int alignRightX(OverlayElement text, String lines, float fontSize) {
        float offset = 1.0F;
        if (fontSize >= 15.0F) {
            offset = 2.0F;
        }
        int shift = (int) textPaint.measureText(lines);
        return (int) (text.left + (text.right - text.left - shift) - offset);
    }

    public Bitmap getResultBitmap() {
        return this.renderBitmap();
    }

    /**
     * Alignment 0 is left, 1 is center and 2 is right; any other value places the line at x = 0.
     */
    int lineX(OverlayElement textItem, String line, float fontSize) {
        if (textItem.alignment == 0) {
            return alignLeftX(textItem, line, fontSize);
        } else if (textItem.alignment == 1) {
            return alignCenterX(textItem, line, fontSize);
        } else if (textItem.alignment == 2) {
            return alignRightX(textItem, line, fontSize);
        } else {
            //Invalid value
            return 0;
        }
    }

    /**
     * Selection is cleared. In mirrored mode, the new items are shifted in place by the stored
     * padding, so the caller's elements are modified.
     */
    public void setTextItems(ArrayList overlayElements) {
        items = overlayElements;
        selectedIndex = -1;
        if (options.mirrored) {
            shiftItems();
        }
    }

    /**
     * The value is read once at the start of each render.
     */
    public void setScaleFactor(int scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setStickers(ArrayList list) {
        stickers = list;
    }
}
