/*
 * Keeps a selected index into a fixed options array, mirrors the chosen option's text into the
 * container and shows a single-choice dialog through DialogUtils. A pick closes the dialog, stores
 * the index, updates the container and then notifies the listener, if one is set.
 */
package app.analytics;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import app.border.ui.DialogUtils;

/**
 * A choice among a few options: the container shows the chosen one, show() opens the list, and a
 * pick is reported to the listener. The first option is chosen at the start.
 */
public class OptionSelector {

    public interface OptionSelectListener {
        void onOptionSelected(int index);
    }

    private final String[] options;
    private final View container;
    private final Activity activity;
    /**
     * Starts at 0, so the first option is both shown and checked when the dialog first opens.
     */
    private int selectedIndex = 0;
    private OptionSelectListener listener;

    public OptionSelector(String[] options, View container, Activity activity) {
        this.options = options;
        this.container = container;
        this.activity = activity;
        showSelection();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOptionSelectListener(OptionSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        builder.setSingleChoiceItems(options, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The index is stored before the listener runs, so getSelectedIndex already
                // returns the new choice inside the callback.
                selectedIndex = which;
                showSelection();
                if (listener != null) {
                    // The listener is called even when the already selected option is picked
                    // again.
                    listener.onOptionSelected(which);
                }
            }
        });
        builder.create().show();
    }

    private void showSelection() {
        // Only a TextView container shows the text. The length check skips an empty options array
        // instead of throwing.
        if (container instanceof TextView && options.length > selectedIndex) {
            ((TextView) container).setText(options[selectedIndex]);
        }
    }
}
