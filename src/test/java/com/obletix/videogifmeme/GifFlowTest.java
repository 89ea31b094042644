package com.obletix.videogifmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import app.color.store.EditorConfig;
import app.color.store.OverlayElement;
import app.editor.WorkPaths;
import app.util.LicenseChecker;

import com.obletix.gifpack.giffiledecoder.GifFileDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The GIF flow on a GIF made by the machine's ffmpeg: five 64x48 frames whose delays are 100, 100,
 * 200, 100 and 100 ms (the third frame is held twice as long). The range screen decodes it, evens
 * the delays out, resizes the chosen range, and the caption screen opens on those frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GifFlowTest {
    private final AppRunner runner = new AppRunner();
    private File gif;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("gifs").toFile();
        gif = new File(dir, "held.gif");
        // Frame times 0, 0.1, 0.2, 0.4, 0.5 s: the gif muxer writes each frame's delay up to the next.
        TestFiles.run("ffmpeg", "-y", "-nostdin", "-v", "error", "-f", "lavfi",
                "-i", "testsrc=size=64x48:rate=10", "-t", "0.6", "-vf", "setpts='(N+gte(N,3))*0.1/TB'",
                "-vsync", "passthrough", gif.getAbsolutePath());
        // As the splash screen leaves it after a passed check.
        LicenseChecker.setChecked(true);
    }

    @After
    public void tearDown() {
        LicenseChecker.setChecked(false);
    }

    @Test
    public void decoderYieldsEveryFrameWithItsDelay() throws Exception {
        GifFileDecoder decoder = new GifFileDecoder(gif);
        decoder.start();
        List<Integer> delays = new ArrayList<>();
        while (decoder.hasNextFrame()) {
            int[] pixels = decoder.readNextFrame();
            assertEquals(64 * 48, pixels.length);
            assertEquals(64, decoder.getFrameWidth());
            assertEquals(48, decoder.getFrameHeight());
            delays.add(decoder.getFrameDelay());
        }
        decoder.close();
        assertEquals(List.of(100, 100, 200, 100, 100), delays);
    }

    @Test(expected = GifFileDecoder.IncorrecGifFormatException.class)
    public void aFileThatIsNoGifIsRefusedByTheDecoder() throws Exception {
        File text = new File(gif.getParentFile(), "not.gif");
        Files.write(text.toPath(), "plain text, not a picture".getBytes());
        new GifFileDecoder(text).start();
    }

    @Test
    public void wholeRangeIsEvenedOutResizedAndCaptionedThroughToTheRenderScreen() throws Exception {
        GifStartEndActivity screen = open();
        assertEquals("0.60s", AppRunner.text(screen, R.id.endTimeText));
        EditorConfig state = EditorConfig.getInstance(false);
        assertEquals(64, state.originalWidth);
        assertEquals(48, state.originalHeight);

        screen.findViewById(R.id.nextStep).performClick();
        AppRunner.clickOk();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent caption = shadowOf(screen).getNextStartedActivity();
        assertEquals(GifCaptionActivity.class.getName(), caption.getComponent().getClassName());

        // The 200 ms frame became two 100 ms frames: six frames, 600 ms, 10 fps.
        assertEquals(6, state.offsetX);
        assertEquals(100, state.offsetY);
        assertEquals(600, state.startFrame);
        assertEquals(10, state.frameRate);

        // The range is resized so its long side is the chosen output size.
        int side = state.computeFrameSize();
        int height = (int) Math.round(48 / (64 / (double) side));
        String prefix = caption.getStringExtra(GifCaptionActivity.prefixExtraKey);
        File trimDir = new File(WorkPaths.gifTrimPath(screen));
        Bitmap[] frames = new Bitmap[6];
        for (int i = 0; i < 6; i++) {
            File png = new File(trimDir, prefix + String.format("%04d", i + 1) + ".png");
            assertTrue(png.getName(), png.exists());
            frames[i] = BitmapFactory.decodeFile(png.getAbsolutePath());
            assertEquals(side, frames[i].getWidth());
            assertEquals(height, frames[i].getHeight());
        }
        assertFalse(new File(trimDir, prefix + "0007.png").exists());
        // Frames 3 and 4 are the held frame; the frames around them differ.
        assertTrue(frames[2].sameAs(frames[3]));
        assertFalse(frames[1].sameAs(frames[2]));
        assertFalse(frames[3].sameAs(frames[4]));

        // The caption screen opens on the first frame, a caption is added and Next hands it on.
        GifCaptionActivity editor = Robolectric.buildActivity(GifCaptionActivity.class, caption).setup().get();
        AppRunner.addCaption(editor, "gif text");

        editor.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent render = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.obletix.videogifmeme.GifRenderActivity", render.getComponent().getClassName());
        assertEquals(prefix, render.getStringExtra("EXTRA_PREFIX"));
        assertEquals(1, state.undoStack.size());
        assertEquals("gif text", ((OverlayElement) state.undoStack.get(0)).text);
        editor.finish();
    }

    @Test
    public void selectionUnderATenthOfASecondIsRefused() throws Exception {
        GifStartEndActivity screen = open();
        runner.setTime(screen, R.id.startTimeText, 0, 30);
        runner.setTime(screen, R.id.endTimeText, 0, 35);
        assertEquals("0.05s", AppRunner.text(screen, R.id.durationText));

        screen.findViewById(R.id.nextStep).performClick();
        AppRunner.clickOk();
        runner.settle();

        assertEquals(screen.getString(R.string.trimMinLength) + " 0.1s",
                AppRunner.message(AppRunner.latestDialog()).toString());
        assertTrue(runner.started.isEmpty());
    }

    private GifStartEndActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifStartEndActivity.class)
                .putExtra("EXTRA_FILEPATH", gif.getAbsolutePath());
        GifStartEndActivity screen = (GifStartEndActivity) runner.start(intent);
        assertNotNull(screen);
        return screen;
    }


    /** The caption text thread polls once a second, so the screens are waited for, not settled. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        AppRunner.waitFor(condition, 15000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
