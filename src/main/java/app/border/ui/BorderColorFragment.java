/*
 * Edits one color through a picker view, a hex text field, four recent-color swatches and an
 * optional pick-from-image row, keeping the preview swatch, picker and hex text in step. The
 * starting color comes from the shared EditorConfig's backgroundColor, and the host reads the
 * result through getSelectedColor. The text watcher parses only while the hex field has focus.
 * Focus is cleared before any programmatic hex update, so that text is never parsed back. A color
 * picked from an image also fires the applyListener, letting the host apply and close at once.
 */
package app.border.ui;

import colorpick.ColorApplyHub;

import app.color.store.EditorConfig;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.util.UiHelper;

import callbacks.ApplyListener;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.obletix.view.ColorRoundedRectView;

public class BorderColorFragment extends Fragment implements ColorPickerView.OnColorChangedListener {

    private LinearLayout pickColorLayout;
    private ColorPickerView colorPickerView;
    private EditText hexEditText;
    private EditorConfig editorConfig;
    private int initialColor;
    /**
     * Filled in slot order in onCreateView; a tap applies the swatch's own inner color, not the
     * value in recentColors.
     */
    ColorRoundedRectView[] recentColorViews = new ColorRoundedRectView[4];
    /**
     * Replaced by the array from newInstance; it must hold at least four entries because
     * onCreateView reads indices 0 to 3.
     */
    private int[] recentColors = {-1, -1, -16777216, -16777216};
    private FragmentActivity activity;
    private ColorApplyHub.ColorPickerListener colorPickerListener;
    private ApplyListener applyListener;
    private View rootView;
    private TextWatcher hexWatcher;
    private ColorRoundedRectView current_color_bt;

