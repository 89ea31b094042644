/*
 * Adds side, top and bottom offsets, read in pixels from dimension resources after the super call,
 * to the easing and durations that MotionConfig resolves from the same view.
 */
package app.motion;

import android.content.res.Resources;
import android.view.View;

public class ScaleMotionConfig extends MotionConfig {
    private final float bottomOffset;
    private final float sideOffset;
    private final float topOffset;

    public ScaleMotionConfig(View view) {
        super(view);
        Resources resources = view.getResources();

        this.sideOffset = resources.getDimension(app.resources.DimenIds.scaleSideOffset);
        this.topOffset = resources.getDimension(app.resources.DimenIds.scaleTopOffset);
        this.bottomOffset = resources.getDimension(app.resources.DimenIds.scaleBottomOffset);

    }
}
