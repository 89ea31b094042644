package app.util;

import android.content.Intent;

/**
 * Static holder for an intent and two int values shared across screens.
 */
public abstract class LaunchState {

    /**
     * These values are shared by all screens and live only as long as the process. Nothing in this
     * class resets them.
     */
    public static Intent pendingIntent;
    public static int pendingCode;
    public static int pendingFlags;

}
