/*
 * Backs up and restores user sticker images. Export copies each PNG file from the app's sticker
 * directory into a customStickers subfolder of the backup, keeping the file names. Import copies
 * each PNG from that subfolder into the sticker directory under a new name built from the time and
 * the nextStickerId counter. It then adds the file to a StickerManager opened once for the import.
 * Files that fail the isPngFile check are ignored both ways, and only copies without an exception
 * are counted.
 */
package app.backup;

import android.content.Context;

import app.editor.WorkPaths;
import app.util.AppUtils;

import com.obletix.help.FileHelperV2;

import java.io.File;

import app.stickerdata.StickerManager;

public abstract class StickerBackup  {
    /**
     * A separate counter from the preset one; nextStickerId pre-increments it, so the first
     * imported name uses 2.
     */
    public static int stickerVersion  = 1;

    public static boolean exportStickers(Context context, File backupFile) {
        boolean result = false;
        // stickersDirectory calls mkdirs before returning, so this check passes whenever that
        // creation succeeded.
        File stickerDirectory = stickersDirectory(context);
        if (stickerDirectory.exists()) {
            int totalResult = 0;


            File[] stickerFiles = stickerDirectory.listFiles();
            if (stickerFiles == null || stickerFiles.length <= 0) {
                //do nothing
            } else {
                File backupFolderCustomStickers = new File(backupFile, "customStickers");
                backupFolderCustomStickers.mkdirs();
                for (File f : stickerFiles) {
                    if (f.isFile()) {
                        boolean isPng = FileHelperV2.isPngFile(f.getAbsolutePath());
                        if (isPng) {
                            String nameDataFile = f.getName();
                            File destinationFile = new File(backupFolderCustomStickers, nameDataFile);
                            try {
                                FileHelperV2.copyFile(f, destinationFile);
                                totalResult++;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            // True when at least one PNG was copied; a folder with only non-PNG files gives false
            // after creating customStickers.
            if (totalResult > 0) {
                result = true;
            }
        }
        return result;
    }

    public static int nextStickerId() {
        stickerVersion++;
        return stickerVersion;
    }

    public static int importStickers(Context context, File zipFile) {
        int totalResult = 0;
        File stickerFolder = new File(zipFile, "customStickers");


        if (stickerFolder.exists()) {
            File[] stickerFiles = stickerFolder.listFiles();
            if (stickerFiles == null || stickerFiles.length <= 0) {
                //do nothing
            } else {
                File toStickerDirectory = stickersDirectory(context);
                // The manager is opened once before the loop and used for every add in it.
                StickerManager manager = new StickerManager(context);
                manager.open();
                for (File f : stickerFiles) {

                    if (f.isFile()) {
                        boolean isPng = FileHelperV2.isPngFile(f.getAbsolutePath());
                        if (isPng) {
                            // The backup file name is dropped and a fresh one built, so imports
                            // never reuse a name from the backup.
                            String nameDataFile = AppUtils.currentTimestampMillis() + nextStickerId() + ".png";
                            File destinationFile = new File(toStickerDirectory, nameDataFile);
                            try {
                                FileHelperV2.copyFile(f, destinationFile);
                                // add runs only after the copy succeeds. If add throws, the copied
                                // file stays in the sticker directory but is not counted.
                                manager.add(destinationFile);
                                totalResult++;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }

                }
            }
        }
        return totalResult;
    }

    /**
     * Builds the File for the stored path and creates missing folders, ignoring whether mkdirs
     * succeeded.
     */
    private static File stickersDirectory(Context context) {
        String path = WorkPaths.customStickersPath(context);
        File pathFile = new File(path);
        pathFile.mkdirs();
        return pathFile;
    }
}
