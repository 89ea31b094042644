/*
 * Saves, loads and lists caption style presets, each stored as an XML Properties file in the
 * caption presets folder. getLoadedPresets builds a static in-memory list once, with five built-in
 * presets first and then one entry per readable file, and every lookup or font check works on that
 * list. Saving goes from showStorePresetDialog to prepareForSave, which either writes a new file,
 * refuses a built-in name, or asks before overwriting an existing user preset's file.
 * storeCaptionPreset only writes the file, so its callers update the list themselves.
 */
package com.obletix.storage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obletix.data.CaptionData;
import com.obletix.data.CaptionPreset;
import com.obletix.fonts.data.CustomFont;
import app.caption.FontRegistry;
import app.util.UiHelper;
import com.obletix.help.TextHelper;
import com.obletix.videogifmeme.R;
import app.editor.WorkPaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

public class CaptionPresetStorage {

    /**
     * Shared cache of all presets; null until getLoadedPresets first runs, after which additions
     * and removals go through this list rather than rereading the folder.
     */
    private static ArrayList<CaptionPreset> loadedPresets = null;
    /**
     * Property keys by position; index 0 is the older font size key and is only read, while saving
     * writes the font size under index 9.
     */
    private static final String[] captionDataIntArray = {"fontSize", "outlineSize", "fontType", "alignment", "maxLines", "width", "colorIn", "colorOut", "userUperCase", "fontSizeNew"};
    private static final String[] captionDataStringArray = {"presetName"};

