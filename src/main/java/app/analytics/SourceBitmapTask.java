/*
 * Renders a sticker source to a bitmap off the UI thread and posts SourceBitmapDisplayTask, which
 * adds it to the panel and reports its id. Tier 1 or below requests 256, higher tiers 512.
 */
package app.analytics;

import android.app.Activity;
import android.graphics.Bitmap;

import app.device.DeviceInfo;
import app.pending.Sticker;

import com.obletix.videogifmeme.CaptionPanel;

class SourceBitmapTask implements Runnable {

  final Activity activity;
  final CaptionPanel panel;
  final CaptionBitmapLoader.CaptionCallback callback;
  final int offsetY;
  final Sticker emoji;

  SourceBitmapTask(Sticker emoji, Activity activity, CaptionPanel panel, int posY,
      CaptionBitmapLoader.CaptionCallback callback) {
    this.emoji = emoji;
    this.activity = activity;
    this.panel = panel;
    this.offsetY = posY;
    this.callback = callback;
  }

  @Override
  public void run() {
    int deviceInfo = DeviceInfo.getTier();
    int hq = 256;
    if (deviceInfo <= 1) {
      hq = 256;
    } else {
      hq = 512;
    }
    // Nothing is caught here, so a failure ends this thread and nothing is posted.
    Bitmap bitmap = emoji.getBitmap(activity, hq);
    activity.runOnUiThread(new SourceBitmapDisplayTask(this,
        bitmap));
  }
}
