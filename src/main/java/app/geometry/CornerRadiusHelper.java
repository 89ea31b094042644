/*
 * Evaluates a DimensionSpec's expression against a BorderSettingsPanel and converts the result to
 * pixels. It returns that radius repeated in all eight slots of a float array.
 */
package app.geometry;

import app.expression.BorderSettingsPanel;
import app.expression.Expression;
import app.model.DimensionSpec;
import app.ui.DimensionUtils;

import android.util.DisplayMetrics;

public abstract class CornerRadiusHelper {
    public static final float[] cornerRadii(DimensionSpec spec, DisplayMetrics metrics, BorderSettingsPanel panel) {
        return computeRadii(spec, metrics, panel);
    }

    private static final float[] computeRadii(DimensionSpec spec, DisplayMetrics metrics, BorderSettingsPanel panel) {
        Expression expression = spec.expression;
        Long startingPoint = null;

        if (expression != null) {
            // The result is cast to Long, so any other type throws; without an expression, null is
            // passed to DimensionUtils.toPixels.
            startingPoint = (Long) expression.evaluate(panel);
        }

        final float startingRadius = DimensionUtils.toPixels(startingPoint, metrics);

        return new float[]{startingRadius, startingRadius, startingRadius, startingRadius, startingRadius, startingRadius, startingRadius, startingRadius};
    }
}
