/*
 * Holds one shared set of clip-export settings (format, size tier, fps, speed, borders, audio
 * flags, captions) and derives output values from them. getMemeData lazily creates the shared
 * instance or replaces it on request, and setVideoData swaps in another one; getRatio reads that
 * shared instance for its custom ratio. Size and fps are capped against the source width and
 * height and against per-format limits. Frame sizes come from the size tier, the vertical flag and
 * the rotated dimensions, which setRotatedSizeToReadSize and switchRotatedWidthHeight must set
 * first. Border fields hold indices on the getBorderPercent scale, and modern mode fills them from
 * a predicted caption height.
 */
package com.obletix.data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import app.color.store.Vector2;
import com.obletix.help.AppVersion;
import com.obletix.help.MathHelper;
import com.obletix.help.SettingsHelper;
import com.obletix.help.TextHelper;

import java.util.ArrayList;

public class MemeData {
    public int duration = 0;
    public int width = 0;
    public int height = 0;
    public int rotation = 0;
    public boolean isVerticalVideo = false;
    /**
     * Private so that changes go through setFormat, which also resets fps, size and keepAudio for
     * the new format.
     */
    private int format = 0; // 0=video 1=gif
    /**
     * Size tier 0..3 that getFrameSizeForVideoTrim maps to pixels; checkSize lowers it to what the
     * source dimensions allow.
     */
    public int size = 1;
    public int fps = 10;
    public int speed = 2; //4-4x 3-2x 2-1x 1-1/2x 0-1/4x
    public boolean quadFrames = false;
    public int quality = 16;
    public int reverse = 0;
    public int repetition = 0;
    public int originalFps = 0;
    public int originalAudioKbps = 32;

    public int numberOfFrames = 0;
    public int avgDelay = 0;


    public boolean borderSquare = false;
    public int borderColor = Color.BLACK;
    public int tempBorderColor = Color.BLACK;

    /**
     * checkModernMemeBorder stores getClosestBorderIndex results here, so these hold indices on
     * the getBorderPercent scale (index 2 = 5%), not pixels.
     */
    public int borderTop = 0;
    public int borderBottom = 0;
    public int borderLeft = 0;
    public int borderRight = 0;

    public boolean dontAdjustForBorder = false;
    public boolean borderSquareWithOtherBorders = false;

    public boolean keepAudio = false;
    public int audioFormat = 0;
    public String audioFilePath = null;
    public boolean reencode = false;
    public boolean is3gp = false;
    public int previewScale = 1;
    public boolean metaDataRotated = false;
    /**
     * Used as divisors in getFrameSize and getFrameSizeForVideoTrim; if heightRotated is 0 the
     * float ratio becomes Infinity or NaN, and Math.round turns that into Integer.MAX_VALUE or 0.
     */
    public int widthRotated = 0;
    public int heightRotated = 0;

    //for border ratio and fill
    public int ratioIndex = 0;
    public int biggestImageSize = 0;

    /**
     * Returned by getRatio for ratio index 5 instead of a fixed aspect ratio.
     */
    public float biggestCutRatio = 1.0f;

    public ArrayList<CaptionData> captionArray = null;
    public CaptionData defaultCaptionData = null;

    //speed
    public final static int speedNormal = 2;

    //clip video
    public final static int videoPreviewSize = 1024;
    public final static int videoMinLimit = 500; //in millisec
    /**
     * Pixel thresholds scanned from largest to smallest by getMaxVideoQuality; exceeding entry i
     * allows tier i + 1.
     */
    private final static int videoSizesLimit[] = {480, 720, 1280};

    public final static int defaultVideoFps = 18;
    public final static int minVideoFps = 5;
    public final static int maxVideoFps_free = 30;
    public final static int maxVideoFps_paid = 60;

    public final static int clipVideoMaxLimit = 300000; //in millisec
    public final static int clipVideoSugestions = 60000; //in millisec

    //clip gif
    public final static int gifMinLimit = 100; //in millisec
    private final static int gifSizesLimit[] = {320, 480, 1280};

    public final static int defaultGifFps = 8;
    public final static int maxGifFps = 25;
    public final static int minGifFps = 5;

    public final static int milisInAnHour = 3600000;

    public final static int clipGifMaxLimit = 60000; //in millisec
    public final static int clipGifSugestions = 20000; //in millisec

    public final static int defaultQaulity = 16;

    private final static String EXTENSION_3GP = ".3gp";
    private final static String EXTENSION_WMV = ".wmv";
    private final static String EXTENSION_WEBM = ".webm";

