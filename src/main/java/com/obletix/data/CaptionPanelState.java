/*
 * Snapshot of a caption panel: captions and stickers are copied one by one, so later edits to the
 * originals leave it unchanged, plus rotation and a border-data copy of the meme data.
 */
package com.obletix.data;

import java.util.ArrayList;

public class CaptionPanelState {

	public ArrayList<CaptionData> captionArray = new ArrayList<CaptionData>();
	public ArrayList<StickerData> stickerArray = new ArrayList<StickerData>();
	public int rotation = 0;
	public MemeData memeData;

	public CaptionPanelState(ArrayList<CaptionData> captionsToBackup, ArrayList<StickerData> stickersToBackup, int rotation, MemeData mData) {

		for(int i=0; i<captionsToBackup.size(); i++) {
			CaptionData originalCaption = captionsToBackup.get(i);
			CaptionData copyCaption = CaptionData.makeCopy(originalCaption);
			captionArray.add(copyCaption);
		}

		for(int i=0; i<stickersToBackup.size(); i++) {
			StickerData copySticker = StickerData.makeCopy(stickersToBackup.get(i));
			stickerArray.add(copySticker);
		}
		this.rotation = rotation;
		// mData must not be null.
		this.memeData = mData.makeCopyBorderData();
	}

}
