package app.stickers;

import android.app.Activity;

import app.editor.AppSetup;

/**
 * Loads the data the sticker screens draw with (the font registry behind captions and text
 * stickers). Blocking, so callers run it on a worker thread; a second call finds it loaded.
 */
public abstract class StickerLoader {

    public static void loadStickers(Activity activity) {
        AppSetup.initCaptionPresets(activity);
    }
}
