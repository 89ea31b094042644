/*
 * Shows a confirmation dialog about returning to the main screen. Confirming starts MainActivity02
 * and finishes the calling activity; cancelling only closes the dialog.
 */
package app.editor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.border.ui.DialogUtils;

import com.obletix.videogifmeme.MainActivity02;

public abstract class ReturnToMainDialog {

    public static void showReturnDialog(Activity activity) {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        builder.setMessage(StringIds.returnToMainMessage);

        builder.setPositiveButton(StringIds.returnToMainConfirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(activity, MainActivity02.class);
                // With CLEAR_TOP, activities above an existing MainActivity02 in the task are
                // closed, so no second copy is stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        // No action is needed here, since the dialog dismisses itself when a button is pressed.
        builder.setNegativeButton(StringIds.returnToMainCancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
