/*
 * One page of the color dialog, editing either the highlight color (mode 0) or the text color
 * (mode 1) of a shared OverlayElement. The color can be set from a ColorPickerView, a hex text
 * field, four recent-color swatches, or an external pick requested through a ColorApplyHub
 * listener. Every route updates the picker and the preview; the parent reads the result back
 * through getPickedColor. The fragment must come from newInstance, because without a store
 * onCreateView returns the bare root view with nothing bound.
 */
package app.border.ui;

import app.color.store.OverlayElement;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.editor.LayoutIds;
import app.editor.ViewIds;
import app.util.UiHelper;
import callbacks.ApplyListener;
import colorpick.ColorApplyHub;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.obletix.view.ColorRoundedRectView;

public class TextColorFragment extends Fragment implements ColorPickerView.OnColorChangedListener {

    /**
     * Starting color taken from the store for this page's mode when the view is created.
     */
    private int color;
    private ColorPickerView picker;
    private ColorRoundedRectView previewView;
    private EditText hexField;
    private int mode = 0;
    private LinearLayout applyRow;
    private View rootView;
    /**
     * White/black defaults, replaced by the array handed to newInstance.
     */
    private int[] colors = new int[4];
    ColorRoundedRectView[] swatches = new ColorRoundedRectView[4];
    private OverlayElement colorStore;
    private FragmentActivity activity;
    private ColorApplyHub.ColorPickerListener applyListener;
    private ApplyListener colorListener;
    private TextWatcher hexWatcher;

    public TextColorFragment() {
        colors[0] = Color.WHITE;
        colors[1] = Color.WHITE;
        colors[2] = Color.BLACK;
        colors[3] = Color.BLACK;
    }

