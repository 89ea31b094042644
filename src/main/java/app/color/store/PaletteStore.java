/*
 * Keeps a four-slot list of recent colours, with the oldest at index 0 and the newest at index 3,
 * and skips near duplicates. The list is stored as an XML properties file under the recent-colours
 * directory. savePalette writes keys 0 to 3 and loadPalette reads the entries back into the same
 * array; both only print I/O errors.
 */
package app.color.store;

import android.content.Context;
import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;

import app.editor.WorkPaths;

public abstract class PaletteStore {

	/**
	 * The array needs at least four entries. If the colour is within 2 of an existing entry in
	 * every channel, nothing changes. Otherwise the entries shift down, index 0 is dropped and the
	 * colour goes to index 3. Example: 0xFF102030 matches 0xFF112131, so it is skipped.
	 */
	public static final void addRecentColor(int[] recentColors, int newColor) {

		int newAlpha = Color.alpha(newColor);
		int newRed = Color.red(newColor);
		int newBlue = Color.blue(newColor);
		int newGreen = Color.green(newColor);

		for (int i = 0; i < 4; i++) {

			int oldColor = recentColors[i];

			if (isSimilarColor(newColor, oldColor)) {
				return;
			}
		}

		for (int i = 0; i < 3; i++) {
			recentColors[i] = recentColors[i + 1];
		}

		recentColors[3] = newColor;
	}

	/**
	 * True only when alpha, red, green and blue each differ by at most 2.
	 */
	public static boolean isSimilarColor(int newColor, int oldColor) {

		int newAlpha = Color.alpha(newColor);
		int newRed = Color.red(newColor);
		int newBlue = Color.blue(newColor);
		int newGreen = Color.green(newColor);

		int oldAlpha = Color.alpha(oldColor);
		int oldRed = Color.red(oldColor);
		int oldBlue = Color.blue(oldColor);
		int oldGreen = Color.green(oldColor);

		int alphaDiff = Math.abs(newAlpha - oldAlpha);
		int redDiff = Math.abs(newRed - oldRed);
		int greenDiff = Math.abs(newGreen - oldGreen);
		int blueDiff = Math.abs(newBlue - oldBlue);

		if (blueDiff <= 2) {

			if (greenDiff <= 2) {

				if (redDiff <= 2) {

					if (alphaDiff <= 2) {
						return true;

					}

				}

			}

		}

		return false;
	}

	/**
	 * A missing file leaves the table unchanged. Entries fill from index 3 downward, one per
	 * property in enumeration order, and at most four are written. A value that fails to parse
	 * stops reading but keeps the slots already filled.
	 */
	public static void loadPalette(Context context, String fileName, int[] colorTable) {

		int colorIndex = 3;

		String basePath = WorkPaths.recentColorsPath(context);
		File recentColorsFile = new File(basePath, fileName);

		Properties properties = new Properties();

		if (recentColorsFile.exists()) {

			try {

				FileInputStream propertiesStream = new FileInputStream(recentColorsFile);

				properties.loadFromXML(propertiesStream);

				Enumeration<?> names = properties.propertyNames();

				while (names.hasMoreElements()) {

					String key = (String) names.nextElement();
					String value = properties.getProperty(key);

					int colorValue = Integer.parseInt(value);

					if (colorIndex <= 3 && colorIndex >= 0) {

						colorTable[colorIndex] = colorValue;
						colorIndex--;

					}

				}

			} catch (Exception e) {

				e.printStackTrace();

			}

		}

	}

	/**
	 * Replaces any existing file with the first four entries, stored under keys "0" to "3" as
	 * decimal values. The stream is closed even if writing fails, and every error is only printed.
	 */
	public static void savePalette(Context context, String fileName, int[] colorTable) {

		try {

			String basePath = WorkPaths.recentColorsPath(context);
			File parentDir = new File(basePath);

			parentDir.mkdirs();

			File recentColorsFile = new File(basePath, fileName);

			if (recentColorsFile.exists()) {

				recentColorsFile.delete();
				recentColorsFile = new File(basePath, fileName);

			}

			Properties properties = new Properties();

			for (int i = 0; i < 4; i++) {

				int colorIndex = i;

				properties.put(String.valueOf(colorIndex), String.valueOf(colorTable[i]));

			}

			OutputStream stream = new FileOutputStream(recentColorsFile);

			try {

				properties.storeToXML(stream, null);

				stream.flush();

			} finally {
				stream.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