    /**
     * Moving focus to rootView is what keeps the hex watcher from parsing text that showHex sets.
     */
    private void clearHexFocus() {
        try {
            this.hexEditText.clearFocus();
            this.rootView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null color means nothing was picked and changes nothing; with the dialog's listener,
     * onApply copies settings into the config and dismisses the dialog.
     */
    private void onColorPicked(Integer num) {
        Integer num2 = num;
        if (num2 != null) {
            clearHexFocus();
            setColor(num2);
            showHex(num);
            ApplyListener applyListener = this.applyListener;
            if (applyListener != null) {
                applyListener.onApply();
            }
        }
    }

    public static BorderColorFragment newInstance(EditorConfig editorConfig, int[] iArr, ColorApplyHub.ColorPickerListener colorPickerListener, ApplyListener applyListener) {
        BorderColorFragment borderColorFragment = new BorderColorFragment();
        borderColorFragment.editorConfig = editorConfig;
        borderColorFragment.recentColors = iArr;
        borderColorFragment.colorPickerListener = colorPickerListener;
        borderColorFragment.applyListener = applyListener;
        return borderColorFragment;
    }

    /**
     * Trims the input, drops every '#' and accepts exactly six characters; for example, " #1a2B3c
     * " becomes "#1a2B3c" and is applied, while "#abc" or an eight-digit value is ignored. Non-hex
     * characters make parseColor throw, which is caught.
     */
    private void parseHexInput(CharSequence charSequence) {
        try {
            String replace = charSequence.toString().trim().replace("#", "");
            if (replace.length() == 6) {
                setColor(Color.parseColor("#" + replace));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showHex(int i) {
        // Masks off the alpha byte and prints six uppercase hex digits; for example, 0x80FF00AA
        // becomes "#FF00AA".
        this.hexEditText.setText(String.format("#%06X", new Object[]{Integer.valueOf(i & 16777215)}));
    }

    @Override
    public void onColorChanged(int color) {
        // Focus is cleared before showHex so the resulting text change is not parsed back into the
        // picker.
        clearHexFocus();
        this.current_color_bt.setInnerColor(color);
        showHex(color);
    }

    /**
     * Reads the picker, not the preview swatch; setColor and onColorChanged keep the two equal.
     */
    public int getSelectedColor() {
        return this.colorPickerView.getColor();
    }

    /**
     * hexEditText is assigned only when editorConfig was present in onCreateView, so an instance
     * without a config also reports false.
     */
    public boolean isViewCreated() {
        return this.hexEditText != null;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.i("BorderColorFragmentV3", "onCreateView");
        this.activity = getActivity();
        // The root view is kept across view recreations, so the listener setup below can run more
        // than once on the same views.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(LayoutIds.borderColorFragment, (ViewGroup) null);
        }
        if (this.editorConfig != null) {
            this.hexEditText = (EditText) this.rootView.findViewById(IdResources.hexColorEdit);
            this.colorPickerView = (ColorPickerView) this.rootView.findViewById(IdResources.colorPickerView);

            this.current_color_bt = (ColorRoundedRectView) this.rootView.findViewById(IdResources.currentColorView);
            // The listener and preview swatch are set before setColor below, because its second
            // argument true makes the picker report the color through onColorChanged, which fills
            // the preview and hex field.
            this.colorPickerView.setOnColorChangedListener(this);
            this.initialColor = this.editorConfig.backgroundColor;
            this.colorPickerView.setColor(this.initialColor, true);

            ColorRoundedRectView cgb0 = (ColorRoundedRectView) this.rootView.findViewById(IdResources.recentColorFirst);
            ColorRoundedRectView cgb1 = (ColorRoundedRectView) this.rootView.findViewById(IdResources.recentColorSecond);
            ColorRoundedRectView cgb2 = (ColorRoundedRectView) this.rootView.findViewById(IdResources.recentColorThird);
            ColorRoundedRectView cgb3 = (ColorRoundedRectView) this.rootView.findViewById(IdResources.recentColorFourth);
            this.recentColorViews[0] = cgb0;
            this.recentColorViews[1] = cgb1;
            this.recentColorViews[2] = cgb2;
            this.recentColorViews[3] = cgb3;

            for (int i = 0; i < 4; i++) {
                this.recentColorViews[i].setInnerColor(this.recentColors[i]);
                // Copied into a final local so each click listener keeps its own slot index.
                final int i2 = i;
                this.recentColorViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        clearHexFocus();
                        final int innerColor = recentColorViews[i2].getInnerColor();
                        setColor(innerColor);
                        showHex(innerColor);
                    }
                });
            }

            // Removes the watcher from an earlier onCreateView so the reused field does not
            // collect duplicate watchers.
            this.hexEditText.removeTextChangedListener(hexWatcher);
            hexWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    Log.i("BorderColorFragmentV3", "beforeTextChanged");
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                    Log.i("BorderColorFragmentV3", "onTextChanged");
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.i("BorderColorFragmentV3", "afterTextChanged");
                    // Only user typing is parsed, because every programmatic setText comes after
                    // clearHexFocus.
                    if (hexEditText.hasFocus()) {
                        parseHexInput(editable);
                    }
                }
            };
            this.hexEditText.addTextChangedListener(hexWatcher);
            this.hexEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                    Log.i("BorderColorFragmentV3", "onEditorAction");
                    boolean handled = false;
                    // Either a hardware Enter key or the keyboard's Done action triggers a parse.
                    if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        Log.i("BorderColorFragmentV3", "KEYCODE_ENTER");
                        handled = true;
                    }
                    if (i == EditorInfo.IME_ACTION_DONE) {
                        Log.i("BorderColorFragmentV3", "IME_ACTION_DONE");
                        handled = true;
                    }

                    if (handled) {
                        try {
                            UiHelper.hideKeyboard(activity, textView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        parseHexInput(textView.getText());
                    }

                    // Returning false lets the system still apply its default handling of the
                    // action.
                    return false;
                }
            });
            this.hexEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean z) {
                    Log.i("BorderColorFragmentV3", "onFocusChange hasFocus: " + z);
                    if (!z) {
                        try {
                            UiHelper.hideKeyboard(activity, view);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            this.pickColorLayout = (LinearLayout) this.rootView.findViewById(IdResources.pickColorLayout);
            // Without a listener the pick-from-image row is hidden, so onColorPicked is reached
            // only when a listener was supplied.
            if (this.colorPickerListener == null) {
                this.pickColorLayout.setVisibility(View.GONE);
            } else {
                this.pickColorLayout.setVisibility(View.VISIBLE);
                this.pickColorLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        colorPickerListener.onPickFromImage(color -> onColorPicked(color));
                    }
                });
            }
        }
        return this.rootView;
    }

    /**
     * Calls the picker without the callback flag, so onColorChanged does not fire and callers
     * update the hex text themselves with showHex.
     */
    public void setColor(int i) {
        this.current_color_bt.setInnerColor(i);
        this.colorPickerView.setColor(i);
    }
}
