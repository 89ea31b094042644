/*
 * Runs on the UI thread after link resolution throws: closes the progress dialog, then shows the
 * error dialog.
 */
package com.obletix.tenor;

class ShowSearchError implements Runnable {

    final ResultsSearchRunnable runnable;

    ShowSearchError(ResultsSearchRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.activity.dismissProgressDialog();
        runnable.activity.showErrorDialog();
    }
}
