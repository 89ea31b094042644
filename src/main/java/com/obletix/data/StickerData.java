/*
 * Holds the editable state of one placed sticker: its position, size, scale, rotation, lock and
 * snap flags, transparency and draw order, plus its bitmap. Drawing code asks getBitmapToDraw for
 * the image. That returns either the source bitmap or a mirrored version, which is built on demand
 * and cached until setStickerBitmap replaces the source. Stacking depends on drawOrder:
 * sendToFront lifts a sticker above every sticker in a list, and drawOrderComparator sorts higher
 * orders first. destroy recycles both bitmaps and leaves the sticker with no image until a new
 * bitmap is set.
 */
package com.obletix.data;

import android.graphics.Bitmap;

import app.color.store.Vector2;
import com.obletix.help.ImageHelper;

import java.util.ArrayList;
import java.util.Comparator;

public class StickerData {

	public long id = 0;

	public float handleX = 0;
	public float handleY = 0;
	private Bitmap stickerBitmap = null;
	/**
	 * Cached mirror of stickerBitmap. Null means it has not been built yet or was invalidated by a
	 * new source bitmap.
	 */
	private Bitmap flipedStickerBitmap = null;
	public Vector2 stickerPosition;
	public float stickerWidth = -1;
	public float stickerHeight = -1;
	public float stickerScaleX = -1;
	public float stickerScaleY = -1;
	public float stickerRatio = -1;

	public boolean drawRedForDelete = false;
	public int drawOrder = -1;

	public float rotation = 0;
	public float rotationRaw = 0;
	public boolean lockRotation = false;
	public boolean lockSize = false;
	public boolean lockX = false;
	public boolean lockY = false;
	public boolean snapRotation = true;
	public boolean isFLiped = false;
	/**
	 * Percentage opacity, where 100 maps to alpha 255 in getAplhaValue.
	 */
	public int transparency = 100;
	public boolean centerSnap = true;
	public boolean lockRatio = true;

	/**
	 * Sorts in descending drawOrder. With s1 at 5 and s2 at 2, compare returns 2 - 5 = -3, so s1
	 * comes first.
	 */
	public static Comparator<StickerData> drawOrderComparator = new Comparator<StickerData>() {
		@Override
		public int compare(StickerData s1, StickerData s2) {
			return s2.drawOrder - s1.drawOrder;
		}
	};

	public StickerData() {

		this.stickerPosition = new Vector2();
	}

	/**
	 * Sets this sticker's order to one more than the highest order in the list, and to 0 for an
	 * empty list. Orders 0, 3 and 1 give 4, even if this sticker is the one holding 3.
	 */
	public void sendToFront(ArrayList<StickerData> alStickers) {
		int newDrawOrder = 0;
		for (int i = 0; i < alStickers.size(); i++) {
			StickerData stickerData = alStickers.get(i);
			// Null entries are skipped, so a list that has only nulls also yields 0.
			if (stickerData != null) {
				if (newDrawOrder <= stickerData.drawOrder) {
					newDrawOrder = stickerData.drawOrder + 1;
				}
			}
		}
		this.drawOrder = newDrawOrder;
	}

	/*Bitmap sticker*/
	public void setStickerBitmap(Bitmap stickerBitmap) {
		this.stickerBitmap = stickerBitmap;
		// Drops the old mirror so a flipped draw cannot show the previous image.
		this.flipedStickerBitmap = null;
	}

	public Bitmap getBitmapToDraw() {
		if (isFLiped) {
			// The mirror is built on the first flipped draw only and reused afterwards.
			if (flipedStickerBitmap == null) {
				flipedStickerBitmap = ImageHelper.mirror(stickerBitmap);
			}
			return flipedStickerBitmap;
		} else {
			return stickerBitmap;
		}
	}

	/**
	 * The source bitmap reference is shared with origin, while the position goes through copy().
	 * The mirror cache and drawRedForDelete are not copied, so the copy builds its own mirror when
	 * needed.
	 */
	public static StickerData makeCopy(StickerData origin) {
		StickerData copy = new StickerData();
		copy.id = origin.id;
		copy.handleX = origin.handleX;
		copy.handleY = origin.handleY;
		copy.stickerBitmap = origin.stickerBitmap;
		copy.stickerPosition = origin.stickerPosition.copy();
		copy.stickerWidth = origin.stickerWidth;
		copy.stickerHeight = origin.stickerHeight;
		copy.stickerScaleX = origin.stickerScaleX;
		copy.stickerScaleY = origin.stickerScaleY;
		copy.stickerRatio = origin.stickerRatio;

		copy.drawOrder = origin.drawOrder;

		copy.rotation = origin.rotation;
		copy.rotationRaw = origin.rotationRaw;
		copy.lockRotation = origin.lockRotation;
		copy.lockSize = origin.lockSize;
		copy.lockRotation = origin.lockRotation;
		copy.lockX = origin.lockX;
		copy.lockY = origin.lockY;
		copy.snapRotation = origin.snapRotation;
		copy.isFLiped = origin.isFLiped;
		copy.transparency = origin.transparency;
		copy.centerSnap = origin.centerSnap;
		copy.lockRatio = origin.lockRatio;

		return copy;
	}

	public int getAplhaValue() {
		float trans = ((float) this.transparency) / 100.0f;
		// A transparency of 50 gives 0.5 × 255 = 127.5, which rounds to 128.
		int value = Math.round(255 * trans);
		return value;
	}

	public void setScale(float scale) {
		stickerScaleX = scale;
		stickerScaleY = scale;
	}

	public void destroy() {
		// The mirror is released first, and each field is nulled after recycling so the sticker
		// holds no recycled bitmap.
		ImageHelper.recycleBitmap(flipedStickerBitmap);
		flipedStickerBitmap = null;
		ImageHelper.recycleBitmap(stickerBitmap);
		stickerBitmap = null;
	}
}
