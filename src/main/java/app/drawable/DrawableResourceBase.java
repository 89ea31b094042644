/*
 * Base resource holding one non-null Drawable: get hands out a new instance from the drawable's
 * ConstantState when it has one, so each caller gets its own drawable state, and returns the
 * shared drawable otherwise. initialize prepares the bitmap, or the first frame of a
 * FrameDrawable, for drawing ahead of time.
 */
package app.drawable;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.common.Preconditions;
import app.engine.Initializable;
import app.engine.Resource;
import app.frames.FrameDrawable;

public abstract class DrawableResourceBase implements Resource<Drawable>, Initializable {
    protected final Drawable drawable;

    public DrawableResourceBase(Drawable drawable) {
        this.drawable = Preconditions.checkNotNull(drawable);
    }

    @Override
    public final Drawable get() {
        Drawable.ConstantState constantState = drawable.getConstantState();
        if (constantState == null) {
            return drawable;
        } else {
            return constantState.newDrawable();
        }
    }

    @Override
    public void initialize() {
        if (drawable instanceof BitmapDrawable) {
            ((BitmapDrawable) drawable).getBitmap().prepareToDraw();
        } else if (drawable instanceof FrameDrawable) {
            ((FrameDrawable) drawable).getFirstFrame().prepareToDraw();
        }
    }
}
