/*
 * Runs on the UI thread with the resolved link: closes the progress dialog, then passes a non-null
 * link to TenorActions.processFetchedItem with the activity's state, or shows the error dialog.
 */
package com.obletix.tenor;

import common.TenorActions;

class ShowSearchResult implements Runnable {

    final ResultsSearchRunnable runnable;
    final String result;

    ShowSearchResult(ResultsSearchRunnable runnable, String result) {
        this.runnable = runnable;
        this.result = result;
    }

    @Override
    public void run() {
        runnable.activity.dismissProgressDialog();
        if (result != null) {
            TenorActions.processFetchedItem(runnable.item, runnable.activity.pickerMode, result, runnable.activity, runnable.activity.restService, runnable.activity.actListener);
        } else {
            runnable.activity.showErrorDialog();
        }
    }
}
