package com.obletix.gifpack;

public class GifQualityCalculator {
    /**
     * Converts the app's gif quality setting into an AnimatedGifEncoder quality value.
     */
    public static int getGifEncoderQualityValue(int gifQuality) {
        // Maps setting linearly: 1 gives 5, 16 gives 10, 31 gives 15.
        int qualVal = Math.round(((31f-(float)gifQuality)/30f)*10+5);
        qualVal = 20-qualVal;
        return qualVal;
    }
}
