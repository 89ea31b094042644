/*
 * Background task that resolves one tapped item to a result string, then posts either that result
 * or an error back to the activity's UI thread.
 */
package com.obletix.tenor;

import com.obletix.tenor.dto.TenorItem;

import common.TenorLinkResolver;

class SearchRunnable implements Runnable {

  final TenorSearchActivity activity;
  final TenorItem item;

  SearchRunnable(TenorSearchActivity activity, TenorItem item) {
    this.activity = activity;
    this.item = item;
  }

  @Override
  public void run() {

    try {
      // Stamping the shared time lets a later search, or the dialog's cancel and dismiss handlers
      // (which reset the stamp to 0), cause this run's result to be dropped.
      activity.lastRequestTime = System.currentTimeMillis();
      long requestTime = activity.lastRequestTime;

      String resultString;
      resultString = TenorLinkResolver.resolveLink(activity, item);

      // deliver only if no newer request started and the dialog was not cancelled
      if (!activity.isDestroyed && (requestTime == activity.lastRequestTime)) {
        activity.runOnUiThread(new ShowResultRunnable(this, resultString));
      }
    } catch (Exception e) {
      e.printStackTrace();
      if (!activity.isDestroyed) {
        activity.runOnUiThread(new ShowErrorRunnable(this));
      }
    }
  }
}
