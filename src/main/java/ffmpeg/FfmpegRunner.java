package ffmpeg;

import com.obletix.ffmpeg.FfmpegWrapper;

/**
 * The ffmpeg calls of the media loaders and the trim screen, run by FfmpegWrapper. Each run
 * reports its log lines and then its exit code (0 on success) on another thread.
 */
public class FfmpegRunner {

    public interface OutputListener {
        void onOutput(String line);

        void onExit(int returnValue);
    }

    /**
     * The trim screen's listener: the same two reports as OutputListener.
     */
    public interface ProcessListener {
        void onProcessComplete(int exitValue);

        void onShellOutput(String line);
    }

    public interface ProgressCallback {
        void onProgress(int frame, double timeMs);
    }

    /**
     * The render screen's listeners: exit code and log lines, and frame progress.
     */
    public interface OnProcessListener {
        void onComplete(int exitValue);

        void onOutput(String line);
    }

    public interface OnFrameListener {
        void onFrame(int frame, double timeMs);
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

    /**
     * Runs ffmpeg on the input alone; the stream description arrives as log lines.
     */
    public void probeMedia(String input, ProcessListener listener) throws Exception {
        wrapper.getInfo(input, wrap(listener));
    }

    public void extractFrame(String input, String output, String timestamp, ProcessListener listener) throws Exception {
        wrapper.getFrameAtTime(input, output, timestamp, wrap(listener));
    }

    /**
     * One frame at the given time, scaled to width (height follows the aspect ratio).
     */
    public void extractFrame(String input, String output, String timestamp, int width, OutputListener listener) throws Exception {
        wrapper.getFrameAtTimeAndSize(input, output, timestamp, width, wrap(listener));
    }

    /**
     * Copies the audio stream unchanged into output, whose extension must suit its codec.
     */
    public void extractAudio(String input, String output, ProcessListener listener) throws Exception {
        wrapper.getAudio(input, output, wrap(listener));
    }

    /**
     * Cuts by stream copy, keeping the audio; audioKbps matters only when re-encoding.
     */
    public void trimAudioVideo(String input, String output, String start, String duration, int audioKbps,
                               ProcessListener listener) throws Exception {
        wrapper.trim2(input, output, start, duration, wrap(listener));
    }

    /**
     * Cuts by stream copy and drops the audio.
     */
    public void trimVideo(String input, String output, String start, String duration, ProcessListener listener) throws Exception {
        wrapper.trim2removeAudio(input, output, start, duration, wrap(listener));
    }

    /**
     * Cuts by re-encoding both streams (libx264, aac at audioKbps) to the given size.
     */
    public void transcodeClip(String input, String output, String start, String duration, int width, int height,
                              int audioKbps, ProcessListener listener) throws Exception {
        wrapper.trimReencodeVideoAndAudio(input, output, start, duration, width, height, audioKbps, wrap(listener));
    }

    /**
     * Cuts by re-encoding to the given size and drops the audio.
     */
    public void transcodeVideoOnly(String input, String output, String start, String duration, int width, int height,
                                   ProcessListener listener) throws Exception {
        wrapper.trimReencodeVideoRemoveAudio(input, output, start, duration, width, height, wrap(listener));
    }

    /**
     * Stops this runner's ffmpeg run; it then completes with 255.
     */
    public void destroyProcess() {
        wrapper.cancelProcess();
    }

    /**
     * Writes image-0001.jpeg and so on, prefixed by outputPrefix, scaled to width (height by
     * aspect ratio) at fps; quality is the JPEG -q:v value (lower is better).
     */
    public void extractFrames(String input, String outputPrefix, int width, float fps, int quality,
                              OnProcessListener listener, OnFrameListener frameListener) throws Exception {
        wrapper.getFramesForSizeFpsFloat(input, outputPrefix, width, fps, quality, wrap(listener), stats(frameListener));
    }

    /**
     * Encodes the numbered frames of pattern (e.g. dir/image-%4d.jpeg) to an H.264 yuv420p MP4.
     */
    public void encodeVideo(String output, String pattern, int fps, int rotation,
                            OnProcessListener listener, OnFrameListener frameListener) throws Exception {
        wrapper.makeVideoFromFrames(output, pattern, fps, rotation, wrap(listener), stats(frameListener));
    }

    /**
     * The GIF render screen's encode: the numbered frames of pattern to an H.264 MP4 at fps.
     */
    public void run(String output, String pattern, int fps, int rotation,
                    ProcessListener listener, final ProgressCallback callback) throws Exception {
        wrapper.makeVideoFromFrames(output, pattern, fps, rotation, wrap(listener), callback == null ? null : new FfmpegWrapper.StatsCallBack() {
            @Override
            public void progress(int frames, int time) {
                callback.onProgress(frames, time);
            }
        });
    }

    /**
     * Muxes the video with the audio file by stream copy.
     */
    public void mergeAudio(String video, String audio, String output, int startMs, OnProcessListener listener) throws Exception {
        wrapper.addAudio(video, audio, output, startMs, wrap(listener));
    }

    /**
     * Re-times the audio of input by speedIndex (0 quarter, 1 half, 2 same, 3 double, 4 four times).
     */
    public void extractAudio(String input, String output, int speedIndex, int audioKbps, OnProcessListener listener) throws Exception {
        wrapper.changeAudioSpeed(input, output, speedIndex, audioKbps, wrap(listener));
    }

    private static FfmpegWrapper.StatsCallBack stats(final OnFrameListener frameListener) {
        if (frameListener == null) {
            return null;
        }
        return new FfmpegWrapper.StatsCallBack() {
            @Override
            public void progress(int frames, int time) {
                frameListener.onFrame(frames, time);
            }
        };
    }

    private static FfmpegWrapper.ShellCallback02 wrap(final OnProcessListener listener) {
        return new FfmpegWrapper.ShellCallback02() {
            @Override
            public void shellOut(String msg) {
                listener.onOutput(msg);
            }

            @Override
            public void processComplete(int exitValue) {
                listener.onComplete(exitValue);
            }
        };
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

    private static FfmpegWrapper.ShellCallback02 wrap(final ProcessListener listener) {
        return new FfmpegWrapper.ShellCallback02() {
            @Override
            public void shellOut(String msg) {
                listener.onShellOutput(msg);
            }

            @Override
            public void processComplete(int exitValue) {
                listener.onProcessComplete(exitValue);
            }
        };
    }
}
