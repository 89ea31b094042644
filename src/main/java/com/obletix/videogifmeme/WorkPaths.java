/*
 * Builds the paths of the app's working folders under the internal files and cache directories,
 * plus two save folders in the shared public Movies and Pictures directories. Most getters that
 * return a String compute the path on the first call, keep it in a static field and return that
 * stored value to every later caller, whatever context those callers pass. The Tenor,
 * recent-colors and caption-presets getters rebuild their string on each call. Every getter that
 * returns a File rebuilds its path and passes it to FileHelperV2.createFolder each time.
 * cleanTempFolders walks the temporary folders, and because each step has its own try/catch, a
 * failure on one folder is logged and the rest are still processed.
 */
package com.obletix.videogifmeme;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obletix.help.FileHelper;
import com.obletix.help.FileHelperV2;

import java.io.File;

public class WorkPaths {
    private static final String LOG_TAG = "WorkPaths";
    /**
     * Each of these fields is filled once by its getter and then reused; nothing in this class
     * resets them.
     */
    private static String cutImages;
    private static String trimedGifFrames;
    private static String trimedVideo;
    private static String framesHQforMFT;
    private static String framesHQ;
    private static String streamVideoCopies;
    private static String streamGifCopies;
    private static String gifThumbnails;
    private static String videoThumbnails;
    private static String videoCaptionThumbnails;
    private static String gifMemes;
    private static String videoMemes;
    private static String saveVideo;
    private static String saveGif;
    private static String sharedMemesProvider;
    private static String streamImageCopies;
    private static String resizedCutImages;

