package app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen density helpers (dp/sp to pixels, density level, tablet check).
 */
public abstract class DisplayUtils {

    /**
     * Rounded to the nearest pixel: at density 1.5, 3 dp gives 5 px.
     */
    public static int dpToPx(Context context, int dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static float dpToPx(Context context, float dp) {
        return dpToPxFloat(context, dp);
    }

    public static float dpToPxFloat(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * Density as a whole level: 1 for mdpi, 2 for xhdpi, 3 for xxhdpi and so on (never below 1).
     */
    public static int getDensityLevel(Context context) {
        int level = Math.round(context.getResources().getDisplayMetrics().density);
        return Math.max(1, level);
    }

    public static int densityDpi(Context context) {
        return getDensityLevel(context);
    }

    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * The newer, larger icon set is used on screens with a side over 1600 px.
     */
    public static boolean useNewIcons(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels > 1600 || dm.heightPixels > 1600;
    }
}
