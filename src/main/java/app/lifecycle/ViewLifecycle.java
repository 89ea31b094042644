/*
 * Combines the view-event, rebind, load and error, and start, stop and pause callback interfaces
 * with onReset and onRelease into one listener type. NoOpHolder supplies a single shared
 * implementation in which every callback except onReset and onRelease passes the listener itself
 * to a static helper. LifecycleDispatch handles start, stop and pause; LifecycleErrorDispatch
 * handles loaded, rendered, error and complete; ViewEventHelper handles view events; and
 * ViewLifecycleHelper handles the rebind hooks. Callers reach this implementation through
 * NO_OP_HOLDER.getNoOpListener().
 */
package app.lifecycle;

import viewevents.ViewLifecycleObserver;
import rebind.ViewLifecycleHelper;
import viewevents.ViewEventHelper;

import com.yandex.div.core.view2.reuse.RebindTask;

public interface ViewLifecycle
        extends ViewLifecycleObserver,
        com.yandex.div.core.view2.reuse.a_2,
        LifecycleErrorCallbacks,
        LifecycleCallbacks {

    /**
     * Interface fields are implicitly public static final, so every implementer and caller sees
     * this one NoOpHolder instance.
     */
    NoOpHolder NO_OP_HOLDER = NoOpHolder.INSTANCE;

    void onReset();

    void onRelease();

    /**
     * The private constructor makes INSTANCE the only object of this class.
     */
    final class NoOpHolder {
        static final NoOpHolder INSTANCE = new NoOpHolder();

        /**
         * Created once when NoOpHolder is initialised and shared by every caller. Each method
         * passes this listener, never a caller's object, to its helper.
         */
        private static final ViewLifecycle NO_OP_LISTENER =
                new ViewLifecycle() {
                    // Start, stop and pause reach LifecycleDispatch, whose bodies are empty, so
                    // these three have no effect.
                    @Override
                    public void onStart() {
                        LifecycleDispatch.dispatchStart(this);
                    }

                    @Override
                    public void onStop() {
                        LifecycleDispatch.dispatchStop(this);
                    }

                    @Override
                    public void onPause() {
                        LifecycleDispatch.dispatchPause(this);
                    }

                    // Reset and release call no helper and do nothing.
                    @Override
                    public void onReset() {
                    }

                    @Override
                    public void onRelease() {
                    }

                    // The single-letter methods a, l, q, r, u and w each forward to a
                    // ViewLifecycleHelper report method, and r also passes the exception it
                    // receives.
                    @Override
                    public void a() {
                        ViewLifecycleHelper.reportRebindStart(this);
                    }

                    @Override
                    public void onViewCreated() {
                        ViewEventHelper.dispatchViewCreated(this);
                    }

                    @Override
                    public void onLoaded() {
                        LifecycleErrorDispatch.dispatchLoaded(this);
                    }

                    @Override
                    public void onViewBound() {
                        ViewEventHelper.dispatchViewBound(this);
                    }

                    @Override
                    public void onViewAttached() {
                        ViewEventHelper.dispatchViewAttached(this);
                    }

                    @Override
                    public void onViewDetached() {
                        ViewEventHelper.dispatchViewDetached(this);
                    }

                    @Override
                    public void onRendered() {
                        LifecycleErrorDispatch.dispatchRendered(this);
                    }

                    @Override
                    public void onViewUnbound() {
                        ViewEventHelper.dispatchViewUnbound(this);
                    }

                    @Override
                    public void l() {
                        ViewLifecycleHelper.reportRebindEnd(this);
                    }

                    // The exception is passed along unchanged together with the listener.
                    @Override
                    public void onError(Exception e) {
                        LifecycleErrorDispatch.dispatchError(this, e);
                    }

                    @Override
                    public void onComplete() {
                        LifecycleErrorDispatch.dispatchComplete(this);
                    }

                    @Override
                    public void onViewShown() {
                        ViewEventHelper.dispatchViewShown(this);
                    }

                    @Override
                    public void q() {
                        ViewLifecycleHelper.reportRebindSuccess(this);
                    }

                    @Override
                    public void r(RebindTask.UnsupportedElementException e) {
                        ViewLifecycleHelper.reportUnsupportedElement(this, e);
                    }

                    @Override
                    public void onViewHidden() {
                        ViewEventHelper.dispatchViewHidden(this);
                    }

                    @Override
                    public void onViewUpdated() {
                        ViewEventHelper.dispatchViewUpdated(this);
                    }

                    @Override
                    public void u() {
                        ViewLifecycleHelper.reportRebindFailure(this);
                    }

                    @Override
                    public void onViewDestroyed() {
                        ViewEventHelper.dispatchViewDestroyed(this);
                    }

                    @Override
                    public void w() {
                        ViewLifecycleHelper.reportRebindSkipped(this);
                    }
                };

        private NoOpHolder() {
        }

        /**
         * Returns the same instance on every call, so all listeners obtained this way are one
         * object.
         */
        public final ViewLifecycle getNoOpListener() {
            return NO_OP_LISTENER;
        }
    }
}
