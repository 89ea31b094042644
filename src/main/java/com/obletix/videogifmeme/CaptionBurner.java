/*
 * Renders a meme for export: it pads the source bitmap with a colored border, draws stickers
 * through per-sticker transform matrices, then draws each caption's precomputed text rows with an
 * outline, an optional rounded background and an optional rotation about the caption's box. It
 * also places new captions: addCaption uses a saved default position for a slot or computes one
 * from the image height, and getCaptionPosition picks the lowest free slot. getBitmap stores the
 * padded size and border sizes in fields that the placement methods read later, so those fields
 * are zero until a bitmap has been produced. A single Paint is shared by every drawing step, so
 * steps set the style, color or alpha they depend on.
 */
package com.obletix.videogifmeme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.obletix.data.CaptionData;
import com.obletix.data.CaptionData.CaptionOuterRect;
import com.obletix.data.CaptionPanelHistory;
import com.obletix.data.MemeData;
import com.obletix.data.StickerData;
import com.obletix.data.Vector2D;
import com.obletix.fonts.storage.FontHelper;
import com.obletix.help.DpiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CaptionBurner {
	public static final float fonSizeDelilnik = 10.0f;

	/**
	 * Minimum top and bottom caption margins in pixels; placement scales them by height/400 for
	 * taller images and never goes below these values.
	 */
	public static final float paddingTop = 4.0f;
	public static final float paddingBottom = 14.0f;

	public static final int fontSzeMutiplier8 = 8;
	public static final int fontSzeMutiplier4 = 4;

	/**
	 * Static, so it is shared by all instances and replaced by initFonts on each construction;
	 * drawTextInRectForSave indexes it with CaptionData.fontType.
	 */
	public static Typeface[] fontsArray;

	private static final int minTouchHeightDpi = 35;
	private static final int multiTouchRangeDpi = 80;
	private static final float stickerHitZoneFactor = 0.9f;

	private Context context;

	private MemeData memeData = null;

	private Paint paint;
	private Paint greenPaint;

	private Bitmap memeBitmap = null;

	private ArrayList<CaptionData> captionArray;
	private ArrayList<StickerData> stickerArray;

	private ArrayList<CaptionData> defaultCaptions;

	private boolean doRedraw;

	private int screenSize = 2;

	private float mLastX = 0;
	private float mLastY = 0;

	private float rawLastX = 0;
	private float rawLastY = 0;

	/**
	 * -1 means no caption is selected; otherwise this is an index into captionArray, which is why
	 * drawing sorts a copy instead of the list itself.
	 */
	private int selectedCaptionIndex = -1;

	private float handleStartX = 0;
	private float handleStartY = 0;

	private boolean resetCaptions;
	private ArrayList<Integer> userResetPositions;

	private int minTouchHeightRelBitmap = minTouchHeightDpi;
	private int minTouchHeightRel = minTouchHeightDpi;    //min touch area for caption boxes

	private int horizontalOffset = 0;
	private int verticalOffset = 0;
	private int bitmapWidth;
	private int bitmapHeight;
	private int memeHeightField;
	private int memeWidthField;
	private int bitmapSizeField;
	private int rotateAngle = 0;
	private float razmerje;

	private TouchManager touchManager = null;
	private long selectedStickerId = -1;

	private int multiTouchRangeDpiRelBitmap = multiTouchRangeDpi;

	private int transparentRedColor = 0x00000000;
	private int transparentBlackColor = 0x00000000;
	private int transparentBlueRedColor = 0x00000000;
	private int actionBarColor = 0x00000000;

	private boolean hasCaptionBeenMoved = false;

	private CaptionPanel.CaptionPanelListener captionPanelListener;
	private CaptionPanel.DrawDoneListenerCaptions drawDoneListenerCaptions;
	private CaptionPanel.DrawDoneListenerSticker drawDoneListenerStickers;

	/**
	 * Border padding in pixels from the latest getBitmap call; used to shift caption positions
	 * when memeData.dontAdjustForBorder is set.
	 */
	private CaptionPanel.BorderSize borderSize = null;
	private boolean relocateContent = false;
	/**
	 * Multiplier applied to sticker and caption coordinates during rendering; 1 draws them at
	 * their stored coordinates.
	 */
	private int previewScale = 1;
	private String customMemeFilePath = null;

	private Paint linePaint;

	long lastDrawTime = 0;

	long startDraw = 0;
	long endDraw = 0;

	long lastTouchTime = 0;

	long startTouch = 0;
	long endTouch = 0;

	private static final String LOG_TAG = "CaptionBurner";
	private static final String TAG_drawText = "drawText";

	int debugTextSize = 10;

	private Vector2D lastTouch =  new Vector2D(0, 0);
	private int touchAction = 0;

	private float rorationSnapToRadians = Vector2D.getRadiansFromDegrees(3.0f);

	/**
	 * Recomputed by calculateReduceTextWidthRel from the canvas width on every render.
	 */
	private int reduceTextWidthRel = 6; //will get reset based on meme size
	private final static int  reduceTextWidthAbs = 6;
	private final static int canvasMarginAbs = 10;
	/**
	 * Static, so each constructor overwrites it for all instances with the dp margin converted to
	 * pixels.
	 */
	private static int canvasMarginRel = canvasMarginAbs;
	private boolean isFbMsgVersion = false;
	private int linePaintWidth = 2;

	private int canvasWidthToUse = 0;

	private final static int lineBreakAbs = 10;
	private float lineBreakRel = 10;



	//Captions History
	private CaptionPanelHistory captionPanelHistory;
	private boolean hasStateChanged = false;
	private boolean hasCaptionMoved = false;
	private boolean hasCaptionRotatedResized = false;
	private boolean clearSaveState = false;

	/**
	 * Converts dp sizes to pixels for the current display and reads the theme colors from
	 * resources. The MemeData returned by MemeData.getMemeData(false) is kept and read by
	 * getBitmap and the placement methods.
	 */
	public CaptionBurner(Context context, final Bitmap memeBitmap) {
		super();
		this.context = context;

		this.memeBitmap = memeBitmap;


		this.context = context;


		paint = new Paint();
		greenPaint = new Paint();
		greenPaint.setStyle(Style.FILL);
		greenPaint.setColor(Color.GREEN);
		debugTextSize = DpiHelper.dpToPx(context, 10);
		greenPaint.setTextSize(debugTextSize);

		initFonts();

		captionArray = new ArrayList<>();
		stickerArray = new ArrayList<>();
		defaultCaptions = null;
		doRedraw = false;

		memeData = MemeData.getMemeData(false);

		resetCaptions = false;
		rotateAngle = 0;

		drawDoneListenerCaptions = null;
		drawDoneListenerStickers = null;

		touchManager = new TouchManager(2);
		selectedStickerId = -1;

		transparentRedColor = context.getResources().getColor(
				R.color.zomboTransparentRed);
		transparentBlackColor = context.getResources().getColor(
				R.color.zomboTransparentBlack);
		transparentBlueRedColor = context.getResources().getColor(
				R.color.zomboTransparentBlue);
		actionBarColor = context.getResources().getColor(
				R.color.zomboYellow);
		screenSize = DpiHelper.getScreenSize(context);

		hasCaptionBeenMoved = false;

		borderSize = new CaptionPanel.BorderSize();
		relocateContent = false;
		clearSaveState = false;

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		linePaint.setColor(actionBarColor);
		linePaint.setStrokeWidth(DpiHelper.dpToPx(context, linePaintWidth));
		lineBreakRel = DpiHelper.dpToPxFloat(context, lineBreakAbs);
		// Dash and gap are both lineBreakRel pixels long, giving an evenly dashed line.
		linePaint.setPathEffect(new DashPathEffect(new float[]{lineBreakRel, lineBreakRel}, 0));

		canvasMarginRel = DpiHelper.dpToPx(context, canvasMarginAbs);


		//Captions History
		captionPanelHistory = new CaptionPanelHistory();

	}




	private void initFonts() {
		fontsArray = FontHelper.getFontsArray(context);


	}

	/**
	 * Builds a new output bitmap on each call and returns null when there is no source bitmap.
	 * Being synchronized, two renders on the same instance run one after the other, so they never
	 * interleave writes to the size fields or the shared Paint.
	 */
	private synchronized Bitmap getBitmap() {
        CaptionPanel.BorderSize newBorderSize;
        int matchBorderWidth;
        int matchBorderHeight;
        int memeBorderHeight;
        int memeBorderWidth;
        int matchTopPadding;
        int matchBottomPadding;
        int matchLeftPadding;
        int matchRightPadding;
        int matchMaxWidth;
        int matchMaxHeight;
		// Read once into a local so the whole render uses one scale even if setPreviewScale runs
		// during it.
		int previewScale = this.previewScale;
		Bitmap bitmap = null;

		if (memeBitmap != null) {


			matchBorderHeight = memeBitmap.getHeight();
			matchBorderWidth = memeBitmap.getWidth();
			bitmapWidth = matchBorderWidth;
			bitmapHeight = matchBorderHeight;
			matchBottomPadding = 0;
			matchTopPadding = 0;
			matchLeftPadding = 0;
			matchRightPadding = 0;
            // Square mode pads only the shorter side, split evenly, e.g. 800x600 gets 100 pixels
            // top and bottom for an 800x800 result.
            if (memeData.borderSquare) {

				if(matchBorderWidth > matchBorderHeight) {
					matchTopPadding = (matchBorderWidth - matchBorderHeight)/2;
					matchBottomPadding = matchTopPadding;
				} else if(matchBorderHeight > matchBorderWidth){
					matchLeftPadding = (matchBorderHeight - matchBorderWidth)/2;
					matchRightPadding = matchLeftPadding;
				}


			}
			else {
				if(memeData.borderTop > 0) {
					// Each border is the percentage from MemeData.getBorderPercent applied to the
					// source height (top, bottom) or width (left, right); if that percentage were
					// 10 on a 600-pixel-high image, the top padding would be 60.
					matchTopPadding = (int) (matchBorderHeight * (MemeData.getBorderPercent(memeData.borderTop) / 100.0f));
				}
				if(memeData.borderBottom > 0) {
					matchBottomPadding = (int) (matchBorderHeight * (MemeData.getBorderPercent(memeData.borderBottom) / 100.0f));
				}
				if(memeData.borderLeft > 0) {
					matchLeftPadding = (int) (matchBorderWidth * (MemeData.getBorderPercent(memeData.borderLeft) / 100.0f));
				}
				if(memeData.borderRight > 0) {
					matchRightPadding = (int) (matchBorderWidth * (MemeData.getBorderPercent(memeData.borderRight) / 100.0f));
				}

				// Runs after the percentage borders: e.g. 800x600 with 60 top and 60 bottom totals
				// 800x720, so top and bottom each get another 40 to reach 800x800.
				if(memeData.borderSquareWithOtherBorders){
					//make the final result a square by padding the shorter side equally on both ends

					matchMaxWidth = matchBorderWidth + matchLeftPadding + matchRightPadding;
					matchMaxHeight = matchBorderHeight + matchTopPadding + matchBottomPadding;

					if(matchMaxWidth > matchMaxHeight) {
						matchTopPadding += (matchMaxWidth - matchMaxHeight)/2;
						matchBottomPadding += (matchMaxWidth - matchMaxHeight)/2;
					} else if(matchMaxHeight > matchMaxWidth){
						matchLeftPadding += (matchMaxHeight - matchMaxWidth)/2;
						matchRightPadding += (matchMaxHeight - matchMaxWidth)/2;
					}




				}
			}

			newBorderSize = borderSize; //old
			// A new object replaces the field instead of mutating it, so any other reference to
			// the previous BorderSize keeps the old values.
			borderSize = new CaptionPanel.BorderSize();
			borderSize.left = matchLeftPadding;
			borderSize.top = matchTopPadding;
			borderSize.right = matchRightPadding;
			borderSize.bottom = matchBottomPadding;

			memeBorderHeight = memeBitmap.getHeight();
			memeBorderWidth = memeBitmap.getWidth();


			// Output size is the source size plus the paddings on each side.
			bitmap = Bitmap.createBitmap( memeBorderWidth + matchLeftPadding+matchRightPadding,  memeBorderHeight + matchTopPadding+matchBottomPadding, Bitmap.Config.ARGB_8888);



			Canvas canvas = new Canvas(bitmap);

			// The border color fills the whole canvas first; the meme is then drawn at the padding
			// offset, so the color remains visible only in the padding.
			canvas.drawColor(memeData.borderColor);   //draw border canvas
			canvas.drawBitmap(memeBitmap, matchLeftPadding, matchTopPadding, null);    //draw actual meme




			memeHeightField = canvas.getHeight();
			memeWidthField = canvas.getWidth();

			// Larger of the padded height and width.
			bitmapSizeField = (memeHeightField > memeWidthField) ? memeHeightField : memeWidthField;

			// Stickers are drawn before captions so that captions end up on top of them.
			drawStickers(canvas, previewScale);

			canvasWidthToUse = canvas.getWidth();
			// With dontAdjustForBorder, the width excludes the side borders so text width follows
			// the original image rather than the padded canvas.
			if (memeData.dontAdjustForBorder) {
				canvasWidthToUse = canvasWidthToUse - matchLeftPadding - matchRightPadding;
			}
			calculateReduceTextWidthRel(canvasWidthToUse);

			if (captionArray != null) {
				// Sorting a copy keeps captionArray in insertion order, which selectedCaptionIndex
				// and the ids returned by addCaption rely on.
				List<CaptionData> drawCaptionArray = new ArrayList<>(captionArray);
				Collections.sort(drawCaptionArray, CaptionData.drawOrderComparator);

				for (int i = 0; i < drawCaptionArray.size(); i++) {

					CaptionData captionData = drawCaptionArray.get(i);
					if (captionData != null && !captionData.isPlaceHolder()) {

                        // Passes the result of CaptionData.makeCopy because drawTextInRectForSave
                        // multiplies the caption's left, right, startY and font size by the
                        // preview scale.
                        drawTextInRectForSave(canvas, CaptionData.makeCopy(captionData), previewScale);
					}
				}
			}

			bitmap.prepareToDraw();
		}

		return bitmap;

	}

    /**
     * Scales the text-width reduction in steps of 1024 pixels: width 500 gives multi 1 and 6,
     * width 2000 gives multi 2 and 12. The clamp keeps multi at least 1.
     */
    private void calculateReduceTextWidthRel(int w) {
        int width = w;
        int multi = (width / 1024) + 1;
        if (multi < 1) {
            multi = 1;
        }
        reduceTextWidthRel = reduceTextWidthAbs * multi;
    }

    /**
     * Adds the horizontal and vertical offsets first, then divides both coordinates by razmerje.
     */
    private Vector2D getViewCoordinate(Vector2D vector) {

        Vector2D vect1 = new Vector2D(vector.getX() + horizontalOffset, vector.getY() + verticalOffset);

        Vector2D vect2 = new Vector2D(vect1.getX() / razmerje, vect1.getY() / razmerje);

        return vect2;
    }



	/**
	 * Unlike captions, stickerArray itself is sorted, then walked from last to first, so the first
	 * element after sorting is drawn last and ends up on top.
	 */
	private void drawStickers(Canvas canvas, int previewScale) {

		Collections.sort(stickerArray, StickerData.drawOrderComparator);

		for (int i = stickerArray.size()-1; i >= 0; i--) {

			StickerData stickerData = stickerArray.get(i);
			if (stickerData != null) {

				Bitmap bitmapToDraw = stickerData.getBitmapToDraw();
				if (bitmapToDraw != null) {
					Matrix originalToOnscreenMatrix = new Matrix();
					originalToOnscreenMatrix.reset();
                    if (previewScale > 1) {

                        float previewScalefactor = previewScale;
                        // Order matters: move the sticker's center to the origin, scale, rotate
                        // about that center, then move it to its position. With previewScale 2, a
                        // 100x50 sticker at (300,200) and scale 1 becomes 200x100 centered at
                        // (600,400).
                        originalToOnscreenMatrix.postTranslate(-stickerData.stickerWidth / 2.0f, -stickerData.stickerHeight / 2.0f);
                        originalToOnscreenMatrix.postScale(stickerData.stickerScaleX * previewScalefactor, stickerData.stickerScaleY * previewScalefactor);
						originalToOnscreenMatrix.postRotate(Vector2D.getDegreesFromRadians(stickerData.rotation));
                        originalToOnscreenMatrix.postTranslate(stickerData.stickerPosition.getX() * previewScalefactor, stickerData.stickerPosition.getY() * previewScalefactor);

					} else {
						originalToOnscreenMatrix.postTranslate(-stickerData.stickerWidth / 2.0f, -stickerData.stickerHeight / 2.0f);
						originalToOnscreenMatrix.postScale(stickerData.stickerScaleX, stickerData.stickerScaleY);
						originalToOnscreenMatrix.postRotate(Vector2D.getDegreesFromRadians(stickerData.rotation));
						originalToOnscreenMatrix.postTranslate(stickerData.stickerPosition.getX(), stickerData.stickerPosition.getY());
					}

					// Marked for deletion: the sticker is drawn, then a bitmap of its full size
					// filled with transparent red is drawn through the same matrix, tinting the
					// whole bounding rectangle.
					if (stickerData.drawRedForDelete) {
						canvas.drawBitmap(stickerData.getBitmapToDraw(),
								originalToOnscreenMatrix, paint);
						Bitmap aBitmap = Bitmap.createBitmap(
								stickerData.getBitmapToDraw().getWidth(),
								stickerData.getBitmapToDraw().getHeight(),
								stickerData.getBitmapToDraw().getConfig());
						Canvas aCanvas = new Canvas(aBitmap);
						aCanvas.drawColor(transparentRedColor);
						canvas.drawBitmap(aBitmap, originalToOnscreenMatrix,
								paint);
					} else if (selectedStickerId == stickerData.id) {
						paint.setAlpha(stickerData.getAplhaValue());
						canvas.drawBitmap(stickerData.getBitmapToDraw(),
								originalToOnscreenMatrix, paint);
						// Alpha is restored before the black overlay so the overlay is not faded
						// by the sticker's own alpha.
						paint.setAlpha(255);
						Bitmap aBitmap = Bitmap.createBitmap(
								stickerData.getBitmapToDraw().getWidth(),
								stickerData.getBitmapToDraw().getHeight(),
								stickerData.getBitmapToDraw().getConfig());
						Canvas aCanvas = new Canvas(aBitmap);
						aCanvas.drawColor(transparentBlackColor);
						canvas.drawBitmap(aBitmap, originalToOnscreenMatrix,
								paint);
					} else {
						paint.setAlpha(stickerData.getAplhaValue());
						canvas.drawBitmap(stickerData.getBitmapToDraw(),
								originalToOnscreenMatrix, paint);
						paint.setAlpha(255);
					}
				}
			}

		}

	}

	/**
	 * Returns a fresh bitmap on each call, or null when no source bitmap was given.
	 */
	public Bitmap getBitmapForExport() {
		Bitmap bitmapReturn = getBitmap();
		return bitmapReturn;
	}

	/**
	 * Lays out the rows already held in calculatedCaptionFormat. Top-down captions treat startY as
	 * the box top with row i's baseline at startY + fontSize*(i+1); bottom-to-top captions treat
	 * startY as the last row's baseline. With font 40, three rows and startY 100, baselines are
	 * 140, 180 and 220 and the box spans 100 to 220.
	 */
	private void drawTextInRectForSave(Canvas canvas, CaptionData captionData, int previewScale) {

        float previewScaleFactor = previewScale;
        CaptionFormat cf = captionData.calculatedCaptionFormat;


		cf.fontSize = cf.fontSize * previewScaleFactor;  //scaling fontsize
		captionData.left = captionData.left * previewScaleFactor;  //scaling x and y
		captionData.startY = captionData.startY * previewScaleFactor;  //scaling x and y
		captionData.right = captionData.right * previewScaleFactor;

		String text = captionData.text;
		if (captionData.userUperCase) {
			text.toUpperCase();
		}
        Typeface fontFace = fontsArray[captionData.fontType];

		int outLineSize = captionData.outlineSize;

		// Outline size 5 means a rounded background box instead of an outline (see
		// drawRoundRectForText), so the stroke passes are turned off; larger values turn them off
		// too.
		if (outLineSize >= 5) {
			outLineSize = 0;
		}

		int colorIn = captionData.colorIn;
		int colorOut = captionData.colorOut;

		float left = captionData.left;
		float y = captionData.startY;
		float right = captionData.right;

		paint.setTypeface(fontFace);
		paint.setTextSize(cf.fontSize);
        float currY;
        int currX;
        int lines;
        float[] allX;
        float[] allY;


		if (captionData.bottomToTop) {

			lines = cf.rows.size();


			// The box grows upward from startY: font 40, three rows and startY 500 give a box from
			// 380 to 500.
			float topR = captionData.startY - cf.fontSize * lines;

			// The box must be set before rotating, because the rotation pivots on its center.
			captionData.captionOuterRect.setData(left, topR, right, y);
			rotateCanvasForCaption(canvas, captionData);

			allX = new float[lines];
			allY = new float[lines];

			for (int i = 0; i < lines; i++) {
				int p = cf.rows.size() - 1 - i;

				// Row 0 gets the largest p, so rows still read top to bottom: with startY 500 and
				// font 40, baselines are 420, 460 and 500.
				currY = captionData.startY - cf.fontSize * p;

				currX = setAlignment(captionData, cf.rows.get(i), cf.fontSize);

				allX[i] = currX;
				allY[i] = currY;
			}
			// All positions are computed first so the background is drawn before any text covers
			// it.
			drawRoundRectForText(canvas, captionData, cf.fontSize);
			for (int i = 0; i < lines; i++) {

				currY = allY[i];
				currX = (int) allX[i];
				drawText(canvas, cf.rows.get(i), currX, currY, outLineSize,
						colorIn, colorOut, false);
			}
			// Passing false draws nothing; the faded overlay is only drawn when true is passed.
			drawRectOverlayForText(canvas, captionData, false);

			captionData.height = cf.fontSize * lines;
			// Pairs with rotateCanvasForCaption, which saved the canvas only for rotated captions.
			restoreCanvasForCaption(canvas, captionData);

		} else {
			lines = cf.rows.size();


			float bottomR = y + (cf.fontSize * lines);
			captionData.captionOuterRect.setData(left, y, right, bottomR);
			rotateCanvasForCaption(canvas, captionData);

			allX = new float[lines];
			allY = new float[lines];

			currY = y;

			for (int i = 0; i < lines; i++) {
				currY = y + cf.fontSize * (i + 1);

				currX = setAlignment(captionData, cf.rows.get(i), cf.fontSize);
				allX[i] = currX;
				allY[i] = currY;
			}
			drawRoundRectForText(canvas, captionData, cf.fontSize);
			for (int i = 0; i < lines; i++) {

				currY = allY[i];
				currX = (int) allX[i];

				drawText(canvas, cf.rows.get(i), currX, currY, outLineSize,
						colorIn, colorOut, false);
			}
			drawRectOverlayForText(canvas, captionData, false);
			captionData.height = cf.fontSize * lines;
			restoreCanvasForCaption(canvas, captionData);
		}
	}


	/**
	 * Saves the canvas only when the caption is rotated; restoreCanvasForCaption checks the same
	 * condition so save and restore stay paired. Rotation is stored in radians and converted to
	 * degrees for the canvas.
	 */
	private void rotateCanvasForCaption(Canvas canvas, CaptionData captionData) {
		if (captionData.rotation != 0) {
			canvas.save();
			Vector2D center = captionData.captionOuterRect.getCenter();
			canvas.rotate(
					Vector2D.getDegreesFromRadians(captionData.rotation),
					center.getX(), center.getY());


		}
	}

	private void restoreCanvasForCaption(Canvas canvas, CaptionData captionData) {
		if (captionData.rotation != 0) {
			canvas.restore();
		}
	}

	/**
	 * Only for outline size 5. Corner radius is 20% and padding 10% of the font size, with the
	 * bottom extended by 3.5 paddings: font 40 gives radius 8, 4 pixels on three sides and 14
	 * below. The fill uses the caption's outline color.
	 */
	private void drawRoundRectForText(Canvas canvas, CaptionData captionData,
									  float scaledFontSize) {
		if (captionData.outlineSize == 5) {
			float rx = scaledFontSize * 0.20f;
			float ry = rx;
			float background_padding = scaledFontSize * 0.10f;
			CaptionOuterRect outer = captionData.captionOuterRect;
			paint.setStyle(Style.FILL);
			paint.setColor(captionData.colorOut);
			RectF roundRect = new RectF(outer.leftR - background_padding,
					outer.topR - background_padding, outer.rightR
					+ background_padding, outer.bottomR
					+ background_padding * 3.5f);
			canvas.drawRoundRect(roundRect, rx, ry, paint);

			paint.setAlpha(255);
		}
	}

	/**
	 * Draws a transparent black fill over the caption box when faded is true, and does nothing
	 * otherwise.
	 */
	private void drawRectOverlayForText(Canvas canvas, CaptionData captionData,
										boolean faded) {

		CaptionOuterRect outer = captionData.captionOuterRect;

		if(faded) {

			paint.setStyle(Style.FILL);

			paint.setColor(transparentBlackColor);

			canvas.drawRect(outer.leftR, outer.topR, outer.rightR, outer.bottomR,
					paint);

			paint.setAlpha(255);
		}

	}

	/**
	 * Alignment 0 is left, 1 center, 2 right; any other value returns x 0. The measuring calls
	 * depend on the typeface and text size already set on the shared paint.
	 */
	int setAlignment(CaptionData captionData, String text, float scaledFontSize) {
		if (captionData.alignment == 0) {
			return getAlignLeft(captionData, text, scaledFontSize);
		} else if (captionData.alignment == 1) {
			return getAlignCenter(captionData, text, scaledFontSize);
		} else if (captionData.alignment == 2) {
			return getAlignRight(captionData, text, scaledFontSize);
		}
		return 0;
	}



	int getAlignCenter(CaptionData captionData, String text, float scaledFontSize) {
		int textLength = (int) paint.measureText(text);
        // For example left 100, right 500 and a 200-pixel-wide row give 100 + (400 - 200) / 2 =
        // 200.
        return (int) (captionData.left + (captionData.right - captionData.left - textLength) / 2);
	}

	int getAlignLeft(CaptionData captionData, String text, float scaledFontSize) {
		// Insets the row 1 pixel below font size 15 and 2 pixels from 15 up.
		return (int) (captionData.left + (scaledFontSize < 15 ? 1 : 2));
	}

	int getAlignRight(CaptionData captionData, String text, float scaledFontSize) {
		return (int) (captionData.right - (int) paint.measureText(text) - (scaledFontSize < 15 ? 1 : 2));
	}

	/**
	 * Fakes an outline by drawing the text in the outline color at eight offsets, widening by one
	 * pixel each pass, then draws the fill color on top. Outline 2 at font 40 gives a multiplier
	 * of 4, step 2 and two passes at offsets 2 and 3. Outline 1 at font 20 gives 1, step 1 and one
	 * pass at offset 1.
	 */
	private void drawText(Canvas canvas, String text, float x, float y,
						  int outLineSize, int colorIn, int colorOut, boolean fadedIn) {

		float orgFontSize = paint.getTextSize();
		boolean isAaliased = true;


		paint.setStyle(Style.FILL);
		paint.setAntiAlias(isAaliased);

		paint.setColor(colorOut);
		// Uses the text size already on the paint, so callers must set the font size before
		// calling.
		float drawMultiplier = ((float) outLineSize * orgFontSize) / 20f;

		float outlineStep = 2;
		float appliedOutLineHalf = (drawMultiplier) / 2.0f;
		if (drawMultiplier <= 2) {
			outlineStep = 1;
			appliedOutLineHalf = drawMultiplier / 1.0f;
		}

		float drawMultiplierForLoop = (float) Math.round(appliedOutLineHalf);
		// A value that rounds to zero still yields one pass; outline size 0 skips the outline
		// entirely below.
		if (drawMultiplierForLoop == 0) {
			drawMultiplierForLoop = 1;
		}

		boolean drawOutline = true;
		if (fadedIn) {
			drawOutline = false;
		} else if (outLineSize == 0) {
			drawOutline = false;
		}

		if (drawOutline) {
			for (int i = 0; i < drawMultiplierForLoop; i++) {
				canvas.drawText(text, x - outlineStep, y - outlineStep, paint);
				canvas.drawText(text, x - outlineStep, y + outlineStep, paint);
				canvas.drawText(text, x + outlineStep, y - outlineStep, paint);
				canvas.drawText(text, x + outlineStep, y + outlineStep, paint);

				canvas.drawText(text, x, y - outlineStep, paint);
				canvas.drawText(text, x, y + outlineStep, paint);
				canvas.drawText(text, x - outlineStep, y, paint);
				canvas.drawText(text, x + outlineStep, y, paint);

				outlineStep = outlineStep + 1;
			}
		}

		paint.setColor(colorIn);

		if (fadedIn) {
			// The faded variant draws the fill partly transparent and, as set above, skips the
			// outline.
			paint.setAlpha(157);
		}

		canvas.drawText(text, x, y, paint);

		// Restores full alpha for the next use of the shared paint.
		paint.setAlpha(255);

	}

	private float distanceBetween(float ax, float ay, float bx, float by) {
		return (float) Math.sqrt(Math.pow((bx - ax), 2)
				+ Math.pow((by - ay), 2));
	}


	/**
	 * Twice the signed area of triangle p1, p2, p3; its sign tells which side of the line through
	 * p2 and p3 the point p1 lies on.
	 */
	private float sign(Vector2D p1, Vector2D p2, Vector2D p3) {
		return (p1.getX() - p3.getX()) * (p2.getY() - p3.getY()) - (p2.getX() - p3.getX()) * (p1.getY() - p3.getY());
	}

	/**
	 * Returns the new caption's index in captionArray, which is the list size before adding. A
	 * null slot takes the lowest free one. A default for that slot supplies the position;
	 * otherwise slot 0 is top, 1 bottom growing up, 2 middle, 3 a quarter down, 4 three quarters
	 * down growing up, and others middle. At height 800 the factor is 2, paddings are 8 and 28, so
	 * slot 1 starts at 772 and slot 4 at 572.
	 */
	public int addCaption(CaptionData _caption, boolean startSelected, Integer captionIndex) {
        float topPadding;
        float bottomPadding;
        float aTop;
        float aMiddle;
        float aBottom;

		int captionId = captionArray.size();
		if (captionIndex == null) {
			captionIndex = getCaptionPosition();
		}

		boolean foundDefault = false;
		CaptionData defaultCaption;

		// A default is used only if the slot lies within defaultCaptions and its entry is not
		// null.
		if (this.defaultCaptions != null && captionIndex < defaultCaptions.size()) {
			defaultCaption = this.defaultCaptions.get(captionIndex);
			if (defaultCaption != null) {

				_caption.startX = defaultCaption.startX;
				_caption.startY = defaultCaption.startY;
				_caption.width = defaultCaption.width;
				foundDefault = true;

				// Default positions are relative to the unpadded image, so they are shifted by the
				// left and top borders.
				if(memeData.dontAdjustForBorder) {
					_caption.startX = defaultCaption.startX + borderSize.left;
					_caption.startY = defaultCaption.startY + borderSize.top;
				}
			}
		}

		if (!foundDefault) {

			int height = memeHeightField;
			int width = memeWidthField;

			if(memeData.dontAdjustForBorder) {
				// position relative to the original image, ignoring the borders
				height = bitmapHeight;
			}

			// Short images keep the minimum margins: height 200 gives factor 0.5, paddings 2 and
			// 7, raised to 4 and 14.
			float heightFactor = (float) (height) / 400.0f;

			topPadding = heightFactor * paddingTop;
			topPadding = (topPadding < paddingTop) ? paddingTop : topPadding;

			bottomPadding = heightFactor * paddingBottom;
			bottomPadding = (bottomPadding < paddingBottom) ? paddingBottom : bottomPadding;

			switch (captionIndex) {
				case 0:
					aTop = topPadding;
					_caption.startY = aTop;
					_caption.bottomToTop = false;
					_caption.isYCentered = false;
					break;
				case 1:
					aBottom = height - bottomPadding;
					_caption.startY = aBottom;
					_caption.bottomToTop = true;
					_caption.isYCentered = false;
					break;
				case 2:
					_caption.startY = height / 2;
					_caption.bottomToTop = false;
					_caption.isYCentered = true;
					break;
				case 3:
					aMiddle = (float) (height / 4);
					aTop = aMiddle + topPadding;
					_caption.startY = aTop;
					_caption.bottomToTop = false;
					_caption.isYCentered = true;
					break;
				case 4:
					aMiddle = (float) (height - height / 4);
					aBottom = aMiddle - bottomPadding;
					_caption.startY = aBottom;
					_caption.bottomToTop = true;
					_caption.isYCentered = true;
					break;
				default:
					_caption.startY = height / 2;
					_caption.bottomToTop = false;
					_caption.isYCentered = true;
					break;
			}



			if(memeData.dontAdjustForBorder) {
				_caption.startY = _caption.startY + borderSize.top;
			}

			// Captions are centered horizontally, on the padded width or, with
			// dontAdjustForBorder, on the original image shifted by the left border.
			_caption.startX = width / 2.0f;

			if(memeData.dontAdjustForBorder) {
				int bitMapWidth = bitmapWidth;
				_caption.startX = bitMapWidth/2.0f + borderSize.left;
			}
		}//not found default



		// originalIndex marks the slot as taken for getCaptionPosition; drawOrder starts equal to
		// the slot.
		_caption.originalIndex = captionIndex;
		_caption.drawOrder = captionIndex;
		captionArray.add(_caption);

		// When startSelected is true the selection is cleared; otherwise the new caption is
		// selected and its handle starts at its start point.
		if (startSelected) {
			selectedCaptionIndex = -1;
		} else {
			selectedCaptionIndex = captionId;

			handleStartX = _caption.startX;
			handleStartY = _caption.startY;

			_caption.handleX = _caption.startX;
			_caption.handleY = _caption.startY;
		}

		return captionId;

	}

    /**
     * Returns the lowest slot from 0 to 19 that no caption's originalIndex uses; when all 20 are
     * taken it returns 0.
     */
    public int getCaptionPosition() {
        boolean indexUsed;
        int position;
        int maxPosition = 20;
        position = 0;
        for (int i = 0; i < maxPosition; i++) {
            indexUsed = false;
            for (int j = 0; j < captionArray.size(); j++) {
                if (captionArray.get(j).originalIndex == i) {
                    indexUsed = true;
                    break;
                }
            }
            if (!indexUsed) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Keeps the given list itself, so later addCaption calls add to the caller's list. The border
     * shift adds to whatever positions the captions hold, so captions that were already shifted
     * move again.
     */
    public void setCaptions(ArrayList<CaptionData> captionsToDraw) {
		captionArray = captionsToDraw;
		selectedCaptionIndex = -1;

		if(memeData.dontAdjustForBorder) {
			relocateExampleCaptionsForBorders();
		}
	}

	private void relocateExampleCaptionsForBorders() {
		for(int i=0; i<captionArray.size(); i++) {
			CaptionData captionData = captionArray.get(i);
			captionData.startX = captionData.startX + borderSize.left;
			captionData.startY = captionData.startY + borderSize.top;
		}
	}

	/**
	 * Returns the live list, so changes made through it affect drawing.
	 */
	public ArrayList<CaptionData> getCaptionArray() {
		return captionArray;
	}


	/**
	 * Lowest reset position from 0 to 29 not in userResetPositions, or 30 when all are taken.
	 */
	private int getNextFreeResetPosition() {
		for (int i = 0; i < 30; i++) {
			if (!userResetPositions.contains(i)) {
				return i;
			}
		}
		return 30; // no free reset position left
	}



	/**
	 * Returns the stored default object itself when one exists, so changing it also changes
	 * defaultCaptions; otherwise it builds a new caption with the same slot rules as addCaption.
	 */
	private CaptionData getDefaultCaptionForPosition(int resetCaptionPosition) {
		CaptionData caption = null;
		boolean foundDefault = false;
		if (this.defaultCaptions != null && resetCaptionPosition < defaultCaptions.size()) {
			caption = this.defaultCaptions.get(resetCaptionPosition);
			if (caption != null) {
				foundDefault = true;
			}
		}

		if (!foundDefault) {
			caption = new CaptionData();

			int height = memeHeightField;

			if(memeData.dontAdjustForBorder) {
				// position relative to the original image, ignoring the borders
				height = bitmapHeight;
			}

            float heightFactor = (float) (height) / 400.0f;

            float topPadding = heightFactor * paddingTop;
			topPadding = (topPadding < paddingTop) ? paddingTop : topPadding;

            float bottomPadding = heightFactor * paddingBottom;
			bottomPadding = (bottomPadding < paddingBottom) ? paddingBottom : bottomPadding;

			switch (resetCaptionPosition) {
				case 0:
                    float aTop = topPadding;

					caption.startY = aTop;

					caption.bottomToTop = false;

					caption.isYCentered = false;
					break;
				case 1:
                    float aBottom = height - bottomPadding;

					caption.startY = aBottom;

					caption.bottomToTop = true;

					caption.isYCentered = false;
					break;
				case 2:
					caption.startY = height / 2;

					caption.bottomToTop = false;

					caption.isYCentered = true;
					break;
				case 3:
                    float aMiddle = (float) (height / 4);
					aTop = aMiddle + topPadding;

					caption.startY = aTop;

					caption.bottomToTop = false;

					caption.isYCentered = true;
					break;
				case 4:
					aMiddle = (float) (height - height / 4);
					aBottom = aMiddle - bottomPadding;

					caption.startY = aBottom;

					caption.bottomToTop = true;

					caption.isYCentered = true;
					break;
				default:
					caption.startY = height / 2;
					caption.bottomToTop = false;
					caption.isYCentered = true;
					break;
			}

			if(memeData.dontAdjustForBorder) {
				caption.startY = caption.startY + borderSize.top;
			}

			caption.startX = memeWidthField/2.0f;

			if(memeData.dontAdjustForBorder) {
				int bitMapWidth = bitmapWidth;
				caption.startX = bitMapWidth/2.0f + borderSize.left;
			}

		}//not default

		return caption;
	}

    /**
     * Read at the start of the next render. Stickers use it only when it is above 1, while caption
     * coordinates and font size are multiplied by it directly, so a value of 1 leaves both
     * unchanged.
     */
    public void setPreviewScale(int previewScale) {
		this.previewScale = previewScale;
	}




}
