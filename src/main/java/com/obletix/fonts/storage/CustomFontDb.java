/*
 * Stores user-added fonts as rows of name and stored index in a local SQLite table and turns them
 * back into Typeface objects. open must be called before any query, insert or delete, because it
 * creates the helper and the writable database the other methods use; close releases it. The font
 * files themselves live in WorkPaths.customFontsFolder, and the table records only their names.
 */
package com.obletix.fonts.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Typeface;

import com.obletix.fonts.data.CustomFont;
import com.obletix.help.TextHelper;
import app.editor.WorkPaths;

import java.io.File;
import java.util.ArrayList;

public class CustomFontDb {
    public static final String TABLE_NAME = "CustomFont";
    public static final String COLUMN_NAME_name = "name";
    public static final String COLUMN_NAME_storedIndex = "storedIndex";

    // Database creation sql statement
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
            + COLUMN_NAME_name + " TEXT," + COLUMN_NAME_storedIndex + " INTEGER)";
    private SQLiteDatabase mDb;
    private CustomFontDbHelper mDbHelper;

    public static final String DATABASE_NAME = "CustomFont01";
    public static final int DATABASE_VERSION = 1;

    private static class CustomFontDbHelper extends SQLiteOpenHelper {



        CustomFontDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The table keys rows only by _id, so neither name nor storedIndex is unique.
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    public void open(Context context) throws SQLException {
        mDbHelper = new CustomFontDbHelper(context);
        mDb = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * Rows whose font file no longer exists in the fonts folder are skipped rather than returned,
     * so the list can be shorter than the table.
     */
    public ArrayList<CustomFont> getCustomFonts(Context context) {
        File fontsDir = WorkPaths.customFontsFolder(context);

        String[] projection = {
                COLUMN_NAME_name,
                COLUMN_NAME_storedIndex
        };
        Cursor cursor = mDb.query(TABLE_NAME, projection, null, null, null, null, null);

        ArrayList<CustomFont> result = new ArrayList<>();
        try {
            if (cursor.moveToFirst() ) {
                boolean found = true;

                while (found) {
                    String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_name));
                    int storedIndex = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_storedIndex));
                    // The cursor advances after both columns are read and before the file check,
                    // so the loop ends only after the last row is processed.
                    found = cursor.moveToNext();

                    File fontFile = new File(fontsDir, name);
                    boolean fileExists = fontFile.exists();
                    if (fileExists) {
                        Typeface typeface = Typeface.createFromFile(fontFile);
                        CustomFont customFont = new CustomFont(name, typeface, storedIndex);
                        result.add(customFont);
                    }
                }
            }
        } finally {
            // The cursor is closed in finally so it is released even if Typeface.createFromFile
            // throws.
            cursor.close();
        }
        return result;
    }

    public long addCustomFont(CustomFont customFont) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME_name, customFont.getName());
        values.put(COLUMN_NAME_storedIndex, customFont.getStoredIndex());
        // Stays -1 when insertOrThrow fails, so callers get -1 instead of an exception.
        long rowId = -1;
        try {
            rowId = mDb.insertOrThrow(TABLE_NAME, null, values);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
        return rowId;
    }

    public int removeCustomFont(CustomFont customFont) {
        String indexString = TextHelper.getSimpleIntegerString(customFont.getStoredIndex());
        // Deletes by stored index, not by name, so every row sharing that index is removed. The
        // count of deleted rows is returned, and 0 means no match.
        int rows = mDb.delete(TABLE_NAME, COLUMN_NAME_storedIndex + "=" + indexString, null);
        return rows;
    }
}
