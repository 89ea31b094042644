package search;

import android.app.Activity;

import app.color.store.SaveListener;
import app.editor.WorkPaths;
import download.DownloadTask;
import model.GifItem;

/**
 * The download of a chosen Vlipsy clip: its MP4 into the Vlipsy cache as <id>.mp4.
 */
public abstract class DownloadFactory {

    public static DownloadTask create(Activity activity, GifItem item, SaveListener listener) {
        return new DownloadTask(item.getVideoUrl(), WorkPaths.vlipsyCacheFolder(activity), item.getId() + ".mp4", listener);
    }
}
