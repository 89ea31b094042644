/*
 * Holds one caption's layout and style: position, size, font, colors, locks, rotation and an inner
 * outer-rectangle. startX is the horizontal center and width a percentage of the canvas width,
 * from which calculateLeftAndRight derives left and right. startY is the top or bottom edge
 * depending on bottomToTop, which getTop and getBottom resolve. makeCopy and copyDataFrom
 * duplicate most fields and rebind the outer rectangle to the receiving caption, while
 * copyPresetDataFrom takes only style fields.
 */
package com.obletix.data;

import com.obletix.videogifmeme.CaptionFormat;

import app.color.store.Vector2;

import java.util.Comparator;

public class CaptionData {

	//left and right are calculated after width is known
	public float left = 0f;
	/**
	 * Horizontal center in canvas pixels; calculateLeftAndRight spreads the width evenly around
	 * it.
	 */
	public float startX = 0f;
	/**
	 * Top edge when bottomToTop is false, bottom edge when true; height extends from it in the
	 * matching direction.
	 */
	public float startY = 0f;
	public float handleX = 0f;
	public float handleY = 0f;
	public float right = 0f;
	public int fontType = 0;
	public String text = "";
	public int fontSize = 4;
	public int outlineSize = 2;
	public int colorIn = 0xffffffff;
	public int colorOut = 0xff000000;
	public boolean userUperCase = true;
	/**
	 * Percentage of the canvas width, up to maxTextWidth; 100 spans the full width.
	 */
	public float width = 100f;
	public float widthTempForResize = -1;
	public float height = 0;
	public boolean bottomToTop = false;
	public boolean isYCentered = false;
	public int originalIndex = -1;
	public boolean lockX = false;
	public boolean lockY = false;
	public boolean centerSnap = true;

	private boolean placeHolder = false;
	private String placeHolderText = null;
	public int alignment = 1;

	public float rotation = 0f;
	public float rotationRaw = 0f;
	public CaptionOuterRect captionOuterRect = new CaptionOuterRect();

	public boolean lockRotation = false;
	public boolean lockWidth = false;
	public boolean rotationSnapp = true;

	public CaptionFormat calculatedCaptionFormat;

	public static final int minTextWidth = 15;
	public static final int maxTextWidth = 100;

	public int drawOrder = -1;
	public int maxLines = 2;
	/**
	 * Filled lazily; makeCopy and copyDataFrom share this object rather than copying it.
	 */
	private CaptionData recomendedDataForPreset;

	public int startCaption = 0;
	public int endCaption = 0;


	/**
	 * Turns the percentage width into pixel edges around startX: half-width is w/2 * width/100.
	 * Example: w 1000, width 50, startX 400 gives half-width 250, left 150, right 650. left and
	 * right change only when this runs.
	 */
	public void calculateLeftAndRight(int w) {
		float scale = width / maxTextWidth;
		float dx = startX - (w / 2f);
		float widthH = (w / 2f) * (scale);
		left = (w / 2f) - widthH + dx;
		right = (w / 2f) + widthH + dx;
	}

	public String toString() {
		return "left: " + left + " startY: " + startY + " right: " + right + " width: " + width;
	}

	public static CaptionData makeCopy(CaptionData data) {
		CaptionData nData = new CaptionData();

		nData.left = data.left;
		nData.startX = data.startX;
		nData.startY = data.startY;
		nData.handleX = data.handleX;
		nData.handleY = data.handleY;
		nData.right = data.right;

		nData.fontType = data.fontType;
		nData.text = data.text;
		nData.fontSize = data.fontSize;
		nData.outlineSize = data.outlineSize;
		nData.colorIn = data.colorIn;
		nData.colorOut = data.colorOut;
		nData.userUperCase = data.userUperCase;
		nData.width = data.width;
		nData.height = data.height;
		nData.bottomToTop = data.bottomToTop;
		nData.isYCentered = data.isYCentered;
		nData.lockX = data.lockX;
		nData.lockY = data.lockY;
		nData.placeHolder = data.placeHolder;
		nData.placeHolderText = data.placeHolderText;
		nData.alignment = data.alignment;

		nData.rotation = data.rotation;
		nData.rotationRaw = data.rotation;
		// Created through the new owner so that its getRotation reads the copy's rotation;
		// centerForManipulation is not carried over and is recomputed on next use.
		nData.captionOuterRect = data.captionOuterRect.makeCopy(nData);

		nData.lockRotation = data.lockRotation;
		nData.lockWidth = data.lockWidth;
		nData.rotationSnapp = data.rotationSnapp;
		nData.centerSnap= data.centerSnap;

		if (data.calculatedCaptionFormat != null) {
			nData.calculatedCaptionFormat = data.calculatedCaptionFormat.makeCopy();
		}

		nData.drawOrder = data.drawOrder;
		nData.maxLines = data.maxLines;
		nData.recomendedDataForPreset = data.recomendedDataForPreset;

		nData.startCaption = data.startCaption;
		nData.endCaption = data.endCaption;

		return nData;
	}

