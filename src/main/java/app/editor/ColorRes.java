package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's color resources are read by; each field points at its R entry.
 */
public abstract class ColorRes {
    public static final int notificationColor = R.color.notificationColor;
    public static final int actionBarBackground = R.color.colorPrimary;
    public static final int actionBarColor = R.color.colorPrimary;
    public static final int ACTION_BAR = R.color.colorPrimary;
    public static final int SHORT_DURATION = R.color.durationShort;
    public static final int MEDIUM_DURATION = R.color.durationMedium;
    public static final int LONG_DURATION = R.color.durationLong;
    public static final int lifetimePlanAccentColor = R.color.lifetimePlanAccentColor;
    public static final int lifetimePlanColor = R.color.lifetimePlanColor;
    public static final int linkHighlight = R.color.linkHighlight;
    public static final int subscriptionPlanAccentColor = R.color.subscriptionPlanAccentColor;
    public static final int subscriptionPlanColor = R.color.subscriptionPlanColor;
    public static final int z = R.color.zomboYellow;
    public static final int accent = R.color.accent;
    public static final int panelBackground = R.color.panelBackground;
    public static final int selectionFrame = R.color.selectionFrame;
    public static final int selectionOverlay = R.color.selectionOverlay;
    public static final int stickerMarkedOverlay = R.color.stickerMarkedOverlay;
    public static final int toolbarColor = R.color.toolbarColor;
}
