/*
 * Runs on the UI thread after a trim exits with a non-zero code and steps down a fallback chain
 * that TrimTask reads through useFullTranscode and unsupportedFormat. A failed full run retries
 * without it, a failed plain run switches to the transcode commands, and a failed video-only
 * transcode shows the warning.
 */
package com.obletix.videogifmeme;

class TrimFailureRunnable implements Runnable {
    final TrimListener listener;

    TrimFailureRunnable(TrimListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Nothing follows once the user has cancelled, so a trim whose process was destroyed from
        // the dialog starts no retry.
        if(!listener.task.activity.cancelled) {
            if (listener.task.useFullTranscode) {
                // try video only transcode
                listener.task.activity.doTrim(false);
            } else {
                // Example chain for a supported file: trimAudioVideo fails, then trimVideo, then
                // this flag is set for transcodeClip, then transcodeVideoOnly, and its failure
                // reaches the warning.
                if (!listener.task.activity.videoState.unsupportedFormat) {
                    listener.task.activity.videoState.unsupportedFormat = true;
                    listener.task.activity.doTrim(true);
                } else {
                    listener.task.activity.dismissProgressDialog4();
                    // in case of total transcode failure
                    listener.task.activity.showWarning();
                }
            }
        }
    }
}
