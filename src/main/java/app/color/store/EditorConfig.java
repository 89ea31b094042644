/*
 * Holds the editing settings for one piece of media as a single shared instance from getInstance,
 * plus static helpers that map slider levels to sizes and estimate a bitrate. Loading code fills
 * originalWidth, originalHeight, rotation and the path. detectFormat and then checkActivityState
 * set the format flags. setPresetMode, clampQuality and clampFrameRate fix the output preset,
 * which getBaseFrameSize and computeFrameSize turn into a pixel size. The look adjustments (zoom,
 * brightness, contrast, saturation, flips and colours) are copied, compared and reset together.
 * Overlay layers are snapshotted into cachedLayers, whose bitmaps are recycled on a background
 * thread when they are replaced or when a new instance is forced.
 */
package app.color.store;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.FlagChecker;
import app.util.FloatUtils;
import app.util.Prefs;

public class EditorConfig {

	public static final int[] QUALITY_STEPS = { 20, 40, 60, 80 };

	/**
	 * Thresholds that pick a quality level from the source size: getSmallSizeLevel uses them for
	 * preset mode 1 and getLargeSizeLevel for preset mode 0.
	 */
	private static final int[] SIZE_LEVELS_SMALL = { 320, 480, 1280 };
	private static final int[] SIZE_LEVELS_LARGE = { 480, 720, 1280 };
    
    private static EditorConfig instance = null;
    
    public boolean selected = false;
    public int backgroundColor;
    public ArrayList undoStack;
    
    /**
     * Layer copies with their own bitmaps, built by snapshotLayers; this config owns them and
     * hands them to recycleAfterDelay when they are replaced.
     */
    public ArrayList cachedLayers = null;
	
    public OverlayElement overlay = null;
    public int width, height;
    public boolean needsSizing = false;
	public int startFrame = 0;
	public int originalWidth, originalHeight, rotation;
	public boolean cropToAspect = false;
	/**
	 * Either 0 or 1, set only through setPresetMode; it selects the frame-size table, the quality
	 * cap and the frame-rate range.
	 */
	private int presetMode = 0;
	/**
	 * Index from 0 to 3 into the frame-size tables of getBaseFrameSize. clampQuality can lower it
	 * to -1 when the source size is unknown, and -1 falls into the smallest-size branch.
	 */
	public int quality = 1;
	public int frameRate = 25;
	/**
	 * Index from 0 to 4 for getSpeedLabel; the default 2 is shown as "1x".
	 */
	public int playbackSpeed = 2;
	public int stepSize = 20;
	public int trimOffset = 0;
	public int trimLength = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public int sampleSize = 0;
	public int fontSize = 32;
	public boolean useHighRes = false;
	public int borderColor = Color.BLACK;
	public int zoomLevel = 0;
	public int brightnessLevel = 0;
	public int contrastLevel = 0;
	public int saturationLevel = 0;
	public boolean mirrored = false;
	public boolean inverted = false;
	public int cropLeft = 0;
	public int cropTop = 0;
	public float aspectScale = 1f;
	public int lastIndex = 0;
	public String filePath = null;
	public boolean unsupportedFormat = false;
	public boolean isThreeGp = false;
	public int scaleIndex = 1;
	public boolean isEditing = false;
	public boolean flipHorizontal = false;

    private EditorConfig() {

    	backgroundColor = Color.BLACK;
    	undoStack = new ArrayList();
        
    }
    
    // Steps of 2.5 up to level 20, steps of 5 above it.
    public static float levelToSize(int sliderValue) {

		float value;
		
		if (sliderValue <= 20) {
			value = sliderValue * 2.5f;
		} else {
			value = (sliderValue - 10) * 5f;
		}
		
		return value;
		
    }
	
    /**
     * Whole sizes print as integers and the rest with one decimal: level 4 gives 10 and "10",
     * level 3 gives 7.5 and "7.5".
     */
    public static String formatLevel(int value) {
        float floatVal = levelToSize(value);
		
        if (FloatUtils.isWhole(floatVal)) {
			return AppUtils.formatIntegerNoGrouping(Math.round(floatVal));
		} else {
			return AppUtils.formatOneDecimal(floatVal);
		}
		
    }
    