    /**
     * Moving focus off the hex field matters because the text watcher only parses while the field
     * has focus, so text set from code afterwards is not parsed back. Errors, such as views that
     * are not created yet, are logged and ignored.
     */
    private void clearHexFocus() {
        try {
            hexField.clearFocus();
            rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the result of an external pick; null means nothing was picked and is ignored. A
     * real color is shown and then triggers colorListener.onApply, which in the parent dialog
     * applies the colors and dismisses.
     */
    private void onColorPicked(Integer value) {
        if (value != null) {
            clearHexFocus();
            setColor(value);
            showHex(value);
            if (colorListener != null) {
                colorListener.onApply();
            }
        }
    }

    private void bindApplyClick(View button) {
        // Only registers the callback; the picked value arrives later through onColorPicked.
        applyListener.onPickFromImage(value -> onColorPicked(value));
    }

    public static TextColorFragment newInstance(int mode, OverlayElement store, int[] recentColors, ColorApplyHub.ColorPickerListener listener, ApplyListener colorListener) {
        TextColorFragment first = new TextColorFragment();
        first.mode = mode;
        first.colorStore = store;
        // Keeps the caller's array itself rather than a copy; the parent passes a fresh copy for
        // each page.
        first.colors = recentColors;
        first.applyListener = listener;
        first.colorListener = colorListener;
        return first;
    }

    private void parseHexInput(CharSequence input) {
        try {
            // Strips surrounding whitespace and every '#', then accepts exactly six characters.
            // For example, " #ff0000 " becomes "ff0000" and is applied as opaque red, while three-
            // or eight-digit forms are ignored. Non-hex characters make parseColor throw, and the
            // exception is logged.
            String value = input.toString().trim().replace("#", "");
            if (value.length() == 6) {
                int selected = Color.parseColor("#" + value);
                setColor(selected);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showHex(int rgb) {
        // Masks off alpha before formatting, so 0xFF336699 is shown as "#336699".
        String color = String.format("#%06X", Integer.valueOf(rgb & 0x00ffffff));
        hexField.setText(color);
    }

    @Override
    public void onColorChanged(int color) {
        clearHexFocus();
        previewView.setInnerColor(color);
        showHex(color);
    }

    public Integer getPickedColor() {
        // Null until onCreateView has bound the picker, which happens only when a store was given;
        // the parent then keeps the store's existing color.
        if (picker != null) {
            return Integer.valueOf(picker.getColor());
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("TextColorFragmentV2", "onCreateView");
        this.activity = getActivity();
        // The root view is inflated once and reused when the pager recreates this fragment's view,
        // so all bindings below run again on the same views.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.fragment_text_color, null);
        }
        if (colorStore != null) {
            hexField = (EditText) rootView.findViewById(ViewIds.edit_hex_color);
            picker = (ColorPickerView) rootView.findViewById(ViewIds.color_picker_view);
            previewView = (ColorRoundedRectView) rootView.findViewById(ViewIds.color_preview);
            picker.setOnColorChangedListener(this);
            if (mode == 0) {
                color = colorStore.highlightColor;
            } else {
                color = colorStore.textColor;
            }
            // The picker starts from this page's current store color.
            picker.setColor(color, true);
            ColorRoundedRectView swatch0 = (ColorRoundedRectView) rootView.findViewById(ViewIds.swatch_recent_0);
            ColorRoundedRectView swatch1 = (ColorRoundedRectView) rootView.findViewById(ViewIds.swatch_recent_1);
            ColorRoundedRectView swatch2 = (ColorRoundedRectView) rootView.findViewById(ViewIds.swatch_recent_2);
            ColorRoundedRectView swatch3 = (ColorRoundedRectView) rootView.findViewById(ViewIds.swatch_recent_3);
            swatches[0] = swatch0;
            swatches[1] = swatch1;
            swatches[2] = swatch2;
            swatches[3] = swatch3;
            for (int i = 0; i < swatches.length; i++) {
                ColorRoundedRectView swatch = swatches[i];
                swatch.setInnerColor(colors[i]);
                final int index = i;
                swatch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearHexFocus();
                        // Reads the color back from the swatch view rather than from the colors
                        // array.
                        int swatchColor = swatches[index].getInnerColor();
                        setColor(swatchColor);
                        showHex(swatchColor);
                    }
                });
            }
            // Removes the watcher from any earlier pass over the reused view so that typing does
            // not trigger several parses.
            hexField.removeTextChangedListener(hexWatcher);
            hexWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    Log.i("TextColorFragmentV2", "afterTextChanged");
                    // only react to typing, not to text set from code
                    if (hexField.hasFocus()) {
                        parseHexInput(editable);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    Log.i("TextColorFragmentV2", "beforeTextChanged");
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int arg1, int arg2, int arg3) {
                    Log.i("TextColorFragmentV2", "onTextChanged");
                }
            };
            hexField.addTextChangedListener(hexWatcher);
            hexField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    Log.i("TextColorFragmentV2", "onEditorAction");
                    boolean closeKeyboard = false;
                    // Either the key event or the action id, which the logs label as Enter and
                    // Done, hides the keyboard and parses the current text.
                    if (event != null && event.getKeyCode() == 66) {
                        Log.i("TextColorFragmentV2", "KEYCODE_ENTER");
                        closeKeyboard = true;
                    }
                    if (actionId == 6) {
                        Log.i("TextColorFragmentV2", "IME_ACTION_DONE");
                        closeKeyboard = true;
                    }
                    if (closeKeyboard) {
                        try {
                            UiHelper.hideKeyboard(activity, v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        parseHexInput(v.getText());
                    }
                    // Returning false leaves the editor's default action handling in place.
                    return false;
                }
            });
            hexField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Log.i("TextColorFragmentV2", "onFocusChange hasFocus: " + hasFocus);
                    try {
                        if (!hasFocus) {
                            UiHelper.hideKeyboard(activity, v);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            applyRow = (LinearLayout) rootView.findViewById(ViewIds.row_pick_color);
            // The external pick row is shown only when a pick listener was supplied.
            if (applyListener == null) {
                applyRow.setVisibility(View.GONE);
            } else {
                applyRow.setVisibility(View.VISIBLE);
                applyRow.setOnClickListener(viewv -> bindApplyClick(viewv));
            }
        }
        return rootView;
    }

    /**
     * Updates the preview and the picker only; the hex field and the store are left to the caller
     * and to applyColors.
     */
    public void setColor(int COLOR) {
        previewView.setInnerColor(COLOR);
        picker.setColor(COLOR);
    }
}
