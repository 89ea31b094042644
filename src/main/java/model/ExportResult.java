package model;

import android.content.Context;

import app.editor.StringIds;

/**
 * How many items of each kind an import restored.
 */
public class ExportResult {

    public int fontCount = 0;
    public int presetCount = 0;
    public int stickerCount = 0;

    /**
     * The text of the result dialog. Nothing restored means the file was not a backup of this app
     * (or held nothing).
     */
    public String describe(Context context) {
        if (fontCount + presetCount + stickerCount == 0) {
            return context.getString(StringIds.importNothing);
        }
        return context.getString(StringIds.importResult, fontCount, presetCount, stickerCount);
    }
}
