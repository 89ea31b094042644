package common;

import android.app.Activity;

import com.obletix.help.FileHelper;
import com.obletix.tenor.dto.TenorItem;

import java.io.File;

import app.editor.WorkPaths;

/**
 * Turns a chosen Tenor GIF into a local file: the full GIF is downloaded into the Tenor cache as
 * <id>.gif. Runs on a worker thread.
 */
public abstract class TenorLinkResolver {

    /**
     * The local path, or null when the download fails. A complete earlier download of the same
     * GIF is reused.
     */
    public static String resolveLink(Activity activity, TenorItem item) {
        String folder = WorkPaths.tenorGifCachePath(activity);
        String name = item.getId() + ".gif";
        File file = new File(folder, name);
        if (file.isFile() && file.length() > 0 && file.length() == item.getGifSizeFull()) {
            return file.getAbsolutePath();
        }
        if (FileHelper.saveRemoteFile(item.getGifURL(), folder, name, null) && file.length() > 0) {
            return file.getAbsolutePath();
        }
        file.delete();
        return null;
    }
}
