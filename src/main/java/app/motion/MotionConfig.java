/*
 * Base for view motion settings: looks up an easing interpolator and three durations through
 * MotionUtils by attribute ids, passing as fallbacks a cubic curve with control points (0,0) and
 * (0,1) and the values 300, 150 and 100. Subclasses read the view and durations as protected
 * fields.
 */
package app.motion;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.View;

import androidx.core.view.animation.PathInterpolatorCompat;

public abstract class MotionConfig {
    protected final View view;
    protected final int shortestDuration;
    protected final int shortDuration;
    protected final int mediumDuration;
    private final TimeInterpolator interpolator;

    public MotionConfig(View view) {
        this.view = view;

        Context context = view.getContext();

        this.interpolator = MotionUtils.resolveInterpolator(context, app.resources.AttrIds.motionEasing,
                PathInterpolatorCompat.create(0.0f, 0.0f, 0.0f, 1.0f));
        this.mediumDuration = MotionUtils.resolveInt(context, app.resources.AttrIds.motionDurationMedium, 300);
        this.shortDuration = MotionUtils.resolveInt(context, app.resources.AttrIds.motionDurationShort, 150);
        this.shortestDuration = MotionUtils.resolveInt(context, app.resources.AttrIds.motionDurationShortest, 100);
    }
}
