/*
 * Routes analytics event logging and listener registration through whichever implementations are
 * current, and swaps in connector-backed ones once the connector reports it is available. Until
 * then it uses the listener and logger passed in, which are c_2 and f_2 by default, and it also
 * queues listeners added while a c_2 is current. When the connector is available, it registers an
 * AnalyticsListener with the connector. If that succeeds, it replays the queued listeners into a
 * new x4.d_2 and replaces both fields under the lock that addListener also takes.
 */
package analytics;

import R4.a_2;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import w4.g_2;

import x4.f_2;

import y4.b_2;
import y4.c_2;

public class AnalyticsBridge {

    /**
     * Guarded by this instance's lock, and read only when the connector becomes available.
     */
    private final List pendingListeners;
    private final a_2 connector;

    /**
     * Volatile so the lambdas below see a swapped listener or logger from any thread without
     * locking.
     */
    private volatile b_2 listener;
    private volatile x4.a_2 eventLogger;

    public x4.a_2 getLogEventHandler() {
        // Reads eventLogger on each call, so a handler taken before the swap uses the new logger
        // afterwards.
        return (name, params) -> AnalyticsBridge.this.logEvent(name, params);
    }

    public b_2 getListenerAdapter() {
        return listener -> AnalyticsBridge.this.addListener(listener);
    }

    public AnalyticsBridge(a_2 connector) {
        this(connector, new c_2(), new f_2());
    }

    public AnalyticsBridge(a_2 connector, b_2 listener, x4.a_2 eventLogger) {
        this.connector = connector;
        this.listener = listener;
        this.pendingListeners = new ArrayList();
        this.eventLogger = eventLogger;
        // This is the last step, so all fields are set before the connector can call back.
        this.registerWhenAvailable();
    }

    private void registerWhenAvailable() {
        this.connector.a(connectorAvailable -> {
            this.onConnectorAvailable(connectorAvailable);
        });
    }

    private void logEvent(String name, Bundle params) {
        this.eventLogger.a(name, params);
    }

    private void addListener(y4.a_2 listener) {
        synchronized (this) {
            if (this.listener instanceof c_2) {
                this.pendingListeners.add(listener);
            }

            this.listener.a(listener);
        }

    }

    private void onConnectorAvailable(R4.b_2 provider) {
        g_2.f().b("AnalyticsConnector now available.");
        q4.a_2 analytics = (q4.a_2) provider.get();
        x4.e_2 handler = new x4.e_2(analytics);
        AnalyticsListener listener = new AnalyticsListener();
        if (registerCrashlyticsListener(analytics, listener) != null) {
            g_2.f().b("Registered Firebase Analytics listener.");
            x4.d_2 remoteListener = new x4.d_2();
            x4.c_2 eventLogger = new x4.c_2(handler, 500, TimeUnit.MILLISECONDS);
            // Because addListener holds the same lock, a concurrent listener is either queued
            // before this replay or forwarded to remoteListener after the swap.
            synchronized(this) {
                Iterator iterator = this.pendingListeners.iterator();

                while (iterator.hasNext()) {
                    y4.a_2 listener2 = (y4.a_2) iterator.next();
                    remoteListener.a(listener2);
                }

                listener.setCrashListener(remoteListener);
                listener.setClxListener(eventLogger);
                this.listener = remoteListener;
                this.eventLogger = eventLogger;
            }
        } else {
            g_2.f().k("Could not register Firebase Analytics listener; a listener is already registered.");
        }
    }

    private static q4.a_2.a_3 registerCrashlyticsListener(q4.a_2 analytics, AnalyticsListener listener) {
        // The "clx" origin is tried first, and "crash" only if that returns null, with a notice
        // logged when the fallback works. A null result means both were refused, and the current
        // listener and logger stay in place.
        q4.a_2.a_3 registration = analytics.e("clx", listener);
        if (registration == null) {
            g_2.f().b("Could not register AnalyticsConnectorListener with Crashlytics origin.");
            registration = analytics.e("crash", listener);
            if (registration != null) {
                g_2.f().k("A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.");
            }
        }
        return registration;
    }
}
