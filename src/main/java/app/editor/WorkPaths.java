/*
 * Builds the locations of the app's working folders under internal files storage, the cache
 * directory, and the shared Pictures and Movies folders, and empties the temporary ones.
 * String-returning methods only build a path, and many store it in a static field on the first
 * call. File-returning methods pass the path through FileHelperV2.getOrCreateDirectory, or through
 * FileHelper.createDirectory for pixabayCacheFolder. tempImagesFolder and tempImagesPath name one
 * directory, while tempGifFolder and tempGifPath, like the tempVideo pair, sit under different
 * roots. cleanTempFolders is the only method here that deletes anything.
 */
package app.editor;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obletix.help.FileHelperV2;

import java.io.File;

import app.util.FileHelper;

public abstract class WorkPaths {

    /**
     * Stored path strings, each filled by its getter from the first Context it receives and then
     * returned unchanged, even for another Context; null means not yet computed.
     */
    private static String   tempImagesPathCache,
                            videoMemesPathCache,
                            gifMemesPathCache,
                            videoThumbsPathCache,
                            gifThumbsPathCache,
                            cutImagesPathCache,
                            resizedCutImagesPathCache,
                            tempGifPathCache,
                            tempVideoPathCache,
                            videomemesPathCache,
                            framesHQPathCache,
                            framesHQforMFTPathCache,
                            videoTrimPathCache,
                            gifTrimPathCache,
                            videoCaptionThumbsPathCache,
                            tempMixedPathCache,
                            gifMemesExternalPathCache,
                            videoMemesExternalPathCache
    ;


    /**
     * Holds the V2 caption presets, a separate folder from the one captionPresetsPath names.
     */
    public static File captionPresetsFolder(Context context) {
        String path = context.getFilesDir().getAbsolutePath()+"/captionPresetsV2/";
        return FileHelperV2.getOrCreateDirectory(path);
    }

    /** Folder of the older caption presets (com.obletix.storage.CaptionPresetStorage). */
    public static String captionPresetsPath(Context context) {
        // Only builds the string; unlike captionPresetsFolder, nothing is passed to a directory
        // helper.
        return context.getFilesDir().getAbsolutePath() + "/captionPresets/";
    }

    public static String cropCachePath(Context context) {
        // Lives in the cache directory and has no trailing slash, so callers must add a separator
        // before a file name.
        String rootPath = context.getCacheDir().getAbsolutePath();
        return rootPath + "/cropCache";
    }


    /**
     * Kept in files storage and never cleared by cleanTempFolders.
     */
    public static File customFontsFolder(Context context) {
        String rootPath = context.getFilesDir().getAbsolutePath()+"/customFonts";
        return FileHelperV2.getOrCreateDirectory(rootPath);
    }


    /**
     * Shares its path with customStickersPath, so the File and String forms always name the same
     * folder.
     */
    public static File customStickersFolder(Context context) {
        String rootPath = customStickersPath(context);
        return FileHelperV2.getOrCreateDirectory(rootPath);
    }

    /**
     * Ends with a slash, so a file name can be appended directly.
     */
    public static String customStickersPath(Context context) {
        String rootPath = context.getFilesDir().getAbsolutePath()+"/customStickers/";
        return rootPath;
    }

    /**
     * Cache path without a trailing slash; cleanTempFolders leaves it alone.
     */
    public static String customStickersThumbnailsPath(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/customStickersThumbnails";
    }



    /**
     * Cached on the first call: if getFilesDir() is F, every later call returns F followed by
     * /cutImages/.
     */
    public static String cutImagesPath(Context context) {
        if (cutImagesPathCache == null) {
            cutImagesPathCache = context.getFilesDir().getAbsolutePath()+"/cutImages/";
        }

        return cutImagesPathCache;
    }


    /**
     * Same folder as videomemesInternalPath, and differs only by letter case from videoMemesPath.
     */
    public static File videomemesFolder(Context context) {
        String path = videomemesPath(context);
        return FileHelperV2.getOrCreateDirectory(path);
    }

    /**
     * Rebuilt on each call, unlike videomemesInternalPath, which returns the identical string from
     * its cache.
     */
    public static String videomemesPath(Context context) {
        return context.getFilesDir().getAbsolutePath()+"/videomemes/";
    }


