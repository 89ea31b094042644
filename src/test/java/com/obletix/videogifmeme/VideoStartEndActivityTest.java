/*
 * Tests of the video trim screen, each run on a clip that ffmpeg makes in a temporary folder. The
 * open() helper feeds the platform retriever the clip's stored size, then starts the screen
 * through AppRunner, which records every intent the screen starts. setUp installs a player info
 * provider that looks files up by path each time it is asked, so trimmed outputs made during a
 * test are found too. After a click that starts background work, the tests call settle before
 * reading the runner's started list or EditorConfig.
 */
package com.obletix.videogifmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import app.color.store.EditorConfig;
import app.editor.WorkPaths;
import app.util.LicenseChecker;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The video trim screen on real videos made by ffmpeg: the probe, the frame previews, the trim and
 * the audio extraction run through the app's ffmpeg runner and the machine's ffmpeg. Robolectric's
 * MediaPlayer and MediaMetadataRetriever decode nothing, so they are told each file's facts as
 * ffprobe reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoStartEndActivityTest {
    /**
     * Starts the screen, sets times on it, and collects the intents it starts in started. Each
     * test gets a fresh runner.
     */
    private final AppRunner runner = new AppRunner();
    private File dir;

    @Before
    public void setUp() throws Exception {
        // Fresh folder for each test's generated videos.
        dir = Files.createTempDirectory("videos").toFile();
        // As the splash screen leaves it after a passed check.
        LicenseChecker.setChecked(true);
        // The platform's player reports each file's duration as ffprobe reads it, trimmed files included.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The file list is read on every lookup, because trim outputs appear only after the
            // trim finishes.
            for (File file : knownFiles()) {
                // Matches the player's source against a DataSource built from the file's path
                // parsed as a Uri.
                if (source.equals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.getPath())))) {
                    try {
                        // Converts ffprobe's duration in seconds to rounded milliseconds. For
                        // example, 1.0067 s becomes 1007.
                        return new ShadowMediaPlayer.MediaInfo((int) Math.round(probe(file, "format=duration") * 1000), 0);
                    } catch (Exception e) {
                        // The provider lambda cannot throw checked exceptions, so the ffprobe
                        // failure is wrapped.
                        throw new IllegalArgumentException(e);
                    }
                }
            }
            // A source outside the known folders fails loudly instead of getting a made-up
            // duration.
            throw new IllegalArgumentException("no such file");
        });
    }

    @After
    public void tearDown() {
        LicenseChecker.setChecked(false);
    }

    @Test
    public void trimFromOneToTwoSecondsGivesAOneSecondClipAndItsAudio() throws Exception {
        File clip = makeVideo("clip.mp4", "testsrc=size=320x240:rate=25", 3, "");
        VideoStartEndActivity screen = open(clip);

        // The probe: size from the platform, audio codec and bit rate and frame rate from ffmpeg's report.
        EditorConfig state = EditorConfig.getInstance(false);
        assertEquals(320, state.width);
        assertEquals(240, state.height);
        assertEquals(0, state.lastIndex);
        // The screen stores the audio stream's bit rate in kbit/s here. For example, 128000 bit/s
        // becomes 128.
        assertEquals((int) (probe(clip, "stream=bit_rate", "a:0") / 1000), state.fontSize);
        assertFalse(state.unsupportedFormat);
        assertNotNull(((ImageView) screen.findViewById(R.id.frameImage)).getDrawable());
        assertTrue(screen.findViewById(R.id.rangeSeekBar).isEnabled());
        // The end label starts at the clip's full three seconds.
        assertEquals("3.00s", AppRunner.text(screen, R.id.endTimeText));

        // From 1.00 s to 2.00 s, so both the start label and the duration read 1.00s.
        runner.setTime(screen, R.id.startTimeText, 1, 0);
        runner.setTime(screen, R.id.endTimeText, 2, 0);
        assertEquals("1.00s", AppRunner.text(screen, R.id.startTimeText));
        assertEquals("1.00s", AppRunner.text(screen, R.id.durationText));

        screen.findViewById(R.id.nextStep).performClick();
        // Next first asks for confirmation, and this accepts it.
        AppRunner.clickOk();
        runner.settle();

        // The caption screen is the last intent started, since earlier intents may also have been
        // recorded.
        Intent caption = runner.started.get(runner.started.size() - 1);
        assertEquals("com.obletix.videogifmeme.VideoCaptionActivity", caption.getComponent().getClassName());
        File trimmed = new File(caption.getStringExtra("EXTRA_FILEPATH"));
        // The trimmed clip is written into the app's trim folder.
        assertEquals(new File(WorkPaths.videoTrimPath(screen)), trimmed.getParentFile().getAbsoluteFile());
        // The trimmed clip must be within a quarter second of one second.
        assertEquals(1.0, probe(trimmed, "format=duration"), 0.25);
        File audio = new File(state.filePath);
        assertTrue(audio.getName().endsWith(".aac"));
        assertTrue(audio.length() > 0);
        // The extracted audio has its own looser tolerance of 0.3 s.
        assertEquals(1.0, probe(audio, "format=duration"), 0.3);
        // The caption screen gets the source's frame rate from the probe.
        assertEquals(25, state.sampleSize);
    }

    @Test
    public void rotationReportedByTheProbeSwapsTheFrameSize() throws Exception {
        // The stored size stays 320x240 with only a 90-degree rotation tag, so the swapped size
        // must come from the screen reading the rotation.
        File clip = makeVideo("turned.mp4", "testsrc=size=320x240:rate=25", 1, "90");
        open(clip);

        EditorConfig state = EditorConfig.getInstance(false);
        assertEquals(240, state.width);
        assertEquals(320, state.height);
    }

    @Test
    public void rotateSwapsTheSizeAndBackAfterAnEditAsksFirst() throws Exception {
        File clip = makeVideo("small.mp4", "testsrc=size=160x120:rate=25", 2, "");
        VideoStartEndActivity screen = open(clip);

        // Rotating swaps the width and height in the shared config.
        shadowOf(screen).clickMenuItem(R.id.menuRotate);
        EditorConfig state = EditorConfig.getInstance(false);
        assertEquals(120, state.width);
        assertEquals(160, state.height);

        // Any edit makes the back button ask before leaving; it finishes the screen only after the
        // positive button.
        runner.setTime(screen, R.id.startTimeText, 0, 50);
        screen.onBackPressed();
        AlertDialog ask = (AlertDialog) AppRunner.latestDialog();
        assertEquals(screen.getString(R.string.discardChanges), AppRunner.message(ask).toString());
        assertFalse(screen.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEndBeforeTheStartIsHeldThereOnTheLabelAndTheBar() throws Exception {
        VideoStartEndActivity screen = open(makeVideo("held.mp4", "testsrc=size=160x120:rate=25", 2, ""));
        runner.setTime(screen, R.id.startTimeText, 1, 0);
        // The end is set before the start, so the label shows the start time while the bar's max
        // holds the value passed, 50.
        runner.setTime(screen, R.id.endTimeText, 0, 50);

        assertEquals("1.00s", AppRunner.text(screen, R.id.endTimeText));
        assertEquals(50, ((RangeSeekBar<?>) screen.findViewById(R.id.rangeSeekBar)).getSelectedMaxValue().intValue());
    }

    @Test
    public void selectionUnderHalfASecondIsRefused() throws Exception {
        File clip = makeVideo("short.mp4", "testsrc=size=160x120:rate=25", 3, "");
        VideoStartEndActivity screen = open(clip);
        runner.setTime(screen, R.id.startTimeText, 1, 0);
        // The selection from 1.00 s to 1.30 s is 0.30 s long, which is under the 0.5 s minimum.
        runner.setTime(screen, R.id.endTimeText, 1, 30);

        screen.findViewById(R.id.nextStep).performClick();
        AppRunner.clickOk();
        runner.settle();

        assertEquals(screen.getString(R.string.trimMinLength) + " 0.5s",
                AppRunner.message(AppRunner.latestDialog()).toString());
        assertTrue(runner.started.isEmpty());
        // A refused selection starts no trim process and no next screen.
        assertNull(screen.trimProcess);
    }

    @Test
    public void cancellingTheProgressDialogStopsTheRunningFfmpeg() throws Exception {
        // "Always re-encode" makes the trim a slow libx264 run.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("forceTrim", true).commit();
        // A long 640x480 clip keeps the forced libx264 encode running long enough for the test to
        // catch it.
        File clip = makeVideo("long.mp4", "testsrc=size=640x480:rate=25", 40, "");
        VideoStartEndActivity screen = open(clip);

        screen.findViewById(R.id.nextStep).performClick();
        AppRunner.clickOk();
        shadowOf(Looper.getMainLooper()).idle();
        ProcessHandle encoder = null;
        // Polls every 20 ms, for up to 10 s, for a child process that was given libx264.
        long end = System.currentTimeMillis() + 10000;
        while (encoder == null && System.currentTimeMillis() < end) {
            encoder = runningFfmpeg("libx264");
            Thread.sleep(20);
        }
        assertNotNull(encoder);

        Dialog progress = AppRunner.latestDialog();
        assertEquals(screen.getString(R.string.trimProgressMessage), AppRunner.message(progress).toString());
        ((AlertDialog) progress).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The get throws a TimeoutException if ffmpeg has not exited within 5 s of the cancel.
        assertTrue(encoder.onExit().get(5, java.util.concurrent.TimeUnit.SECONDS) != null);
        runner.settle();

        assertFalse(encoder.isAlive());
        assertTrue(screen.cancelled);
        assertNull(screen.trimProcess);
        assertTrue(runner.started.isEmpty());
        assertFalse(progress.isShowing());
    }

    private VideoStartEndActivity open(File clip) throws Exception {
        // These are the stored stream width and height, without any rotation applied.
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                String.valueOf((int) probe(clip, "stream=width", "v:0")));
        ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                String.valueOf((int) probe(clip, "stream=height", "v:0")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoStartEndActivity.class)
                .putExtra("EXTRA_FILEPATH", clip.getAbsolutePath());
        // AppRunner builds the activity from the intent and keeps track of what it starts.
        Activity screen = runner.start(intent);
        return (VideoStartEndActivity) screen;
    }


    /**
     * Collects the generated videos and the trim outputs. listFiles gives null for a missing
     * folder, which is skipped.
     */
    private List<File> knownFiles() {
        List<File> files = new ArrayList<>();
        File[] made = dir.listFiles();
        File[] trimmed = new File(WorkPaths.videoTrimPath(RuntimeEnvironment.getApplication())).listFiles();
        for (File[] list : new File[][]{made, trimmed}) {
            if (list != null) {
                files.addAll(java.util.Arrays.asList(list));
            }
        }
        return files;
    }

    /** A test video with a sine tone; rotation, if given, is stored as the display rotation. */
    private File makeVideo(String name, String source, int seconds, String rotation) throws Exception {
        File file = new File(dir, name);
        // -t limits the endless lavfi test sources. -g 5 puts a keyframe every 5 frames, which is
        // 0.2 s at 25 fps.
        List<String> cmd = new ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-nostdin", "-v", "error",
                "-f", "lavfi", "-i", source, "-f", "lavfi", "-i", "sine=frequency=440:sample_rate=44100",
                "-t", String.valueOf(seconds), "-c:v", "libx264", "-preset", "ultrafast", "-g", "5",
                "-pix_fmt", "yuv420p", "-c:a", "aac"));
        cmd.add(file.getAbsolutePath());
        TestFiles.run(cmd.toArray(new String[0]));
        // An empty rotation means the plain clip is returned as it is.
        if (!rotation.isEmpty()) {
            // The mp4 muxer turns the rotate tag into a display matrix on a stream copy.
            File turned = new File(dir, "turned-" + name);
            // The rotation is added by a second stream-copy pass that writes a separate file.
            TestFiles.run("ffmpeg", "-y", "-nostdin", "-v", "error", "-i", file.getAbsolutePath(),
                    "-c", "copy", "-metadata:s:v:0", "rotate=" + rotation, turned.getAbsolutePath());
            return turned;
        }
        return file;
    }

    /** One number ffprobe reads from the file, e.g. "format=duration" or "stream=width" of stream "v:0". */
    private static double probe(File file, String entry, String... stream) throws Exception {
        List<String> cmd = new ArrayList<>(java.util.Arrays.asList("ffprobe", "-v", "error", "-show_entries", entry,
                "-of", "default=noprint_wrappers=1:nokey=1"));
        if (stream.length > 0) {
            cmd.addAll(java.util.Arrays.asList("-select_streams", stream[0]));
        }
        cmd.add(file.getAbsolutePath());
        // nokey prints bare values one per line, and only the first line is parsed as a number.
        return Double.parseDouble(TestFiles.run(cmd.toArray(new String[0])).trim().split("\n")[0]);
    }

    private static ProcessHandle runningFfmpeg(String argument) {
        // Searches every live process started under this JVM for one whose argument list contains
        // the given argument. If the OS hides a process's arguments, that process does not match.
        Optional<ProcessHandle> found = ProcessHandle.current().descendants()
                .filter(h -> h.isAlive() && h.info().arguments().map(a -> java.util.Arrays.asList(a).contains(argument)).orElse(false))
                .findFirst();
        return found.orElse(null);
    }
}
