/*
 * A settings page for one caption's text style: text size, outline, font, alignment, maximum
 * lines, width and upper case. onCreateView builds the controls once, onStart loads the caption's
 * values into them, and getSetValues reads them back into a new CaptionData. The width field is
 * clamped to 15–100 whenever it is committed by Enter, Done, or a touch on another control. The
 * save-preset button writes the current settings through CaptionPresetStorage.
 */
package com.obletix.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obletix.data.CaptionData;
import com.obletix.fonts.storage.FontHelper;
import com.obletix.graphics.ViewHelper;
import com.obletix.help.AnalitycsHelper;
import com.obletix.help.GraphicHelper;
import com.obletix.help.TextHelper;
import com.obletix.storage.CaptionPresetStorage;
import com.obletix.videogifmeme.R;
import com.obletix.videogifmeme.TextFontAdapter;

import java.util.ArrayList;

public class TextSettingsFragment extends Fragment {

    private static final String LOG_TAG = "TextSettingsFragment";
    /**
     * Set only by newInstance and never changed here; it is the base that getSetValues copies and
     * the fallback width in getTextWidth.
     */
    private CaptionData captionData;
    public Spinner textSizeSpinner;
    public Spinner outlineSizeSpinner;
    public Spinner fontSpinner; 
    public Spinner alignmentSpinner;
    public Spinner maxLinesSpinner;
    public CheckBox chkUperCase;
    private Activity activity;
    /**
     * Holds the inflated layout, so a later onCreateView returns the same view rather than
     * building a new one.
     */
    private View dialogView = null;
    private EditText editTextWidth;
    /**
     * Width text as loaded on the first setValues; getTextWidth compares against it to tell
     * whether the user edited the width.
     */
    private String originalTextWidth;
    /**
     * Last valid, clamped width text; procesTextWidthString puts this back in the field when the
     * input does not parse.
     */
    private String lastWidthText;
    private boolean isFirstStart = true;
    private Button buttonSavePreset;


