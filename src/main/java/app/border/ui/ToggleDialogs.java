/*
 * Two small dialogs, built with the AppCompat AlertDialog from custom layouts, each with an OK and
 * a cancel button and each reporting through a BooleanCallback. Unlike DialogUtils, they use the
 * activity's own theme rather than the shared dialog theme. Cancel closes without calling back, so
 * callers hear only about confirmations.
 */
package app.border.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import app.callback.BooleanCallback;
import app.editor.DrawableIds;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.util.Prefs;

public abstract class ToggleDialogs {
    /**
     * OK always reports false and cancel never calls back, so the callback marks a confirmation
     * rather than carrying a choice.
     */
    public static void showConfirmDialog(Activity activity, final BooleanCallback callback) {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(LayoutIds.dialog_confirm, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();

        dialog.setTitle(null);
        dialog.setView(dialogView);

        LinearLayout darkButton = dialogView.findViewById(IdResources.ok_button);
        LinearLayout lightButton = dialogView.findViewById(IdResources.cancel_button);

        darkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onResult(false);
                dialog.dismiss();
            }
        });

        lightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showSwitchDialog(Activity activity, final BooleanCallback callback) {
        // The switch starts checked only when the stored preference is set; otherwise it keeps the
        // state given in the layout.
        boolean mDarkModeOn = Prefs.isLastCustomModernDark(activity);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(LayoutIds.dialog_switch, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog dialog = builder.create();

        dialog.setTitle(null);
        dialog.setView(dialogView);
        final SwitchCompat mSwitch = dialogView.findViewById(IdResources.toggle_switch);
        final ImageView icon = dialogView.findViewById(IdResources.toggle_icon);

        if (mDarkModeOn) {
            mSwitch.setChecked(true);
            icon.setImageResource(DrawableIds.ic_toggle_on);
        }

        // Keeps the icon matched to the switch each time the user toggles it.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    icon.setImageResource(DrawableIds.ic_toggle_on);
                } else {
                    icon.setImageResource(DrawableIds.ic_toggle_off);
                }
            }
        });

        LinearLayout darkButton = dialogView.findViewById(IdResources.ok_button);
        LinearLayout lightButton = dialogView.findViewById(IdResources.cancel_button);

        // Reports the switch state at the moment OK is tapped; this method does not write the
        // preference back itself.
        darkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onResult(mSwitch.isChecked());
                dialog.dismiss();
            }
        });

        lightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
