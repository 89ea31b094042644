/*
 * Decodes the image off the UI thread, then posts either the zoom screen or the error dialog to
 * the UI thread.
 */
package app.color.store;

import android.app.Activity;
import android.graphics.Bitmap;

class RenderTask implements Runnable {
    final ImageData imageData;
    final Activity activity;
    final EditorConfig settings;
    final boolean mixedTypes;

    RenderTask(ImageData imageData, Activity activity, EditorConfig settings, boolean mixedTypes) {
        this.imageData = imageData;
        this.activity = activity;
        this.settings = settings;
        this.mixedTypes = mixedTypes;
    }

    @Override
    public void run() {
        // The decoded bitmap is only tested for null and is not kept.
        Bitmap bitmap = imageData.decodeSampledBitmap(activity);
        if (bitmap != null) {
            activity.runOnUiThread(new OpenZoomRunnable(this));
        } else {
            activity.runOnUiThread(new ShowErrorRunnable(this));
        }
    }
}
