/*
 * Static helpers that move app data between assets, content URIs, remote HTTP URLs and local
 * files, and that prune or delete directory trees. Stream copies run in 1 KB chunks. URI copies
 * can report progress through CopyProgressInterface, either synchronously or from the cancellable
 * AsyncTask built by makeNewStopableCopyFileTask. Several methods catch I/O failures and return
 * null or false instead of throwing. The task's volatile continueDownload flag is the only state
 * shared across threads.
 */
package com.obletix.help;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.ipaulpro.afilechooser.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.channels.FileChannel;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

public class FileHelper {

    private final static String LOG_TAG = "FileHelper";

    /**
     * One day in milliseconds, 60 * 60 * 24 * 1000 = 86,400,000, used as the fixed age limit in
     * deleteOldFilesInDir(File).
     */
    public static final long time24h = 60 * 60 * 24 * 1000;

    /**
     * Returns true only for MEDIA_MOUNTED; a read-only mount or any other state yields false.
     */
    public static boolean isExternalStorageWriteable() {
        boolean mExternalStorageWriteable;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageWriteable = true;

        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageWriteable = false;

        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageWriteable = false;
        }

        return mExternalStorageWriteable;
    }

    /**
     * Parses an XML file from the app's assets, not from the file system. A missing asset or other
     * IOException returns null, while parser errors propagate through the throws clause.
     */
    public static Document getXmlFromFile(String filename, Context context) throws Exception {
        Document xmlDocument = null;
        try {
            AssetManager assetsMgr = context.getResources().getAssets();
            InputStream stream = assetsMgr.open(filename);
            try {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                xmlDocument = db.parse(stream);
            } finally {
                // The stream is closed in finally, so it is released even when parsing throws.
                stream.close();
            }
        } catch(IOException e) {

        }

        return xmlDocument;
    }

    /**
     * Decodes an image from the assets folder. It returns null if the asset can't be opened, and
     * decodeStream may itself return null for data it can't decode.
     */
    public static Bitmap getBitmap(Context context, String filename) {
        try {
            AssetManager assetsMgr = context.getResources().getAssets();

            InputStream stream = assetsMgr.open(filename);
            Bitmap iconMap;
            try {
                iconMap = BitmapFactory.decodeStream(stream);
            } finally {
                stream.close();
            }

            return iconMap;

        } catch(IOException e) {
        }
        return null;
    }

    /**
     * Recursively deletes dir and everything under it, depth first, because a directory must be
     * empty before delete succeeds. Delete results are ignored, and an argument that is not a
     * directory is left untouched.
     */
    public static void deleteDirectory(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
             {
                File file = new File(dir, children[i]);
                if(file.isDirectory()) {
                    deleteDirectory(file);
                    // The recursive call has already emptied this subdirectory, so it can now be
                    // removed.
                    file.delete();
                 } else {
                     file.delete();
                 }
            }
            dir.delete();
        }
    }

    /**
     * Copies a file in one FileChannel transfer of the source's full size; the target is created
     * if absent and overwritten otherwise. Every normal exit returns true, and failures surface as
     * IOException.
     */
    public static boolean copyFile(File sourceLocation , File targetLocation )
            throws IOException {
        boolean done = true;

        if(!targetLocation.exists()) {
            targetLocation.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(sourceLocation).getChannel();
            outChannel = new FileOutputStream(targetLocation).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            // Each channel is closed in finally only if it was opened, so a failure while opening
            // the output still closes the input.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        return done;
    }

    /**
     * Copy callback: progressUpdate receives a percentage up to 100, and copyError is called only
     * by StopableCopyFileTask when its copy throws.
     */
    public interface CopyProgressInterface {
        public void progressUpdate(int percent);
        public void copyError();
    }

    /**
     * Copies a content URI into a file in 1 KB chunks. It calls progressUpdate on the calling
     * thread after each chunk while below 100, then once with 100 on success. An IOException is
     * printed and yields false, and the listener may be null.
     */
    public static boolean copyFile(Uri sourceLocation , File targetLocation, Context context, CopyProgressInterface copyProgressInterface) throws Exception {
        boolean done = false;

        InputStream inputStreamUri = null;
        OutputStream outputStreamFile = null;
        try {
            if(!targetLocation.exists()) {
                targetLocation.createNewFile();
            }

            inputStreamUri = context.getContentResolver().openInputStream(sourceLocation);
            outputStreamFile = new FileOutputStream(targetLocation);

            // The total size is taken once from available() when the stream opens and serves as
            // the divisor for every percentage.
            double filesize = (double)inputStreamUri.available();
            byte[] buf = new byte[1024];
            int len;
            long progressCount = 0;
            int progressPercent = 0;
            while ((len = inputStreamUri.read(buf)) > 0) {
                progressCount += len;

                // Example: 51,200 of 204,800 bytes gives 0.25 * 100 = 25. Values of 100 or more
                // are held back here, so 100 is sent only after the streams are closed.
                progressPercent = (int) (progressCount / filesize * 100);
                if(progressPercent < 100 && copyProgressInterface != null) {
                    copyProgressInterface.progressUpdate(progressPercent);
                }

                outputStreamFile.write(buf, 0, len);
            }
            inputStreamUri.close();
            outputStreamFile.flush();
            outputStreamFile.close();

            // done becomes true only after all bytes are written and both streams are closed.
            done = true;

            if(copyProgressInterface != null) {
                copyProgressInterface.progressUpdate(100);
            }
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // These closes cover the exception path; on success the streams are already closed,
            // and closing a closed stream has no effect.
            try {
                if(inputStreamUri != null) {
                    inputStreamUri.close();
                }
                if(outputStreamFile != null) {
                    outputStreamFile.close();
                }
            } catch(IOException e2) {
                e2.printStackTrace();
            }
        }
        return done;
    }

    /**
     * Plain URI-to-file copy without progress; every exception propagates to the caller. The input
     * is opened before the try, so if that fails no output file stream is created.
     */
    public static void copyUriToFile(Uri sourceUri, File targetFile, Context context) throws Exception {

        InputStream inputStreamUri = context.getContentResolver().openInputStream(sourceUri);
        OutputStream outputStreamFile = null;
        try {
            outputStreamFile = new FileOutputStream(targetFile);

            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStreamUri.read(buf)) > 0) {
                outputStreamFile.write(buf, 0, len);
            }
            outputStreamFile.flush();
        } finally {
            // The nested finally closes the input even if closing the output throws.
            try {
                if (outputStreamFile != null) {
                    outputStreamFile.close();
                }
            } finally {
                if (inputStreamUri != null) {
                    inputStreamUri.close();
                }
            }
        }
    }


    /**
     * Downloads a URL into targetFolderPath/newFilename, creating the folder and removing any
     * existing file of that name first. The connect timeout is 10 s and the read timeout 30 s, and
     * useragent is sent only when non-null. Any exception gives false, including a non-200
     * response, which is turned into an exception so it takes the same catch path.
     */
    public static boolean saveRemoteFile(String locationUrl, String targetFolderPath, String newFilename, final String useragent) {
        OutputStream output = null;
        InputStream input = null;
        boolean resultSuccess = true;
        try {

            File folder = new File(targetFolderPath);
            if(! folder.exists()){
                folder.mkdirs();
            }



            File file = new File(folder, newFilename);
            if(file.exists()){
                file.delete();
                file = new File(folder, newFilename);
            }
            URL url = new URL(locationUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000 /* milliseconds */);
                connection.setReadTimeout(30000 /* milliseconds */);

            // add User Agent
            if (useragent != null) {
                connection.setRequestProperty("User-Agent", useragent);
            }

            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception(
                        "HTTP resonse code " + connection.getResponseCode()) {
                };
            }

            // get InputStream from connection
            input = connection.getInputStream();

            output = new FileOutputStream(file);

            byte data[] = new byte[1024];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

        } catch (Exception e) {
            e.printStackTrace();
            resultSuccess = false;
        } finally {
            try {
                // Flushing and closing in finally means bytes written before a failure still reach
                // the file.
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultSuccess;
    }

    /**
     * Returns name1 if it ends with a known image extension, otherwise name2. Examples:
     * ("a.jpg","b") gives "a.jpg"; ("a","b.PNG") gives "b.PNG"; ("a","b") gives "b"; (null,"b")
     * gives "b"; ("a",null) gives "a"; both null gives null.
     */
    public static String getBetterName(String name1, String name2) {
        String finalFileName = name2;
        if(name1 != null && name2 != null) {
            boolean isOriginalName = checkExtension(name1);
            boolean isNewName = checkExtension(name2);

            if(isOriginalName) {
                finalFileName = name1;
            } else if(isNewName) {
                finalFileName = name2;
            }
        } else if(name1 != null) {
            finalFileName = name1;
        }
        return finalFileName;
    }

    /**
     * Lowercase image extensions; checkExtension also tests each one in all-uppercase form.
     */
    private static final String confirmedExtension[] = {"jpg", "jpeg", "png", "gif"};
    /**
     * True when filename ends with one of the extensions in all lower or all upper case, so
     * "x.jpg" and "X.JPG" match but "x.Jpg" does not. The check is a bare suffix test with no dot,
     * so "photojpg" matches too. Null gives false.
     */
    private static boolean checkExtension(String filename) {
        boolean foundExtension = false;
        if (filename != null) {
            for (int i = 0, e = confirmedExtension.length; i < e; i++) {
                String ext1 = confirmedExtension[i];
                String ext2 = confirmedExtension[i].toUpperCase();

                if (filename.endsWith(ext1)) {
                    foundExtension = true;
                    break;
                } else if (filename.endsWith(ext2)) {
                    foundExtension = true;
                    break;
                }
            }
        }
        return foundExtension;
    }

    /**
     * Deletes entries in dir last modified more than hours ago; for example, hours = 2 gives a
     * limit of 7,200,000 ms. The 60L makes the product long, so large hour counts don't overflow
     * int. It does not descend into subdirectories, and File.delete removes only empty ones. Each
     * entry's failure is caught on its own, so the loop continues.
     */
    public static void deleteOldFilesInDir(File dir, int hours) {
        long oldLimit = hours * 60L * 60 * 1000;
        long nowMilis = System.currentTimeMillis();

        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                try {
                    File file = new File(dir, children[i]);
                    long fileAge = nowMilis - file.lastModified();
                    if(fileAge > oldLimit) {
                        file.delete();
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pruning with the fixed time24h limit: any entry modified more than 86,400,000 ms ago is
     * removed.
     */
    public static void deleteOldFilesInDir(File dir) {
        long oldLimit = time24h;
        long nowMilis = System.currentTimeMillis();

        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                try {
                    File file = new File(dir, children[i]);
                    long fileAge = nowMilis - file.lastModified();
                    if(fileAge > oldLimit) {
                        file.delete();
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Empties dir recursively but keeps dir itself. It tries every entry and returns false if any
     * deletion under it failed. listFiles returns null for a non-directory or unreadable path,
     * which yields true with nothing deleted.
     */
    public static boolean deleteContents(File dir) {
        Log.e("deleteContents", "delete: " + dir.getAbsolutePath());
        File[] files = dir.listFiles();
        boolean success = true;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Children are cleared before file.delete below, since a non-empty directory
                    // can't be deleted.
                    success &= deleteContents(file);
                }
                if (!file.delete()) {
                    Log.e("deleteContents", "Failed to delete " + file);
                    success = false;
                }
            }
        }
        return success;
    }

    /**
     * Cancellable form of the URI copy, run as an AsyncTask. As an inner non-static class it needs
     * a FileHelper instance, which makeNewStopableCopyFileTask supplies. Progress goes through
     * publishProgress to onProgressUpdate on the UI thread.
     */
    public class StopableCopyFileTask extends AsyncTask<String, Integer, String> {

        private final Uri sourceUri;
        private final File destFile;
        private final Context context;
        private final CopyProgressInterface copyProgressInterface;
        /**
         * Set to false from another thread to stop the copy; volatile makes that write visible to
         * the background thread. Once stopped, 100 is not published and the partial file stays.
         */
        public volatile boolean continueDownload = true;

        public StopableCopyFileTask(Uri sourceUri, File destFile, Context context, CopyProgressInterface copyProgressInterface) {
            continueDownload = true;
            this.context = context;
            this.sourceUri = sourceUri;
            this.destFile = destFile;
            this.copyProgressInterface = copyProgressInterface;
        }

        public File getDestFile() {
            return destFile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("StopableCopyFileTask", "doInBackground start");
            InputStream inputStreamUri = null;
            OutputStream outputStreamFile = null;
            try {

                if(!destFile.exists()) {
                    destFile.createNewFile();
                }

                ContentResolver cr = context.getContentResolver();
                Log.i("StopableCopyFileTask", "getContentResolver");
                inputStreamUri = cr.openInputStream(sourceUri);
                Log.i("StopableCopyFileTask", "openInputStream");
                outputStreamFile = new FileOutputStream(destFile);


                double filesize = (double)inputStreamUri.available();
                byte[] buf = new byte[1024];
                int len;
                long progressCount = 0;
                int progressPercent = 0;
                int percentIncReport = 0;
                // continueDownload is checked before each read, so a stop takes effect within one
                // 1 KB chunk.
                while (continueDownload && (len = inputStreamUri.read(buf)) > 0) {
                    progressCount += len;

                    progressPercent = (int) (progressCount / filesize * 100);
                    // Reports only when progress passes the last report by more than 10 points.
                    // Starting from 0, the first value reported is 11 or more, then anything above
                    // 21, and so on.
                    if(progressPercent < 100 && progressPercent > percentIncReport + 10) {
                        percentIncReport = progressPercent;
                        publishProgress(progressPercent);
                    }

                    outputStreamFile.write(buf, 0, len);
                }
                inputStreamUri.close();
                outputStreamFile.flush();
                outputStreamFile.close();

                if(continueDownload) {
                    publishProgress(100);
                }
            } catch(Exception e) {
                e.printStackTrace();
                try {
                    inputStreamUri.close();
                    outputStreamFile.close();
                } catch(Exception e2) {
                    e2.printStackTrace();
                }
                copyProgressInterface.copyError();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progressPercent) {
            super.onProgressUpdate(progressPercent);
            Log.i("StopableCopyFileTask", "onProgressUpdate " + progressPercent[0]);
            // Only the first value is forwarded, since every publishProgress call here passes a
            // single value.
            copyProgressInterface.progressUpdate(progressPercent[0]);
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }

    /**
     * Builds the inner task bound to this FileHelper instance; nothing is copied until the caller
     * executes it.
     */
    public StopableCopyFileTask makeNewStopableCopyFileTask(Uri sourceLocation , File targetLocation, Context context, CopyProgressInterface copyProgressInterface) {
        return new StopableCopyFileTask(sourceLocation , targetLocation, context, copyProgressInterface);
    }

    /**
     * Resolves a URI to a file system path through FileUtils; any exception is logged and gives
     * null.
     */
    public static String getPath(Context context, final Uri uri){
        String path = null;
        try {
            path = FileUtils.getPath(context, uri);
        } catch (Exception e) {
            Log.i("FileHelper", "FileUtils.getPath->NULL");
        }
        return path;
    }

}
