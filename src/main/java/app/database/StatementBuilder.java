package app.database;

import android.database.sqlite.SQLiteStatement;

/**
 * Compiles statements, and runs queries with string arguments given as varargs.
 */
public interface StatementBuilder {
    SQLiteStatement compileStatement(String statement);

    FileCopier query(String transformString, String... arguments);
}
