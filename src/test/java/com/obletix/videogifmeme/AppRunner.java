package com.obletix.videogifmeme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Runs the app as the system would inside Robolectric: starts an activity, lets its main-thread
 * work, delayed messages and worker threads run, and brings up each screen of this app that the
 * running screen starts.
 */
public class AppRunner {
    private Activity front;
    private final Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());

    /** The MAIN/LAUNCHER activity, resolved from the manifest as a launcher does. */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    public Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        front = controller.get();
        settle();
        return front;
    }

    public Activity front() {
        return front;
    }

    /** Runs the flow until no worker thread of the app is alive and the main looper is idle. */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(front.getPackageName())) {
                start(next);
                return;
            }
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.isAlive() && !t.isDaemon()) {
                    busy = true;
                }
            }
            if (!busy) {
                shadowOf(Looper.getMainLooper()).idle();
                if (shadowOf(Looper.getMainLooper()).isIdle()) {
                    return;
                }
            }
            Thread.sleep(50);
        }
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static CharSequence title(Dialog dialog) {
        return dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getTitle() : null;
    }

    public static CharSequence message(Dialog dialog) {
        return dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null;
    }
}
