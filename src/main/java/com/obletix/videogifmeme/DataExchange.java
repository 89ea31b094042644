/*
 * Passes image lists, media lists and the image to zoom between screens through static fields in
 * the same process. The setters store the caller's references, so every getter returns that same
 * list object. clearAllData empties the lists in place and drops the zoom references.
 */
package com.obletix.videogifmeme;

import android.graphics.Bitmap;

import com.obletix.data.ImageData;
import com.obletix.data.ImageFrameData;
import com.obletix.data.MixedData;

import java.util.ArrayList;

public class DataExchange {
	
	/**
	 * Has no accessor and is only cleared in clearAllData.
	 */
	private static Bitmap bitmapZoomed;
	/**
	 * Public, so it can be read or replaced directly as well as through its getter and setter.
	 */
	public static ImageData imageDataToZoom;

	private static ArrayList<ImageData> imagesArray;
	private static ArrayList<ImageFrameData> imageFramesArray;

    private static ArrayList<MixedData> mediaArray;
    private static ArrayList<MixedData> mediaArrayForCaptions;

    public static ImageData getImageDataToZoom() {
		return imageDataToZoom;
	}

	public static void setImageDataToZoom(ImageData imageDataToZoom) {
		DataExchange.imageDataToZoom = imageDataToZoom;
	}
	
	public static ArrayList<ImageData> getImagesArray() {
		return imagesArray;
	}

	public static void setImagesArray(ArrayList<ImageData> imagesArray) {
		DataExchange.imagesArray = imagesArray;
	}

    public static ArrayList<ImageFrameData> getImageFramesArray() {
        return imageFramesArray;
    }

    public static void setImageFramesArray(ArrayList<ImageFrameData> imageFramesArray) {
        DataExchange.imageFramesArray = imageFramesArray;
    }

    public static ArrayList<MixedData> getMediaArray() {
		return mediaArray;
	}

	public static void setMediaArray(ArrayList<MixedData> mediaArray) {
		DataExchange.mediaArray = mediaArray;
	}

    public static ArrayList<MixedData> getMediaArrayForCaptions() {
        return mediaArrayForCaptions;
    }

    public static void setMediaArrayForCaptions(ArrayList<MixedData> mediaArrayForCaptions) {
        DataExchange.mediaArrayForCaptions = mediaArrayForCaptions;
    }

    /**
     * clear() empties the shared lists in place, so any screen still holding one of them sees it
     * empty; the references stay, so after a set the getters return empty lists rather than null.
     */
    public static void clearAllData() {
		imageDataToZoom = null;
		bitmapZoomed = null;
		
		if (imagesArray != null) {
			imagesArray.clear();			
		}

        if (imageFramesArray != null) {
            imageFramesArray.clear();
        }

		if (imageFramesArray != null) {
			imageFramesArray.clear();
		}

		if (mediaArray != null) {
            mediaArray.clear();
        }

        if (mediaArrayForCaptions != null) {
            mediaArrayForCaptions.clear();
        }
	}
	
}
