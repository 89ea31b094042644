/*
 * Static start, stop and pause dispatchers with empty bodies, so calling any of them has no
 * effect.
 */
package app.lifecycle;

public abstract class LifecycleDispatch {
    public static void dispatchStart(LifecycleCallbacks callbacks) {
    }

    public static void dispatchStop(LifecycleCallbacks callbacks) {
    }

    public static void dispatchPause(LifecycleCallbacks callbacks) {
    }
}
