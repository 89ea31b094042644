/*
 * Turns video jobs into ffmpeg argument lists and runs them through mobile-ffmpeg. The jobs are
 * frame extraction, single-frame grabs, trims, audio extraction or merging, tempo changes,
 * encoding frames into a video and probing. When useaArthenicaFffmpeg is false, each job goes
 * instead to the FfmpegController held in fmc. Each job method builds its list and hands it to
 * execFfmpegAsync, which echoes the joined command to shellOut, routes library log lines through a
 * ShellWrapper, sends optional statistics to StatsCallBack and passes the return code to
 * processComplete. The id of the running execution is kept in lastExecutionId so cancelProcess can
 * stop it, and the completion callback clears it again.
 */
package com.obletix.ffmpeg;

import android.util.Log;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.obletix.help.TextHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.ffmpeg.android.FfmpegController;
import org.ffmpeg.android.ShellUtils;

public class FfmpegWrapper {
    private static String TAG = "FfmpegWrapper";
    private static String newLineString = "\n";
    /**
     * Chooses the back end in every job method and in cancelProcess; nothing here changes it after
     * class loading.
     */
    private static boolean useaArthenicaFffmpeg = true;
    /**
     * Used only by the non-mobile-ffmpeg branches; it stays null if its constructor throws
     * IOException, because the constructor only prints the trace.
     */
    private FfmpegController fmc = null;
    /**
     * Holds the mobile-ffmpeg execution id of the latest async run, or -1 when none is recorded;
     * it is read and written through the logging accessors.
     */
    private long lastExecutionId = -1;

    /**
     * Receives mobile-ffmpeg statistics as the current video frame number and the statistics time,
     * each update delivered on a freshly started thread.
     */
    public interface StatsCallBack {
        void progress(int frames, int time);
    }

    /**
     * shellOut first gets the full command line and then each complete log line; processComplete
     * gets the ffmpeg return code, where 0 is logged as success and 255 as a user cancel.
     */
    public interface ShellCallback02 {
        void shellOut(String msg);

        void processComplete(int exitValue);
    }

    private StringBuilder sbCallBack = null;

