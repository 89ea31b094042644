/*
 * Shows a color picker dialog with a preview panel, a hex text field, four recent-color swatches
 * and an optional apply-to-all checkbox. On OK it reports the picker's color and the checkbox
 * state to a ColorChangeListener. Swatch clicks and parsed hex text go through setColor, which
 * updates both the preview and the picker. Picker changes arrive in onColorChanged, which
 * refreshes the preview and rewrites the hex text. Text is parsed only while the field has focus,
 * and every programmatic rewrite is preceded by clearEditTextFocus, so the field never re-parses
 * its own output. Cancel calls no listener.
 */
package com.obletix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import app.util.UiHelper;
import com.obletix.videogifmeme.R;

/**
 * A color picker dialog
 */
public class ColorDialog implements ColorPickerView.OnColorChangedListener {

    /**
     * Root of the inflated layout, kept so that clearEditTextFocus can move focus onto it.
     */
    private View dialogView;

    private ColorPickerView mColorPicker;

    private ColorPanelView mNewColor;


    private ColorPickerView.OnColorChangedListener mListener;

    private EditText editColorText;

    private CheckBox chkApplyAll;

    /**
     * When true, the checkbox is made visible; otherwise its visibility is whatever the layout
     * declares.
     */
    private boolean showApplyAll = false;

    /**
     * This default is replaced by the constructor argument. show reads indices 0 to 3, so the
     * array passed in needs at least four entries.
     */
    private int[] recentColors = {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK};

    private final ColorChangeListener colorChangeListener;
    private final int startColor;
    private int color;
    private final Activity activity;
    /**
     * Swatch panels in order recent_01 to recent_04, paired by index with recentColors.
     */
    ColorPanelView[] recentColorPanelsArray = new ColorPanelView[4];
    private final String titleString;

    private static final String LOG_TAG = "ColorDialog";

    /**
     * Only stores the arguments; no views exist until show inflates the layout.
     */
    public ColorDialog(Activity activity, int startColor, int[] recentColors, String titleString, boolean showApplyAll, ColorChangeListener colorChangeListener) {

        this.activity = activity;
        this.startColor = startColor;
        this.recentColors = recentColors;
        this.colorChangeListener = colorChangeListener;
        this.titleString = titleString;
        this.showApplyAll = showApplyAll;
    }


    /**
     * Static entry point that builds the dialog and shows it at once.
     */
    public static void makeColorDialog(Activity activity, int startColor, int[] recentColors, String titleString, boolean showApplyAll, ColorChangeListener colorChangeListener) {
        ColorDialog colorDialog = new ColorDialog(activity, startColor, recentColors, titleString, showApplyAll, colorChangeListener);
        colorDialog.show();
    }

    private void show() {
        final AlertDialog dia = new AlertDialog.Builder(activity).create();

        LayoutInflater inflater = activity.getLayoutInflater();
        dialogView = inflater.inflate(R.layout.dialog_color_picker_zombo_n_02, null);
        if (titleString != null)
            dia.setTitle(titleString);
        dia.setView(dialogView);


        editColorText = (EditText) dialogView.findViewById(R.id.editColorText);
        mColorPicker = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
        mNewColor = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);

        // From here on, picker changes reach onColorChanged.
        mColorPicker.setOnColorChangedListener(this);


        color = startColor;

        mColorPicker.setColor(color, true);

        ColorPanelView color_panel_recent_01 = (ColorPanelView) dialogView.findViewById(R.id.color_panel_recent_01);
        ColorPanelView color_panel_recent_02 = (ColorPanelView) dialogView.findViewById(R.id.color_panel_recent_02);
        ColorPanelView color_panel_recent_03 = (ColorPanelView) dialogView.findViewById(R.id.color_panel_recent_03);
        ColorPanelView color_panel_recent_04 = (ColorPanelView) dialogView.findViewById(R.id.color_panel_recent_04);

        recentColorPanelsArray[0] = color_panel_recent_01;
        recentColorPanelsArray[1] = color_panel_recent_02;
        recentColorPanelsArray[2] = color_panel_recent_03;
        recentColorPanelsArray[3] = color_panel_recent_04;


