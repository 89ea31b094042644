/*
 * Builds and shows a dialog with two switches prefilled from stored preferences. OK passes both
 * switch states to the ConsentListener and dismisses; Cancel dismisses without calling it. show is
 * the only way to get an instance, and it builds and displays the dialog at once.
 */
package com.obletix.dataprotection;

import app.editor.IdResources;
import app.editor.LayoutIds;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.util.Prefs;

public class ConsentDialog {

    public interface ConsentListener {
        void onChoiceMade(boolean isPersonalized, boolean allowTracking);
    }

    private AlertDialog dialog;
    private Activity activity;
    private SwitchCompat adsSwitch;
    private SwitchCompat analyticsSwitch;
    private LinearLayout optionsLayout;
    private ConsentListener listener;

    private ConsentDialog(Activity activity, ConsentListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public static ConsentDialog show(Activity activity, ConsentListener listener) {
        ConsentDialog consentDialog = new ConsentDialog(activity, listener);
        consentDialog.buildDialog();
        return consentDialog;
    }

    /**
     * The first switch found in the layout goes out as the first listener argument and the second
     * switch as the second. Nothing is reported until buildDialog has found the switches.
     */
    private void notifyChoice() {
        if (analyticsSwitch != null) {
            boolean isPersonalized = analyticsSwitch.isChecked();
            boolean allowTracking = adsSwitch.isChecked();

            if (listener != null) {
                listener.onChoiceMade(isPersonalized, allowTracking);
            }
        }
    }

    private void buildDialog() {
        dialog = new AlertDialog.Builder(activity).create();

        View dialogView = activity.getLayoutInflater().inflate(LayoutIds.dialogConsent, null);
        dialog.setView(dialogView);

        analyticsSwitch = (SwitchCompat) dialogView.findViewById(IdResources.analyticsSwitch);
        adsSwitch = (SwitchCompat) dialogView.findViewById(IdResources.adsSwitch);
        optionsLayout = (LinearLayout) dialogView.findViewById(IdResources.optionsLayout);

        // A stored status of 2 starts the first switch off; any other status starts it on.
        if (Prefs.getConsentStatus(activity) == 2) {
            analyticsSwitch.setChecked(false);
        } else {
            analyticsSwitch.setChecked(true);
        }

        // The second switch mirrors the stored analytics flag, so reopening the dialog shows the
        // last saved choice.
        adsSwitch.setChecked(Prefs.isAnalyticsEnabled(activity));
        optionsLayout.setVisibility(View.GONE);

        dialogView.findViewById(IdResources.dialogOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyChoice();
                dialog.dismiss();
            }
        });

        dialogView.findViewById(IdResources.dialogCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes without calling the listener, so no preference changes.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
