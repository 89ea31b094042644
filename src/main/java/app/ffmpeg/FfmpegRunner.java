package app.ffmpeg;

import com.obletix.ffmpeg.FfmpegWrapper;

/**
 * The ffmpeg calls of the media loaders, run by FfmpegWrapper. Each run reports its log lines
 * and then its exit code (0 on success) on another thread.
 */
public class FfmpegRunner {

    public interface OutputListener {
        void onOutput(String line);

        void onExit(int returnValue);
    }

    public interface ProgressCallback {
        void onProgress(int frame, double timeMs);
    }

    private final FfmpegWrapper wrapper = new FfmpegWrapper();

    /**
     * Writes image-0001.jpeg, image-0002.jpeg and so on, prefixed by outputPrefix, at the given
     * size and frame rate; quality is the JPEG -q:v value (lower is better).
     */
    public void extractFrames(String input, String outputPrefix, int width, int height, float fps, int quality,
                              OutputListener listener, final ProgressCallback callback) throws Exception {
        FfmpegWrapper.StatsCallBack stats = null;
        if (callback != null) {
            stats = new FfmpegWrapper.StatsCallBack() {
                @Override
                public void progress(int frames, int time) {
                    callback.onProgress(frames, time);
                }
            };
        }
        wrapper.getFramesForSizeFpsFloat(input, outputPrefix, width, height, fps, quality, wrap(listener), stats);
    }

    public void extractSingleFrame(String input, String output, String timestamp, OutputListener listener) throws Exception {
        wrapper.getFrameAtTime(input, output, timestamp, wrap(listener));
    }

    /**
     * Runs ffmpeg on the input alone; the stream description arrives as log lines.
     */
    public void probeInfo(String input, OutputListener listener) throws Exception {
        wrapper.getInfo(input, wrap(listener));
    }

    /**
     * Cuts by stream copy and drops the audio.
     */
    public void trim(String input, String output, String start, String duration, OutputListener listener) throws Exception {
        wrapper.trim2removeAudio(input, output, start, duration, wrap(listener));
    }

    /**
     * Cuts by re-encoding to the given size and drops the audio.
     */
    public void trimAndScale(String input, String output, String start, String duration, int width, int height,
                             OutputListener listener) throws Exception {
        wrapper.trimReencodeVideoRemoveAudio(input, output, start, duration, width, height, wrap(listener));
    }

    public void cancel() {
        wrapper.cancelProcess();
    }

    private static FfmpegWrapper.ShellCallback02 wrap(final OutputListener listener) {
        return new FfmpegWrapper.ShellCallback02() {
            @Override
            public void shellOut(String msg) {
                listener.onOutput(msg);
            }

            @Override
            public void processComplete(int exitValue) {
                listener.onExit(exitValue);
            }
        };
    }
}
