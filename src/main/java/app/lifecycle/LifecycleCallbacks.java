/*
 * Declares the start, stop and pause hooks that LifecycleErrorCallbacks extends and ViewLifecycle
 * inherits.
 */
package app.lifecycle;

public interface LifecycleCallbacks {
    void onStart();

    void onStop();

    void onPause();
}