    //Modern video
    public boolean isModernMode = false;
    public final static int fontSizeModernCustom = 3;

    private static final String TAG = "MemeDataL";
    /**
     * Shared instance returned by getMemeData and read by the static getRatio.
     */
    private static MemeData memeDataSingle;

    /**
     * Private, so outside code gets instances only through getMemeData or makeCopyBorderData. Note
     * that fps starts at defaultVideoFps (18), not the field initializer of 10, and captionArray
     * starts as an empty list rather than null.
     */
    private MemeData() {
        duration = 0;
        width = 0;
        height = 0;
        rotation = 0;
        isVerticalVideo = false;

        format = 0; //reset format to video
        size = 1;
        fps = defaultVideoFps;
        speed = speedNormal;
        quality = 16;
        reverse = 0;
        repetition = 0;
        numberOfFrames = 0;
        avgDelay = 0;
        originalFps = 0;
        originalAudioKbps = 32;

        borderSquare = false;
        borderColor = Color.BLACK;
        borderTop = 0;
        borderBottom = 0;
        borderLeft = 0;
        borderRight = 0;
        dontAdjustForBorder = false;
        borderSquareWithOtherBorders = false;

        keepAudio = false;
        audioFormat = 0;
        audioFilePath = null;
        reencode = false;
        is3gp = false;
        ratioIndex = 0;
        biggestImageSize = 0;
        biggestCutRatio = 1.0f;
        previewScale = 1;
        metaDataRotated = false;
        captionArray = new ArrayList<>();
        defaultCaptionData = null;
        widthRotated = 0;
        heightRotated = 0;

        isModernMode = false;
    }

    /**
     * Clears border sizes and flags but keeps borderColor and tempBorderColor.
     */
    public void resetBorderDimensions() {
        this.borderTop = 0;
        this.borderBottom = 0;
        this.borderLeft = 0;
        this.borderRight = 0;

        this.dontAdjustForBorder = false;
        this.borderSquareWithOtherBorders = false;
        this.borderSquare = false;
    }

    /**
     * Seeds the rotated pair from the read size; call it before switchRotatedWidthHeight so the
     * swap starts from real dimensions.
     */
    public void setRotatedSizeToReadSize() {
        heightRotated = height;
        widthRotated = width;
    }

    /**
     * Swaps the rotated pair in place; calling it twice restores the original order.
     */
    public void switchRotatedWidthHeight() {
        Log.i(TAG, "switchRotatedWidthHeight");
        int tempVal;
        tempVal = heightRotated;
        heightRotated = widthRotated;
        widthRotated = tempVal;

        Log.i(TAG, "widthRotated: " + widthRotated);
        Log.i(TAG, "heightRotated: " + heightRotated);
    }

    /**
     * With forceNew the shared instance is replaced by a fresh default one, so references obtained
     * earlier keep pointing at the old settings.
     */
    public static MemeData getMemeData(boolean forceNew) {
        if (memeDataSingle == null) {
            memeDataSingle = new MemeData();
        }

        if (forceNew) {
            memeDataSingle = new MemeData();
        }

        return memeDataSingle;
    }

    /**
     * Starts from the trim size and, when rotation is an odd multiple of 90, divides by
     * widthRotated / heightRotated. Example: trim 720 with rotated 1920x1080 gives a scale of
     * 1.778, so 720 / 1.778 rounds to 405.
     */
    public int getFrameSize(){
        int frameSize = getFrameSizeForVideoTrim();

        if (isRotated90degrees()){
            float scale = ((float) widthRotated / heightRotated);
            frameSize = Math.round(frameSize / scale);
        }

        Log.i(TAG, "frameSize: " + frameSize);
        return frameSize;
    }

    /**
     * Video tiers map 3→1920, 2→1280, 1→720 and anything else to 480; GIF tiers map 3→1280, 2→720,
     * 1→480 and anything else to 320. The initial 320 is overwritten in every branch.
     */
    public int getFrameSizeForVideoTrim(){
        int frameSizeTrim = 320;
        if (format == 0) { // video
            if (size == 3) {
                frameSizeTrim = 1920;
            } else if (size == 2) {
                frameSizeTrim = 1280;
            } else if (size == 1) {
                frameSizeTrim = 720;
            } else {
                frameSizeTrim = 480;
            }
        } else { //gif format
            if (size == 3) frameSizeTrim = 1280;
            else if (size == 2) frameSizeTrim = 720;
            else if (size == 1) frameSizeTrim = 480;
            else  frameSizeTrim = 320;
        }

        // when switching width and height, for example from 480x270 to 270x480
        // the required frame size changes
        if (isVerticalVideo){
            // Example: 720 with rotated 1080x1920 gives a scale of 0.5625, so the result is 405.
            float scale = ((float) widthRotated / heightRotated);
            frameSizeTrim = Math.round(frameSizeTrim * scale);
        }

        Log.i(TAG, "frameSizeTrim: " + frameSizeTrim);
        return frameSizeTrim;
    }

