// Stand-in for Firebase (firebase-common): FirebaseApp only holds the application context that the other
// stand-ins need. The real library gets it from a manifest content provider at process start; here it is the
// process's current Application (android.app.ActivityThread.currentApplication(), which also answers under
// Robolectric, where manifest providers are not created), or the context of the first getInstance(Context).
package com.google.firebase;

import android.content.Context;

import java.lang.reflect.Method;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Returns the default app; another application context (e.g. the next Robolectric test) replaces it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (defaultApp == null || defaultApp.applicationContext != appContext) {
            defaultApp = new FirebaseApp(appContext);
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        Context current = currentApplication();
        if (current != null) {
            return initializeApp(current);
        }
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process.");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    private static Context currentApplication() {
        try {
            Method method = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            return (Context) method.invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
