/*
 * Shows a dialog that picks a mode, border (0) or overlay (1), and one of five sub-options, with
 * limits taken from EditorConfig and the DeviceInfo tier. show stores the two limits in static
 * fields, hides options the tier rules out, preselects the stored quality value, and wires
 * listeners so the five radio buttons behave as one group. Switching the mode re-enables only the
 * allowed range. OK reports the mode and the checked index, shifting the index back down by one in
 * border mode. updateEnabledOptions reads the static limits, so it is only correct after show has
 * set them.
 */
package app.border.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import app.color.store.EditorConfig;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.editor.ViewIds;
import app.device.DeviceInfo;

public abstract class StartOptionDialog {

    public interface OnOptionSelectedListener {
        void onOptionSelected(int mode, int subMode);
    }

    /**
     * Both limits are inclusive upper indices into the five options; they are static and
     * overwritten on every call to show.
     */
    private static int proLimit;
    private static int baseLimit;

    /**
     * Unchecks every button except the given one, keeping at most one of the five options checked.
     */
    private static void uncheckOthers(RadioButton[] buttons, RadioButton except) {
        for (int i = 0; i < buttons.length; i++) {
            if (!except.equals(buttons[i])) {
                buttons[i].setChecked(false);
            }
        }
    }

    /**
     * Returns 0 or 1 for whichever button is checked, the first winning if both are; it returns -1
     * if neither is checked.
     */
    private static int selectedOfPair(RadioButton first, RadioButton second) {
        if (first.isChecked())
            return 0;
        if (second.isChecked())
            return 1;
        return -1;
    }

