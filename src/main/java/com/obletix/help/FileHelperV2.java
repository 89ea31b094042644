package com.obletix.help;

import android.app.Activity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Folder and capture-file helpers of the newer screens.
 */
public class FileHelperV2 {

    /**
     * Creates the folder with its parents when missing.
     */
    public static void ensureFolder(File folder) {
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    public static File getOrCreateDirectory(String path) {
        File folder = new File(path);
        ensureFolder(folder);
        return folder;
    }

    /**
     * An empty file, named by the time, that the camera app records a video into. It lies in the
     * cache, which the app's FileProvider shares.
     */
    public static File createCaptureFile(Activity activity) throws IOException {
        File folder = new File(activity.getCacheDir(), "camera");
        ensureFolder(folder);
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, "VID_" + stamp + ".mp4");
        file.createNewFile();
        return file;
    }
}