    /**
     * Rewrites the preset's existing file from its current data; any exception is printed and
     * reported as false instead of being thrown.
     */
    public static boolean updateCaptionPreset(Context context, CaptionPreset preset){
        try {
            storeCaptionPreset(context, preset.name, preset.fileName, preset.getCaptionData());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes every style field as a string property, plus the preset name, and returns the file
     * name used. A null fileName gets a fresh timestamp-based name ending in .data. A given name
     * is deleted first and rewritten, so an overwrite keeps the same file. Stream or folder errors
     * are thrown to the caller.
     */
    private static String storeCaptionPreset(Context context, String presetName, String fileName, CaptionData captionData ) throws Exception{
        String directory= WorkPaths.captionPresetsPath(context);
        File dir = new File(directory);
        dir.mkdirs();

        Properties p = new Properties();
        p.put(captionDataIntArray[9], "" + captionData.fontSize);
        p.put(captionDataIntArray[1], "" + captionData.outlineSize);
        p.put(captionDataIntArray[2], "" + captionData.fontType);
        p.put(captionDataIntArray[3], "" + captionData.alignment);
        p.put(captionDataIntArray[4], "" + captionData.maxLines);
        // Width is rounded to a whole number because getPresetFromFileName reads it back with
        // Integer.parseInt; for example 90.6 is stored as 91.
        p.put(captionDataIntArray[5], "" + Math.round(captionData.width));

        p.put(captionDataIntArray[6], "" + captionData.colorIn);
        p.put(captionDataIntArray[7], "" + captionData.colorOut);

        // The flag is kept as 0 or 1; reading treats any nonzero value as true.
        int userUperCase = 0;
        if(captionData.userUperCase){
            userUperCase = 1;
        }
        p.put(captionDataIntArray[8], "" + userUperCase);

        p.put(captionDataStringArray[0], presetName);

        if(fileName == null){
            fileName = TextHelper.makeSortableTimeStampMilis() + ".data";
        }

        File outFile = new File(directory, fileName);
        if(outFile.exists()){
            outFile.delete();
        }
        OutputStream out = new FileOutputStream(outFile);
        try {
            // The finally block closes the stream even when writing the XML fails.
            p.storeToXML(out, null);
            out.flush();
        } finally {
            out.close();
        }
        return fileName;
    }



    /**
     * The text field starts out holding presetName, so a rejected name can reopen the dialog with
     * the previous input. OK hides the keyboard and hands the typed text to prepareForSave; Cancel
     * only hides the keyboard.
     */
    public static void showStorePresetDialog(final Activity activity, final CaptionData captionData, final String presetName) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setTitle(activity.getString(R.string.presetName));
        alertDialog.setMessage(activity.getString(R.string.savePresetDialog));

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_save, null);
        final EditText editInput = (EditText) view.findViewById(R.id.editInput);
        editInput.setText(presetName);

        alertDialog.setView(view);
        alertDialog.setButton(Dialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Editable et = editInput.getText();
                UiHelper.hideKeyboard(activity, editInput);
                prepareForSave(activity, captionData, et.toString());
            }
        });

        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                UiHelper.hideKeyboard(activity, editInput);
            }
        });

        alertDialog.show();
    }

    /**
     * Branches on getPresetByName, which also ensures loadedPresets is built, so the add below
     * cannot hit a null list. A new name is written to a new file and appended to the cache. A
     * built-in name is refused and the naming dialog comes back. An existing user name asks for
     * confirmation and then overwrites that preset's own file. Write errors show a generic
     * message.
     */
    private static void prepareForSave(final Activity activity, final CaptionData captionData, final String name){
        final CaptionPreset preset = getPresetByName(activity, name);
        if(preset == null){
            try {
                String fileName = storeCaptionPreset(activity, name, null, captionData);
                CaptionPreset newPreset = new CaptionPreset();
                newPreset.setCaptionData(captionData);
                newPreset.name = name;
                newPreset.fileName = fileName;
                loadedPresets.add(newPreset);
                showSaveComplete(activity);
            } catch (Exception e) {
                e.printStackTrace();
                showError(activity);
            }
        }
        else if(preset.isDefault){
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setMessage(activity.getString(R.string.reservedPresetMsg));
            dialog.setButton(Dialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    // Reopens the naming dialog with the rejected name so the user can edit it.
                    showStorePresetDialog(activity, captionData, name);
                }
            });
            dialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            dialog.show();
        }
        else{
            final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.setMessage(activity.getString(R.string.savePresetExists));
            dialog.setButton(Dialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                        storeCaptionPreset(activity, name, preset.fileName, captionData);
                        // The in-memory preset is updated only after the file write has succeeded.
                        preset.setCaptionData(captionData);
                        showSaveComplete(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                        showError(activity);
                    }
                }
            });
            dialog.setButton(Dialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            dialog.show();
        }
    }



    /**
     * Returns the first preset whose name equals name exactly (case-sensitive), or null. Built-in
     * presets come first in the list, so they win over a saved file with the same name.
     */
    private static CaptionPreset getPresetByName(Context context, String name){
        getLoadedPresets(context);
        CaptionPreset existing = null;
        for (int i = 0; i < loadedPresets.size(); i++) {
            CaptionPreset compare = loadedPresets.get(i);
            if(compare.name.equals(name)){
                existing = compare;
                break;
            }
        }
        return existing;
    }

    private static void showError(Activity activity) {
        UiHelper.showMessageDialog(activity.getString(R.string.somethingWrong), activity);
    }


    private static void showSaveComplete(Activity activity) {
        Toast t = Toast.makeText(activity, activity.getString(R.string.presetSaved), Toast.LENGTH_LONG);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Builds the cache on the first call only; later calls return the same list even if files have
     * changed on disk. Files whose parse returns null are skipped, and saved presets follow the
     * order of listFiles, which promises no particular order.
     */
    public static ArrayList<CaptionPreset> getLoadedPresets(Context context){
        if(loadedPresets == null){
            loadedPresets = new ArrayList<CaptionPreset>();
            loadedPresets.addAll(getDefaultPresets(context));
            String directory = WorkPaths.captionPresetsPath(context);
            File dir = new File(directory);
            dir.mkdirs();
            File[] files = dir.listFiles();
            // listFiles returns null when the directory can't be read
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File file = files[i];
                    if (!file.isDirectory()) {
                        CaptionPreset preset = getPresetFromFileName(directory, file.getName());
                        if(preset != null){
                            loadedPresets.add(preset);
                        }
                    }
                }
            }
        }
        return loadedPresets;
    }

    /**
     * Builds five built-in presets marked isDefault, with names from string resources and no file
     * name; prepareForSave refuses to overwrite them. The first uses CaptionData defaults, and the
     * others set every style field, taking the font from FontRegistry.findPosition. The local list
     * shadows the static field of the same name, so this method never touches the cache.
     */
    private static ArrayList<CaptionPreset> getDefaultPresets(Context context){
        ArrayList<CaptionPreset> loadedPresets = new ArrayList<CaptionPreset>();

        CaptionPreset preset0 = new CaptionPreset();
        preset0.isDefault = true;
        preset0.setCaptionData(new CaptionData());
        preset0.name = context.getString(R.string.standardMeme);
        loadedPresets.add(preset0);

        CaptionPreset preset1 = new CaptionPreset();
        preset1.isDefault = true;
        CaptionData captionData1 = new CaptionData();
        captionData1.alignment = 0;
        captionData1.fontSize = 3;
        captionData1.outlineSize = 0;
        captionData1.colorIn = Color.BLACK;
        captionData1.colorOut = Color.WHITE;
        captionData1.fontType = FontRegistry.findPosition(context, 53);
        captionData1.userUperCase = false;
        captionData1.maxLines = 3;
        captionData1.width = 91;
        preset1.setCaptionData(captionData1);
        preset1.name = context.getString(R.string.modernMeme);
        loadedPresets.add(preset1);

        CaptionPreset preset2 = new CaptionPreset();
        preset2.isDefault = true;
        CaptionData captionData2 = new CaptionData();
        captionData2.alignment = 1;
        captionData2.fontSize = 3;
        captionData2.outlineSize = 1;
        captionData2.colorIn = Color.BLACK;
        captionData2.colorOut = Color.WHITE;
        captionData2.fontType = FontRegistry.findPosition(context, 27);
        captionData2.userUperCase = false;
        captionData2.maxLines = 3;
        captionData2.width = 66;
        preset2.setCaptionData(captionData2);
        preset2.name = context.getString(R.string.objectLabelWhite);
        loadedPresets.add(preset2);

        CaptionPreset preset3 = new CaptionPreset();
        preset3.isDefault = true;
        CaptionData captionData3 = new CaptionData();
        captionData3.alignment = 1;
        captionData3.fontSize = 3;
        captionData3.outlineSize = 1;
        captionData3.colorIn = Color.WHITE;
        captionData3.colorOut = Color.BLACK;
        captionData3.fontType = FontRegistry.findPosition(context, 27);
        captionData3.userUperCase = false;
        captionData3.maxLines = 3;
        captionData3.width = 66;
        preset3.setCaptionData(captionData3);
        preset3.name = context.getString(R.string.objectLabelBlack);
        loadedPresets.add(preset3);

        CaptionPreset preset4 = new CaptionPreset();
        preset4.isDefault = true;
        CaptionData captionData4 = new CaptionData();
        captionData4.alignment = 1;
        captionData4.fontSize = 2;
        captionData4.outlineSize = 2;
        captionData4.colorIn = Color.parseColor("#FFE400");
        captionData4.colorOut = Color.BLACK;
        captionData4.fontType = FontRegistry.findPosition(context, 53);
        captionData4.userUperCase = false;
        captionData4.maxLines = 2;
        captionData4.width = 90;
        preset4.setCaptionData(captionData4);
        preset4.name = context.getString(R.string.yellowSubtitles);
        loadedPresets.add(preset4);

        return loadedPresets;
    }


    /**
     * Reads one XML Properties file into a preset, or returns null on an IOException. Font size
     * prefers the newer key: an older file holding only fontSize=2 gives 4, and when both keys
     * exist the newer value overwrites the doubled one. The other numeric fields must be present
     * and must be integers.
     */
    private static CaptionPreset getPresetFromFileName(String directory, String fileName){
        CaptionPreset preset = new CaptionPreset();
        CaptionData captionData = new CaptionData();

        File file = new File(directory, fileName);
        try {
            InputStream in = new FileInputStream(file);
            Properties p = new Properties();
            p.loadFromXML(in);

            String fontSizeOld = p.getProperty(captionDataIntArray[0]);
            String fontSizeNew = p.getProperty(captionDataIntArray[9]);
            if(fontSizeOld != null){
                captionData.fontSize = Integer.parseInt(fontSizeOld) * 2;
            }
            if(fontSizeNew != null){
                captionData.fontSize = Integer.parseInt(fontSizeNew);
            }

            captionData.outlineSize = Integer.parseInt(p.getProperty(captionDataIntArray[1]));
            captionData.fontType = Integer.parseInt(p.getProperty(captionDataIntArray[2]));
            captionData.alignment = Integer.parseInt(p.getProperty(captionDataIntArray[3]));
            captionData.maxLines = Integer.parseInt(p.getProperty(captionDataIntArray[4]));
            captionData.width = Integer.parseInt(p.getProperty(captionDataIntArray[5]));
            captionData.colorIn = Integer.parseInt(p.getProperty(captionDataIntArray[6]));
            captionData.colorOut = Integer.parseInt(p.getProperty(captionDataIntArray[7]));
            if (Integer.parseInt(p.getProperty(captionDataIntArray[8])) == 0) {
                captionData.userUperCase = false;
            } else {
                captionData.userUperCase = true;
            }
            preset.setCaptionData(captionData);

            preset.name = p.getProperty(captionDataStringArray[0]);
            preset.fileName = fileName;
            return preset;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes only the file and returns whether File.delete succeeded; removing the preset from
     * loadedPresets is left to the caller.
     */
    public static boolean deletePreset(Context context, CaptionPreset preset){
        String directory= WorkPaths.captionPresetsPath(context);
        File file = new File(directory, preset.fileName);
        return file.delete();
    }

    /**
     * Counts presets, built-in ones included, whose font index matches the font's stored index;
     * zero means no preset uses the font.
     */
    public static int isFontUsedInPreset(Context context, CustomFont font) {
        getLoadedPresets(context);
        int found = 0;
        int toDelete = font.getStoredIndex();
        for(CaptionPreset compare : loadedPresets){
            if(toDelete == compare.getOriginalOrStoredIndex()){
                found++;
            }
        }
        return found;
    }

    public static void deletePresetsWithFont(Context context, CustomFont font) {
        getLoadedPresets(context);
        // Iterating over a copy lets matches be removed from loadedPresets inside the loop without
        // a ConcurrentModificationException.
        ArrayList<CaptionPreset> copy = new ArrayList<CaptionPreset>();
        copy.addAll(loadedPresets);
        int toDelete = font.getStoredIndex();
        for(CaptionPreset compare : copy){
            if(toDelete == compare.getOriginalOrStoredIndex()){
                loadedPresets.remove(compare);
                deletePreset(context, compare);
            }
        }
    }

}
