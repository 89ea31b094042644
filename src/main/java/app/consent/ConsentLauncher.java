package app.consent;

import android.app.Activity;
import android.content.Intent;

import com.obletix.dataprotection.ConsentOrProActivity;

/**
 * Opens the "consent or go pro" choice; its answer comes back as EXTRA_SELECTION.
 */
public abstract class ConsentLauncher {

    public static void launch(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ConsentOrProActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
