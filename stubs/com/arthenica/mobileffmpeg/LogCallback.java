// Stand-in for mobile-ffmpeg's LogCallback: runs the machine's ffmpeg binary instead of the
// bundled library; this interface receives each stderr line of the run.
package com.arthenica.mobileffmpeg;

public interface LogCallback {
    void apply(LogMessage message);
}
