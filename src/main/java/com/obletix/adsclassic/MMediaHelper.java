/*
 * Picks the largest banner size, in dp, whose width fits the screen: leaderboard, then medium
 * banner, then the standard banner.
 */
package com.obletix.adsclassic;

import android.content.Context;
import android.util.TypedValue;

public class MMediaHelper {

    private static final int BANNER_AD_WIDTH = 320;
    private static final int BANNER_AD_HEIGHT = 50;
    private static final int IAB_LEADERBOARD_WIDTH = 728;
    private static final int IAB_LEADERBOARD_HEIGHT = 90;
    private static final int MED_BANNER_WIDTH = 480;
    private static final int MED_BANNER_HEIGHT = 60;


    /**
     * The dp width is converted to pixels with the display density. Example: 728 dp at density 2.0
     * is 1456 px, so it fits only on a screen at least 1456 px wide.
     */
    public static boolean canFit(Context context, int requestedPartnerWidth) {
        int requestedPartnerWidthInPixels = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, requestedPartnerWidth, context.getResources().getDisplayMetrics());

        int totalWidth = context.getResources().
                getDisplayMetrics().widthPixels;
        return totalWidth >= requestedPartnerWidthInPixels;
    }


    public static int[] getMMediaAdSizePlacement(Context context) {
        // 320x50 is the fallback when neither larger size fits; the returned array holds width
        // then height in dp.
        int[] adSizeArray = {BANNER_AD_WIDTH, BANNER_AD_HEIGHT};
        if (canFit(context, IAB_LEADERBOARD_WIDTH)) {
            adSizeArray = new int[]{IAB_LEADERBOARD_WIDTH, IAB_LEADERBOARD_HEIGHT};
        } else if (canFit(context, MED_BANNER_WIDTH)) {
            adSizeArray = new int[]{MED_BANNER_WIDTH, MED_BANNER_HEIGHT};
        }

        return adSizeArray;
    }
}
