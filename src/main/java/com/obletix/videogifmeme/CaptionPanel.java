/*
 * Renders an editable meme image and handles touch editing of its captions and stickers. Each
 * onDraw calls renderBitmap, which builds an offscreen bitmap from the rotated source image, adds
 * border padding, then draws the stickers and multi-line outlined captions. layoutBitmap then fits
 * that bitmap into the view inside a margin, and selection frames and handle icons are drawn over
 * it. onTouchEvent multiplies view coordinates by fitScale to get image pixels and subtracts
 * offsetX/offsetY, which layoutBitmap sets; so hit tests only line up after a draw. Edits set
 * dirty, and saveState pushes caption, sticker, rotation and settings snapshots onto a
 * HistoryStack that undo pops.
 */
package com.obletix.videogifmeme;

import app.analytics.CaptionBitmapLoader;

import app.editor.ColorRes;
import app.editor.DrawableIds;
import app.editor.PointerTracker;
import app.editor.StringIds;
import app.editor.TextFitter;

import app.color.store.EditorConfig;
import app.color.store.HistoryStack;
import app.color.store.Layer;
import app.color.store.OverlayElement;
import app.color.store.Snapshot;
import app.color.store.Vector2;
import app.color.store.ZoomState;

import app.caption.FontRegistry;


import render.StickerRenderer;


import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.DisplayUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Main editor drawing surface, responsible for rendering the meme canvas,
 * captions, stickers, and handling user touch interactions.
 */
public class CaptionPanel extends View {
    // Core state
    private Context context;
    /**
     * Receives selection and history-size notifications. Many paths call it directly, so it must
     * be set through setCaptionPanelListener before touches, saves or undo happen.
     */
    private CaptionBitmapLoader.CaptionCallback listener;
    /**
     * Editor options read during rendering and placement: mirrored, flipHorizontal, the four
     * padding levels, inverted and borderColor. undo replaces it with the snapshot's copy.
     */
    private EditorConfig settings = null;
    private ArrayList<OverlayElement> captions;
    /**
     * Optional per-slot templates. addCaption and getCaptionDefault use the entry at the slot
     * index, when present and non-null, in place of computed top, bottom, quarter or middle
     * placement.
     */
    private ArrayList<OverlayElement> defaultCaptions;
    /**
     * Stickers are identified by their timestamp field. drawStickers re-sorts this list in place
     * by depth on every render.
     */
    private ArrayList<Layer> stickers;

    // Bitmaps and rendering
    private Bitmap sourceBitmap = null;
    /**
     * Size of the rotated (and possibly enlarged) source image before padding, refreshed on each
     * renderBitmap call.
     */
    private int bitmapWidth, bitmapHeight;
    /**
     * Size of the padded canvas that renderBitmap produces; maxDimension is the larger of the two.
     */
    private int canvasWidth, canvasHeight, maxDimension;
    private Paint bitmapPaint, captionPaint;
    /**
     * Padding used by the last render: startPosition is left, minPosition is top, endPosition is
     * right and maxPosition is bottom. renderBitmap replaces the object each time, so the previous
     * one can be kept to compute shifts.
     */
    private CaptionBitmapLoader.CaptionBounds bitmapPadding = null;
    private boolean sourceDownscaled = false;
    private boolean renderHq = false;

    // Scale and DPI
    private int density = 2;
    /**
     * Image pixels per view pixel. Touch coordinates are multiplied by it and mapToPreview divides
     * by it; for example, a 2000 px wide image shown 1000 px wide gives 2.0.
     */
    private float fitScale;
    /**
     * When the source is downscaled, high-quality renders use previewScale / exportScale as an
     * integer multiplier. For example 4 / 2 gives 2, while 3 / 2 gives 1 and so no enlargement.
     */
    private int exportScale = 1;
    private int previewScale = 1;

    // Touch and selection
    private float touchX = 0, touchY = 0;
    private float rawTouchX = 0, rawTouchY = 0;
    /**
     * Index into captions, or -1 when no caption is selected. The sticker selection is the
     * sticker's timestamp, or -1.
     */
    private int selectedCaptionIndex = -1;
    private long selectedStickerId = -1L;

    // Drag and interaction state
    private float dragStartX = 0, dragStartY = 0;
    /**
     * Set once a resize reaches the 150 % ceiling. The next resize step then uses the absolute
     * finger distance, not an increment, so pulling back inward takes effect straight away.
     */
    boolean scaleClamped = false;
    private PointerTracker stateHistory = null;
    private HistoryStack history;

    // Layout and transform state
    private int rotation = 0;
    /**
     * The panel margin expressed in image pixels. It is subtracted from touchX/touchY to get
     * coordinates relative to the padded image, the space used by caption bounds and sticker
     * translations.
     */
    private int offsetX = 0, offsetY = 0;
    /**
     * Horizontal centre that moves snap to and that drawCenterGuide draws. snapThreshold is 5 dp
     * in image pixels; both are set by updateCenter.
     */
    private float centerX = 0.0f;
    private float snapThreshold = 5.0f;
    private boolean snapGuideVisible = false;

    // Colors (set in constructor)
    private int highlightColor = 0;
    private int selectionColor = 0;
    private int accentColor = 0;
    private int strokeColor = 0;
    private int captionLimit = 80;

    // Flags and pending operations
    private boolean redrawPending = false;
    /**
     * Deferred layout work that renderBitmap carries out once the new padding and canvas size are
     * known. repositionPending resets captions to their default slots; pendingStickerReposition
     * shifts captions and stickers by the padding change.
     */
    private boolean repositionPending = false;
    private boolean captionMoved = false;
    private boolean pendingStickerReposition = false;
    /**
     * When true, flushPendingSave at the end of onDraw forces a history push, so the snapshot
     * shows the layout the draw has just computed.
     */
    boolean needsSave = false;
    /**
     * When set, saveState lets pendingUndoCount pushes go onto the old history, then replaces the
     * history with a new stack; see the trace in saveState.
     */
    private boolean resetHistoryOnSave = false;
    private boolean sourceFullSize;
    /**
     * One flag per limit message (0 position, 1 rotation, 2 size). It stops the same toast from
     * appearing again for five seconds while a drag keeps hitting the limit.
     */
    private boolean[] toastShown = { false, false, false };
    private int pendingUndoCount = 1;

    // Sizing constants
    private int touchTolerance = 35;
    private int handleSize = 35;
    /**
     * Margin in view pixels around the image inside the view. It is static, so every instance
     * shares the value each constructor sets to 10 dp.
     */
    private static int panelMargin = 10;
    /**
     * Width that caption sizes are measured against: the canvas width, minus the side padding when
     * mirrored. resizeCaption turns finger distances into percentages of it.
     */
    private int drawWidth = 0;
    int defaultTextSize = 10;
    /**
     * Horizontal inset subtracted from a caption's box before line fitting; updatePadding scales
     * it with the image width.
     */
    private int textPadding = 6;
    private float dashLength = 10.0f;
    private float handleSpacing = Vector2.degreesToRadians(3.0f);
    private float separationLineWidth = 1.0f;
    long lastInvalidateTime = 0;
    long drawStartTime = 0;
    long drawEndTime = 0;

    // Gesture state
    private int dragMode = 0;
    long lastTouchDownTime = 0;
    long lastTouchUpTime = 0;
    long lastSaveTime = 0;
    /**
     * Scaled touch position of the previous event. Rotation and resize steps compare it with the
     * current one to get the change for this event.
     */
    private Vector2 lastTouchPoint = new Vector2(0.0f, 0.0f);

    // UI state
    private boolean dirty = false;
    private boolean stickerTouchActive = false;
    private boolean guideLocked = false;

    // Fonts
    public static Typeface[] typefaces;

    // Handle bitmaps
    private Bitmap deleteHandleBitmap = null;
    private Bitmap scaleHandleBitmap = null;
    private Bitmap rotateHandleBitmap = null;
    private Bitmap flipHandleBitmap = null;
    private Bitmap stickerFlipHandleBitmap = null;

    // Feature toggles
    private boolean snapEnabled = false;

    // Paint objects
    private Paint handlePaint;
    private Paint separatorPaint;
    private Paint guidePaint;

    // Export
    private String customMemeFilePath = null;
    /**
     * Refers to this view. Background threads use it to reach the UI handler, and releaseBitmaps
     * clears it.
     */
    CaptionPanel hostView = null;

    // Listeners
    private CaptionBitmapLoader.ColorCallback stickerListener;

    /**
     * Slots already given out during repositionCaptions, so two captions are not reset to the same
     * default place.
     */
    private ArrayList<Integer> usedResetPositions;

    /**
     * Constructs the panel, initializes paints, bitmaps, and layout state.
     */
    public CaptionPanel(Context context, AttributeSet attrs) {
        // Layout previews return before any resources, paints or bitmaps are loaded; onDraw checks
        // isInEditMode for the same reason.
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        this.context = context;
        this.hostView = this;
        captionPaint = new Paint();
        bitmapPaint = new Paint();
        bitmapPaint.setStyle(Style.FILL);
        bitmapPaint.setColor(Color.GREEN);
        defaultTextSize = DisplayUtils.dpToPx(context, 10);
        bitmapPaint.setTextSize(defaultTextSize);
        loadTypefaces();
        captions = new ArrayList<OverlayElement>();
        stickers = new ArrayList<Layer>();
        defaultCaptions = null;
        redrawPending = false;
        // The shared editor configuration; the boolean argument is passed through as it stands.
        settings = EditorConfig.getInstance(false);
        repositionPending = false;
        rotation = 0;
        stickerListener = null;
        // Handle bitmaps are created at construction and reused on every draw. drawCaptionHandles
        // and drawStickerHandles size them by deleteHandleBitmap's width.
        stateHistory = new PointerTracker(2);
        selectedStickerId = -1;

        highlightColor = context.getResources().getColor(ColorRes.stickerMarkedOverlay);
        selectionColor = context.getResources().getColor(ColorRes.selectionOverlay);
        accentColor = context.getResources().getColor(ColorRes.accent);
        strokeColor = context.getResources().getColor(ColorRes.selectionFrame);

        density = DisplayUtils.getDensityLevel(context);
        captionMoved = false;
        bitmapPadding = new CaptionBitmapLoader.CaptionBounds();

        pendingStickerReposition = false;
        sourceDownscaled = false;
        renderHq = false;
        resetHistoryOnSave = false;

        deleteHandleBitmap = BitmapUtils.getBitmapFromVectorResource(context, DrawableIds.handleResize, 2);
        scaleHandleBitmap = BitmapUtils.getBitmapFromVectorResource(context, DrawableIds.handleDelete, 2);
        rotateHandleBitmap = BitmapUtils.getBitmapFromVectorResource(context, DrawableIds.handleRotate, 2);
        flipHandleBitmap = BitmapUtils.getBitmapFromVectorResource(context, DrawableIds.handleTextSize, 2);
        stickerFlipHandleBitmap = BitmapUtils.getBitmapFromVectorResource(context, DrawableIds.handleDuplicate, 2);

        sourceFullSize = false;

        handlePaint = new Paint();
        handlePaint.setStyle(Style.STROKE);
        handlePaint.setColor(strokeColor);
        // Frame stroke is 2 dp wide, with a dash and a gap that are both 10 dp.
        handlePaint.setStrokeWidth((float) DisplayUtils.dpToPx(context, 2));
        dashLength = DisplayUtils.dpToPxFloat(context, 10.0f);
        handlePaint.setPathEffect(new DashPathEffect(new float[] { dashLength, dashLength }, 0.0f));

        separatorPaint = new Paint();
        separatorPaint.setStyle(Style.STROKE);
        separatorPaint.setColor(Color.BLACK);
        separationLineWidth = DisplayUtils.dpToPxFloat(context, 0.5f);
        Log.i("CaptionPanel", "seperationLineWidth: " + separationLineWidth);
        // 0.5 dp can be below one pixel on low-density screens (for example 0.5 px at 1x). The
        // width is raised to 1 px so the border still shows.
        if (separationLineWidth < 1) {
            separationLineWidth = 1;
        }
        separatorPaint.setStrokeWidth(separationLineWidth);

        float guideWidth = (float) DisplayUtils.dpToPxFloat(context, 1.0f);
        guidePaint = new Paint();
        guidePaint.setStyle(Style.STROKE);
        guidePaint.setColor(Color.GREEN);
        guidePaint.setStrokeWidth(guideWidth);

        // Recomputed here because the field is static; layoutBitmap reads it for every frame.
        panelMargin = DisplayUtils.dpToPx(context, 10);
        history = new HistoryStack();
    }

    /**
     * Tests whether the raw touch lies within half of handleSize of one rotated corner of the
     * caption. fallbackWidth selects the corner: 0 is corners[2] (bottom-right), 1 is corners[0]
     * (top-left), 2 is corners[1] (top-right) and 3 is corners[3] (bottom-left); any other value
     * returns false. Corners are computed in image space around the bounds centre using opacity as
     * the angle, then mapped to view pixels, so the test matches where drawCaptionHandles drew the
     * icons. With handleSize 105 px the radius is 52.5 px.
     */
    private boolean isCaptionHandleHit(OverlayElement textCaption, int fallbackWidth) {
        float hitRadius = handleSize * 0.5f;
        OverlayElement.Bounds bounds = textCaption.bounds;
        Vector2 center = bounds.computeCenter();
        float spacing = 1.0f;
        Vector2[] corners = Vector2.computeRotatedCorners(
                center, bounds.getWidth(), bounds.getHeight(),
                spacing, spacing, textCaption.opacity);
        Vector2 handle;
        if (fallbackWidth == 0) {
            handle = mapToPreview(corners[2]);
        } else if (fallbackWidth == 1) {
            handle = mapToPreview(corners[0]);
        } else if (fallbackWidth == 2) {
            handle = mapToPreview(corners[1]);
        } else if (fallbackWidth == 3) {
            handle = mapToPreview(corners[3]);
        } else {
            return false;
        }
        return hitRadius >= distance(rawTouchX, rawTouchY, handle.getX(), handle.getY());
    }

