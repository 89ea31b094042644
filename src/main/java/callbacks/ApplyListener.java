package callbacks;

/**
 * A dialog page asks its dialog to apply the settings and close.
 */
public interface ApplyListener {
    void onApply();
}
