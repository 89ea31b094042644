package app.checks;

import app.editor.StringIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.border.ui.DialogUtils;
import app.util.LicenseChecker;

/**
 * The licence check's local answer and its failure dialog.
 */
public abstract class LicenseDialogs {

    public interface Listener {
        void onRetry();

        void onExit();
    }

    /**
     * True only when a check already passed in this process.
     */
    public static boolean isLicensed(Activity activity) {
        return LicenseChecker.isLicensed();
    }

    /**
     * Exit and Retry report back through the listener. A touch outside does not close it; the
     * back key counts as Exit.
     */
    public static void showError(Activity activity, final Listener listener, String error) {
        if (activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        builder.setTitle(StringIds.licenceProblem);
        builder.setMessage(activity.getString(StringIds.licenceFailed) + error);
        builder.setPositiveButton(StringIds.retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onRetry();
            }
        });
        builder.setNegativeButton(StringIds.exit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.onExit();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                listener.onExit();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
