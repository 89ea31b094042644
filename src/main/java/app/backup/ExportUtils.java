/*
 * Builds and restores backup zips and shows two dialogs used around them. createBackupZip makes a
 * folder named from the current time in seconds inside the prepared export cache. As ExportOptions
 * asks, the font, preset and sticker backups each fill a subfolder, and the folder is zipped with
 * zip4j only if at least one reported success. restoreFromZip extracts into a time-named folder of
 * the import cache and takes the first extracted entry as the backup root. It runs the importers
 * in the order fonts, presets, stickers and gathers their counts in an ExportResult.
 */
package app.backup;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics2.AppLogger;
import app.border.ui.DialogUtils;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.WorkPaths;
import app.util.AppUtils;
import app.util.LicenseChecker;

import model.ExportOptions;
import model.ExportResult;

import com.obletix.export.ui.ExportActivityEmpty;
import com.obletix.help.FileHelperV2;

import java.io.File;

import net.lingala.zip4j.exception.ZipException;

public abstract class ExportUtils {


    /**
     * Returns the zip file, or null when nothing was exported or zipping threw.
     */
    public static File createBackupZip(Context context, ExportOptions exportOptions) {
        File baseFolder = WorkPaths.exportCacheFolder(context);
        FileHelperV2.prepareFolder(baseFolder);

        String name = AppUtils.timestampSeconds();

        File backupFile = new File(baseFolder, name);
        backupFile.mkdirs();

        int totalCount = 0;

        if (exportOptions.exportFonts) {
            boolean toExport = CustomFontBackup.exportCustomFonts(context, backupFile);
            if (toExport) {
                totalCount++;
            }
        }

        if (exportOptions.exportPresets) {
            boolean toExport = CaptionPresetBackup.exportCaptionPresets(context, backupFile);
            if (toExport) {
                totalCount++;
            }
        }

        if (exportOptions.exportStickers) {
            boolean toExport = StickerBackup.exportStickers(context, backupFile);
            if (toExport) {
                totalCount++;
            }
        }

        // totalCount is at most 3, one per helper that succeeded. Fonts alone with no presets or
        // stickers gives 1, which is still zipped.
        if (totalCount > 0) {
            File zipFile2;
            // The zip sits beside the backup folder in baseFolder, with the same name plus ".zip".
            String fullZipName = name +".zip"  ;
            zipFile2 = new File(baseFolder, fullZipName);

            try {
                ZipParameters zipParameters = new ZipParameters();
                zipParameters.setCompressionMethod(CompressionMethod.DEFLATE);
                zipParameters
                        .setCompressionLevel(CompressionLevel.NORMAL);

                ZipFile zipFile = new ZipFile(zipFile2);
                // With run-in-thread off, addFolder finishes in the calling thread, so the archive
                // is complete before the file is returned.
                zipFile.setRunInThread(false);
                // addFolder stores the folder itself as the top-level entry, which is why
                // restoreFromZip treats the first child of its extraction folder as the backup
                // root.
                zipFile.addFolder(backupFile, zipParameters);
            } catch (ZipException e) {
                e.printStackTrace();
                AppLogger.recordException(context, e);
                // The error is logged and recorded, and null is returned instead of the partly
                // built zip.
                return null;
            }

            return zipFile2;
        } else {
            return null;
        }
    }

    /**
     * Always returns an ExportResult; a count is only set once its importer has returned.
     */
    public static ExportResult restoreFromZip(Context context, File zipFile) {
        ExportResult importResult = new ExportResult();

        File baseFolder = WorkPaths.importCacheFolder(context);
        FileHelperV2.prepareFolder(baseFolder);

        String name = AppUtils.timestampSeconds();

        File importFileParent = new File(baseFolder, name);
        importFileParent.mkdirs();


        try {
            ZipFile zipFile2 = new ZipFile(zipFile);
            zipFile2.extractAll(importFileParent.getAbsolutePath());

            // An archive that extracts nothing makes this lookup throw, and the catch below leaves
            // every count unset.
            File importFile = importFileParent.listFiles()[0];

            int importFonts = CustomFontBackup.importCustomFonts(context, importFile);
            importResult.fontCount = importFonts;

            int importPresets = CaptionPresetBackup.importCaptionPresets(context, importFile);
            importResult.presetCount = importPresets;

            // An exception in one importer skips the ones after it, while counts already set by
            // earlier importers are kept.
            int importStickers = StickerBackup.importStickers(context, importFile);
            importResult.stickerCount = importStickers;
        }catch (Exception e) {
            e.printStackTrace();
            AppLogger.recordException(context, e);
        }

        return importResult;
    }


    /**
     * getPackageInfo throws when the named package is not installed, so any exception is read as
     * not installed.
     */
    public static boolean isFreeVersionInstalled(Context context) {
        String packageName = "com.obletix.videogifmemefreegplay";
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * OK dismisses the dialog and starts ExportActivityEmpty, adding EXTRA_RESTART_APP as true
     * only when restartApp is set. Cancel only dismisses.
     */
    public static void showRestartDialog(Activity activity, boolean restartApp) {
        final AlertDialog alertDialog = DialogUtils.createDialog(activity);
        LayoutInflater alertInflater = activity.getLayoutInflater();
        final View alertLayout = alertInflater.inflate(LayoutIds.restartDialog, null);
        alertDialog.setTitle(null);
        alertDialog.setView(alertLayout);

        LinearLayout okBtn = alertLayout.findViewById(IdResources.restartOkButton);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Intent restartIntent = new Intent(activity, ExportActivityEmpty.class);
                if (restartApp) {
                    restartIntent.putExtra("EXTRA_RESTART_APP", true);
                }

                activity.startActivity(restartIntent);
            }
        });

        LinearLayout cancelBtn = alertLayout.findViewById(IdResources.restartCancelButton);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        alertDialog.show();
    }

    /**
     * The dialog cannot be cancelled, so OK is the only way to close it. A null action only
     * dismisses, RESTART_APP calls LicenseChecker.restartApp and CLOSE_ACTIVITY finishes the
     * activity.
     */
    public static void showMessageDialog(Activity activity, String msg, DialogAction dialogAction) {

        AlertDialog.Builder b = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = b.create();

        LayoutInflater alertInflater = activity.getLayoutInflater();
        final View alertLayout = alertInflater.inflate(LayoutIds.messageDialog, null);

        alertDialog.setTitle(null);
        alertDialog.setView(alertLayout);
        alertDialog.setCancelable(false);


        TextView textView = alertLayout.findViewById(IdResources.messageText);
        textView.setText(msg);


        LinearLayout okBtn = alertLayout.findViewById(IdResources.messageOkButton);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (dialogAction != null) {
                    if (dialogAction == DialogAction.RESTART_APP) {
                        LicenseChecker.restartApp(activity);
                    } else if (dialogAction == DialogAction.CLOSE_ACTIVITY) {
                        activity.finish();
                    }
                }
            }
        });
        alertDialog.show();
    }

    public enum DialogAction {
        RESTART_APP, CLOSE_ACTIVITY
    }
}
