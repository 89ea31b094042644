/*
 * Exposes the inherited file helpers under newer method names. ProgressListener lets callers
 * implement only onProgress and onError, and its default methods forward the inherited callbacks
 * to them. CopyFileTask wraps the inherited stoppable copy and adds a getFile accessor.
 */
package app.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * The file helpers of com.obletix.help.FileHelper under the names the newer screens use.
 */
public class FileHelper extends com.obletix.help.FileHelper {

    public interface ProgressListener extends CopyProgressInterface {
        void onProgress(int percent);

        void onError();

        /**
         * Default bridges: an implementation that overrides only onProgress and onError still
         * answers the inherited callback names.
         */
        default void progressUpdate(int percent) {
            onProgress(percent);
        }

        default void copyError() {
            onError();
        }
    }

    /**
     * A copy from a content Uri that can be stopped; progress goes from 0 to 100.
     */
    public class CopyFileTask extends StopableCopyFileTask {
        public CopyFileTask(Uri sourceUri, File destFile, Context context, ProgressListener listener) {
            super(sourceUri, destFile, context, listener);
        }

        public File getFile() {
            return getDestFile();
        }
    }

    /**
     * CopyFileTask is an inner, non-static class, so creating one needs a FileHelper instance;
     * this factory supplies it.
     */
    public CopyFileTask createCopyTask(Uri sourceUri, File destFile, Context context, ProgressListener listener) {
        return new CopyFileTask(sourceUri, destFile, context, listener);
    }

    public static File createDirectory(String path) {
        File dir = new File(path);
        // The mkdirs result is not checked, so the File comes back whether the directory was
        // created, already existed or could not be made.
        dir.mkdirs();
        return dir;
    }

    public static void deleteFilesOlderThanHours(File dir, int hours) {
        deleteOldFilesInDir(dir, hours);
    }

    public static void deleteFilesOlderThanDay(File dir) {
        deleteOldFilesInDir(dir);
    }
}
