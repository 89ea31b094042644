package gifs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the GIF search screens; started for a result they act as pickers.
 */
public abstract class GifViewIntents {

    public static void openTenor(Activity activity, Bundle extras) {
        start(activity, "com.obletix.tenor.TenorSearchActivity", extras);
    }

    public static void openVlipsy(Activity activity, Bundle extras) {
        start(activity, "com.obletix.vlipsy.ui.VlipsySearchActivity", extras);
    }

    private static void start(Activity activity, String screen, Bundle extras) {
        Intent intent = new Intent().setClassName(activity, screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
