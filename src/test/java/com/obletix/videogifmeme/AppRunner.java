package com.obletix.videogifmeme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Runs the app as the system would inside Robolectric: starts an activity, lets its main-thread
 * work, delayed messages and worker threads run, and brings up each screen of this app that the
 * running screen starts.
 */
public class AppRunner {
    private Activity front;
    /** Every intent of this app's screens that a running screen started, in order. */
    public final List<Intent> started = new ArrayList<>();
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
        // Quiet twice in a row, with an idle() between: a message a thread posted just before it
        // ended is run by that idle (and may start new work) before settle gives up waiting.
        int quiet = 0;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(front).peekNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(front.getPackageName())) {
                shadowOf(front).getNextStartedActivity();
                started.add(next);
                if (isBuilt(next.getComponent().getClassName())) {
                    start(next);
                    return;
                }
            }
            boolean busy = false;
            for (Thread t : liveThreads()) {
                boolean waiting = t.getState() == Thread.State.WAITING || t.getState() == Thread.State.TIMED_WAITING;
                boolean idlePoolThread = waiting && (t.getName().equals("SharedPreferences") || inPoolQueue(t));
                if (!before.contains(t) && !t.isDaemon() && !idlePoolThread) {
                    busy = true;
                }
            }
            quiet = busy ? 0 : quiet + 1;
            if (quiet >= 2 && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /**
     * The threads alive at one instant. Unlike Thread.getAllStackTraces, which drops a thread that
     * ends while the stacks are taken, this keeps a thread that starts the next one and then ends.
     */
    private static Thread[] liveThreads() {
        ThreadGroup root = Thread.currentThread().getThreadGroup();
        while (root.getParent() != null) {
            root = root.getParent();
        }
        Thread[] all = new Thread[root.activeCount() + 64];
        return Arrays.copyOf(all, root.enumerate(all, true));
    }

    /** A pool thread parked in its executor's queue, waiting for work. */
    private static boolean inPoolQueue(Thread t) {
        for (StackTraceElement e : t.getStackTrace()) {
            if (e.getMethodName().equals("getTask") && e.getClassName().endsWith("ThreadPoolExecutor")) {
                return true;
            }
        }
        return false;
    }

    private static boolean isBuilt(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Runs the main looper until condition holds; fails after millis. */
    public static void waitFor(BooleanSupplier condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() >= end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a time label and sets seconds and hundredths in the time picker. */
    public void setTime(Activity screen, int label, int seconds, int hundredths) throws Exception {
        screen.findViewById(label).performClick();
        AlertDialog picker = (AlertDialog) latestDialog();
        ((NumberPicker) picker.findViewById(R.id.minutePicker)).setValue(0);
        ((NumberPicker) picker.findViewById(R.id.secondPicker)).setValue(seconds);
        ((NumberPicker) picker.findViewById(R.id.centisecondPicker)).setValue(hundredths);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * On a caption editor: waits for its frame, adds one caption with the given text and draws the screen once,
     * as a device would (the panel lays the caption's text out while drawing).
     */
    public static void addCaption(Activity editor, String caption) throws Exception {
        CaptionPanel panel = editor.findViewById(R.id.captionPanel);
        waitFor(() -> panel.getBitmapDimensions() != null && panel.getBitmapDimensions().getX() > 0, 15000);
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.buttonAddCaption).performClick();
        EditText text = editor.findViewById(R.id.editCaption);
        text.requestFocus();
        text.setText(caption);
        waitFor(() -> panel.getCaptionArray().size() == 1 && caption.equals(panel.getCaption(0).text), 15000);
        View root = editor.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    /** Presses the positive button of the newest dialog. */
    public static void clickOk() {
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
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
