/*
 * Appends timestamped event lines to an app log under the internal files directory, and lets the
 * user share either that log or a fresh logcat dump through a send chooser. The static logFile is
 * set by the first logEvent and reused by sendAppLog, which logs an event first so the field is
 * set before it is read. Both senders choose by SDK level: from 21 on they share through
 * FileSharer.getShareUri, below it they use a plain file URI under external storage. On failure
 * they show a toast instead of opening the chooser.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import app.editor.FileSharer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class LogSender {

    /**
     * Read once when the class loads; both senders compare it against 21.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;
    private static boolean hasLogged = false;
    /**
     * Created lazily by logEvent and kept for the life of the process; sendAppLog reads it.
     */
    private static File logFile = null;


    /**
     * Synchronized so concurrent callers neither interleave lines nor race the lazy creation of
     * logFile.
     */
    public static synchronized void logEvent(Context context, String text) {
        // The app log: one line per event, in the log folder of com.obletix.help.ZomboLogFile.
        if (logFile == null) {
            logFile = new File(context.getFilesDir(), "ZomboLog/app.log");
            // Parent folders are created only on the first call; later calls assume they still
            // exist.
            logFile.getParentFile().mkdirs();
        }
        // Opened in append mode and closed after each line; an IOException is dropped, so logging
        // never fails the caller.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(AppUtils.timestampForFile() + " " + text + "\n");
        } catch (IOException e) {
        }
    }

    //dump the system log together with device and app info into a file
    private static File createLogFile(Activity activity, boolean useCache) {
        InputStreamReader srcReader = null;
        FileWriter fileWriter = null;

        PackageManager packageManager = activity.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // If the lookup fails, packageInfo stays null and the header line reads "(null)".
            packageInfo = packageManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        // Prefixes the manufacturer only when the model string does not already start with it.
        if (!model.startsWith(manufacturer)) {
            model = manufacturer + " " + model;
        }

        String logPath = "";
        if (useCache) {
            String baseDir = activity.getCacheDir().getAbsolutePath();
            logPath = baseDir + "/ExampleLog/";
        } else {
            String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            logPath = baseDir + "/ExampleLog/";
        }


        // Named by timestampForFile at one-second resolution, so two dumps within the same second
        // use the same path and the second replaces the first.
        String filePath = logPath + AppUtils.timestampForFile() + ".log";

        new File(logPath).mkdirs();
        File outFile = new File(filePath);

        try {
            Process process = null;
            int sdkInt = android.os.Build.VERSION.SDK_INT;
            // The -d flag makes logcat dump its current buffer and exit, which lets the read loop
            // below reach end of stream; -v time prefixes each line with a timestamp.
            process = Runtime.getRuntime().exec("logcat -d -v time");
            srcReader = new InputStreamReader(process.getInputStream());
            fileWriter = new FileWriter(outFile);
            fileWriter.write("Android version: " + sdkInt + "\n");
            fileWriter.write("Device: " + model + "\n");
            String versionName = packageInfo == null ? "(null)" : String.valueOf(packageInfo.versionCode);
            fileWriter.write("App version: " + versionName + "\n");

            // Copies in chunks of up to 10000 chars until read returns -1.
            char[] tmp = new char[10000];
            while (true) {
                int length = srcReader.read(tmp, 0, tmp.length);
                if (length == -1) {
                    break;
                }
                fileWriter.write(tmp, 0, length);
            }
            srcReader.close();
            fileWriter.close();

            return outFile;

        } catch (IOException e) {

        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e1) {
                }
            }
            if (srcReader != null) {
                try {
                    srcReader.close();
                } catch (IOException e1) {
                }
            }
        }
        // Reached only after an IOException; callers treat null as failure.
        return null;
    }

    //share the app's log file by e-mail
    public static void sendAppLog(Activity activity) {

        // Logging first guarantees logFile has been created before it is read below.
        LogSender.logEvent(activity, "sendAppLogToMail");

        // Below SDK 21 the app log is copied to external storage and shared by file URI.
        boolean useCache = sdkVersion < 21 ? false : true;

        Uri uri = null;
        if (useCache) {
            uri = FileSharer.getShareUri(activity, logFile.getAbsolutePath(), null, false);
        } else {
            String path = Environment.getExternalStorageDirectory() + "/ExampleLog/";
            File logFile2 = new File(path);
            logFile2.mkdirs();
            // The copy keeps the app log's file name inside the external folder.
            logFile2 = new File(logFile2, logFile.getName());
            try {
                // Any copy failure leaves uri null, which leads to the toast below.
                FileHelper.copyFile(logFile, logFile2);
                uri = Uri.fromFile(logFile2);
            } catch (Exception e) {
                e.printStackTrace();
                uri = null;
            }
        }

        if (uri != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Example log file");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_TEXT, "Log file attached.");
            // The chooser has no title; the user picks the sending app.
            activity.startActivity(Intent.createChooser(i, null));
        } else {
            Toast.makeText(activity, "Error sending log file", Toast.LENGTH_LONG).show();
        }
    }


    //share a dump of the system log by e-mail
    public static void sendSystemLog(Activity activity) {
        boolean useCache = sdkVersion < 21 ? false : true;
        // This local logFile shadows the static field and holds the new logcat dump, not the app
        // log.
        File logFile = createLogFile(activity, useCache);

        Uri uri = null;
        // A null result from createLogFile leaves uri null, so the toast is shown.
        if (logFile != null) {
            if (useCache) {
                uri = FileSharer.getShareUri(activity, logFile.getAbsolutePath(), null, false);
            } else {
                uri = Uri.fromFile(logFile);
            }
        }


        if (uri != null) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("plain/text");
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "System log file");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_TEXT, "Log file attached.");
            activity.startActivity(Intent.createChooser(i, null));
        } else {
            Toast.makeText(activity, "Error sending log file", Toast.LENGTH_LONG).show();
        }
    }

}
