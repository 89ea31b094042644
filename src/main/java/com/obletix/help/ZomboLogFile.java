/*
 * Dumps the device log through logcat into a timestamped file and offers it to mail apps through a
 * share chooser, plus helpers for a private log folder and timing messages. sendSystemLogToMail
 * has extractLogToFile write a header and the logcat output, turns the file into a URI and starts
 * an ACTION_SEND chooser, or shows a toast when no URI results; sendAppLogToMail does the same
 * with the static logFile. Static fields hold state shared across calls: the API level read at
 * class load, the folder flag and logFile.
 */
package com.obletix.help;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import app.editor.FileSharer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class ZomboLogFile {

    private static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
    private static final String log_dir = "/ZomboLog";
    private static boolean dirCreated = false;
    private static File logFile = null;
    private static final boolean doLog = false;
    private static final String String_space = ": ";


    /**
     * mkdirs runs only on the first call in the process; the flag is set even if mkdirs fails, so
     * later calls skip creation.
     */
    public static String getFolderPath(Context activity) {
        String appName = activity.getFilesDir().getAbsolutePath();
        String logPath = appName + log_dir;
        File logPathF = new File(logPath);

        if (!dirCreated) {
            logPathF.mkdirs();
        }
        dirCreated = true;
        return logPath;
    }

    public synchronized static void appendLog(final Context context, final String text) {
    }

    /**
     * startTime should come from System.currentTimeMillis; the message joins "duration" and
     * methodName with no space, e.g. "durationload: 120".
     */
    public static void printDurationLog(long startTime, String className, String methodName) {
        long endTime = System.currentTimeMillis();
        long durationMilis = endTime - startTime;
        Log.i(className, "duration" + methodName + ": " + durationMilis);

    }

    public static void sendAppLogToMail(Activity activity) {

        appendLog(activity, "sendAppLogToMail");
        Uri uri = null;

        // The flag picks the route: a FileSharer URI, or a copy on external storage shared as a
        // file URI.
        boolean IsNougatUp = (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP);
        if (logFile == null) {
            uri = null;
        } else if (IsNougatUp) {
            uri = FileSharer.getShareUri(activity, logFile.getAbsolutePath(), null, false);
        } else {
            String downloadFolderPath = Environment.getExternalStorageDirectory() + "/ZomboLog/";
            File downloadFolder = new File(downloadFolderPath);
            downloadFolder.mkdirs();

            File destination = new File(downloadFolder , logFile.getName());

            // If copying throws, uri stays null and the toast below appears.
            try {
                FileHelper.copyFile(logFile, destination);
                uri = Uri.fromFile(destination);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        if(uri != null){
            Intent email = new Intent(Intent.ACTION_SEND);

            /* Fill it with Data */
            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "Zombo log file");
            email.putExtra(Intent.EXTRA_STREAM, uri);
            email.putExtra(Intent.EXTRA_TEXT, "Log file attached.");

            // A null title gives the chooser its default heading; the user picks the app that
            // sends the attachment.
            final Intent emailIntent = Intent.createChooser(email, null);
            activity.startActivity(emailIntent);

        }else{
            Toast.makeText(activity, "Error sending log file", Toast.LENGTH_LONG).show();
        }
    }


    public static void sendSystemLogToMail(Activity activity) {

        // The same flag sets where extractLogToFile writes: true uses the cache directory, shared
        // through FileSharer, and false uses external storage, shared as a file URI.
        boolean IsNougatUp = (currentapiVersion >= android.os.Build.VERSION_CODES.LOLLIPOP);
        File logFile = extractLogToFile(activity, IsNougatUp);
        Uri uri = null;
        if (logFile == null) {
            uri = null;
        } else if (IsNougatUp) {
            uri = FileSharer.getShareUri(activity, logFile.getAbsolutePath(), null, false);

        } else {
            uri = Uri.fromFile(logFile);
        }

        if(uri != null){
            Intent email = new Intent(Intent.ACTION_SEND);

            /* Fill it with Data */
            email.setType("plain/text");
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
            email.putExtra(Intent.EXTRA_SUBJECT, "System log file");
            email.putExtra(Intent.EXTRA_STREAM, uri);
            email.putExtra(Intent.EXTRA_TEXT, "Log file attached.");

            final Intent emailIntent = Intent.createChooser(email, null);
            activity.startActivity(emailIntent);

        }else{
            Toast.makeText(activity, "Error sending log file", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the written file, or null when running logcat or writing fails.
     */
    private static File extractLogToFile(final Context context, boolean useInternalCache) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ignore) { }
        String model = Build.MODEL;
        // Avoids doubling the maker: with MANUFACTURER "Maker", the model "Maker M1" stays as is
        // and "M1" becomes "Maker M1".
        if (!model.startsWith(Build.MANUFACTURER)) {
            model = Build.MANUFACTURER + " " + model;
        }

        // Make file name
        String path = "";
        if (useInternalCache) {
            path = context.getCacheDir().getAbsolutePath() + "/ZomboLog/" ;
        } else
            path = Environment.getExternalStorageDirectory() + "/ZomboLog/" ;

        // Make sure ZomboLog folder exists.
        File dir = new File(path);

        dir.mkdirs();

        // The name is HHmmssddMMyyyy plus ".log", so a second extraction within one second
        // overwrites the same file.
        String fullName = path + TextHelper.getSimpleTimeStamp() + ".log";

        // Extract to file.
        File file = new File(fullName);
        InputStreamReader reader = null;
        FileWriter writer = null;
        try
        {

            // -d dumps the buffer and exits, so the read loop ends; -v time adds timestamps. On
            // API 15 and below, *:s silences all tags except those listed at verbose.
            String cmd = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) ? "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s" : "logcat -d -v time";

            // get input stream
            Process process = Runtime.getRuntime().exec(cmd);
            reader = new InputStreamReader(process.getInputStream());

            // write output stream
            writer = new FileWriter(file);
            writer.write("Android version: " +  Build.VERSION.SDK_INT + "\n");
            writer.write("Device: " + model + "\n");
            writer.write("App version: " + (info == null ? "(null)" : info.versionCode) + "\n");

            // Copies in 10000-char chunks until read returns -1 at the end of logcat's output.
            char[] buffer = new char[10000];
            do
            {
                int n = reader.read(buffer, 0, buffer.length);
                if (n == -1)
                    break;
                writer.write(buffer, 0, n);
            } while (true);

            reader.close();
            writer.close();

        }
        catch (IOException e)
        {
            // Both streams are closed quietly and null is returned, which the caller turns into
            // the error toast.
            if (writer != null)
                try {
                    writer.close();
                } catch (IOException e1) { }
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e1) { }

            return null;
        }

        return file;
    }
}
