/*
 * Exercises FfmpegWrapper on a real one-second video that the machine's ffmpeg makes before each
 * test. A Recorder serves as both the shell callback and the statistics callback. Log lines,
 * progress and the exit code arrive on other threads, so the tests block on a latch for completion
 * and then poll for log text and statistics. One test extracts frames and checks the command echo,
 * the log, the statistics and the output file; the other reads a missing input and expects a
 * non-zero code and the error text.
 */
package com.obletix.ffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs FfmpegWrapper against the mobile-ffmpeg stand-in (stubs/), which starts the machine's
 * ffmpeg binary (system property mobileffmpeg.binary, default "ffmpeg" on PATH).
 */
@RunWith(RobolectricTestRunner.class)
public class FfmpegWrapperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File video;

    /** Collects what FfmpegWrapper reports; lines, progress and completion come on other threads. */
    private static class Recorder implements FfmpegWrapper.ShellCallback02, FfmpegWrapper.StatsCallBack {
        /**
         * Copy-on-write lists because callbacks add from worker threads while the test thread
         * reads and streams them.
         */
        final List<String> lines = new CopyOnWriteArrayList<>();
        final List<int[]> progress = new CopyOnWriteArrayList<>();
        /**
         * Counted down once by processComplete; await blocks on it.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * MIN_VALUE means no exit code has arrived yet; volatile so the value written on the
         * callback thread is seen by the test thread.
         */
        volatile int rc = Integer.MIN_VALUE;

        @Override public void shellOut(String msg) { lines.add(msg); }
        @Override public void processComplete(int exitValue) { rc = exitValue; done.countDown(); }
        @Override public void progress(int frames, int time) { progress.add(new int[] {frames, time}); }

        boolean logged(String part) {
            return lines.stream().anyMatch(l -> l.contains(part));
        }

        int await() throws InterruptedException {
            // Gives up after 60 seconds instead of hanging the run if completion is never
            // reported.
            assertTrue("ffmpeg did not finish", done.await(60, TimeUnit.SECONDS));
            return rc;
        }
    }

    /**
     * Polls the condition every 20 ms for up to 10 seconds and fails with the given description
     * once the deadline passes.
     */
    private static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Before
    public void makeVideo() throws Exception {
        video = new File(tmp.getRoot(), "in.mp4");
        // A lavfi test pattern at 10 fps for 1 second and 64x64; only errors are logged and output
        // is discarded so the pipe cannot fill and block the process.
        Process p = new ProcessBuilder(System.getProperty("mobileffmpeg.binary", "ffmpeg"),
                "-nostdin", "-loglevel", "error", "-f", "lavfi",
                "-i", "testsrc=duration=1:size=64x64:rate=10", video.getPath())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals("making the test video", 0, p.waitFor());
    }

    @Test
    public void extractsFramesWithLogAndStatistics() throws Exception {
        File frames = tmp.newFolder("frames");
        Recorder r = new Recorder();

        // The output folder ends with a separator so the wrapper's own file names, such as
        // image-0001.jpeg, land inside it.
        new FfmpegWrapper().getFramesForSizeFpsFloat(video.getPath(), frames.getPath() + File.separator,
                32, 5f, 5, r, r);

        assertEquals(0, r.await());
        // The first line is the command echo, sent before ffmpeg starts.
        assertTrue(r.lines.get(0).contains("-f image2"));
        waitUntil("banner and end of log", () -> r.logged("ffmpeg version") && r.logged("video:"));
        // Index 0 is skipped because the echo is checked on its own; every later log line must
        // keep its newline.
        for (String line : r.lines.subList(1, r.lines.size())) {
            assertTrue("log line without newline: " + line, line.endsWith("\n"));
        }
        // Statistics count only once a report has both a positive frame count and a positive time.
        waitUntil("statistics", () -> r.progress.stream().anyMatch(p -> p[0] > 0 && p[1] > 0));
        assertTrue(new File(frames, "image-0001.jpeg").isFile());
    }

    @Test
    public void failingCommandGivesNonZeroCode() throws Exception {
        Recorder r = new Recorder();

        new FfmpegWrapper().getFrameAtTime(new File(tmp.getRoot(), "missing.mp4").getPath(),
                new File(tmp.getRoot(), "out.jpeg").getPath(), "00:00:00.500", r);

        // Only non-zero is required, since the exact code for a missing input comes from ffmpeg.
        assertNotEquals(0, r.await());
        waitUntil("error message", () -> r.logged("No such file"));
    }
}
