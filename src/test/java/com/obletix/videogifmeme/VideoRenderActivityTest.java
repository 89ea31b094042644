/*
 * End-to-end tests of the render and preview screens. Each test builds activities with
 * Robolectric, clicks their buttons, polls until the background work has started the next screen
 * or written a file, and then checks the output with ffprobe or ffmpeg run as outside processes.
 * Settings pass between the screens through the EditorConfig singleton. Tests change its fields
 * after the caption editor's Next and before render(), because the render screen is only built
 * inside render().
 */
package com.obletix.videogifmeme;

import static com.obletix.videogifmeme.TestFiles.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import app.color.store.EditorConfig;
import app.color.store.OverlayElement;
import app.editor.WorkPaths;
import app.util.LicenseChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * A captioned meme out of a short ffmpeg-made video: the caption editor leaves one red caption in
 * EditorConfig, the render screen burns it into the frames and encodes an MP4 or a GIF with the
 * machine's ffmpeg, and the preview screen saves and shares the result. Robolectric's MediaPlayer
 * decodes nothing, so it is told each file's duration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoRenderActivityTest {
    /**
     * Per-test temporary folder that holds the source clip and any audio file made from it.
     */
    private File dir;
    private File clip;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("render").toFile();
        // A black clip, so red appears in a frame only where the caption was drawn.
        clip = TestFiles.trimmedClip(dir, "color=c=black:size=320x240:rate=25");
    }

    @After
    public void tearDown() {
        // The license flag is static, so it is cleared to keep one test's setting out of the next.
        LicenseChecker.setChecked(false);
    }

    private static void idle() {
        // Robolectric holds main-thread work until it is run, so posted click handlers and dialogs
        // only take effect after this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        // Passes the condition and a limit in milliseconds to AppRunner's polling wait; background
        // threads keep running while it waits.
        AppRunner.waitFor(condition, millis);
    }

    /** The caption editor with one caption, "MEME", made red; Next gives the render screen's intent. */
    private Intent captionedIntent() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCaptionActivity.class)
                .putExtra("EXTRA_FILEPATH", clip.getAbsolutePath());
        VideoCaptionActivity editor = Robolectric.buildActivity(VideoCaptionActivity.class, intent).setup().get();
        AppRunner.addCaption(editor, "MEME");
        editor.findViewById(R.id.buttonNext).performClick();
        // Next starts the render screen from background work. The peek does not consume the
        // intent, so it can be polled before getNextStartedActivity takes the intent.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 15000);
        Intent render = shadowOf(editor).getNextStartedActivity();
        // The single caption is the first undo-stack entry. Its colour can still be changed here
        // because the render screen has not been built yet.
        OverlayElement caption = (OverlayElement) EditorConfig.getInstance(false).undoStack.get(0);
        // The caption colour dialog's "Text" tab sets highlightColor: the letters, not the black outline.
        caption.highlightColor = Color.RED;
        return render;
    }

    /** Renders with the screen's own settings and returns the preview intent it starts. */
    private Intent render(Intent intent) throws Exception {
        // Guards that Next led to the render screen and not to some other activity.
        assertEquals(VideoRenderActivity.class.getName(), intent.getComponent().getClassName());
        VideoRenderActivity screen = Robolectric.buildActivity(VideoRenderActivity.class, intent).setup().get();
        screen.findViewById(R.id.layoutNextStep).performClick();
        // A real ffmpeg encode runs behind the click, so the wait allows up to two minutes.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 120000);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoPreViewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview must be told render source 3, the same value openPreview passes when it
        // opens the preview directly.
        assertEquals(3, preview.getIntExtra("EXTRA_RENDER_SOURCE", 0));
        return preview;
    }

    private static String probe(File file, String entries) throws Exception {
        // -count_frames decodes the stream so nb_read_frames holds a real count. csv=p=0 prints
        // the requested fields on one comma-separated line without the section name.
        return run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0", "-show_entries",
                "stream=" + entries, "-of", "csv=p=0", file.getAbsolutePath()).trim();
    }

    /** True when some pixel of the frame at the given time is clearly red. */
    private static boolean hasRed(File file, String time) throws Exception {
        // Decodes the single frame at the given time into raw 24-bit RGB on stdout. ISO-8859-1
        // maps characters 0–255 one-to-one to bytes, so each pixel comes back as three consecutive
        // bytes.
        byte[] rgb = run("ffmpeg", "-v", "error", "-nostdin", "-ss", time, "-i", file.getAbsolutePath(), "-frames:v", "1",
                "-f", "rawvideo", "-pix_fmt", "rgb24", "-").getBytes(StandardCharsets.ISO_8859_1);
        assertTrue(rgb.length > 0);
        // The i + 2 bound skips a trailing partial pixel.
        for (int i = 0; i + 2 < rgb.length; i += 3) {
            int r = rgb[i] & 0xFF, g = rgb[i + 1] & 0xFF, b = rgb[i + 2] & 0xFF;
            // Pure red (255, 0, 0) passes this test. Black (0, 0, 0) fails on r, and white (255,
            // 255, 255) fails on g and b.
            if (r > 150 && g < 90 && b < 90) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void captionedVideoRendersToMp4WithTheCaptionBurnedIn() throws Exception {
        Intent intent = captionedIntent();
        EditorConfig state = EditorConfig.getInstance(false);
        state.frameRate = 10;
        state.playbackSpeed = 2;
        Intent preview = render(intent);

        File mp4 = new File(preview.getStringExtra("EXTRA_FILEPATH"));
        assertTrue(mp4.getName().endsWith(".mp4"));
        String[] facts = probe(mp4, "codec_name,width,height,pix_fmt,nb_read_frames").split(",");
        assertEquals("h264", facts[0]);
        // The MP4 width is the frame size rounded down to even, since yuv420p needs even sides.
        // For example, 321 becomes 320.
        int width = state.computeFrameSize() / 2 * 2;
        assertEquals(width, Integer.parseInt(facts[1]));
        // The height keeps the source's 4:3 ratio and is then evened. A width of 320 gives 320 *
        // 240 / 320 = 240.
        assertEquals(width * 240 / 320 / 2 * 2, Integer.parseInt(facts[2]));
        assertEquals("yuv420p", facts[3]);
        // 2 s at the chosen rate, give or take the first and last frame.
        int frames = Integer.parseInt(facts[4]);
        // At 10 fps this expects 20 frames, and anything from 18 to 22 is accepted.
        int expected = 2 * state.frameRate;
        assertTrue("frames " + frames, frames >= expected - 2 && frames <= expected + 2);
        assertTrue(hasRed(mp4, "0.5"));
        // The source frame has no red, so red in the output can only come from the burned-in
        // caption.
        assertFalse(hasRed(clip, "0.5"));
    }

    @Test
    public void captionedVideoRendersToGifWithTheCaptionColour() throws Exception {
        Intent intent = captionedIntent();
        EditorConfig state = EditorConfig.getInstance(false);
        // With this preset mode the render writes a .gif, as the name check below expects.
        state.setPresetMode(1, 0);
        state.quality = 0;
        state.frameRate = 5;
        state.playbackSpeed = 2;
        Intent preview = render(intent);

        File gif = new File(preview.getStringExtra("EXTRA_FILEPATH"));
        assertTrue(gif.getName().endsWith(".gif"));
        byte[] bytes = Files.readAllBytes(gif.toPath());
        // Every GIF starts with this six-byte signature, so a wrong container fails here before
        // ffprobe runs.
        assertEquals("GIF89a", new String(bytes, 0, 6, StandardCharsets.US_ASCII));
        String[] facts = probe(gif, "codec_name,nb_read_frames").split(",");
        assertEquals("gif", facts[0]);
        int frames = Integer.parseInt(facts[1]);
        // At 5 fps this expects 10 frames, and 8 to 12 are accepted.
        assertTrue("frames " + frames, frames >= 2 * state.frameRate - 2 && frames <= 2 * state.frameRate + 2);
        assertTrue(hasRed(gif, "0.5"));
        // Android's own decoder reads it too.
        Bitmap first = android.graphics.BitmapFactory.decodeFile(gif.getAbsolutePath());
        assertNotNull(first);
        // Unlike the MP4 check, the GIF width is compared with the unrounded frame size.
        assertEquals(state.computeFrameSize(), first.getWidth());
    }

    /** The render screen's intent as the caption editor sends it, here with no captions or stickers. */
    private Intent plainIntent() {
        EditorConfig state = EditorConfig.getInstance(false);
        // The empty layer list leaves the render with no captions or stickers to draw.
        state.startFrame = 2000;
        state.cachedLayers = new java.util.ArrayList();
        return new Intent(RuntimeEnvironment.getApplication(), VideoRenderActivity.class)
                .putExtra("EXTRA_FILEPATH", clip.getAbsolutePath());
    }

    private static double duration(File file, String stream) throws Exception {
        // Reads the duration of one stream only, so the video and audio lengths can be compared
        // separately.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-select_streams", stream, "-show_entries",
                "stream=duration", "-of", "csv=p=0", file.getAbsolutePath()).trim());
    }

    @Test
    public void keptAudioIsRetimedToTheDoubleSpeedVideo() throws Exception {
        EditorConfig state = EditorConfig.getInstance(false);
        // An AAC sine tone made by TestFiles serves as the kept audio track.
        state.filePath = TestFiles.make(dir, "audio.aac", "sine=frequency=440", 2).getAbsolutePath();
        state.lastIndex = 0;
        state.useHighRes = true;
        state.frameRate = 10;
        state.playbackSpeed = 3;
        Intent preview = render(plainIntent());

        // The default is true, so the test also fails if the extra is missing.
        assertFalse(preview.getBooleanExtra("EXTRA_AUDIO_FAIL", true));
        File mp4 = new File(preview.getStringExtra("EXTRA_FILEPATH"));
        double video = duration(mp4, "v:0");
        double audio = duration(mp4, "a:0");
        // Both streams must end up near one second, so the audio was retimed along with the video
        // rather than left at its own length.
        assertTrue("video " + video, video > 0.7 && video < 1.3);
        assertTrue("audio " + audio, audio > 0.7 && audio < 1.3);
    }

    @Test
    public void keepAudioWithoutAnAudioFileGivesTheSilentVideoFlagged() throws Exception {
        EditorConfig state = EditorConfig.getInstance(false);
        // No audio file is set, so keeping audio cannot succeed. The render still has to produce a
        // video and flag the failure.
        state.filePath = null;
        state.useHighRes = true;
        state.frameRate = 10;
        state.playbackSpeed = 2;
        Intent preview = render(plainIntent());

        // The default here is false, so a missing extra fails the test.
        assertTrue(preview.getBooleanExtra("EXTRA_AUDIO_FAIL", false));
        assertTrue(new File(preview.getStringExtra("EXTRA_FILEPATH")).length() > 0);
    }

    @Test
    public void forwardAndReverseDoublesTheFramesAndRepetitionsRepeatThem() throws Exception {
        EditorConfig state = EditorConfig.getInstance(false);
        state.frameRate = 10;
        state.playbackSpeed = 2;
        // Trim offset and length values that, per the frame count below, give forward-then-reverse
        // playback repeated twice.
        state.trimOffset = 2;
        state.trimLength = 1;
        Intent preview = render(plainIntent());

        File mp4 = new File(preview.getStringExtra("EXTRA_FILEPATH"));
        int frames = Integer.parseInt(probe(mp4, "nb_read_frames"));
        // 2 s at 10 fps, forward then back, played twice.
        assertTrue("frames " + frames, frames >= 4 * 18 && frames <= 4 * 22);
    }

    private VideoPreViewActivity openPreview(File file) {
        // Preset mode (0, 0) is the one under which the share test expects a video/mp4 type.
        EditorConfig.getInstance(false).setPresetMode(0, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPreViewActivity.class)
                .putExtra("EXTRA_FILEPATH", file.getAbsolutePath())
                .putExtra("EXTRA_RENDER_SOURCE", 3)
                .putExtra("EXTRA_AUDIO_FAIL", false);
        return Robolectric.buildActivity(VideoPreViewActivity.class, intent).setup().get();
    }

    private static void enterName(String name) {
        // The newest dialog is the name prompt, and its custom view is the text field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void saveWritesTheNamedMp4ToThePublicMoviesFolder() throws Exception {
        VideoPreViewActivity screen = openPreview(clip);
        File saved = new File(WorkPaths.videoMemesExternalPath(screen), "my meme.mp4");
        // Deleting any earlier copy means a matching length below can only come from this save.
        saved.delete();

        screen.findViewById(R.id.saveButton).performClick();
        idle();
        enterName("my meme");
        // The save is a byte copy, so its length must equal the clip's length.
        waitFor(() -> saved.length() == clip.length(), 10000);
    }

    @Test
    public void saveRefusesANameWithInvalidCharacters() throws Exception {
        VideoPreViewActivity screen = openPreview(clip);
        File folder = new File(WorkPaths.videoMemesExternalPath(screen));

        screen.findViewById(R.id.saveButton).performClick();
        idle();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        enterName("bad/name");
        // Gives the background check time to post its error dialog, which the next idle then
        // shows.
        Thread.sleep(300);
        idle();

        // A different newest dialog shows that an error replaced the name prompt.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != nameDialog);
        assertFalse(new File(folder, "bad/name.mp4").exists());
        // Neither the file nor a "bad" subfolder may be created from the slash in the name.
        assertFalse(new File(folder, "bad").exists());
    }

    @Test
    public void shareSendsACopyThroughTheFileProvider() throws Exception {
        VideoPreViewActivity screen = openPreview(clip);

        screen.findViewById(R.id.shareButton).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // The content URI's last path segment names the copy in the internal folder, and the copy
        // must be the same size as the clip.
        File copy = new File(WorkPaths.videomemesInternalPath(screen), uri.getLastPathSegment());
        assertEquals(clip.length(), copy.length());
    }
}
