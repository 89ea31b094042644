package com.obletix.help;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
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

    /**
     * An empty file, named by the time, that the camera app writes a photo into (same cache folder).
     */
    public static File createCameraImageFile(Activity activity) throws IOException {
        File folder = new File(activity.getCacheDir(), "camera");
        ensureFolder(folder);
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(folder, "IMG_" + stamp + ".jpg");
        file.createNewFile();
        return file;
    }

    /**
     * Makes a cache folder ready for new work: created when missing, entries older than a day
     * removed. Newer files, such as a zip just copied in, stay.
     */
    public static void prepareFolder(File folder) {
        ensureFolder(folder);
        FileHelper.deleteOldFilesInDir(folder);
    }

    public static void copyFile(File source, File target) throws IOException {
        FileHelper.copyFile(source, target);
    }

    /**
     * True when the file starts with the PNG signature.
     */
    public static boolean isPngFile(String path) {
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};
        byte[] head = new byte[signature.length];
        try (InputStream in = new FileInputStream(path)) {
            if (in.read(head) != head.length) return false;
        } catch (IOException e) {
            return false;
        }
        return java.util.Arrays.equals(signature, head);
    }

    /**
     * Copies a content or file Uri into target. False when the Uri can't be read or the copy fails.
     */
    public static boolean copyUriToFile(Uri source, File target, Context context) {
        try {
            FileHelper.copyUriToFile(source, target, context);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the file to a Uri the user chose (e.g. from ACTION_CREATE_DOCUMENT). False on failure.
     */
    public static boolean copyFileToUri(File source, Uri target, Context context) {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = context.getContentResolver().openOutputStream(target)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
