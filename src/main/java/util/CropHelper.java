package util;

import android.app.Activity;

import java.io.File;

import app.editor.WorkPaths;
import app.util.FileHelper;

/**
 * Readies the crop cache before a crop: the folder exists and day-old crops are gone.
 */
public class CropHelper {

    public static void prepare(Activity activity) {
        File dir = new File(WorkPaths.cropCachePath(activity));
        dir.mkdirs();
        FileHelper.deleteFilesOlderThanDay(dir);
    }
}
