package app.caption;

import app.editor.WorkPaths;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import app.dialog.PresetManager;
import com.obletix.fonts.data.CustomFont;
import app.util.AppUtils;

/**
 * Static holder of the custom font list. fonts stays null until getFonts first loads it, so add
 * and remove need getFonts to have run.
 */
public abstract class CustomFontManager {
	private static final String[] EXTENSIONS = { ".otf", ".ttf" };

// Custom font stored indexes start above 1000.
	private static int maxStoredIndex = 1000;
	public static ArrayList fonts;
	
	/**
	 * Creates a unique font name.
	 */
	public static String uniqueName(String proposedName, ArrayList existingNames) {
		if (!TextUtils.isEmpty(proposedName)) {
			if (proposedName.length() >= 6 && proposedName.endsWith(")")) {
				int lastPos = proposedName.length() - 1;
// The (000) part is 5 characters long (including brackets).
				int bracketStart = lastPos - 4;
				if ("(".equals(String.valueOf(proposedName
						.charAt(bracketStart))) && TextUtils.isDigitsOnly(proposedName.substring(
						bracketStart + 1, lastPos))) {
					// For "Font(004)", lastPos is 8 and bracketStart is 4, so the prefix is "Font"
					// and serial 4 becomes "Font(005)".
					String prefix = proposedName.substring(0, bracketStart);
					int serialNo = Integer.parseInt(proposedName.substring(
							bracketStart + 1, lastPos));
					String nextSerialNoStr = String.format(Locale.US,
							"%03d", ++serialNo);
					String uniqueName = prefix + "(" + nextSerialNoStr + ")";
					// Stops at 999 and returns that name even if it is taken.
					while (existingNames.contains(uniqueName) && serialNo < 999) {
						nextSerialNoStr = String.format(Locale.US, "%03d",
								++serialNo);
						uniqueName = prefix + "(" + nextSerialNoStr + ")";
					}
					return uniqueName;
				}
			}
			// A name without a serial gets "(001)". If that is taken, the recursion takes the
			// bracket branch and tries "(002)" and upward.
			String nextSerialNoStr = String.format(Locale.US, "%03d", 1);
			String uniqueName = proposedName + "(" + nextSerialNoStr + ")";
			if (existingNames.contains(uniqueName)) {
				return uniqueName(uniqueName, existingNames);
			} else {
				return uniqueName;
			}
		}
		// Null or empty names fall back to a timestamp string.
		return AppUtils.currentTimestampMillis();
	}

	/**
	 * @param context
	 *            The context.
	 * @return The next stored index value, for use when storing a new
	 *         custom font in the database.
	 */
	public static int nextStoredIndex(Context context) {
		// The counter only covers the database's indexes after getFonts has raised it. Before that
		// it counts up from 1000, so the first value is 1001 and may repeat a stored index.
		return ++maxStoredIndex;
	}

	/**
	 * Removes a custom font's file extension from its name.
	 */
	public static String stripExtension(String name) {
		// The extension match ignores case, but the cut keeps the original case, so "My Font.TTF"
		// gives "My Font". At most one extension is removed.
		if (name != null) {
			String lcPpt = name.toLowerCase();
			for (String ext : EXTENSIONS) {
				if (lcPpt.endsWith(ext)) {
					name = name.substring(0, name.length() - ext.length());
					break;
				}
			}
			return name.trim();
		}
		return null;
	}

	public static void add(Context context, CustomFont preset) {
// Add preset to database.
		CustomFontDatabase customFontDB = new CustomFontDatabase();
		customFontDB.open(context);
		long rowId = customFontDB.insert(preset);
		// The list gains the font only if the row was written. The registry is rebuilt either way.
		if (rowId > -1) {
			fonts.add(preset);
		}
		customFontDB.close();
		Collections.sort(fonts);

// Reload font registry.
		FontRegistry.reload(context);
	}

	/**
	 * Raises the max stored index to the highest stored index among the
	 * loaded custom fonts.
	 */

	private static void updateMaxStoredIndex() {
		for (CustomFont preset : (ArrayList<CustomFont>) fonts) {
			int storedIndex = preset.getStoredIndex();
			// Only raises the counter, never lowers it.
			if (storedIndex > maxStoredIndex) {
				maxStoredIndex = storedIndex;
			}
		}
	}

	public static ArrayList getFonts(Context context) {
		if (fonts == null) {
// Load presets list.
			fonts = new ArrayList();
			CustomFontDatabase customFontDB = new CustomFontDatabase();
			customFontDB.open(context);
			try {
				fonts = customFontDB.loadFonts(context);
			} finally {
				customFontDB.close();
			}
			Collections.sort(fonts);
			
			updateMaxStoredIndex();
		}
		return fonts;
	}
	
	public static void remove(Context context, CustomFont font) {
		CustomFontDatabase customFontDB = new CustomFontDatabase();
		customFontDB.open(context);
		int count = customFontDB.delete(font);
		if (count > 0) {
			fonts.remove(font);
		}
// Also delete from folder.
		final File fontFolder = WorkPaths.customFontsFolder(context);
		final File fontFile = new File(fontFolder, font.getName());
		// The file is deleted even when no row matched, though in that case the list entry is
		// kept.
		fontFile.delete();
		customFontDB.close();
		PresetManager.removePresetsOfType(context, font);

// Update font registry.
		FontRegistry.reload(context);
	}

}
