/*
 * Lets the user pick a border color in three linked ways: dragging a color picker, tapping one of
 * four recent-color swatches, or typing a six-digit hex code. Each path ends in setColor or
 * onColorChanged, which keep the picker, the new-color panel and the hex text in step. Typed text
 * is parsed only while the text field has focus, and each programmatic change first clears that
 * focus, so writing the hex text back does not trigger parsing again. The owner reads the result
 * back through getColor.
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
import com.obletix.data.MemeData;
import app.util.UiHelper;

public class BorderColorFragment extends Fragment implements ColorPickerView.OnColorChangedListener
{
    private static final String LOG_TAG = "BorderColorFragment";
    private static final String ARG_BORDER_COLOR = "borderColor";
    private static final String ARG_RECENT_COLORS = "recentColors";

    private ColorPickerView mColorPicker;
    private ColorPanelView mNewColor;

    private Activity activity;
    private View dialogView;
    private MemeData memeData;
    private EditText editColorText;

    /**
     * Starting color, taken from memeData when present and otherwise from the arguments bundle.
     */
    private int color;

    ColorPanelView[] recentColorPanelsArray = new ColorPanelView[4];
    /**
     * Defaults for the four swatches; newInstance replaces them with the caller's array, which
     * must hold at least four entries because onCreateView indexes 0 to 3.
     */
    private int[] recentColors = new int[] {Color.WHITE, Color.WHITE, Color.BLACK, Color.BLACK};

    /**
     * Keeps memeData and the recent colors both as fields and in the arguments, so a
     * system-recreated fragment, whose fields start empty, can still read its start color and
     * swatches from the bundle.
     */
    public static BorderColorFragment newInstance(MemeData memeData, int[] recentColors1)
    {
        BorderColorFragment f = new BorderColorFragment();
        f.memeData = memeData;
        f.recentColors = recentColors1;
        Bundle args = new Bundle();
        args.putInt(ARG_BORDER_COLOR, memeData.tempBorderColor);
        args.putIntArray(ARG_RECENT_COLORS, recentColors1);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        activity = getActivity();
        dialogView = null;

        dialogView = inflater.inflate(R.layout.fragment_color_picker_zombo, container, false);
        editColorText = (EditText) dialogView.findViewById(R.id.editColorText);

        mColorPicker = (ColorPickerView) dialogView.findViewById(R.id.color_picker_view);
        mNewColor = (ColorPanelView) dialogView.findViewById(R.id.color_panel_new);
        mColorPicker.setOnColorChangedListener(this);

        Bundle args = getArguments();
        // A null memeData means the fragment was rebuilt from its arguments, so the color and
        // swatches come from the bundle.
        if (memeData == null && args != null)
        {
            color = args.getInt(ARG_BORDER_COLOR);
            int[] savedRecentColors = args.getIntArray(ARG_RECENT_COLORS);
            if (savedRecentColors != null)
            {
                recentColors = savedRecentColors;
            }
        }
        else
        {
            color = memeData.tempBorderColor;
        }
        mColorPicker.setColor(color, true);




        ColorPanelView colorPanelView01 = (ColorPanelView) dialogView.findViewById(R.id.color_panel_recent_01);
        ColorPanelView colorPanelView02 = (ColorPanelView) dialogView.findViewById(R.id.color_panel_recent_02);
        ColorPanelView colorPanelView03 = (ColorPanelView) dialogView.findViewById(R.id.color_panel_recent_03);
        ColorPanelView colorPanelView04 = (ColorPanelView) dialogView.findViewById(R.id.color_panel_recent_04);

        recentColorPanelsArray[0] = colorPanelView01;
        recentColorPanelsArray[1] = colorPanelView02;
        recentColorPanelsArray[2] = colorPanelView03;
        recentColorPanelsArray[3] = colorPanelView04;

        for (int i = 0; i < recentColorPanelsArray.length; i++)
        {
            // Final copy of the index so each click listener reads the panel for its own slot.
            final int iCopy = i;

            ColorPanelView colorPanelView = recentColorPanelsArray[i];
            int recentColor = recentColors[i];
            colorPanelView.setColor(recentColors[i]);
            colorPanelView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Focus is dropped before setRgbText so the text watcher does not parse the
                    // text it is about to receive.
                    clearEditTextFocus();
                    // Reads the panel's color at click time rather than the recentColors entry.
                    int pickedColor = recentColorPanelsArray[iCopy].getColor();
                    setColor(pickedColor);
                    setRgbText(pickedColor);
                }
            });
        }

        editColorText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                Log.i(LOG_TAG, "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                Log.i(LOG_TAG, "onTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                Log.i(LOG_TAG, "afterTextChanged");
                // Only user typing is parsed; text set by setRgbText arrives while the field has
                // no focus and is skipped.
                if (editColorText.hasFocus())
                {
                    procesRgbColorString(s);
                }
            }
        });
        editColorText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                Log.i(LOG_TAG, "onEditorAction");
                boolean handled = false;
                if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    Log.i(LOG_TAG, "KEYCODE_ENTER");
                    handled = true;
                }

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    Log.i(LOG_TAG, "IME_ACTION_DONE");
                    handled = true;
                }

                // Enter and Done both hide the keyboard and parse the current text once more.
                if (handled)
                {
                    try
                    {
                        UiHelper.hideKeyboard(activity, v);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    procesRgbColorString(v.getText());
                }

                // Returning false leaves the action unconsumed, so the keyboard's default handling
                // of it still runs.
                return false;
            }
        });

        editColorText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                Log.i(LOG_TAG, "onFocusChange hasFocus: " + hasFocus);

                if(!hasFocus) {
                    try
                    {
                        UiHelper.hideKeyboard(activity, v);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });



        return dialogView;
    }





    /**
     * Picker drag callback: updates the new-color panel and the hex text; the picker itself
     * already holds the color.
     */
    @Override
    public void onColorChanged(int color)
    {
        clearEditTextFocus();
        mNewColor.setColor(color);
        setRgbText(color);
    }

    public int getColor()
    {
        return mColorPicker.getColor();
    }

    /**
     * Updates both the preview panel and the picker; used by swatch taps and by parsed hex input.
     */
    public void setColor(int color)
    {
        mNewColor.setColor(color);
        mColorPicker.setColor(color);
    }

    private void clearEditTextFocus()
    {
        try
        {
            editColorText.clearFocus();
            // Focus moves to the root view so the edit text loses it, and the text watcher then
            // treats later text changes as programmatic.
            dialogView.requestFocus();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Trims, removes every '#', and parses only when exactly six characters remain: "  #ff8800 "
     * becomes "ff8800" and parses to opaque 0xFFFF8800. Shorter input is ignored, and a
     * six-character string that is not hex makes parseColor throw, which is caught and printed.
     */
    private void procesRgbColorString(CharSequence s)
    {
        try
        {
            String colorstring = s.toString().trim();
            colorstring = colorstring.replace("#", "");
            if(colorstring.length() == 6)
            {
                int colorUserInput = Color.parseColor("#" + colorstring);
                setColor(colorUserInput);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void setRgbText(int color)
    {
        // Drops the alpha byte and pads to six uppercase hex digits, e.g. 0xFF0A0B0C becomes
        // "#0A0B0C".
        String rgbColorStr = String.format("#%06X", (0xFFFFFF & color));
        editColorText.setText(rgbColorStr);
    }

}
