package app.consent;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the "consent or go pro" choice; its answer comes back as EXTRA_SELECTION.
 */
public abstract class ConsentLauncher {

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent().setClassName(activity, "com.obletix.dataprotection.ConsentOrProActivity");
        activity.startActivityForResult(intent, requestCode);
    }
}
