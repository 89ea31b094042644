/*
 * Image view for removing parts of a picture: finger strokes erase pixels, a magic-wand tap
 * flood-fills from the touched pixel, and restore strokes paint back pixels from the original.
 * Every edit is stored in actionList as an EraserAction: either an erase path with its width and
 * soft-edge setting, or a full bitmap snapshot. actionEndIndex marks how many actions are applied,
 * so undo and redo only move that index. Each frame getBitmapToDraw starts from the newest applied
 * snapshot (or the original), replays the later erase paths and overlays any unfinished restore
 * stroke. Touch coordinates are turned into image pixels with the scale and offsets set by
 * computeDrawRect during onDraw, and worker threads share this state with the UI thread through
 * lock. setOriginalBitmap has to be called before anything can be drawn.
 */
package com.obletix.view;

import app.editor.ColorRes;

import model.EraserAction;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;

import imaging.FloodFiller;
import usage.FeatureUsage;
import app.util.DisplayUtils;

public class ImageEraserPanel3 extends AppCompatImageView {
    private Bitmap baseBitmap;
    private Context context= null;


    private EraserMode eraserMode = EraserMode.ERASER;
    /**
     * Gate that lets only one magic-wand fill run at a time; a worker clears it before filling and
     * it is set again once the fill is stored or found to be outside the image.
     */
    private volatile boolean magicWandReady= true;
    boolean showCursor = true;
    private EraserPanelListener eraserPanelListener = null;

    private Bitmap originalBitmap = null;
    private Bitmap cachedBitmap = null;

    private Paint bitmapPaint;
    private Paint eraserPaint;
    private Paint maskPaint;
    private Paint compositePaint;
    private Paint alphaPaint;
    /**
     * Width of the current restore stroke in image pixels, from brushRadius*scale when the stroke
     * starts.
     */
    private float undeleteStrokeWidth = 10f;
    private boolean antiAlias = true;

    private Paint cursorPaint;
    private Paint cursorRingPaint;

    private float downImageX = 0;
    private float downImageY = 0;
    private boolean isDrawing= false;

    /**
     * Brush size as a percentage, turned into brushRadius by updateRevealSize.
     */
    private int mRevealSize = 30;
    /**
     * Vertical offset in dp between the finger and the point that is erased or restored, so the
     * touched area is not hidden under the finger.
     */
    private int mDrawOffsetDp= 50;
    /**
     * Soft-edge strength as a percentage of the stroke width; it becomes the blur radius of erase
     * strokes.
     */
    private int mSmoothEdgeSize = 5;

    private int magicWandTolerance= 20;

    /**
     * Brush diameter in screen pixels: the cursor circle is drawn with half of it as radius, and
     * strokes get brushRadius*scale in image pixels.
     */
    private float brushRadius= 1f;
    private float cursorDotSize= 1;
    ImageEraserPanel3 self = null;
    private int deleteOffsetPx = 0;

    /**
     * Guards the action list, the restore path and the rendering they feed, which the UI thread
     * and worker threads both touch.
     */
    private Object lock = new Object();
    private float prevScreenX = 0;
    private float prevScreenY = 0;
    private boolean needsCenter = true;
    private float prevImageX;
    private float prevImageY;

    private Path undeletePath;
    private Path currentPath;

    private int offsetX;
    private int offsetY;

    /**
     * Actions 0..actionEndIndex-1 are applied; entries from actionEndIndex up to actionCount-1 are
     * undone ones that redo can bring back.
     */
    private int actionEndIndex = 0;
    private int actionCount = 0;
    private boolean originalSet = false;
    private ArrayList actionList;

    private int eraserColor = 0x00000000;
    private int alternateEraserColor = 0x00000000;

    private float screenX = 0;
    private float screenY = 0;
    private float imageX;
    private float imageY;
    /**
     * Image pixels per screen pixel, set by computeDrawRect; for example a 2000 px wide image
     * shown 1000 px wide gives 2.
     */
    private float scale;


