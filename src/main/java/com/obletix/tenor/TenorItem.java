/*
 * Holds one GIF result's id and its full-size and downsized remote URLs, and saves each into its
 * own cache directory on demand as a file named by the id plus .gif. downloadThumb and downloadGif
 * share one pattern: they record the absolute local path first, reuse an existing file, and
 * otherwise call FileHelper.saveRemoteFile. Because the path is recorded before the transfer, the
 * getters return a path even when the save fails, so callers should check isThumbDownloaded before
 * using it. getGifLocalPath returns null until downloadGif has been called.
 */
package com.obletix.tenor;

import android.content.Context;
import android.util.Log;

import com.obletix.help.FileHelper;
import app.editor.WorkPaths;

import java.io.File;

public class TenorItem {
    private static final String LOG_TAG = "TenorItem";
    private String id;
    private String gifLocalPath;
    private String downsizedLocalPath;
    private String gifURL;
    private String gifDownsizedURL;

    /**
     * These in-progress flags act as guards: while a download of one kind is running, another call
     * for that kind returns false at once and leaves the file alone.
     */
    private boolean isThumbDownloaded = false;
    private boolean isGifDownloaded = false;
    private boolean isDownloadingThumb = false;
    private boolean isDownloadingGif = false;

    public TenorItem(String id, String gifURL, String gifDownsizedURL){
        this.id = id;
        this.gifURL = gifURL;
        this.gifDownsizedURL = gifDownsizedURL;
    }

    public String getId() {
        return id;
    }

    public String getDownsizedLocalPath() {
        return downsizedLocalPath;
    }

    public boolean isThumbDownloaded() {
        return isThumbDownloaded;
    }

    public String getGifLocalPath() {
        return gifLocalPath;
    }

    /**
     * Returns true when the thumb file already exists or the save call reports success. Returns
     * false if a thumb download is already running or an exception occurs. isThumbDownloaded takes
     * the final status, except after an exception, when it keeps its previous value.
     */
    public boolean downloadThumb(Context context){
        boolean status = false;
        if (!isDownloadingThumb) {
            Log.i(LOG_TAG, "downloadThumb " + id + " start");
            status = true;
            isDownloadingThumb = true;

            String tenorPath = WorkPaths.tenorThumbCachePath(context);
            new File(tenorPath).mkdirs();

            String fileNameDownsized = id + ".gif";
            try {
                File fileDownsized = new File(tenorPath, fileNameDownsized);
                downsizedLocalPath = fileDownsized.getAbsolutePath();

                // An existing cached file is reused as it is, and status stays true without any
                // network call.
                if (!fileDownsized.exists()) {
                    status = FileHelper.saveRemoteFile(gifDownsizedURL, tenorPath, fileNameDownsized, null);
                }
                isThumbDownloaded = status;
            } catch (Exception e) {
                status = false;
                e.printStackTrace();
            }
            Log.i(LOG_TAG, "downloadThumb " + id + " " + status);
            isDownloadingThumb = false;
        }
        return status;
    }

    /**
     * Follows the same flow as downloadThumb, but uses the full-size URL, the gif cache directory
     * and its own in-progress flag, and records the result in isGifDownloaded.
     */
    public boolean downloadGif(Context context){
        boolean status = false;
        if (!isDownloadingGif) {
            Log.i(LOG_TAG, "downloadThumb " + id + " start");
            status = true;
            isDownloadingGif = true;

            String tenorPath = WorkPaths.tenorGifCachePath(context);
            new File(tenorPath).mkdirs();

            String fileNameGif = id + ".gif";
            try {
                File fileGif = new File(tenorPath, fileNameGif);
                gifLocalPath = fileGif.getAbsolutePath();

                if (!fileGif.exists()) {
                    status = FileHelper.saveRemoteFile(gifURL, tenorPath, fileNameGif, null);
                }
                isGifDownloaded = status;
            } catch (Exception e) {
                status = false;
                e.printStackTrace();
            }
            Log.i(LOG_TAG, "downloadThumb " + id + " " + status);
            isDownloadingGif = false;
        }
        return status;
    }
}
