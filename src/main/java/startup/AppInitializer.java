package startup;

import android.content.Context;

import app.editor.AppSetup;

/**
 * Start-up work of the app, run on a worker thread before the first screen is built.
 */
public abstract class AppInitializer {

    /**
     * Device facts, one-time preference migrations and the temp folder, then the app data.
     */
    public static void init(Context context) {
        AppSetup.initLibs(context);
        AppSetup.applyAndroid28Defaults(context);
        AppSetup.ensureTempFolder(context);
        loadData(context);
    }

    /**
     * The data the editors read: fonts and caption presets.
     */
    public static void loadData(Context context) {
        AppSetup.initCaptionPresets(context);
    }
}