    /**
     * Only ERASER, MAGIC_WAND and UNDELETE have touch handling; in the other modes touches are
     * consumed without effect and the cursor is hidden.
     */
    public enum EraserMode {
        MAGIC_WAND, ERASER, ZOOM, BACKGROUND, UNDELETE
    }


    public interface EraserPanelListener {
        /**
         * Called after an action is added and after each undo or redo, so a caller can refresh its
         * undo and redo controls.
         */
        public void onActionChanged();
    }

    public ImageEraserPanel3(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            Log.i("ImageEraserPanel3", "ImageEraserPanel");

            self = this;
            this.context = context;

            bitmapPaint = new Paint();
            bitmapPaint.setAntiAlias(true);
            bitmapPaint.setFilterBitmap(true);
            bitmapPaint.setDither(true);

            eraserPaint = new Paint();
            eraserPaint.setStyle(Paint.Style.STROKE);
            eraserPaint.setStrokeCap(Paint.Cap.ROUND);
            eraserPaint.setStrokeJoin(Paint.Join.ROUND);
            // CLEAR makes every pixel under the stroke fully transparent, whatever the paint
            // colour is.
            Xfermode clearMode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
            eraserPaint.setXfermode(clearMode);
            eraserPaint.setColor(Color.RED);
            eraserPaint.setDither(true);
            eraserPaint.setStrokeJoin(Paint.Join.BEVEL);
            eraserPaint.setFilterBitmap(true);
            eraserPaint.setAntiAlias(true);

            // Opaque mask stroke for restoring: only its shape matters, because the original is
            // later drawn into it with SRC_IN.
            maskPaint = new Paint();
            maskPaint.setStyle(Paint.Style.STROKE);
            maskPaint.setStrokeCap(Paint.Cap.ROUND);
            maskPaint.setStrokeJoin(Paint.Join.ROUND);
            maskPaint.setColor(Color.BLACK);
            maskPaint.setFilterBitmap(true);
            maskPaint.setAntiAlias(true);

            compositePaint = new Paint();
            compositePaint.setFilterBitmap(true);
            compositePaint.setAntiAlias(true);

            alphaPaint = new Paint();
            alphaPaint.setFilterBitmap(true);
            alphaPaint.setAntiAlias(true);
            // Roughly half transparency, used to show the original faintly under the edited image
            // in UNDELETE mode.
            alphaPaint.setAlpha(127);


            eraserColor = context.getResources().getColor(ColorRes.eraserCursor);
            alternateEraserColor = context.getResources().getColor(ColorRes.eraserCursorAlternate);

            cursorPaint = new Paint();
            cursorPaint.setStyle(Paint.Style.STROKE);
            // Must run after the cursor colours are loaded and cursorPaint exists, since it copies
            // one of those colours into that paint.
            this.setAlternateEraserColor(false);
            float cursorStrokeWidth = DisplayUtils.dpToPxFloat(context, 1);
            cursorPaint.setStrokeWidth(cursorStrokeWidth);
            cursorPaint.setFilterBitmap(true);
            cursorPaint.setAntiAlias(true);

            cursorRingPaint = new Paint();
            cursorRingPaint.setStyle(Paint.Style.STROKE);
            cursorRingPaint.setStrokeWidth(cursorStrokeWidth);
            cursorRingPaint.setColor(Color.RED);
            cursorRingPaint.setFilterBitmap(true);
            cursorRingPaint.setAntiAlias(true);

            actionEndIndex = 0;
            actionCount = 0;

            eraserMode = EraserMode.ERASER;
            magicWandReady = true;
            showCursor= true;
            actionList = new ArrayList();
        }
    }

    private void updateDotSize() {
        // Dot diameter is 5% of the image width turned into screen pixels: a 2000 px wide image at
        // scale 2 gives a 50 px dot.
        cursorDotSize = baseBitmap.getWidth()*0.05f/scale;
    }

    /**
     * Fits the bitmap into the view keeping its aspect ratio, sets scale, offsetX and offsetY, and
     * returns the target rectangle centred vertically (and horizontally in the first two
     * branches). For a 500x400 bitmap in a 1000x1000 view, scale becomes max(0.5, 0.4)=0.5, the
     * rectangle 1000x800, moved down by 100; offsetY is 100*0.5=50, so a touch at screen y=100
     * maps to image y=100*0.5-50=0.
     */
    private Rect computeDrawRect(Bitmap bitmap) {
        // compute the scale
        scale = 1f;
        Rect rect = null;
        int left= 0;
        int bmpWidth = bitmap.getWidth();
        int bmpHeight = bitmap.getHeight();

        int viewWidth= getWidth();
        int viewHeight= getHeight();

        if ((bmpWidth) <= viewWidth && (bmpHeight) <= viewHeight) {
            float r1 = (float) bmpWidth / viewWidth;
            float r2 = (float) bmpHeight / viewHeight;
            // Bitmap smaller than the view in both directions: the larger of the two ratios (below
            // 1) enlarges it until one side touches the view edge.
            scale = r1;
            if (r2 > r1) {
                scale = r2;
            }

            int calcWidth = (int) (bmpWidth / scale);
            left = (viewWidth - calcWidth) / 2;
            rect = new Rect(left, 0, left + calcWidth, (int) (bmpHeight / scale));
        }
        else {
            if (bmpHeight>viewHeight) {
                scale = (float)bmpHeight / viewHeight;
                int calcWidth = (int) ((double) bmpWidth / scale);
                left = (viewWidth - calcWidth) / 2;
                if (calcWidth<=viewWidth) {
                    rect = new Rect(left, 0, left + calcWidth, viewHeight);
                } else {
                    // Fitting by height still left it too wide, so the width decides the scale
                    // instead and the image fills the full view width.
                    scale = (float) bmpWidth / viewWidth;
                    int calcHeight = (int) ((double) bmpHeight / scale);
                    int top = 0;
                    left = 0;
                    rect = new Rect(left, top, left + viewWidth, top + calcHeight);
                }
            }
            else {
                scale = (float)bmpWidth / viewWidth;
                int calcHeight = (int) ((double) bmpHeight / scale);
                rect = new Rect(0, 0, viewWidth, calcHeight);

            }
        }
        // Offsets are stored in image pixels because touch handlers subtract them after
        // multiplying screen coordinates by scale.
        offsetX = Math.round(left * scale);
        int bottom= rect.bottom;
        float diff = (viewHeight - bottom)/2f;
        offsetY = Math.round(diff * scale);
        rect.top += Math.round(diff);
        rect.bottom += Math.round(diff);

        return rect;
    }

    /**
     * Only a stroke that actually moved is baked. The rendering runs off the UI thread; the
     * snapshot is stored and undeletePath dropped on the UI thread, unless a newer stroke has
     * replaced it. Because the snapshot already
     * holds the restored area, clearing the path stops it being drawn twice.
     */
    private void commitBitmapAsync(boolean isDrawing) {
        if (isDrawing) {
            // Captured now, because a new restore stroke may replace undeletePath before the
            // worker thread runs.
            final Path committedPath = undeletePath;
            final float committedWidth = undeleteStrokeWidth;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap;
                    synchronized (lock) {
                        Path activePath = undeletePath;
                        float activeWidth = undeleteStrokeWidth;
                        // getBitmapToDraw reads undeletePath and undeleteStrokeWidth through
                        // drawUndeleteLayer, so this swap chooses which stroke is baked; onDraw
                        // also holds lock and so never sees the swapped values.
                        undeletePath = committedPath;
                        undeleteStrokeWidth = committedWidth;
                        bitmap = getBitmapToDraw();
                        undeletePath = activePath;
                        undeleteStrokeWidth = activeWidth;
                    }
                    self.getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            addBitmapAction(bitmap);
                            // Identity check: a stroke started after this commit has its own Path
                            // object and is left alone.
                            if (undeletePath == committedPath) {
                                undeletePath = null;
                            }
                        }
                    });
                }
            });
            t.start();
        }
    }


    /**
     * Recycles every snapshot bitmap, including any passed in through addBitmap, so callers cannot
     * keep using those afterwards.
     */
    private void clearActions() {
        for (int i=0; i< actionList.size(); i++) {
            Bitmap b = ((EraserAction)actionList.get(i)).bitmap;
            if (b!=null) {
                b.recycle();
            }
        }
        actionList.clear();
        actionEndIndex = 0;
        actionCount = 0;
    }

    private void drawCursor(Canvas canvas){
        if (showCursor) {
            float x = screenX;
            float y = screenY;

            // With a soft edge, the red inner ring marks where erasing is full and the outer ring
            // its blurred reach; brushRadius 100 with 5% gives rings of radius (100-10)/2=45 and
            // (100+10)/2=55.
            if ((mSmoothEdgeSize>0) && (eraserMode == EraserMode.ERASER)) {
                float smoothEdgeSize= mSmoothEdgeSize*brushRadius/100f;
                cursorRingPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, (brushRadius-(2*smoothEdgeSize))/2f, cursorRingPaint);

                cursorPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, (brushRadius+(2*smoothEdgeSize))/2f, cursorPaint);
            }
            else {
                cursorPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(x, y, brushRadius / 2f, cursorPaint);
            }
            cursorPaint.setStyle(Paint.Style.FILL);
            // screenY was moved up by deleteOffsetPx at touch time, so adding it back puts the dot
            // under the finger while the circles mark the point being edited.
            canvas.drawCircle(x, y+deleteOffsetPx, cursorDotSize/2f, cursorPaint);
        }
    }

    /**
     * Restores original pixels along the unfinished restore stroke: the stroke is drawn as a mask
     * on a clear layer, SRC_IN keeps the original only where the mask is, and the layer is drawn
     * over the target canvas, which is in image pixel coordinates.
     */
    private void drawUndeleteLayer(Canvas canvas) {
        if (undeletePath!=null) {
            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();
            Bitmap paintedLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cc = new Canvas(paintedLayer);

            Rect r = new Rect(0, 0, width, height);
            maskPaint.setStrokeWidth(undeleteStrokeWidth);
            cc.drawPath(undeletePath, maskPaint);

            compositePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            cc.drawBitmap(originalBitmap, null, r, compositePaint);
            canvas.drawBitmap(paintedLayer, null, r, bitmapPaint);
        }
    }

    /**
     * True only when 0 <= x < width and 0 <= y < height.
     */
    private boolean isInside(Bitmap bmp,int x,int y){
        if(x<0)
            return false;
        else if(y<0)
            return false;
        else if(x>=bmp.getWidth())
            return false;
        else if(y>=bmp.getHeight())
            return false;
        return true;
    }

    /**
     * The arguments are screen coordinates (downImageX/Y hold the touch-down screen point);
     * movement must exceed a tenth of the brush, so a 100 px brush needs more than 10 px before a
     * stroke starts.
     */
    private boolean isFarEnough(float initX, float x, float initY, float y) {
        double dis= Math.sqrt(Math.pow((x-initX), 2.0) + Math.pow((y-initY), 2.0));
        if ((float)dis>(brushRadius/10f)) {
            return true;
        }
        return false;
    }

    /**
     * Drops the undone entries before a new action is added, recycling their snapshots; with
     * actionCount 5 and actionEndIndex 3 it removes indexes 4 and 3, leaving a count of 3.
     */
    private void trimActions() {
        if (actionCount>actionEndIndex) {
            int i = actionCount - 1;
            while (i >= actionEndIndex) {
                Bitmap b = ((EraserAction) actionList.get(i)).bitmap;
                if (b!=null) {
                    b.recycle();
                }
                actionList.remove(i);
                i--;
            }
        }
        actionCount = actionEndIndex;
    }

    /**
     * Builds a new ARGB_8888 bitmap on each call and sets baseBitmap as a side effect, which
     * floodFill, updateRevealSize and updateDotSize rely on; returns null when no original is set.
     */
    private synchronized Bitmap getBitmapToDraw(){

        baseBitmap = getLastStepBitmap();
        if(baseBitmap != null) {
            Bitmap mImageSource;
            Matrix matrix = new Matrix();
            mImageSource = Bitmap.createBitmap(baseBitmap, 0, 0, baseBitmap.getWidth(), baseBitmap.getHeight(), matrix, true);
            // Edits go into this new bitmap, so stored snapshots and the original are never drawn
            // on.
            Bitmap mEditableBitmap = Bitmap.createBitmap(mImageSource.getWidth(), mImageSource.getHeight(), Bitmap.Config.ARGB_8888);
            mEditableBitmap.setHasAlpha(true);

            Canvas canvas = new Canvas(mEditableBitmap);
            canvas.drawBitmap(mImageSource, 0f, 0f, null);

            // Replay starts at the snapshot's own index, whose null path is skipped; for actions
            // [path, snapshot, path, path] with end index 4, the snapshot at 1 is the base and
            // only the paths at 2 and 3 are drawn.
            int actionStart = getPathStartIndex();
            for (int i = actionStart; i < actionEndIndex; i++) {
                EraserAction action = (EraserAction) actionList.get(i);
                Path p = action.path;
                if (p != null) {
                    float pathWidth = action.strokeWidth;
                    eraserPaint.setAntiAlias(antiAlias);
                    eraserPaint.setStrokeWidth(pathWidth);
                    int smoothEdge = action.smoothEdge;
                    // Blur radius is that percentage of the stroke width: width 40 with soft edge
                    // 5 gives a 2 px blur.
                    float blurMaskSize = (pathWidth * smoothEdge)/100f;
                    if (blurMaskSize>0) {
                        BlurMaskFilter bmf = new BlurMaskFilter(blurMaskSize, BlurMaskFilter.Blur.NORMAL);
                        eraserPaint.setMaskFilter(bmf);
                    }
                    else {
                        // The paint is shared across actions, so a sharp stroke must remove a
                        // filter left by an earlier soft one.
                        eraserPaint.setMaskFilter(null);
                    }
                    canvas.drawPath(p, eraserPaint);
                }
            }
            drawUndeleteLayer(canvas);
            return mEditableBitmap;
        }
        return null;
    }

    /**
     * Newest snapshot among the applied actions, or the original when there is none; undone
     * snapshots are ignored.
     */
    private Bitmap getLastStepBitmap() {
        Bitmap lastBitmap = null;

        if(actionEndIndex > 0){
            for(int i = actionEndIndex-1; i >= 0; i--){
                EraserAction action = (EraserAction) actionList.get(i);
                Bitmap bm = action.bitmap;

                if (bm!=null) {
                    lastBitmap = bm;
                    break;
                }
            }
        }

        Bitmap res = lastBitmap != null ? lastBitmap : originalBitmap;
        return res;
    }

    /**
     * Uses the same search as getLastStepBitmap so replay begins exactly at the base it returned;
     * 0 when no snapshot is applied.
     */
    private int getPathStartIndex() {
        int pathStartIndex = 0;
        if (actionEndIndex > 0) {
            for (int i = actionEndIndex - 1; i >= 0; i--) {
                EraserAction action = (EraserAction) actionList.get(i);
                Bitmap bitmap = action.bitmap;
                if (bitmap != null) {
                    pathStartIndex = i;
                    break;
                }
            }
        }
        return pathStartIndex;
    }

    /**
     * A snapshot becomes the base for all later paths, so replay never reaches actions before it.
     */
    private void addBitmapAction(Bitmap bm) {
        trimActions();
        EraserAction action = new EraserAction();
        action.bitmap = bm;
        action.path = null;
        actionList.add(action);
        actionCount++;
        actionEndIndex++;

        if (eraserPanelListener!=null) {
            eraserPanelListener.onActionChanged();
        }
    }

    private void addEraserAction() {
        trimActions();
        EraserAction action = new EraserAction();
        // Brush converted from screen to image pixels, so the stroke keeps its look at any zoom.
        action.strokeWidth = brushRadius*scale;
        action.smoothEdge = mSmoothEdgeSize;
        currentPath = new Path();
        currentPath.moveTo(imageX, imageY);
        // The action holds the same Path object that addEraserPoint keeps extending, so the stroke
        // grows inside the history while the finger moves.
        action.path = currentPath;
        action.bitmap = null;
        actionList.add(action);
        actionCount++;
        actionEndIndex++;

        if (eraserPanelListener!=null) {
            eraserPanelListener.onActionChanged();
        }
    }

    /**
     * Smooths the stroke with a quadratic segment through the previous point to the midpoint:
     * previous (0,0) and current (10,4) give quadTo(0,0,5,2).
     */
    private void addEraserPoint(boolean isStartPoint) {
        if (currentPath!=null) {
            if (isStartPoint) {
                currentPath.moveTo(imageX, imageY);
            } else {
                float mx = (prevImageX + imageX)/2;
                float my = (prevImageY + imageY)/2;
                currentPath.quadTo(prevImageX, prevImageY, mx, my);
            }
            prevScreenX = screenX;
            prevScreenY = screenY;
            prevImageX = imageX;
            prevImageY = imageY;
        }
    }

    private void addUndeletePoint(boolean isStartPoint) {
        Log.i("ImageEraserPanel3", "addToUndeletePath isNewLine: " + isStartPoint);
        if (undeletePath!=null) {

            if (isStartPoint) {
                undeletePath.moveTo(imageX, imageY);
            }
            else {
                float mx = (prevImageX + imageX)/2;
                float my = (prevImageY + imageY)/2;
                undeletePath.quadTo(prevImageX, prevImageY, mx, my);
            }
            prevScreenX = screenX;
            prevScreenY = screenY;
            prevImageX = imageX;
            prevImageY = imageY;

            // Usage is recorded for every restore point, not only once per stroke.
            FeatureUsage.getInstance().record(getContext(), FeatureUsage.Feature.RESTORE);
        }
    }

    private void startUndeletePath() {
        Log.i("ImageEraserPanel3", "adUndeletePath");

        // Starting a new restore stroke replaces any earlier one still waiting for
        // commitBitmapAsync.
        undeleteStrokeWidth = brushRadius*scale;
        undeletePath = new Path();
        undeletePath.moveTo(imageX, imageY);

        FeatureUsage.getInstance().record(getContext(), FeatureUsage.Feature.RESTORE);
    }

    private void updateDeleteOffset() {
        deleteOffsetPx= DisplayUtils.dpToPx(context, mDrawOffsetDp);
    }

    private void updateRevealSize() {

        // Brush size is mRevealSize percent of a third of the image width in image pixels; 30 with
        // a 3000 px image gives 300, which at scale 2 is 150 screen px.
        float calc = mRevealSize / 100f * baseBitmap.getWidth() / 3f;

        float size = calc;
        // The minimum setting maps to a one-pixel brush instead of the percentage formula.
        if (mRevealSize==1) {
            size = 1;
        }

        brushRadius = (size) / scale;
    }

    /*
     * flood fill from the touched pixel; returns null when the point is outside the bitmap
     */
    public Bitmap floodFill(int x, int y){
        if (isInside(baseBitmap, x, y)) {
            // Fills a freshly rendered copy of the current state, so the result already contains
            // every applied edit and can be stored as a new snapshot.
            Bitmap bmToProcess = getBitmapToDraw();
            int targetcolor=bmToProcess.getPixel(x, y);
            FloodFiller mffc=new FloodFiller(bmToProcess, targetcolor, 0);
            // Tolerance comes from magicWandTolerance, 20 by default.
            mffc.setTolerance(magicWandTolerance);
            mffc.fill(x, y);

            return mffc.getImage();
        }
        return null;
    }

    /**
     * Recycles the original and all snapshots, after which nothing can be drawn.
     */
    public void release() {
        clearActions();
        if (originalBitmap!=null) {
            originalBitmap.recycle();
        }
    }

    public void redo() {
        // Under lock because worker threads render using actionEndIndex; the index cannot go past
        // actionCount.
        synchronized (lock) {
            if (actionEndIndex < actionCount) {
                actionEndIndex += 1;
            }
        }
        // The listener is notified even when there was nothing to redo.
        if (eraserPanelListener!=null) {
            eraserPanelListener.onActionChanged();
        }
        invalidate();
    }


    public void resetSettings() {
        mRevealSize = 30;
        mDrawOffsetDp = 50;
        mSmoothEdgeSize = 5;
        magicWandTolerance = 20;
    }

    public void undo() {
        synchronized (lock) {
            // Undo only moves the index back; the undone actions stay stored until trimActions
            // discards them.
            if (actionEndIndex>0) {
                actionEndIndex -= 1;
            }
        }

        if (eraserPanelListener!=null) {
            eraserPanelListener.onActionChanged();
        }
        invalidate();
    }



    public int getActionCount() {
        return actionCount;
    }

    /**
     * Undo is possible while this is above 0, and redo while it is below getActionCount.
     */
    public int getActionEndIndex() {
        return actionEndIndex;
    }

    public Bitmap getBitmapForExport() {
        // Renders the current state, including an uncommitted restore stroke; null when no
        // original is set.
        Bitmap bitmap= getBitmapToDraw();
        return bitmap;
    }

    public int getDeleteOffsetYDp() {
        return mDrawOffsetDp;
    }


    public EraserMode getEraserMode() {
        return eraserMode;
    }


    public EraserPanelListener getEraserPanelListener() {
        return eraserPanelListener;
    }

    public int getMagicWandTolerance() {
        return magicWandTolerance;
    }

    public int getmRevealSizeSet() {
        return mRevealSize;
    }

    public int getmSmoothEdgeSize() {
        return mSmoothEdgeSize;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            synchronized (lock) {
                Bitmap bitmapToDraw = getBitmapToDraw();
                if (bitmapToDraw != null) {
                    // computeDrawRect must run before the size updates, since they read the scale
                    // it sets and the baseBitmap set by getBitmapToDraw.
                    Rect drawRect = computeDrawRect(bitmapToDraw);
                    updateRevealSize();
                    updateDeleteOffset();
                    updateDotSize();

                    if (eraserMode == EraserMode.UNDELETE) {
                        if (originalBitmap!=null) {
                            // The faint original underneath shows what restoring can bring back
                            // wherever pixels were erased.
                            canvas.drawBitmap(originalBitmap, null, drawRect, alphaPaint);
                        }
                    }

                    canvas.drawBitmap(bitmapToDraw, null, drawRect, bitmapPaint);
                }
                // The cursor starts at the view centre on the first frame, before any touch has
                // moved it.
                if (needsCenter) {
                    needsCenter = false;
                    screenX = getWidth() / 2f;
                    screenY = getHeight() / 2f;
                }
                drawCursor(canvas);
            }
        }
        else {
            canvas.drawColor(Color.BLUE);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (eraserMode== EraserMode.ERASER) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    screenX = event.getX();
                    // The edit point sits deleteOffsetPx above the finger; image coordinates
                    // follow as screen * scale - offset.
                    screenY = event.getY() - deleteOffsetPx;
                    imageX = screenX * scale - offsetX;
                    imageY = screenY * scale - offsetY;
                    downImageX = screenX;
                    downImageY = screenY;
                    synchronized (lock) {
                        // Each touch-down adds an erase action at once, before the finger moves.
                        addEraserAction();
                    }

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    screenX = event.getX();
                    screenY = event.getY() - deleteOffsetPx;
                    imageX = screenX * scale - offsetX;
                    imageY = screenY * scale - offsetY;
                    synchronized (lock) {
                        if (isDrawing) {
                            addEraserPoint(false);
                        } else {
                            // The first move past the threshold starts the smoothed stroke at the
                            // current point.
                            if (isFarEnough(downImageX, screenX, downImageY, screenY)) {
                                isDrawing = true;
                                addEraserPoint(true);
                            }
                        }
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Nothing to commit here: the stroke already lives in the action list.
                    isDrawing = false;
                    invalidate();
                    break;
            }
        }
        else if (eraserMode== EraserMode.MAGIC_WAND) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    screenX = event.getX();
                    // Wand taps use the finger position itself, without the vertical offset.
                    screenY = event.getY();
                    imageX = screenX * scale - offsetX;
                    imageY = screenY * scale - offsetY;
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run(){
                            boolean ready;
                            synchronized (lock) {
                                // Reading and clearing the gate under lock means a tap while a
                                // fill is running is dropped.
                                ready = magicWandReady;
                                magicWandReady = false;
                            }
                            if(ready) {
                                Bitmap bitmap = floodFill((int) imageX, (int) imageY);
                                if(bitmap != null) {
                                    self.getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stored on the UI thread, where all action-list
                                            // changes happen.
                                            addBitmapAction(bitmap);
                                            self.invalidate();
                                            magicWandReady = true;
                                        }
                                    });

                                }
                                else {
                                    magicWandReady = true;
                                }
                            }
                        }
                    });
                    t.start();

                    FeatureUsage.getInstance().record(getContext(), FeatureUsage.Feature.MAGIC_WAND);
            }
        }
        else if (eraserMode== EraserMode.UNDELETE) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    screenX = event.getX();
                    screenY = event.getY() - deleteOffsetPx;
                    imageX = screenX * scale - offsetX;
                    imageY = screenY * scale - offsetY;
                    downImageX = screenX;
                    downImageY = screenY;
                    synchronized (lock) {
                        // The restore stroke is kept apart from the action list until
                        // commitBitmapAsync bakes it into a snapshot.
                        startUndeletePath();
                    }

                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    screenX = event.getX();
                    screenY = event.getY() - deleteOffsetPx;
                    imageX = screenX * scale - offsetX;
                    imageY = screenY * scale - offsetY;
                    synchronized (lock) {
                        if (isDrawing) {
                            addUndeletePoint(false);
                        } else {
                            if (isFarEnough(downImageX, screenX, downImageY, screenY)) {
                                isDrawing = true;
                                addUndeletePoint(true);
                            }
                        }
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a stroke that moved past the threshold is committed.
                    boolean updateBitmap = isDrawing;
                    isDrawing = false;
                    invalidate();
                    commitBitmapAsync(updateBitmap);
                    break;
            }
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setAlternateEraserColor(boolean isAlternate) {
        if (isAlternate) {
            cursorPaint.setColor(alternateEraserColor);
        }
        else {
            cursorPaint.setColor(eraserColor);
        }
    }

    public void setDeleteOffsetYDp(int deleteOffsetYDp) {
        mDrawOffsetDp = deleteOffsetYDp;
        invalidate();
    }

    public void setEraserMode(EraserMode eraserMode) {
        this.eraserMode = eraserMode;

        // The cursor is shown only in the two brush modes.
        if (eraserMode == EraserMode.ERASER) {
            showCursor= true;
        }
        else if (eraserMode == EraserMode.UNDELETE) {
            showCursor= true;
        }
        else {
            showCursor= false;
        }
        invalidate();
    }

    public void setEraserPanelListener(EraserPanelListener listener) {
        this.eraserPanelListener = listener;
    }

    public void setMagicWandTolerance(int magicWandTolerance) {
        this.magicWandTolerance = magicWandTolerance;
    }

    /**
     * Clears the history, so undo can never return to edits made on an earlier image.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        synchronized (lock) {
            originalBitmap = bitmap;
            originalSet = true;
            clearActions();
        }
    }

    public void setmRevealSizeSet(int mRevealSize) {
        this.mRevealSize = mRevealSize;
        invalidate();
    }

    public void setmSmoothEdgeSize(int mSmoothEdgeSize) {
        this.mSmoothEdgeSize = mSmoothEdgeSize;
        invalidate();
    }

    /**
     * Stores a bitmap from outside as a snapshot, trimming undone actions and notifying the
     * listener just like a magic-wand result.
     */
    public void addBitmap(Bitmap bm) {
        addBitmapAction(bm);
    }
}
