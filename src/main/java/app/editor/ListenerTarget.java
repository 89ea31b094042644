/*
 * Six font resource ids kept as static int constants on an abstract class, so code names fonts
 * through these fields rather than through R directly.
 */
package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Font resources (res/font) loaded with ResourcesCompat.getFont.
 */
public abstract class ListenerTarget {
    public static final int DEFAULT_FONT = R.font.font_default;
    public static final int FONT_A = R.font.font_a;
    public static final int FONT_B = R.font.font_b;
    public static final int FONT_D = R.font.font_d;
    public static final int FONT_E = R.font.font_e;
    public static final int FONT_F = R.font.font_f;
}
