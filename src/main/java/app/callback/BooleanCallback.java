package app.callback;

/**
 * A yes/no answer from a dialog.
 */
public interface BooleanCallback {
    void onResult(boolean result);
}
