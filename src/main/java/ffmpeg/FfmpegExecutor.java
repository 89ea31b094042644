package ffmpeg;

import com.obletix.ffmpeg.FfmpegWrapper;

/**
 * Stops whatever ffmpeg run is still going.
 */
public abstract class FfmpegExecutor {

    public static void destroyProcess() {
        new FfmpegWrapper().cancelProcess();
    }
}
