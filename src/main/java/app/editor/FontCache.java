/*
 * Static holder for a shared Typeface array and a loaded flag; reset clears both.
 */
package app.editor;

import android.graphics.Typeface;

public abstract class FontCache {

    public static boolean fontsLoaded = false;
    public static Typeface[] fonts = null;

    public static void reset() {
        fontsLoaded = false;
        fonts = null;
    }

    /**
     * Replaces only the array; fontsLoaded is left as it is.
     */
    public static void setFonts(Typeface[] newFonts) {
        fonts = newFonts;
    }
}
