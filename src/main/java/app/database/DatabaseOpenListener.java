/*
 * Single-method callback that receives a DatabaseHelper.SqlDatabase handle through onOpen.
 */
package app.database;

public interface DatabaseOpenListener {
    void onOpen(final DatabaseHelper.SqlDatabase parameterSqlDatabase);
}
