/*
 * Shows a licence failure dialog and reports the user's choice to a Handler as a Message whose
 * arg1 carries a status: 3 for exit, 1 for retry. The store button calls
 * app.util.IntentHelper.openStorePage and, like cancelling the dialog, finishes the activity only
 * when closeOnGplayOpen is true.
 */
package com.obletix.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.obletix.videogifmeme.R;

public class LicenceHelper {

    public static void showFailedDialog(final Activity activityTemp, final Handler handlerTemp, String error, final boolean closeOnGplayOpen) {

        AlertDialog helpDialog = new AlertDialog.Builder(activityTemp).create();
        helpDialog.setTitle(activityTemp.getResources().getString(R.string.licenceProblem01));
        helpDialog.setIcon(R.drawable.ic_launcher);
        // The error text is appended right after the licenceFailed string, with no separator added
        // here.
        helpDialog.setMessage(activityTemp.getResources().getString(R.string.licenceFailed) + error);
        helpDialog.setButton(activityTemp.getResources().getString(R.string.exit),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        failedCallBack(3, handlerTemp);
                    }
                });

        // setButton, setButton2 and setButton3 fill the positive, negative and neutral button
        // slots in that order.
        helpDialog.setButton2(activityTemp.getResources().getString(R.string.retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        failedCallBack(1, handlerTemp);
                    }
                });

        helpDialog.setButton3(activityTemp.getResources().getString(R.string.openGooglePlay),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {

                        app.util.IntentHelper.openStorePage(activityTemp);

                        if (closeOnGplayOpen) {
                            activityTemp.finish();
                        }
                    }
                });

        // Touches outside cannot close the dialog, but the back key still cancels it, which
        // reaches the cancel listener below.
        helpDialog.setCanceledOnTouchOutside(false);
        helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (closeOnGplayOpen) {
                    activityTemp.finish();
                }
            }
        });

        helpDialog.show();

    }

    public static void failedCallBack(int status, Handler handlerTemp) {

        // Any exception, such as one from a null handler, is swallowed, so the status is then
        // never delivered.
        try {
            Message msg = handlerTemp.obtainMessage();
            msg.arg1 = status;
            handlerTemp.sendMessage(msg);

        } catch (Exception e) {
        }

    }
}
