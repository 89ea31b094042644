/*
 * Resolves the full link for a tapped grid item on a background thread, then posts either
 * ShowSearchResult or ShowSearchError to the activity's UI thread. It shares the activity's
 * destroyed flag and lastRequestTime. Closing the progress dialog resets lastRequestTime to 0, so
 * a result that arrives afterwards is dropped.
 */
package com.obletix.tenor;

import com.obletix.tenor.dto.TenorItem;

import common.TenorLinkResolver;

class ResultsSearchRunnable implements Runnable {

    final TenorSearchResultsActivity activity;
    final TenorItem item;

    ResultsSearchRunnable(TenorSearchResultsActivity activity, TenorItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        try {
            // Stamp this request before the blocking resolve. If the dialog is cancelled meanwhile
            // (stamp 1000, reset to 0), the check below sees 1000 != 0 and posts nothing.
            activity.lastRequestTime = System.currentTimeMillis();
            long requestTime = activity.lastRequestTime;
            final String fullLink = TenorLinkResolver.resolveLink(activity, item);
            if (!activity.destroyed && requestTime == activity.lastRequestTime) {
                activity.runOnUiThread(new ShowSearchResult(this, fullLink));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The error path checks only the destroyed flag, not the timestamp.
            if (!activity.destroyed) {
                activity.runOnUiThread(new ShowSearchError(this));
            }
        }
    }
}
