package model;

/**
 * One Vlipsy clip: its animated preview for the grid and the MP4 that is downloaded.
 */
public class GifItem {
    private final String id;
    private final String title;
    private final String url;
    private final String videoUrl;

    public GifItem(String id, String title, String url, String videoUrl) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.videoUrl = videoUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    /** The animated GIF preview. */
    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
