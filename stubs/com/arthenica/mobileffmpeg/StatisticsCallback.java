// Stand-in for mobile-ffmpeg's StatisticsCallback: runs the machine's ffmpeg binary instead of the
// bundled library; this interface receives the values parsed from ffmpeg's progress lines.
package com.arthenica.mobileffmpeg;

public interface StatisticsCallback {
    void apply(Statistics statistics);
}