    /**
     * Most folders are handed to FileHelper.deleteContents; the Tenor thumbnail cache alone goes
     * to FileHelper.deleteOldFilesInDir with an argument of 24. Both the old string-based and the
     * new File-based locations of the stream copies are processed.
     */
    public static void cleanTempFolders(Context context) {
        Log.i(LOG_TAG, "cleanTempFolders");

        try {
            String folderPath = WorkPaths.getFramesHQ(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getFramesHQforMFT(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getTrimedVideo(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getTrimedGifFrames(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getStreamVideoCopiesOld(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getStreamGifCopiesOld(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The new-style getters call FileHelperV2.createFolder on the path before returning
            // it, so this cleanup step passes through that call for each such folder.
            File dirFile = WorkPaths.getStreamVideoCopiesNew(context);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File dirFile = WorkPaths.getStreamGifCopiesNew(context);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String folderPath = WorkPaths.getGifThumbnails(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getVideoThumbnails(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getVideoCaptionThumbnails(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getGifMemes(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getVideoMemes(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getStreamImageCopiesOld(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getStreamMixedCopiesOld(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getStreamImageCopiesNew resolves to the same "<filesDir>/tempImages/" path as
            // getStreamImageCopiesOld, so this folder is handled twice in one cleanup pass; the
            // same holds for tempMixedFiles below.
            File dirFile = WorkPaths.getStreamImageCopiesNew(context);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            File dirFile = WorkPaths.getStreamMixedCopiesNew(context);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String folderPath = WorkPaths.getCutImages(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getResizedCutImages(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Unlike the other steps, this cache is handed to deleteOldFilesInDir with an argument
            // of 24, not emptied through deleteContents.
            String folderPath = WorkPaths.getTenorThumbCache(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteOldFilesInDir(dirFile, 24);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String folderPath = WorkPaths.getTenorGifCache(context);
            File dirFile = new File(folderPath);
            FileHelper.deleteContents(dirFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static String getFramesHQ(Context context) {
        // Resolved from the first context ever passed and stored; the path ends with a slash, e.g.
        // "<filesDir>/framesHQ/".
        if (framesHQ == null) {
            framesHQ = context.getFilesDir().getAbsolutePath() + "/framesHQ/";
        }
        return framesHQ;
    }

    public static String getFramesHQforMFT(Context context) {
        if (framesHQforMFT == null) {
            framesHQforMFT = context.getFilesDir().getAbsolutePath() + "/framesHQforMFT/";
        }
        return framesHQforMFT;
    }

    public static String getTrimedVideo(Context context) {
        if (trimedVideo == null) {
            trimedVideo = context.getFilesDir().getAbsolutePath() + "/videoTrim/";
        }
        return trimedVideo;
    }

    public static String getTrimedGifFrames(Context context) {
        if (trimedGifFrames == null) {
            trimedGifFrames = context.getFilesDir().getAbsolutePath() + "/gifTrim/";
        }
        return trimedGifFrames;
    }

    public static String getStreamVideoCopiesOld(Context context) {
        // The old stream-copy location sits in the files directory, while getStreamVideoCopiesNew
        // uses a folder of the same name in the cache directory.
        if (streamVideoCopies == null) {
            streamVideoCopies = context.getFilesDir().getAbsolutePath() + "/tempVideo/";
        }
        return streamVideoCopies;
    }

    public static String getStreamGifCopiesOld(Context context) {
        if (streamGifCopies == null) {
            streamGifCopies = context.getFilesDir().getAbsolutePath() + "/tempGif/";
        }
        return streamGifCopies;
    }

    public static String getGifThumbnails(Context context) {
        if (gifThumbnails == null) {
            gifThumbnails = context.getFilesDir().getAbsolutePath() + "/gifThumbs/";
        }
        return gifThumbnails;
    }

    public static String getVideoThumbnails(Context context) {
        if (videoThumbnails == null) {
            videoThumbnails = context.getFilesDir().getAbsolutePath() + "/videoThumbs/";
        }
        return videoThumbnails;
    }

    public static String getVideoCaptionThumbnails(Context context) {
        if (videoCaptionThumbnails == null) {
            videoCaptionThumbnails = context.getFilesDir().getAbsolutePath() + "/videoCaptionThumbs/";
        }
        return videoCaptionThumbnails;
    }

    public static String getGifMemes(Context context) {
        if (gifMemes == null) {
            gifMemes = context.getFilesDir().getAbsolutePath() + "/gifMemes/";
        }
        return gifMemes;
    }

    public static String getVideoMemes(Context context) {
        if (videoMemes == null) {
            videoMemes = context.getFilesDir().getAbsolutePath() + "/videoMemes/";
        }
        return videoMemes;
    }

    public static String getSaveVideo(Context context) {
        if (saveVideo == null) {
            // The context argument is not read; the folder lives in the shared external Movies
            // directory and is cached like the internal paths.
            saveVideo = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/Video Memes/";
        }
        return saveVideo;
    }

    public static String getSaveGif(Context context) {
        if (saveGif == null) {
            // Likewise ignores its context and stores the "GIF Memes" folder under the shared
            // external Pictures directory.
            saveGif = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/GIF Memes/";
        }
        return saveGif;
    }

    public static String getSharedMemesProvider(Context context) {
        if (sharedMemesProvider == null) {
            // The folder name is lowercase "videomemes", distinct from the "videoMemes" folder
            // returned by getVideoMemes.
            sharedMemesProvider = context.getFilesDir().getAbsolutePath() + "/videomemes/";
        }
        return sharedMemesProvider;
    }

    /**
     * Cache field for getStreamMixedCopiesOld, declared apart from the other path fields but
     * handled the same way.
     */
    private static String streamMixedCopies;

    public static String getStreamImageCopiesOld(Context context) {
        if (streamImageCopies == null) {
            streamImageCopies = context.getFilesDir().getAbsolutePath() + "/tempImages/";
        }
        return streamImageCopies;
    }

    public static String getStreamMixedCopiesOld(Context context) {
        if (streamMixedCopies == null) {
            streamMixedCopies = context.getFilesDir().getAbsolutePath() + "/tempMixedFiles/";
        }
        return streamMixedCopies;
    }

    public static String getCutImages(Context context) {
        if (cutImages == null) {
            cutImages = context.getFilesDir().getAbsolutePath() + "/cutImages/";
        }
        return cutImages;
    }

    public static String getResizedCutImages(Context context) {
        if (resizedCutImages == null) {
            resizedCutImages = context.getFilesDir().getAbsolutePath() + "/resizedCutImages/";
        }
        return resizedCutImages;
    }

    public static String getTenorThumbCache(Context context) {
        // Not cached: built from the cache directory on every call, as are the Tenor GIF cache,
        // recent-colors and caption-presets paths below.
        return context.getCacheDir().getAbsolutePath() + "/tenorThumbCache/";
    }

    public static String getTenorGifCache(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/tenorGifCache/";
    }

    public static String getRecentColorsPath(Context mContext) {
        return mContext.getFilesDir().getAbsolutePath() + "/recentColors/";
    }

    public static String getCaptionPresetsPath(Context mContext) {
        return mContext.getFilesDir().getAbsolutePath() + "/captionPresets/";
    }

    public static File getCustomFontsDir(Context context) {
        // No trailing slash here, unlike the string paths; the folder is passed to
        // FileHelperV2.createFolder and the File it returns is handed back.
        String path = context.getFilesDir().getAbsolutePath() + "/customFonts";
        File folderFile = FileHelperV2.createFolder(path);
        return folderFile;
    }

    public static File getStreamVideoCopiesNew(Context context) {
        // Built fresh on each call in the cache directory and passed through
        // FileHelperV2.createFolder, so calling it for cleanup also goes through that folder call.
        String path = context.getCacheDir().getAbsolutePath() + "/tempVideo/";
        File folderFile = FileHelperV2.createFolder(path);
        return folderFile;
    }

    public static File getStreamGifCopiesNew(Context context) {
        String path = context.getCacheDir().getAbsolutePath() + "/tempGif/";
        File folderFile = FileHelperV2.createFolder(path);
        return folderFile;
    }

    public static File getStreamImageCopiesNew(Context context) {
        // Same "<filesDir>/tempImages/" path as getStreamImageCopiesOld; only the File return and
        // the createFolder call differ.
        String path = context.getFilesDir().getAbsolutePath() + "/tempImages/";
        File folderFile = FileHelperV2.createFolder(path);
        return folderFile;
    }

    public static File getStreamMixedCopiesNew(Context context) {
        // Same "<filesDir>/tempMixedFiles/" path as getStreamMixedCopiesOld, returned as the File
        // given by FileHelperV2.createFolder.
        String path = context.getFilesDir().getAbsolutePath() + "/tempMixedFiles/";
        File folderFile = FileHelperV2.createFolder(path);
        return folderFile;
    }

}
