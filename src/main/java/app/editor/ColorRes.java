package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's color resources are read by; each field points at its R entry.
 */
public abstract class ColorRes {
    public static final int notificationColor = R.color.notificationColor;
}
