/*
 * Compiles statements and runs cursor queries with string arguments; StatementCallback.bind
 * receives one.
 */
package app.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public interface StatementBuilder {
    SQLiteStatement compileStatement(String statement);

    Cursor query(String transformString, String... arguments);
}