    /**
     * Cached, and emptied by cleanTempFolders.
     */
    public static String framesHQPath(Context context) {
        if (framesHQPathCache == null) {
            framesHQPathCache = context.getFilesDir().getAbsolutePath()+"/framesHQ/";
        }

        return framesHQPathCache;
    }

    /**
     * A second frames folder next to framesHQPath, cached and cleared the same way.
     */
    public static String framesHQforMFTPath(Context context) {
        if (framesHQforMFTPathCache == null) {
            framesHQforMFTPathCache = context.getFilesDir().getAbsolutePath()+"/framesHQforMFT/";
        }

        return framesHQforMFTPathCache;
    }


    /**
     * Internal folder emptied by cleanTempFolders; gifMemesExternalPath is a separate public
     * folder.
     */
    public static String gifMemesPath(Context context) {
        if (gifMemesPathCache == null) {
            gifMemesPathCache = context.getFilesDir().getAbsolutePath()+"/gifMemes/";
        }

        return gifMemesPathCache;
    }

    public static String gifThumbsPath(Context context) {
        if (gifThumbsPathCache == null) {
            gifThumbsPathCache = context.getFilesDir().getAbsolutePath()+"/gifThumbs/";
        }

        return gifThumbsPathCache;
    }

    /**
     * No trailing slash; cleanTempFolders keeps it.
     */
    public static File lockedContentFolder(Context context) {
        String rootPath = context.getFilesDir().getAbsolutePath()+"/lockedContent";
        return FileHelperV2.getOrCreateDirectory(rootPath);
    }

    /**
     * Unlike the other File methods, this goes through FileHelper.createDirectory, and
     * cleanTempFolders does not touch it.
     */
    public static File pixabayCacheFolder(Context context) {
        String cachePath = context.getCacheDir().getAbsolutePath()+"/pixabayCache/";
        File pixabayCache = FileHelper.createDirectory(cachePath);
        return pixabayCache;
    }

    /**
     * Path string only; nothing in this class prepares or clears it.
     */
    public static String recentColorsPath(Context context) {
        return context.getFilesDir().getAbsolutePath()+"/recentColors/";
    }

    /**
     * Cached like cutImagesPath; cleanTempFolders empties both.
     */
    public static String resizedCutImagesPath(Context context) {
        if (resizedCutImagesPathCache == null) {
            resizedCutImagesPathCache = context.getFilesDir().getAbsolutePath() + "/resizedCutImages/";
        }

        return resizedCutImagesPathCache;
    }


    /**
     * Ignores context and builds on the shared Pictures directory, so the folder lies outside
     * app-private storage and is never cleared here. The space in the folder name is part of the
     * path.
     */
    public static String gifMemesExternalPath(Context context) {
        if (gifMemesExternalPathCache == null) {
            gifMemesExternalPathCache = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath()+"/GIF Memes/";
        }
        return gifMemesExternalPathCache;
    }

    /**
     * Same pattern as gifMemesExternalPath, but under the shared Movies directory.
     */
    public static String videoMemesExternalPath(Context context) {
        if (videoMemesExternalPathCache == null) {
            videoMemesExternalPathCache = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()+"/Video Memes/";
        }
        return videoMemesExternalPathCache;
    }

    /**
     * Cached twin of videomemesPath; its lowercase m means it is not the folder videoMemesPath
     * names.
     */
    public static String videomemesInternalPath(Context context) {
        if (videomemesPathCache == null) {
            videomemesPathCache = context.getFilesDir().getAbsolutePath()+"/videomemes/";
        }

        return videomemesPathCache;
    }

    /**
     * Cache folder that AppSetup.ensureTempFolder empties once; no trailing slash.
     */
    public static String stickerThumbnailsPath(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/stickerThumbnailsV2";
    }


    /**
     * The tempGif folder under the cache directory, a different folder from tempGifPath's under
     * files storage; cleanTempFolders empties both.
     */
    public static File tempGifFolder(Context context) {
        String cachePath = context.getCacheDir().getAbsolutePath()+"/tempGif/";
        return FileHelperV2.getOrCreateDirectory(cachePath);
    }

