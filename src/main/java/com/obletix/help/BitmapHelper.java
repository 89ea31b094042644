/*
 * Chooses a power-of-two sample size for decoding a bitmap.
 */
package com.obletix.help;

import android.graphics.BitmapFactory;

public class BitmapHelper {

    /**
     * Halves the decoded bounds until both fit reqSize: 4000x3000 at 1000 gives 4; returns -1 if
     * even a scale of 512 is too small.
     */
    public static int calculateBitmapScale(BitmapFactory.Options options, int reqSize) {
        int maxSide = 1;
        int outWidth = options.outWidth;
        int outHeight = options.outHeight;

        for (int i = 1; i <= 10; i++) {
            if (outWidth <= reqSize && outHeight <= reqSize)
                return maxSide;
            maxSide *= 2;
            outWidth /= 2;
            outHeight /= 2;
        }
        return -1;
    }
}
