package com.obletix.tenor;

/**
 * Posted to the UI thread when link resolution throws.
 */
class ShowSearchError implements Runnable {

    final SearchRunnable runnable;

    ShowSearchError(SearchRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.activity.dismissProgressDialog();
        runnable.activity.showErrorDialog();
    }
}