    /**
     * Returns the first checked index, or -1 when none is checked.
     */
    private static int selectedIndex(RadioButton[] buttons) {
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i].isChecked())
                return i;
        }
        return -1;
    }

    public static void show(Activity activity, final OnOptionSelectedListener listener) {
        AlertDialog dialog = DialogUtils.createDialog(activity);
        View view = activity.getLayoutInflater().inflate(LayoutIds.dialog_start_options, null);
        EditorConfig config = EditorConfig.getInstance(false);
        proLimit = config.getSmallSizeLevel();
        baseLimit = config.getLargeSizeLevel();
        int detailedParam = DeviceInfo.getTier();
        // A tier of 1 or 2 that is below the configured level caps baseLimit to the tier; other
        // tiers leave it alone. For example, a level of 4 with tier 2 gives 2, and the increment
        // below makes it 3.
        if (detailedParam < baseLimit) {
            if (detailedParam == 1) {
                baseLimit = 1;
            } else if (detailedParam == 2) {
                baseLimit = 2;
            }
        }
        // Border mode uses indices shifted by one, since index 0 is disabled there, so the limit
        // moves up one to stay on the same option.
        baseLimit++;
        final RadioButton radioBorder = (RadioButton) view.findViewById(ViewIds.radio_border);
        final RadioButton radioOverlay = (RadioButton) view.findViewById(ViewIds.radio_overlay);
        final RadioButton radio0 = (RadioButton) view.findViewById(ViewIds.radio_option_0);
        final RadioButton radio1 = (RadioButton) view.findViewById(ViewIds.radio_option_1);
        final RadioButton radio2 = (RadioButton) view.findViewById(ViewIds.radio_option_2);
        final RadioButton radio3 = (RadioButton) view.findViewById(ViewIds.radio_option_3);
        final RadioButton radio4 = (RadioButton) view.findViewById(ViewIds.radio_option_4);
        final RadioButton[] options = new RadioButton[]{ radio0, radio1, radio2, radio3, radio4 };
        // A default only; the loop below sets the real checked state.
        radio1.setChecked(true);
        // Tier 1 hides the two highest options and tier 2 hides the highest; other tiers show all
        // five.
        if (detailedParam == 1) {
            radio3.setVisibility(View.GONE);
            radio4.setVisibility(View.GONE);
        } else if (detailedParam == 2) {
            radio4.setVisibility(View.GONE);
        }
        int value = config.quality;
        if (config.getPresetMode() == 0) {
            radioBorder.setChecked(true);
            radioOverlay.setChecked(false);
            // the border mode list has no entry at index 0, so the stored value is shifted by one
            value++;
            // Example: a stored quality of 2 in border mode becomes index 3, and with a baseLimit
            // of 3 radio3 ends up checked. There is no lower clamp; a value outside 0..4 leaves
            // nothing checked until ensureEnabledSelection falls back to index 1.
            if (value > baseLimit) {
                value = baseLimit;
            }
        } else {
            radioBorder.setChecked(false);
            radioOverlay.setChecked(true);
            if (value > proLimit) {
                value = proLimit;
            }
        }
        // This runs before any listeners are attached, so these setChecked calls do not trigger
        // uncheckOthers.
        for (int i = 0; i < 5; i++) {
            if (i == value) {
                options[i].setChecked(true);
            } else {
                options[i].setChecked(false);
            }
        }
        // Applies the limits for the stored mode and moves the selection if it landed on a
        // disabled option.
        updateEnabledOptions(config.getPresetMode(), options);
        radioBorder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the newly checked side acts; unchecking the partner fires the partner's
                // listener with false, which is ignored.
                if (b) {
                    radioOverlay.setChecked(false);
                    StartOptionDialog.updateEnabledOptions(0, options);
                }
            }
        });
        radioOverlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    radioBorder.setChecked(false);
                    StartOptionDialog.updateEnabledOptions(1, options);
                }
            }
        });
        radio0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    StartOptionDialog.uncheckOthers(options, radio0);
                }
            }
        });
        radio1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    StartOptionDialog.uncheckOthers(options, radio1);
                }
            }
        });
        radio2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    StartOptionDialog.uncheckOthers(options, radio2);
                }
            }
        });
        radio3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    StartOptionDialog.uncheckOthers(options, radio3);
                }
            }
        });
        radio4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    StartOptionDialog.uncheckOthers(options, radio4);
                }
            }
        });
        dialog.setView(view);
        dialog.setButton(-1, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                int mode = StartOptionDialog.selectedOfPair(radioBorder, radioOverlay);
                int subMode = StartOptionDialog.selectedIndex(options);
                // Undoes the one-step shift of border mode: a checked index of 3 is reported as 2.
                // If no mode is checked, mode is -1 and the index is passed through unshifted.
                if (mode == 0) {
                    subMode--;
                }
                listener.onOptionSelected(mode, subMode);
            }
        });
        dialog.setButton(-2, activity.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.show();
    }

    /**
     * Guarantees that some option is checked and, when possible, enabled. With nothing checked it
     * selects index 1. If the checked option is disabled, the check moves to the highest-index
     * enabled option. If no option is enabled, it leaves the disabled one checked.
     */
    private static void ensureEnabledSelection(RadioButton[] buttons) {
        int selected = selectedIndex(buttons);
        if (selected == -1) {
            buttons[1].setChecked(true);
            selected = 1;
        }
        RadioButton selectedButton = buttons[selected];
        if (selectedButton.isEnabled()) {
            return;
        } else {
            // move the selection to the last enabled option
            for (int i = buttons.length - 1; i >= 0; i--) {
                RadioButton button = buttons[i];
                if (button.isEnabled()) {
                    selectedButton.setChecked(false);
                    button.setChecked(true);
                    return;
                }
            }
        }
    }

    /**
     * Enables indices 0 through the mode's limit inclusive. Border mode then also disables index 0
     * and overlay mode disables index 4. For example, overlay with a proLimit of 2 enables 0 to 2,
     * and border with a baseLimit of 3 enables 1 to 3.
     */
    private static void updateEnabledOptions(int mode, RadioButton[] options) {
        int limit;
        if (mode == 0) {
            limit = baseLimit;
        } else {
            limit = proLimit;
        }
        for (int i = 0; i < options.length; i++) {
            if (i <= limit) {
                options[i].setEnabled(true);
            } else {
                options[i].setEnabled(false);
            }
        }
        if (mode == 0) {
            options[0].setEnabled(false);
            if (options[0].isChecked()) {
                // Checking index 1 fires its listener, which unchecks index 0 through
                // uncheckOthers.
                options[1].setChecked(true);
            }
        }
        if (mode == 1) {
            options[4].setEnabled(false);
        }
        StartOptionDialog.ensureEnabledSelection(options);
    }
}
