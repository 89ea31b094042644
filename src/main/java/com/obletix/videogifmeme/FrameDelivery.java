/*
 * Delivers a decoded frame on the UI thread, recording the loader's time as the activity's current
 * frame before the bitmap is displayed.
 */
package com.obletix.videogifmeme;

import android.graphics.Bitmap;

class FrameDelivery implements Runnable {
    final FrameLoader loader;
    final Bitmap bitmap;

    FrameDelivery(FrameLoader loader, Bitmap bitmap) {
        this.loader = loader;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        loader.activity.currentFrame = loader.time;
        loader.activity.setNewFrame(bitmap);
    }
}
