/*
 * Adds loaded, rendered, error and complete hooks to the start, stop and pause callbacks.
 */
package app.lifecycle;

public interface LifecycleErrorCallbacks extends LifecycleCallbacks {

    void onLoaded();

    void onRendered();

    void onError(Exception e);

    void onComplete();
}
