package app.editor;

import com.obletix.videogifmeme.R;

/**
 * String arrays with the names of the built-in fonts.
 */
public abstract class FontResourceIds {
    public static final int BUILTIN_FONT_NAMES = R.array.builtinFontNames;
    public static final int ASSET_FONT_NAMES = R.array.assetFontNames;
}
