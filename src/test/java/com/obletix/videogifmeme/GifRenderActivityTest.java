/*
 * Drives the GIF flow end to end under Robolectric with real ffmpeg tools. setUp makes a
 * one-second black GIF. captionedIntent walks the range and caption screens to get the render
 * intent, then recolours the caption in the shared EditorConfig singleton. render writes output
 * options to that same singleton, opens the render screen and polls until it starts the preview.
 * Each output is checked with ffprobe for codec and decoded frame count, and with ffmpeg for a red
 * pixel. The static license flag is set before each test and cleared after it.
 */
package com.obletix.videogifmeme;

import static com.obletix.videogifmeme.TestFiles.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;

import app.color.store.EditorConfig;
import app.color.store.OverlayElement;
import app.util.LicenseChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The GIF render screen on a black one-second GIF of ten 100 ms frames, taken through the range
 * and caption screens with one caption made red: the frames are resampled at the chosen fps, the
 * caption burned in, and the result encoded to a GIF or (through ffmpeg) an MP4.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifRenderActivityTest {
    private final AppRunner runner = new AppRunner();
    private File gif;

    @Before
    public void setUp() throws Exception {
        // A fresh temp directory per test keeps each run's GIF apart from earlier runs.
        File dir = Files.createTempDirectory("gifrender").toFile();
        gif = new File(dir, "black.gif");
        // The lavfi colour source at rate 10 cut with -t 1 yields ten 64x48 frames of 100 ms each,
        // which the frame-count assertions rely on. -y overwrites any existing file, and -nostdin
        // stops ffmpeg from reading the console.
        run("ffmpeg", "-y", "-nostdin", "-v", "error", "-f", "lavfi", "-i", "color=c=black:size=64x48:rate=10",
                "-t", "1", gif.getAbsolutePath());
        // setChecked holds static state, so tearDown resets it to keep it from carrying into other
        // test classes.
        LicenseChecker.setChecked(true);
    }

    @After
    public void tearDown() {
        LicenseChecker.setChecked(false);
    }

    /** Range screen (whole GIF) and caption screen with one red caption; gives the render intent. */
    private Intent captionedIntent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifStartEndActivity.class)
                .putExtra("EXTRA_FILEPATH", gif.getAbsolutePath());
        GifStartEndActivity screen = (GifStartEndActivity) runner.start(intent);
        // Next opens a start-options dialog. Its positive button confirms, and the caption screen
        // is then started asynchronously, hence the wait.
        screen.findViewById(R.id.nextStep).performClick();
        ((AlertDialog) AppRunner.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent caption = shadowOf(screen).getNextStartedActivity();
        // startFrame on the singleton holds 1000, the full length of the one-second source.
        assertEquals(1000, EditorConfig.getInstance(false).startFrame);

        // The caption screen is built from the captured intent rather than through the runner, so
        // its own started-activity record can be polled.
        GifCaptionActivity editor = Robolectric.buildActivity(GifCaptionActivity.class, caption).setup().get();
        AppRunner.addCaption(editor, "MEME");
        editor.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent render = shadowOf(editor).getNextStartedActivity();
        assertEquals(GifRenderActivity.class.getName(), render.getComponent().getClassName());
        // The caption is the first undo-stack entry. Making both colours red after Next still
        // reaches the render, because the render screen reads this same singleton, and red is what
        // hasRed looks for on a black source.
        OverlayElement item = (OverlayElement) EditorConfig.getInstance(false).undoStack.get(0);
        item.textColor = Color.RED;
        item.highlightColor = Color.RED;
        editor.finish();
        return render;
    }

    /** Renders with the given settings and returns the file the preview screen is opened on. */
    private File render(Intent intent, int preset, int fps, int reverse, int repetitions) throws Exception {
        // Settings go into the singleton before the render screen is built. trimOffset and
        // trimLength carry the caller's direction mode and repetition count.
        EditorConfig state = EditorConfig.getInstance(false);
        state.setPresetMode(preset, 0);
        state.frameRate = fps;
        state.playbackSpeed = 2;
        state.trimOffset = reverse;
        state.trimLength = repetitions;
        GifRenderActivity screen = Robolectric.buildActivity(GifRenderActivity.class, intent).setup().get();
        screen.findViewById(R.id.layoutNextStep).performClick();
        // Polls for up to two minutes and drains the main looper on each pass, so callbacks posted
        // by the background render get delivered. Without idle() the preview screen would never be
        // started.
        long end = System.currentTimeMillis() + 120000;
        while (shadowOf(screen).peekNextStartedActivity() == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPreViewActivity.class.getName(), preview.getComponent().getClassName());
        return new File(preview.getStringExtra("EXTRA_FILEPATH"));
    }

    @Test
    public void captionedGifRendersToAGifAtTheChosenFpsRepeatedOnce() throws Exception {
        // Preset 1 with 5 fps, direction mode 0 and one repetition.
        File out = render(captionedIntent(), 1, 5, 0, 1);
        assertTrue(out.getName().endsWith(".gif"));
        String[] facts = probe(out).split(",");
        assertEquals("gif", facts[0]);
        // 1 s sampled every 200 ms gives 5 frames, played twice.
        assertEquals(10, Integer.parseInt(facts[1]));
        // 0.3 s falls inside the first pass, and a red pixel on a black source means the caption
        // was burned in.
        assertTrue(hasRed(out, "0.3"));
    }

    @Test
    public void captionedGifRendersToAnMp4ForwardAndBack() throws Exception {
        // Preset 0 at 10 fps, with direction mode 2 and repetition count 0.
        File out = render(captionedIntent(), 0, 10, 2, 0);
        assertTrue(out.getName().endsWith(".mp4"));
        String[] facts = probe(out).split(",");
        assertEquals("h264", facts[0]);
        // All 10 source frames at their own rate, then the same 10 backwards.
        assertEquals(20, Integer.parseInt(facts[1]));
        assertTrue(hasRed(out, "0.3"));
    }

    private static String probe(File file) throws Exception {
        // -count_frames makes ffprobe decode the stream, so nb_read_frames is a real count.
        // csv=p=0 prints just "codec,count", such as "gif,10".
        return run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
                "stream=codec_name,nb_read_frames", "-of", "csv=p=0", file.getAbsolutePath()).trim();
    }

    /** True when some pixel of the frame at the given time is clearly red. */
    private static boolean hasRed(File file, String time) throws Exception {
        // -ss before -i seeks to the given time, and one frame goes to stdout as rgb24, three
        // bytes per pixel. ISO-8859-1 maps chars 0–255 one-to-one back to bytes.
        byte[] rgb = run("ffmpeg", "-v", "error", "-nostdin", "-ss", time, "-i", file.getAbsolutePath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes(StandardCharsets.ISO_8859_1);
        // The i + 2 bound keeps every read inside a complete triple.
        for (int i = 0; i + 2 < rgb.length; i += 3) {
            // The thresholds leave room for encoder colour drift. For example, (200, 40, 40)
            // passes, while black (0, 0, 0) and white (255, 255, 255) both fail.
            if ((rgb[i] & 0xFF) > 150 && (rgb[i + 1] & 0xFF) < 90 && (rgb[i + 2] & 0xFF) < 90) {
                return true;
            }
        }
        return false;
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Caps every wait at 15 s.
        AppRunner.waitFor(condition, 15000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