        // The bound is fixed at four to match recentColorPanelsArray.
        for (int i = 0; i < 4; i++) {
            ColorPanelView currentColorPanel = recentColorPanelsArray[i];
            int currentColor = recentColors[i];
            currentColorPanel.setColor(recentColors[i]);

            final int iCopy = i;
            currentColorPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus leaves the field first so that the setRgbText call below is skipped by
                    // the focus check in afterTextChanged.
                    clearEditTextFocus();
                    // Reads the color back from the panel, so the click applies whatever the
                    // swatch shows.
                    int color = recentColorPanelsArray[iCopy].getColor();
                    setColor(color);
                    setRgbText(color);
                }
            });
        }

        editColorText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                Log.i(LOG_TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                Log.i(LOG_TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                Log.i(LOG_TAG, "afterTextChanged");

                // Only edits made while the field has focus are parsed. Programmatic rewrites
                // happen after focus has been cleared, so they are ignored here.
                if (editColorText.hasFocus()) {
                    procesRgbColorString(editable);
                }
            }
        });

        editColorText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i(LOG_TAG, "onEditorAction");

                // Either the Enter key or the IME Done action commits the text. For IME actions
                // the event is usually null, hence the null check.
                boolean keyCodeEnter = false;
                if (event != null) {
                    int keyCode = event.getKeyCode();
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        keyCodeEnter = true;
                        Log.i(LOG_TAG, "KEYCODE_ENTER");
                    }
                }

                boolean imeActionDone = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    imeActionDone = true;
                    Log.i(LOG_TAG, "IME_ACTION_DONE");
                }

                if (keyCodeEnter || imeActionDone) {
                    try {
                        UiHelper.hideKeyboard(activity, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    procesRgbColorString(v.getText());
                }

                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        editColorText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(LOG_TAG, "onFocusChange hasFocus: " + hasFocus);
                // Hides the keyboard whenever the field loses focus, including when
                // clearEditTextFocus takes it away.
                if (!hasFocus) {
                    try {
                        UiHelper.hideKeyboard(activity, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        chkApplyAll = (CheckBox) dialogView.findViewById(R.id.chkApplyAll);
        if (showApplyAll) {
            chkApplyAll.setVisibility(View.VISIBLE);
        }


        dia.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The result comes from the picker's current color, not from the color field.
                int chosenColor = mColorPicker.getColor();
                boolean applyToAll = chkApplyAll.isChecked();

                colorChangeListener.colorChanged(chosenColor, applyToAll);
            }
        });

        dia.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dia.show();

    }

    @Override
    public void onColorChanged(int newColor) {

        // Moving focus off first keeps the text watcher from parsing the hex text written by
        // setRgbText.
        clearEditTextFocus();

        mNewColor.setColor(newColor);

        setRgbText(newColor);
    }

    /**
     * Get the color currently show by this dialog
     *
     * @return The color
     */
    public int getColor() {
        return mColorPicker.getColor();
    }

    /**
     * Set the color currently show by this dialog
     *
     * @param color The color
     */
    public void setColor(int color) {
        // Updates both the preview panel and the picker so that the two stay in step.
        mNewColor.setColor(color);
        mColorPicker.setColor(color);
    }


    /**
     * Clears the field's focus and hands it to the root view; any exception is printed and
     * ignored.
     */
    private void clearEditTextFocus() {
        try {
            editColorText.clearFocus();
            dialogView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trims the input, strips every '#' and accepts only exactly six remaining characters. For
     * example, " #ff8800 " becomes "ff8800" and parses to opaque 0xFFFF8800. Shorter or longer
     * text is ignored, and non-hex text makes parseColor throw, which is caught and printed.
     */
    private void procesRgbColorString(CharSequence colorSequence) {
        try {
            String colorStrRgb = colorSequence.toString().trim();
            colorStrRgb = colorStrRgb.replace("#", "");
            if (colorStrRgb.length() == 6){
                int colorParsed = Color.parseColor("#" + colorStrRgb);
                setColor(colorParsed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRgbText(int color) {
        // Masks off alpha and pads to six uppercase hex digits. For example, 0x800000FF becomes
        // "#0000FF", so the text never shows transparency.
        String rgbCol = String.format("#%06X", (0xFFFFFF & color)).toString();
        editColorText.setText(rgbCol);
    }


    /**
     * Called once, on OK, with the picker's color and the apply-to-all checkbox state.
     */
    public interface ColorChangeListener {
        void colorChanged(int selectedColor, boolean applyoall);
    }


}
