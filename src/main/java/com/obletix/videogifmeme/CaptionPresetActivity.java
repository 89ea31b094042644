/*
 * Shows a screen for viewing or editing a caption style preset, which it takes from
 * DataTransferHelper using an exchange key passed in the launching Intent. onCreate must find app
 * data loaded, or it restarts the app; otherwise initVars fetches the preset, initView builds the
 * spinners and listeners, setValues fills the widgets and locks them for a default preset, and
 * setTitle picks the title. Colours go straight into captionData from the colour dialog, while the
 * other fields are read back from the widgets in getSetValues when the next button is tapped,
 * which stores the preset and finishes. When the screen finishes, onDestroy drops the preset from
 * the transfer map.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.data.CaptionData;
import com.obletix.data.CaptionPreset;
import com.obletix.data.DataTransferHelper;
import com.obletix.dialogs.ColorDialog;
import com.obletix.firebase.FireAnalytics;
import app.caption.FontRegistry;
import com.obletix.graphics.ViewHelper;
import com.obletix.help.ActivityHelper;
import com.obletix.help.AnalitycsHelper;
import app.util.UiHelper;
import com.obletix.help.LangHelper;
import com.obletix.help.SettingsHelper;
import com.obletix.help.TextHelper;
import com.obletix.storage.CaptionPresetStorage;

import java.util.ArrayList;

public class CaptionPresetActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String LOG_TAG = "CaptionPresetActivity";

	
	private Activity activity;
	private FirebaseAnalytics firebaseAnalytics;
	private ActionBar actionBar;

	
	/**
	 * Category string passed to AnalitycsHelper.trackEvent for the back and next button clicks.
	 */
	public static final String gAnaliticsCategory = "PresetEditScreen";
	/**
	 * Intent extra that carries the long key under which DataTransferHelper holds the preset for
	 * this screen.
	 */
	public static final String EXTRA_PRESET_EXCHANGE_ID = "presetExchangeId";
	
	private LinearLayout buttonBackL;
	private LinearLayout buttonNextL;
	
	public Spinner textSizeSpinner;
	public Spinner outlineSizeSpinner;	
	public Spinner fontSpinner;	
	public Spinner alignmentSpinner;
	public Spinner maxLinesSpinner;
    public CheckBox chkUperCase;
    
	
	private TextView textCantChage;
	
    private EditText editTextWidth;
	/**
	 * Width text as first shown, which getTextWidth compares with lastWidthText to tell whether
	 * the user changed the width.
	 */
	private String originalTextWidth;
	/**
	 * Last width text that parsed and was clamped; procesTextWidthString puts it back into the
	 * field when the new input can't be parsed.
	 */
	private String lastWidthText;
    
	/**
	 * The preset's own data: colour fields are changed in place by the colour dialog, while the
	 * other fields only reach the preset through the copy built in getSetValues.
	 */
	private CaptionData captionData;
	private CaptionPreset captionPreset;

	
	/**
	 * Kept so onDestroy only releases the transfer entry when initVars actually read it.
	 */
	private boolean appDataLoaded;
	
	private View viewColorIn;
	private View viewColorOut;
		
    
    private long exchangeKey;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		firebaseAnalytics = FireAnalytics.getInstanceZombo(this);

        LangHelper.checkCustomLocale(this);

		boolean fullScreen = SettingsHelper.getFullScreenMode(this);
		if (fullScreen) {
			// hide top status bar
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

        activity = this;

    	// Without loaded app data no layout is set and the app is restarted instead, so none of
    	// the view fields get assigned.
    	appDataLoaded = ActivityHelper.isAppDataLoaded();
        if (appDataLoaded) {
	    	actionBar = getSupportActionBar();
	    	if (actionBar != null) {
	    		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.zomboYellow)));
	    		actionBar.setDisplayHomeAsUpEnabled(true);
	    	}
	        
	        // The order matters: initView reads captionPreset.isDefault set up by initVars, and
	        // setValues needs the widgets that initView finds.
	        setContentView(R.layout.activity_caption_preset_v1);
	        initVars();
			initView();
			setValues();
	        setTitle();
        } else {
        	ActivityHelper.restartApp(activity);
        }
        
    }

    private void setTitle() {
        // Default presets can't be edited, so they get an info title rather than an edit title.
        if (captionPreset.isDefault) {
            actionBar.setTitle(R.string.presetInfo);
        } else {
            actionBar.setTitle(R.string.editPreset);
        }
    }

    
	private void initVars() {
		// Falls back to -1 when the extra is missing, and that key is passed on unchanged.
		exchangeKey = getIntent().getLongExtra(EXTRA_PRESET_EXCHANGE_ID, -1);
		captionPreset = DataTransferHelper.getCaptionPreset(exchangeKey);
		captionData = captionPreset.getCaptionData();
	}

	private void initView() {
		addColonToTextViews();
		
		buttonNextL = (LinearLayout) findViewById(R.id.buttonNextL);
		buttonBackL = (LinearLayout) findViewById(R.id.buttonBackL);

		buttonNextL.setOnClickListener(this);
		buttonBackL.setOnClickListener(this);
		
        textCantChage = (TextView) findViewById(R.id.textCantChage);
        // The notice that the preset can't be changed stays visible only for default presets.
        if (!captionPreset.isDefault) {
        	textCantChage.setVisibility(View.GONE);
        }

        textSizeSpinner = (Spinner) findViewById(R.id.textSizeSpinner);
		// Spinner positions are stored directly as captionData.fontSize (0 to 8, e.g. position 4
		// is the normal size), so reordering this array changes what saved presets mean.
		String[] textSizeArray = {  getString(R.string.tiny),
									getString(R.string.tiny) + "+",
									getString(R.string.small),
									getString(R.string.small) + "+",
									getString(R.string.normal),
									getString(R.string.normal) + "+",
									getString(R.string.large),
									getString(R.string.large) + "+",
									getString(R.string.huge),};
		
		ArrayAdapter<String> spinnerArrayAdapterTextSize = new ArrayAdapter<String>(activity, R.layout.text_font_spinner_v2, textSizeArray );			
		spinnerArrayAdapterTextSize.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
		textSizeSpinner.setAdapter(spinnerArrayAdapterTextSize);
		// Touching any spinner first commits and clamps the typed width and hides the keyboard.
		textSizeSpinner.setOnTouchListener(touchListenerToHideKeyboard);

		outlineSizeSpinner = (Spinner) findViewById(R.id.outlineSizeSpinner);
		// Position 0 means no outline; positions 1 to 4 match their labels and are stored as
		// outlineSize.
		String[] outlineSizeArray = {   getString(R.string.off),
										"1",
										"2",
										"3",
										"4"  };
		ArrayAdapter<String> spinnerArrayAdapterOutlineSize = new ArrayAdapter<String>(activity, R.layout.text_font_spinner_v2, outlineSizeArray );			
		spinnerArrayAdapterOutlineSize.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
		outlineSizeSpinner.setAdapter(spinnerArrayAdapterOutlineSize);
		outlineSizeSpinner.setOnTouchListener(touchListenerToHideKeyboard);
		
		
		// Font Spinner
		fontSpinner = (Spinner) findViewById(R.id.fontSpinner);

		// The font spinner position is stored as fontType, so it indexes this name list in order.
		ArrayList<String> fontNameList = FontRegistry.getFontNames(activity);
		TextFontAdapter adapterTextFont = new TextFontAdapter(activity, R.layout.text_font_spinner_v2, R.id.text, fontNameList);
		adapterTextFont.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
		
		fontSpinner.setAdapter(adapterTextFont);
		fontSpinner.setOnTouchListener(touchListenerToHideKeyboard);
		
		
		// Alignment Spinner
		alignmentSpinner = (Spinner) findViewById(R.id.alignmentSpinner);
		String[] alignmentArray = {		getString(R.string.left), 
										getString(R.string.center), 
										getString(R.string.right)};
		ArrayAdapter<String> spinnerArrayAdapterAlignment = new ArrayAdapter<String>(activity, R.layout.text_font_spinner_v2, alignmentArray );			
		spinnerArrayAdapterAlignment.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
		alignmentSpinner.setAdapter(spinnerArrayAdapterAlignment);
		alignmentSpinner.setOnTouchListener(touchListenerToHideKeyboard);
	
		// Max Lines Spinner
		maxLinesSpinner = (Spinner) findViewById(R.id.maxLinesSpinner);
		// Position 0 is automatic; positions 1 to 10 stand for that many lines and are stored as
		// maxLines.
		String[] maxLinesArray = { 	activity.getString(R.string.auto),
									"1",
									"2",
									"3",
									"4",
									"5",
									"6",
									"7",
									"8",
									"9",
									"10" };
		ArrayAdapter<String> spinnerArrayAdapterMaxLines = new ArrayAdapter<String>(activity, R.layout.text_font_spinner_v2, maxLinesArray );			
		spinnerArrayAdapterMaxLines.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
		maxLinesSpinner.setAdapter(spinnerArrayAdapterMaxLines);
		maxLinesSpinner.setOnTouchListener(touchListenerToHideKeyboard);
		

        // width text
        editTextWidth = (EditText)findViewById(R.id.editTextWidth);
        
        editTextWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	Log.i(LOG_TAG, "onEditorAction");
	        	boolean handled = false;
	        	// Either the Enter key or the IME Done action ends width editing; returning false
	        	// still lets the default editor handling run.
	        	if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
	        		Log.i(LOG_TAG, "KEYCODE_ENTER");
	        		handled = true;
	        	}
	            
	            if (actionId == EditorInfo.IME_ACTION_DONE) {
	        		Log.i(LOG_TAG, "IME_ACTION_DONE");
	            	handled = true;
	            }
	            
	            if (handled) {
	            	try {
	                    UiHelper.hideKeyboard(activity, v);
					} catch (Exception e) {
						e.printStackTrace();
					} 
	    			
	            	procesTextWidthString(v.getText());
	            }
	            
	            return false;
	        }
        });        
        editTextWidth.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i(LOG_TAG, "onFocusChange hasFocus: " + hasFocus);
				// Losing focus only hides the keyboard and does not clamp the text; getTextWidth
				// clamps it again before saving.
				if (!hasFocus) {
					closeKeyboard(v);
				}
				
			}
		});

		chkUperCase = (CheckBox) findViewById(R.id.chkUperCase);
		chkUperCase.setOnTouchListener(touchListenerToHideKeyboard);

		// Colour swatches open the colour dialog, and their background shows the current inside
		// and outline colours.
		viewColorIn = findViewById(R.id.viewColorIn);
		viewColorOut = findViewById(R.id.viewColorOut);
		
		viewColorIn.setOnClickListener(this);
		viewColorOut.setOnClickListener(this);
		
	}

	
    private void addColonToTextViews() {
        TextView[] textViews = { 	(TextView) findViewById(R.id.textView1),
						        	(TextView) findViewById(R.id.textView2),
						        	(TextView) findViewById(R.id.textView3),
						        	(TextView) findViewById(R.id.textView4),
						        	(TextView) findViewById(R.id.textView5),
						        	(TextView) findViewById(R.id.textView6),
						        	(TextView) findViewById(R.id.textView7),
						        	(TextView) findViewById(R.id.textView8)
        };
        // ViewHelper appends a colon to each of the eight label views.
        for (TextView textView : textViews) {
        	ViewHelper.addColonToTextInTextView(textView);
        }
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_empty, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar up arrow acts as back, leaving without saving.
		if (id == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

    
	@Override
	public void onClick(View v) {
		// Back leaves without saving anything; next saves a non-default preset and then finishes.
		if (v.equals(buttonBackL)) {
			onBackPressed();
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "cancel");
		} else if (v.equals(buttonNextL)) {
			returnPresetData();
			AnalitycsHelper.trackEvent(activity, gAnaliticsCategory, "button", "ok");
		} else if (v.equals(viewColorIn)) {
			// Type 0 edits the inside colour and type 1 edits the outline colour.
			showColorDialog(0);
		} else if (v.equals(viewColorOut)) {
			showColorDialog(1);
		}
	}
	
	private void showColorDialog(final int type) {
		// For default presets the swatches stay clickable, but no dialog opens.
		if (!captionPreset.isDefault) {
			int currentColor;
			if (type == 1) {
				currentColor = captionData.colorOut;
			} else {
				currentColor = captionData.colorIn;
			}
			
			// Recent colours are shared through TextColorDialog; a newly picked colour is added
			// there and then saved on a separate thread, so the callback returns without waiting
			// for storage.
			int[] recentColors = TextColorDialog.getRecentColors();
			
			ColorDialog.ColorChangeListener listener = new ColorDialog.ColorChangeListener() {
				@Override
				public void colorChanged(int color, boolean isMultipleOption) {
					TextColorDialog.addRecentColor(color);
					if (type == 0) {
						// Written straight into captionData, which getSetValues copies, so the new
						// colour reaches the saved preset.
						captionData.colorIn = color;
						viewColorIn.setBackgroundColor(color);
					} else {
						captionData.colorOut = color;
						viewColorOut.setBackgroundColor(color);
					}
				
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							TextColorDialog.saveRecentColors(activity);
						}
					});
					thread.start();
				}
			};	
			ColorDialog.makeColorDialog(activity, currentColor, recentColors, null, false, listener);
		}		
	}
	
	
	/**
	 * For a non-default preset, builds a new CaptionData from the widgets, stores the preset and
	 * shows a toast for success or failure; a default preset is not saved. The screen finishes
	 * either way.
	 */
	private void returnPresetData() {
		if (!captionPreset.isDefault) {
			CaptionData cData = getSetValues();
			captionPreset.setCaptionData(cData);

			boolean success = CaptionPresetStorage.updateCaptionPreset(activity, captionPreset);
			if (success) {
				Toast toast = Toast.makeText(activity, activity.getString(R.string.presetSaved), Toast.LENGTH_LONG);
				toast.setGravity (Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(activity, activity.getString(R.string.somethingWrong), Toast.LENGTH_LONG);
				toast.setGravity (Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		
		finish();
	}
	
    
	private void setValues() {
		Log.i(LOG_TAG, "setValues");
		
		// Set values
		textSizeSpinner.setSelection(captionData.fontSize );
		outlineSizeSpinner.setSelection(captionData.outlineSize );
		fontSpinner.setSelection(captionData.fontType);
		alignmentSpinner.setSelection(captionData.alignment);
		maxLinesSpinner.setSelection(captionData.maxLines);
		originalTextWidth = TextHelper.getStringWithoutColon(captionData.width);
		// Both width strings start equal, so getTextWidth keeps the stored width unless the user
		// enters a different value.
		lastWidthText = originalTextWidth;
		editTextWidth.setText(lastWidthText);
		chkUperCase.setChecked(captionData.userUperCase);
        
        viewColorIn.setBackgroundColor(captionData.colorIn);
        viewColorOut.setBackgroundColor(captionData.colorOut);

		// Disables every input for default presets; the colour swatches are blocked in
		// showColorDialog instead.
		if (captionPreset.isDefault) {
            textSizeSpinner.setEnabled(false);
            outlineSizeSpinner.setEnabled(false);
            fontSpinner.setEnabled(false);
            alignmentSpinner.setEnabled(false);
            maxLinesSpinner.setEnabled(false);
            editTextWidth.setEnabled(false);
            chkUperCase.setEnabled(false);
		}
	}
	
	/**
	 * Parses the text as a float, rounds it and clamps it to 15..100, then writes the formatted
	 * result back. For example "7.6" rounds to 8 and becomes 15, "250" becomes 100, and "abc"
	 * fails to parse, so the field is reset to lastWidthText.
	 */
	private void procesTextWidthString(CharSequence s) {
	    int textWidth;
	    String textWithoutColon = lastWidthText;
	    try {
	        float widthFloat = Float.parseFloat(s.toString());
    	    textWidth = Math.round(widthFloat);
    
    	    if (textWidth < 15) {
    	        textWidth = 15;
    	    }
    	    if (textWidth > 100) {
    	        textWidth = 100;
    	    }
    	    textWithoutColon = TextHelper.getStringWithoutColon(textWidth);
    	    lastWidthText = textWithoutColon;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs on success and failure alike, so the field always shows a valid clamped width
		// afterwards.
		editTextWidth.setText(textWithoutColon);
	    
	}
	
	
	/**
	 * One listener shared by all the spinners and the checkbox; returning false lets the touched
	 * control still handle the event.
	 */
	private View.OnTouchListener touchListenerToHideKeyboard = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			procesTextWidthString(editTextWidth.getText());
			closeKeyboard(editTextWidth);
			return false;
		}
	};
	
	/**
	 * Any failure while hiding the keyboard is only logged.
	 */
	private void closeKeyboard(View v) {
		try {
            UiHelper.hideKeyboard(activity, v);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Copies captionData so the preset changes only when returnPresetData passes this copy to
	 * setCaptionData; the colours come across with the copy because the dialog already stored them
	 * in captionData.
	 */
	public CaptionData getSetValues() {
		CaptionData data = CaptionData.makeCopy(captionData);
		data.fontSize = textSizeSpinner.getSelectedItemPosition();
        data.outlineSize = outlineSizeSpinner.getSelectedItemPosition();
        
        data.fontType = fontSpinner.getSelectedItemPosition();
        data.alignment = alignmentSpinner.getSelectedItemPosition();
        
		data.width = getTextWidth();
        data.maxLines = maxLinesSpinner.getSelectedItemPosition();
        data.userUperCase = chkUperCase.isChecked();
        return data;
	}
    
	/**
	 * Commits the field text first, then keeps the stored captionData.width when the clamped text
	 * still equals the text first shown; otherwise it parses lastWidthText and rounds it.
	 */
	private float getTextWidth() {
		procesTextWidthString(editTextWidth.getText());
	    float textWidth = captionData.width;
	    boolean textChanged = !originalTextWidth.equals(lastWidthText);
	    if (textChanged) {
			try {
				float widthFloat = Float.parseFloat(lastWidthText);
	    		textWidth = Math.round(widthFloat);
			} catch (Exception e) {
	    		e.printStackTrace();
	    		// keep the original width
			}
	    }
		return textWidth;
	}
 
	@Override
	protected void onDestroy() {
		// exchangeKey is only read when app data was loaded. Removing the entry frees the preset
		// held for this screen, unless the screen is only recreated, e.g. on rotation.
		if (appDataLoaded && isFinishing()) {
			DataTransferHelper.removeCaptionPreset(exchangeKey);
		}
		super.onDestroy();
	}
    
}
