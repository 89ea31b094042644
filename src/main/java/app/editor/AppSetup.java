/*
 * Startup steps run against app preferences. Each one-time step reads an integer marker from Prefs
 * and acts only when the marker is below its target. It raises the marker first, so the step is
 * skipped on later launches.
 */
package app.editor;

import android.content.Context;
import android.os.Build;

import java.io.File;

import app.caption.FontRegistry;
import app.device.DeviceInfo;
import app.util.FileHelper;
import app.util.Prefs;

public abstract class AppSetup {

    /**
     * Raising this value makes applyVersionMigration run once more where the stored value is
     * lower.
     */
    private static int migrationVersion = 1;

    public static void applyVersionMigration(Context ctx) {
        int versionRead = Prefs.getRemConReadReset(ctx);
        if (versionRead < migrationVersion) {
            Prefs.setRemConReadReset(ctx, migrationVersion);
            Prefs.setFireConfigTime(ctx, 0L);
        }
    }

    public static void initLibs(Context ctx){
        DeviceInfo.init(ctx);
    }

    public static void ensureTempFolder(Context ctx) {
        int stickerV2CacheFolderCleared = Prefs.getStickerV2CacheClear(ctx);
        if (stickerV2CacheFolderCleared < 1) {
            // The marker is written before the folder is emptied, so a failure in deleteContents
            // is not retried on a later launch.
            Prefs.setStickerV2CacheClear(ctx, 1);
            String folderStr = WorkPaths.stickerThumbnailsPath(ctx);
            File folder = new File(folderStr);
            FileHelper.deleteContents(folder);
        }
    }

    public static void initCaptionPresets(Context ctx) {
        FontRegistry.ensureLoaded(ctx);
    }

    public static void applyAndroid28Defaults(Context ctx) {
        // Only on API 28 and newer is full-screen mode switched off, and only once.
        if (Build.VERSION.SDK_INT >= 28) {
            int fullScreenModeReset = Prefs.getFullScreenReset(ctx);
            if (fullScreenModeReset < 1) {
                Prefs.setFullScreenReset(ctx, 1);
                Prefs.setFullScreenMode(ctx, false);
            }
        }
    }
}
