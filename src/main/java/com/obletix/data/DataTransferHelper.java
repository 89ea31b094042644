/*
 * Static registries that pass caption presets, thumbnail listeners and MixedData between
 * components by a long key instead of by value. Each put stores the object under the current time
 * in milliseconds and returns that key; the receiver calls get with it and then remove to drop the
 * reference. Each map is created on first put, so get and remove before any put return null and
 * false. clearAllData empties all three maps but keeps them.
 */
package com.obletix.data;

import android.util.LongSparseArray;

public class DataTransferHelper {

	private static LongSparseArray<CaptionPreset> captionPresetExchange;
	public static long putCaptionPreset(CaptionPreset preset) {
		long key = System.currentTimeMillis();
		if (captionPresetExchange == null) {
			captionPresetExchange = new LongSparseArray<CaptionPreset>();
        }
		captionPresetExchange.put(key, preset);
		return key;
	}

	/**
	 * Returns null both before any put and for an unknown key; the entry stays until removed.
	 */
	public static CaptionPreset getCaptionPreset(long l) {
        CaptionPreset captionPreset = null;
		if (captionPresetExchange != null) {
            captionPreset = captionPresetExchange.get(l);
        }
		return captionPreset;
	}

	/**
	 * True only when an entry existed and was removed.
	 */
	public static boolean removeCaptionPreset(long l) {
        boolean removed = false;
		if (captionPresetExchange != null) {
            CaptionPreset c = captionPresetExchange.get(l);
            if (c != null) {
                captionPresetExchange.remove(l);
                removed = true;
            }
        }
		return removed;
	}

	private static LongSparseArray<ZomboListeners.ThumbnailListener> zoomBorderListenerArray;
	/**
	 * Same keying and lifecycle as putCaptionPreset, in a separate map.
	 */
	public static long putZoomBorderListener(ZomboListeners.ThumbnailListener listener) {
		long key = System.currentTimeMillis();
		if (zoomBorderListenerArray == null) {
			zoomBorderListenerArray = new LongSparseArray<ZomboListeners.ThumbnailListener>();
        }
		zoomBorderListenerArray.put(key, listener);
		return key;
	}

	public static ZomboListeners.ThumbnailListener getZoomBorderListener(long l) {
        ZomboListeners.ThumbnailListener listener = null;
		if (zoomBorderListenerArray != null) {
            listener = zoomBorderListenerArray.get(l);
        }
		return listener;
	}

	public static boolean removeZoomBorderListener(long l) {
        boolean removed  = false;
		if (zoomBorderListenerArray != null) {
            ZomboListeners.ThumbnailListener c = zoomBorderListenerArray.get(l);
            if (c != null) {
                zoomBorderListenerArray.remove(l);
                removed = true;
            }
        }
		return removed;
	}

	private static LongSparseArray<MixedData> mixedDataArray;
	public static long putMixedData(MixedData mixedData) {
		long key = System.currentTimeMillis();
		if (mixedDataArray == null) {
			mixedDataArray = new LongSparseArray<MixedData>();
        }
		mixedDataArray.put(key, mixedData);
		return key;
	}

	public static MixedData getMixedData(long l) {
        MixedData mixedData = null;
		if (mixedDataArray != null) {
            mixedData = mixedDataArray.get(l);
        }
		return mixedData;
	}

	public static boolean removeMixedData(long l) {
        boolean removed = false;
		if (mixedDataArray != null) {
            MixedData mixedData  = mixedDataArray.get(l);
            if (mixedData != null) {
                mixedDataArray.remove(l);
                removed = true;
            }
        }
		return removed;
	}

    /**
     * Keys handed out earlier resolve to null afterwards.
     */
    public static void clearAllData() {
        if (captionPresetExchange != null){
            captionPresetExchange.clear();
        }

        if (zoomBorderListenerArray != null){
            zoomBorderListenerArray.clear();
        }

        if (mixedDataArray != null){
            mixedDataArray.clear();
        }
    }
}
