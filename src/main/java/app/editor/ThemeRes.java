/*
 * Resource id constants for the light and dark themes and for the settings preferences.
 */
package app.editor;

public abstract class ThemeRes {

    public static final int THEME_LIGHT = 2132148225;
    public static final int THEME_DARK = 2132148236;

    /** The settings screen's preferences. */
    public static final int preferences = com.obletix.videogifmeme.R.xml.preferences;

}
