/*
 * Stores custom fonts as rows of file name and stored index in a local SQLite table, and turns
 * those rows back into usable fonts. open builds the helper and the writable handle that insert,
 * loadFonts and delete all share, so it must run before them, and close must run afterwards.
 * loadFonts pairs each row with a file of the same name in the custom fonts folder and builds a
 * Typeface from that file.
 */
package app.caption;

import app.editor.WorkPaths;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;

import java.io.File;
import java.util.ArrayList;

import com.obletix.fonts.data.CustomFont;
import app.util.AppUtils;

public class CustomFontDatabase {

	private FontDbHelper helper;
	private SQLiteDatabase database;

	public CustomFontDatabase() {
	}

	private static class FontDbHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "CustomFont01";
		private static final int DB_VERSION = 1;

		FontDbHelper(Context ctx) {
			super(ctx, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Each row holds the font's file name and the stored index that identifies it
			// elsewhere; _id is the SQLite row id that insert returns.
			String createQuery = "CREATE TABLE CustomFont (_id INTEGER PRIMARY KEY," + "name TEXT,"
					+ "storedIndex INTEGER)";
			db.execSQL(createQuery);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		}
	}

	public void open(Context ctx) {
		helper = new FontDbHelper(ctx);
		database = helper.getWritableDatabase();
	}

	public void close() {
		helper.close();
	}

	public long insert(CustomFont val) {
		ContentValues values = new ContentValues();
		values.put("name", val.getName());
		values.put("storedIndex", val.getStoredIndex());
		long rid = 0;
		try {
			// insertOrThrow throws rather than returning -1, so the catch sets -1 itself; callers
			// treat any value above -1 as success.
			rid = database.insertOrThrow("CustomFont", null, values);
		} catch (SQLException se) {
			rid = -1;
			se.printStackTrace();
		}
		return rid;
	}
	
	// Load all custom fonts, by looping over the
// database rows.
	public ArrayList loadFonts(Context context) {
		final File fontDir = WorkPaths.customFontsFolder(context);
		Cursor c = this.database.query("CustomFont", new String[] { "name", "storedIndex" }, null, null,
				null, null, null);
		ArrayList fonts = new ArrayList();
		try {
			if (c.moveToFirst()) {
				boolean cont = true;
				while (cont) {
					final String name = c
							.getString(c.getColumnIndex("name"));
					final int storedIndex = c.getInt(c.getColumnIndex("storedIndex"));
					// Advancing the cursor before the file check lets the loop go on past rows
					// whose file has gone; such rows are left out of the result but stay in the
					// table.
					cont = c.moveToNext();

// Check whether the custom font file still exists.
					File fontFile = new File(fontDir,
							name);
					if (fontFile.exists()) {
						Typeface tf = Typeface.createFromFile(fontFile);
						fonts.add(new CustomFont(name, tf, storedIndex));
					}
				}
			}
		} finally {
			c.close();
		}
		return fonts;
	}

	public int delete(CustomFont val) {
		String leftEq = AppUtils.formatIntegerNoGrouping(val
				.getStoredIndex());
		// Formatting without grouping keeps the clause valid SQL, e.g. 1001 gives storedIndex=1001
		// rather than 1,001; every row with that index is removed and the count is returned.
		String where = "storedIndex" + "=" + leftEq;
		return database.delete("CustomFont", where, null);
	}

}
