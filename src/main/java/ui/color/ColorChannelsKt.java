/*
 * Converts between 0..255 color channel integers and 0..1 fractions, throwing
 * IllegalArgumentException for input outside either range.
 */
package ui.color;

public abstract class ColorChannelsKt {
    public static final double channelToFraction(int channel) {
        return channelToFractionChecked(channel);
    }

    public static final int fractionToChannel(double fraction) {
        return fractionToChannelChecked(fraction);
    }

    private static final double channelToFractionChecked(int channel) {
        if (channel >= 0 && channel < 256) {
            // Example: 128 gives 128 / 255 ≈ 0.502, and 255 gives 1.0.
            return (double) channel / 255.0f;
        }
        throw new IllegalArgumentException("Value out of channel range 0..255");
    }

    private static final int fractionToChannelChecked(double fraction) {
        if (fraction < 0.0d || fraction > 1.0d) {
            throw new IllegalArgumentException();
        }
        // Adding 0.5 before truncation rounds to the nearest integer: 0.5 gives 127.5 + 0.5 = 128,
        // and 1.0 gives 255.
        return (int) ((255.0f * fraction) + 0.5f);
    }
}