    /**
     * Turns the finger's angular movement around the caption centre into a new angle. The step is
     * the angle between the centre-to-previous-touch and centre-to-current-touch vectors,
     * subtracted from the raw angle kept in baseOpacity. When the caption's shadowed flag is set,
     * nothing rotates and the rotation-locked toast appears.
     */
    private void rotateCaption(OverlayElement textCaption) {
        // Touch points relative to the image
        Vector2 currentTouch = new Vector2(this.touchX - this.offsetX, this.touchY - this.offsetY);
        Vector2 previousTouch = new Vector2(this.lastTouchPoint.getX() - this.offsetX,
                this.lastTouchPoint.getY() - this.offsetY);
        Vector2 captionCenter = textCaption.bounds.getCenter();
        Vector2 toCurrentTouch = Vector2.subtract(currentTouch, captionCenter);
        Vector2 toPreviousTouch = Vector2.subtract(previousTouch, captionCenter);

        if (!textCaption.shadowed) {
            float angle = textCaption.baseOpacity - Vector2.angleBetween(toCurrentTouch, toPreviousTouch);
            // Snapping is judged on the raw accumulated angle. opacity, which is drawn, takes the
            // snapped value only when the caption has snapRotation, and baseOpacity keeps the
            // unsnapped value, so small drags add up and eventually leave the snap zone.
            ZoomState zoomState = snapRotationAngle(angle);
            if (zoomState.enabled) {
                if (textCaption.snapRotation) {
                    textCaption.opacity = zoomState.scale;
                } else {
                    textCaption.opacity = angle;
                }
                textCaption.baseOpacity = angle;
            } else {
                textCaption.opacity = angle;
                textCaption.baseOpacity = angle;
            }
            this.dirty = true;
        } else {
            showLimitToast(1);
        }
        this.invalidate();
    }

    /**
     * Same corner numbering and radius as isCaptionHandleHit. Sticker corners come from its
     * translation (centre), left/top (bitmap size, see initSticker), right/bottom (scale factors)
     * and pivotX (drawn angle).
     */
    private boolean isStickerHandleHit(Layer sticker, int handleIndex) {
        float hitRadius = handleSize * 0.5f;
        Vector2[] corners = Vector2.computeRotatedCorners(
                sticker.translation, sticker.left, sticker.top,
                sticker.right, sticker.bottom, sticker.pivotX);
        Vector2 handle;
        if (handleIndex == 0) {
            handle = mapToPreview(corners[2]);
        } else if (handleIndex == 1) {
            handle = mapToPreview(corners[0]);
        } else if (handleIndex == 2) {
            handle = mapToPreview(corners[1]);
        } else if (handleIndex == 3) {
            handle = mapToPreview(corners[3]);
        } else {
            return false;
        }
        return distance(rawTouchX, rawTouchY, handle.getX(), handle.getY()) <= hitRadius;
    }

    /**
     * touchPhase 1 handles finger-up, any other value finger-down. The loop takes the first
     * sticker in list order whose rotated rectangle contains the touch, tested as the diagonal
     * plus two triangles, and stops there. A hit on handle 0 or 2 also records the sticker but
     * does not stop the loop, so a later sticker can still replace it.
     */
    private void selectStickerAt(int touchPhase) {
        float adjustedX = this.touchX - this.offsetX;
        float adjustedY = this.touchY - this.offsetY;
        Vector2 touchPoint = new Vector2(adjustedX, adjustedY);
        long foundId = -1L;

        // Find the sticker under the touch point
        for (int i = 0; i < stickers.size(); i++) {
            Layer sticker = stickers.get(i);
            if (sticker != null && sticker.getDisplayBitmap() != null) {
                Vector2[] corners = Vector2.computeRotatedCorners(
                        sticker.translation, sticker.left, sticker.top,
                        sticker.right, sticker.bottom, sticker.pivotX);
                // The corners[1]–corners[3] diagonal is tested with the line tolerance as well, so
                // touches near the shared edge of the two triangles still count.
                if (isPointOnLine(corners[1], corners[3], touchPoint)) {
                    foundId = sticker.timestamp;
                    break;
                }
                if (isPointInTriangle(corners[0], corners[1], corners[2], touchPoint)) {
                    foundId = sticker.timestamp;
                    break;
                }
                if (isPointInTriangle(corners[0], corners[2], corners[3], touchPoint)) {
                    foundId = sticker.timestamp;
                    break;
                }
                if (isStickerHandleHit(sticker, 0)) {
                    foundId = sticker.timestamp;
                } else if (isStickerHandleHit(sticker, 2)) {
                    foundId = sticker.timestamp;
                }
            }
        }

        // On finger-up an existing selection is kept: it is re-applied so its drag anchors reset.
        // Only when nothing is selected does the sticker under the finger become selected.
        if (touchPhase == 1) {
            // Touch up: keep the current selection or select the found sticker
            long currentId = this.selectedStickerId;
            if (currentId > -1L) {
                setSelectedStickerId(currentId);
                listener.onCaptionRemoved(this.selectedStickerId);
                invalidate();
            } else if (foundId > -1L) {
                setSelectedStickerId(foundId);
                listener.onCaptionRemoved(foundId);
                invalidate();
            }
        } else {
            // Touch down: deselect unless the selected sticker or one of its handles was touched
            long currentId = this.selectedStickerId;
            // On finger-down the selection is dropped only when the finger is on neither the
            // selected sticker nor any of its four handles. A touch on its handles keeps it
            // selected, so the following move can use them.
            if (currentId > -1L) {
                if (currentId != foundId) {
                    Layer currentSticker = getSticker(currentId);
                    boolean hitScaleHandle = isStickerHandleHit(currentSticker, 0);
                    boolean hitDeleteHandle = isStickerHandleHit(currentSticker, 1);
                    boolean hitRotateHandle = isStickerHandleHit(currentSticker, 2);
                    boolean hitDuplicateHandle = isStickerHandleHit(currentSticker, 3);
                    if (!hitScaleHandle && !hitDeleteHandle && !hitRotateHandle && !hitDuplicateHandle) {
                        this.selectedStickerId = -1L;
                        listener.onCaptionRemoved(-1L);
                        invalidate();
                    }
                } else {
                    Layer currentSticker = getSticker(currentId);
                    // Touch position at drag start; moveSticker subtracts it from later touches to
                    // get the displacement.
                    currentSticker.positionX = this.touchX;
                    currentSticker.positionY = this.touchY;
                }
            }
        }
    }

    /**
     * Raises the caption above all others in drawing order. For example, zIndex values 0, 3 and 2
     * give 4. Because the maximum starts at 1, the result is at least 2.
     */
    private void updateDefaultZoomLevel(OverlayElement textCaption) {
        // Put the caption above all others
        int maxZIndex = 1;
        if (captions != null) {
            for (int i = 0; i < captions.size(); i++) {
                int zIndex = captions.get(i).zIndex;
                if (zIndex > maxZIndex) {
                    maxZIndex = zIndex;
                }
            }
        }
        textCaption.zIndex = maxZIndex + 1;
    }

