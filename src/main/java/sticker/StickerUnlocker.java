package sticker;

import android.app.Activity;

import app.stickerdata.StickerPackRegistry;

/**
 * Unlocks the locked pack stickers once a rewarded ad has been watched to the end; called from a
 * worker thread by the sticker screen.
 */
public class StickerUnlocker {

    public static void unlockAll(Activity activity) {
        StickerPackRegistry.unlockAll(activity);
    }
}
