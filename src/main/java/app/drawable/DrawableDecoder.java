/*
 * Resource decoder that accepts every Drawable and wraps the same instance, ignoring the requested
 * width, height and options; handles and decode forward to public helper methods, and a null
 * drawable decodes to null.
 */
package app.drawable;

import app.decode.Options;
import app.decode.ResourceDecoder;
import app.engine.Resource;

import android.graphics.drawable.Drawable;

public class DrawableDecoder implements ResourceDecoder<Drawable, Drawable> {
    @Override
    public boolean handles(Drawable source, Options options) {
        return handlesDrawable(source, options);
    }

    @Override
    public Resource<Drawable> decode(Drawable source, int width, int height, Options options) {
        return toResource(source, width, height, options);
    }

    public Resource<Drawable> toResource(Drawable drawable, int width, int height,
            Options options) {
        return DrawableResource.create(drawable);
    }

    public boolean handlesDrawable(Drawable drawable, Options options) {
        return true;
    }
}