    public FfmpegWrapper() {
        try {
            setLastExecutionId(-1);
            fmc = new FfmpegController(null, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts frames at the given rate into numbered JPEGs. The scale filter with height -1 lets
     * ffmpeg keep the aspect ratio, so width 320 on a 1920x1080 source gives 320x180.
     * imagePathFolder must already end with a path separator, because the file pattern is appended
     * to it directly.
     */
    public void getFramesForSizeFpsFloat(String input, String imagePathFolder, int requiredFilterWidth, float fps, int quality, final ShellCallback02 shellCallback, final StatsCallBack statCallBack) throws Exception {
        if (useaArthenicaFffmpeg) {
            List<String> cmd = new ArrayList<>();
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-r");
            cmd.add("" + TextHelper.getDecimalString(fps));
            cmd.add("-f");
            cmd.add("image2");
            cmd.add("-vf");
            cmd.add("scale=" + TextHelper.getStringWithoutColon(requiredFilterWidth) + ":-1");
            cmd.add("-q:v");
            cmd.add("" + TextHelper.getStringWithoutColon(quality));
            cmd.add(imagePathFolder + "image-%4d.jpeg");
            execFfmpegAsync(cmd, shellCallback, statCallBack);

        } else {
            fmc.getFramesForSizeFpsFloat(input, imagePathFolder, requiredFilterWidth, fps, quality, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * Works like the width-only variant but forces an exact WxH frame size with -s, so the aspect
     * ratio is lost whenever it differs from the source.
     */
    public void getFramesForSizeFpsFloat(String input, String imagePathFolder, int requiredFilterWidth, int requiredFilterHeight, float fps, int quality, final ShellCallback02 shellCallback, final StatsCallBack statCallBack) throws Exception {
        if (useaArthenicaFffmpeg) {
            List<String> cmd = new ArrayList<>();
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-r");
            cmd.add("" + TextHelper.getDecimalString(fps));
            cmd.add("-f");
            cmd.add("image2");
            cmd.add("-s");
            cmd.add(TextHelper.getStringWithoutColon(requiredFilterWidth) + "x" + TextHelper.getStringWithoutColon(requiredFilterHeight));
            cmd.add("-q:v");
            cmd.add("" + TextHelper.getStringWithoutColon(quality));
            cmd.add(imagePathFolder + "image-%4d.jpeg");
            execFfmpegAsync(cmd, shellCallback, statCallBack);

        } else {
            fmc.getFramesForSizeFpsFloat(input, imagePathFolder, requiredFilterWidth, requiredFilterHeight, fps, quality, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * Placing -ss before -i seeks the input before decoding, and -frames:v 1 stops after one frame
     * is written to output.
     */
    public void getFrameAtTime(String input, String output, String atTimeString, final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            List<String> cmd = new ArrayList<>();
            cmd.add("-ss");
            cmd.add(atTimeString);
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-frames:v");
            cmd.add("1");
            cmd.add(output);

            execFfmpegAsync(cmd, shellCallback, null);

        } else {
            fmc.getFrameAtTime(input, output, atTimeString, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * Combines the single-frame seek with the aspect-preserving width scale used for frame
     * extraction.
     */
    public void getFrameAtTimeAndSize(String input, String output, String atTimeString, int requiredFilterWidth, final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            List<String> cmd = new ArrayList<>();
            cmd.add("-ss");
            cmd.add(atTimeString);
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-frames:v");
            cmd.add("1");
            cmd.add("-vf");
            cmd.add("scale=" + TextHelper.getStringWithoutColon(requiredFilterWidth) + ":-1");
            cmd.add(output);
            execFfmpegAsync(cmd, shellCallback, null);

        } else {
            fmc.getFrameAtTimeAndSize(input, output, atTimeString, requiredFilterWidth, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * Runs ffmpeg with an empty argument list, which the command echo shows as a single space.
     */
    public void testExec(final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            List<String> cmd = new ArrayList<>();
            execFfmpegAsync(cmd, shellCallback, null);

        } else {
            fmc.testExec(makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * With an input but no output, ffmpeg prints the input's stream details to its log before
     * stopping, so the information reaches the caller as shellOut lines, not as a file.
     */
    public void getInfo(String input, final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            List<String> cmd = new ArrayList<>();
            cmd.add("-i");
            cmd.add(input);
            execFfmpegAsync(cmd, shellCallback, null);

        } else {
            fmc.getInfo(input, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * Stream copy of both tracks avoids re-encoding. durationString goes to -t, so it is a length
     * counted from atTimeString, not an end time.
     */
    public void trim2(String input, String output, String atTimeString, String durationString, final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            // ffmpeg -ss 00:00:56.720 -i input.mp4 -t 00:00:09.380 -c:v copy -c:a copy output.mp4
            List<String> cmd = new ArrayList<>();
            cmd.add("-ss");
            cmd.add(atTimeString);
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-t");
            cmd.add(durationString);
            cmd.add("-c:v");
            cmd.add("copy");
            cmd.add("-c:a");
            cmd.add("copy");
            cmd.add(output);
            execFfmpegAsync(cmd, shellCallback, null);

        } else {
            fmc.trim2(input, output, atTimeString, durationString, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * Same cut as trim2, but -an drops the audio track entirely.
     */
    public void trim2removeAudio(String input, String output, String atTimeString, String durationString, final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            // ffmpeg -ss 00:00:56.720 -i input.mp4 -t 00:00:09.380 -c:v copy -an output.mp4
            List<String> cmd = new ArrayList<>();
            cmd.add("-ss");
            cmd.add(atTimeString);
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-t");
            cmd.add(durationString);
            cmd.add("-c:v");
            cmd.add("copy");
            cmd.add("-an");
            cmd.add(output);
            execFfmpegAsync(cmd, shellCallback, null);

        } else {
            fmc.trim2removeAudio(input, output, atTimeString, durationString, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * Re-encodes video with libx264 at the forced WxH size and audio with aac at audioKbps
     * kilobits per second, so 128 becomes "128k". The -strict -2 flags let ffmpeg accept the aac
     * encoder where it is marked experimental.
     */
    public void trimReencodeVideoAndAudio(String input, String output, String atTimeString, String durationString, int requiredFilterWidth, int requiredFilterHeight, int audioKbps, final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            // ffmpeg -ss 00:00:56.720 -i input.mp4 -s 400x400 -t 00:00:09.380 -c:v libx264 -c:a aac -b:a 128k output.mp4
            List<String> cmd = new ArrayList<>();
            cmd.add("-ss");
            cmd.add(atTimeString);
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-s");
            cmd.add(TextHelper.getStringWithoutColon(requiredFilterWidth) + "x" + TextHelper.getStringWithoutColon(requiredFilterHeight));
            cmd.add("-t");
            cmd.add(durationString);
            cmd.add("-c:v");
            cmd.add("libx264");
            cmd.add("-c:a");
            cmd.add("aac");
            cmd.add("-b:a");
            cmd.add(TextHelper.getStringWithoutColon(audioKbps) + "k");
            cmd.add("-strict");
            cmd.add("-2");
            cmd.add(output);
            execFfmpegAsync(cmd, shellCallback, null);

        } else {
            fmc.trimReencodeVideoAndAudio(input, output, atTimeString, durationString, requiredFilterWidth, requiredFilterHeight, audioKbps, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * Same re-encode as the method above, but with -an in place of the aac settings, so no audio
     * stream is written.
     */
    public void trimReencodeVideoRemoveAudio(String input, String output, String atTimeString, String durationString, int requiredFilterWidth, int requiredFilterHeight, final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            // ffmpeg -ss 00:00:56.720 -i input.mp4 -s 400x400 -t 00:00:09.380 -c:v libx264 -an output.mp4
            List<String> cmd = new ArrayList<>();
            cmd.add("-ss");
            cmd.add(atTimeString);
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-s");
            cmd.add(TextHelper.getStringWithoutColon(requiredFilterWidth) + "x" + TextHelper.getStringWithoutColon(requiredFilterHeight));
            cmd.add("-t");
            cmd.add(durationString);
            cmd.add("-c:v");
            cmd.add("libx264");
            cmd.add("-an");
            cmd.add("-strict");
            cmd.add("-2");
            cmd.add(output);

            execFfmpegAsync(cmd, shellCallback, null);

        } else {
            fmc.trimReencodeVideoRemoveAudio(input, output, atTimeString, durationString, requiredFilterWidth, requiredFilterHeight, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * -vn drops video and the audio stream is copied as is, so the output extension must suit the
     * source audio codec.
     */
    public void getAudio(String input, String output, final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            // ffmpeg -i input.mp4 -vn -acodec copy output-audio.aac
            List<String> cmd = new ArrayList<>();
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-vn");
            cmd.add("-acodec");
            cmd.add("copy");
            cmd.add(output);
            execFfmpegAsync(cmd, shellCallback, null);
        } else {
            fmc.getAudio(input, output, makeShellCallBackWrapper(shellCallback));
        }
    }

    /**
     * Maps every stream of both inputs into the output without re-encoding. startAfterMili only
     * decides whether the aac_adtstoasc bitstream filter is added, which happens only when it is
     * 0; its value never enters the command.
     */
    public void addAudio(String input, String audioFile, String output, int startAfterMili, final ShellCallback02 shellCallback) throws Exception {
        if (useaArthenicaFffmpeg) {
            // ffmpeg -i video.mp4 -i audio.aac -map 0 -map 1 -codec copy -bsf:a aac_adtstoasc out.mp4
            List<String> cmd = new ArrayList<>();
            cmd.add("-i");
            cmd.add(input);
            cmd.add("-i");
            cmd.add(audioFile);
            cmd.add("-map");
            cmd.add("0");
            cmd.add("-map");
            cmd.add("1");
            cmd.add("-codec");
            cmd.add("copy");
            if (startAfterMili == 0) {
                cmd.add("-bsf:a");
                cmd.add("aac_adtstoasc");
            }
            cmd.add(output);
            execFfmpegAsync(cmd, shellCallback, null);
        } else {
            fmc.addAudio(input, audioFile, output, startAfterMili, makeShellCallBackWrapper(shellCallback));
        }
    }

    public void changeAudioSpeed(String inputAudio, String outputSpeedAudio, int index, int audioBitrate, final ShellCallback02 shellCallback) throws Exception  {
        if (useaArthenicaFffmpeg) {
            // index: 0 = quarter speed, 1 = half speed, 3 = 2x, 4 = 4x; any other value adds no tempo filter
            List<String> cmd = new ArrayList<>();
            cmd.add("-i");
            cmd.add(inputAudio);
            if (index == 0) {
                cmd.add("-filter:a");
                // Chaining two 0.5 atempo filters multiplies to 0.25, which is quarter speed; in
                // the same way the two 2.0 filters below give 4x.
                cmd.add("atempo=0.5,atempo=0.5");
            } else if (index == 1) {
                cmd.add("-filter:a");
                cmd.add("atempo=0.5");
            } else if (index == 3) {
                cmd.add("-filter:a");
                cmd.add("atempo=2.0");
            } else if (index == 4) {
                cmd.add("-filter:a");
                cmd.add("atempo=2.0,atempo=2.0");
            }
            cmd.add("-vn");
            cmd.add("-strict");
            cmd.add("-2");
            cmd.add(outputSpeedAudio);
            execFfmpegAsync(cmd, shellCallback, null);
        } else {
            fmc.changeAudioSpeed(inputAudio, outputSpeedAudio, index, audioBitrate, makeShellCallBackWrapper(shellCallback));
        }
        // END AUDIO SPEED
    }

    /**
     * videoFramePath is a numbered image pattern read at videoFrameRate frames per second;
     * statCallBack, when given, receives encoding progress.
     */
    public void makeVideoFromFrames(String videoOuputPath, String videoFramePath, int videoFrameRate, int videoRotation, final ShellCallback02 shellCallback, final StatsCallBack statCallBack) throws Exception {
        if (useaArthenicaFffmpeg) {
            // ffmpeg -framerate 30 -i img_%04d.jpg -c:v libx264 -pix_fmt yuv420p out.mp4
            List<String> cmd = new ArrayList<>();
            cmd.add("-framerate");
            cmd.add("" + TextHelper.getStringWithoutColon(videoFrameRate));
            cmd.add("-i");
            cmd.add(videoFramePath);
            cmd.add("-vf");
            // The scale expression rounds each dimension down to an even number, which yuv420p
            // output from libx264 needs; 641x481 frames become 640x480.
            cmd.add("scale=trunc(iw/2)*2:trunc(ih/2)*2");
            cmd.add("-c:v");
            cmd.add("libx264");
            cmd.add("-pix_fmt");
            cmd.add("yuv420p");
            // A rotation tag is written only for a nonzero rotation; it leaves the pixels
            // untouched so that players rotate on display.
            if (videoRotation != 0) {
                cmd.add("-metadata:s:v:0");
                cmd.add("rotate=" + TextHelper.getStringWithoutColon(videoRotation));
            }
            cmd.add(videoOuputPath);
            execFfmpegAsync(cmd, shellCallback, statCallBack);
        } else {
            fmc.makeVideoFromFrames(videoOuputPath, videoFramePath, videoFrameRate, videoRotation, makeShellCallBackWrapper(shellCallback));
        }
    }
    /**
     * Cancels the recorded execution and forgets its id; with nothing recorded it falls back to
     * the no-argument FFmpeg.cancel(). The legacy back end uses its own cancel.
     */
    public void cancelProcess() {
        if (useaArthenicaFffmpeg) {
            long lastFFmpegId = getLastExecutionId();
            if (lastFFmpegId != -1) {
                FFmpeg.cancel(lastFFmpegId);
                Log.i(TAG, "FFmpeg.cancel("+lastFFmpegId+")");
                setLastExecutionId(-1);
            } else {
                FFmpeg.cancel();
                Log.i(TAG, "FFmpeg.cancel()");
            }
        } else {
            fmc.cancelProcess();
        }
    }

    private void execFfmpegSync(final List<String> commands, final ShellCallback02 shellCallback){
        String fullCmd = getFullCommcand(commands);
        shellCallback.shellOut(fullCmd);
        Log.i(TAG, "fullCmd: " + fullCmd);

        final ShellWrapper shellWrapper = new ShellWrapper(shellCallback);

        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                String logMsg = message.getText();
                shellWrapper.sendText(logMsg);
            }
        });

        int rc = FFmpeg.execute(commands.toArray(new String[0]));
        if (rc == 0) {
            Log.i(TAG, "Command execution completed successfully.");
        } else if (rc == 255) {
            Log.i(TAG, "Command execution cancelled by user.");
        } else {
            Log.i(TAG, String.format("Command execution failed with rc=%d and the output below.", rc));
            Config.printLastCommandOutput(Log.INFO);
        }
    }

    private void execFfmpegAsync(final List<String> commands, final ShellCallback02 shellCallback, final StatsCallBack statCallBack){
        // The command is echoed to shellOut before anything runs, so callers see the exact
        // arguments first.
        String fullCmd = getFullCommcand(commands);
        shellCallback.shellOut(fullCmd);
        Log.i(TAG, "fullCmd: " + fullCmd);
        final ShellWrapper shellWrapper = new ShellWrapper(shellCallback);

        // mobile-ffmpeg Config callbacks are process-wide, so this replaces any log callback an
        // earlier call installed; log chunks pass through ShellWrapper to be joined into whole
        // lines.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage message) {
                String logMsg = message.getText();
                shellWrapper.sendText(logMsg);
            }
        });

        // Statistics are reset so counters from a previous run do not carry into this one. Without
        // a StatsCallBack the callback is cleared, so an earlier listener stops getting updates.
        if (statCallBack != null) {
            Config.resetStatistics();
            Config.enableStatisticsCallback(new StatisticsCallback() {
                public void apply(final Statistics newStatistics) {
                    // Each update is handed on through a new thread, which keeps the library's
                    // callback free but gives no ordering between updates.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            statCallBack.progress(newStatistics.getVideoFrameNumber(), newStatistics.getTime());
                        }
                    }).start();
                }
            });
        } else {
            Config.enableStatisticsCallback(null);
        }

        // The wrapper's lock is held until the id is stored, so the completion callback, which
        // locks the same object, must wait. Without it, a run that finished at once could clear
        // the id before it was set and leave a stale id for cancelProcess.
        synchronized (this) {
        long executionId = FFmpeg.executeAsync(commands.toArray(new String[0]), new ExecuteCallback() {

            @Override
            public void apply(final long executionId, final int returnCode) {
                // processComplete runs on its own thread, so work done by the caller does not
                // block the library's callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        shellCallback.processComplete(returnCode);
                    }
                }).start();

                if (returnCode == 0) {
                    Log.i(TAG, "Async command execution " + executionId + " completed successfully. ");
                } else if (returnCode == 255) {
                    Log.i(TAG, "Async command execution " + executionId + " cancelled by user.");
                } else {
                    Log.i(TAG, String.format("Async command execution " + executionId + " failed with rc=%d", returnCode));
                }
                Log.i(TAG, "processComplete "+returnCode );
                // Clears the id only while it still belongs to this run, so a newer execution
                // started in the meantime keeps its id.
                synchronized (FfmpegWrapper.this) {
                    if (getLastExecutionId() == executionId) {
                        setLastExecutionId(-1);
                    }
                }
            }
        });

        setLastExecutionId(executionId);
        }
    }

    /**
     * Builds the display string by appending each argument and a space, so ["-i", "a.mp4"] gives
     * "-i a.mp4 " and an empty list gives " ". The string is only logged and sent to shellOut; the
     * argument list itself is what runs.
     */
    private String getFullCommcand(final List<String> commands) {
        if (commands.size() ==0) {
            return " ";
        }

        ArrayList<String> params = new ArrayList<>();
        for (String cmd : commands) {
            params.add(String.format(Locale.US, "%s", cmd));
        }

        StringBuffer strBuf = new StringBuffer();
        for (String cmd : params) {
            strBuf.append(cmd);
            strBuf.append(" ");
        }
        return strBuf.toString();
    }

    /**
     * Adapts ShellCallback02 to the legacy ShellUtils.ShellCallback by forwarding both calls
     * unchanged.
     */
    private ShellUtils.ShellCallback makeShellCallBackWrapper(final ShellCallback02 shellCallback02) {
        ShellUtils.ShellCallback shellCallback = new ShellUtils.ShellCallback() {

            @Override
            public void shellOut(String msg) {
                shellCallback02.shellOut(msg);
            }

            @Override
            public void processComplete(int exitValue) {
                shellCallback02.processComplete(exitValue);
            }
        };
        return shellCallback;
    }

    public long getLastExecutionId() {
        Log.i("FfmpegWrapperId", toString());
        Log.i(TAG, "getLastExecutionId: " + lastExecutionId);
        return lastExecutionId;
    }

    public void setLastExecutionId(long lastExecutionId) {
        Log.i("FfmpegWrapperId", toString());
        Log.i(TAG, "setLastExecutionId: " + lastExecutionId);
        this.lastExecutionId = lastExecutionId;
    }
}
