/*
 * Decodes an image file off the UI thread in two passes, then hands the bitmap to
 * BitmapDisplayTask on the UI thread. The first pass reads only the dimensions. A target size is
 * then chosen from the device tier and the high-quality preference, and turned into a sample size
 * for the second, full decode. The fields carry the panel, the callback and the requested end
 * value through to the display task.
 */
package app.analytics;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.device.DeviceInfo;
import app.util.BitmapUtils;
import app.util.Prefs;

import com.obletix.videogifmeme.CaptionPanel;

class BitmapLoadTask implements Runnable {

  final Activity activity;
  final CaptionPanel panel;
  final CaptionBitmapLoader.CaptionCallback callback;
  final int offsetY;
  final String filePath;

  BitmapLoadTask(String filePath, Activity activity, CaptionPanel panel, int posY,
      CaptionBitmapLoader.CaptionCallback callback) {
    this.filePath = filePath;
    this.activity = activity;
    this.panel = panel;
    this.offsetY = posY;
    this.callback = callback;
  }

  @Override
  public void run() {
    try {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeFile(filePath, options);
      int deviceInfo = DeviceInfo.getTier();
      // Tier 1 gives 512, or 256 with the high-quality preference off. Tier 2 or above gives 512,
      // or 1024 with it on. Any lower tier gives 256.
      int hq = 512;
      if (deviceInfo == 1) {
        if (!Prefs.isCustomStickerHq(activity)) {
          hq = 256;
        }
      } else if (deviceInfo >= 2) {
        if (Prefs.isCustomStickerHq(activity)) {
          hq = 1024;
        }
      } else {
        hq = 256;
      }

      int factor = BitmapUtils.calculateBitmapScale(options.outWidth, options.outHeight, hq);
      options = new BitmapFactory.Options();
      options.inJustDecodeBounds = false;
      options.inSampleSize = factor;
      Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
      activity.runOnUiThread(new BitmapDisplayTask(this,
          bitmap));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
