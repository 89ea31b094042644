/*
 * Starts the app's launcher intent through AppRunner, prints which activity ends up in front and
 * whether it is finishing, and saves a PNG of that activity's window. When the latest dialog is
 * showing, it also prints the dialog's title and message and saves a second PNG of the dialog. The
 * draw helper measures the view at its laid-out size, or at a 1080 px width and at most 1920 px
 * height when it has none yet, then renders it into an ARGB bitmap.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the launcher activity as a launcher does, lets its flow run,
 * prints the screen in front and any dialog, and writes a PNG of each window to target/screens/.
 * Not a test: surefire's default patterns don't match it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRunner runner = new AppRunner();
        Activity front = runner.start(AppRunner.launcherIntent());
        File dir = new File("target/screens");
        // The result is ignored: mkdirs returns false when the folder already exists, and if it
        // could not be made, the FileOutputStream in draw throws.
        dir.mkdirs();
        System.out.println("Activity in front: " + front.getClass().getName()
                + (front.isFinishing() ? " (finishing)" : ""));
        draw(front.getWindow().getDecorView(), new File(dir, front.getClass().getSimpleName() + ".png"));
        // Can be null when the flow shows no dialog, so the null and isShowing checks skip the
        // dialog output.
        Dialog dialog = AppRunner.latestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog title: " + AppRunner.title(dialog));
            System.out.println("Dialog message: " + AppRunner.message(dialog));
            // Named after the front activity with a "-dialog" suffix, e.g. SplashActivity.png and
            // SplashActivity-dialog.png.
            draw(dialog.getWindow().getDecorView(), new File(dir, front.getClass().getSimpleName() + "-dialog.png"));
        }
    }

    private static void draw(View view, File file) throws Exception {
        // A view that was never laid out reports 0, so a fixed portrait size is used instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 1080;
        int height = view.getHeight() > 0 ? view.getHeight() : 1920;
        // Width is exact and height only a ceiling, so a short dialog is not stretched to 1920 px.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Width needs no guard because an EXACTLY spec of at least 1 fixes it; height can measure
        // 0, which createBitmap rejects, so it is raised to 1.
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written: " + file.getPath());
    }
}
