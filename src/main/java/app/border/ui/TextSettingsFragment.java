/*
 * The settings page of the text style dialog: controls for case, alignment, font, size, stroke,
 * shadow, spacing and style that edit a private copy of the element made in newInstance. Case and
 * alignment buttons write into the copy at once and redraw their icons, while seek bars, spinners
 * and the size field are read only when buildPreset assembles a new element from the copy.
 * onCreateView binds the controls, onStart pushes the copy's values into them, and onResume
 * reloads the font list when FontCache reports loaded fonts. Touching the spinners, seek bars or
 * the two action buttons first commits the size field and hides the keyboard.
 */
package app.border.ui;

import app.border.callback.PresetCallback;
import app.caption.FontRegistry;
import app.color.store.OverlayElement;
import app.dialog.PresetManager;
import app.editor.DrawableIds;
import app.editor.FontCache;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.editor.TypefaceSpinnerAdapter;
import app.util.AppUtils;
import app.util.UiHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;

import com.warkiz.widget.IndicatorSeekBar;
import com.obletix.fonts.ui.FontEditorActivityV2;

import java.util.ArrayList;
import java.util.List;

public class TextSettingsFragment extends Fragment {

    /**
     * A copy made in newInstance, so edits here stay off the dialog's element until the dialog
     * copies fields out of buildPreset's result.
     */
    private OverlayElement preset;
    private Activity activity;

    /**
     * The same list object given to fontAdapter in setupFontSpinner, so refreshFonts refills it in
     * place.
     */
    private ArrayList fonts;
    /**
     * Last accepted size text; applySizeInput replaces it only after a successful parse, and
     * parseSizeValue compares it with initialSizeText.
     */
    private String sizeText;
    private TypefaceSpinnerAdapter fontAdapter;

    private View rootView = null;
    private PresetCallback presetSaveListener;

    private ImageView upperCaseOnButton;
    private ImageView upperCaseOffButton;

    private ImageView alignButton0;
    private ImageView alignButton1;
    private ImageView alignButton2;

    private AppCompatSpinner fontSpinner;
    private AppCompatSpinner styleSpinner;
    private IndicatorSeekBar strokeSeekBar;
    private IndicatorSeekBar shadowSeekBar;
    private IndicatorSeekBar spacingSeekBar;
    private EditText sizeEditText;
    /**
     * Size text from the first fill of the field; it stays fixed afterwards as the baseline that
     * shows whether the size was changed.
     */
    private String initialSizeText = null;

    // ==============================================================
    //                      FACTORY
    // ==============================================================

    public static TextSettingsFragment newInstance(OverlayElement preset, PresetCallback saveListener) {
        TextSettingsFragment fragment = new TextSettingsFragment();
        // Works on a copy, so Cancel leaves the caller's element unchanged.
        fragment.preset = OverlayElement.copy(preset);
        fragment.rootView = null;
        fragment.presetSaveListener = saveListener;
        return fragment;
    }

    // ==============================================================
    //                      LIFECYCLE
    // ==============================================================