    /**
     * Returns the first level from 0 to 30 whose size is strictly above value, not the nearest
     * level. 12 maps to level 5 (12.5), and exactly 10 also gives 5 because level 4 is not
     * greater. Values of 100 or more, and NaN, keep the default 30; negative values give 0.
     */
    public static int valueToLevel(float value) {
    	
    	int index = 30;
    	
		for (int i = 0; i < 31; i++) {
			
			float tempValue = levelToSize(i);
			
			if (tempValue > value) {
				index = i;
				break;
			}
			
		}
		
		return index;
		
    }
    
    /**
     * Modes 0 to 8 are fixed width/height ratios. Mode 9 reads aspectScale from the shared
     * instance and creates that instance if none exists. Any other mode gives 1.
     */
    public static float aspectRatioFor(int scaleMode) {
		
		switch (scaleMode) {

		case 0:
			return 4f / 3f;
		case 1:
			return 16f / 9f;	
		case 2:
			return 3f / 2f;
		case 3:
			return 5f / 4f;
		case 4:
			return 1f;
		case 5:
			return 3f / 4f;
		case 6:
			return 9f / 16f;
		case 7:
			return 2f / 3f;
		case 8:
			return 4f / 5f;
		case 9:
			return getInstance(false).aspectScale;
			
		}

		return 1f;
		
	}
    
    /**
     * True only for quarter turns: 90, 270 and -90 make (rotation + 90) % 180 zero, while 0 and
     * 180 do not.
     */
    private boolean isRotatedSideways() {
    	
		if (rotation == 0 || (rotation + 90) % 180 != 0) {
			return false;
		}
    	
		return true;
		
    }
	
	/**
	 * This is the upper frame-rate bound that clampFrameRate uses in preset mode 0.
	 */
	public static int defaultFrameRate(Context context) {
		
        if (FlagChecker.isLowEndDevice(context)) {
			return 30;
		}
		
		return 60;
		
	}
    
    public void swapDimensions() {
		
		Log.i("MemeDataL", "switchRotatedWidthHeight");
		
		int temp = height;
		
		height = width;
		width = temp;
		
		Log.i("MemeDataL", "widthRotated: " + width);
		Log.i("MemeDataL", "heightRotated: " + height);
		
	}
	
	/**
	 * Compares zoom, brightness, contrast, saturation, horizontal flip, border colour, mirroring
	 * and inversion. backgroundColor and all size, trim and timing fields are not compared.
	 */
	public boolean sameSettings(EditorConfig data) {

		if (data.zoomLevel != zoomLevel) {
			return false;
		}
		if (data.brightnessLevel != brightnessLevel) {
			return false;
		}
		if (data.contrastLevel != contrastLevel) {
			return false;
		}
		if (data.saturationLevel != saturationLevel) {
			return false;
		}
		if (data.flipHorizontal != flipHorizontal) {
			return false;
		}
		if (data.borderColor != borderColor) {
			return false;
		}
		if (data.mirrored != mirrored) {
			return false;
		}
		if (data.inverted != inverted) {
			return false;
		}

		return true;
		
	}
    
    /**
     * With forceNew, the previous instance's cachedLayers go to recycleAfterDelay and a fresh
     * instance with defaults replaces it. Anyone still holding the old instance sees those cached
     * layers recycled about two seconds later.
     */
    public static EditorConfig getInstance(boolean forceNew) {

    	if (instance == null || forceNew) {

    		if (forceNew) {

    			if (instance != null) {

    				recycleAfterDelay(instance.cachedLayers);

    			}

    		}
    		
            instance = new EditorConfig();
            
            return instance; 

        } else {

        	return instance;
        	
        }  
            
    }
    
