// Stand-in for mobile-ffmpeg's ExecuteCallback: runs the machine's ffmpeg binary instead of the
// bundled library; this interface is told the execution id and exit code when a run ends.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {
    /** Called once per FFmpeg.executeAsync run, on that run's background thread. 255 = cancelled. */
    void apply(long executionId, int returnCode);
}
