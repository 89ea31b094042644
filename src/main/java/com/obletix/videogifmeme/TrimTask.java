/*
 * Background job that computes the output frame size and starts one of four ffmpeg commands,
 * chosen by videoState.unsupportedFormat and useFullTranscode. It stores the runner in
 * activity.trimProcess so the progress dialog can destroy it. It also passes a TrimListener that
 * routes the exit code back to the UI thread. inputPath, outputPath and the videoState dimensions
 * must be set before it runs.
 */
package com.obletix.videogifmeme;

import android.util.Log;

import ffmpeg.FfmpegRunner;

class TrimTask implements Runnable {

    final VideoStartEndActivity activity;
    final boolean useFullTranscode;
    final String startText;
    final String trimDuration;

    TrimTask(VideoStartEndActivity activity, boolean useFullTranscode, String startText, String trimDuration) {
        this.activity = activity;
        this.useFullTranscode = useFullTranscode;
        this.startText = startText;
        this.trimDuration = trimDuration;
    }

    @Override
    public void run() {
        try {
            activity.trimProcess = new FfmpegRunner();
            TrimListener pl = new TrimListener(this);

            // Width over height after any swap done in videoState; a value below 1 (portrait)
            // turns cropToAspect on.
            float videoAspectRatio = (float)activity.videoState.width / activity.videoState.height;
            Log.i(VideoStartEndActivity.TAG, "trimVideo2 widthRotated: " + activity.videoState.width);
            Log.i(VideoStartEndActivity.TAG, "trimVideo2 heightRotated: " + activity.videoState.height);

            if (videoAspectRatio < 1) {
                // crop
                activity.videoState.cropToAspect = true;
            } else {
                activity.videoState.cropToAspect = false;
            }

            activity.videoState.rotation = activity.videoRotation;
            int frameSize = activity.videoState.getBaseFrameSize();
            Log.i(VideoStartEndActivity.TAG, "trimVideo2 frameSize: " + frameSize);
            int width, height;

            // Example: frameSize 480 with a 1920x1080 video gives aspect 1.7778, height
            // round(270.0) = 270 and width 480, both already even. An odd value such as 481 would
            // drop to 480.
            height = Math.round(frameSize / videoAspectRatio);
            width = frameSize;

            // even numbers for format
            width = (width / 2) * 2;
            height = (height / 2) * 2;

            // (rotation + 90) % 180 is 0 only for 90 and 270, e.g. 90 + 90 = 180, and then the
            // encoder gets width and height swapped.
            int trimWidth, trimHeight;
            // rotated by 90 or 270 degrees: swap width and height
            if (((activity.videoRotation + 90) % 180) == 0) {
                trimWidth = height;
                trimHeight = width;
            } else {
                trimWidth = width;
                trimHeight = height;
            }

            Log.i(VideoStartEndActivity.TAG, "trimVideo2 trimWidth: " + trimWidth);
            Log.i(VideoStartEndActivity.TAG, "trimVideo2 trimHeight: " + trimHeight);

            if (activity.videoState.unsupportedFormat) {
                if (useFullTranscode) {
                    // also falls back to video only if fails
                    activity.videoState.lastIndex = 0;

                    // lastIndex 0 makes extractAudio write an .aac file for this transcoded
                    // output.
                    activity.trimProcess.transcodeClip(activity.inputPath, activity.outputPath, startText, trimDuration, trimWidth, trimHeight,
                            activity.videoState.fontSize, pl);
                } else {
                    // video only
                    activity.trimProcess.transcodeVideoOnly(activity.inputPath, activity.outputPath, startText, trimDuration, trimWidth, trimHeight, pl);
                }
            } else {
                // The plain trim commands receive no width or height.
                if (useFullTranscode) {
                    activity.trimProcess.trimAudioVideo(activity.inputPath, activity.outputPath, startText, trimDuration, activity.videoState.fontSize, pl);
                } else {
                    activity.trimProcess.trimVideo(activity.inputPath, activity.outputPath, startText, trimDuration, pl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
