/*
 * Maps the names the code uses for colours to R.color resource ids. Several names share one entry,
 * and the values are ids rather than colours, so they must be resolved, for example with getColor,
 * before use.
 */
package app.editor;

import com.obletix.videogifmeme.R;

/**
 * Names the app's color resources are read by; each field points at its R entry.
 */
public abstract class ColorRes {
    public static final int notificationColor = R.color.notificationColor;
    /**
     * actionBarBackground, actionBarColor, ACTION_BAR, colorPrimary and colorNormal all resolve to
     * the same colorPrimary entry.
     */
    public static final int actionBarBackground = R.color.colorPrimary;
    public static final int actionBarColor = R.color.colorPrimary;
    public static final int ACTION_BAR = R.color.colorPrimary;
    /**
     * SHORT_DURATION and OK share durationShort, MEDIUM_DURATION and MEDIUM share durationMedium,
     * and LONG_DURATION and LONG share durationLong.
     */
    public static final int SHORT_DURATION = R.color.durationShort;
    public static final int MEDIUM_DURATION = R.color.durationMedium;
    public static final int LONG_DURATION = R.color.durationLong;
    /**
     * The lifetime and subscription entries each come as a normal and an accent pair, which fits
     * the color and accentColor parameters of PlanView.
     */
    public static final int lifetimePlanAccentColor = R.color.lifetimePlanAccentColor;
    public static final int lifetimePlanColor = R.color.lifetimePlanColor;
    public static final int linkHighlight = R.color.linkHighlight;
    public static final int subscriptionPlanAccentColor = R.color.subscriptionPlanAccentColor;
    public static final int subscriptionPlanColor = R.color.subscriptionPlanColor;
    public static final int zomboYellow = R.color.zomboYellow;
    public static final int accent = R.color.accent;
    public static final int panelBackground = R.color.panelBackground;
    public static final int selectionFrame = R.color.selectionFrame;
    public static final int selectionOverlay = R.color.selectionOverlay;
    public static final int stickerMarkedOverlay = R.color.stickerMarkedOverlay;
    /**
     * toolbarColor, toolbar_color, toolbarBackground and primaryColor all resolve to the same
     * toolbarColor entry.
     */
    public static final int toolbarColor = R.color.toolbarColor;
    public static final int background_alternate = R.color.background_alternate;
    public static final int background_default = R.color.background_default;
    public static final int toolbar_color = R.color.toolbarColor;
    public static final int toolbarBackground = R.color.toolbarColor;
    public static final int eraserCursor = R.color.eraserCursor;
    public static final int eraserCursorAlternate = R.color.eraserCursorAlternate;
    /**
     * The chess entries come as four First/Second pairs plus five solid entries, each a separate
     * resource.
     */
    public static final int chessPair1First = R.color.chessPair1First;
    public static final int chessPair1Second = R.color.chessPair1Second;
    public static final int chessPair2First = R.color.chessPair2First;
    public static final int chessPair2Second = R.color.chessPair2Second;
    public static final int chessPair3First = R.color.chessPair3First;
    public static final int chessPair3Second = R.color.chessPair3Second;
    public static final int chessPair4First = R.color.chessPair4First;
    public static final int chessPair4Second = R.color.chessPair4Second;
    public static final int chessSolid1 = R.color.chessSolid1;
    public static final int chessSolid2 = R.color.chessSolid2;
    public static final int chessSolid3 = R.color.chessSolid3;
    public static final int chessSolid4 = R.color.chessSolid4;
    public static final int chessSolid5 = R.color.chessSolid5;
    /**
     * OK, LONG and MEDIUM point at the duration* entries, whereas colorOk, colorTooLong and
     * colorWarning below point at the separate colorShortDuration, colorLongDuration and
     * colorMediumDuration entries.
     */
    public static final int OK = R.color.durationShort;
    public static final int LONG = R.color.durationLong;
    public static final int MEDIUM = R.color.durationMedium;
    public static final int primaryColor = R.color.toolbarColor;
    public static final int black = R.color.black;
    public static final int gray = R.color.gray;
    public static final int stroke = R.color.stroke;
    public static final int white = R.color.white;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int colorAccent = R.color.colorAccent;
    /**
     * These three are separate resources from durationShort, durationMedium and durationLong, so
     * changing one set does not change the other.
     */
    public static final int colorShortDuration = R.color.colorShortDuration;
    public static final int colorLongDuration = R.color.colorLongDuration;
    public static final int colorMediumDuration = R.color.colorMediumDuration;
    public static final int shade = R.color.shade;
    /**
     * colorNormal shares colorPrimary, while the three names after it alias the colour*Duration
     * entries above.
     */
    public static final int colorNormal = R.color.colorPrimary;
    public static final int colorOk = R.color.colorShortDuration;
    public static final int colorTooLong = R.color.colorLongDuration;
    public static final int colorWarning = R.color.colorMediumDuration;
}
