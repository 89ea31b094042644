/*
 * Crop position and offsets for an image; copy gives an independent instance whose position is a
 * fresh Vector2, or null when unset.
 */
package app.editor;

import app.color.store.Vector2;

public class CropState {
    public Vector2 position = null;
    public float offsetX;
    public float offsetY;

    public CropState copy() {
        CropState output = new CropState();
        if (position != null) {
            output.position = new Vector2(position.getX(),position.getY());
        }
        output.offsetX = offsetX;
        output.offsetY = offsetY;
        return output;
    }
}
