/*
 * Converts between density-independent units and pixels using the display density, and classifies
 * the screen by Android's configuration size bucket, raw pixel size and orientation. The
 * pixel-size checks read the current width and height and test each side, so portrait and
 * landscape readings give the same answer.
 */
package com.obletix.help;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

public class DpiHelper {

	private static final String LOG_TAG = "DpiHelper";

	public static int pxToDp(Context context, int px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest for positive input: 25 px at density 2.0
		// gives 12.5 + 0.5, which becomes 13 dp.
		int dpAsPixels = (int) (px / scale + 0.5);
		return dpAsPixels;
	}

	public static int dpToPx(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		int pixelsAsDp = (int) (dp * scale + 0.5);
		return pixelsAsDp;
	}

	public static float pxToDpFloat(Context context, float px) {
		float scale = context.getResources().getDisplayMetrics().density;
		// No rounding here, so fractional results are kept; 25 px at density 2.0 gives 12.5.
		float dpAsPixels = (px / scale);
		return dpAsPixels;
	}

	public static float dpToPxFloat(Context context, float dp) {
		// For DIP units, applyDimension multiplies by the same density, so this matches dpToPx
		// without the rounding.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		return px;
	}

	public static int getScreenSize(Context context) {

		// SCREEN_SIZE_SMALL = 1;
		// SCREEN_SIZE_NORMAL = 2;
		// SCREEN_SIZE_LARGE = 3;
		// SCREEN_SIZE_XLARGE = 4;

		int screenSizeType = 0;

		// The size bits are masked out of screenLayout and compared one bucket at a time; the
		// result is the matching Configuration constant, 1 to 4, or 0 when undefined.
		if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			Log.i(LOG_TAG, "Large screen");
			screenSizeType = Configuration.SCREENLAYOUT_SIZE_LARGE;

		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			Log.i(LOG_TAG, "Normal screen");
			screenSizeType = Configuration.SCREENLAYOUT_SIZE_NORMAL;

		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			Log.i(LOG_TAG, "Small screen");
			screenSizeType = Configuration.SCREENLAYOUT_SIZE_SMALL;

		} else if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			// Any bucket value above LARGE is reported as XLARGE.
			Log.i(LOG_TAG, "Xtra Large screen");
			screenSizeType = Configuration.SCREENLAYOUT_SIZE_XLARGE;

		} else {
			screenSizeType = Configuration.SCREENLAYOUT_SIZE_UNDEFINED;
		}
		return screenSizeType;
	}

	public static int[] getScreenDimension(Context context) {
		int width = 0;
		int height = 0;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;

		int[] result = new int[] { width, height };
		return result;
	}

	public static boolean isScreenFullHd(Context context) {
		try {
			int[] dim = getScreenDimension(context);
			// Full HD here means either side is above 1600 px, so 1080x1920 qualifies while
			// 1080x1600 does not.
			if (dim[0] > 1600)
				return true;
			if (dim[1] > 1600)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isScreenHd(Context context) {
		try {
			int[] dim = getScreenDimension(context);
			if (dim[0] > 1024)
				return true;
			if (dim[1] > 1024)
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isScreenSmall(Context context) {
		try {
			// Small means both sides are at most 600 px; the method also returns true if reading
			// the metrics throws.
			int[] dim = getScreenDimension(context);
			if (dim[0] > 600)
				return false;
			if (dim[1] > 600)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public static boolean isOrientationLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

}
