/*
 * Runs on the UI thread after a trim exits with code 0 and, unless cancelled, starts the
 * activity's duration check.
 */
package com.obletix.videogifmeme;

class TrimSuccessRunnable implements Runnable {
    final TrimListener listener;

    TrimSuccessRunnable(TrimListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if(!listener.task.activity.cancelled) {
            listener.task.activity.verifyTrimDuration();
        }
    }
}
