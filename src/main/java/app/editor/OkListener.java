/*
 * Handles the error dialog's OK button: the fragment's activity is finished only when the
 * ExitDialog was built with finishActivity set.
 */
package app.editor;

import android.content.DialogInterface;

class OkListener implements DialogInterface.OnClickListener {

    final ExitDialog exitDialog;

    OkListener(ExitDialog exitDialog) {
        this.exitDialog = exitDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (exitDialog.finishActivity) {
            exitDialog.fragment.activity.finish();
        }
    }
}
