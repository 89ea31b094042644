/*
 * Pairs a Sticker or a StickerImage with selected and visible flags, both false initially.
 */
package app.pending;

public class StickerItem {
    public Sticker sticker;
    public StickerImage image;

    public boolean selected = false;
    public boolean visible = false;


}
