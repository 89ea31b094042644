/*
 * Receives analytics messages, extracts the event name and params bundle, and forwards them to one
 * of two b_2 dispatchers that are set after construction; a dispatcher that is not yet set drops
 * the event.
 */
package analytics;

import android.os.Bundle;

import java.util.Locale;

import q4.a_2;

import w4.g_2;

import x4.b_2;

class AnalyticsListener implements a_2.b_2 {

    private b_2 clxListener;
    private b_2 crashListener;

    AnalyticsListener() {
    }

    private static void dispatchTo(b_2 dispatcher, String name, Bundle bundle) {
        if (dispatcher == null) {
            return;
        }

        dispatcher.b(name, bundle);
    }

    private void dispatch(String name, Bundle bundle) {
        b_2 dispatcher = crashListener;
        // Only an "_o" value of exactly "clx" selects clxListener; any other or missing value goes
        // to crashListener.
        if ("clx".equals(bundle.getString("_o"))) {
            dispatcher = clxListener;
        }

        dispatchTo(dispatcher, name, bundle);
    }

    @Override
    public void a(int topicCode, Bundle bundle) {
        // Logged before the null check, so null bundles appear in the log too.
        g_2.f().i(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", Integer.valueOf(topicCode), bundle));

        if (bundle == null) {
            return;
        }

        String name = bundle.getString("name");
        if (name == null) {
            return;
        }

        Bundle params = bundle.getBundle("params");
        if (params == null) {
            // Missing params become an empty Bundle, which has no "_o" and so routes to
            // crashListener.
            params = new Bundle();
        }

        dispatch(name, params);
    }

    public void setCrashListener(b_2 listener) {
        this.crashListener = listener;
    }

    public void setClxListener(b_2 listener) {
        this.clxListener = listener;
    }
}
