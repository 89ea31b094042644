/*
 * Runs on the UI thread to finish a search: it closes the progress dialog, then passes a non-null
 * result to the shared display action along with the activity's mode, service and ad listener.
 */
package com.obletix.tenor;

import common.TenorActions;

class ShowResultRunnable implements Runnable {

    final SearchRunnable searchRunnable;
    final String result;

    ShowResultRunnable(SearchRunnable searchRunnable, String result) {
        this.searchRunnable = searchRunnable;
        this.result = result;
    }

    @Override
    public void run() {
        searchRunnable.activity.hideProgressDialog();

        // A null result is handled the same way as a failure.
        if (result != null) {
            TenorActions.showSearchResult(searchRunnable.item,
                    searchRunnable.activity.isPickMode,
                    result,
                    searchRunnable.activity,
                    searchRunnable.activity.restService,
                    searchRunnable.activity.adListener);
        } else {
            searchRunnable.activity.showErrorDialog();
        }
    }
}
