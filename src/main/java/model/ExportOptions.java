package model;

/**
 * What a backup zip holds: custom fonts, caption presets and custom stickers, in the order of the
 * export screen's three check boxes.
 */
public class ExportOptions {

    public boolean exportFonts = false;
    public boolean exportPresets = false;
    public boolean exportStickers = false;

    /**
     * Everything, as in a backup handed to the other build of the app.
     */
    public void applyDefaults() {
        exportFonts = true;
        exportPresets = true;
        exportStickers = true;
    }

    public int selectedCount() {
        int count = 0;
        if (exportFonts) count++;
        if (exportPresets) count++;
        if (exportStickers) count++;
        return count;
    }
}
