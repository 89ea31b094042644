/*
 * Plain holder for an image's path, size and rotation.
 */
package app.color.store;

public class ImageMeta {
    public String path;
    public int width;
    public int height;
    public int rotation;

    public ImageMeta() {
        this.path = null;
    }
}
