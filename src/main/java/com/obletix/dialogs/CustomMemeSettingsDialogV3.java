/*
 * Two static helpers each show a confirmation dialog built from a custom layout with its own OK
 * and Cancel text views: one asks to switch to the modern layout, the other to the classic one.
 * Both drop the title and add 10 dp of top spacing converted to pixels. OK calls the listener's
 * switchLayout and then dismisses; Cancel only dismisses. The helpers keep no state; what
 * switching means is left to the listener.
 */
package com.obletix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.obletix.help.DpiHelper;
import com.obletix.videogifmeme.R;

public class CustomMemeSettingsDialogV3 {
    private static final String TAG = "CustomMemeSettings";
    private static final String gAnaliticsCategory = "CustomMemeDialog";

    public static void showSwitchToModernDialog(Activity activity,
                                                CustomMemeSettingsDialogV3.SwitchLayoutListenerV3 switchLayoutListener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_switch_modern, null);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity).create();
        dialog.setTitle(null);
        int top_px = DpiHelper.dpToPx(activity, 10);
        // The dp value is converted to pixels so the top gap looks the same across screen
        // densities.
        dialog.setView(view, 0, top_px, 0, 0);
        view.findViewById(R.id.textOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismiss, while the dialog is still showing.
                switchLayoutListener.switchLayout();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.textCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Same flow as showSwitchToModernDialog, differing only in the inflated layout.
     */
    public static void showSwitchToClassicDialog(Activity activity,
                                                 CustomMemeSettingsDialogV3.SwitchLayoutListenerV3 switchLayoutListener) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_switch_classic, null);

        final android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(activity).create();
        dialog.setTitle(null);
        int top_px = DpiHelper.dpToPx(activity, 10);
        dialog.setView(view, 0, top_px, 0, 0);
        view.findViewById(R.id.textOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchLayoutListener.switchLayout();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.textCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Callback that performs the actual layout switch; it is invoked only from the OK views.
     */
    public interface SwitchLayoutListenerV3 {
        void switchLayout();
    }


}
