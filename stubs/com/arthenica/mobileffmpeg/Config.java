// Stand-in for mobile-ffmpeg's Config: runs the machine's ffmpeg binary instead of the bundled
// library; this class holds the global log and statistics callbacks that FFmpeg's runs report to.
// It does not use android.util.Log, which fails outside an Android runtime (or Robolectric).
package com.arthenica.mobileffmpeg;

public class Config {
    private static volatile LogCallback logCallback;
    private static volatile StatisticsCallback statisticsCallback;
    private static volatile Statistics lastReceivedStatistics;
    private static long lastOutputId = -1;
    private static final StringBuilder lastOutput = new StringBuilder();

    private Config() {
    }

    /** Replaces the global log callback (null = none); it is read again for every line. */
    public static void enableLogCallback(LogCallback callback) {
        logCallback = callback;
    }

    /** Replaces the global statistics callback; null turns statistics delivery off. */
    public static void enableStatisticsCallback(StatisticsCallback callback) {
        statisticsCallback = callback;
    }

    /** Forgets the statistics received so far. */
    public static void resetStatistics() {
        lastReceivedStatistics = null;
    }

    /** Writes the whole stderr output of the last started run to System.err; priority is shown only. */
    public static void printLastCommandOutput(int logPriority) {
        String text;
        synchronized (lastOutput) {
            text = lastOutput.toString();
        }
        System.err.print("mobile-ffmpeg stand-in, last command output (priority " + logPriority + "):\n" + text);
    }

    static void commandStarted(long executionId) {
        synchronized (lastOutput) {
            lastOutputId = executionId;
            lastOutput.setLength(0);
        }
    }

    /** One stderr line (already ending in "\n") of run executionId. */
    static void log(long executionId, String text, LogCallback override) {
        synchronized (lastOutput) {
            if (executionId == lastOutputId) {
                lastOutput.append(text);
            }
        }
        try {
            LogCallback callback = override != null ? override : logCallback;
            if (callback != null) {
                callback.apply(new LogMessage(text));
            }
            Statistics statistics = override == null ? Statistics.parse(text.trim()) : null;
            if (statistics != null) {
                lastReceivedStatistics = statistics;
                StatisticsCallback statsCallback = statisticsCallback;
                if (statsCallback != null) {
                    statsCallback.apply(statistics);
                }
            }
        } catch (RuntimeException e) {
            // A failing callback must not stop the run (and leave ffmpeg blocked on a full pipe).
            System.err.println("mobile-ffmpeg stand-in: callback failed: " + e);
        }
    }
}
