// Stand-in for the old org.ffmpeg.android FfmpegController: runs the machine's ffmpeg binary
// (through the mobile-ffmpeg stand-in's FFmpeg class, so the "mobileffmpeg.binary" property
// applies). Every operation runs on the calling thread: callback.shellOut gets the command, then
// each stderr line ending in "\n", then callback.processComplete gets the exit code.
package org.ffmpeg.android;

import android.content.Context;

import com.arthenica.mobileffmpeg.FFmpeg;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FfmpegController {

    /** Both arguments are ignored; nothing is installed, the binary must already exist. */
    public FfmpegController(Context context, File fileTemp) throws IOException {
    }

    /** Stops every running ffmpeg process started through the stand-ins (they report 255). */
    public static void cancelLastProcess() {
        FFmpeg.cancel();
    }

    /** Same as cancelLastProcess. */
    public void cancelProcess() {
        FFmpeg.cancel();
    }

    public void testExec(ShellUtils.ShellCallback callback) {
        run(callback, "-version");
    }

    /** Without an output file ffmpeg prints the stream details and exits non-zero. */
    public void getInfo(String input, ShellUtils.ShellCallback callback) {
        run(callback, "-i", input);
    }

    /** Writes prefix + "image-0001.jpeg", ... at fps, width given, height from the aspect ratio. */
    public void getFramesForSizeFpsFloat(String input, String prefix, int width, float fps, int quality, ShellUtils.ShellCallback callback) {
        run(callback, "-i", input, "-r", String.valueOf(fps), "-f", "image2", "-vf", "scale=" + width + ":-1",
                "-q:v", String.valueOf(quality), prefix + "image-%4d.jpeg");
    }

    public void getFramesForSizeFpsFloat(String input, String prefix, int width, int height, float fps, int quality, ShellUtils.ShellCallback callback) {
        run(callback, "-i", input, "-r", String.valueOf(fps), "-f", "image2", "-s", width + "x" + height,
                "-q:v", String.valueOf(quality), prefix + "image-%4d.jpeg");
    }

    /** Like getFramesForSizeFpsFloat, limited to duration from start (times as HH:mm:ss.SSS). */
    public void getFramesAtTimeForDuration(String input, String prefix, int width, float fps, String start, String duration, ShellUtils.ShellCallback callback) {
        run(callback, "-ss", start, "-i", input, "-t", duration, "-r", String.valueOf(fps), "-f", "image2",
                "-vf", "scale=" + width + ":-1", prefix + "image-%4d.jpeg");
    }

    public void getFrameAtTime(String input, String output, String at, ShellUtils.ShellCallback callback) {
        run(callback, "-ss", at, "-i", input, "-frames:v", "1", output);
    }

    public void getFrameAtTimeAndSize(String input, String output, String at, int width, ShellUtils.ShellCallback callback) {
        run(callback, "-ss", at, "-i", input, "-frames:v", "1", "-vf", "scale=" + width + ":-1", output);
    }

    public void trim2(String input, String output, String at, String duration, ShellUtils.ShellCallback callback) {
        run(callback, "-ss", at, "-i", input, "-t", duration, "-c:v", "copy", "-c:a", "copy", output);
    }

    public void trim2removeAudio(String input, String output, String at, String duration, ShellUtils.ShellCallback callback) {
        run(callback, "-ss", at, "-i", input, "-t", duration, "-c:v", "copy", "-an", output);
    }

    public void trimReencodeVideoAndAudio(String input, String output, String at, String duration, int width, int height, int audioKbps, ShellUtils.ShellCallback callback) {
        run(callback, "-ss", at, "-i", input, "-s", width + "x" + height, "-t", duration, "-c:v", "libx264",
                "-c:a", "aac", "-b:a", audioKbps + "k", output);
    }

    public void trimReencodeVideoRemoveAudio(String input, String output, String at, String duration, int width, int height, ShellUtils.ShellCallback callback) {
        run(callback, "-ss", at, "-i", input, "-s", width + "x" + height, "-t", duration, "-c:v", "libx264", "-an", output);
    }

    /** Copies the audio stream unchanged into output. */
    public void getAudio(String input, String output, ShellUtils.ShellCallback callback) {
        run(callback, "-i", input, "-vn", "-acodec", "copy", output);
    }

    /** Audio from start for duration, encoded as output's extension says (.aac, .mp3). */
    public void getAudioForDuration(String input, String output, String start, String duration, ShellUtils.ShellCallback callback) {
        run(callback, "-ss", start, "-i", input, "-t", duration, "-vn", output);
    }

    /**
     * Muxes video and audio by stream copy. A 0 in the int argument (ADTS AAC audio, or no start
     * offset) adds the aac_adtstoasc filter that MP4 needs; any other value does not.
     */
    public void addAudio(String video, String audio, String output, int aacOrOffset, ShellUtils.ShellCallback callback) {
        List<String> args = new ArrayList<>(Arrays.asList("-i", video, "-i", audio, "-map", "0", "-map", "1", "-codec", "copy"));
        if (aacOrOffset == 0) {
            args.addAll(Arrays.asList("-bsf:a", "aac_adtstoasc"));
        }
        args.add(output);
        run(callback, args.toArray(new String[0]));
    }

    /** index 0 = 0.25x, 1 = 0.5x, 3 = 2x, 4 = 4x, other = unchanged; audioBitrate in kbit/s if above 0. */
    public void changeAudioSpeed(String input, String output, int index, int audioBitrate, ShellUtils.ShellCallback callback) {
        String[] tempo = {"atempo=0.5,atempo=0.5", "atempo=0.5", null, "atempo=2.0", "atempo=2.0,atempo=2.0"};
        List<String> args = new ArrayList<>(Arrays.asList("-i", input));
        if (index >= 0 && index < tempo.length && tempo[index] != null) {
            args.addAll(Arrays.asList("-filter:a", tempo[index]));
        }
        if (audioBitrate > 0) {
            args.addAll(Arrays.asList("-b:a", audioBitrate + "k"));
        }
        args.addAll(Arrays.asList("-vn", output));
        run(callback, args.toArray(new String[0]));
    }

    /** framePattern is an image2 pattern such as dir/image-%4d.jpeg; rotation 0 adds no metadata. */
    public void makeVideoFromFrames(String output, String framePattern, int frameRate, int rotation, ShellUtils.ShellCallback callback) {
        List<String> args = new ArrayList<>(Arrays.asList("-framerate", String.valueOf(frameRate), "-i", framePattern,
                "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2", "-c:v", "libx264", "-pix_fmt", "yuv420p"));
        if (rotation != 0) {
            args.addAll(Arrays.asList("-metadata:s:v:0", "rotate=" + rotation));
        }
        args.add(output);
        run(callback, args.toArray(new String[0]));
    }

    private static void run(final ShellUtils.ShellCallback callback, String... args) {
        callback.shellOut("ffmpeg " + String.join(" ", args));
        int rc = FFmpeg.execute(args, message -> callback.shellOut(message.getText()));
        callback.processComplete(rc);
    }
}
