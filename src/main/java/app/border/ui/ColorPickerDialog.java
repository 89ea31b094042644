/*
 * Shows a modal color chooser that keeps a picker view, four preset swatches and a hex text field
 * in step, with a preview tile mirroring the current color. The static show method makes a fresh
 * instance each time. buildDialog then inflates the layout, fills the view fields and wires every
 * handler, so the other members assume it has already run. Swatch taps, hex entry and picker drags
 * all flow through setColor and showHex. The OK button, or a color delivered by the optional
 * image-pick hook, goes to the listener before the dialog closes.
 */
package app.border.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.callback.ColorListener;
import colorpick.ColorApplyHub;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.util.UiHelper;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.obletix.view.ColorRoundedRectView;

public class ColorPickerDialog implements ColorPickerView.OnColorChangedListener {
    private int selectedColor;
    private EditText hexInput;
    private int[] presets;
    private ColorPickerView colorPicker;
    private ColorRoundedRectView preview;
    private View dialogView;
    /**
     * Preset swatch views in layout order, filled in buildDialog; each click handler reads its
     * swatch back by index, so this size and the loop bound of 4 must agree.
     */
    ColorRoundedRectView[] swatches = new ColorRoundedRectView[4];
    private final Activity activity;
    private final ColorListener listener;
    private final int initialColor;
    private boolean changed = false;
    private final String title;
    private ColorApplyHub.ColorPickerListener neutralListener;
    private final boolean showNeutral;

    private ColorPickerDialog(
            Activity activity,
            final int initialColor,
            int[] presets,
            String title,
            final boolean showImportButton,
            boolean showNeutral,
            ColorListener listener,
            ColorApplyHub.ColorPickerListener neutralListener) {

        this.activity = activity;
        this.initialColor = initialColor;
        this.presets = presets;
        this.listener = listener;
        this.title = title;
        this.neutralListener = neutralListener;
        this.showNeutral = showNeutral;
    }

