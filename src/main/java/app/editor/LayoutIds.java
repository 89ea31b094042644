package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's layout resources are read by; each field points at its R entry.
 */
public abstract class LayoutIds {
    public static final int dialogPresetName = R.layout.dialog_save;
    public static final int item_app_chooser = R.layout.item_app_chooser;
    public static final int bottom_sheet_import_video = R.layout.bottom_sheet_import_video;
    public static final int splashLayout = R.layout.splash;
    public static final int activityMain = R.layout.activity_main;
    public static final int dialog_share = R.layout.dialog_share;
    public static final int dialog_social = R.layout.dialog_social;
}
