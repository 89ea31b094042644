/*
 * Turns media files in the app's internal media directory into FileProvider content URIs and wraps
 * them in share intents. getAuthority picks the provider authority from two FlagChecker flags, and
 * every method that builds a URI goes through it. getShareUri either copies a source file into
 * that directory with copyToCache and shares the copy, or shares a file already there by name.
 * createSendIntent and createMultipleSendIntent build ACTION_SEND and ACTION_SEND_MULTIPLE intents
 * that grant read access.
 */
package app.editor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.util.AppUtils;
import app.util.FileHelper;
import app.util.FlagChecker;

import java.io.File;
import java.util.ArrayList;

public abstract class FileSharer {

    /**
     * Copies videoPath into the internal media directory and returns only the new file name, not a
     * path, or null if the copy fails or throws. Images get a name from AppUtils.newPhotoFileName.
     * Other files get a day-first timestamp plus the source extension, so a file without an
     * extension ends up named "<timestamp>.".
     */
    public static String copyToCache(Activity activity, String videoPath, boolean isImage){
        String cacheDir = WorkPaths.videomemesInternalPath(activity);
        File outDir = new File(cacheDir);
        outDir.mkdirs();

        File inFile = new File(videoPath);
        String newName = AppUtils.newPhotoFileName();
        if (!isImage){
            String extension = AppUtils.getExtension(inFile.getName());
            if (extension == null){
                extension = "";
            }
            newName = AppUtils.timestampDayFirst() + "." + extension;
        }

        boolean success = true;

        try {
            File outFile = new File(outDir, newName);

            // Files older than a day are removed from the directory before each copy, so copies
            // are only kept briefly.
            FileHelper.deleteFilesOlderThanDay(outDir);
            success = FileHelper.copyFile(inFile, outFile);
        }
        catch(Exception e) {
            e.printStackTrace();
            success = false;
        }
        if (!success){
            return null;
        }
        return newName;
    }

    /**
     * The first flag wins: when it is set, its authority is used whatever isFree says. Otherwise
     * isFree chooses between the two remaining authorities. The string must match a provider
     * authority declared for the app, or FileProvider rejects it.
     */
    private static String getAuthority(Activity activity){
        boolean isFree = FlagChecker.isFree(activity);
        String result = "com.obletix.videogifmemepaidgplay.fileprovider";
        Boolean isHuawei = FlagChecker.isHuawei(activity);

        if (isHuawei){
            result = "com.obletix.videogifmemefreehuawei.huawei.fileprovider";
        }
        else if (!isFree) {
            result = "com.obletix.videogifmemepaidgplay.fileprovider";
        }
        else {
            result = "com.obletix.videogifmemefreegplay.fileprovider";
        }
        return result;
    }

    public static Uri getUriForFile(Activity activity, File file) {
        String authority = getAuthority(activity);
        return FileProvider.getUriForFile(activity, authority, file);
    }


    /**
     * With originPath set, the file is copied first and the copy is shared. With originPath null,
     * currentPath is treated as a name inside the internal media directory. Returns null only when
     * the copy fails.
     */
    public static Uri getShareUri(Activity activity, String originPath, String currentPath, boolean isImage){
        String outPath = WorkPaths.videomemesInternalPath(activity);
        File outFile;

        if (originPath!=null){
            String outName = copyToCache(activity, originPath,  isImage);
            if (outName == null){
                return null;
            }
            outFile = new File(outPath, outName);
        }
        else{
            outFile = new File(outPath, currentPath);
        }

        String authority = getAuthority(activity);
        Uri uri = FileProvider.getUriForFile(activity, authority, outFile);
        return uri;
    }


    public static Intent createSendIntent(Activity activity, final String fileName, final String mimeType) {
        String mediaPath = WorkPaths.videomemesInternalPath(activity);
        File mediaFile = new File(mediaPath, fileName);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);

        Uri finalUri;
        String authority = getAuthority(activity);
        finalUri = FileProvider.getUriForFile(activity, authority, mediaFile);
        Log.i("FileSharer", "uri: " + finalUri.toString());
        intent.putExtra(Intent.EXTRA_STREAM, finalUri);
        // The read grant lets the receiving app open the content URI without needing its own
        // storage access.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        return intent;
    }

    public static Intent createMultipleSendIntent(Activity activity, ArrayList<File> files) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String authority = getAuthority(activity);

        ArrayList<Uri> uris = new ArrayList<>();
        for (int i=0; i<files.size(); i++){
            File mediaFile = files.get(i);
            Uri finalUri = FileProvider.getUriForFile(activity, authority, mediaFile);
            uris.add(finalUri);
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        return intent;
    }
}