    /**
     * Cached; emptied by cleanTempFolders along with the folder from tempGifFolder.
     */
    public static String tempGifPath(Context context) {
        if (tempGifPathCache == null) {
            tempGifPathCache = context.getFilesDir().getAbsolutePath()+"/tempGif/";
        }

        return tempGifPathCache;
    }

    /**
     * Same directory as tempImagesPath, reached through the directory helper rather than the cache
     * field.
     */
    public static File tempImagesFolder(Context context) {
        String rootPath = context.getFilesDir().getAbsolutePath()+"/tempImages/";
        return FileHelperV2.getOrCreateDirectory(rootPath);
    }

    public static String tempImagesPath(Context context) {
        if (tempImagesPathCache == null) {
            tempImagesPathCache = context.getFilesDir().getAbsolutePath()+"/tempImages/";
        }

        return tempImagesPathCache;
    }


    /**
     * Same directory as tempMixedPath; the folder is named tempMixedFiles.
     */
    public static File tempMixedFolder(Context context) {
        String rootPath = context.getFilesDir().getAbsolutePath()+"/tempMixedFiles/";
        return FileHelperV2.getOrCreateDirectory(rootPath);
    }

    public static String tempMixedPath(Context context) {
        if (tempMixedPathCache == null) {
            tempMixedPathCache = context.getFilesDir().getAbsolutePath()+"/tempMixedFiles/";
        }

        return tempMixedPathCache;
    }

    /**
     * The tempVideo folder under the cache directory, separate from tempVideoPath under files
     * storage.
     */
    public static File tempVideoFolder(Context context) {
        String cachePath = context.getCacheDir().getAbsolutePath()+"/tempVideo/";
        return FileHelperV2.getOrCreateDirectory(cachePath);
    }


    /**
     * The tempVideo folder under files storage, cached on the first call.
     */
    public static String tempVideoPath(Context context) {
        if (tempVideoPathCache == null) {
            tempVideoPathCache = context.getFilesDir().getAbsolutePath()+"/tempVideo/";
        }

        return tempVideoPathCache;
    }

