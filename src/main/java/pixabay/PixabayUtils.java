package pixabay;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import app.color.store.SaveListener;
import app.editor.StringIds;
import app.editor.WorkPaths;
import download.DownloadTask;
import model.PixabayImage;

/**
 * Sort choices, key and downloads of the Pixabay search.
 */
public abstract class PixabayUtils {

    /** No key is shipped: the placeholder is sent as it is. */
    private static final String API_KEY = "YOUR_PIXABAY_API_KEY";

    public static String getApiKey(Context context) {
        return API_KEY;
    }

    /** In the order of PixabaySearchTask's sort index. */
    public static String[] getSortOptions(Activity activity) {
        return new String[]{activity.getString(StringIds.sortPopular), activity.getString(StringIds.sortLatest)};
    }

    /** The chosen image goes into the Pixabay cache as pixabay_<id> with the image's extension. */
    public static DownloadTask createDownloadTask(Activity activity, PixabayImage image, SaveListener listener) {
        String url = image.getImageUrl();
        String last = url != null ? Uri.parse(url).getLastPathSegment() : null;
        String extension = last != null && last.lastIndexOf('.') > 0 ? last.substring(last.lastIndexOf('.')) : ".jpg";
        return new DownloadTask(url, WorkPaths.pixabayCacheFolder(activity), "pixabay_" + image.getId() + extension, listener);
    }
}
