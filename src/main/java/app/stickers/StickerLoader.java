package app.stickers;

import android.app.Activity;

import app.editor.AppSetup;
import app.stickerdata.StickerPackRegistry;

/**
 * Loads the data the sticker screens draw with. Blocking, so callers run it on a worker thread.
 */
public abstract class StickerLoader {

    /**
     * Reads the sticker packs again (after an unlock, the pages show the new state).
     */
    public static void loadStickers(Activity activity) {
        StickerPackRegistry.reload(activity);
    }

    /**
     * The app data a screen needs when it starts before the splash has loaded it: the caption
     * presets and fonts, and the sticker packs.
     */
    public static void loadAll(Activity activity) {
        AppSetup.initCaptionPresets(activity);
        StickerPackRegistry.getPacks(activity);
    }
}
