/*
 * Runs on the UI thread after a failed search, closing the progress dialog and showing the error
 * alert.
 */
package com.obletix.tenor;

class ShowErrorRunnable implements Runnable {

    final SearchRunnable searchRunnable;

    ShowErrorRunnable(SearchRunnable searchRunnable) {
        this.searchRunnable = searchRunnable;
    }

    @Override
    public void run() {
        searchRunnable.activity.hideProgressDialog();
        searchRunnable.activity.showErrorDialog();
    }
}
