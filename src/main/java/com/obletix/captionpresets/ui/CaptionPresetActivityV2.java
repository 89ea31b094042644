/*
 * Edits one caption preset, taken from ObjectRegistry by the id in the launching intent, using
 * spinners, seek bars, icon toggles, colour circles and a size field. onCreate does its work only
 * when the license check passes: it loads the entry, wires the views, sets the title and copies
 * the preset's fields into the widgets. Toggle, alignment and colour handlers write straight into
 * the loaded preset. Spinner, seek bar and size values are read back only when collectPreset
 * builds a copy on save. For built-in entries, colour picking and saving are skipped.
 */
package com.obletix.captionpresets.ui;

import app.editor.DrawableIds;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.StringIds;
import app.editor.ColorRes;
import app.editor.TypefaceSpinnerAdapter;

import app.border.ui.ColorPickerDialog;
import app.border.ui.ColorPickerDialogFragment;

import app.callback.ColorListener;

import app.util.UiHelper;
import app.util.AppUtils;
import app.util.Prefs;
import app.util.LicenseChecker;
import app.util.ActivityUtils;

import app.analytics2.AnalyticsHelper;
import app.caption.FontRegistry;
import app.preset.PresetEntry;
import app.dialog.PresetManager;
import app.color.store.ObjectRegistry;
import app.color.store.OverlayElement;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.warkiz.widget.IndicatorSeekBar;
import com.obletix.view.ColorCircleView;

import java.util.ArrayList;
import java.util.List;

public class CaptionPresetActivityV2 extends AppCompatActivity implements View.OnClickListener {

    private Activity activity;
    
    private ActionBar actionBar;

    private AppCompatSpinner fontSpinner;
    private IndicatorSeekBar sizeSeekBar;
    private IndicatorSeekBar offsetSeekBar;
    private IndicatorSeekBar lineSpacingSeekBar;
    private AppCompatSpinner styleSpinner;

    private ImageView toggleOnView, toggleOffView, alignLeftView, alignCenterView, alignRightView;
    private LinearLayout backButton;
    private LinearLayout saveButton;
    private EditText sizeEditText;

    /**
     * The preset being edited, which belongs to presetExchange. Click handlers change its visible,
     * alignment and colour fields in place.
     */
    private OverlayElement preset;
    private PresetEntry presetExchange;
    private long presetId;
    private ColorCircleView secondaryColorView;
    private ColorCircleView primaryColorView;
    private FirebaseAnalytics analytics;

    /**
     * The size text first shown in the field. readSizeFromText compares against it to tell whether
     * the user changed the size.
     */
    private String initialSizeText;
    private String currentSizeText;
	/**
	 * Also checked in onDestroy, so the registry entry is only removed when loadPreset actually
	 * ran.
	 */
	private boolean featureAvailable;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = AnalyticsHelper.getAnalytics(this);

        activity = this;

		// When unlicensed, no layout is set and no view fields are assigned; only the license
		// error is shown.
		featureAvailable = LicenseChecker.isLicensed();
		if (featureAvailable) {
			ActivityUtils.applyTheme(this);
			if (Prefs.isFullScreenMode(this)) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}

			setContentView(LayoutIds.activity_caption_preset);

			actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.zomboYellow)));
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			// Order matters: the preset must be loaded before the views are wired, the title needs
			// both presetExchange and actionBar, and refreshUi needs the views and the preset.
			loadPreset();

			initViews();

			setTitleForMode();

			refreshUi();
		} else {
			LicenseChecker.showLicenseError(activity);
		}
	}

    /**
     * Copies the preset into the widgets. Each spinner and seek bar stores a position: gravity is
     * the font index, speedLevel the style index, maxLines the size bar, priority the spacing bar
     * and strokeWidth the offset bar. collectPreset reads them back into the same fields.
     */
    private void refreshUi() {
        updateToggleIcons();
        updateAlignmentIcons();

        fontSpinner.setSelection(preset.gravity);

        applySeekBars();
        applySizeField();
        applyColors();

        styleSpinner.setSelection(preset.speedLevel);
    }

    private void applyColors() {
        primaryColorView.setInnerColor(preset.highlightColor);

        secondaryColorView.setInnerColor(preset.textColor);
    }

    private void applySeekBars() {
        sizeSeekBar.setProgress(preset.maxLines);
        lineSpacingSeekBar.setProgress(preset.priority);
        offsetSeekBar.setProgress(preset.strokeWidth);
    }

    private void applySizeField() {
        // Only the first call records initialSizeText. Later refreshes update the shown text but
        // keep that first value for comparison.
        if (initialSizeText == null) {
            currentSizeText =  AppUtils.roundToString(preset.scalePercent);
            initialSizeText = currentSizeText;
        } else {
            currentSizeText =  AppUtils.roundToString(preset.scalePercent);
        }
        sizeEditText.setText(currentSizeText);
    }

    /**
     * Commits the field text through updateSizeText, which clamps it to 10..150, and then returns
     * the size to save. If the text still equals the first shown text, the stored scalePercent is
     * returned as is, so a size shown rounded is not overwritten by its rounded form. For example,
     * typing "200" becomes "150", which differs from the initial text, so 150 is returned. If
     * parsing fails, scalePercent is kept.
     */
    private float readSizeFromText() {
        boolean sizeChanged = false;

        updateSizeText(sizeEditText.getText());
        if (!initialSizeText.equals(currentSizeText)) {
            sizeChanged = true;
        }

        float result;
        if (sizeChanged) {
            try {
                result = Math.round(Float.parseFloat(currentSizeText));
            } catch (Exception e) {
                e.printStackTrace();
                result = preset.scalePercent;
            }
        } else {
            result = preset.scalePercent;
        }
        return result;
    }

    private void setTitleForMode() {
        if (presetExchange.builtin) {
            actionBar.setTitle(StringIds.presetInfo);
        } else {
            actionBar.setTitle(StringIds.editPreset);
        }
    }

    /**
     * colorIndex 0 edits highlightColor through the primary circle and 1 edits textColor through
     * the secondary circle. onClick passes only these two values. Built-in presets open no picker.
     */
    private void pickColor(final int colorIndex) {
        if (!presetExchange.builtin) {

            int currentColor;
            if (colorIndex == 0) {
                currentColor = preset.highlightColor;
            } else if (colorIndex == 1) {
                currentColor = preset.textColor;
            } else {
                currentColor = preset.highlightColor;
            }

            int[] recentColors = ColorPickerDialogFragment.getRecentColors();

            final ColorListener colorListener = new ColorListener() {
                @Override
                public void onColorSelected(int colorValue, boolean modifiedFlag) {
                    // Records the chosen colour in the shared recent list, then writes it into the
                    // preset and its circle so the change shows at once and is carried into
                    // collectPreset.
                    ColorPickerDialogFragment.addRecentColor(colorValue);
                    if (colorIndex == 0) {
                        preset.highlightColor = colorValue;
                        primaryColorView.setInnerColor(colorValue);
                    } else {
                        preset.textColor = colorValue;
                        secondaryColorView.setInnerColor(colorValue);
                    }

                    // persist recent colors off the main thread
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ColorPickerDialogFragment.persistRecentColorsNow(activity);
                        }
                    }).start();
                }
            };

            ColorPickerDialog.show(activity, currentColor, recentColors, null, false, false, colorListener, null);
        }

    }

    /**
     * Alignment is stored as 0 for left, 1 for centre and 2 for right. updateAlignmentIcons uses
     * the same mapping to light one icon.
     */
    private void setupAlignmentButtons() {
        alignLeftView = (ImageView) findViewById(IdResources.presetAlignLeft);
        alignLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preset.alignment = 0;
                updateAlignmentIcons();
            }
        });
        alignCenterView = (ImageView) findViewById(IdResources.presetAlignCenter);
        alignCenterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preset.alignment = 1;
                updateAlignmentIcons();
            }
        });
        alignRightView = (ImageView) findViewById(IdResources.presetAlignRight);
        alignRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                preset.alignment = 2;
                updateAlignmentIcons();
            }
        });
    }

    private void setupColorViews() {
        primaryColorView = (ColorCircleView) findViewById(IdResources.presetPrimaryColor);

        secondaryColorView = (ColorCircleView) findViewById(IdResources.presetSecondaryColor);

        primaryColorView.setOnClickListener(this);
        secondaryColorView.setOnClickListener(this);
    }

    /**
     * The spinner position is saved as the preset's gravity, so it indexes into the font-name list
     * in the order FontRegistry returns it.
     */
    private void setupFontSpinner() {
        fontSpinner = (AppCompatSpinner) findViewById(IdResources.presetFontSpinner);
        ArrayList<String> fontNames = FontRegistry.getFontNames(activity);
        TypefaceSpinnerAdapter dataAdapter = new TypefaceSpinnerAdapter(activity, LayoutIds.spinnerItem, IdResources.spinnerItemText, fontNames);
        dataAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
        fontSpinner.setAdapter(dataAdapter);
        fontSpinner.setOnTouchListener(spinnerTouchListener);
    }

    private void setupStyleSpinner() {
        styleSpinner = (AppCompatSpinner) findViewById(IdResources.presetStyleSpinner);

        // Six entries. The selected position is stored in speedLevel, so reordering this list
        // changes how saved presets are read.
        List<String> animNames = new ArrayList<>();
        animNames.add(activity.getString(StringIds.styleNormal));
        animNames.add(activity.getString(StringIds.mediumLabel));
        animNames.add(activity.getString(StringIds.styleItalic));
        animNames.add(activity.getString(StringIds.styleBoldItalic));
        animNames.add(activity.getString(StringIds.styleUnderline));
        animNames.add(activity.getString(StringIds.styleStrikeThrough));
        ArrayAdapter dataAdapter = new ArrayAdapter(activity, LayoutIds.spinnerItem, animNames);
        dataAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
        styleSpinner.setAdapter(dataAdapter);
        styleSpinner.setOnTouchListener(spinnerTouchListener);
    }

    private void setupSeekBars() {
        sizeSeekBar = (IndicatorSeekBar) findViewById(IdResources.presetSizeBar);
        // Nine ticks for the size bar, alternating each level with a "+" step. The progress read
        // back is saved as maxLines.
        String[] sizeTickTexts = new String[]{
                getString(StringIds.lowestLabel),
                getString(StringIds.lowestLabel) + "+",
                getString(StringIds.lowLabel),
                getString(StringIds.lowLabel) + "+",
                getString(StringIds.mediumLabel),
                getString(StringIds.mediumLabel) + "+",
                getString(StringIds.highLabel),
                getString(StringIds.highLabel) + "+",
                getString(StringIds.highestLabel)
        };
        sizeSeekBar.customTickTexts(sizeTickTexts);
        // Makes the indicator bubble show the tick label instead of the numeric progress.
        sizeSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
        sizeSeekBar.setOnTouchListener(spinnerTouchListener);

        offsetSeekBar = (IndicatorSeekBar) findViewById(IdResources.presetOffsetBar);
        // Six ticks, from the off label through 1..4 to the max label. The progress is saved as
        // strokeWidth.
        String[] offsetTickTexts = new String[]{
                getString(StringIds.offLabel),
                "1",
                "2",
                "3",
                "4",
                getString(StringIds.maxLabel),
        };
        offsetSeekBar.customTickTexts(offsetTickTexts);
        offsetSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
        offsetSeekBar.setOnTouchListener(spinnerTouchListener);


        lineSpacingSeekBar = (IndicatorSeekBar) findViewById(IdResources.presetSpacingBar);
        // Eleven ticks, with auto first and then 1..10. The progress is saved as priority.
        String[] lineSpacingTickTexts = new String[]{
                activity.getString(StringIds.autoLabel),
                "1",
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
                "8",
                "9",
                "10",
        };
        lineSpacingSeekBar.customTickTexts(lineSpacingTickTexts);
        lineSpacingSeekBar.setIndicatorTextFormat("${TICK_TEXT}");
        lineSpacingSeekBar.setOnTouchListener(spinnerTouchListener);
    }

    private void setupToggleButtons() {
        toggleOnView = (ImageView) findViewById(IdResources.presetToggleOn);
        toggleOnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle acts only when it would change the state, so tapping the already
                // active one does nothing.
                if (!preset.visible) {
                    preset.visible = true;
                    updateToggleIcons();
                }
            }
        });
        toggleOffView = (ImageView) findViewById(IdResources.presetToggleOff);
        toggleOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preset.visible) {
                    preset.visible = false;
                    updateToggleIcons();
                }
            }
        });
    }

    /**
     * Exactly one of the two icons shows as active. Because this also hides the keyboard, it needs
     * sizeEditText to have been looked up.
     */
    private void updateToggleIcons() {
        if (preset.visible) {
            toggleOnView.setImageResource(DrawableIds.upperOnActiveIcon);
            toggleOffView.setImageResource(DrawableIds.upperOffInactiveIcon);
        } else {
            toggleOnView.setImageResource(DrawableIds.upperOnInactiveIcon);
            toggleOffView.setImageResource(DrawableIds.upperOffActiveIcon);
        }
        hideKeyboard(sizeEditText);
    }

    /**
     * Values other than 0, 1 or 2 leave all three icons unchanged.
     */
    private void updateAlignmentIcons() {
        switch (preset.alignment) {
            case 0: {
                alignLeftView.setImageResource(DrawableIds.alignLeftOn);
                alignCenterView.setImageResource(DrawableIds.alignCenterOff);
                alignRightView.setImageResource(DrawableIds.alignRightOff);
                break;
            }
            case 1: {
                alignLeftView.setImageResource(DrawableIds.alignLeftOff);
                alignCenterView.setImageResource(DrawableIds.alignCenterOn);
                alignRightView.setImageResource(DrawableIds.alignRightOff);
                break;
            }
            case 2: {
                alignLeftView.setImageResource(DrawableIds.alignLeftOff);
                alignCenterView.setImageResource(DrawableIds.alignCenterOff);
                alignRightView.setImageResource(DrawableIds.alignRightOn);
                break;
            }
        }
        hideKeyboard(sizeEditText);
    }

    /**
     * Shared by both spinners and all three seek bars. Touching any of them commits and clamps the
     * typed size and closes the keyboard. Returning false lets the touched view handle the event
     * as usual.
     */
    private View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            updateSizeText(sizeEditText.getText());
            hideKeyboard(sizeEditText);
            return false;
        }
    };

    private void hideKeyboard(View v) {
        try {
            UiHelper.hideKeyboard(activity, v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works on a copy, so the loaded preset is not changed by the widget values. Fields changed in
     * place by the toggle, alignment and colour handlers are carried over through the copy.
     */
    public OverlayElement collectPreset() {
        OverlayElement result = OverlayElement.copy(this.preset);

        result.maxLines = sizeSeekBar.getProgress();
        result.strokeWidth = offsetSeekBar.getProgress();
        result.gravity = fontSpinner.getSelectedItemPosition();
        result.scalePercent = readSizeFromText();
        result.priority = lineSpacingSeekBar.getProgress();
        result.speedLevel = styleSpinner.getSelectedItemPosition();

        return result;
    }

    private void loadPreset() {
        Intent intent = getIntent();
        // Falls back to -1 when the intent has no id extra.
        presetId = intent.getLongExtra("presetExchangeId", -1);
        presetExchange = ObjectRegistry.getEntry(presetId);
        preset = presetExchange.getElement();
    }

    private void initViews() {
        saveButton = (LinearLayout) findViewById(IdResources.presetSaveButton);
        backButton = (LinearLayout) findViewById(IdResources.presetBackButton);

        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The size editor is set up first, because the toggle and alignment icon updates and the
        // shared touch listener all use sizeEditText.
        setupSizeEditor();
        setupToggleButtons();
        setupAlignmentButtons();
        setupFontSpinner();
        setupSeekBars();
        setupColorViews();
        setupStyleSpinner();
    }

    private void setupSizeEditor() {

        sizeEditText = (EditText) findViewById(IdResources.presetSizeEdit);
        sizeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;
                android.util.Log.i("CaptionPresetActivityV2", "onEditorAction");

                // Both a hardware Enter key and the keyboard's Done action commit the size.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    android.util.Log.i("CaptionPresetActivityV2", "KEYCODE_ENTER");
                    handled = true;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    android.util.Log.i("CaptionPresetActivityV2", "IME_ACTION_DONE");
                    handled = true;
                }
                if (handled) {
                    try {
                        UiHelper.hideKeyboard(activity, textView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    updateSizeText(textView.getText());
                }
                // Returns false even when handled, so the default editor action still runs after
                // the size is committed.
                return false;
            }
        });
        sizeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                android.util.Log.i("CaptionPresetActivityV2", "onFocusChange hasFocus: " + hasFocus);
                // Losing focus only hides the keyboard and does not commit the size. Touches on
                // the other controls and saving commit it instead.
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });
    }

    /**
     * For a built-in preset nothing is saved and the screen simply closes. Otherwise the collected
     * copy replaces the entry's element before rewritePreset writes it, and a centred toast
     * reports the result. The screen closes either way.
     */
    private void saveAndFinish() {
        if (!presetExchange.builtin) {
            OverlayElement preset = collectPreset();
            presetExchange.setElement(preset);
            boolean success = PresetManager.rewritePreset(activity, presetExchange);
            if (success) {
                Toast toast = Toast.makeText(activity, activity.getString(StringIds.messagePresetSaved), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            } else {
                Toast toast = Toast.makeText(activity, activity.getString(StringIds.messageSaveFailed), Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        if (featureAvailable && isFinishing()) {
        	// Removing only when licensed matches loadPreset, which runs only in that branch. In
        	// the other case presetId stays at 0. A screen recreated on rotation keeps the entry.
        	ObjectRegistry.removeEntry(presetId);
		}
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backButton)) {
            onBackPressed();
        } else if (v.equals(saveButton)) {
            saveAndFinish();
        } else if (v.equals(primaryColorView)) {
            pickColor(0);
        } else if (v.equals(secondaryColorView)) {
            pickColor(1);
        }
    }

    //>>>---------------------------------------------------------------------------------------
    // APP BAR
    //>>>--------------------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //>>>---------------------------------------------------------------------------------------
    // CREATE MENU
    //>>>--------------------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.menu_empty, menu);
        return true;
    }

    /**
     * Rounds the parsed text and clamps it to 10..150. For example, "7.4" rounds to 7 and becomes
     * 10, and "180" becomes 150. Unparsable text, such as an empty field, keeps the last valid
     * currentSizeText. The field is always rewritten, so invalid input is replaced on screen.
     */
    private void updateSizeText(CharSequence text) {
        String result = currentSizeText;
        try {
            int num = Math.round(Float.parseFloat(text.toString()));
            if (num < 10) {
                num = 10;
            }
            if (num > 150) {
                num = 150;
            }
            result = AppUtils.formatIntNoDecimals(num);

            currentSizeText = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        sizeEditText.setText(result);
    }
}