    /**
     * Both flags are cleared first, then set from the file suffix: .wmv and .webm mark the file
     * unsupported, and .3gp sets isThreeGp. Only all-lowercase or all-uppercase suffixes match, so
     * ".Wmv" does not, and the name must be longer than the suffix. A null name throws inside each
     * try; the exception is caught and both flags stay false.
     */
    public void detectFormat(String videoFile) {

    	unsupportedFormat = false;
    	isThreeGp = false;

    	try {
			
    		if (videoFile.length() >= 5) { 

    			String extension = videoFile.substring((videoFile.length() - 4));
    			String extensionUpper = ".wmv".toUpperCase();
    			
    			if (extension.equals(".wmv")) {
    				
    				unsupportedFormat = true;

    			} else if (extension.equals(extensionUpper)) {
    				
    				unsupportedFormat = true;

    			}
    			
    		}

    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	try {
			
    		if (videoFile.length() >= 5) { 

    			String extension = videoFile.substring((videoFile.length() - 4));
    			String extensionUpper = ".3gp".toUpperCase();
    			
    			if (extension.equals(".3gp")) {
    				isThreeGp = true;
    			} else if (extension.equals(extensionUpper)) {
    				isThreeGp = true;
    			}

    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	try {

    		if (videoFile.length() >= 6) { 

    			String extension = videoFile.substring((videoFile.length() - 5));
    			String extensionUpper = ".webm".toUpperCase();
    			
    			if (extension.equals(".webm")) {

    				unsupportedFormat = true;

    			} else if (extension.equals(extensionUpper)) {

    				unsupportedFormat = true;

    			}
    			
    		}

    	} catch (Exception e) {
    		e.printStackTrace();
    	}

    }

    /**
     * Estimates a rate from the output size, with a per-mode offset from -12 to 12 (0 for unknown
     * modes). Example: width 1000, height 1000, mode 4 gives widthFinal 110 and step 5.5. Then
     * (110 - 5.5) * 3.45 = 360.525, plus 1350 / 400 * 4 = 13.5, makes 374.025; divided by 1000 and
     * times 100 that is about 37.4. A height of 0 divides by zero and gives an infinite or NaN
     * result.
     */
    public static float calculateBitrate(int scaleMode, float width, float height) {
		
		float mb = 1.35f * height;
		float bitrate;
		float offset = 10f;
		float widthFinal = width * 1.1f / 10f;

		if (scaleMode == 0) {
			offset = -12f;
		} else if (scaleMode == 1) {
			offset = -10f;
		} else if (scaleMode == 2) {
			offset = -8f;
		} else if (scaleMode == 3) {
			offset = -4f;
		} else if (scaleMode == 4) {
			offset = 0f;
		} else if (scaleMode == 5) {
			offset = 4f;
		} else if (scaleMode == 6) {
			offset = 8f;
		} else if (scaleMode == 7) {
			offset = 10f;
		} else if (scaleMode == 8) {
			offset = 12f;
		} else {
			offset = 0f;
		}

		float step = widthFinal / 20f;
		
		bitrate = (widthFinal + offset * step - step) * 3f * 1.15f + mb / 400f * 4f;
		bitrate = bitrate / height;
		bitrate *= 100f;

		return bitrate;
		
	}

	/**
	 * Acts only when needsSizing is set, and then needs overlay to be non-null because
	 * overlay.maxLines is the mode passed to calculateBitrate. A 1000 by 1000 size with mode 4
	 * gives about 37.4, which valueToLevel turns into zoomLevel 15 (37.5).
	 */
	public void updateDefaultZoom() {
		
		if (needsSizing) {
			
			brightnessLevel = 2;
			contrastLevel = 2;
			saturationLevel = 2;

			Vector2 data = new Vector2((float)width, (float)height);

			float kbps;
			kbps = calculateBitrate(overlay.maxLines, data.getX(), data.getY());
			zoomLevel = valueToLevel(kbps);

		}

	}
	
	/**
	 * Must run after detectFormat, because detectFormat clears unsupportedFormat; the preference
	 * can only set the flag, never clear it.
	 */
	public void checkActivityState(Activity activity) {
		
		if (Prefs.isForceTrim(activity)) {
			unsupportedFormat = true;
		}
		
	}

	/**
	 * Recycles each Layer in the list on a new thread after a two-second sleep, so the caller
	 * returns at once. An interrupted sleep still goes on to recycle, and a null list makes the
	 * thread do nothing.
	 */
	private static void recycleAfterDelay(final ArrayList cachedList) {

	 	Thread thread = new Thread(new Runnable() {

			public void run() {

				if (cachedList != null) {

					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {

						e.printStackTrace();
					}
					for (int i = 0; i < cachedList.size(); i++) {
						Layer cachedLayer = (Layer) cachedList.get(i);
						cachedLayer.recycle();
					}

				}

			}
		});

		thread.start();

	}

	/**
	 * The cap comes from the source size: preset mode 0 uses getLargeSizeLevel and mode 1 uses
	 * getSmallSizeLevel. When the original size is unknown, or the mode is neither, the cap is -1
	 * and any quality of 0 or more drops to -1.
	 */
	public void clampQuality() {

		int maxQuality = -1;
		
		if (presetMode == 0) {
			maxQuality = getLargeSizeLevel();
		} else if (presetMode == 1) {
			maxQuality = getSmallSizeLevel();
		}

		if (quality > maxQuality) {
			quality = maxQuality;
		}

	}

	/**
	 * Mode 0 keeps the rate between 5 and defaultFrameRate (30 or 60); other modes keep it between
	 * 5 and 25.
	 */
	public void clampFrameRate(Context context) {

		int maxFps = defaultFrameRate(context);

		if (presetMode == 0) {

			if (frameRate > maxFps) {
				frameRate = maxFps;
			} else if (frameRate < 5) {
				frameRate = 5;
			}

		} else {

			if (frameRate > 25) {
				frameRate = 25;
			} else if (frameRate < 5) {
				frameRate = 5;
			}

		}

	}
	
	public int getPresetMode() {
		return presetMode;
	}
	
	/**
	 * For a quarter-turn rotation the base size is divided by width/height: base 1280 with width
	 * 1920 and height 1080 gives 1280 / 1.778 = 720.
	 */
	public int computeFrameSize() {
		
		int frameSize = getBaseFrameSize();
		
		if (isRotatedSideways()) {			
			float aspectRatio = (float)width / (float)height;
			frameSize = Math.round((float)frameSize / aspectRatio);
		}

		Log.i("MemeDataL", "frameSize: " + frameSize);
		
		return frameSize;
		
	}

	/**
	 * Mode 0 maps quality 3, 2 and 1 to 1920, 1280 and 720, and anything else to 480; other modes
	 * map them to 1280, 720 and 480, else 320. With cropToAspect the size is then multiplied by
	 * width/height, so 720 with width 1080 and height 1920 becomes 405.
	 */
	public int getBaseFrameSize() {

		int frameSize = 480;
		
		if (presetMode == 0) {
			
			if (quality == 3) {
				frameSize = 1920;
			} else if (quality == 2) {
				frameSize = 1280;
			} else if (quality == 1) {
				frameSize = 720;
			} else {
				frameSize = 480;
			}
		
		} else {
			
			if (quality == 3) {
				frameSize = 1280;
			} else if (quality == 2) {
				frameSize = 720;
			} else if (quality == 1) {
				frameSize = 480;
			} else {
				frameSize = 320;
			}
			
		}
		
		if (cropToAspect) {
			float aspectRatio = (float)width / (float)height;			
			frameSize = Math.round((float)frameSize * aspectRatio);
		}
		
		Log.i("MemeDataL", "frameSizeTrim: " + frameSize);
		
		return frameSize;
		
	}
	
	/**
	 * Scans the presets from largest to smallest; the first one the source exceeds in either
	 * dimension gives level index + 1. Example: 800 by 600 fits within 1280 but exceeds 480, so
	 * the level is 2, which mode 1 maps to 720. A source within 320 in both dimensions stays at 1,
	 * and an unknown size gives -1.
	 */
	public int getSmallSizeLevel() {

		if (originalWidth <= 0 || originalHeight <= 0) {
			return -1;
		}
		
		int level = 1;

		for (int i = SIZE_LEVELS_SMALL.length - 1; i >= 0; i--) {

			int preset = SIZE_LEVELS_SMALL[i];

			if (originalWidth <= preset && originalHeight <= preset) {
				continue;
			}

			level = i + 1;
			if (level > 3) {
				level = 3;
			}
			break;

		}

		return level;

	}

	/**
	 * Runs the same scan over 480, 720 and 1280 but starts at level 0, so a source within 480 in
	 * both dimensions gets 0 (480 in mode 0). For 800 by 600, 720 is the first preset exceeded,
	 * which gives 2 (1280).
	 */
	public int getLargeSizeLevel() {

		if (originalWidth <= 0 || originalHeight <= 0) {
			return -1;
		}
		
		int level = 0;

		for (int i = SIZE_LEVELS_LARGE.length - 1; i >= 0; i--) {

			int preset = SIZE_LEVELS_LARGE[i];

			if (originalWidth <= preset && originalHeight <= preset) {
				continue;
			}

			level = i + 1;
			if (level > 3) {
				level = 3;
			}
			break;

		}

		return level;
		
	}
	
	/**
	 * Speeds outside 0 to 4 give an empty label.
	 */
	public String getSpeedLabel() {
		
		switch (playbackSpeed) {
		case 0:
			return "1/4x";
		case 1:
			return "1/2x";
		case 2:
			return "1x";
		case 3:
			return "2x";
		case 4:
			return "4x";
		}
		
		return "";
		
	}

	/**
	 * Returns a new, separate config, not the shared instance, that carries only the nine look
	 * fields including backgroundColor. Every other field has its default and the undo stack is
	 * empty.
	 */
	public EditorConfig copySettings() {

		EditorConfig settings = new EditorConfig();

		settings.zoomLevel = zoomLevel;
		settings.brightnessLevel = brightnessLevel;
		settings.contrastLevel = contrastLevel;
		settings.saturationLevel = saturationLevel;
		settings.flipHorizontal = flipHorizontal;
		settings.borderColor = borderColor;
		settings.backgroundColor = backgroundColor;
		settings.mirrored = mirrored;
		settings.inverted = inverted;

		return settings;

	}

	/**
	 * Clears seven look fields; borderColor and backgroundColor keep their values.
	 */
	public void reset() {
		
		zoomLevel = 0;
		brightnessLevel = 0;
		contrastLevel = 0;
		saturationLevel = 0;
		mirrored = false;
		inverted = false;
		flipHorizontal = false;
		
	}

	/**
	 * Mode 0 sets 25 fps and quality 1, and turns useHighRes on only when qualityLevel is 0. Mode
	 * 1 sets 12 fps and quality 2 and ignores qualityLevel. Any other mode is stored but changes
	 * nothing else, so clampQuality later caps quality at -1.
	 */
	public void setPresetMode(int mode, int qualityLevel) {
		
		presetMode = mode;

		if (mode == 0) {
			frameRate = 25;
			quality = 1;
			if (qualityLevel == 0) {
				useHighRes = true;
			} else {
				useHighRes = false;
			}
		} else if (mode == 1) {
			frameRate = 12;
			quality = 2;
			useHighRes = false;
		}
		
	}

	public void syncDimensionsFromOriginal() {

		height = originalHeight;
		width = originalWidth;
		
	}

	/**
	 * A null list leaves the existing cache as it is. Otherwise a copy of the old cache list goes
	 * to recycleAfterDelay, and a new cache is built from a copy of each layer.
	 */
	public synchronized void snapshotLayers(ArrayList overlayLayers) {			

		if (overlayLayers == null) return;

		final ArrayList cachedList;

		if (cachedLayers != null) {

			cachedList = new ArrayList(cachedLayers);

			recycleAfterDelay(cachedList);

		}

		cachedLayers = new ArrayList();

		for (int i = 0; i < overlayLayers.size(); i++) {

			Layer layer = (Layer) overlayLayers.get(i);
			Layer cachedLayer = Layer.copyLayer(layer);
			cachedLayer.timestamp = System.currentTimeMillis();

			Bitmap overlayBitmap = layer.getBitmap();

			if (overlayBitmap != null) {

				// copyLayer shares the source bitmap, so it is replaced here by a mutable copy;
				// recycling this cache later touches only the copy, never the live layer's bitmap.
				// Layers without a bitmap stay without one.
				cachedLayer.setBitmap(overlayBitmap.copy(overlayBitmap.getConfig(), true));
				cachedLayer.timestamp = System.currentTimeMillis();

			}

			cachedLayers.add(cachedLayer);

		}

	}

}
