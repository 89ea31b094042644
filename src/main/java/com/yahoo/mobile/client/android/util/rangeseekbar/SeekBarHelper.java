/*
 * Holds two process-wide seek bar color values, both 0 until other code assigns them.
 */
package com.yahoo.mobile.client.android.util.rangeseekbar;

public class SeekBarHelper {
    public static int seekBarActiveColor = 0;
    public static int seekBarInactiveColor = 0;
}
