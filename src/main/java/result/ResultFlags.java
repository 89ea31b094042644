package result;

/**
 * Raised by the sticker eraser when it has saved a sticker (StickerImage.STICKER_DIR holds it).
 */
public class ResultFlags {
    public static boolean resultReady = false;
}
