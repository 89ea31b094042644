/*
 * Holds one int constant, STYLE_ID, for use by other classes.
 */
package app.editor;

public abstract class StickerData {
    public static final int STYLE_ID = 2130771980;
}
