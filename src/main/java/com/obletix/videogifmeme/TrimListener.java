package com.obletix.videogifmeme;

import android.util.Log;

import ffmpeg.FfmpegRunner;

/**
 * Receives the trim process result. It clears trimProcess first, so a later cancel does not try to
 * kill a finished process. It passes the result to the UI thread.
 */
class TrimListener implements FfmpegRunner.ProcessListener {
    final TrimTask task;

    TrimListener(TrimTask task) {
        this.task = task;
    }

    @Override
    public void onProcessComplete(int exitValue) {
        Log.i(VideoStartEndActivity.TAG, "processComplete exitValue: " + exitValue);
        // stop trimming here
        task.activity.trimProcess = null;
        if (exitValue == 0) {
            // if trim was successful
            long nowTime = System.currentTimeMillis();
            long trimDuration = nowTime - task.activity.trimStartTime;
            Log.i(VideoStartEndActivity.TAG, "trimDurration: " + trimDuration);
            // only if trim was successful and not cancelled
            task.activity.runOnUiThread(new TrimSuccessRunnable(this));
        } else {
            // trim failed
            // if trim failed and not cancelled
            // try transcoding methods - full or video only and raise warning if necessary
            task.activity.runOnUiThread(new TrimFailureRunnable(this));
        }
    }

    @Override
    public void onShellOutput(String shellLine) {
        Log.i(VideoStartEndActivity.TAG, "shellOut: " + shellLine);
    }
}
