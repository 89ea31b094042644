package app.sticker;

/**
 * Implemented by the sticker screen's pages; the screen calls it when the stickers shown may have
 * changed (unlocked, imported).
 */
public interface StickerRefreshListener {
    void onStickersChanged();
}
