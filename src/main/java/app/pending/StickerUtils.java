/*
 * Static helpers for built-in stickers: tracks the current sticker and a share counter, wraps
 * stickers in StickerItem objects, orders items by their image's modification time, and exports a
 * sticker as a PNG to share. shareSticker decodes and writes the file on a new thread, then hands
 * it to FilePicker.shareFile on the UI thread.
 */
package app.pending;

import app.editor.WorkPaths;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import app.device.DeviceInfo;
import app.util.AppUtils;
import app.util.FileHelper;
import app.util.FilePicker;

public abstract class StickerUtils {

    public static Sticker currentSticker = null;
    public static int shareCount = 1;

    /**
     * Sorts newest first by item.image.lastModified; items built by toStickerItems have a null
     * image and cannot be sorted with it.
     */
    public static Comparator TIME_COMPARATOR = new Comparator() {
        public int compareByTime(StickerItem lhs, StickerItem rhs) {
            if (lhs.image.lastModified < rhs.image.lastModified) return 1;
            else if (lhs.image.lastModified > rhs.image.lastModified) return -1;
            else return 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((StickerItem) o1, (StickerItem) o2);
        }
    };

    public interface ShareCallback {
        void onError();
    }

    public static Bitmap loadShareBitmap(Context context, Sticker sticker) {
        int stickerSize = 512;
        // Uses 512 px, or 256 px when DeviceInfo.getTier() is 1 or lower.
        if (DeviceInfo.getTier() <= 1) stickerSize = 256;
        return sticker.getBitmap(context, stickerSize);
    }

    public static boolean hasSticker() {
        return currentSticker != null || StickerImage.STICKER_DIR != null;
    }

    /**
     * Each element must be a Sticker. Only the sticker field is set, so image stays null and both
     * flags stay false.
     */
    public static ArrayList toStickerItems(List list) {
        ArrayList items = new ArrayList<>();
        for (Object e : list) {
            Sticker sticker = (Sticker) e;
            StickerItem item = new StickerItem();
            item.sticker = sticker;
            items.add(item);
        }
        return items;
    }

    public static void resetShareCount() {
        shareCount = 1;
    }

    public static void shareSticker(final Activity activity, final Sticker sticker, final ShareCallback callback) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceInfo.getTier();
                    Bitmap share = loadShareBitmap(activity, sticker);
                    String fileName = "ExampleSticker" + AppUtils.timestampDayFirst() + ".png";
                    File path = WorkPaths.videomemesFolder(activity);
                    // The share folder is pruned of files older than a day, and any file with the
                    // same timestamped name is removed before writing.
                    FileHelper.deleteFilesOlderThanDay(path);
                    File file = new File(path, fileName);
                    if (file.exists()) file.delete();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        share.compress(Bitmap.CompressFormat.PNG, 90, out);
                        out.flush();
                    } finally {
                        out.close();
                    }
                    share.recycle();

                    // The share sheet opens only if the activity is still alive; otherwise the PNG
                    // stays in the folder until it is pruned.
                    if (!activity.isDestroyed()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FilePicker.shareFile(activity, fileName, "image/*");
                            }
                        });
                    }
                } catch (IOException e) {
                    // Only IOException is reported to the callback; other exceptions are not
                    // caught here.
                    e.printStackTrace();
                    callback.onError();
                }
            }
        });

        t.start();
    }
}
