package cleanup;

import android.app.Activity;

import com.obletix.fonts.data.CustomFont;
import com.obletix.help.FileHelper;

import java.io.File;
import java.util.ArrayList;

import app.caption.CustomFontManager;
import app.dialog.PresetManager;
import app.editor.WorkPaths;
import app.util.Prefs;

/**
 * "Delete all data" of the settings: the caption presets, the custom fonts, the custom stickers and the
 * settings. Runs on its own thread; onDone is called on that thread.
 */
public abstract class DataRemover {

    public interface Callback {
        void onDone();
    }

    public static void deleteAll(final Activity activity, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                FileHelper.deleteContents(WorkPaths.captionPresetsFolder(activity));
                PresetManager.resetCache();
                // A copy, since remove takes each font out of the list.
                for (Object font : new ArrayList(CustomFontManager.getFonts(activity))) {
                    CustomFontManager.remove(activity, (CustomFont) font);
                }
                FileHelper.deleteContents(WorkPaths.customStickersFolder(activity));
                FileHelper.deleteDirectory(new File(WorkPaths.customStickersThumbnailsPath(activity)));
                Prefs.clearPreferences(activity);
                callback.onDone();
            }
        }).start();
    }
}
