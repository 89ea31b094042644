package com.obletix.videogifmeme;

import static com.obletix.videogifmeme.TestFiles.png;
import static com.obletix.videogifmeme.TestFiles.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.color.store.EditorConfig;
import app.color.store.ImageData;
import app.color.store.OverlayElement;
import app.editor.SettingsHolder;
import app.editor.WorkPaths;
import app.util.LicenseChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The pictures meme after its first step: a red portrait picture is moved within its frame on the framing
 * screen, the three pictures (1 s red, 0.5 s green, 1.5 s blue) get a caption in the caption editor, and
 * the render screen makes a GIF and an MP4 whose frames follow those durations at the chosen rate.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesFlowTest {
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() {
        TestFiles.register();
        LicenseChecker.setChecked(true);
    }

    @After
    public void tearDown() {
        LicenseChecker.setChecked(false);
    }

    @Test
    public void framedAndCaptionedPicturesRenderToGifAndMp4() throws Exception {
        File dir = Files.createTempDirectory("pics").toFile();
        ArrayList uris = new ArrayList();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            uris.add(TestFiles.uriFor(png(dir, i + ".png", i == 0 ? 48 : 64, i == 0 ? 64 : 48, colors[i])));
        }
        ShareImagesToVgm.sharedUris = uris;
        Activity setup = runner.start(new Intent().setClassName("com.obletix.videogifmeme", ImagesSetupActivity.class.getName()));
        ArrayList list = SettingsHolder.getPendingItems();
        assertEquals(3, list.size());
        int[] durations = {1000, 500, 1500};
        for (int i = 0; i < 3; i++) {
            ((ImageData) list.get(i)).totalDurationMs = durations[i];
        }
        ImageData red = (ImageData) list.get(0);

        // Framing: the portrait picture sits in the 4:3 frame with bars left and right; a drag moves it
        // 45 px right (8 picture pixels at the panel's scale), and Done saves the cut.
        RecyclerView rows = setup.findViewById(R.id.recyclerImages);
        layout(rows, 480, 800);
        rows.getChildAt(0).findViewById(R.id.imageThumb).performClick();
        runner.settle();
        Activity framing = runner.front();
        assertTrue(framing instanceof ZoomBorderActivity);
        ZoomPanel panel = framing.findViewById(R.id.zoomPanel);
        layout(panel, 480, 800);
        panel.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        touch(panel, MotionEvent.ACTION_DOWN, 200);
        touch(panel, MotionEvent.ACTION_MOVE, 200);
        touch(panel, MotionEvent.ACTION_MOVE, 245);
        touch(panel, MotionEvent.ACTION_UP, 245);
        // The border page previews the cut (colour border, the default).
        framing.findViewById(R.id.borderPageButton).performClick();
        runner.settle();
        assertNotNull(((ImageView) framing.findViewById(R.id.borderPreview)).getDrawable());
        framing.findViewById(R.id.zoomDoneButton).performClick();
        runner.settle();
        assertTrue(framing.isFinishing());
        assertEquals(0, red.cropRect.cutX);
        assertEquals(48, red.cropRect.cutWidth);
        assertEquals(64, red.cropRect.cutHeight);
        assertEquals(4f / 3f, red.cropRect.newWidth / red.cropRect.newHeight, 0.02);
        assertEquals((red.cropRect.newWidth - 48) / 2 + 8, red.cropRect.drawX, 0.5);
        assertEquals(new File(WorkPaths.cutImagesPath(setup)), new File(red.cutUri.getPath()).getParentFile());
        assertNotNull(red.getZoomState().position);
        // Back on the picture list, the row shows the framed picture (the framing screen asked for a redraw).
        ((ImagesSetupActivity) setup).onResume();
        layout(rows, 480, 800);
        ImageView thumb = rows.getChildAt(0).findViewById(R.id.imageThumb);
        assertTrue(((BitmapDrawable) thumb.getDrawable()).getBitmap() == red.thumbnail);

        // Next → start options OK → the caption editor on preview frames of the pictures (10 a second over
        // 3 s); one caption over the whole meme; Next opens the pictures' render screen.
        setup.findViewById(R.id.buttonNext).performClick();
        ((AlertDialog) AppRunner.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        ImagesCaptionActivity editor = (ImagesCaptionActivity) runner.front();
        assertEquals(30, EditorConfig.getInstance(false).offsetX);
        AppRunner.addCaption(editor, "MEME");
        while (shadowOf(editor).getNextStartedActivity() != null) { }
        editor.findViewById(R.id.buttonNext).performClick();
        AppRunner.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 15000);
        assertEquals(ImagesRenderActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        EditorConfig state = EditorConfig.getInstance(false);
        assertEquals(3000, state.startFrame);
        assertEquals(1, state.undoStack.size());
        OverlayElement caption = (OverlayElement) state.undoStack.get(0);
        assertEquals("MEME", caption.text);
        assertEquals(3000, caption.padding.end);

        // GIF at 5 fps, played twice: a frame every 200 ms from 0 to 3000 ms, 5 red, 3 green, 8 blue.
        File gif = render(1, 5, 1);
        assertTrue(gif.getName().endsWith(".gif"));
        assertEquals("gif,32", probe(gif));
        String once = "RRRRRGGGBBBBBBBB";
        assertEquals(once + once, colours(gif));
        assertTrue(hasWhite(gif));
        // MP4 at 10 fps: a frame every 100 ms, 10 red, 5 green, 16 blue.
        File mp4 = render(0, 10, 0);
        assertEquals("h264,31", probe(mp4));
        assertEquals("RRRRRRRRRRGGGGGBBBBBBBBBBBBBBBB", colours(mp4));
        assertTrue(hasWhite(mp4));
    }

    private static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, action, x, 400, 0));
    }

    /** Renders with the given preset (0 MP4, 1 GIF), fps and repetitions; returns the previewed file. */
    private File render(int preset, int fps, int repetitions) throws Exception {
        EditorConfig state = EditorConfig.getInstance(false);
        state.setPresetMode(preset, 0);
        state.frameRate = fps;
        state.trimOffset = 0;
        state.trimLength = repetitions;
        ImagesRenderActivity screen = Robolectric.buildActivity(ImagesRenderActivity.class).setup().get();
        screen.findViewById(R.id.layoutNextStep).performClick();
        long end = System.currentTimeMillis() + 120000;
        while (shadowOf(screen).peekNextStartedActivity() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPreViewActivity.class.getName(), preview.getComponent().getClassName());
        return new File(preview.getStringExtra("EXTRA_FILEPATH"));
    }

    private static String probe(File file) throws Exception {
        return run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,nb_read_frames", "-of", "csv=p=0", file.getAbsolutePath()).trim();
    }

    /** The strongest channel (R, G or B) of a small patch at the middle of each frame, frame by frame. */
    private static String colours(File file) throws Exception {
        byte[] rgb = run("ffmpeg", "-v", "error", "-nostdin", "-i", file.getAbsolutePath(), "-vsync", "passthrough",
                "-vf", "crop=4:4,scale=1:1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes(StandardCharsets.ISO_8859_1);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i + 2 < rgb.length; i += 3) {
            int r = rgb[i] & 0xFF, g = rgb[i + 1] & 0xFF, b = rgb[i + 2] & 0xFF;
            out.append(r > g && r > b ? 'R' : g > b ? 'G' : 'B');
        }
        return out.toString();
    }

    /** True when the first frame has near-white pixels: the pictures are pure colours, so that is the caption. */
    private static boolean hasWhite(File file) throws Exception {
        byte[] rgb = run("ffmpeg", "-v", "error", "-nostdin", "-i", file.getAbsolutePath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes(StandardCharsets.ISO_8859_1);
        for (int i = 0; i + 2 < rgb.length; i += 3) {
            if ((rgb[i] & 0xFF) > 220 && (rgb[i + 1] & 0xFF) > 220 && (rgb[i + 2] & 0xFF) > 220) {
                return true;
            }
        }
        return false;
    }
}
