package app.preset;

import android.content.Context;

import app.caption.FontRegistry;
import app.color.store.OverlayElement;
import app.util.AppUtils;

/**
 * One caption preset: a name, the file it is stored in (null for built-ins) and its style held in
 * an OverlayElement. The font is kept as a stored index, so the preset survives font list
 * changes; getElement maps it back to the current list position.
 */
public class PresetEntry {

    public String name;
    public String fileName;
    /**
     * Built-in presets come from code, have no file and cannot be edited or deleted.
     */
    public boolean builtin = false;
    public boolean fixed = false;

    private OverlayElement element;
    private int storedFontIndex = -1;

    /**
     * Returns a copy, with gravity set to the font's current position in FontRegistry.
     */
    public OverlayElement getElement() {
        OverlayElement copy = OverlayElement.copy(element);
        copy.gravity = FontRegistry.findPosition(null, storedFontIndex);
        return copy;
    }

    /**
     * Keeps a copy, so later edits to data do not reach the preset. The font list must be loaded.
     */
    public void setElement(OverlayElement data) {
        element = OverlayElement.copy(data);
        storedFontIndex = FontRegistry.getStoredIndex(data.gravity);
    }

    /**
     * The stored index of the preset's font; presets of a removed custom font are found by it.
     */
    public int getType() {
        return storedFontIndex;
    }

    public String getFontLabel(Context context) {
        int position = FontRegistry.findPosition(context, storedFontIndex);
        return FontRegistry.getItem(position).getName();
    }

    public String getSizeLabel(Context context) {
        return AppUtils.roundToString(element.scalePercent);
    }

    public String getColorLabel(Context context) {
        return colorText(element.highlightColor);
    }

    public String getStrokeLabel(Context context) {
        return colorText(element.textColor);
    }

    public String getShadowLabel(Context context) {
        return String.valueOf(element.strokeWidth);
    }

    public String getSpacingLabel(Context context) {
        return String.valueOf(element.priority);
    }

    private static String colorText(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
