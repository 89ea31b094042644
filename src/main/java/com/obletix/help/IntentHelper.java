/*
 * Reads a content URI's display name through the ContentResolver and takes the part of a MIME type
 * string after its slash; both public helpers catch their own exceptions, print the stack trace
 * and return null instead of throwing.
 */
package com.obletix.help;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.loader.content.CursorLoader;

public class IntentHelper {

    public static String getFilenameFromUri(Context context, Uri uri) {
        String displayName = null;
        Cursor returnCursor = null;

        try {
            // A null projection asks for all columns; if the query gives back no cursor, the next
            // call on it throws, the catch prints the trace and null is returned.
            returnCursor =
                    context.getContentResolver().query(uri, null, null, null, null);
            int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
            // Only the first row is read, and the finally block closes the cursor on both the
            // normal and the failing path.
            returnCursor.moveToFirst();
            displayName = returnCursor.getString(nameIndex);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (returnCursor != null) {
                returnCursor.close();
            }
        }

        return displayName;
    }

    public static String getExtensionFromMimeType(String mime) {
        try {
            if (mime != null) {
                // Keeps what follows the first slash, so "image/png" gives "png"; with no slash
                // indexOf returns -1 and the whole string comes back, so "text" gives "text".
                return mime.substring(mime.indexOf("/") + 1);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    private String getRealPathFromURI(Uri contentURI, Context context) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            CursorLoader loader = new CursorLoader(context, contentURI, proj, null, null, null);
            Cursor cursor = loader.loadInBackground();
            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }
}
