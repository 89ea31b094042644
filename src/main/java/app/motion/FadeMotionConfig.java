/*
 * Adds to MotionConfig's easing and durations a horizontal and a vertical offset, read in pixels
 * from dimension resources of the view.
 */
package app.motion;

import android.content.res.Resources;
import android.view.View;

public class FadeMotionConfig extends MotionConfig {
    private final float horizontalOffset;
    private final float verticalOffset;

    public FadeMotionConfig(View view) {
        super(view);
        Resources resources = view.getResources();
        this.horizontalOffset = resources.getDimension(app.resources.DimenIds.fadeHorizontalOffset);
        this.verticalOffset = resources.getDimension(app.resources.DimenIds.fadeVerticalOffset);
    }
}
