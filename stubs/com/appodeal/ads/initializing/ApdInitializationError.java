/* Stand-in for the Appodeal ads SDK: an initialization error (the stand-in reports none). */
package com.appodeal.ads.initializing;

public class ApdInitializationError extends Exception {
    public ApdInitializationError(String message) {
        super(message);
    }
}