    /**
     * fallbackWidth is the touch phase: 1 is finger-up, other values finger-down. A caption counts
     * when its body or its handle 0 or 2 is hit. Among hits, a zIndex greater than or equal to the
     * current best wins, so on equal depth the caption later in the list is chosen. Exceptions
     * from the lists are logged and leave the selection as it was.
     */
    private void selectCaptionAt(int fallbackWidth) {
        int selectedIdx = -1;

        try {
            // Find the topmost caption under the touch point
            int i = 0;
            while (true) {
                if (i >= captions.size()) {
                    break;
                }
                OverlayElement textCaption = captions.get(i);
                if (textCaption != null) {
                    // Check if touch hit the caption body or any handle
                    boolean hitBody = isCaptionHit(i);
                    boolean hitScale = isCaptionHandleHit(textCaption, 0);
                    boolean hitRotate = isCaptionHandleHit(textCaption, 2);
                    if ((hitBody || hitScale || hitRotate) && (selectedIdx < 0
                            || textCaption.zIndex >= captions.get(selectedIdx).zIndex)) {
                        selectedIdx = i;
                    }
                }
                i++;
            }

            if (fallbackWidth == 1) {
                // Touch up: keep the current selection or select the found caption
                if (selectedCaptionIndex > -1) {
                    setSelectedCaptionIndex(selectedCaptionIndex);
                    invalidate();
                    return;
                }
                if (selectedIdx > -1) {
                    setSelectedCaptionIndex(selectedIdx);
                    invalidate();
                }
            } else {
                // Touch down: keep or deselect
                if (selectedCaptionIndex > -1) {
                    if (selectedCaptionIndex == selectedIdx) {
                        // Remember where the drag started
                        OverlayElement sel = captions.get(selectedCaptionIndex);
                        // bottom and startX hold the scaled touch at drag start; moveCaption
                        // measures the finger's displacement from them.
                        sel.bottom = this.touchX;
                        sel.startX = this.touchY;
                    } else {
                        // Touched elsewhere — check if we hit a handle first
                        OverlayElement currentCaption = captions.get(selectedCaptionIndex);

                        boolean hitScaleHandle = isCaptionHandleHit(currentCaption, 0);
                        boolean hitDeleteHandle = isCaptionHandleHit(currentCaption, 1);
                        // The text-size handle counts only when isCaptionReady is true, the same
                        // condition under which drawCaptionHandles draws it.
                        boolean hitTextSizeHandle = CaptionBitmapLoader.isCaptionReady(currentCaption) && isCaptionHandleHit(currentCaption, 3);
                        boolean hitRotateHandle = isCaptionHandleHit(currentCaption, 2);

                        // Only deselect if we didn't hit any handle of the currently selected caption
                        if (!hitScaleHandle && !hitDeleteHandle && !hitRotateHandle && !hitTextSizeHandle) {
                            selectedCaptionIndex = -1;
                            listener.onItemChanged(-1, false);
                            invalidate();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hit test against the caption's rotated rectangle in image coordinates, with the finger point
     * offset-corrected. The height is raised to touchTolerance so short captions stay easy to hit:
     * a 20 px tall line with a tolerance of 35 px is tested as 35 px tall, around the same centre.
     */
    private boolean isCaptionHit(int captionIndex) {
        float adjustedX = this.touchX - this.offsetX;
        float adjustedY = this.touchY - this.offsetY;
        Vector2 touchPoint = new Vector2(adjustedX, adjustedY);
        boolean hit = false;

        try {
            OverlayElement textCaption = captions.get(captionIndex);
            if (textCaption != null) {
                Vector2 center = textCaption.bounds.computeCenter();
                float height = textCaption.bounds.getHeight();
                if (height < touchTolerance) {
                    height = touchTolerance;
                }
                Vector2[] corners = Vector2.computeRotatedCorners(
                        center, textCaption.bounds.getWidth(), height,
                        1f, 1f, textCaption.opacity);
                if (isPointOnLine(corners[1], corners[3], touchPoint)
                        || isPointInTriangle(corners[0], corners[1], corners[2], touchPoint)
                        || isPointInTriangle(corners[0], corners[2], corners[3], touchPoint)) {
                    hit = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hit;
    }

    /**
     * Shows one of the three limit messages in the middle of the screen and blocks that message
     * until a background thread clears its flag five seconds later. Other messages are tracked
     * separately and can still appear.
     */
    private void showLimitToast(final int limitIndex) {
        if (toastShown[limitIndex]) {
            return;
        }
        toastShown[limitIndex] = true;

        String message = "";
        if (limitIndex == 0) {
            // Position locked
            message = getContext().getString(StringIds.positionLocked);
        } else if (limitIndex == 1) {
            // Rotation locked
            message = getContext().getString(StringIds.rotationLocked);
        } else if (limitIndex == 2) {
            // Size locked
            message = getContext().getString(StringIds.sizeLocked);
        }

        Toast toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        // Reset after 5 seconds
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                    toastShown[limitIndex] = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Finds the first caption whose text, after double spaces are collapsed, is empty or one
     * space, and removes it with a history save. When the scan finds none, i is set to the -1
     * start value and nothing is removed.
     */
    private void removeFirstEmptyCaption() {
        int index = -1;
        int i = 0;
        while (true) {
            if (i >= captions.size()) {
                i = index;
                break;
            }
            String text = AppUtils.collapseDoubleSpaces(captions.get(i).text);
            if (text.equals("") || text.equals(" ")) {
                break;
            } else {
                i++;
            }
        }
        if (i >= 0) {
            removeCaption(i, true);
        }
    }

    /**
     * Two-dimensional cross product of (a − c) and (b − c). Its sign shows on which side of the
     * line through c and b the point a lies; zero means the three points are collinear.
     */
    private float crossProduct(Vector2 a, Vector2 b, Vector2 c) {
        return (a.getX() - c.getX()) * (b.getY() - c.getY()) - (b.getX() - c.getX()) * (a.getY() - c.getY());
    }

    /**
     * Euclidean distance; the handle hit tests use it in view pixels.
     */
    private float distance(float startX, float startY, float targetX, float targetY) {
        float dx = targetX - startX;
        float dy = targetY - startY;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Vertical snap guide at centerX, converted to view pixels and spanning the image rectangle
     * from top to bottom.
     */
    private void drawCenterGuide(Canvas canvas, Rect bounds) {
        Vector2 linePoint = mapToPreview(new Vector2(this.centerX, 0.0f));
        Vector2 top = new Vector2(linePoint.getX(), (float) bounds.top);
        Vector2 bottom = new Vector2(linePoint.getX(), (float) bounds.bottom);
        canvas.drawLine(top.getX(), top.getY(), bottom.getX(), bottom.getY(), guidePaint);
    }

    /**
     * Sends the selected caption to the listener; an index outside the list sends nothing.
     */
    private void notifySelectedCaption() {
        if (this.selectedCaptionIndex > -1 && this.selectedCaptionIndex < captions.size()) {
            OverlayElement selectedCaption = captions.get(this.selectedCaptionIndex);
            listener.onCaptionSelected(selectedCaption);
        }
    }

    /**
     * Drawn after the text while the canvas is still rotated, so the selection colour tints over
     * the whole caption box.
     */
    private void drawCaptionBackground(Canvas canvas, OverlayElement textCaption, boolean selectedWidth) {
        OverlayElement.Bounds bounds = textCaption.bounds;
        if (selectedWidth) {
            captionPaint.setStyle(Style.FILL);
            captionPaint.setColor(selectionColor);
            canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, captionPaint);
            // setColor also sets the paint's alpha, so alpha is put back to opaque for the drawing
            // that follows.
            captionPaint.setAlpha(255);
        }
    }

    private void drawCaptionBubble(Canvas canvas, OverlayElement textCaption, float fontSize) {
        // Bubble style only. The rounded box uses the caption's textColor and is padded by a tenth
        // of the font size, with the bottom extended 3.5 times as far. For font size 50 the
        // padding is 5 px, the bottom extension 17.5 px and the corner radius 10 px.
        // drawCaptionText turns the outline width to 0 for this style.
        if (textCaption.strokeWidth == 5) {
            float radius = 0.2f * fontSize;
            float top = 0.1f * fontSize;
            OverlayElement.Bounds bounds = textCaption.bounds;
            captionPaint.setStyle(Style.FILL);
            captionPaint.setColor(textCaption.textColor);
            RectF rect = new RectF(bounds.left - top, bounds.top - top,
                    bounds.right + top, bounds.bottom + (top * 3.5f));
            canvas.drawRoundRect(rect, radius, radius, captionPaint);
            captionPaint.setAlpha(255);
        }
    }

    /**
     * Draws the dashed rotated frame and the corner icons in view pixels. Icon size is 35 dp × 0.7
     * × 0.8 (19.6 dp), capped at the length of the top-right to bottom-right side and then halved
     * to a half-size. baseScale makes an icon's width equal twice that half-size. At 3x density,
     * 19.6 dp is 58.8 px; with a 40 px side it is capped to 40, so the half-size is 20 and icons
     * are 40 px wide.
     */
    private void drawCaptionHandles(Canvas canvas, OverlayElement textCaption) {
        OverlayElement.Bounds bounds = textCaption.bounds;

        // Draw bounding box
        float verticalScale = 1.0f;
        float ratioParam = 1.0f;
        Vector2 center = bounds.computeCenter();
        Vector2[] corners = Vector2.computeRotatedCorners(
                center, bounds.getWidth(), bounds.getHeight(),
                verticalScale, ratioParam, textCaption.opacity);

        Vector2 topLeft = mapToPreview(corners[0]);
        Vector2 topRight = mapToPreview(corners[1]);
        Vector2 bottomRight = mapToPreview(corners[2]);
        Vector2 bottomLeft = mapToPreview(corners[3]);

        // Draw frame rectangle using helper
        canvas.drawLine(topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(), handlePaint);
        canvas.drawLine(topRight.getX(), topRight.getY(), bottomRight.getX(), bottomRight.getY(), handlePaint);
        canvas.drawLine(bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(), bottomLeft.getY(), handlePaint);
        canvas.drawLine(bottomLeft.getX(), bottomLeft.getY(), topLeft.getX(), topLeft.getY(), handlePaint);

        float scaleMultiplier = 0.7f;
        float baseHandleSize = DisplayUtils.dpToPxFloat(context, 35.0f) * scaleMultiplier * 0.8f;
        Vector2 topEdge = Vector2.subtract(bottomRight, topRight);
        Vector2 rightEdge = Vector2.subtract(bottomRight, bottomLeft);
        Vector2 topEdgeNorm = Vector2.normalize(topEdge);
        Vector2 rightEdgeNorm = Vector2.normalize(rightEdge);

        float topEdgeLen = topEdge.length();
        if (baseHandleSize > topEdgeLen) {
            baseHandleSize = topEdgeLen;
        }
        baseHandleSize /= 2.0f;

        Vector2.add(bottomRight, Vector2.add(
                new Vector2(baseHandleSize * -topEdgeNorm.getX(), baseHandleSize * -topEdgeNorm.getY()),
                new Vector2(baseHandleSize * -rightEdgeNorm.getX(), baseHandleSize * -rightEdgeNorm.getY())));
        float baseScale = (baseHandleSize * 2.0f) / deleteHandleBitmap.getWidth();
        float rotationDeg = Vector2.radiansToDegrees(textCaption.opacity);

        // Resize handle (bottom-right)
        Matrix deleteMatrix = new Matrix();
        // The matrices centre each icon on the origin, rotate it with the caption, scale it and
        // move it onto its corner; rotating before translating keeps the turn about the icon's
        // centre. The bottom-right icon turns an extra −45°.
        deleteMatrix.postTranslate(-deleteHandleBitmap.getWidth() / 2.0f, -deleteHandleBitmap.getHeight() / 2.0f);
        deleteMatrix.postRotate(rotationDeg - 45.0f);
        deleteMatrix.postScale(baseScale, baseScale);
        deleteMatrix.postTranslate(bottomRight.getX(), bottomRight.getY());
        canvas.drawBitmap(deleteHandleBitmap, deleteMatrix, bitmapPaint);

        // Rotate handle (top-right)
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postTranslate(-rotateHandleBitmap.getWidth() / 2.0f, -rotateHandleBitmap.getHeight() / 2.0f);
        rotateMatrix.postRotate(rotationDeg);
        rotateMatrix.postScale(baseScale, baseScale);
        rotateMatrix.postTranslate(topRight.getX(), topRight.getY());
        canvas.drawBitmap(rotateHandleBitmap, rotateMatrix, bitmapPaint);

        // Delete handle (top-left)
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postTranslate(-scaleHandleBitmap.getWidth() / 2.0f, -scaleHandleBitmap.getHeight() / 2.0f);
        scaleMatrix.postRotate(rotationDeg);
        scaleMatrix.postScale(baseScale, baseScale);
        scaleMatrix.postTranslate(topLeft.getX(), topLeft.getY());
        canvas.drawBitmap(scaleHandleBitmap, scaleMatrix, bitmapPaint);

        // Text size handle (bottom-left)
        if (CaptionBitmapLoader.isCaptionReady(textCaption)) {
            Matrix flipMatrix = new Matrix();
            flipMatrix.postTranslate(-flipHandleBitmap.getWidth() / 2.0f, -flipHandleBitmap.getHeight() / 2.0f);
            flipMatrix.postRotate(rotationDeg);
            flipMatrix.postScale(baseScale, baseScale);
            flipMatrix.postTranslate(bottomLeft.getX(), bottomLeft.getY());
            canvas.drawBitmap(flipHandleBitmap, flipMatrix, bitmapPaint);
        }
    }

    /**
     * Sticker version of the frame and icons, with the same sizing. Here the bottom-right icon
     * turns with the sticker only, and the bottom-left slot shows the duplicate icon without any
     * condition.
     */
    private void drawStickerHandles(Canvas canvas, Layer sticker) {
        // Compute rotated bounding box corners
        Vector2[] corners = Vector2.computeRotatedCorners(
                sticker.translation, sticker.left, sticker.top,
                sticker.right, sticker.bottom, sticker.pivotX);

        Vector2 topLeft = mapToPreview(corners[0]);
        Vector2 topRight = mapToPreview(corners[1]);
        Vector2 bottomRight = mapToPreview(corners[2]);
        Vector2 bottomLeft = mapToPreview(corners[3]);

        // Draw frame rectangle using helper
        canvas.drawLine(topLeft.getX(), topLeft.getY(), topRight.getX(), topRight.getY(), handlePaint);
        canvas.drawLine(topRight.getX(), topRight.getY(), bottomRight.getX(), bottomRight.getY(), handlePaint);
        canvas.drawLine(bottomRight.getX(), bottomRight.getY(), bottomLeft.getX(), bottomLeft.getY(), handlePaint);
        canvas.drawLine(bottomLeft.getX(), bottomLeft.getY(), topLeft.getX(), topLeft.getY(), handlePaint);

        // Calculate handle size
        float scaleMultiplier = 0.7f;
        float baseHandleSize = DisplayUtils.dpToPxFloat(context, 35.0f) * scaleMultiplier * 0.8f;
        Vector2 topEdge = Vector2.subtract(bottomRight, topRight);
        float topEdgeLen = topEdge.length();
        if (baseHandleSize > topEdgeLen) {
            baseHandleSize = topEdgeLen;
        }
        baseHandleSize /= 2.0f;

        float handleHalfSize = baseHandleSize;
        float baseScale = (2.0f * handleHalfSize) / deleteHandleBitmap.getWidth();
        float rotationDeg = Vector2.radiansToDegrees(sticker.pivotX);

        // Resize handle (bottom-right)
        Matrix deleteMatrix = new Matrix();
        deleteMatrix.postTranslate(-deleteHandleBitmap.getWidth() / 2.0f, -deleteHandleBitmap.getHeight() / 2.0f);
        deleteMatrix.postRotate(rotationDeg);
        deleteMatrix.postScale(baseScale, baseScale);
        deleteMatrix.postTranslate(bottomRight.getX(), bottomRight.getY());
        canvas.drawBitmap(deleteHandleBitmap, deleteMatrix, bitmapPaint);

        // Rotate handle (top-right)
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postTranslate(-rotateHandleBitmap.getWidth() / 2.0f, -rotateHandleBitmap.getHeight() / 2.0f);
        rotateMatrix.postRotate(rotationDeg);
        rotateMatrix.postScale(baseScale, baseScale);
        rotateMatrix.postTranslate(topRight.getX(), topRight.getY());
        canvas.drawBitmap(rotateHandleBitmap, rotateMatrix, bitmapPaint);

        // Delete handle (top-left)
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.postTranslate(-scaleHandleBitmap.getWidth() / 2.0f, -scaleHandleBitmap.getHeight() / 2.0f);
        scaleMatrix.postRotate(rotationDeg);
        scaleMatrix.postScale(baseScale, baseScale);
        scaleMatrix.postTranslate(topLeft.getX(), topLeft.getY());
        canvas.drawBitmap(scaleHandleBitmap, scaleMatrix, bitmapPaint);

        // Duplicate handle (bottom-left)
        Matrix flipMatrix = new Matrix();
        flipMatrix.postTranslate(-stickerFlipHandleBitmap.getWidth() / 2.0f, -stickerFlipHandleBitmap.getHeight() / 2.0f);
        flipMatrix.postRotate(rotationDeg);
        flipMatrix.postScale(baseScale, baseScale);
        flipMatrix.postTranslate(bottomLeft.getX(), bottomLeft.getY());
        canvas.drawBitmap(stickerFlipHandleBitmap, flipMatrix, bitmapPaint);
    }

    /**
     * Moves the border out by half its stroke width on each side, so the line sits just outside
     * the image and does not cover its edge pixels.
     */
    private void drawFrame(Canvas canvas, Rect bounds) {
        float halfLine = separationLineWidth / 2.0f;
        RectF rect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        rect.left -= halfLine;
        rect.right += halfLine;
        rect.top -= halfLine;
        rect.bottom += halfLine;
        canvas.drawLine(rect.left, rect.top, rect.right, rect.top, separatorPaint);
        canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, separatorPaint);
        canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, separatorPaint);
        canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, separatorPaint);
    }

    /**
     * Builds each sticker's matrix: centre the bitmap on the origin (left/top are its pixel
     * width/height), scale by right/bottom, rotate by pivotX, and move to translation. When scale
     * is above 1, both the size and the position are multiplied for enlarged export. For a 200×100
     * bitmap at scale 0.5 with translation (300, 400), the result is a 100×50 image centred at
     * (300, 400).
     */
    private void drawStickers(Canvas canvas, int scale) {
        Collections.sort(this.stickers, Layer.DEPTH_COMPARATOR);

        // Draw in reverse order so the first sticker ends up on top
        for (int i = this.stickers.size() - 1; i >= 0; i--) {
            Layer sticker = this.stickers.get(i);
            if (sticker != null && sticker.getDisplayBitmap() != null) {
                Matrix matrix = new Matrix();
                matrix.reset();

                if (scale > 1) {
                    float scaleF = (float) scale;
                    matrix.postTranslate(-sticker.left / 2.0f, -sticker.top / 2.0f);
                    matrix.postScale(sticker.right * scaleF, sticker.bottom * scaleF);
                    matrix.postRotate(Vector2.radiansToDegrees(sticker.pivotX));
                    matrix.postTranslate(sticker.translation.getX() * scaleF, sticker.translation.getY() * scaleF);
                } else {
                    matrix.postTranslate(-sticker.left / 2.0f, -sticker.top / 2.0f);
                    matrix.postScale(sticker.right, sticker.bottom);
                    matrix.postRotate(Vector2.radiansToDegrees(sticker.pivotX));
                    matrix.postTranslate(sticker.translation.getX(), sticker.translation.getY());
                }

                // A sticker with its selected flag gets an overlay, drawn with the same matrix, of
                // a bitmap fully filled with highlightColor; the whole rectangle is tinted,
                // transparent areas included. This branch does not apply the sticker's own alpha.
                if (sticker.selected) {
                    // Draw sticker then tint with highlight color
                    canvas.drawBitmap(sticker.getDisplayBitmap(), matrix, captionPaint);
                    Bitmap tintBitmap = Bitmap.createBitmap(
                            sticker.getDisplayBitmap().getWidth(),
                            sticker.getDisplayBitmap().getHeight(),
                            sticker.getDisplayBitmap().getConfig());
                    Canvas tintCanvas = new Canvas(tintBitmap);
                    tintCanvas.drawColor(this.highlightColor);
                    canvas.drawBitmap(tintBitmap, matrix, captionPaint);

                } else if (this.selectedStickerId == sticker.timestamp) {
                    // Draw sticker then tint with selection color
                    captionPaint.setAlpha(sticker.getAlphaValue());
                    canvas.drawBitmap(sticker.getDisplayBitmap(), matrix, captionPaint);
                    captionPaint.setAlpha(255);

                    Bitmap tintBitmap = Bitmap.createBitmap(
                            sticker.getDisplayBitmap().getWidth(),
                            sticker.getDisplayBitmap().getHeight(),
                            sticker.getDisplayBitmap().getConfig());
                    Canvas tintCanvas = new Canvas(tintBitmap);
                    tintCanvas.drawColor(this.selectionColor);
                    canvas.drawBitmap(tintBitmap, matrix, captionPaint);

                } else {
                    // Draw normally with alpha
                    captionPaint.setAlpha(sticker.getAlphaValue());
                    canvas.drawBitmap(sticker.getDisplayBitmap(), matrix, captionPaint);
                    captionPaint.setAlpha(255);
                }
            }
        }
    }

    /**
     * Outlines text by drawing it in textColor offset in eight directions, widening the offset by
     * 1 px for each pass, then draws it once more at the centre in strokeColor. Callers pass the
     * caption's highlightColor as strokeColor. Standard ligatures are turned off, which affects
     * how the drawn glyphs match measured widths.
     */
    private void drawOutlinedText(Canvas canvas, String text, float x, float y,
            int strokeWidth, int textColor, int strokeColor, boolean selected) {
        float fontSize = captionPaint.getTextSize();
        captionPaint.setStyle(Style.FILL);
        captionPaint.setAntiAlias(true);
        captionPaint.setColor(textColor);
        captionPaint.setFontFeatureSettings("liga 0");

        // The outline width is the font size times strokeWidth / 20, covered in 2 px steps, or in
        // 1 px steps when it is 2 px or less. At size 40 and strokeWidth 3 this gives 6 px, so 3
        // passes at offsets 2, 3 and 4. At size 10 and strokeWidth 2 it gives 1 px: one pass at
        // offset 1.
        float strokePixels = ((fontSize * strokeWidth) / 20.0f);
        float strokePasses = strokePixels / 2.0f;
        float strokeStep = 2.0f;

        if (strokePixels <= 2.0f) {
            strokePasses = strokePixels / 1.0f;
            strokeStep = 1.0f;
        }

        float passCount = (float) Math.round(strokePasses);
        if (passCount == 0.0f) {
            passCount = 1.0f;
        }

        // Draw stroke outline (skip if selected or no stroke)
        if (!selected && strokeWidth != 0) {
            for (int pass = 0; pass < passCount; pass++) {
                canvas.drawText(text, x - strokeStep, y - strokeStep, captionPaint);
                canvas.drawText(text, x - strokeStep, y + strokeStep, captionPaint);
                canvas.drawText(text, x + strokeStep, y - strokeStep, captionPaint);
                canvas.drawText(text, x + strokeStep, y + strokeStep, captionPaint);
                canvas.drawText(text, x, y - strokeStep, captionPaint);
                canvas.drawText(text, x, y + strokeStep, captionPaint);
                canvas.drawText(text, x - strokeStep, y, captionPaint);
                canvas.drawText(text, x + strokeStep, y, captionPaint);
                strokeStep += 1.0f;
            }
        }

        // Draw fill
        captionPaint.setColor(strokeColor);
        if (selected) {
            captionPaint.setAlpha(157);
        }
        canvas.drawText(text, x, y, captionPaint);
        captionPaint.setAlpha(255);
    }

    /**
     * Fits and draws one caption on the preview or on a same-scale export. The visible flag makes
     * the text upper case. Font comes from the gravity index, the TextFitter spacing step from
     * maxLines (0–8 maps to −12 … 12), and the size level from priority. The base size is a tenth
     * of the width: bitmapWidth when mirrored, otherwise canvasWidth, so 1080 px gives 108. The
     * TextFitter is kept in effect for drawCaptionScaled.
     */
    private void drawCaptionText(Canvas canvas, OverlayElement textCaption, boolean selectedWidth) {
        String text = textCaption.text;
        if (textCaption.visible) {
            text = text.toUpperCase();
        }

        Typeface selectedTypeface = CaptionPanel.typefaces[textCaption.gravity];
        int alignment = textCaption.maxLines;
        int sizeFactor = textCaption.priority;
        int strokeWidth = textCaption.strokeWidth;
        // Outline widths of 5 and above are treated as no outline; 5 is the bubble style that
        // drawCaptionBubble draws.
        if (strokeWidth >= 5) {
            strokeWidth = 0;
        }
        int strokeColor = textCaption.highlightColor;
        int textColor = textCaption.textColor;

        float captionLeft = textCaption.left;
        float captionTop = textCaption.startY;
        float captionRight = textCaption.right;
        int maxWidth = (int) (captionRight - captionLeft) - this.textPadding;

        // Base font size: a tenth of the image width
        float baseFontSize;
        if (settings.mirrored) {
            baseFontSize = bitmapWidth / 10.0f;
        } else {
            baseFontSize = canvasWidth / 10.0f;
        }
        captionPaint.setTypeface(selectedTypeface);

        TextFitter fitter = null;
        if (alignment == 0) {
            fitter = new TextFitter(text, baseFontSize, -12, maxWidth, captionPaint);
        } else if (alignment == 1) {
            fitter = new TextFitter(text, baseFontSize, -10, maxWidth, captionPaint);
        } else if (alignment == 2) {
            fitter = new TextFitter(text, baseFontSize, -8, maxWidth, captionPaint);
        } else if (alignment == 3) {
            fitter = new TextFitter(text, baseFontSize, -4, maxWidth, captionPaint);
        } else if (alignment == 4) {
            fitter = new TextFitter(text, baseFontSize, 0, maxWidth, captionPaint);
        } else if (alignment == 5) {
            fitter = new TextFitter(text, baseFontSize, 4, maxWidth, captionPaint);
        } else if (alignment == 6) {
            fitter = new TextFitter(text, baseFontSize, 8, maxWidth, captionPaint);
        } else if (alignment == 7) {
            fitter = new TextFitter(text, baseFontSize, 10, maxWidth, captionPaint);
        } else if (alignment == 8) {
            fitter = new TextFitter(text, baseFontSize, 12, maxWidth, captionPaint);
        }

        fitter.fit(sizeFactor);
        captionPaint.setTextSize(fitter.textSize);
        textCaption.effect = fitter;
        Log.i("drawText", "---NEW---");
        Log.i("drawText", "fontSize: " + fitter.textSize);
        float extraSpacingMultiplier = textCaption.getSpeedMultiplier();

        // With dirty set, startY is the baseline of the last line and the text block grows upward.
        // At size 50 with three lines, a spacing multiplier of 1 and startY 900, the bounds top is
        // 750 and the baselines are 800, 850 and 900.
        if (textCaption.dirty) {
            // Text grows upward from startY
            int lineCount = fitter.lines.size();
            OverlayElement.Bounds bounds = textCaption.bounds;
            bounds.set(captionLeft,
                    captionTop - (fitter.textSize * lineCount * extraSpacingMultiplier),
                    captionRight, captionTop);
            // Bounds must be set before rotating, because the rotation pivot is their centre.
            // Bubble, lines and selection tint are then all drawn inside the same save/restore
            // pair.
            applyRotation(canvas, textCaption);

            // Pre-compute positions
            float[] lineX = new float[lineCount];
            float[] lineY = new float[lineCount];
            for (int idx = 0; idx < lineCount; idx++) {
                int lineIndex = (fitter.lines.size() - 1) - idx;
                lineY[idx] = captionTop - (fitter.textSize * lineIndex * extraSpacingMultiplier);
                lineX[idx] = getLineX(textCaption, (String) fitter.lines.get(idx), fitter.textSize);
            }

            // Draw bubble behind text
            drawCaptionBubble(canvas, textCaption, fitter.textSize);

            // Draw each line
            for (int idx = 0; idx < lineCount; idx++) {
                drawOutlinedText(canvas, (String) fitter.lines.get(idx), lineX[idx], lineY[idx],
                        strokeWidth, textColor, strokeColor, selectedWidth);
            }
            drawCaptionBackground(canvas, textCaption, selectedWidth);

            // extraSpacing holds the block height without the spacing multiplier; the centring
            // step below uses half of it.
            textCaption.extraSpacing = fitter.textSize * lineCount;
            restoreRotation(canvas, textCaption);

        } else {
            // Text grows downward from startY
            int lineCount = fitter.lines.size();
            OverlayElement.Bounds bounds = textCaption.bounds;
            bounds.set(captionLeft, captionTop,
                    captionRight, captionTop + (fitter.textSize * lineCount * extraSpacingMultiplier));
            applyRotation(canvas, textCaption);

            // Pre-compute positions
            float[] lineX = new float[lineCount];
            float[] lineY = new float[lineCount];
            for (int idx = 0; idx < lineCount; idx++) {
                lineY[idx] = captionTop + (fitter.textSize * extraSpacingMultiplier * (idx + 1));
                lineX[idx] = getLineX(textCaption, (String) fitter.lines.get(idx), fitter.textSize);
            }

            // Draw bubble behind text
            drawCaptionBubble(canvas, textCaption, fitter.textSize);

            // Draw each line
            for (int idx = 0; idx < lineCount; idx++) {
                drawOutlinedText(canvas, (String) fitter.lines.get(idx), lineX[idx], lineY[idx],
                        strokeWidth, textColor, strokeColor, selectedWidth);
            }

            drawCaptionBackground(canvas, textCaption, selectedWidth);

            textCaption.extraSpacing = fitter.textSize * lineCount;
            restoreRotation(canvas, textCaption);
        }
        // locked is a one-time request to centre the block on its startY. Half the height is added
        // for an upward-growing caption or subtracted for a downward one; a 150 px block at startY
        // 540 moves to 465. The flag is cleared and redrawPending set, so this frame shows the old
        // position and the next frame the centred one.
        if (textCaption.locked) {
            float extraSpacing = textCaption.extraSpacing / 2.0f;
            textCaption.locked = false;
            if (textCaption.dirty) {
                textCaption.startY += extraSpacing;
            } else {
                textCaption.startY -= extraSpacing;
            }
            redrawPending = true;
        }
    }

    /**
     * Draws a caption at an integer multiple of its preview size for export. It reuses the line
     * breaks in the TextFitter stored by the last drawCaptionText and does not refit. It
     * multiplies the font size, left, right and startY in the objects it is given. No spacing
     * multiplier, selection tint or locked centring is applied here.
     */
    private void drawCaptionScaled(Canvas canvas, OverlayElement textCaption, int scaleMultiplier) {
        TextFitter fitter = textCaption.effect;
        float scaledFontSize = fitter.textSize * (float) scaleMultiplier;
        fitter.textSize = scaledFontSize;
        textCaption.left = textCaption.left * (float) scaleMultiplier;
        textCaption.startY = textCaption.startY * (float) scaleMultiplier;
        textCaption.right = textCaption.right * (float) scaleMultiplier;

        String text = textCaption.text;
        if (textCaption.visible) {
            text.toUpperCase();
        }

        Typeface selectedTypeface = CaptionPanel.typefaces[textCaption.gravity];
        int strokeWidth = textCaption.strokeWidth;
        if (strokeWidth >= 5) {
            strokeWidth = 0;
        }
        int strokeColor = textCaption.highlightColor;
        int textColor = textCaption.textColor;

        float captionLeft = textCaption.left;
        float captionTop = textCaption.startY;
        float captionRight = textCaption.right;

        captionPaint.setTypeface(selectedTypeface);
        captionPaint.setTextSize(fitter.textSize);

        if (textCaption.dirty) {
            // Text grows upward
            int lineCount = fitter.lines.size();
            OverlayElement.Bounds bounds = textCaption.bounds;
            bounds.set(captionLeft, captionTop - (fitter.textSize * lineCount),
                    captionRight, captionTop);
            applyRotation(canvas, textCaption);

            float[] lineX = new float[lineCount];
            float[] lineY = new float[lineCount];
            for (int idx = 0; idx < lineCount; idx++) {
                int lineIndex = (fitter.lines.size() - 1) - idx;
                lineY[idx] = captionTop - (fitter.textSize * lineIndex);
                lineX[idx] = getLineX(textCaption, (String) fitter.lines.get(idx), fitter.textSize);
            }

            drawCaptionBubble(canvas, textCaption, fitter.textSize);
            for (int idx = 0; idx < lineCount; idx++) {
                drawOutlinedText(canvas, (String) fitter.lines.get(idx), lineX[idx], lineY[idx],
                        strokeWidth, textColor, strokeColor, false);
            }
            drawCaptionBackground(canvas, textCaption, false);

            textCaption.extraSpacing = fitter.textSize * lineCount;
            restoreRotation(canvas, textCaption);

        } else {
            // Text grows downward
            int lineCount = fitter.lines.size();
            OverlayElement.Bounds bounds = textCaption.bounds;
            bounds.set(captionLeft, captionTop,
                    captionRight, captionTop + (fitter.textSize * lineCount));
            applyRotation(canvas, textCaption);

            float[] lineX = new float[lineCount];
            float[] lineY = new float[lineCount];
            for (int idx = 0; idx < lineCount; idx++) {
                lineY[idx] = captionTop + (fitter.textSize * (idx + 1));
                lineX[idx] = getLineX(textCaption, (String) fitter.lines.get(idx), fitter.textSize);
            }

            drawCaptionBubble(canvas, textCaption, fitter.textSize);
            for (int idx = 0; idx < lineCount; idx++) {
                drawOutlinedText(canvas, (String) fitter.lines.get(idx), lineX[idx], lineY[idx],
                        strokeWidth, textColor, strokeColor, false);
            }
            drawCaptionBackground(canvas, textCaption, false);

            textCaption.extraSpacing = fitter.textSize * lineCount;
            restoreRotation(canvas, textCaption);
        }
    }

    /**
     * Drawn on the view canvas after the image, so these frames and icons use view pixels from
     * mapToPreview. The snap guide appears only while a drag on a centre-snapping element is
     * actually snapped.
     */
    private void drawOverlays(Canvas canvas, Rect bounds) {
        if (captions != null) {
            for (int i = 0; i < captions.size(); i++) {
                OverlayElement textCaption = captions.get(i);
                if (textCaption != null) {
                    if (this.selectedCaptionIndex == i) {
                        drawCaptionHandles(canvas, textCaption);
                        if (textCaption.centerSnap && this.snapGuideVisible) {
                            drawCenterGuide(canvas, bounds);
                        }
                    }
                }
            }
        }

        if (this.stickers != null) {
            for (int i = this.stickers.size() - 1; i >= 0; i--) {
                Layer sticker = this.stickers.get(i);
                if (sticker.timestamp == this.selectedStickerId) {
                    drawStickerHandles(canvas, sticker);
                    if (sticker.centerSnap && this.snapGuideVisible) {
                        drawCenterGuide(canvas, bounds);
                    }
                }
            }
        }
    }

    /**
     * Builds the edited image: rotated source, border padding, stickers, then captions in z-order.
     * It is synchronized because export and preview both render through it. highQuality chooses
     * between the export path (enlarged when possible, no selection tint) and the preview path.
     * skipStickers returns only the padded image, for cropping. Returns null when no source bitmap
     * is set or the full-size reload fails.
     */
    private synchronized Bitmap renderBitmap(boolean highQuality, boolean skipStickers) {
        boolean useHighQuality = highQuality && this.renderHq;
        boolean isDownscaled = sourceDownscaled && !sourceFullSize;
        int targetScale = (isDownscaled && highQuality) ? previewScale / exportScale : 1;

        if (this.sourceBitmap == null) {
            return null;
        }

        // Create transformation matrix for image
        Matrix matrix = new Matrix();

        // Apply the rotation
        if (this.rotation != 0) {
            matrix.postRotate((float) this.rotation);
        }

        // Determine drawing scale
        if (!sourceDownscaled || sourceFullSize) {
            if (useHighQuality) {
                matrix.postScale((float) 2, (float) 2);
                targetScale = 2;
            }
        }

        Bitmap workingBitmap;
        // An enlarged export of a downscaled source reloads the image from customMemeFilePath at
        // exportScale, not enlarging the preview bitmap.
        if (isDownscaled && targetScale > 1) {
            Bitmap fullSizeBitmap;
            try {
                fullSizeBitmap = BitmapUtils.getBitmapFromPath(this.customMemeFilePath, this.exportScale);
            } catch (Exception e) {
                return null;
            }
            workingBitmap = Bitmap.createBitmap(
                    fullSizeBitmap, 0, 0,
                    fullSizeBitmap.getWidth(), fullSizeBitmap.getHeight(),
                    matrix, true);
        } else {
            workingBitmap = Bitmap.createBitmap(
                    this.sourceBitmap, 0, 0,
                    this.sourceBitmap.getWidth(), this.sourceBitmap.getHeight(),
                    matrix, true);
        }

        bitmapWidth = workingBitmap.getWidth();
        bitmapHeight = workingBitmap.getHeight();

        int paddingTop = 0;
        int paddingBottom = 0;
        int paddingLeft = 0;
        int paddingRight = 0;

        // Square mode pads the shorter side equally to make a square. 1200×800 gets 200 px above
        // and below, giving 1200×1200. An odd difference loses a pixel to integer division:
        // 1201×800 gives 1201×1200.
        if (settings.flipHorizontal) {
            if (bitmapWidth > bitmapHeight) {
                int padDiff = (bitmapWidth - bitmapHeight) / 2;
                paddingTop = padDiff;
                paddingBottom = padDiff;
            } else if (bitmapHeight > bitmapWidth) {
                int padDiff = (bitmapHeight - bitmapWidth) / 2;
                paddingLeft = padDiff;
                paddingRight = padDiff;
            }

        } else {
            // Each side's padding is a percentage of the image height (top, bottom) or width
            // (left, right). The percentages come from EditorConfig.levelToSize for that side's
            // level; level 0 means no padding on that side.
            if (settings.zoomLevel > 0) {
                paddingTop = (int) (bitmapHeight * (((float) EditorConfig.levelToSize(settings.zoomLevel)) / 100.0f));
            }
            if (settings.brightnessLevel > 0) {
                paddingBottom = (int) (bitmapHeight * (((float) EditorConfig.levelToSize(settings.brightnessLevel)) / 100.0f));
            }
            if (settings.contrastLevel > 0) {
                paddingLeft = (int) (bitmapWidth * (((float) EditorConfig.levelToSize(settings.contrastLevel)) / 100.0f));
            }
            if (settings.saturationLevel > 0) {
                paddingRight = (int) (bitmapWidth * (((float) EditorConfig.levelToSize(settings.saturationLevel)) / 100.0f));
            }

            // With inverted set, the padded result is made square by adding equal extra padding to
            // the shorter dimension, on top of the per-side padding.
            if (settings.inverted) {
                int widthWithPadding = bitmapWidth + paddingLeft + paddingRight;
                int heightWithPadding = bitmapHeight + paddingTop + paddingBottom;
                int balancePaddingTop = 0;
                int balancePaddingBottom = 0;
                int balancePaddingLeft = 0;
                int balancePaddingRight = 0;
                if (widthWithPadding > heightWithPadding) {
                    int heightDiff = (widthWithPadding - heightWithPadding) / 2;
                    balancePaddingTop = heightDiff;
                    balancePaddingBottom = heightDiff;
                } else if (heightWithPadding > widthWithPadding) {
                    int widthDiff = (heightWithPadding - widthWithPadding) / 2;
                    balancePaddingLeft = widthDiff;
                    balancePaddingRight = widthDiff;
                }
                paddingTop += balancePaddingTop;
                paddingBottom += balancePaddingBottom;
                paddingLeft += balancePaddingLeft;
                paddingRight += balancePaddingRight;
            }
        }

        // The previous padding is kept so a pending sticker reposition can shift elements by the
        // change in left and top padding.
        CaptionBitmapLoader.CaptionBounds lastBitmapPadding = bitmapPadding;
        bitmapPadding = new CaptionBitmapLoader.CaptionBounds();
        bitmapPadding.startPosition = paddingLeft;
        bitmapPadding.minPosition = paddingTop;
        bitmapPadding.endPosition = paddingRight;
        bitmapPadding.maxPosition = paddingBottom;

        Bitmap finalBitmap = Bitmap.createBitmap(
                bitmapWidth + paddingLeft + paddingRight,
                bitmapHeight + paddingTop + paddingBottom,
                Bitmap.Config.ARGB_8888);

        Canvas imageCanvas = new Canvas(finalBitmap);
        imageCanvas.drawColor(settings.borderColor);
        imageCanvas.drawBitmap(workingBitmap, paddingLeft, paddingTop, null);

        // Save canvas dimensions
        canvasHeight = imageCanvas.getHeight();
        canvasWidth = imageCanvas.getWidth();
        maxDimension = canvasHeight;
        if (canvasWidth > maxDimension) {
            maxDimension = canvasWidth;
        }

        // Handle pending reposition
        if (repositionPending) {
            repositionPending = false;
            repositionCaptions();
        } else if (pendingStickerReposition) {
            pendingStickerReposition = false;
            shiftCaptions(lastBitmapPadding);
            shiftStickers(lastBitmapPadding);
        }

        if (!skipStickers) {
            drawStickers(imageCanvas, targetScale);
            // Caption widths are measured against the unpadded image when mirrored, and against
            // the whole canvas otherwise.
            this.drawWidth = imageCanvas.getWidth();
            if (settings.mirrored) {
                this.drawWidth -= paddingLeft + paddingRight;
            }
            updatePadding(this.drawWidth);

            if (captions != null) {
                // Sort captions by z-order before drawing
                ArrayList<OverlayElement> sortedCaptions = new ArrayList<OverlayElement>(captions);
                Collections.sort(sortedCaptions, OverlayElement.ZORDER_COMPARATOR);

                for (int i = 0; i < sortedCaptions.size(); i++) {
                    OverlayElement textCaption = sortedCaptions.get(i);
                    if (textCaption != null) {
                        // Enlarged exports draw a copy of each caption, so the scaling in
                        // drawCaptionScaled leaves the edited caption's fields unchanged. Expanded
                        // captions are left out of high-quality output but still drawn on the
                        // preview.
                        if (targetScale > 1) {
                            if (!textCaption.isExpanded()) {
                                drawCaptionScaled(imageCanvas,
                                        OverlayElement.copy(textCaption), targetScale);
                            }
                        } else {
                            textCaption.updateVerticalPosition(this.drawWidth);
                            if (!highQuality) {
                                drawCaptionText(imageCanvas, textCaption,
                                        isSelectedCaption(textCaption));
                            } else if (!textCaption.isExpanded()) {
                                drawCaptionText(imageCanvas, textCaption, false);
                            }
                        }
                    }
                }
            }
        }

        finalBitmap.prepareToDraw();
        return finalBitmap;
    }

    /**
     * Default placement for a slot: 0 top, 1 bottom, 3 upper quarter, 4 lower quarter, any other
     * value the middle. Margins are 4 and 14 px per 400 px of height, with those values as
     * minimums. For a height of 1200 the scale is 3, so the top margin is 12 and slot 1 gets
     * startY 1158 and grows upward. Slot 3 gets 300 + 12 = 312, and its locked flag makes the
     * first draw centre it. A template from defaultCaptions is returned itself, not copied.
     */
    private OverlayElement getCaptionDefault(int defaultIndex) {
        boolean useDefault = false;
        OverlayElement textCaption = null;

        if (this.defaultCaptions != null && defaultIndex < this.defaultCaptions.size()) {
            textCaption = this.defaultCaptions.get(defaultIndex);
            if (textCaption != null) {
                useDefault = true;
            }
        }

        if (!useDefault) {
            textCaption = new OverlayElement();
            int imageHeight = canvasHeight;
            if (settings.mirrored) {
                imageHeight = bitmapHeight;
            }
            float height = imageHeight;

            float scaleFactor = height / 400.0f;
            float topPadding = 4.0f * scaleFactor;
            if (topPadding < 4.0f) {
                topPadding = 4.0f;
            }
            float bottomPadding = 14.0f * scaleFactor;
            if (bottomPadding < 14.0f) {
                bottomPadding = 14.0f;
            }

            switch (defaultIndex) {
                case 0:
                    textCaption.startY = topPadding;
                    textCaption.dirty = false;
                    textCaption.locked = false;
                    break;
                case 1:
                    textCaption.startY = height - bottomPadding;
                    textCaption.dirty = true;
                    textCaption.locked = false;
                    break;
                case 3:
                    textCaption.startY = imageHeight / 4 + topPadding;
                    textCaption.dirty = false;
                    textCaption.locked = true;
                    break;
                case 4:
                    textCaption.startY = imageHeight - imageHeight / 4 - bottomPadding;
                    textCaption.dirty = true;
                    textCaption.locked = true;
                    break;
                default:
                    textCaption.startY = imageHeight / 2;
                    textCaption.dirty = false;
                    textCaption.locked = true;
                    break;
            }

            textCaption.center = this.canvasWidth / 2.0f;

            // When mirrored, the position moves onto the unpadded image inside the padding and is
            // centred on that image, not on the whole canvas.
            if (settings.mirrored) {
                textCaption.startY += bitmapPadding.minPosition;
                textCaption.center = bitmapPadding.startPosition + (bitmapWidth / 2.0f);
            }
        }
        return textCaption;
    }

    /**
     * Converts image-space coordinates to view pixels: add the margin offset, then divide by
     * fitScale. (100, 50) with offsets (30, 30) and fitScale 2 becomes (65, 40).
     */
    private Vector2 mapToPreview(Vector2 point) {
        float x = point.getX() + this.offsetX;
        float y = point.getY() + this.offsetY;
        y /= this.fitScale;
        x /= this.fitScale;
        return new Vector2(x, y);
    }

    /**
     * Compares with equals against the caption at the selected index; the sorted render copy holds
     * the same objects, so this finds the selection among them.
     */
    private boolean isSelectedCaption(OverlayElement textCaption) {
        if (this.selectedCaptionIndex <= -1 || captions == null || captions.size() <= this.selectedCaptionIndex
                || !captions.get(this.selectedCaptionIndex).equals(textCaption)) {
            return false;
        }
        return true;
    }

    /**
     * Inclusive range test that accepts the two ends in either order.
     */
    private boolean isBetween(float start, float end, float value) {
        if (end > start) {
            if (end >= value && value >= start) {
                return true;
            }
        } else if (start >= value && value >= end) {
            return true;
        }
        return false;
    }

    /**
     * Lowest slot from 0 to 29 that repositionCaptions has not used yet, or 30 when all are taken.
     */
    private int getNextFreeResetPosition() {
        for (int i = 0; i < 30; i++) {
            if (!usedResetPositions.contains(i)) {
                return i;
            }
        }
        return 30;
    }

    /**
     * A caption is near the centre when its distance is strictly below snapThreshold.
     */
    private boolean isNearCenter(float captionCenter) {
        float distance = Math.abs(this.centerX - captionCenter);
        if (distance < this.snapThreshold) {
            return true;
        }
        return false;
    }

    /**
     * True when the three cross products are all negative or none are, meaning p lies on the same
     * side of every edge whichever way the triangle winds. A zero product counts as non-negative,
     * so points on an edge are accepted together with the non-negative case.
     */
    private boolean isPointInTriangle(Vector2 a, Vector2 b, Vector2 c, Vector2 p) {
        boolean hasNegative, hasPositive;

        boolean d1_neg = crossProduct(p, a, b) < 0;
        boolean d2_neg = crossProduct(p, b, c) < 0;
        boolean d3_neg = crossProduct(p, c, a) < 0;

        hasNegative = d1_neg || d2_neg || d3_neg;
        hasPositive = !(d1_neg && d2_neg && d3_neg);

        return !(hasNegative && hasPositive);
    }

    /**
     * Checks that the point is inside the segment's bounding box, then that its vertical distance
     * from the line y = slope·x + intercept is no more than touchTolerance. For the segment from
     * (0, 0) to (100, 100) and touchTolerance 35, the point (50, 80) is 30 off and counts.
     */
    private boolean isPointOnLine(Vector2 startPoint, Vector2 endPoint, Vector2 point) {
        boolean isOnLine = false;
        if (isBetween(startPoint.getX(), endPoint.getX(), point.getX()) &&
                isBetween(startPoint.getY(), endPoint.getY(), point.getY())) {
            float slope = (startPoint.getY() - endPoint.getY()) / (startPoint.getX() - endPoint.getX());
            float intercept = startPoint.getY() - (slope * startPoint.getX());
            if (Math.abs((slope * point.getX()) + intercept - point.getY()) <= this.touchTolerance) {
                isOnLine = true;
            }
        }
        return isOnLine;
    }

    // Snaps angles within 3 degrees of a right angle
    private ZoomState snapRotationAngle(float angleRad) {
        ZoomState zoomState = new ZoomState();
        // Degrees are rounded and reduced to 0–359, negative values included: −2.4° rounds to −2
        // and becomes 358, which snaps to 0; 88.6° rounds to 89 and snaps to 90. The result object
        // returns the decision in enabled and the snapped angle in radians in scale.
        float angleDeg = Vector2.radiansToDegrees(angleRad);
        int roundedDeg = Math.round(angleDeg) % 360;
        if (roundedDeg < 0) {
            roundedDeg += 360;
        }

        if (roundedDeg <= 3) {
            zoomState.enabled = true;
            zoomState.scale = Vector2.degreesToRadians(0);
        } else if (roundedDeg >= 87 && roundedDeg <= 93) {
            zoomState.enabled = true;
            zoomState.scale = Vector2.degreesToRadians(90);
        } else if (roundedDeg >= 177 && roundedDeg <= 183) {
            zoomState.enabled = true;
            zoomState.scale = Vector2.degreesToRadians(180);
        } else if (roundedDeg >= 267 && roundedDeg <= 273) {
            zoomState.enabled = true;
            zoomState.scale = Vector2.degreesToRadians(270);
        } else if (roundedDeg >= 357 && roundedDeg <= 363) {
            zoomState.enabled = true;
            zoomState.scale = Vector2.degreesToRadians(0);
        }
        return zoomState;
    }

    /**
     * Moves the selected sticker by the finger's displacement since selection, added to its
     * starting translation. isFlipped blocks the horizontal axis and isHidden the vertical one;
     * when both are set the position-locked toast appears. Centre snapping applies only
     * horizontally.
     */
    private void moveSticker() {
        Layer sticker = getSticker(this.selectedStickerId);
        try {
            float deltaX = this.touchX - sticker.positionX;
            float deltaY = this.touchY - sticker.positionY;
            float currentX = sticker.translation.getX();
            float currentY = sticker.translation.getY();

            if (!sticker.isFlipped) {
                currentX = this.dragStartX + deltaX;
                if (sticker.centerSnap) {
                    if (isNearCenter(currentX)) {
                        this.snapGuideVisible = true;
                        currentX = this.centerX;
                    } else {
                        this.snapGuideVisible = false;
                    }
                }
            }
            if (!sticker.isHidden) {
                currentY = this.dragStartY + deltaY;
            }

            sticker.translation.set(currentX, currentY);

            if (sticker.isFlipped && sticker.isHidden) {
                showLimitToast(0);
            }

            this.dirty = true;
            this.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the selected caption by the finger's displacement since selection, using bottom/startX
     * as the touch origin. Horizontal movement changes center and vertical movement changes
     * startY. For an upward-growing caption, resetStartY runs and dragStartY is taken from its
     * result on every move before the displacement is added.
     */
    private void moveCaption() {
        this.captionMoved = true;
        try {
            OverlayElement textCaption = captions.get(this.selectedCaptionIndex);
            if (textCaption.dirty) {
                textCaption.resetStartY();
                this.dragStartY = textCaption.startY;
            }

            float deltaX = this.touchX - textCaption.bottom;
            float deltaY = this.touchY - textCaption.startX;
            float currentX = this.dragStartX + deltaX;

            if (!textCaption.horizontalLocked) {
                if (textCaption.centerSnap) {
                    if (isNearCenter(currentX)) {
                        this.snapGuideVisible = true;
                        textCaption.center = this.centerX;
                    } else {
                        this.snapGuideVisible = false;
                        textCaption.center = currentX;
                    }
                } else {
                    textCaption.center = currentX;
                }
            }

            boolean verticalLocked = textCaption.verticalLocked;
            if (!verticalLocked) {
                textCaption.startY = this.dragStartY + deltaY;
            }
            if (textCaption.horizontalLocked && verticalLocked) {
                showLimitToast(0);
            }

            this.dirty = true;
            this.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the sticker down and right by an eighth of the image, so a duplicate or a new sticker
     * sits beside the one it was placed from; on an 800×600 image that is (+100, +75). When any
     * rotated corner then lies past the right or bottom edge, the sticker is moved instead so its
     * centre is half a diagonal from the top-left corner.
     */
    private void placeSticker(Layer sticker) {
        // Image dimensions
        float imageWidth = this.canvasWidth;
        float imageHeight = this.canvasHeight;
        if (settings.mirrored) {
            imageWidth = bitmapWidth;
            imageHeight = bitmapHeight;
        }

        float offsetX = imageWidth / 8.0f;
        float offsetY = imageHeight / 8.0f;
        float newX = sticker.translation.getX() + offsetX;
        float newY = sticker.translation.getY() + offsetY;

        // Shift by an eighth of the image
        sticker.translation.set(newX, newY);

        // Calculate rotated corners of bounding box
        Vector2[] corners = Vector2.computeRotatedCorners(
                sticker.translation,
                sticker.left, sticker.top, sticker.right, sticker.bottom,
                sticker.pivotX);

        // Check if any corner is outside image bounds
        boolean outOfBounds = false;
        for (Vector2 corner : corners) {
            if (corner.getX() > imageWidth || corner.getY() > imageHeight) {
                outOfBounds = true;
                break;
            }
        }

        // If out of bounds, place at top-left corner of image
        if (outOfBounds) {
            float cornerSize = Math.abs(Vector2.distance(corners[0], corners[2])) / 2.0f;
            newX = cornerSize;
            newY = cornerSize;
            sticker.translation.set(newX, newY);
        }
    }

    /**
     * Keeps captions over the same image pixels when the padding changes. For example, when the
     * top padding grows from 50 to 120 px, every startY increases by 70.
     */
    private void shiftCaptions(CaptionBitmapLoader.CaptionBounds previousPadding) {
        int paddingDeltaY = this.bitmapPadding.minPosition - previousPadding.minPosition;
        int paddingDeltaX = this.bitmapPadding.startPosition - previousPadding.startPosition;

        for (int i = 0; i < captions.size(); i++) {
            OverlayElement textCaption = captions.get(i);
            textCaption.center += paddingDeltaX;
            textCaption.startY += paddingDeltaY;
        }
    }

    /**
     * Adds the full current left and top padding, converting positions given relative to the
     * unpadded image into padded-canvas coordinates; setCaptions uses it in mirrored mode.
     */
    private void applyPaddingToCaptions() {
        for (int i = 0; i < captions.size(); i++) {
            OverlayElement textCaption = captions.get(i);
            textCaption.center += this.bitmapPadding.startPosition;
            textCaption.startY += this.bitmapPadding.minPosition;
        }
    }

    private void shiftStickers(CaptionBitmapLoader.CaptionBounds previousPadding) {
        int paddingDeltaY = this.bitmapPadding.minPosition - previousPadding.minPosition;
        int paddingDeltaX = this.bitmapPadding.startPosition - previousPadding.startPosition;

        for (int i = 0; i < this.stickers.size(); i++) {
            Layer sticker = this.stickers.get(i);
            float currentX = sticker.translation.getX();
            float currentY = sticker.translation.getY();
            sticker.translation.set(currentX + paddingDeltaX, currentY + paddingDeltaY);
        }
    }

    /**
     * Increases the size level by one for levels 1 to 9, so 10 is the highest reachable. Level 0
     * or 10 and above is left unchanged and returns false, so the caller neither redraws nor
     * saves.
     */
    private boolean stepCaptionSize(OverlayElement textCaption) {
        int currentPri = textCaption.priority;

        if (currentPri > 0 && currentPri < 10) {
            textCaption.priority = currentPri + 1;
            return true;
        }
        return false;
    }

    /**
     * Prepares a new sticker. left/top take the bitmap's width and height, angles reset, and
     * translation becomes the image centre (unpadded image when mirrored). The local names are
     * crossed: centerX holds half the height and centerY half the width.
     */
    private void initSticker(Layer sticker) {
        sticker.top = sticker.getDisplayBitmap().getHeight();
        sticker.left = sticker.getDisplayBitmap().getWidth();
        sticker.radius = sticker.left / sticker.top;
        sticker.pivotX = 0;
        sticker.pivotY = 0;

        // Image dimensions
        float imageWidth = this.bitmapWidth;
        float imageHeight = this.bitmapHeight;
        if (!settings.mirrored) {
            imageWidth = canvasWidth;
            imageHeight = canvasHeight;
        }

        float centerX = imageHeight / 2.0f;
        float centerY = imageWidth / 2.0f;

        sticker.right = 1;
        sticker.bottom = 1;

        // Fit the sticker into half of the image, using the smaller scale
        float scaleX = centerY / sticker.left;
        float scaleY = centerX / sticker.top;
        sticker.setExtent(scaleY);
        if (scaleX < sticker.right) {
            sticker.setExtent(scaleX);
        }

        sticker.translation.set(centerY, centerX);
    }

    /**
     * Resizes from the finger's distance to the sticker centre. Stickers with isSelectable scale
     * evenly: going from 100 to 120 px multiplies both factors by 1.2. Others rotate both vectors
     * by the negative sticker angle and scale each local axis on its own. A zero previous
     * component skips that axis, which prevents dividing by zero. isLocked shows the size-locked
     * toast instead.
     */
    private void scaleSticker(Layer sticker) {
        // Touch points relative to the image
        Vector2 currentTouch = new Vector2(this.touchX - this.offsetX, this.touchY - this.offsetY);
        Vector2 previousTouch = new Vector2(this.lastTouchPoint.getX() - this.offsetX,
                this.lastTouchPoint.getY() - this.offsetY);

        Vector2 stickerCenter = sticker.translation;
        Vector2 currentVector = Vector2.subtract(currentTouch, stickerCenter);
        Vector2 previousVector = Vector2.subtract(previousTouch, stickerCenter);

        if (!sticker.isLocked) {
            if (sticker.isSelectable) {
                float currentDistance = currentVector.length();
                float previousDistance = previousVector.length();
                if (previousDistance != 0) {
                    float scaleFactor = currentDistance / previousDistance;
                    sticker.right *= scaleFactor;
                    sticker.bottom *= scaleFactor;
                    this.dirty = true;
                }
            } else {
                Vector2 currentLocal = Vector2.rotate(currentVector, -sticker.pivotX);
                Vector2 previousLocal = Vector2.rotate(previousVector, -sticker.pivotX);

                if (previousLocal.getX() != 0) {
                    float scaleX = currentLocal.getX() / previousLocal.getX();
                    sticker.right *= scaleX;
                    this.dirty = true;
                }
                if (previousLocal.getY() != 0) {
                    float scaleY = currentLocal.getY() / previousLocal.getY();
                    sticker.bottom *= scaleY;
                    this.dirty = true;
                }
            }
        } else {
            showLimitToast(2);
        }
        this.invalidate();
    }

    /**
     * Fits the rendered bitmap into the view minus the margin and returns the target rectangle. It
     * sets fitScale and the offsets that every touch and overlay conversion relies on. A smaller
     * bitmap is enlarged until one dimension fills: on a 1080×1920 view with a 30 px margin
     * (1020×1860 free), a 510×400 bitmap gets max(0.5, 0.215) = 0.5 and is drawn 1020×800, centred
     * horizontally and aligned to the top.
     */
    private Rect layoutBitmap(Bitmap targetBitmap) {
        this.fitScale = 1.0f;
        int bitmapWidth = targetBitmap.getWidth();
        int bitmapHeight = targetBitmap.getHeight();

        int availableTop = panelMargin;

        // Viewport size minus margins
        int availableWidth = getWidth() - (panelMargin * 2);
        int availableLeft = panelMargin;
        int availableHeight = getHeight() - (availableLeft * 2);

        Rect bitmapRect;

        if (bitmapWidth <= availableWidth && bitmapHeight <= availableHeight) {
            // Image fits within viewport
            float widthRatio = (float) bitmapWidth / availableWidth;
            float heightRatio = (float) bitmapHeight / availableHeight;

            this.fitScale = widthRatio;
            if (heightRatio > widthRatio) {
                this.fitScale = heightRatio;
            }
            if (this.density >= 3 && this.fitScale < 0.5f) {
                this.fitScale = 0.5f;
            }

            int scaledWidth = (int) (bitmapWidth / this.fitScale);
            availableLeft += (availableWidth - scaledWidth) / 2;
            bitmapRect = new Rect(
                    availableLeft,
                    availableTop,
                    scaledWidth + availableLeft,
                    (int) (bitmapHeight / this.fitScale) + availableTop);

        } else if (bitmapHeight > availableHeight) {
            // Height exceeds viewport - scale to fit height
            this.fitScale = (float) bitmapHeight / availableHeight;
            int scaledWidth = (int) ((double) bitmapWidth / this.fitScale);
            int centeredLeft = (availableWidth - scaledWidth) / 2 + availableLeft;

            if (scaledWidth <= availableWidth) {
                bitmapRect = new Rect(
                        centeredLeft,
                        availableTop,
                        scaledWidth + centeredLeft,
                        availableHeight + availableTop);
                availableLeft = centeredLeft;
            } else {
                // Still too wide after height scaling - scale to fit width instead
                this.fitScale = (float) bitmapWidth / availableWidth;
                int scaledHeight = (int) ((double) bitmapHeight / this.fitScale);
                bitmapRect = new Rect(
                        availableLeft,
                        availableTop,
                        availableWidth + availableLeft,
                        scaledHeight + availableTop);
            }
        } else {
            // Only width exceeds - scale to fit width
            this.fitScale = (float) bitmapWidth / availableWidth;
            int scaledHeight = (int) ((double) bitmapHeight / this.fitScale);

            bitmapRect = new Rect(
                    availableLeft,
                    availableTop,
                    availableWidth + availableLeft,
                    scaledHeight + availableTop);
        }

        // Calculate pixel offset within display bitmap
        this.offsetX = Math.round(availableLeft * this.fitScale);
        this.offsetY = Math.round(availableTop * this.fitScale);
        updateCenter();

        return bitmapRect;
    }

    /**
     * Changes the caption size by the change in twice the finger's distance from the caption
     * centre, as a percentage of drawWidth. The rotation field holds the running float percentage
     * and starts from scalePercent while negative. Example: drawWidth 1000 and distances from 200
     * to 220 give 40 % → 44 %, so 50 becomes 54. The result is kept between 10 and 150. The
     * outlined flag blocks resizing and shows the size-locked toast.
     */
    private void resizeCaption(OverlayElement textCaption) {
        // Touch points relative to the image
        Vector2 currentTouch = new Vector2(this.touchX - this.offsetX, this.touchY - this.offsetY);
        Vector2 previousTouch = new Vector2(this.lastTouchPoint.getX() - this.offsetX,
                this.lastTouchPoint.getY() - this.offsetY);

        Vector2 captionCenter = textCaption.bounds.getCenter();
        Vector2 toCurrentTouch = Vector2.subtract(currentTouch, captionCenter);
        Vector2 toPreviousTouch = Vector2.subtract(previousTouch, captionCenter);

        if (!textCaption.outlined) {
            // Size as a percentage of the drawing width
            float currentDistance = toCurrentTouch.length() * 2.0f;
            float previousDistance = toPreviousTouch.length() * 2.0f;
            if (previousDistance != 0) {
                float currentPercent = (currentDistance / (float) this.drawWidth) * 100.0f;
                float percentChange = currentPercent - (previousDistance / (float) this.drawWidth) * 100.0f;

                if (textCaption.rotation < 0) {
                    textCaption.rotation = textCaption.scalePercent;
                }
                float scalePercent = textCaption.rotation + percentChange;

                if (this.scaleClamped) {
                    scalePercent = Math.round(currentPercent);
                }

                // Limit to 150%
                if (scalePercent > 150) {
                    this.scaleClamped = true;
                    scalePercent = 150;
                } else {
                    this.scaleClamped = false;
                }
                // Limit to 10%
                if (scalePercent < 10) {
                    scalePercent = 10;
                }

                textCaption.rotation = scalePercent;
                textCaption.scalePercent = Math.round(scalePercent);
                this.dirty = true;
            }

        } else {
            showLimitToast(2);
        }
        this.invalidate();
    }

    /**
     * touchTolerance is in image pixels because it is compared with image-space shapes. handleSize
     * stays in view pixels because handle tests use raw touches.
     */
    private void updateScaleFactors() {
        this.touchTolerance = (int) Math.round((double) DisplayUtils.dpToPx(this.context, 35) * this.fitScale);
        this.handleSize = DisplayUtils.dpToPx(this.context, 35);
    }

    /**
     * Uses the same non-zero angle test as applyRotation, so each save has exactly one restore;
     * the angle must not change between the two calls.
     */
    private void restoreRotation(Canvas canvas, OverlayElement textCaption) {
        if (textCaption.opacity != 0.0f) {
            canvas.restore();
        }
    }

    /**
     * Adds 6 px of inset for each 1024 px of width started: 800 px gives 6 and 1080 px gives 12.
     */
    private void updatePadding(int width) {
        int steps = (width / 1024) + 1;
        if (steps < 1) {
            steps = 1;
        }
        this.textPadding = steps * 6;
    }

    /**
     * Rotates about the centre of the bounds set just before; an angle of zero skips the save.
     */
    private void applyRotation(Canvas canvas, OverlayElement textCaption) {
        if (textCaption.opacity != 0.0f) {
            canvas.save();
            Vector2 center = textCaption.bounds.computeCenter();
            canvas.rotate(Vector2.radiansToDegrees(textCaption.opacity), center.getX(), center.getY());
        }
    }

    /**
     * When mirrored, the snap centre is the middle of the unpadded image inside the padding. The 5
     * dp threshold is converted to image pixels with the current fitScale.
     */
    private void updateCenter() {
        if (this.settings.mirrored) {
            this.centerX = this.bitmapPadding.startPosition + (this.bitmapWidth / 2.0f);
        } else {
            this.centerX = this.canvasWidth / 2.0f;
        }
        this.snapThreshold = DisplayUtils.dpToPxFloat(this.context, 5.0f) * this.fitScale;
    }

    /**
     * Same angular step as for captions. pivotY keeps the raw accumulated angle and pivotX the
     * angle that is drawn, which is snapped only when snapRotation is set and the angle is near a
     * right angle. rotationLocked shows the rotation-locked toast instead.
     */
    private void rotateSticker(Layer sticker) {
        // Touch points relative to the image
        Vector2 currentTouch = new Vector2(this.touchX - this.offsetX, this.touchY - this.offsetY);
        Vector2 previousTouch = new Vector2(this.lastTouchPoint.getX() - this.offsetX,
                this.lastTouchPoint.getY() - this.offsetY);
        Vector2 stickerCenter = sticker.translation;
        Vector2 toCurrentTouch = Vector2.subtract(currentTouch, stickerCenter);
        Vector2 toPreviousTouch = Vector2.subtract(previousTouch, stickerCenter);
        boolean snapRotation = sticker.snapRotation;

        if (!sticker.rotationLocked) {
            float angleDelta = Vector2.angleBetween(toCurrentTouch, toPreviousTouch);
            float angle = sticker.pivotY - angleDelta;
            ZoomState zoomState = snapRotationAngle(angle);
            if (zoomState.enabled && snapRotation) {
                sticker.pivotX = zoomState.scale;
                sticker.pivotY = angle;
            } else {
                sticker.pivotX = angle;
                sticker.pivotY = angle;
            }
            this.dirty = true;
        } else {
            showLimitToast(1);
        }
        this.invalidate();
    }

    /**
     * Pushes a snapshot when there is an unsaved edit or when forced, then reports the history
     * size and sends the selection again. After requestLayoutReset(true), the first
     * flushPendingSave lowers pendingUndoCount from 1 to 0, pushes onto the old history and asks
     * for another save. The next draw's save then starts a new HistoryStack holding only the
     * repositioned state.
     */
    public void saveState(boolean forceSave) {
        Log.i("CaptionPanel", "saveNewState forceSave " + forceSave);
        if (this.dirty || forceSave) {
            this.dirty = false;

            if (resetHistoryOnSave) {
                if (pendingUndoCount > 0) {
                    pendingUndoCount--;
                    needsSave = true;
                } else {
                    pendingUndoCount = 1;
                    resetHistoryOnSave = false;
                    history = new HistoryStack();
                }
            }

            history.push(captions, stickers,
                    this.rotation, settings);
            int undoCount = history.size();
            listener.onSelectionChanged(undoCount);

            notifySelectedCaption();
        }
    }

    /**
     * Alignment 0 places text left, 1 centres it and 2 places it right within the caption box;
     * other values return 0.
     */
    int getLineX(OverlayElement textCaption, String text, float fontSize) {
        int horizontalAlign = textCaption.alignment;

        if (horizontalAlign == 0) {
            return measureLeftX(textCaption, text, fontSize);
        } else if (horizontalAlign == 1) {
            return measureCenteredX(textCaption, text, fontSize);
        } else if (horizontalAlign == 2) {
            return measureRightX(textCaption, text, fontSize);
        }

        return 0;
    }

    /**
     * The previous bitmap is recycled after the swap, so callers must not keep drawing with it.
     * The downscaled and fullSize flags control how renderBitmap scales exports.
     */
    public void setSourceBitmap(Bitmap sourceBitmap, boolean downscaled, boolean fullSize) {
        Bitmap oldBitmap = this.sourceBitmap;
        this.sourceDownscaled = downscaled;
        this.sourceFullSize = fullSize;
        this.sourceBitmap = sourceBitmap;

        if (oldBitmap != null) {
            try {
                oldBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is cleared before saving because saveState can set it again during a history reset.
     */
    public void flushPendingSave() {
        if (needsSave) {
            needsSave = false;
            saveState(true);
        }
    }

    /**
     * After 100 ms on a background thread, recycles the source image, three of the handle icons
     * and every sticker, and clears the sticker list and hostView. Once the source is cleared,
     * renderBitmap returns null.
     */
    public void releaseBitmaps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BitmapUtils.recycleBitmap(sourceBitmap);
                sourceBitmap = null;

                BitmapUtils.recycleBitmap(scaleHandleBitmap);
                scaleHandleBitmap = null;

                BitmapUtils.recycleBitmap(deleteHandleBitmap);
                deleteHandleBitmap = null;

                BitmapUtils.recycleBitmap(rotateHandleBitmap);
                rotateHandleBitmap = null;

                if (stickers != null) {
                    for (int i = 0; i < stickers.size(); i++) {
                        Layer sticker = stickers.get(i);
                        sticker.recycle();
                    }
                    stickers = null;
                }
                hostView = null;
            }
        }
        ).start();
    }

    /**
     * Turns the selected caption into a sticker. A copy of the caption and of the paint is taken
     * on the calling thread. The background thread waits 200 ms and renders the copy to a bitmap.
     * Results go back to the UI thread through hostView's handler; there the original caption is
     * removed by identity without saving, the sticker is added and selected, its style taken from
     * the caption, and one history push records both changes.
     */
    public void addCaptionAsSticker() {
        final OverlayElement textCaption = selectedCaptionIndex > -1 ? captions.get(selectedCaptionIndex) : null;
        final OverlayElement renderSource = textCaption != null ? OverlayElement.copy(textCaption) : null;
        final Paint renderPaint = new Paint(captionPaint);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (textCaption != null) {
                    final Bitmap captionBitmap = StickerRenderer.renderCaption(context, renderSource, renderPaint, 512);

                    if (captionBitmap != null) {
                        hostView.getHandler().post(new
                                Runnable() {
                                    @Override
                                    public void run() {
                                        removeCaption(captions.indexOf(textCaption), false);
                                        listener.onItemChanged(selectedCaptionIndex, false);
                                        long stickerId = addStickerFromBitmap(captionBitmap, false);
                                        Layer sticker = getSticker(selectedStickerId);
                                        StickerRenderer.applyCaptionStyle(textCaption, sticker);
                                        setSelectedStickerId(stickerId);
                                        saveState(true);
                                        listener.onCaptionRemoved(selectedStickerId);
                                        hostView.invalidate();
                                    }
                                }
                        );
                    }
                }
            }
        }
        ).start();
    }

    /**
     * Restores the most recent snapshot: selection is cleared, and the caption list, sticker list
     * and settings become the snapshot's. Listeners get the cleared selection and the new history
     * size; nothing happens when the history is empty.
     */
    public boolean undo() {
        Snapshot snapshot = history.pop();
        if (snapshot != null) {
            this.selectedCaptionIndex = -1;
            this.selectedStickerId = -1;
            listener.onItemChanged(-1, false);
            listener.onCaptionRemoved(this.selectedStickerId);
            this.captions = snapshot.overlays;
            this.stickers = snapshot.markers;
            this.settings = snapshot.settings;

            int count = history.size();
            listener.onSelectionChanged(count);

            invalidate();
        }
        return false;
    }

    /**
     * Copies the bitmap as a mutable copy and the layer, gives the copy a timestamp from the clock
     * as its id, and offsets it by an eighth of the image. The copy is then selected and the
     * change saved.
     */
    public void duplicateSticker(long timestamp) {
        Layer sticker = getSticker(timestamp);
        if (sticker != null) {
            Bitmap stickerBitmap = sticker.getDisplayBitmap();
            if (BitmapUtils.isUsable(stickerBitmap)) {
                Bitmap duplicatedBitmap = stickerBitmap.copy(stickerBitmap.getConfig(), true);
                Layer duplicatedSticker = Layer.copyLayer(sticker);
                duplicatedSticker.setBitmap(duplicatedBitmap);
                duplicatedSticker.timestamp = System.currentTimeMillis();
                placeSticker(duplicatedSticker);
                stickers.add(duplicatedSticker);
                setSelectedStickerId(duplicatedSticker.timestamp);
                listener.onCaptionRemoved(this.selectedStickerId);
                invalidate();
                saveState(true);
            }
        }
    }

    /**
     * Only flips the useCachedBitmap flag and redraws; no history snapshot is pushed here.
     */
    public void toggleStickerFlip(long timestamp) {
        Layer sticker = getSticker(timestamp);
        if (sticker != null) {
            sticker.useCachedBitmap = !sticker.useCachedBitmap;
            invalidate();
        }
    }

    /**
     * Centres the line in the box: left + (box width − text width) / 2, truncated. With left 100,
     * right 500 and a 250 px line it returns 175. The current paint must already hold the
     * caption's font and size.
     */
    int measureCenteredX(OverlayElement textCaption, String text, float fontSize) {
        float textWidth = (int) captionPaint.measureText(text);
        float availableWidth = textCaption.right - textCaption.left - textWidth;
        return (int) (textCaption.left + (availableWidth / 2.0f));
    }

    /**
     * Insets the line by 1 px below font size 15, otherwise by 2 px.
     */
    int measureLeftX(OverlayElement textCaption, String text, float fontSize) {
        int leftX;
        float padding;

        if (fontSize < 15) {
            padding = 1;
        } else {
            padding = 2;
        }
        leftX = (int) (textCaption.left + padding);

        return leftX;
    }

    /**
     * Right-aligns the line: right − text width − the same 1 or 2 px inset.
     */
    int measureRightX(OverlayElement textCaption, String text, float fontSize) {
        int rightX;
        float padding;

        if (fontSize < 15) {
            padding = 1;
        } else {
            padding = 2;
        }
        float textWidth = (int) captionPaint.measureText(text);
        float availableWidth = textCaption.right - textCaption.left - textWidth;
        rightX = (int) (textCaption.left + availableWidth - padding);

        return rightX;
    }

    /**
     * Returns null for an index outside the list; the exception is logged.
     */
    public OverlayElement getCaption(int i) {
        OverlayElement textCaption = null;
        try {
            textCaption = this.captions.get(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textCaption;
    }

    /**
     * Linear search by timestamp; returns null when no sticker has that id.
     */
    public Layer getSticker(long timestamp) {
        Layer foundStickerWidth = null;
        for (int i = 0; i < this.stickers.size(); i++) {
            Layer sticker = this.stickers.get(i);
            if (sticker.timestamp == timestamp) {
                foundStickerWidth = sticker;
                break;
            }
        }
        return foundStickerWidth;
    }

    public void loadTypefaces() {
        CaptionPanel.typefaces = FontRegistry.getTypefaces(getContext());
    }

    /**
     * Size of the unrotated source bitmap, or null before one is set.
     */
    public synchronized Vector2 getBitmapDimensions() {
        Vector2 dimensions = null;
        if (this.sourceBitmap != null) {
            dimensions = new Vector2((float) this.sourceBitmap.getWidth(), (float) this.sourceBitmap.getHeight());
        }
        return dimensions;
    }

    /**
     * High-quality render of the padded image without stickers or captions.
     */
    public Bitmap getBitmapForCrop() {
        return renderBitmap(true, true);
    }

    public Bitmap getBitmapForExport() {
        return renderBitmap(true, false);
    }

    /**
     * Returns the live list; changes to it go straight into the next render and snapshot.
     */
    public ArrayList<OverlayElement> getCaptionArray() {
        return this.captions;
    }

    /**
     * Lowest slot from 0 to 19 that no caption's layerId uses.
     */
    public int getCaptionPosition() {
        int foundPositionWidth = 0;
        boolean placed = false;
        while (!placed && foundPositionWidth < 20) {
            boolean empty = true;
            for (int i = 0; i < captions.size(); i++) {
                OverlayElement textCaption = captions.get(i);
                if (textCaption.layerId == foundPositionWidth) {
                    empty = false;
                    break;
                }
            }
            if (empty) {
                placed = true;
            } else {
                foundPositionWidth += 1;
            }
        }
        // All 20 positions taken: fall back to the first one
        return placed ? foundPositionWidth : 0;
    }

    public boolean getHasCaptionBeenMoved() {
        return this.captionMoved;
    }

    public int getSelectedCaptionIndex() {
        return this.selectedCaptionIndex;
    }

    public long getSelectedStickerId() {
        return this.selectedStickerId;
    }

    public ArrayList<Layer> getStickerArray() {
        return this.stickers;
    }

    /**
     * The preview is rebuilt on every draw. Scale factors are computed once with the previous
     * fitScale, and again after layoutBitmap changes it, so touches between draws use the current
     * value. Pending saves are flushed after rendering, so snapshots include any reposition that
     * renderBitmap just carried out.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            canvas.drawColor(Color.WHITE);
            return;

        } else {
            drawStartTime = System.currentTimeMillis();
            canvas.drawColor(getContext().getResources().getColor(ColorRes.panelBackground));

            // Touch tolerances for the current scale
            updateScaleFactors();

            Bitmap targetBitmap = renderBitmap(false, false);

            if (targetBitmap != null) {
                Rect bitmapRect = layoutBitmap(targetBitmap);
                canvas.drawBitmap(targetBitmap, null, bitmapRect, this.captionPaint);
                drawFrame(canvas, bitmapRect);
                drawOverlays(canvas, bitmapRect);
                updateScaleFactors();
            }

            // A second pass is requested when a caption was re-centred during this draw; the draw
            // listener is told only when no further pass is needed.
            if (redrawPending) {
                redrawPending = false;
                invalidate();
            } else {
                // Drawing finished, notify the listener
                if (this.stickerListener != null) {
                    this.stickerListener.onColorSelected(0);
                }
            }
            flushPendingSave();
            drawEndTime = System.currentTimeMillis();
        }
    }

    /**
     * Only the first pointer is used. touchX/touchY are in image pixels, margin included; the raw
     * values stay in view pixels for handle tests.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.touchX = event.getX(0) * this.fitScale;
        this.touchY = event.getY(0) * this.fitScale;
        this.rawTouchX = event.getX(0);
        this.rawTouchY = event.getY(0);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.snapGuideVisible = false;
                this.scaleClamped = false;
                // Captions are checked first; stickers are considered only when no caption is
                // selected afterwards.
                selectCaptionAt(0);
                if (this.selectedCaptionIndex < 0) {
                    selectStickerAt(0);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A selected sticker takes priority on moves. The first move of a touch fixes
                // dragMode from the handle under the finger, and that mode is kept until the
                // finger lifts.
                if (this.selectedStickerId < (long) 0) {
                    if (this.selectedCaptionIndex > -1) {
                        OverlayElement textCaption = getCaption(this.selectedCaptionIndex);
                        if (this.dragMode == 1) {
                            // Move
                            moveCaption();
                        } else if (this.dragMode == 2) {
                            // Resize
                            resizeCaption(textCaption);
                        } else if (this.dragMode == 4) {
                            // Rotate
                            rotateCaption(textCaption);
                        } else {
                            // When both the shadowed and outlined flags are set, the resize handle
                            // shows both lock toasts. Without another handle setting mode 3, the
                            // touch then falls through to moving.
                            if (textCaption.shadowed && textCaption.outlined) {
                                if (isCaptionHandleHit(textCaption, 0)) {
                                    showLimitToast(1);
                                    showLimitToast(2);
                                }

                            } else if (isCaptionHandleHit(textCaption, 0)) {
                                // Resize handle
                                this.dragMode = 2;
                                resizeCaption(textCaption);

                            } else if (isCaptionHandleHit(textCaption, 2)) {
                                // Rotate handle
                                this.dragMode = 4;
                                rotateCaption(textCaption);
                            }
                            // Delete and text-size handles act on finger-up. Mode 3 here only
                            // keeps the drag from moving the caption.
                            if (isCaptionHandleHit(textCaption, 1)) {
                                // Delete handle
                                this.dragMode = 3;
                            }
                            if (CaptionBitmapLoader.isCaptionReady(textCaption) && isCaptionHandleHit(textCaption, 3)) {
                                // Text size handle
                                this.dragMode = 3;
                            }
                            // Modes below 2 are undecided or already moving, so the drag moves the
                            // caption.
                            if (this.dragMode < 2) {
                                // Reposition
                                this.dragMode = 1;
                                moveCaption();
                            }
                        }
                    }
                } else if (this.selectedStickerId > -1) {
                    Layer sticker = getSticker(this.selectedStickerId);
                    if (this.dragMode == 1) {
                        // Move
                        moveSticker();

                    } else if (this.dragMode == 2) {
                        // Resize
                        scaleSticker(sticker);

                    } else if (this.dragMode == 4) {
                        // Rotate
                        rotateSticker(sticker);

                    } else {
                        // When both rotationLocked and isLocked are set, the resize handle shows
                        // both lock toasts instead of choosing a mode.
                        if (sticker.rotationLocked && sticker.isLocked) {
                            if (isStickerHandleHit(sticker, 0)) {
                                showLimitToast(1);
                                showLimitToast(2);
                            }

                        } else if (isStickerHandleHit(sticker, 0)) {
                            // Resize handle
                            this.dragMode = 2;
                            scaleSticker(sticker);

                        } else if (isStickerHandleHit(sticker, 2)) {
                            // Rotate handle
                            this.dragMode = 4;
                            rotateSticker(sticker);
                        }
                        if (isStickerHandleHit(sticker, 1)) {
                            // Delete handle
                            this.dragMode = 3;
                        }

                        if (isStickerHandleHit(sticker, 3)) {
                            // Duplicate handle
                            this.dragMode = 3;
                        }

                        if (this.dragMode < 2) {
                            // Reposition
                            this.dragMode = 1;
                            moveSticker();
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                this.snapGuideVisible = false;
                this.scaleClamped = false;
                // Delete and duplicate act when the finger lifts over the handle, unless the touch
                // was a resize.
                if (this.selectedStickerId > -1) {
                    Layer sticker = getSticker(this.selectedStickerId);
                    if (isStickerHandleHit(sticker, 1)) {
                        // Delete handle
                        if (this.dragMode != 2) {
                            removeSticker(this.selectedStickerId);
                        }

                    } else if (isStickerHandleHit(sticker, 3)) {
                        // Duplicate handle
                        if (this.dragMode != 2) {
                            duplicateSticker(this.selectedStickerId);
                        }
                    }
                }
                if (this.selectedCaptionIndex > -1) {
                    OverlayElement textCaption = getCaption(this.selectedCaptionIndex);
                    textCaption.bounds.setCenter(null);

                    // Deleting through the handle saves history in removeCaption and reports the
                    // cleared index of -1.
                    if (isCaptionHandleHit(textCaption, 1)) {
                        // Delete handle
                        removeCaption(this.selectedCaptionIndex, true);
                        this.listener.onItemChanged(this.selectedCaptionIndex, false);
                        invalidate();

                    }
                    // The text-size handle raises the size level by one; a redraw and a save
                    // happen only when the level changed.
                    if (CaptionBitmapLoader.isCaptionReady(textCaption) && isCaptionHandleHit(textCaption, 3)) {
                        // Enlarge text size
                        Toast toast = Toast.makeText(getContext(), StringIds.textSizeChanged, Toast.LENGTH_SHORT);
                        toast.show();
                        boolean changed = stepCaptionSize(textCaption);
                        if (changed) {
                            invalidate();
                            saveState(true);
                        }

                    }
                }
                // Finger-up selection: captions are considered only when no sticker is selected,
                // stickers only when no caption is. saveState(false) records the gesture only when
                // an edit set dirty.
                if (this.selectedStickerId < (long) 0) {
                    selectCaptionAt(1);
                }
                if (this.selectedCaptionIndex < 0) {
                    selectStickerAt(1);
                }
                this.dragMode = 0;
                saveState(false);
                break;

            default:
                this.snapGuideVisible = false;
        }
        // Stored after handling, so the next move measures its rotation or resize step from this
        // event.
        this.lastTouchPoint = new Vector2(this.touchX, this.touchY);
        return true;
    }

    /**
     * Appends a caption and returns its index. It goes into the given slot, or the first free one,
     * using the slot's template when present and otherwise the computed placement that
     * getCaptionDefault also uses. layerId and zIndex take the slot number. When isDirty is false
     * the caption is selected with its drag anchors set; when true nothing is selected.
     */
    public int addCaption(OverlayElement newCaption, boolean isDirty, Integer captionPosition) {
        int captionIndex = captions.size();

        // Use the given position or the first free one
        int zoomLevel;
        if (captionPosition == null) {
            zoomLevel = getCaptionPosition();
        } else {
            zoomLevel = captionPosition;
        }
        boolean useDefault = false;
        OverlayElement defaultCaption = null;
        if (this.defaultCaptions != null && zoomLevel < this.defaultCaptions.size()) {
            defaultCaption = this.defaultCaptions.get(zoomLevel);
            if (defaultCaption != null) {
                useDefault = true;
            }
        }

        if (useDefault) {
            newCaption.center = defaultCaption.center;
            newCaption.startY = defaultCaption.startY;

            newCaption.scalePercent = defaultCaption.scalePercent;
            newCaption.alignment = defaultCaption.alignment;
            newCaption.opacity = defaultCaption.opacity;

            if (settings.mirrored) {
                newCaption.center = defaultCaption.center + bitmapPadding.startPosition;
                newCaption.startY = defaultCaption.startY + bitmapPadding.minPosition;
            }

        } else {
            // Image height
            int imageHeight = this.canvasHeight;
            if (settings.mirrored) {
                imageHeight = bitmapHeight;
            }
            float smallerDimension = imageHeight;
            float scaleFactor = smallerDimension / 400.0f;

            // Margin from the top, at least 4px
            float topPadding = 4.0f * scaleFactor;
            if (topPadding < 4.0f) {
                topPadding = 4.0f;
            }

            // Margin from the bottom, at least 14px
            float bottomPadding = 14.0f * scaleFactor;
            if (bottomPadding < 14.0f) {
                bottomPadding = 14.0f;
            }

            switch (zoomLevel) {
                case 0: // top
                    newCaption.startY = topPadding;
                    newCaption.dirty = false;
                    newCaption.locked = false;
                    break;

                case 1: // bottom
                    newCaption.startY = smallerDimension - bottomPadding;
                    newCaption.dirty = true;
                    newCaption.locked = false;
                    break;

                case 3: // upper quarter
                    newCaption.startY = imageHeight / 4 + topPadding;
                    newCaption.dirty = false;
                    newCaption.locked = true;
                    break;

                case 4: // lower quarter
                    newCaption.startY = imageHeight - imageHeight / 4 - bottomPadding;
                    newCaption.dirty = true;
                    newCaption.locked = true;
                    break;

                default: // middle
                    newCaption.startY = imageHeight / 2;
                    newCaption.dirty = false;
                    newCaption.locked = true;
                    break;
            }

            // Place in center
            newCaption.center = canvasWidth / 2.0f;

            if (settings.mirrored) {
                newCaption.startY += bitmapPadding.minPosition;
                newCaption.center = bitmapPadding.startPosition + (bitmapWidth / 2f);
            }
        }

        newCaption.layerId = zoomLevel;
        newCaption.zIndex = zoomLevel;
        captions.add(newCaption);
        boolean dirty = isDirty;

        if (dirty) {
            this.selectedCaptionIndex = -1;

        } else {
            this.selectedCaptionIndex = captionIndex;
            this.dragStartX = newCaption.center;
            this.dragStartY = newCaption.startY;
            newCaption.bottom = this.dragStartX;
            newCaption.startX = this.dragStartY;
        }

        return captionIndex;
    }

    /**
     * Ignores indices outside the list; a removal clears the selection, and updateHistory chooses
     * whether a snapshot is pushed.
     */
    public void removeCaption(int captionIndex, boolean updateHistory) {
        if (captionIndex >= 0 && captionIndex < captions.size()) {
            captions.remove(captionIndex);
            this.selectedCaptionIndex = -1;
            if (updateHistory) {
                this.saveState(true);
            }
        }
    }

    /**
     * Selection is cleared and a snapshot pushed even when no sticker has that id.
     */
    public void removeSticker(long timestamp) {
        int stickerIndex = -1;
        for (int i = 0; i < this.stickers.size(); i++) {
            Layer sticker = this.stickers.get(i);
            if (sticker.timestamp == timestamp) {
                stickerIndex = i;
                break;
            }
        }
        if (stickerIndex > -1) {
            this.stickers.remove(stickerIndex);
        }

        this.selectedStickerId = -1;
        this.saveState(true);
        listener.onCaptionRemoved(this.selectedStickerId);
        this.invalidate();
    }

    public void setCaptionPanelListener(CaptionBitmapLoader.CaptionCallback listener) {
        this.listener = listener;
    }

    /**
     * The list is used as given; in mirrored mode the current padding is added to every caption's
     * position first.
     */
    public void setCaptions(ArrayList<OverlayElement> captions) {
        this.captions = captions;
        this.selectedCaptionIndex = -1;
        if (settings.mirrored) {
            applyPaddingToCaptions();
        }
    }

    public void setCustomMemeFilePath(String filePath) {
        this.customMemeFilePath = filePath;
    }

    public void setDefaultCaptions(ArrayList<OverlayElement> captions) {
        this.defaultCaptions = captions;
    }

    public void setDrawDoneListenerCaptions(CaptionBitmapLoader.CaptionMarker listener) {
    }

    public void setDrawDoneListenerSticker(CaptionBitmapLoader.ColorCallback listener) {
        this.stickerListener = listener;
    }

    public void setExportScale(int scale) {
        this.exportScale = scale;
    }

    public void setPreviewScale(int previewScale) {
        this.previewScale = previewScale;
    }

    public void setRenderHq(boolean renderHq) {
        this.renderHq = renderHq;
    }

    /**
     * Selecting records the touch and position anchors for moveCaption, lifts the caption to the
     * top of the z-order and notifies the listener. Deselecting removes the first empty caption,
     * which saves history when one exists.
     */
    public void setSelectedCaptionIndex(int i) {
        this.selectedCaptionIndex = i;
        if (i > -1) {
            OverlayElement textCaption = captions.get(i);

            textCaption.bottom = this.touchX;
            textCaption.startX = this.touchY;
            this.dragStartX = textCaption.center;
            this.dragStartY = textCaption.startY;
            updateDefaultZoomLevel(textCaption);

            this.listener.onItemChanged(this.selectedCaptionIndex, textCaption.isExpanded());
        } else {
            removeFirstEmptyCaption();
        }
        this.scaleClamped = false;
    }

    /**
     * Records drag anchors for moveSticker and lets the sticker set its depth among the list; the
     * id must belong to a sticker in the list.
     */
    public void setSelectedStickerId(long s) {
        this.selectedStickerId = s;
        if (s > -1) {
            Layer sticker = getSticker(s);
            sticker.positionX = this.touchX;
            sticker.positionY = this.touchY;
            this.dragStartX = sticker.translation.getX();
            this.dragStartY = sticker.translation.getY();
            sticker.assignDepth(stickers);
        }
    }

    /**
     * Adds a sticker, centred and scaled by initSticker, then offset by an eighth of the image
     * from the last sticker when there is one. It is neither selected nor saved, and its timestamp
     * is left as the caller set it.
     */
    public void addSticker(Layer sticker) {
        if (sticker.getDisplayBitmap() != null) {
            initSticker(sticker);
            if (stickers.size() > 0) {
                Layer prevSticker = stickers.get(stickers.size() - 1);
                if (prevSticker != null) {
                    sticker.translation.assign(
                            new Vector2(prevSticker.translation.getX(), prevSticker.translation.getY()));
                    placeSticker(sticker);
                }
            }
            this.stickers.add(sticker);
        }
    }

    /**
     * Wraps a bitmap in a new sticker, uses the current time in milliseconds as its id, centres
     * and selects it, and returns the id.
     */
    public long addStickerFromBitmap(Bitmap stickerBitmap, boolean updateHistory) {
        Layer sticker = new Layer();
        sticker.setBitmap(stickerBitmap);
        sticker.timestamp = System.currentTimeMillis();
        initSticker(sticker);
        stickers.add(sticker);
        this.setSelectedStickerId(sticker.timestamp);
        if (updateHistory) {
            saveState(true);
        }
        return sticker.timestamp;
    }

    /**
     * Moves every caption to the default place for its slot. The slot is its layerId, or its list
     * index when layerId is negative, and repeats take the next free slot. layerIds 0, 0 and −1 at
     * indices 0, 1 and 2 resolve to slots 0, 1 and 2. Selection is cleared and the angles reset
     * from the defaults.
     */
    public void repositionCaptions() {
        this.selectedCaptionIndex = -1;
        this.usedResetPositions = new ArrayList<Integer>();
        for (int i = 0; i < captions.size(); i++) {
            OverlayElement textCaption = captions.get(i);
            int preWidth = textCaption.layerId;
            if (preWidth < 0) {
                preWidth = i;
            }
            if (this.usedResetPositions.contains(preWidth)) {
                preWidth = getNextFreeResetPosition();
            }
            this.usedResetPositions.add(preWidth);

            OverlayElement newPositioningBild = getCaptionDefault(preWidth);
            textCaption.center = newPositioningBild.center;
            textCaption.startY = newPositioningBild.startY;
            textCaption.dirty = newPositioningBild.dirty;
            textCaption.locked = newPositioningBild.locked;
            textCaption.opacity = newPositioningBild.opacity;
            textCaption.baseOpacity = newPositioningBild.opacity;
        }
    }

    /**
     * Defers the layout change to the next render, when the new padding is known: mirrored mode
     * shifts elements by the padding change, otherwise captions return to their default slots. A
     * save follows that draw; resetHistory decides whether the history is replaced.
     */
    public void requestLayoutReset(boolean resetHistory) {
        if (settings.mirrored) {
            pendingStickerReposition = true;
        } else {
            repositionPending = true;
        }
        needsSave = true;
        resetHistoryOnSave = resetHistory;
    }
}
