package app.util;

/**
 * The number checks of com.obletix.help.MathHelper under the names the newer code uses.
 */
public class FloatUtils extends com.obletix.help.MathHelper {

    /**
     * True within 0.01 of a whole number.
     */
    public static boolean isWhole(float value) {
        return isFloatInteger(value);
    }

    /**
     * Slider position 0..100 for a value in min..max (clamped).
     */
    public static int valueToProgress(float min, float max, float value) {
        float p = (value - min) / (max - min) * 100f;
        return Math.max(0, Math.min(100, Math.round(p)));
    }

    /**
     * The value in min..max for a slider position 0..100.
     */
    public static float progressToValue(float min, float max, int progress) {
        return min + (max - min) * progress / 100f;
    }

    /**
     * True when a and b differ by less than epsilon.
     */
    public static boolean nearlyEqual(float a, float b, float epsilon) {
        return Math.abs(a - b) < epsilon;
    }
}
