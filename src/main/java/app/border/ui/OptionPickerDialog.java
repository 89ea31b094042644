/*
 * Edits an overlay element's display flags through two check boxes and a four-way style choice:
 * neither, both, underline only or italic only. While the dialog is open the chosen style lives in
 * selectedIndex. OK writes it, together with both check boxes, into the same settings object
 * passed in, and cancel leaves that object untouched. A reset row asks for confirmation and then
 * defers to the listener.
 */
package app.border.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.action.ActionHub;
import app.color.store.OverlayElement;
import app.editor.DrawableIds;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;

public class OptionPickerDialog {
    /**
     * The two icon arrays follow the style order used for selectedIndex and optionViews, so one
     * index selects a view and both of its images.
     */
    private int[] selectedIcons = new int[]{DrawableIds.style_none_selected, DrawableIds.style_both_selected, DrawableIds.style_underlined_selected, DrawableIds.style_italic_selected};
    private int[] unselectedIcons = new int[]{DrawableIds.style_none_unselected, DrawableIds.style_both_unselected, DrawableIds.style_underlined_unselected, DrawableIds.style_italic_unselected};
    private ImageView[] optionViews;
    private int selectedIndex = 0;
    private final Activity activity;
    private ActionHub.ActionListener listener;
    private OverlayElement settings;
    private AppCompatCheckBox firstCheckBox;
    private AppCompatCheckBox secondCheckBox;
    private ImageView firstOption;
    private ImageView secondOption;
    private ImageView thirdOption;
    private ImageView fourthOption;

    private OptionPickerDialog(
            Activity activity, OverlayElement settings, ActionHub.ActionListener listener) {
        this.activity = activity;
        this.settings = settings;
        this.listener = listener;
    }

    /**
     * Builds a fresh dialog around the given settings object, which the OK button later changes in
     * place rather than copying.
     */
    public static void show2(
            Activity activity, OverlayElement settings, ActionHub.ActionListener listener) {
        new OptionPickerDialog(activity, settings, listener).buildDialog();
    }

    /**
     * Gives the chosen view its highlighted icon and every other view its plain icon; called once
     * while building and again on each tap.
     */
    private void updateSelection(int selected) {
        for (int i = 0; i < optionViews.length; ++i) {
            ImageView imageView = optionViews[i];
            if (selected == i) {
                imageView.setImageResource(selectedIcons[i]);
            } else {
                imageView.setImageResource(unselectedIcons[i]);
            }
        }
    }

    private void buildDialog() {
        final AlertDialog dialog = DialogUtils.createDialog(activity);
        View layout = activity.getLayoutInflater().inflate(LayoutIds.dialog_option_picker, null);
        dialog.setTitle(null);
        dialog.setView(layout);

        LinearLayout resetRow = layout.findViewById(IdResources.reset_row);

        resetRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
                builder.setMessage(activity.getString(StringIds.reset_confirm_message));

                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    // Here dialog still means the options dialog, because the confirmation's own
                    // local is declared after this handler. With a listener, the reset runs and
                    // both dialogs close; without one, only the confirmation closes.
                    public void onClick(DialogInterface dialogInterface, int which) {
                        if (listener != null) {
                            listener.onReset();
                            dialog.dismiss();
                        }
                    }
                });

                builder.setNegativeButton(StringIds.cancel, null);
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        firstCheckBox = layout.findViewById(IdResources.enabled_check_box);
        secondCheckBox = layout.findViewById(IdResources.auto_fit_check_box);

        firstCheckBox.setChecked(settings.enabled);
        secondCheckBox.setChecked(settings.autoFit);
        firstOption = layout.findViewById(IdResources.style_none_option);
        secondOption = layout.findViewById(IdResources.style_both_option);
        thirdOption = layout.findViewById(IdResources.style_italic_option);
        fourthOption = layout.findViewById(IdResources.style_underlined_option);

        // Views go in style order rather than layout order, so the views held in thirdOption and
        // fourthOption land at indexes 3 and 2.
        optionViews = new ImageView[4];
        optionViews[0] = firstOption;
        optionViews[1] = secondOption;
        optionViews[2] = fourthOption;
        optionViews[3] = thirdOption;

        // Index 0: neither flag, 1: both, 2: underlined only, 3: italic only
        if (settings.underlined) {
            selectedIndex = 2;
            if (settings.italic) {
                selectedIndex = 1;
            }
        } else if (settings.italic) {
            selectedIndex = 3;
        }

        updateSelection(selectedIndex);

        for (int i = 0; i < optionViews.length; ++i) {
            final int index = i;
            optionViews[i].setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    selectedIndex = index;
                    updateSelection(index);
                }
            });
        }

        LinearLayout darkButton = layout.findViewById(IdResources.ok_button);

        darkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are cleared first, so index 0, or any index not matched below, stores
                // neither.
                settings.underlined = false;
                settings.italic = false;

                if (selectedIndex == 1) {
                    settings.underlined = true;
                    settings.italic = true;
                } else if (selectedIndex == 2) {
                    settings.underlined = true;
                    settings.italic = false;
                } else if (selectedIndex == 3) {
                    settings.underlined = false;
                    settings.italic = true;
                }

                // The check boxes are read only here, so toggling them and then cancelling changes
                // nothing.
                settings.enabled = firstCheckBox.isChecked();
                settings.autoFit = secondCheckBox.isChecked();
                dialog.dismiss();
            }
        });

        LinearLayout lightButton = layout.findViewById(IdResources.cancel_button);

        lightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
