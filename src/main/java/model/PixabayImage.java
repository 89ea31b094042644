package model;

/**
 * One Pixabay search hit: its preview for the grid and the image that is downloaded.
 */
public class PixabayImage {
    private final long id;
    private final String previewUrl;
    private final String imageUrl;

    public PixabayImage(long id, String previewUrl, String imageUrl) {
        this.id = id;
        this.previewUrl = previewUrl;
        this.imageUrl = imageUrl;
    }

    public long getId() {
        return id;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
