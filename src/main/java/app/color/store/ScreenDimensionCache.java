/*
 * Caches the value of Prefs.getDefTextAlign in a static Integer: getDimension loads it on first
 * use, refresh rereads it, and initialize also resets and reloads the PresetManager presets.
 */
package app.color.store;

import android.content.Context;

import app.dialog.PresetManager;
import app.util.Prefs;

public abstract class ScreenDimensionCache {
    private static Integer cachedDimension;

    public static Integer getDimension(Context context) {
        if (cachedDimension == null) {
            refresh(context);
        }
        return cachedDimension;
    }

    public static void refresh(Context context) {
        cachedDimension = Prefs.getDefTextAlign(context);
    }
    public static void initialize(Context context) {
        refresh(context);
        PresetManager.resetCache();
        PresetManager.getPresets(context);
    }
}
