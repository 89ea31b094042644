package tenorkit;

import android.content.Context;

/**
 * The Tenor API key. No key is shipped: the placeholder is sent as it is.
 */
public abstract class TenorApiKeyProvider {

    private static final String API_KEY = "YOUR_TENOR_API_KEY";

    public static String getApiKey(Context context) {
        return API_KEY;
    }
}
