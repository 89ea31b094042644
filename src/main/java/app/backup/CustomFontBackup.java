/*
 * Copies custom font files between the app's custom fonts folder and a customFonts subfolder of a
 * backup folder. Export adds ".zdf" to each file name. Import accepts only names ending in ".zdf"
 * and strips that suffix, choosing a unique name when a file with that name already exists. It
 * then copies the file, loads it as a Typeface and registers it with CustomFontManager under the
 * next stored index. Both directions count only files handled without an exception.
 */
package app.backup;

import android.content.Context;
import android.graphics.Typeface;

import app.caption.CustomFontManager;
import app.editor.WorkPaths;

import com.obletix.help.FileHelperV2;

import com.obletix.fonts.data.CustomFont;

import java.io.File;
import java.util.ArrayList;

public abstract class CustomFontBackup {

    public static boolean exportCustomFonts(Context context, File backupFile) {
        boolean result = false;
        File fontsFolder = WorkPaths.customFontsFolder(context);
        if (fontsFolder.exists()) {
            int totalResult = 0;
            File[] fontFiles = fontsFolder.listFiles();
            // An empty or unreadable fonts folder writes nothing and leaves the result false; the
            // customFonts backup folder is created only when at least one entry exists.
            if (fontFiles == null || fontFiles.length <= 0) {
                //do nothing
            } else {
                File backupFolderCustomFont = new File(backupFile, "customFonts");
                backupFolderCustomFont.mkdirs();
                for (File f : fontFiles) {
                    if (f.isFile()) {
                        // For example "Title.ttf" is backed up as "Title.ttf.zdf";
                        // stripFontExtension reverses this on import.
                        String nameDataFile = f.getName() + ".zdf";
                        File destinationFile = new File(backupFolderCustomFont, nameDataFile);
                        try {
                            FileHelperV2.copyFile(f, destinationFile);
                            totalResult++;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            if (totalResult > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Names come from the fonts registered with CustomFontManager, not from the files present in
     * the folder.
     */
    private static ArrayList<String> collectFontNames(Context context)  {
        ArrayList<CustomFont> customFonts = CustomFontManager.getFonts(context);
        ArrayList<String> result = new ArrayList<String>();
        for (CustomFont f : customFonts) {
            result.add(f.getName());
        }
        return result;
    }

    /**
     * Returns the number of fonts installed, which is 0 when the backup has no customFonts folder
     * or the folder is empty or unreadable.
     */
    public static int importCustomFonts(Context context, File zipFile) {
        int totalResult = 0;
        File fontsFolder = new File(zipFile, "customFonts");
        if (fontsFolder.exists()) {
            File[] fontFiles = fontsFolder.listFiles();
            if (fontFiles == null || fontFiles.length <= 0) {
                //do nothing
            } else {
                for (File f : fontFiles) {
                    if (f.isFile()) {
                        boolean isImportSuccess = installFontFile(context, f);
                        if (isImportSuccess) {
                            totalResult++;
                        }
                    }
                }
            }
        }
        return totalResult;
    }

    private static boolean installFontFile(Context context, File f) {
        boolean result = false;
        File destinationFolder = WorkPaths.customFontsFolder(context);
        String fontNameImport = stripFontExtension(f.getName());
        // A null name means the file lacked the ".zdf" suffix; it is skipped and reported as not
        // imported.
        if (fontNameImport != null) {
            File destinationFile = new File(destinationFolder, fontNameImport);
            // The clash is detected on disk, but the replacement name is made unique against the
            // registered font names.
            if (destinationFile.exists()) {
                //there is existing file in the destination, change the font name
                ArrayList<String> namesCollection = collectFontNames(context);
                // fontNameImport is updated so the registered CustomFont carries the same name as
                // the file written.
                String fontNameAlternative = CustomFontManager.uniqueName(fontNameImport, namesCollection);
                destinationFile = new File(destinationFolder, fontNameAlternative);
                fontNameImport = fontNameAlternative;
            }

            try {
                FileHelperV2.copyFile(f, destinationFile);
                // An exception from the copy or from Typeface.createFromFile is caught below; the
                // method then returns false and the font is not registered.
                Typeface newFont = Typeface.createFromFile(destinationFile);

                // The index is fetched right before add, once per installed font.
                int fontIndex = CustomFontManager.nextStoredIndex(context);
                CustomFont font = new CustomFont(fontNameImport, newFont, fontIndex);
                CustomFontManager.add(context, font);

                result = true;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return result;
    }

    private static String stripFontExtension(String name) {
        String result = null;
        // For "Title.ttf.zdf" lastIndexOf gives 9 and the result is "Title.ttf". A name that is
        // exactly ".zdf" gives index 0, so it stays null.
        if (name.endsWith(".zdf")) {
            int indexDat = name.lastIndexOf(".zdf");
            if (indexDat > 0) {
                result = name.substring(0, indexDat);
            }
        }
        return result;
    }
}
