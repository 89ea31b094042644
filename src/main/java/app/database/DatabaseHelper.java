/*
 * Defines a database helper that hands out readable or writable SqlDatabase handles, plus the
 * callbacks its factory takes for creating a database and for upgrading it between integer
 * versions. SqlDatabase covers transactions, running and compiling SQL, and raw queries that
 * return an Android Cursor.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.io.Closeable;

public interface DatabaseHelper {
    public DatabaseHelper.SqlDatabase getReadableDatabase();

    public DatabaseHelper.SqlDatabase getWritableDatabase();

    /**
     * Extends Closeable, so a handle can be closed through try-with-resources.
     */
    public interface SqlDatabase extends Closeable {
        public void beginTransaction();

        public void execSQL(final String parameterSql);

        public SQLiteStatement compileStatement(final String parameterSql);

        public void setTransactionSuccessful();

        public void endTransaction();

        public Cursor rawQuery(final String parameterSql, final String[] selectionArgs);

    }

    public interface OnUpgradeCallback {
        public void onUpgrade(
                final DatabaseHelper.SqlDatabase parameterSqlDatabase,
                final int parameterOldVersion,
                final int parameterNewVersion);

    }

    public interface OnCreateCallback {
        public void onCreate(final DatabaseHelper.SqlDatabase parameterSqlDatabase);

    }

}
