/*
 * Shifts a colour toward higher contrast when a theme flag enables it and the colour, ignoring
 * alpha, equals the configured target colour. The first constructor reads the flag, strength,
 * outline and target colours from theme attributes, and takes the screen density. applyShadow
 * feeds computeAlphaFactor's result to ColorBlendUtils and then restores the original alpha.
 */
package app.color;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import colors.ColorBlendUtils;
import theme.AttrIds;
import resolver.BooleanResourceReader;

public class ContrastColorHelper {

    /**
     * Math.round(5.1) gives 5, which is used as the alpha (out of 255) of outlineColor before it
     * is blended over.
     */
    private static final int SHADOW_RADIUS = (int) Math.round(5.1);

    private final boolean enabled;
    private final int strength;
    private final int outlineColor;
    private final int targetColor;
    private final float density;

    public ContrastColorHelper(Context context) {
        this(
                BooleanResourceReader.readBoolean(context, AttrIds.contrastEnabled, false),
                ColorBlendUtils.readIntAttr(context, AttrIds.contrastStrength, 0),
                ColorBlendUtils.readIntAttr(context, AttrIds.contrastOutlineColor, 0),
                ColorBlendUtils.readIntAttr(context, AttrIds.contrastTargetColor, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ContrastColorHelper(boolean enabled, int strength, int outlineColor, int targetColor, float density) {
        this.enabled = enabled;
        this.strength = strength;
        this.outlineColor = outlineColor;
        this.targetColor = targetColor;
        this.density = density;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int applyIfEnabled(int color, float shadowRadius) {
        // targetColor is compared with the input's alpha forced to 255, so a target whose own
        // alpha is not 255 never matches.
        if (enabled && matchesTargetColor(color)) {
            return applyShadow(color, shadowRadius);
        }
        return color;
    }

    public int applyShadow(int color, float shadowRadius) {
        float alphaFactor = computeAlphaFactor(shadowRadius);
        int alpha = Color.alpha(color);
        // Blending works on an opaque copy; the alpha saved above is put back at the end.
        int base = ColorUtils.setAlphaComponent(color, 255);
        int blended = ColorBlendUtils.adjustContrast(base, strength, alphaFactor);
        // The outline layer is skipped when the factor is 0 or when the outline colour is 0.
        if (alphaFactor > 0f && outlineColor != 0) {
            blended = ColorBlendUtils.blendOver(blended, ColorUtils.setAlphaComponent(outlineColor, SHADOW_RADIUS));
        }
        return ColorUtils.setAlphaComponent(blended, alpha);
    }

    private boolean matchesTargetColor(int color) {
        return ColorUtils.setAlphaComponent(color, 255) == targetColor;
    }

    public float computeAlphaFactor(float shadowRadius) {
        // A zero or negative density or radius gives factor 0, which also avoids dividing by zero.
        if (density <= 0f || shadowRadius <= 0f) {
            return 0f;
        }
        float scaled = shadowRadius / density;
        // Example: radius 6 at density 2 gives scaled 3, and ln(4) ≈ 1.386, so (2 + 6.24) / 100 ≈
        // 0.082. The cap of 1 is reached only when the log term reaches about 21.8.
        float factor = (2f + 4.5f * (float) Math.log1p(scaled)) / 100f;
        return Math.min(factor, 1f);
    }
}
