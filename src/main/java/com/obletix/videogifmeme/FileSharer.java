/*
 * Helpers that place images in the app's internal memes directory and expose them to other apps
 * through a FileProvider content URI. copyImage copies a source file there under a timestamp-based
 * name, after removing older files in that directory. getFileProviderUri either copies first or
 * uses a name already there, then turns the file into a URI. sharePictureViaProvider sends such a
 * URI through a share chooser with read permission granted. All three get the directory from
 * WorkPaths and the authority from getAuthority.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.editor.WorkPaths;
import com.obletix.help.AppVersion;
import com.obletix.help.FileHelper;
import com.obletix.help.TextHelper;

import java.io.File;

public class FileSharer {

    private final static String CLASS_NAME = "FileSharer";

    /**
     * Picks one of two authorities, depending on AppVersion.isFreeVersion.
     * FileProvider.getUriForFile throws IllegalArgumentException when the authority or path does
     * not match a configured provider.
     */
    private static String getAuthority(Activity activity) {
        String authority;
        if (!AppVersion.isFreeVersion(activity)) {
            authority = "com.obletix.videogifmemepaidgplay.fileprovider";
        }
        else {
            authority = "com.obletix.videogifmemefreegplay.fileprovider";
        }
        return authority;
    }



    /**
     * fileName must already exist in the memes directory. mime_type is passed to the intent
     * unchanged.
     */
    public static void sharePictureViaProvider(Activity activity, String fileName, String mime_type) {
        Log.i(CLASS_NAME, "sharePictureViaProvider");

        String path = WorkPaths.videomemesInternalPath(activity);

        File sharedPictureFile = new File(path, fileName);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setType(mime_type);


        String authority = getAuthority(activity);

        Uri pictureUri = FileProvider.getUriForFile(activity, authority, sharedPictureFile);
        Log.i(CLASS_NAME, "uri: " + pictureUri.toString());
        shareIntent.putExtra(Intent.EXTRA_STREAM, pictureUri);

        //FLAG_GRANT_READ_URI_PERMISSION
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)));

    }




    public static String copyImage(Activity activity, String originalPath, boolean addTimeStamp) {

        String path = WorkPaths.videomemesInternalPath(activity);

        File dir = new File(path);
        dir.mkdirs();

        File originalFile = new File(originalPath);
        // This name is kept when addTimeStamp is true.
        String destinationFileName = TextHelper.makeTimeStampFileName();

        // When addTimeStamp is false, the name is makeTimeStamp plus "." plus the original file's
        // extension. A source with no extension gives a name ending in a dot.
        if (addTimeStamp == false) {
            String extension = TextHelper.getFileExtentsion(originalFile.getName());
            String mess = "";
            if (extension == null) {
                mess = "";
            }
            else {
                mess = extension;
            }

            destinationFileName = TextHelper.makeTimeStamp() + "." + mess;
        }


        boolean copySuccess = false;

        try {
            File newFile = new File(dir, destinationFileName);
            // Old files are removed before the copy is made, so the new file is not among those
            // deleted.
            FileHelper.deleteOldFilesInDir(dir);
            copySuccess = FileHelper.copyFile(originalFile, newFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null means the copy failed or threw, so callers must check for it.
        if (copySuccess) {
            return destinationFileName;
        }
        else {
            return null;
        }

    }

    /**
     * If tempFilePath is set, the file is copied and the URI points to the copy; makeNewFileName
     * is passed on as addTimeStamp. If tempFilePath is null, destinationFileName must name a file
     * already in the memes directory. Returns null only when the copy fails.
     */
    public static Uri getFileProviderUri(Activity activity, String tempFilePath, String destinationFileName, boolean makeNewFileName) {
        Uri res;
        String sharedMemesProvider = WorkPaths.videomemesInternalPath(activity);
        File pictureFile;
        if (tempFilePath != null) {
            String newFileName = copyImage(activity, tempFilePath, makeNewFileName);
            if (newFileName == null) {
                return null;
            }
            pictureFile = new File(sharedMemesProvider, newFileName);
        }
        else {
            pictureFile = new File(sharedMemesProvider, destinationFileName);
        }
        String authority = getAuthority(activity);
        res = FileProvider.getUriForFile(activity, authority, pictureFile);
        return res;
    }

}
