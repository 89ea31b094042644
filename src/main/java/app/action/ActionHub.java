package app.action;

/**
 * Callbacks of the caption option dialogs.
 */
public class ActionHub {

    /** The user confirmed the dialog's action. */
    public interface ActionListener {
        void onReset();
    }
}
