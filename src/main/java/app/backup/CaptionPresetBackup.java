/*
 * Exports user-made caption presets into a captionPresets subfolder of a backup folder and imports
 * them into the app's preset folder, one XML Properties file per preset. Both directions write
 * through writePresetFile, which maps OverlayElement fields to keys taken from fontPropertyKeys by
 * index. It names each file from the current millisecond time and the presetVersion counter.
 * Export skips built-in presets and writes the stored index of position 0 for presets whose font
 * is custom. Import renames presets whose name is taken, and afterwards resets PresetManager's
 * cache and fetches the list again if anything was written.
 */
package app.backup;

import app.preset.PresetEntry;

import android.content.Context;

import app.caption.FontRegistry;
import app.color.store.OverlayElement;
import app.dialog.PresetManager;
import app.editor.WorkPaths;
import app.util.AppUtils;

import com.obletix.fonts.data.NamedFont;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

public abstract class CaptionPresetBackup {
    /**
     * Read only by index in writePresetFile, so reordering entries changes which field is written
     * under which key. Entry 0 is not written there, entry 9 receives maxLines and entry 8
     * receives the visible flag.
     */
    private static final String[] fontPropertyKeys = {"fontSize", "outlineSize", "fontType", "alignment", "maxLines", "width", "colorIn", "colorOut", "userUperCase", "fontSizeNew", "lineHeight"};
    private static final String[] presetNameKeys = {"presetName"};
    /**
     * Raised before each use by nextPresetId, so the first file-name suffix is 2. Because it is a
     * plain static it starts again at 1 whenever the class is loaded.
     */
    public static int presetVersion  = 1;

    public static boolean exportCaptionPresets(Context context, File backupFile) {
        // The return value is discarded; the call is made before any FontRegistry index or item
        // lookup below.
        FontRegistry.getTypefaces(context);
        File backupSubFolder = new File(backupFile, "captionPresets");
        backupSubFolder.mkdirs();

        int totalResult = 0;
        boolean result = false;
        ArrayList<PresetEntry> presets = PresetManager.getPresets(context);
        for (int i = 0; i < presets.size(); i ++) {
            PresetEntry preset = presets.get(i);
            // Only user-made presets reach the backup; built-in ones are left out entirely.
            if (!preset.builtin) {
                OverlayElement sticker = preset.getElement();

                // The element's gravity value serves as the font position for both the
                // stored-index and item lookups.
                int fontIndex = FontRegistry.getStoredIndex(sticker.gravity);
                NamedFont font = FontRegistry.getItem(sticker.gravity);
                if (font.getCustomFont() != null) {
                    //Save Default font instead
                    fontIndex = FontRegistry.getStoredIndex(0);
                }

                boolean success = writePresetFile(sticker, fontIndex, preset.name, backupSubFolder);
                if (success) {
                    totalResult++;
                }
            }
        }

        // True when at least one preset file was written. With no user presets, or with every
        // write failing, the result is false even though the captionPresets folder was already
        // created.
        if (totalResult > 0) {
            result = true;
        }

        return result;
    }

    /**
     * Pre-increment: with presetVersion at 1 the first call returns 2 and the next returns 3.
     */
    public static int nextPresetId() {
        presetVersion++;
        return presetVersion;
    }

    private static ArrayList<String> collectPresetNames(ArrayList<PresetEntry> preset) {
        ArrayList<String> result = new ArrayList<String>();
        for (int i = 0; i < preset.size(); i ++) {
            String name = preset.get(i).name;
            result.add(name);
        }
        return result;
    }

    public static int importCaptionPresets(Context context, File zipFileExtracted) {
        int totalResult = 0;
        File dataFolder = new File(zipFileExtracted, "captionPresets");
        // A backup without a captionPresets folder returns 0 before any presets are loaded.
        if (dataFolder.exists()) {
            FontRegistry.getTypefaces(context);
            ArrayList<PresetEntry> presets = PresetManager.getPresets(context);
            ArrayList<String> presetNames = collectPresetNames(presets);

            File toFolder = WorkPaths.captionPresetsFolder(context);
            // listFiles returns null if the folder cannot be read, which the check below treats
            // like an empty folder.
            File[] listFile = dataFolder.listFiles();

            if (listFile !=  null && listFile.length > 0) {
                for (File f : listFile) {
                    if (f.isFile()) {
                        // Files that readPresetFile turns into null are skipped and not counted.
                        PresetEntry preset = PresetManager.readPresetFile(f);
                        if (preset != null) {

                            if (presetNames.contains(preset.name)) {
                                //Rename preset name because its already used
                                preset.name = AppUtils.uniqueName(preset.name, presetNames);
                            }

                            // Unlike export, no custom-font substitution happens here; the stored
                            // index for the preset's own gravity value is written.
                            int storedFontIndex = FontRegistry.getStoredIndex(preset.getElement().gravity);

                            boolean success = writePresetFile(preset.getElement(), storedFontIndex, preset.name, toFolder);
                            if (success) {
                                totalResult++;
                            }
                        }
                    }
                }
            }
        }

        // The cache is reset and the list fetched again only when at least one preset was written.
        if (totalResult > 0) {
            PresetManager.resetCache();
            PresetManager.getPresets(context);
        }

        return totalResult;
    }

    private static boolean writePresetFile(OverlayElement sticker, int fontIndex, String stickerLabel, File toFolder) {
        // Properties only holds strings here, which is why every numeric field is turned into text
        // with "" + value.
        Properties properties = new Properties();
        //Required properties to be written
        properties.put(fontPropertyKeys[9], "" + sticker.maxLines);
        properties.put(fontPropertyKeys[1], "" + sticker.strokeWidth);
        properties.put(fontPropertyKeys[2], "" + fontIndex);
        properties.put(fontPropertyKeys[3], "" + sticker.alignment);
        properties.put(fontPropertyKeys[4], "" + sticker.priority);
        // Rounded to a whole number under the "width" key, so a scalePercent of 87.5 is written as
        // 88 and 87.4 as 87.
        properties.put(fontPropertyKeys[5], "" + Math.round(sticker.scalePercent));
        properties.put(fontPropertyKeys[6], "" + sticker.highlightColor);
        properties.put(fontPropertyKeys[7], "" + sticker.textColor);
        properties.put(fontPropertyKeys[10], "" + sticker.speedLevel);

        // The boolean is stored as 1 or 0 under the "userUperCase" key.
        int isUsedInt = sticker.visible ? 1 : 0;
        properties.put(fontPropertyKeys[8], "" + isUsedInt);

        properties.put(presetNameKeys[0], stickerLabel);


        // The time is joined with a counter that grows on every call, so repeated calls within one
        // run do not produce the same name.
        String fileName = AppUtils.currentTimestampMillis() + nextPresetId() + ".data";
        File destinationFile = new File(toFolder, fileName);
        // Any file already holding this name is deleted before the new one is written.
        if (destinationFile.exists()) {
            destinationFile.delete();
        }


        OutputStream fOut = null;
        try
        {
            // storeToXML writes the properties as an XML document in UTF-8, with no comment since
            // null is passed.
            fOut = new FileOutputStream(destinationFile);
            // saving the Properties
            properties.storeToXML(fOut, null);
            fOut.flush();
            return true;
        }
        catch (IOException io)
        {
            io.printStackTrace();
        }finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached only after an IOException, so the caller does not count this preset.
        return false;
    }
}
