/*
 * Hosts a color picker for one caption color, the text color when the tab index is 0 and the
 * outline color otherwise, and keeps three inputs in sync: the picker wheel, four recent-color
 * panels and a hex text field. Picking on the wheel or tapping a recent panel first clears focus
 * from the text field and then writes "#RRGGBB" into it. Typed text is parsed back into a color
 * only while the field has focus or when Enter or Done is pressed. The chosen color is read back
 * through getColor, which asks the picker.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.danielnilsson9.colorpickerview.view.ColorPanelView;
import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.obletix.data.CaptionData;
import app.util.UiHelper;

public class TextColorFragment extends Fragment implements ColorPickerView.OnColorChangedListener {
    private static final String LOG_TAG = "TextColorFragment";

    private ColorPickerView mColorPicker;
    private ColorPanelView mNewColor;

    private ColorPickerView.OnColorChangedListener mListener;

    private View dialogView;
    private EditText editColorText;

    /**
     * Starting color picked in onCreateView; the recent-panel click handler declares its own local
     * with the same name and does not write this field.
     */
    private int color;

    ColorPanelView[] recentColorPanelsArray = new ColorPanelView[4];
    /**
     * Paired by index with recentColorsArray panels 0 to 3, so any array passed to newInstance
     * needs at least four entries; this default is kept only when newInstance has not set the
     * field.
     */
    private int[] recentColors = new int[] { Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK };
    private Activity activity;


    int tabIndex = 0;
    CaptionData captionData;

    /**
     * The caller's recentColors array is kept as given, not copied, and the fields are set
     * directly. The tab index and caption colors are also kept in fragment arguments.
     */
    public static TextColorFragment newInstance(int tabIndex, CaptionData captionData, int[] recentColors) {
        TextColorFragment framgent = new TextColorFragment();
        framgent.tabIndex = tabIndex;
        framgent.captionData = captionData;
        framgent.recentColors = recentColors;
        // The arguments hold only the tab index and both caption colors, not the CaptionData
        // object or the recent colors, so a fragment rebuilt from its arguments alone shows the
        // default white, white, black, black panels.
        Bundle args = new Bundle();
        args.putInt("tabIndex", tabIndex);
        args.putInt("colorIn", captionData.colorIn);
        args.putInt("colorOut", captionData.colorOut);
        framgent.setArguments(args);
        return framgent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        dialogView = null;
        dialogView = inflater.inflate(R.layout.fragment_color_picker_zombo, container, false);

        editColorText = dialogView.findViewById(R.id.editColorText);
        mColorPicker = dialogView.findViewById(R.id.color_picker_view);
        mNewColor = dialogView.findViewById(R.id.color_panel_new);
        mColorPicker.setOnColorChangedListener(this);

        Bundle args = getArguments();
        // captionData is null when the framework recreated the fragment through its no-argument
        // constructor; the tab and color then come from the arguments, e.g. tabIndex 1 reads
        // "colorOut".
        if (captionData == null && args != null) {
            tabIndex = args.getInt("tabIndex");
            color = args.getInt(tabIndex == 0 ? "colorIn" : "colorOut");
        } else if (tabIndex == 0) {
            //text
            color = captionData.colorIn;
        } else {
            //outline
            color = captionData.colorOut;
        }
        mColorPicker.setColor(color, true);

        //array of recent colors
        ColorPanelView recentColorPanel01 = dialogView.findViewById(R.id.color_panel_recent_01);
        ColorPanelView recentColorPanel02 = dialogView.findViewById(R.id.color_panel_recent_02);
        ColorPanelView recentColorPanel03 = dialogView.findViewById(R.id.color_panel_recent_03);
        ColorPanelView recentColorPanel04 = dialogView.findViewById(R.id.color_panel_recent_04);
        recentColorPanelsArray[0] = recentColorPanel01;
        recentColorPanelsArray[1] = recentColorPanel02;
        recentColorPanelsArray[2] = recentColorPanel03;
        recentColorPanelsArray[3] = recentColorPanel04;
        for (int i = 0; i < 4; i++) {
            ColorPanelView panel = recentColorPanelsArray[i];
            panel.setColor(recentColors[i]);
            // The loop variable cannot be captured by the anonymous listener, so each panel gets
            // its own final copy of its index.
            final int indexCopy = i;
            panel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Focus is cleared before setRgbText so the programmatic text change fails the
                    // hasFocus check in afterTextChanged and is not parsed again.
                    clearEditTextFocus();
                    int color = recentColorPanelsArray[indexCopy].getColor();
                    setColor(color);
                    setRgbText(color);
                }
            });
        }

        //setup textEdit field
        editColorText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.i(LOG_TAG, "beforeTextChanged");
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i(LOG_TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                Log.i(LOG_TAG, "afterTextChanged");
                // Only edits made while the field has focus are parsed; text written by setRgbText
                // after focus is cleared is ignored here.
                if (editColorText.hasFocus()) {
                    procesRgbColorString(s);
                }
            }
        });

        editColorText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i(LOG_TAG, "onEditorAction");

                boolean handled = false;
                // event is null for soft-keyboard editor actions, so Enter is detected only when a
                // key event is supplied.
                boolean enterPressed = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
                if (enterPressed) {
                    Log.i(LOG_TAG, "KEYCODE_ENTER");
                    handled = true;
                }
                boolean doneActionPressed = (actionId == EditorInfo.IME_ACTION_DONE);
                if (doneActionPressed) {
                    Log.i(LOG_TAG, "IME_ACTION_DONE");
                    handled = true;
                }

                if (handled) {
                    try {
                        UiHelper.hideKeyboard(activity, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CharSequence s = v.getText();
                    procesRgbColorString(s);
                }
                // Returning false even when handled lets the editor's default handling of the
                // action still run.
                return false;
            }
        });

        editColorText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Log.i(LOG_TAG, "onFocusChange hasFocus: " + hasFocus);
                if (!hasFocus) {
                    try {
                        UiHelper.hideKeyboard(activity, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        return dialogView;
    }


    @Override
    public void onColorChanged(int color) {
        // Clearing focus first keeps the hex text written below from feeding back through
        // afterTextChanged.
        clearEditTextFocus();
        mNewColor.setColor(color);
        setRgbText(color);
    }

    /**
     * Get the currently selected color.
     * @return The ARGB value of the currently selected color.
     */
    public int getColor() {
        return mColorPicker.getColor();
    }

    public void setColor(int color) {
        mNewColor.setColor(color);
        mColorPicker.setColor(color);
    }

    private void clearEditTextFocus() {
        try {
            editColorText.clearFocus();
            dialogView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void procesRgbColorString(CharSequence s) {
        try {
            String newRgbColor = s.toString().trim();
            newRgbColor = newRgbColor.replace("#", "");
            // Only six hex digits after trimming and stripping '#' are accepted, e.g. " #ff8800"
            // becomes "ff8800" and parses to opaque 0xFFFF8800; three- or eight-digit input is
            // ignored, and a non-hex string makes parseColor throw, which is caught below.
            if (newRgbColor.length() == 6) {
                int newColor = Color.parseColor("#" + newRgbColor);
                setColor(newColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setRgbText(int color) {
        // Alpha is masked off so the text always shows six digits, e.g. 0xFF112233 becomes
        // "#112233".
        int rgbValue = color & 0x00FFFFFF;
        String rgbString = String.format("#%06X", rgbValue);
        editColorText.setText(rgbString);
    }
}
