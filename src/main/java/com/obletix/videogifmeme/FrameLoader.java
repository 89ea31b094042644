/*
 * Decodes one extracted video frame from the activity's work directory on a background thread,
 * capped at 1024 pixels. It stores that frame's scale index in the editor config, then posts the
 * bitmap to the UI thread through FrameDelivery.
 */
package com.obletix.videogifmeme;

import android.graphics.Bitmap;

import app.util.BitmapUtils;

class FrameLoader implements Runnable {
    final GifCaptionActivity activity;
    final String fileName;
    final int time;

    FrameLoader(GifCaptionActivity activity, String fileName, int time) {
        this.activity = activity;
        this.fileName = fileName;
        this.time = time;
    }

    @Override
    public void run() {
        Bitmap frameBitmap = BitmapUtils.decodeFromPath(activity.workDir + fileName, 0, 1024);
        int scaleIndex = BitmapUtils.getScaleForSmallerBitmap(activity.workDir + fileName, 1024);
        activity.memeData.scaleIndex = scaleIndex;
        activity.runOnUiThread(new FrameDelivery(this, frameBitmap));
    }
}
