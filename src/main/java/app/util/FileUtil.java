package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.obletix.help.IntentHelper;

import java.io.File;

import app.editor.FileSharer;

/**
 * Names and types of picked files, and the camera capture.
 */
public abstract class FileUtil {

    public static String extensionFromMimeType(String mime) {
        return IntentHelper.getExtensionFromMimeType(mime);
    }

    public static String getFileName(Context context, Uri uri) {
        return IntentHelper.getFilenameFromUri(context, uri);
    }

    /**
     * The camera app writes the video into file, shared with it through the app's FileProvider.
     */
    public static void captureVideo(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileSharer.getUriForFile(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The camera app writes the photo into file, shared with it through the app's FileProvider.
     */
    public static void startCamera(Activity activity, File file, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileSharer.getUriForFile(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }
}
