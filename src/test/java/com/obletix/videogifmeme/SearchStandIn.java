package com.obletix.videogifmeme;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import standin.MediaSearchServer;

/**
 * The stand-in of the Tenor, Vlipsy and Pixabay web APIs (stubs/standin/MediaSearchServer), started
 * once per test JVM on a free port of 127.0.0.1, with the app's base URLs pointed at it.
 */
public final class SearchStandIn {
    private static MediaSearchServer server;

    private SearchStandIn() {
    }

    public static synchronized MediaSearchServer get() throws Exception {
        if (server == null) {
            server = MediaSearchServer.start(0);
            server.useProperties();
            retrofitCallbacksOnMainThread();
        }
        server.restart();
        return server;
    }

    /**
     * On a device Retrofit delivers callbacks on the main thread; it tells a device by the VM name,
     * which under Robolectric is the JVM's. Its platform is chosen once, so it is made to see
     * "Dalvik" while it chooses (OkHttp, which checks the same name, has chosen its own before).
     */
    private static void retrofitCallbacksOnMainThread() {
        new OkHttpClient();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** Runs the main looper until the condition holds, while worker threads and the server work. */
    public static void until(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what + "; requests: " + server.requests()
                        + "; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
            Thread.sleep(20);
        }
    }

    /** Whether the app sent the stand-in a request containing pathAndQuery since the test began. */
    public static boolean asked(String pathAndQuery) {
        for (String request : server.requests()) {
            if (request.contains(pathAndQuery)) {
                return true;
            }
        }
        return false;
    }

    /** Lets the main looper and the app's threads run for a while, for things that must not happen. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays a list out at a phone's size and scrolls it to its last item, which binds the items near the end. */
    public static void scrollToEnd(RecyclerView list) {
        layout(list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        layout(list);
    }

    /** Lays a list out scrolled to show the item at position. */
    public static void scrollTo(RecyclerView list, int position) {
        layout(list);
        list.scrollToPosition(position);
        layout(list);
    }

    public static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1600);
    }
}