    /**
     * Emptied in full by cleanTempFolders, while tenorThumbCachePath only loses files older than a
     * day.
     */
    public static String tenorGifCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/tenorGifCache/";
    }

    public static String tenorThumbCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + "/tenorThumbCache/";
    }

    /**
     * gifTrim here and videoTrim below are both emptied by cleanTempFolders.
     */
    public static String gifTrimPath(Context context) {
        if (gifTrimPathCache == null) {
            gifTrimPathCache = context.getFilesDir().getAbsolutePath()+"/gifTrim/";
        }

        return gifTrimPathCache;
    }

    public static String videoTrimPath(Context context) {
        if (videoTrimPathCache == null) {
            videoTrimPathCache = context.getFilesDir().getAbsolutePath()+"/videoTrim/";
        }

        return videoTrimPathCache;
    }


    /**
     * Cached folder that cleanTempFolders empties along with gifThumbsPath and videoThumbsPath.
     */
    public static String videoCaptionThumbsPath(Context context) {
        if (videoCaptionThumbsPathCache == null) {
            videoCaptionThumbsPathCache = context.getFilesDir().getAbsolutePath()+"/videoCaptionThumbs/";
        }

        return videoCaptionThumbsPathCache;
    }

    /**
     * With a capital M this is a different folder from videomemesPath on a case-sensitive file
     * system.
     */
    public static String videoMemesPath(Context context) {
        if (videoMemesPathCache == null) {
            videoMemesPathCache = context.getFilesDir().getAbsolutePath()+"/videoMemes/";
        }

        return videoMemesPathCache;
    }

    public static String videoThumbsPath(Context context) {
        if (videoThumbsPathCache == null) {
            videoThumbsPathCache = context.getFilesDir().getAbsolutePath()+"/videoThumbs/";
        }

        return videoThumbsPathCache;
    }

    /**
     * Cache folder, the last one emptied in cleanTempFolders.
     */
    public static File vlipsyCacheFolder(Context context) {
        String path = context.getCacheDir().getAbsolutePath()+"/vlipsyCache/";
        return FileHelperV2.getOrCreateDirectory(path);
    }

    /**
     * Each folder is cleared in its own try block, so an exception on one is printed and the rest
     * still run. Every listed folder is emptied in full except tenorThumbCachePath. The pixabay,
     * crop, sticker, font, preset, recent-color, locked-content, external and import/export
     * folders are left as they are.
     */
    public static void cleanTempFolders(Context context) {
        Log.i("WorkPaths", "cleanTempFolders");

        // Calling each getter here also fills its cache field if it was still null.
        try { //framesHQPath
            String framesHQPathStr = framesHQPath(context);
            FileHelper.deleteContents(new File(framesHQPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try { //framesHQforMFTPath
            String framesHQforMFTPathStr = framesHQforMFTPath(context);
            FileHelper.deleteContents(new File(framesHQforMFTPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try { //videoTrimPath
            String videoTrimPathStr = videoTrimPath(context);
            FileHelper.deleteContents(new File(videoTrimPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }


        try { //gifTrimPath
            String gifTrimPathStr = gifTrimPath(context);
            FileHelper.deleteContents(new File(gifTrimPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //tempVideoPath
            String tempVideoPathStr = tempVideoPath(context);
            FileHelper.deleteContents(new File(tempVideoPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //tempGifPath
            String tempGifPathStr = tempGifPath(context);
            FileHelper.deleteContents(new File(tempGifPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These two calls reach the cache-directory folders, not the files-directory tempVideo and
        // tempGif cleared just above.
        try { //tempVideoFolder
            File tempVideoCache = tempVideoFolder(context);
            FileHelper.deleteContents(tempVideoCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //tempGifFolder
            File tempGifCache = tempGifFolder(context);
            FileHelper.deleteContents(tempGifCache);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //gifThumbsPath
            String gifThumbsPathStr = gifThumbsPath(context);
            FileHelper.deleteContents(new File(gifThumbsPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //videoThumbsPath
            String videoThumbsPathStr = videoThumbsPath(context);
            FileHelper.deleteContents(new File(videoThumbsPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //videoCaptionThumbsPath
            String videoCaptionThumbsPathStr = videoCaptionThumbsPath(context);
            FileHelper.deleteContents(new File(videoCaptionThumbsPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //gifMemesPath
            String gifMemesPathStr = gifMemesPath(context);
            FileHelper.deleteContents(new File(gifMemesPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //videoMemesPath
            String videoMemesPathStr = videoMemesPath(context);
            FileHelper.deleteContents(new File(videoMemesPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //tempImagesPath
            String tempImagesPathStr = tempImagesPath(context);
            FileHelper.deleteContents(new File(tempImagesPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //tempMixedPath
            String tempMixedPathStr = tempMixedPath(context);
            FileHelper.deleteContents(new File(tempMixedPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These name the same directories as tempImagesPath and tempMixedPath above, cleared again
        // through the folder helpers.
        try { //tempImagesFolder
            File tempImages = tempImagesFolder(context);
            FileHelper.deleteContents(tempImages);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //tempMixedFolder
            File tempMixed = tempMixedFolder(context);
            FileHelper.deleteContents(tempMixed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //cutImagesPath
            String cutImagesPathStr = cutImagesPath(context);
            FileHelper.deleteContents(new File(cutImagesPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //resizedCutImagesPathStr
            String resizedCutImagesPathStr = resizedCutImagesPath(context);
            FileHelper.deleteContents(new File(resizedCutImagesPathStr));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only files older than 24 hours are removed, so recent thumbnails survive a restart.
        try { //tenorThumbCachePath
            String cachePath = tenorThumbCachePath(context);
            FileHelper.deleteFilesOlderThanHours(new File(cachePath), 24);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try { //tenorGifCachePath
            String cachePath = tenorGifCachePath(context);
            FileHelper.deleteContents(new File(cachePath));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try { //VlipsyCacheFolder
            File folder = vlipsyCacheFolder(context);
            FileHelper.deleteContents(folder);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static File exportCacheFolder(Context context) {
        // getCacheDir() is joined through File's string form, and the resulting path has no
        // trailing slash.
        String rootPath = context.getCacheDir() + "/cacheExport";
        File folder = FileHelperV2.getOrCreateDirectory(rootPath);
        return folder;
    }

    /**
     * Built the same way as exportCacheFolder, with the name cacheImport.
     */
    public static File importCacheFolder(Context context) {
        String path = context.getCacheDir() + "/cacheImport";
        File folder = FileHelperV2.getOrCreateDirectory(path);
        return folder;
    }

}
