package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's id resources are read by; each field points at its R entry.
 */
public abstract class ViewIds {
    public static final int image_app_icon = R.id.image_app_icon;
    public static final int text_app_label = R.id.text_app_label;
}
