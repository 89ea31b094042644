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
}
