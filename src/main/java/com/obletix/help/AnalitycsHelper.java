/*
 * Analytics entry points: a set of category name constants and static methods that take a context
 * with category, action and label strings, called from screens such as the social media dialog.
 */
package com.obletix.help;

import android.content.Context;

import com.obletix.data.CaptionData;

public class AnalitycsHelper {
    private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
    private static final String String_arrrow = "->";
    private static String string_parameterMG = "parameterVGM";

    public static final String category_CaptionData = "CaptionData";

    /**
     * Unlike category_CaptionData, these category names are not final, so any code may reassign
     * them at run time.
     */
    public static String category_preview = "Preview";
    public static String category_mixedFiles = "MixedFiles";
    public static String category_pictures = "Pictures";
    public static String category_captions = "Captions";
    public static String category_edit = "Edit";
    public static String category_settings = "Settings";
    public static String category_render = "Render";
    public static String category_render_gif = "Gif";
    public static String category_render_Video = "Video";
    public static String category_trim = "Trim";
    public static String category_tenor_view = "Tenor View";

    public static void trackEvent(final Context context, final String categoryString,
                                  final String actionString, String labelString) {
    }

    private static void logFlurry(String actionString, String labelString) {
    }

    public static void logTextSettingsChange(CaptionData capData, Context context) {
    }
}
