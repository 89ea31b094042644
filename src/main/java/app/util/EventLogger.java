/*
 * Writes editor-screen events to logcat as one info line of the form "category | action | label".
 * Every logging method ends in logEvent, so that format is set in one place. The constants give
 * callers shared category and action strings, and the mutable category field is one value shared
 * by every caller.
 */
package app.util;

import android.content.Context;
import android.util.Log;

import app.color.store.OverlayElement;

/**
 * Screen and button events of the editor screens (category, action, label), the new-generation twin of
 * com.obletix.help.AnalitycsHelper.trackEvent. Events are written to logcat under the tag "EventLogger";
 * Firebase events go through app.analytics2.AnalyticsHelper instead.
 */
public abstract class EventLogger {
    /**
     * Logcat tag for every event line, so filtering on it shows all events.
     */
    private static final String TAG = "EventLogger";

    public static final String CATEGORY = "Screen";
    public static final String CATEGORY_BUTTON = "Trim";
    public static final String CATEGORY_SETTINGS = "Settings";
    public static final String CATEGORY_RENDER_SCREEN = "Render";
    public static final String CATEGORY_NORMAL = "Normal";
    public static final String CATEGORY_TENOR = "Tenor";
    public static final String CATEGORY_GIF_MEME = "Gif";
    public static final String CATEGORY_VIDEO_MEME = "Video";
    /**
     * Same value as CATEGORY_RENDER_SCREEN, so events logged under either name show the same
     * category text.
     */
    public static final String UI_CATEGORY = "Render";
    public static final String GIF_CATEGORY = "Gif";
    public static final String VIDEO_CATEGORY = "Video";
    public static final String MODE_GIF = "Gif";
    public static final String MODE_VIDEO = "Video";
    public static final String EVENT_ACTION = "Pictures";
    /**
     * Same value as EVENT_ACTION, so the log cannot tell these two actions apart.
     */
    public static final String EVENT_NEXT_STEP = "Pictures";
    public static final String EVENT_NAME_NORMAL = "Normal";
    public static final String EVENT_NAME_VLIPSY = "Vlipsy";
    public static final String screenNormal = "Normal";
    public static final String screenJpeg = "Jpeg";
    public static final String CATEGORY_CAPTION = "CaptionData";

    /**
     * Like the twin's categories, a mutable static, so a screen can rename it for later events.
     */
    public static String category = "Edit";

    /**
     * A null label drops the third field, so ("Screen", "open", null) logs "Screen | open". A null
     * category or action prints as "null" through string concatenation.
     */
    public static void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, category + " | " + action + (label != null ? " | " + label : ""));
    }

    public static void log(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    public static void logValue(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    public static void logButtonClick(Context context, String category, String action, String label) {
        logEvent(context, category, action, label);
    }

    /**
     * A null caption logs nothing. Italic and underlined are appended only when set, so a caption
     * with italic on and underline off ends its label in ", italic".
     */
    public static void logCaptionChange(OverlayElement caption, Context context) {
        if (caption != null) {
            logEvent(context, CATEGORY_CAPTION, "text settings", "stroke " + caption.strokeWidth + ", lines " + caption.maxLines
                    + ", gravity " + caption.gravity + (caption.italic ? ", italic" : "") + (caption.underlined ? ", underlined" : ""));
        }
    }

    /**
     * Produces the same record as logCaptionChange, including skipping a null caption.
     */
    public static void logCaptionStyle(OverlayElement caption, Context context) {
        logCaptionChange(caption, context);
    }
}