    /**
     * Takes the absolute value, so negative angles count as well: 90, 270 and -90 return true,
     * while 0 and 180 return false ((180 + 90) % 180 = 90).
     */
    private boolean isRotated90degrees(){
        int absoluteRotation = Math.abs(rotation);
        if (absoluteRotation != 0) {
            if ((absoluteRotation + 90) % 180 == 0) {
                return true;
            }
        }
        return false;
    }


    public int getFormat() {
        return format;
    }

    /**
     * keepAudio is an int flag where 0 means keep audio and any other value means drop it. GIF
     * always drops audio. fps and size are reset on every call, even when the format does not
     * change; values other than 0 and 1 only store the format.
     */
    public void setFormat(int format, int keepAudio) {
        this.format = format;
        if (format == 0) { //when changing from gif to video
            fps = defaultVideoFps;
            size = 1;
            if (keepAudio == 0) {
                this.keepAudio = true;
            } else {
                this.keepAudio = false;
            }
        } else if (format == 1) {
            fps = defaultGifFps;
            size = 2;
            this.keepAudio = false;
        }

    }

    /**
     * Returns the larger source dimension. When width equals height, height is returned.
     */
    public int getSize() {
        int tempSize = 0;
        if (width > height) {
            tempSize = width;
        } else {
            tempSize = height;
        }
        return tempSize;
    }


    /**
     * Clamps fps into the range for the current format. The video maximum depends on
     * getMaxVideoFps (free or paid), and any non-zero format uses the GIF limits.
     */
    public void fixFps(Context context) {
        int maxVideoFps = getMaxVideoFps(context);
        if (format == 0) { //video
            if (fps > maxVideoFps) {
                fps = maxVideoFps;

            } else if (fps < MemeData.minVideoFps) {
                fps = MemeData.minVideoFps;
            }

        } else {
            if (fps > MemeData.maxGifFps) {
                fps = MemeData.maxGifFps;

            } else if (fps < MemeData.minGifFps) {
                fps = MemeData.minGifFps;
            }

        }
    }

    /**
     * Can only lower size. While width or height is 0, or the format is neither 0 nor 1, the limit
     * is -1, so any size above -1 becomes -1.
     */
    public void checkSize() {
        int maxAllowedQuality = -1;
        if (format == 0) { //video
            maxAllowedQuality = getMaxVideoQuality();
        } else if (format == 1) {
            maxAllowedQuality = getMaxGifQuality();
        }

        if (size > maxAllowedQuality) size = maxAllowedQuality;
    }

    /**
     * Checks thresholds from largest to smallest and returns the index + 1 of the first one
     * exceeded. Example: 1000x600 does not exceed 1280 but exceeds 480 (index 1), so it returns 2.
     * Anything within 320, such as 300x200, returns 1; unknown dimensions return -1.
     */
    public int getMaxGifQuality() {
        if ((width > 0) && (height > 0)) {
            for (int i = (gifSizesLimit.length - 1); i >= 0; i--) {
                int size = gifSizesLimit[i];
                boolean isLimitExeeded = (width > size) || (height > size);
                if (isLimitExeeded) {
                    int qualityValue = i + 1;
                    if (qualityValue > 3) qualityValue = 3;
                    return qualityValue;
                }
            }
            return 1;
        }

        return -1;
    }

    /**
     * Same scan as the GIF version, but with a floor of 0. Example: 1920x1080 exceeds 1280, so it
     * returns 3; 640x360 exceeds only 480, so it returns 1; 400x300 returns 0.
     */
    public int getMaxVideoQuality() {
        if ((width > 0) && (height > 0)) {
            for (int i = (videoSizesLimit.length - 1); i >= 0; i--) {
                int size = videoSizesLimit[i];
                boolean isLimitExeeded = (width > size) || (height > size);
                if (isLimitExeeded) {
                    int qualityValue = i + 1;
                    if (qualityValue > 3) qualityValue = 3;
                    return qualityValue;
                }
            }
            return 0;
        }

        return -1;
    }


