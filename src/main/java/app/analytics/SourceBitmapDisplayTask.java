package app.analytics;

import android.graphics.Bitmap;

import app.color.store.Offset;

class SourceBitmapDisplayTask implements Runnable {

  final Bitmap bitmap;
  final SourceBitmapTask task;

  SourceBitmapDisplayTask(SourceBitmapTask task, Bitmap bitmap) {
    this.task = task;
    this.bitmap = bitmap;
  }

  @Override
  public void run() {
    // Runs on the UI thread. It adds the bitmap, sets the requested end time, saves state, redraws
    // and reports the new id.
    final long id = task.panel.addStickerFromBitmap(bitmap, false);
    Offset customOffset = task.panel.getSticker(id).adjustments;
    customOffset.end = task.offsetY;
    task.panel.saveState(true);
    task.panel.invalidate();
    task.callback.onCaptionRemoved(id);
  }
}
