/*
 * Float and double comparisons that allow a margin of error near range ends, whole numbers or a
 * threshold.
 */
package com.obletix.help;

public class MathHelper {

    public static boolean isBetween(double value1, double value2, double myvalue, double tolerance) {

        boolean isBetween = false;

        if (value1 <= myvalue && value2 >= myvalue) {
            isBetween = true;
        }

        // Outside the inclusive range, a value strictly closer than tolerance to either end still
        // counts: range 1 to 2, value 2.05, tolerance 0.1 gives diff2 0.05, so true.
        if (isBetween == false) {

            double diff1 = Math.abs(myvalue - value1);
            double diff2 = Math.abs(value2 - myvalue);

            if (diff1 < tolerance) {
                isBetween = true;
            } else if (diff2 < tolerance) {
                isBetween = true;
            }

        }

        return isBetween;
    }

    public static boolean isFloatInteger(float num) {

        // 2.995 rounds to 3 with a difference of 0.005, under 0.01, so it counts as whole.
        if (Math.abs(num - Math.round(num)) < 0.01f) {
            return true;
        } else {
            return false;
        }

    }

    public static boolean isSecondBigger(float value1, float value2, float threshold) {

        if (value2 - value1 > threshold) {
            return true;
        } else {
            return false;
        }

    }

}