	/**
	 * Overwrites this object in place, so existing references to it see the source's values.
	 */
	public void copyDataFrom(CaptionData data) {

		this.left = data.left;
		this.startX = data.startX;
		this.startY = data.startY;
		this.handleX = data.handleX;
		this.handleY = data.handleY;
		this.right = data.right;

		this.fontType = data.fontType;
		this.text = data.text;
		this.fontSize = data.fontSize;
		this.outlineSize = data.outlineSize;
		this.colorIn = data.colorIn;
		this.colorOut = data.colorOut;
		this.userUperCase = data.userUperCase;
		this.width = data.width;
		this.height = data.height;
		this.bottomToTop = data.bottomToTop;
		this.isYCentered = data.isYCentered;
		this.lockX = data.lockX;
		this.lockY = data.lockY;
		this.placeHolder = data.placeHolder;
		this.placeHolderText = data.placeHolderText;
		this.alignment = data.alignment;

		this.rotation = data.rotation;
		this.rotationRaw = data.rotation;
		this.captionOuterRect = data.captionOuterRect.makeCopy(this);

		this.lockRotation = data.lockRotation;
		this.lockWidth = data.lockWidth;
		this.rotationSnapp = data.rotationSnapp;
		this.centerSnap = data.centerSnap;

		if (data.calculatedCaptionFormat != null) {
			this.calculatedCaptionFormat = data.calculatedCaptionFormat.makeCopy();
		}

		this.drawOrder = data.drawOrder;
		this.maxLines = data.maxLines;
		this.recomendedDataForPreset = data.recomendedDataForPreset;

		this.startCaption = data.startCaption;
		this.endCaption = data.endCaption;
	}

	/**
	 * Copies only style settings; position, text, rotation and locks stay, so a preset can restyle
	 * a placed caption.
	 */
	public void copyPresetDataFrom(CaptionData data) {

		this.fontSize = data.fontSize;
		this.outlineSize = data.outlineSize;
		this.fontType = data.fontType;
		this.alignment = data.alignment;
		this.maxLines = data.maxLines;
		this.width = data.width;
		this.colorIn = data.colorIn;
		this.colorOut = data.colorOut;
		this.userUperCase = data.userUperCase;
	}

	/**
	 * Example: startY 300, height 80, bottomToTop true gives 220; false gives 300.
	 */
	public float getTop() {
		if (this.bottomToTop) {
			return this.startY - this.height;
		}
		else {
			return this.startY;
		}
	}

	public float getBottom() {
		if (this.bottomToTop) {
			return this.startY;
		}
		else {
			return this.startY + this.height;
		}
	}

	/**
	 * getTop is read before the flag is cleared, because afterwards it would just return the old
	 * startY; the caption does not move.
	 */
	public void drawFromTop() {
		if (this.bottomToTop) {
			float top = getTop();
			this.bottomToTop = false;
			this.startY = top;
		}
	}

	public float getCenterY() {
		float top = getTop();
		float bottom = getBottom();
		float w = bottom - top;
		float centerY = top + (w / 2f);
		return centerY;
	}

	public static Comparator<CaptionData> drawOrderComparator = new Comparator<CaptionData>() {
		public int compare(CaptionData o1, CaptionData o2) {
			return o1.drawOrder - o2.drawOrder;
		}
	};

	public boolean isPlaceHolder() {
		return placeHolder;
	}

	public void setPlaceHolder(boolean placeHolder) {
		this.placeHolder = placeHolder;
		if (placeHolder) {
			this.placeHolderText = this.text;
		}
	}

	/**
	 * Only ever clears the flag, once the text differs from the remembered text; nothing happens
	 * if either is null.
	 */
	public void checkPlaceHolderText() {
		if (this.placeHolderText != null && this.text != null) {
			if (!this.placeHolderText.equals(this.text)) {
				this.placeHolder = false;
			}
		}
	}

	/**
	 * The first call snapshots this caption's current values; later calls return that same
	 * snapshot, unaffected by later edits.
	 */
	public CaptionData getRecomendedDataForPreset() {
		if (recomendedDataForPreset == null) {
			recomendedDataForPreset = new CaptionData();
			recomendedDataForPreset.copyDataFrom(this);
		}
		return recomendedDataForPreset;
	}

	public void setRecomendedDataForPreset(CaptionData d) {
		recomendedDataForPreset = new CaptionData();
		recomendedDataForPreset.copyDataFrom(d);
	}
	public class CaptionOuterRect {
		public float leftR = 0f;
		public float topR = 0f;
		public float bottomR = 0f;
		public float rightR = 0f;

		private Vector2 centerForManipulation = null;

		/**
		 * Bounds are padded: top moves up 1 and bottom down 5, so getHeight is the input height
		 * plus 6.
		 */
		public void setData(float l, float t, float r, float b) {
			this.leftR = l;
			this.rightR = r;
			this.topR = t-1f;
			this.bottomR = b+5f;
		}

		public Vector2 getCenter() {
			float centerX = leftR + ((rightR - leftR) / 2f);
			float centerY = topR + ((bottomR - topR) / 2f);
			return new Vector2(centerX, centerY);
		}

		public float getHeight() {
			return bottomR - topR;
		}

		public float getWidth() {
			return rightR - leftR;
		}

		/**
		 * The copy belongs to owner, so its rotation is the owner's.
		 */
		public CaptionOuterRect makeCopy(CaptionData owner) {
			CaptionOuterRect d = owner.new CaptionOuterRect();
			d.leftR = this.leftR;
			d.topR = this.topR;
			d.bottomR = this.bottomR;
			d.rightR = this.rightR;
			return d;
		}

		public float getRotation() {
			return rotation;
		}

		/**
		 * Computed from the bounds on first use and then kept, so the pivot stays fixed while
		 * bounds change; setting null makes the next call recompute it.
		 */
		public Vector2 getCenterForManipulation() {
			if (centerForManipulation == null) {
				centerForManipulation = getCenter();
			}
			return centerForManipulation;
		}

		public void setCenterForManipulation(Vector2 centerForManipulation) {
			this.centerForManipulation = centerForManipulation;
		}
	}
}
