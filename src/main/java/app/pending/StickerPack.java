/*
 * Holds Sticker objects with a title and optional name; containsSticker matches file names
 * exactly.
 */
package app.pending;

import java.util.ArrayList;

public class StickerPack {

    public ArrayList stickers;
    public String title;
    public String name = null;

    public StickerPack(ArrayList stickers, String title) {
        this.stickers = stickers;
        this.title = title;
    }

    public boolean containsSticker(String stickerName) {
        if (this.stickers != null) {
            for (int i = 0; i < this.stickers.size(); i++) {
                // Every element must be a Sticker with a non-null fileName, since each one is cast
                // and equals is called on its fileName.
                Sticker s = (Sticker) this.stickers.get(i);
                if (s.fileName.equals(stickerName)) return true;
            }
        }
        return false;
    }
}
