/*
 * Builds a DatabaseHelper from a context, file name, version, and create and upgrade callbacks.
 */
package app.database;

import android.content.Context;

public interface HelperFactory {
    DatabaseHelper create(Context context, String fileName, int version, DatabaseHelper.OnCreateCallback onCreateCallback, DatabaseHelper.OnUpgradeCallback onUpgradeCallback);
}
