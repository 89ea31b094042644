/*
 * Shows a one-button dialog that congratulates the user on the removed share delay and adds a line
 * about removing it for good by upgrading. makeShareUnlockedDialog sets isHuaweiVersion before
 * calling show, because show reads that flag to decide whether the upgrade line stays visible.
 */
package com.obletix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletix.help.AppVersion;
import com.obletix.help.TextHelper;
import com.obletix.videogifmeme.R;

public class ShareUnlockedDialog {
    private final Activity activity;
    private AlertDialog dialog;
    private boolean isHuaweiVersion = false;

    private ShareUnlockedDialog(Activity activity) {
        this.activity = activity;
    }

    public static ShareUnlockedDialog makeShareUnlockedDialog(Activity activity) {
        ShareUnlockedDialog shareLockDialog = new ShareUnlockedDialog(activity);
        shareLockDialog.isHuaweiVersion = AppVersion.isHuaweiVersion(activity);
        shareLockDialog.show();
        return shareLockDialog;
    }

    private void show() {
        dialog = new AlertDialog.Builder(activity).create();
        LayoutInflater m1 = activity.getLayoutInflater();
        View dialogView = m1.inflate(R.layout.dialog_share_unlocked, null);
        dialog.setView(dialogView);

        TextView textCongrats = (TextView) dialogView.findViewById(R.id.textCongrats);
        textCongrats.setText(activity.getString(R.string.congratulations) + "!");

        TextView textShareDelayRemoved = (TextView) dialogView.findViewById(R.id.textShareDelayRemoved);
        TextView textRemoveForever = (TextView) dialogView.findViewById(R.id.textRemoveForever);

        SpannableString ss01 = TextHelper.makePartlyBoldText(activity.getString(R.string.removedShareDelayPart1), activity.getString(R.string.removedShareDelayPart2));
        textShareDelayRemoved.setText(ss01);

        SpannableString ss02 = TextHelper.makePartlyBoldText(activity.getString(R.string.removeShareDelayForeverByUpgrading), activity.getString(R.string.vgmPro));
        textRemoveForever.setText(ss02);

        // Hiding the upgrade line leaves only the congratulation text and the removal notice.
        if(isHuaweiVersion) {
            textRemoveForever.setVisibility(View.GONE);
        }

        // Add the buttons
        LinearLayout linearButtonOk = (LinearLayout) dialogView.findViewById(R.id.linearButtonOk);
        // The OK row is the only close action the dialog wires itself. No dismiss listener or
        // result is reported back to the caller.
        linearButtonOk.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The returned object exposes no dismiss method, so after this only the user or the system
        // closes the dialog.
        dialog.show();
    }
}