    /**
     * The caption goes into a field, not into arguments, so a fragment the system recreates has a
     * null captionData.
     */
    public static TextSettingsFragment newInstance(CaptionData pCaptionData) {
        TextSettingsFragment fragment = new TextSettingsFragment();
        fragment.captionData = pCaptionData;
        fragment.dialogView = null; 
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(LOG_TAG, "onCreateView");
        activity = getActivity();
        
        // Inflates and wires the controls only on the first call; later calls keep the earlier
        // spinners, listeners and state.
        if (dialogView == null) {
	        dialogView = inflater.inflate(R.layout.fragment_text_settings_v2, null);
	        
	        //size spinner
	        textSizeSpinner = (Spinner) dialogView.findViewById(R.id.textSizeSpinner);
	        // Nine sizes; the selected position is stored as CaptionData.fontSize, so index 0 is
	        // tiny and 8 is huge.
	        String[] textViewArray = new String[]{
	        		getString(R.string.tiny), 
	        		getString(R.string.tiny) + "+", 
	        		getString(R.string.small), 
	        		getString(R.string.small) + "+", 
	        		getString(R.string.normal), 
	        		getString(R.string.normal) + "+", 
	        		getString(R.string.large), 
	        		getString(R.string.large) + "+", 
	        		getString(R.string.huge)};
	        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.text_font_spinner_v2, textViewArray);
	        adapter.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
	        textSizeSpinner.setAdapter(adapter);
	        textSizeSpinner.setOnTouchListener(touchListenerToHideKeyboard);
	        
	        //outline spinner
	        outlineSizeSpinner = (Spinner) dialogView.findViewById(R.id.outlineSizeSpinner);
	        // Position 0 means no outline, 1–4 are widths, and 5 is fill; the position is stored
	        // as outlineSize.
	        String[] textViewArray2 = new String[]{
	        		getString(R.string.off), 
	        		"1", 
	        		"2", 
	        		"3", 
	        		"4",
	        		getString(R.string.fill) 
	        };
	        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(activity, R.layout.text_font_spinner_v2, textViewArray2);
	        adapter2.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
	        outlineSizeSpinner.setAdapter(adapter2);
	        outlineSizeSpinner.setOnTouchListener(touchListenerToHideKeyboard);
	        
	        //font spinner
	        fontSpinner = (Spinner) dialogView.findViewById(R.id.fontSpinner);
	        // Font positions match the order FontHelper returns, and the position is stored as
	        // fontType.
	        ArrayList<String> fontNamesList = FontHelper.getFontNamesList(activity);
	        TextFontAdapter adapter3 = new TextFontAdapter(activity, R.layout.text_font_spinner_v2, R.id.text, fontNamesList);
	        adapter3.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
	        fontSpinner.setAdapter(adapter3);
	        fontSpinner.setOnTouchListener(touchListenerToHideKeyboard);
	        
	        //Alignment spinner
	        alignmentSpinner = (Spinner) dialogView.findViewById(R.id.alignmentSpinner);
	        // Positions 0, 1 and 2 give left, center and right as the stored alignment.
	        String[] textViewArray6 = new String[]{
	        		getString(R.string.left), 
	        		getString(R.string.center), 
	        		getString(R.string.right)};
	        ArrayAdapter<String> adapter6 = new ArrayAdapter<String>(activity, R.layout.text_font_spinner_v2, textViewArray6);
	        adapter6.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
	        alignmentSpinner.setAdapter(adapter6);
	        alignmentSpinner.setOnTouchListener(touchListenerToHideKeyboard);
	        
	        //maxLinesSpinner (auto, 1-10)
	        maxLinesSpinner = (Spinner) dialogView.findViewById(R.id.maxLinesSpinner);
	        // Position 0 is auto; positions 1–10 equal the line count, so maxLines holds the count
	        // directly.
	        String[] textViewArray7 = new String[]{
	        		activity.getString(R.string.auto),
	        		"1", 
	        		"2", 
	        		"3", 
	        		"4", 
	        		"5", 
	        		"6", 
	        		"7", 
	        		"8", 
	        		"9", 
	        		"10"};
	        ArrayAdapter<String> adapter7 = new ArrayAdapter<String>(activity, R.layout.text_font_spinner_v2, textViewArray7);
	        adapter7.setDropDownViewResource(R.layout.text_font_spinner_drop_v2);
	        maxLinesSpinner.setAdapter(adapter7);
	        maxLinesSpinner.setOnTouchListener(touchListenerToHideKeyboard);

	        
	        //text width
	        editTextWidth = (EditText)dialogView.findViewById(R.id.editTextWidth);
	        editTextWidth.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                Log.i(LOG_TAG, "onEditorAction");
	                boolean handled = false;
	                // Either a hardware Enter key or the keyboard's Done action commits the width.
	                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
	                    Log.i(LOG_TAG, "KEYCODE_ENTER");
	                    handled = true;
	                }
	                if (actionId == EditorInfo.IME_ACTION_DONE) {
	                    Log.i(LOG_TAG, "IME_ACTION_DONE");
	                    handled = true;
	                }
	                if (handled) {
	                    try {
	                        GraphicHelper.closeSoftInput(activity, v);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                    procesTextWidthString(v.getText());
	                }
	                // Returning false leaves the event to the default handling after the width is
	                // processed.
	                return false;
	            }
	        });
	        editTextWidth.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					Log.i(LOG_TAG, "onFocusChange hasFocus: " + hasFocus);
					// Losing focus only hides the keyboard; the typed width is committed
					// elsewhere.
					if (!hasFocus){
						closeKeyboard(v);
					}
				}
	        });
	        chkUperCase = (CheckBox) dialogView.findViewById(R.id.chkUperCase);
	        chkUperCase.setOnTouchListener(touchListenerToHideKeyboard);

	        
	        buttonSavePreset = (Button) dialogView.findViewById(R.id.buttonSavePreset);
	        buttonSavePreset.setOnTouchListener(touchListenerToHideKeyboard);
	        buttonSavePreset.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		// Saves a snapshot of the current controls, which also commits and clamps any
	        		// width still being typed.
	        		CaptionData captionData = getSetValues();
	        		String nowTimeStamp = TextHelper.makeTimeStamp();
	        		// The timestamp becomes part of a file name, so reserved filename characters
	        		// are removed.
	        		String presetName = TextHelper.removeReservedFilenameChars("Preset " + nowTimeStamp);
	        		CaptionPresetStorage.showStorePresetDialog(getActivity(), captionData, presetName);
	        		AnalitycsHelper.trackEvent(activity, "CaptionData", "button", "save preset");
	        	}
	        });

	        addColonToTextViews();


        }
        return dialogView;
    }
    
    private void addColonToTextViews() {
    	// Six label views, one per setting label in the layout, each given a colon by ViewHelper.
    	TextView[] textViewArray = new TextView[6];
    	textViewArray[0] = (TextView)dialogView.findViewById(R.id.textView1);
    	textViewArray[1] = (TextView)dialogView.findViewById(R.id.textView2);
    	textViewArray[2] = (TextView)dialogView.findViewById(R.id.textView3);
    	textViewArray[3] = (TextView)dialogView.findViewById(R.id.textView4);
    	textViewArray[4] = (TextView)dialogView.findViewById(R.id.textView5);
    	textViewArray[5] = (TextView)dialogView.findViewById(R.id.textView6);
    	
    	for(TextView textView : textViewArray) {
    		ViewHelper.addColonToTextInTextView(textView);
    	}
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(LOG_TAG,"onStart");
        
        // Recreated by the system without its caption, the page stays unfilled and its dialog
        // closes.
        if (captionData != null) {
            setValues();
        }
    }
    
    
    private void setValues() {
    	Log.i(LOG_TAG,"setValues");
    	
    	textSizeSpinner.setSelection(captionData.fontSize);
    	outlineSizeSpinner.setSelection(captionData.outlineSize);
    	fontSpinner.setSelection(captionData.fontType);
    	alignmentSpinner.setSelection(captionData.alignment);
    	maxLinesSpinner.setSelection(captionData.maxLines);
    	// The first load records the baseline width text; later loads, after returning to the
    	// page, refresh only the last valid text from the same captionData.
    	if (isFirstStart) {
    		originalTextWidth = TextHelper.getStringWithoutColon(captionData.width);
    		lastWidthText = originalTextWidth;
    	}
    	else {
    		lastWidthText = TextHelper.getStringWithoutColon(captionData.width);
    	}
        editTextWidth.setText(lastWidthText);
        
    	chkUperCase.setChecked(captionData.userUperCase); 	


    	isFirstStart = false;
    }


    /**
     * Shared by every other control: touching one commits the width text and hides the keyboard.
     * Returning false lets the spinner, checkbox or button still get the touch.
     */
    private View.OnTouchListener touchListenerToHideKeyboard = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            procesTextWidthString(editTextWidth.getText());
            closeKeyboard(editTextWidth);
            return false;
        }
    };
    
    
    /**
     * Parses, rounds and clamps to 15–100, then writes the result back into the field. Example:
     * "7.6" becomes 8, then 15; "250" becomes 100. On text that does not parse, the exception is
     * caught and the field is reset to lastWidthText.
     */
    private void procesTextWidthString(CharSequence text) {
    	String answer = lastWidthText;
		try {
		    float floatFromInput = Float.parseFloat(text.toString());
		    int roundedInt = Math.round(floatFromInput);
		    if (roundedInt < 15) {
		    	roundedInt = 15;
		    }
		    else if (roundedInt > 100) {
		    	roundedInt = 100;
		    }
		    answer = TextHelper.getStringWithoutColon(roundedInt);
		    lastWidthText = answer;
		} catch (Exception e) {
		    e.printStackTrace();
		}
		editTextWidth.setText(answer);
		
    }
    
    
    
    private void closeKeyboard(View view) {
        try {
            GraphicHelper.closeSoftInput(activity, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects onStart to have run setValues, because getTextWidth compares against
     * originalTextWidth, which is set only there.
     */
    public CaptionData getSetValues() {		
    	// Fills the object returned by makeCopy, so captionData stays the reference for the width
    	// fallback.
    	CaptionData newCaptionData = CaptionData.makeCopy(captionData);
    	
    	newCaptionData.fontSize = textSizeSpinner.getSelectedItemPosition();
        newCaptionData.outlineSize = outlineSizeSpinner.getSelectedItemPosition();
        newCaptionData.fontType = fontSpinner.getSelectedItemPosition();
        newCaptionData.alignment = alignmentSpinner.getSelectedItemPosition();
        newCaptionData.width = getTextWidth();
        newCaptionData.maxLines = maxLinesSpinner.getSelectedItemPosition();
        newCaptionData.userUperCase = chkUperCase.isChecked();
        
        return newCaptionData;		
    }
    
    private float getTextWidth(){
		// Commits the field first, so lastWidthText reflects what is typed now.
		procesTextWidthString(editTextWidth.getText());
    	float answer = captionData.width;
    	// An unedited width returns captionData.width as stored, without a text round trip. An
    	// edited width such as "55" returns 55.0. If that parse fails, the stored width is kept.
    	if (!originalTextWidth.equals(lastWidthText)) {
    		try {
    			answer = Math.round(Float.parseFloat(lastWidthText));
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return answer;
    }
    
    
}
