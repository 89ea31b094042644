// Stand-in for the old org.ffmpeg.android ShellUtils: runs the machine's ffmpeg binary (through
// the mobile-ffmpeg stand-in's FFmpeg class); only the callback type the project uses is here.
package org.ffmpeg.android;

public class ShellUtils {
    private ShellUtils() {
    }

    public interface ShellCallback {
        /** One output line (the command first, then each ffmpeg stderr line ending in "\n"). */
        void shellOut(String shellLine);

        /** The exit code; 255 means cancelled. */
        void processComplete(int exitValue);
    }
}
