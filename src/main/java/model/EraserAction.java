package model;

import android.graphics.Bitmap;
import android.graphics.Path;

/**
 * One step of the sticker eraser's history: either a bitmap snapshot (path null) or an erase
 * stroke (bitmap null) with its width and edge softness in bitmap pixels.
 */
public class EraserAction {
    public Bitmap bitmap;
    public Path path;
    public float strokeWidth;
    public int smoothEdge;
}
