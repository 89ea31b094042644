package com.obletix.videogifmeme;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import app.color.store.EditorConfig;
import app.util.LicenseChecker;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Hands files to the app as another app would: a content provider (authority "test.files") that serves
 * real files by content Uri with their display name, size and MIME type.
 */
public class TestFiles extends ContentProvider {
    public static final String AUTHORITY = "test.files";

    public static void register() {
        Robolectric.setupContentProvider(TestFiles.class, AUTHORITY);
    }

    public static Uri uriFor(File file) {
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
    }

    /** Makes a real media file with the machine's ffmpeg from a lavfi source, e.g. "testsrc=size=32x32:rate=5". */
    public static File make(File dir, String name, String source, double seconds) throws Exception {
        File file = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-y", "-nostdin", "-v", "error", "-f", "lavfi", "-i", source,
                "-t", String.valueOf(seconds), file.getAbsolutePath()).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("ffmpeg failed for " + name);
        }
        return file;
    }

    /** A one-colour PNG picture of w x h. */
    public static File png(File dir, String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs a command (ffmpeg, ffprobe) and returns its standard output, byte for byte; fails on a non-zero exit. */
    public static String run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (p.waitFor() != 0) {
            throw new IOException("failed: " + String.join(" ", cmd));
        }
        return out;
    }

    /**
     * A 2 s, 320x240, 25 fps clip as the trim screen leaves it for the caption editor: EditorConfig holds its
     * size and rate, Robolectric's MediaPlayer (which decodes nothing) is told its duration, and the splash
     * screen's check has passed.
     */
    public static File trimmedClip(File dir, String source) throws Exception {
        File clip = make(dir, "clip.mp4", source, 2);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        LicenseChecker.setChecked(true);
        EditorConfig state = EditorConfig.getInstance(true);
        state.width = 320;
        state.height = 240;
        state.frameRate = 25;
        state.sampleSize = 25;
        return clip;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        File file = new File(uri.getPath());
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        cursor.addRow(new Object[]{file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getPath();
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".png")) return "image/png";
        return "application/octet-stream";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
