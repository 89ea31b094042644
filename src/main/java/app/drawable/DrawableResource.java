/*
 * Package-private wrapper for a non-null Drawable: create returns null instead of wrapping null,
 * recycle does nothing, and getSize estimates four bytes per intrinsic pixel.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.engine.Resource;

final class DrawableResource extends DrawableResourceBase {
    private DrawableResource(Drawable drawable) {
        super(drawable);
    }

    static Resource<Drawable> create(Drawable drawable) {
        if (drawable != null) {
            return new DrawableResource(drawable);
        } else {
            return null;
        }
    }

    @Override
    public void recycle() {

    }

    @Override
    public Class<Drawable> getResourceClass() {
        return (Class<Drawable>) drawable.getClass();
    }

    @Override
    public int getSize() {
        // Intrinsic sizes of -1 can make the product zero or negative, so max keeps it at least 1;
        // e.g. 10x20 gives 800, while -1x20 gives 1.
        return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
    }
}
