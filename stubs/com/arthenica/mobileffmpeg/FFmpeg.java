// Stand-in for mobile-ffmpeg's FFmpeg: runs the machine's ffmpeg binary instead of the bundled
// library. The binary is the system property "mobileffmpeg.binary" (default "ffmpeg", found on
// PATH). It is started by ProcessBuilder without a shell, stdin comes from /dev/null, stdout is
// discarded, and every stderr line (banner included, progress lines split at '\r') goes to
// Config's log callback with "\n" appended; progress lines also go to its statistics callback.
package com.arthenica.mobileffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {
    /** What a cancelled run reports (ffmpeg itself also exits 255 on SIGTERM). */
    static final int CANCELLED = 255;

    private static final AtomicLong nextExecutionId = new AtomicLong(1);
    private static final Map<Long, Process> running = new ConcurrentHashMap<>();
    private static final Set<Long> cancelled = ConcurrentHashMap.newKeySet();

    private FFmpeg() {
    }

    /** Runs ffmpeg with these arguments (no program name) on this thread; returns its exit code. */
    public static int execute(String[] arguments) {
        return run(nextExecutionId.getAndIncrement(), arguments, null);
    }

    /**
     * Starts ffmpeg on a new thread and returns at once with the run's id; the callback gets
     * (id, exit code) on that thread when ffmpeg has ended.
     */
    public static long executeAsync(final String[] arguments, final ExecuteCallback callback) {
        final long id = nextExecutionId.getAndIncrement();
        Thread thread = new Thread(() -> {
            int rc = run(id, arguments, null);
            if (callback != null) {
                callback.apply(id, rc);
            }
        }, "mobile-ffmpeg-standin-" + id);
        thread.start();
        return id;
    }

    /** Stops every running ffmpeg process; each reports 255. */
    public static void cancel() {
        for (Long id : running.keySet()) {
            cancel(id);
        }
    }

    /** Stops the run with this id, if it is still going; it reports 255. */
    public static void cancel(long executionId) {
        Process process;
        synchronized (running) {
            if (executionId <= 0 || executionId >= nextExecutionId.get()) {
                return;
            }
            cancelled.add(executionId);
            process = running.get(executionId);
        }
        if (process != null) {
            // SIGTERM through the handle: unlike Process.destroy() it leaves the stderr pipe open,
            // so ffmpeg's last lines ("Exiting normally, received signal 15.") are still read.
            process.toHandle().destroy();
        }
    }

    /**
     * Not in mobile-ffmpeg: runs on this thread like execute, but sends the stderr lines only to
     * lineCallback (not to Config's callbacks). Used by the org.ffmpeg.android stand-in.
     */
    public static int execute(String[] arguments, LogCallback lineCallback) {
        return run(nextExecutionId.getAndIncrement(), arguments, lineCallback);
    }

    private static int run(long id, String[] arguments, LogCallback override) {
        List<String> command = new ArrayList<>();
        command.add(System.getProperty("mobileffmpeg.binary", "ffmpeg"));
        command.addAll(Arrays.asList(arguments));
        ProcessBuilder builder = new ProcessBuilder(command)
                .redirectInput(new File("/dev/null"))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD);
        Config.commandStarted(id);
        Process process;
        try {
            synchronized (running) {
                if (cancelled.remove(id)) {
                    return CANCELLED;
                }
                process = builder.start();
                running.put(id, process);
            }
        } catch (IOException e) {
            Config.log(id, "cannot run " + command.get(0) + ": " + e.getMessage() + "\n", override);
            return 1;
        }
        try {
            try (BufferedReader err = new BufferedReader(
                    new InputStreamReader(process.getErrorStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = err.readLine()) != null) {
                    Config.log(id, line + "\n", override);
                }
            } catch (IOException e) {
                Config.log(id, "error reading ffmpeg output: " + e.getMessage() + "\n", override);
            }
            int rc = process.waitFor();
            return cancelled.contains(id) ? CANCELLED : rc;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return CANCELLED;
        } finally {
            running.remove(id);
            if (process.isAlive()) {
                process.destroyForcibly();
            }
            cancelled.remove(id);
        }
    }
}
