package util;

import android.content.Context;

import tenorkit.TenorApiKeyProvider;

/**
 * The key the search-entry and results screens send with their Tenor requests: the app's Tenor API
 * key.
 */
public abstract class TenorAdSetup {

    public static String getClientKey(Context context) {
        return TenorApiKeyProvider.getApiKey(context);
    }
}