    /**
     * Moves focus from the hex field to the root view before programmatic text changes, so the
     * text watcher, which only parses while the field has focus, ignores text written by showHex.
     * Failures are printed and otherwise ignored.
     */
    private void releaseFocus() {
        try {
            hexInput.clearFocus();
            dialogView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a color handed back by the image-pick hook: updates preview, picker and hex text,
     * reports it to the listener and closes the dialog. A null color is ignored and the dialog
     * stays open.
     */
    private void onColorConfirmed(AlertDialog dialog, Integer color) {
        if (color != null) {
            releaseFocus();
            setColor(color);
            showHex(color);
            listener.onColorSelected(color, false);
            dialog.dismiss();
        }
    }

    /**
     * Gives the image-pick hook a callback that routes its result into onColorConfirmed for this
     * dialog; the view argument is not used.
     */
    private void onNeutralClicked(final AlertDialog dialog, View v) {
        final ColorPickerDialog x = this;
        neutralListener.onPickFromImage(color -> x.onColorConfirmed(dialog, color));
    }

    /**
     * The constructor is private, so each call here creates a new instance and builds and shows
     * its dialog at once; no caller holds an instance whose views are unset.
     */
    public static void show(
            Activity activity,
            int initialColor,
            int[] presets,
            String title,
            boolean showImportButton,
            boolean showNeutral,
            ColorListener listener,
            ColorApplyHub.ColorPickerListener neutralListener) {
        new ColorPickerDialog(activity, initialColor, presets, title, showImportButton, showNeutral, listener, neutralListener)
                .buildDialog();
    }

    /**
     * Accepts text with or without a leading '#' and surrounding spaces, and parses only when
     * exactly six characters remain. For example, ' #1a2B3c ' becomes '1a2B3c' and then an opaque
     * color. Other lengths are skipped silently. Non-hex characters make parseColor throw, which
     * is caught and logged.
     */
    private void applyHexText(CharSequence text) {
        try {
            String hex = text.toString().trim().replace("#", "");
            if (hex.length() == 6) {
                int newColor = Color.parseColor("#" + hex);
                setColor(newColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the color as upper-case '#RRGGBB'. For example, 0x80336699 is masked to 0x336699 and
     * shown as '#336699', so transparency never appears in the field.
     */
    private void showHex(int color) {
        // Drop the alpha channel
        color &= 0xFFFFFF;
        String txt = String.format("#%06X", new Object[]{color});
        hexInput.setText(txt);
    }

    /**
     * The view fields stay null until this runs, so every handler and setColor depend on it; the
     * dialog view is attached with no spacing on any side.
     */
    private void buildDialog() {
        final AlertDialog dialog = DialogUtils.createDialog(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(LayoutIds.dialog_color_picker, null);

        dialog.setView(dialogView, 0, 0, 0, 0);

        hexInput = dialogView.findViewById(IdResources.hex_input);
        colorPicker = dialogView.findViewById(IdResources.color_picker_view);
        preview = dialogView.findViewById(IdResources.color_preview);
        colorPicker.setOnColorChangedListener(this);
        selectedColor = initialColor;

        colorPicker.setColor(initialColor, true);

        final ColorRoundedRectView swatch1 = dialogView.findViewById(IdResources.swatch_1);
        final ColorRoundedRectView swatch2 = dialogView.findViewById(IdResources.swatch_2);
        final ColorRoundedRectView swatch3 = dialogView.findViewById(IdResources.swatch_3);
        final ColorRoundedRectView swatch4 = dialogView.findViewById(IdResources.swatch_4);

        swatches[0] = swatch1;
        swatches[1] = swatch2;
        swatches[2] = swatch3;
        swatches[3] = swatch4;

        // Assumes presets holds at least four colors; a shorter array throws
        // ArrayIndexOutOfBoundsException here, before the dialog is shown.
        for (int i = 0; i < 4; ++i) {
            final int index = i;
            ColorRoundedRectView iv = swatches[i];
            iv.setInnerColor(presets[i]);
            iv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    releaseFocus();
                    int newColor = swatches[index].getInnerColor();
                    setColor(newColor);
                    showHex(newColor);
                }
            });
        }
        hexInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                Log.i("ColorDialog", "afterTextChanged");

                // Only user typing is parsed. showHex writes its text after releaseFocus has moved
                // focus away, so those updates do not loop back into setColor.
                if (hexInput.hasFocus()) {
                    applyHexText(s);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i("ColorDialog", "beforeTextChanged");
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("ColorDialog", "onTextChanged");
            }
        });
        hexInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i("ColorDialog", "onEditorAction");
                boolean handled = false;
                // A hardware Enter key and the keyboard's Done action both hide the keyboard and
                // apply the text. Returning false leaves the event unconsumed, so the default
                // editor action still runs.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Log.i("ColorDialog", "KEYCODE_ENTER");
                    handled = true;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i("ColorDialog", "IME_ACTION_DONE");
                    handled = true;
                }
                if (handled) {
                    try {
                        UiHelper.hideKeyboard(activity, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    applyHexText(v.getText());
                }
                return false;
            }
        });
        hexInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i("ColorDialog", "onFocusChange hasFocus: " + hasFocus);

                if (!hasFocus) {
                    try {
                        UiHelper.hideKeyboard(activity, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        LinearLayout okBtn = dialogView.findViewById(IdResources.ok_button);
        LinearLayout cancelBtn = dialogView.findViewById(IdResources.cancel_button);

        okBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result comes from the picker view, which setColor keeps current for swatch
                // and hex input, so all three input paths end here.
                int newColor = colorPicker.getColor();
                listener.onColorSelected(newColor, false);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final View neutralButton = dialogView.findViewById(IdResources.neutral_button);

        // The image-pick button exists only when a hook is supplied; without one it is removed
        // from the layout.
        if (neutralListener == null) {
            neutralButton.setVisibility(View.GONE);
        } else {
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onNeutralClicked(dialog, v);
                }
            });
        }

        View neutralRow = dialogView.findViewById(IdResources.neutral_row);
        // The extra row's visibility follows showNeutral alone, but it only reacts to taps when a
        // hook is present. A tap tells the hook to cancel and closes the dialog without reporting
        // a color.
        if (showNeutral) {
            neutralRow.setVisibility(View.VISIBLE);
            if (neutralListener != null) {
                neutralRow.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        neutralListener.onCancel();
                        dialog.dismiss();
                    }
                });
            }
        } else {
            neutralRow.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Called by the picker view when its color changes; focus leaves the hex field first, so the
     * text that showHex writes is not parsed back.
     */
    @Override
    public void onColorChanged(int color) {
        releaseFocus();
        preview.setInnerColor(color);
        showHex(color);
    }

    /**
     * Updates the preview and the picker but not the hex text; callers that need the field in step
     * call showHex separately.
     */
    public void setColor(int color) {
        preview.setInnerColor(color);
        colorPicker.setColor(color);
    }
}