    @Override
    public void onStart() {
        super.onStart();
        // refreshAll needs the views bound by onCreateView, which runs before onStart, and pushes
        // the element's values into them on each start.
        if (preset != null) {
            refreshAll();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("TextSettingsFragmentV3", "onResume");
        // Runs on each resume, including the return from the font editor.
        refreshFonts();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("TextSettingsFragmentV3", "onCreateView");
        activity = this.getActivity();

        // The layout is inflated once and reused, but the bind and setup calls below run on each
        // view creation, rebinding listeners and building fresh adapters.
        if (rootView == null) {
            rootView = inflater.inflate(LayoutIds.textSettingsLayout, null);
        }

        bindSizeField();
        bindCaseButtons();
        bindAlignButtons();
        setupFontSpinner();
        setupSeekBars();
        setupStyleSpinner();

        return rootView;
    }

    // ==============================================================
    //                      REFRESH HANDLERS
    // ==============================================================

    private void refreshAll() {
        updateBoldButtons();
        updateAlignButtons();
        // The element's gravity field is used as the font spinner position and speedLevel as the
        // style spinner position.
        fontSpinner.setSelection(preset.gravity);
        updateSeekBars();
        updateSizeField();
        styleSpinner.setSelection(preset.speedLevel);
    }

    private void refreshFonts() {
        // Only after FontCache reports loaded fonts: the element's typeface is resolved, names are
        // reloaded into the list the adapter holds, adapter typefaces reloaded, and the selection
        // restored before the redraw.
        if (FontCache.fontsLoaded) {
            FontRegistry.resolveTypeface(activity, preset, FontCache.fonts);
            ArrayList resolvedFonts = FontRegistry.getFontNames(activity);
            fonts.clear();
            fonts.addAll(resolvedFonts);
            fontAdapter.loadTypefaces(activity);
            fontSpinner.setSelection(preset.gravity);
            fontAdapter.notifyDataSetChanged();
        }
    }

    private void updateSeekBars() {
        // Stroke is kept in maxLines, shadow in strokeWidth and spacing in priority; buildPreset
        // reads the bars back into the same fields.
        strokeSeekBar.setProgress(preset.maxLines);
        spacingSeekBar.setProgress(preset.priority);
        shadowSeekBar.setProgress(preset.strokeWidth);
    }

    private void updateAlignButtons() {
        // Only 0, 1 and 2 change icons; any other value leaves them as they were.
        switch (preset.alignment) {
            case 0:
                alignButton0.setImageResource(DrawableIds.alignLeftOn);
                alignButton1.setImageResource(DrawableIds.alignCenterOff);
                alignButton2.setImageResource(DrawableIds.alignRightOff);
                break;
            case 1:
                alignButton0.setImageResource(DrawableIds.alignLeftOff);
                alignButton1.setImageResource(DrawableIds.alignCenterOn);
                alignButton2.setImageResource(DrawableIds.alignRightOff);
                break;
            case 2:
                alignButton0.setImageResource(DrawableIds.alignLeftOff);
                alignButton1.setImageResource(DrawableIds.alignCenterOff);
                alignButton2.setImageResource(DrawableIds.alignRightOn);
                break;
        }
        // Tapping an alignment or case button also closes a keyboard opened by the size field.
        hideKeyboard(sizeEditText);
    }

    private void updateBoldButtons() {
        // Both case icons switch together between their active and inactive images according to
        // the visible flag.
        if (preset.visible) {
            upperCaseOnButton.setImageResource(DrawableIds.upperOnActiveIcon);
            upperCaseOffButton.setImageResource(DrawableIds.upperOffActiveIcon);
        } else {
            upperCaseOnButton.setImageResource(DrawableIds.upperOnInactiveIcon);
            upperCaseOffButton.setImageResource(DrawableIds.upperOffInactiveIcon);
        }
        hideKeyboard(sizeEditText);
    }

    private void updateSizeField() {
        // The first fill records the baseline; later fills, one per onStart, only update sizeText.
        if (initialSizeText == null) {
            initialSizeText = AppUtils.roundToString(preset.scalePercent);
            sizeText = initialSizeText;
        } else {
            sizeText = AppUtils.roundToString(preset.scalePercent);
        }
        sizeEditText.setText(sizeText);
    }

    // ==============================================================
    //                      SETUP
    // ==============================================================

    private void bindSizeField() {
        sizeEditText = rootView.findViewById(IdResources.textSizeEdit);
        sizeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either an Enter key event or the Done IME action commits the typed size.
                boolean handled = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    handled = true;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    handled = true;
                }
                if (handled) {
                    try {
                        UiHelper.hideKeyboard(activity, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    applySizeInput(v.getText());
                }
                // Returns false so the event is not consumed and the default editor handling still
                // runs.
                return false;
            }
        });

        sizeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Losing focus only hides the keyboard; the value is committed by the editor
                // action or by the touch listener.
                if (!hasFocus) {
                    hideKeyboard(view);
                }
            }
        });
    }

    private void bindCaseButtons() {
        upperCaseOnButton = rootView.findViewById(IdResources.upperCaseOnButton);
        upperCaseOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes and redraws only when the flag actually changes.
                if (!preset.visible) {
                    preset.visible = true;
                    updateBoldButtons();
                }
            }
        });

        upperCaseOffButton = rootView.findViewById(IdResources.upperCaseOffButton);
        upperCaseOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preset.visible) {
                    preset.visible = false;
                    updateBoldButtons();
                }
            }
        });
    }

    private void bindAlignButtons() {
        alignButton0 = rootView.findViewById(IdResources.alignButton0);
        alignButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each alignment button stores its own index 0, 1 or 2 and redraws all three
                // icons.
                preset.alignment = 0;
                updateAlignButtons();
            }
        });

        alignButton1 = rootView.findViewById(IdResources.alignButton1);
        alignButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preset.alignment = 1;
                updateAlignButtons();
            }
        });

        alignButton2 = rootView.findViewById(IdResources.alignButton2);
        alignButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                preset.alignment = 2;
                updateAlignButtons();
            }
        });
    }

    private void setupFontSpinner() {
        fontSpinner = rootView.findViewById(IdResources.fontSpinner);
        // fonts and fontAdapter are replaced on each call, and the spinner receives the new
        // adapter.
        fonts = FontRegistry.getFontNames(activity);
        fontAdapter = new TypefaceSpinnerAdapter(activity, LayoutIds.spinnerItemLayout, IdResources.spinnerItemText, fonts);
        fontAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownLayout);
        fontSpinner.setAdapter(fontAdapter);
        fontSpinner.setOnTouchListener(hideKeyboardTouchListener);
    }

    private void setupSeekBars() {
        strokeSeekBar = (IndicatorSeekBar) rootView.findViewById(IdResources.strokeSeekBar);
        // Nine stroke labels from lowest to highest, with a "+" step between levels; the indicator
        // format shows the tick label instead of a number.
        String[] thickness = new String[9];
        thickness[0] = getString(StringIds.lowestLabel);
        thickness[1] = getString(StringIds.lowestLabel) + "+";
        thickness[2] = getString(StringIds.lowLabel);
        thickness[3] = getString(StringIds.lowLabel) + "+";
        thickness[4] = getString(StringIds.mediumLabel);
        thickness[5] = getString(StringIds.mediumLabel) + "+";
        thickness[6] = getString(StringIds.highLabel);
        thickness[7] = getString(StringIds.highLabel) + "+";
        thickness[8] = getString(StringIds.highestLabel);
        strokeSeekBar.customTickTexts(thickness);
        strokeSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
        strokeSeekBar.setOnTouchListener(hideKeyboardTouchListener);

        shadowSeekBar = (IndicatorSeekBar) rootView.findViewById(IdResources.shadowSeekBar);
        // Six shadow labels from off to max; the spacing bar below has eleven, starting with auto.
        String[] valueTicks = new String[]{getString(StringIds.offLabel), "1", "2", "3", "4", getString(StringIds.maxLabel)};
        shadowSeekBar.customTickTexts(valueTicks);
        shadowSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
        shadowSeekBar.setOnTouchListener(hideKeyboardTouchListener);

        spacingSeekBar = (IndicatorSeekBar) rootView.findViewById(IdResources.spacingSeekBar);
        String[] ticks = new String[]{activity.getString(StringIds.autoLabel), "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
        spacingSeekBar.customTickTexts(ticks);
        spacingSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
        spacingSeekBar.setOnTouchListener(hideKeyboardTouchListener);

        LinearLayout presetButton = (LinearLayout) rootView.findViewById(IdResources.savePresetButton);
        presetButton.setOnTouchListener(hideKeyboardTouchListener);
        presetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built from the current controls without touching the copy; the name prompt gets
                // presetSaveListener, which in the dialog redraws the list page.
                OverlayElement preset = buildPreset();
                // The default name is "Preset " plus a day-first timestamp with invalid characters
                // removed.
                String defaultName = AppUtils.stripInvalidChars("Preset " + AppUtils.timestampDayFirst());
                PresetManager.showNamePrompt(TextSettingsFragment.this.getActivity(), preset, defaultName, presetSaveListener);
            }
        });

        LinearLayout fontDownload = (LinearLayout) rootView.findViewById(IdResources.fontEditorButton);
        fontDownload.setOnTouchListener(hideKeyboardTouchListener);
        fontDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before the font editor opens so the onResume handlers here and in the dialog
                // reload fonts on return.
                FontCache.fontsLoaded = true;
                Intent myIntent = new Intent(TextSettingsFragment.this.getActivity(), FontEditorActivityV2.class);
                activity.startActivity(myIntent);
            }
        });
    }

    private void setupStyleSpinner() {
        styleSpinner = (AppCompatSpinner) rootView.findViewById(IdResources.styleSpinner);
        // Six entries whose selected index is stored in speedLevel; the second entry reuses
        // mediumLabel.
        List styles = new ArrayList();
        styles.add(activity.getString(StringIds.styleNormal));
        styles.add(activity.getString(StringIds.mediumLabel));
        styles.add(activity.getString(StringIds.styleItalic));
        styles.add(activity.getString(StringIds.styleBoldItalic));
        styles.add(activity.getString(StringIds.styleUnderline));
        styles.add(activity.getString(StringIds.styleStrikeThrough));

        ArrayAdapter styleAdapter = new ArrayAdapter(activity, LayoutIds.spinnerItemLayout, styles);
        styleAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownLayout);
        styleSpinner.setAdapter(styleAdapter);

        styleSpinner.setOnTouchListener(hideKeyboardTouchListener);
    }

    // ==============================================================
    //                      HELPERS
    // ==============================================================

    private float parseSizeValue() {
        // Commits the field first, so sizeText holds the clamped value before the comparison.
        applySizeInput(sizeEditText.getText());
        float scale;
        // An untouched field returns the stored scalePercent rather than a value parsed back from
        // its displayed text; a failed parse also falls back to scalePercent.
        if (!initialSizeText.equals(sizeText)) {
            try {
                scale = Math.round(Float.parseFloat(sizeText));
            } catch (Exception e) {
                scale = preset.scalePercent;
                e.printStackTrace();
            }
        } else {
            scale = preset.scalePercent;
        }
        return scale;
    }

    public OverlayElement buildPreset() {
        // Starting from the copy carries over case and alignment, which the buttons wrote
        // directly; the control reads are skipped while strokeSeekBar is null, that is, before
        // views are bound.
        OverlayElement updatedPreset = OverlayElement.copy(preset);
        if (strokeSeekBar != null) {
            updatedPreset.maxLines = strokeSeekBar.getProgress();
            updatedPreset.strokeWidth = shadowSeekBar.getProgress();
            updatedPreset.gravity = fontSpinner.getSelectedItemPosition();
            updatedPreset.scalePercent = parseSizeValue();
            updatedPreset.priority = spacingSeekBar.getProgress();
            updatedPreset.speedLevel = styleSpinner.getSelectedItemPosition();
        }
        return updatedPreset;
    }

    private void applySizeInput(CharSequence value) {
        // Parses the text, rounds it to the nearest whole number and clamps it to 10..150: "7.6"
        // becomes 8 then 10, "42.5" becomes 43, and "200" becomes 150.
        float size = 0f;
        int sizeInt = 0;
        String result = sizeText;
        try {
            size = Float.parseFloat(value.toString());
            sizeInt = Math.round(size);
            if (sizeInt < 10) {
                sizeInt = 10;
            }
            if (sizeInt > 150) {
                sizeInt = 150;
            }
            result = AppUtils.formatIntNoDecimals(sizeInt);
            sizeText = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        sizeEditText.setText(result);
    }

    private void hideKeyboard(View view) {
        // Errors from hiding the keyboard are logged and ignored.
        try {
            UiHelper.hideKeyboard(activity, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==============================================================
    //                      LISTENERS
    // ==============================================================

    private View.OnTouchListener hideKeyboardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Commits the size text and hides the keyboard before the control handles the touch;
            // returning false lets the touch still reach the control.
            applySizeInput(sizeEditText.getText());
            hideKeyboard(sizeEditText);
            return false;
        }
    };
}
