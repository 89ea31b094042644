/* Stand-in for the Appodeal ads SDK: told when initialization is over, with any errors. */
package com.appodeal.ads.initializing;

import java.util.List;

public interface ApdInitializationCallback {
    void onInitializationFinished(List<ApdInitializationError> errors);
}