    /**
     * Both flags are cleared first, then set from the file suffix. Only all-lowercase or
     * all-uppercase suffixes match, so ".Wmv" is not detected. Each check has its own try, so a
     * null path throws, is printed three times and leaves both flags false.
     */
    public void checkFileNameForReincoding(String newVideoFilePath) {
        reencode = false;
        is3gp = false;
        try {
            // Requires at least one character before the four-character suffix.
            if (newVideoFilePath.length() >= 5) {
                String extension = newVideoFilePath.substring(newVideoFilePath.length() - 4);
                String extensionWmvCaps = EXTENSION_WMV.toUpperCase();
                if (extension.equals(EXTENSION_WMV)) {
                    reencode = true;
                } else if (extension.equals(extensionWmvCaps)) {
                    reencode = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (newVideoFilePath.length() >= 5) {
                String extension3gp = newVideoFilePath.substring(newVideoFilePath.length() - 4);
                String extension3gpCaps = EXTENSION_3GP.toUpperCase();
                if (extension3gp.equals(EXTENSION_3GP)) {
                    is3gp = true;
                } else if (extension3gp.equals(extension3gpCaps)) {
                    is3gp = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The five-character ".webm" check needs at least six characters for the same reason.
        try {
            if (newVideoFilePath.length() >= 6) {
                String extension = newVideoFilePath.substring(newVideoFilePath.length() - 5);
                String extensionWebpCaps = EXTENSION_WEBM.toUpperCase();
                if (extension.equals(EXTENSION_WEBM)) {
                    reencode = true;
                } else if (extension.equals(extensionWebpCaps)) {
                    reencode = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only ever sets reencode to true, so call it after checkFileNameForReincoding, which clears
     * the flag.
     */
    public void checkSettingsForReencode(Activity activity) {
        if (SettingsHelper.getForceTrim(activity)) {
            reencode = true;
        }
    }

    /**
     * Compares the eight border fields that makeCopyBorderData copies, except tempBorderColor.
     */
    public boolean areBorderValuesIndentical(MemeData data) {
        if (data.borderTop != this.borderTop)
            return false;

        if (data.borderBottom != this.borderBottom)
            return false;

        if (data.borderLeft != this.borderLeft)
            return false;

        if (data.borderRight != this.borderRight)
            return false;

        if (data.borderSquare != this.borderSquare)
            return false;

        if (data.borderColor != this.borderColor)
            return false;

        if (data.dontAdjustForBorder != this.dontAdjustForBorder)
            return false;

        if (data.borderSquareWithOtherBorders != this.borderSquareWithOtherBorders)
            return false;

        return true;

    }

    /**
     * Builds the copy with the private constructor, so every non-border field has constructor
     * defaults. The copy is not the shared instance.
     */
    public MemeData makeCopyBorderData() {
        MemeData copy = new MemeData();
        copy.borderTop = this.borderTop;
        copy.borderBottom = this.borderBottom;
        copy.borderLeft = this.borderLeft;
        copy.borderRight = this.borderRight;
        copy.borderSquare = this.borderSquare;
        copy.borderColor = this.borderColor;
        copy.tempBorderColor = this.tempBorderColor;
        copy.dontAdjustForBorder = this.dontAdjustForBorder;
        copy.borderSquareWithOtherBorders = this.borderSquareWithOtherBorders;

        return copy;

    }

    /**
     * Unknown speed values return an empty string.
     */
    public String getSpeedAsString() {
        String speedString = "";
        switch (speed) {
            case 4:
                speedString = "4x";
                break;
            case 3:
                speedString = "2x";
                break;
            case 2:
                speedString = "1x";
                break;
            case 1:
                speedString = "1/2x";
                break;
            case 0:
                speedString = "1/4x";
                break;
            default:
        }
        return speedString;
    }

    /**
     * Passing null makes the next getMemeData call create a fresh default instance.
     */
    public static void setVideoData(MemeData memeData) {
        MemeData.memeDataSingle = memeData;
    }


    /**
     * Index 0→4:3, 1→16:9, 2→1, 3→3:4, 4→9:16; any other index falls back to 1.0.
     */
    static public float getRatio(int ratioIndex) {
        float cropRatio = 1.0f;
        if (ratioIndex == 0) cropRatio = (float) 4 / 3;
        else if (ratioIndex == 1) cropRatio = (float) 16 / 9;
        else if (ratioIndex == 2) cropRatio = (float) 1;
        else if (ratioIndex == 3) cropRatio = (float) 3 / 4;
        else if (ratioIndex == 4) cropRatio = (float) 9 / 16;
        else if (ratioIndex == 5) {
            // Index 5 creates the shared instance if none exists yet, and otherwise reads whatever
            // biggestCutRatio it currently holds.
            MemeData memeData = getMemeData(false);
            cropRatio = memeData.biggestCutRatio;
        }
        return cropRatio;
    }

    /**
     * Whole-number percents are formatted as integers (index 2 → 5.0 → "5"); others, such as index
     * 1 → 2.5, use the one-decimal formatter.
     */
    static public String getBorderPercentAsString(int index) {
        float borderPercent = getBorderPercent(index);

        if (MathHelper.isFloatInteger(borderPercent)) {
            return TextHelper.getSimpleIntegerString(Math.round(borderPercent));
        } else {
            return TextHelper.get2DecimaOnePlaceString(borderPercent);
        }
    }

    /**
     * Indices 0..20 go up in 2.5% steps to 50%; above that they go up in 5% steps, so 21 → 55% and
     * 30 → 100%. At 20 both formulas give 50, so the scale has no jump.
     */
    static public float getBorderPercent(int index) {
        float borderPercent = 0;
        if (index <= 20) {
            borderPercent = 2.5f * index;
        } else {
            borderPercent = 5.0f * (index - 10);
        }
        return borderPercent;
    }


    /**
     * Returns the first index whose percent is strictly greater than the input, so exact matches
     * round up: 5% returns index 3 (7.5%), not 2. Negative input returns 0, and 100% or more
     * returns 30.
     */
    static public int getClosestBorderIndex(float percent) {
        for (int i = 0; i <= 30; i++) {
            float checkBorderPercent = getBorderPercent(i);
            if (checkBorderPercent > percent)
                return i;
        }

        return 30;
    }

    /**
     * In modern mode the bottom, left and right borders are fixed at index 2 (5%) and the top is
     * predicted from the caption font. defaultCaptionData must be non-null here, and the rotated
     * dimensions must already be set.
     */
    public void checkModernMemeBorder() {
        if (isModernMode) {
            borderBottom = 2;
            borderLeft = 2;
            borderRight = 2;

            Vector2 resolution = new Vector2(widthRotated, heightRotated);
            float predictedTopPrim = predictModernMemeTopBorderPercent(defaultCaptionData.fontSize, resolution.getX(), resolution.getY());
            borderTop = getClosestBorderIndex(predictedTopPrim);
        }
    }


    /**
     * Upper fps bound that fixFps applies to video.
     */
    public static int getMaxVideoFps(Context context) {
        if (AppVersion.isFreeVersion(context)) {
            return maxVideoFps_free;
        }else{
            return maxVideoFps_paid;
        }


    }

    // Modern mode: predicts the top border percent needed for the caption
    static public float predictModernMemeTopBorderPercent(int fontSizeIndex, float imageWidth, float imageHeight) {
        // fontSize and fontMultiplier start values are overwritten before use, since the switch
        // has a default.
        float fontSize = 0;
        float fontMultiplier = 10.0f;

        float scaledHeight = imageHeight * 1.35f;
        imageWidth = imageWidth * 1.1f;

        // Font indices 0..8 map to multipliers from -12 to 12, with index 4 neutral; unknown
        // indices behave like index 4.
        switch (fontSizeIndex) {
            case 0:
                fontMultiplier = -12.0f;
                break;

            case 1:
                fontMultiplier = -10.0f;
                break;

            case 2:
                fontMultiplier = -8.0f;
                break;

            case 3:
                fontMultiplier = -4.0f;
                break;
            case 4:
                fontMultiplier = 0.0f;
                break;

            case 5:
                fontMultiplier = 4.0f;
                break;

            case 6:
                fontMultiplier = 8.0f;
                break;

            case 7:
                fontMultiplier = 10.0f;
                break;
            case 8:
                fontMultiplier = 12.0f;
                break;
            default:
                fontMultiplier = 0.0f;
                break;
        }

        // Equivalent to w/10 + (m - 1)·w/200, where w is width × 1.1. Example: 1000x1000 at index
        // 4 gives w = 1100, so fontSize = 110 - 5.5 = 104.5. height1 = 1350/400·4 = 13.5 and
        // height2 = 104.5·3.45 = 360.525, giving 37.4%, which getClosestBorderIndex turns into
        // index 15 (37.5%).
        fontSize = imageWidth / 10 + (fontMultiplier * imageWidth / 200) - (imageWidth / 200);
        float height1 = scaledHeight / 400 * 4;
        float height2 = fontSize * 3 * 1.15f;
        float totalHeight = height1 + height2;
        // Expressed as a percent of the unscaled image height; imageHeight 0 yields Infinity or
        // NaN.
        float result = (totalHeight / imageHeight) * 100;
        return result;

    }
}
