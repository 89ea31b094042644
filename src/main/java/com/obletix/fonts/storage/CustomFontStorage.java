/*
 * Keeps a static, lazily loaded and sorted cache of CustomFont objects read from CustomFontDb. It
 * updates that cache to match the database when fonts are added or removed, then reloads
 * FontRegistry. Removing a font also deletes the file named after it and the caption presets that
 * use it. Helpers strip .otf or .ttf endings, build "(NNN)"-numbered names and pick the next
 * stored index above 1000. addCustomFont and removeCustomFont use customFonts directly, so
 * getCustomFonts must have run first.
 */
package com.obletix.fonts.storage;

import android.content.Context;
import android.text.TextUtils;

import app.caption.FontRegistry;
import com.obletix.fonts.data.CustomFont;
import com.obletix.help.TextHelper;
import com.obletix.storage.CaptionPresetStorage;
import app.editor.WorkPaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class CustomFontStorage
{
	public static final String leftParenthesis = "(";
	public static final String rightParenthesis = ")";

    private static final String[] commonFontExtArray = {
            ".otf",".ttf"
    };

	/**
	 * Null until the first getCustomFonts call, then shared by every method here.
	 */
	public static ArrayList<CustomFont> customFonts = null;
	
	public static ArrayList<CustomFont> getCustomFonts(Context context) {
		if (customFonts == null) {
			customFonts = new ArrayList<>();

            CustomFontDb db = new CustomFontDb();
            db.open(context);
            // The finally block closes the database even if reading throws; the empty list set
            // just above is replaced by the database result.
            try {
                customFonts = db.getCustomFonts(context);
            } finally {
                db.close();
            }

			// Sorting uses CustomFont.compareTo, which orders names case-insensitively.
			Collections.sort(customFonts);
		}
		return customFonts;
	}
	
	public static void addCustomFont(Context context, CustomFont customFont){
        CustomFontDb db = new CustomFontDb();
        db.open(context);

        long rowId = db.addCustomFont(customFont);

        // The font joins the cache only when the insert returns a row id of zero or more.
        if(rowId > -1){
            customFonts.add(customFont);
        }

        db.close();
		// The list is sorted again so the appended font takes its place in name order.
		Collections.sort(customFonts);
        FontRegistry.reload(context);
    }
	
	public static void removeCustomFont(Context context, CustomFont customFont){
        CustomFontDb db = new CustomFontDb();
        db.open(context);
        int deletedCount = db.removeCustomFont(customFont);

        if(deletedCount > 0){
            // CustomFont does not override equals, so only this same instance is removed from the
            // cache.
            customFonts.remove(customFont);
        }

        File fontFolder = WorkPaths.customFontsFolder(context);
        // The font file on disk carries the font's name inside the custom fonts folder.
        File fontFile = new File(fontFolder, customFont.getName());
        fontFile.delete();
        db.close();

        CaptionPresetStorage.deletePresetsWithFont(context, customFont);
        FontRegistry.reload(context);
	}

	public static String removeCommonFontExtensionsFromName(String name){
		if(name != null){
			String lowerCaseName = name.toLowerCase();

			for(String ext : commonFontExtArray){
				if(lowerCaseName.endsWith(ext)){
					// Only the first matching ending is cut, matched case-insensitively while
					// keeping the original case: "Roboto.TTF " has no match because of the
					// trailing space and becomes "Roboto.TTF", while "Roboto.TTF" becomes
					// "Roboto".
					name = name.substring(0, name.length() - ext.length());
					break;
				}
			}

			return name.trim();
		}
		return null;
	}

	public static String getNextNumberedName(String name, ArrayList<String> additionalNames){
		if(TextUtils.isEmpty(name)){
			// A null or empty name gets a timestamp string from TextHelper instead.
			return TextHelper.makeSortableTimeStampMilis();
		}
		else{

			// The numbered branch needs a suffix of exactly "(ddd)": "Font(007)" qualifies, while
			// "Font(7)" and "Font" take this branch.
			if(name.length() < 6
					|| !name.endsWith(rightParenthesis)
					|| !leftParenthesis.equals(String.valueOf(name.charAt(name.length()-5)))
					|| !TextUtils.isDigitsOnly(name.substring(name.length()-4, name.length()-1))){

				// "Font" becomes "Font(001)"; if that is already listed, the recursive call takes
				// the numbered branch and yields "Font(002)" or higher.
				String newName = name + leftParenthesis + String.format(Locale.US, "%03d", 1) + rightParenthesis;
				if(additionalNames.contains(newName)){
					return getNextNumberedName(newName, additionalNames);
				}
				else{
					return newName;
				}
			}
			else{
				// For "Font(007)" (length 9) the marker sits at 4, namePart is "Font" and
				// nameNumber is "007", giving "Font(008)".
				int numberMarkerPos = name.length() - 5;
				String namePart = name.substring(0, numberMarkerPos);
				String nameNumber = name.substring(numberMarkerPos + 1, name.length()-1);
				int nameNumberInt = Integer.parseInt(nameNumber);
				nameNumberInt++;

				String newNameNumber = String.format(Locale.US, "%03d", nameNumberInt);
				String newName = namePart + leftParenthesis + newNameNumber + rightParenthesis;

				// try higher numbers until a free name is found, up to 999
				while (additionalNames.contains(newName) && nameNumberInt < 999) {
					nameNumberInt++;
					newNameNumber = String.format(Locale.US, "%03d", nameNumberInt);
					newName = namePart + leftParenthesis + newNameNumber + rightParenthesis;
				}

				return newName;
			}
		}
	}


	public static int getNextStoredIndex(Context context){
		// Indices start above 1000: with no fonts the result is 1001, and with a highest index of
		// 1005 it is 1006.
		int maxIndex = 1000;
		// Called only to make sure customFonts is loaded before the loop reads it.
		getCustomFonts(context);
		for(CustomFont font : customFonts){
			int storedIndex = font.getStoredIndex();
			if(storedIndex > maxIndex){
				maxIndex = storedIndex;
			}
		}

		maxIndex++;
		return maxIndex;
	}
}
