/*
 * Runnable, posted to the UI thread, that shows a generic error alert using the fragment's
 * activity. With finishActivity set, the alert cannot be dismissed by back or outside touch, only
 * through OkListener.
 */
package app.editor;

import android.app.AlertDialog;

import app.border.ui.DialogUtils;

class ExitDialog implements Runnable {

    final BorderFragment fragment;
    final boolean finishActivity;

    ExitDialog(BorderFragment fragment, boolean finishActivity) {
        this.fragment = fragment;
        this.finishActivity = finishActivity;
    }

    @Override
    public void run() {
        AlertDialog.Builder alertBuilder = DialogUtils.createDialogBuilder(fragment.activity);
        alertBuilder.setMessage(StringIds.generic_error);
        alertBuilder.setPositiveButton(StringIds.ok, new OkListener(this));
        if (finishActivity) {
            alertBuilder.setCancelable(false);
        }
        alertBuilder.show();
    }
}
