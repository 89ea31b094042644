package resources;

import com.obletix.videogifmeme.R;

/**
 * What a Tenor GIF cell shows while loading and when loading fails.
 */
public abstract class TenorDrawables {
    public static final int gifPlaceholder = R.drawable.gif_placeholder;
    public static final int gifError = R.drawable.gif_error;
}
