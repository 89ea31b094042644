/*
 * Shows a dialog for choosing output format and quality level together, and reports the choice
 * through a callback instead of writing it to MemeData. The highest allowed indices come from
 * MemeData, are capped by RenderHelper's device quality level, and are kept in static fields.
 * setActiveQualityButtons reads those fields to enable or disable the five quality buttons
 * whenever the format changes. Video sizes are shown one button higher because button 0 is never
 * available for video. The OK handler shifts the selection back down before calling
 * formatQualityChanged.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.obletix.data.MemeData;
import com.obletix.graphics.RenderHelper;

public class FormatQualityDialogMaker {
	
	/**
	 * Highest usable button index for each format in the current dialog. maxVideoSize is already
	 * shifted to button indices.
	 */
	private static int maxGifSize;
	private static int maxVideoSize;


    public interface FormatQualityCallBack {
        public void formatQualityChanged(int composedFormat, int composedSize);
    }



	public static void makeFormatQualityDialog(Activity activity, final FormatQualityCallBack formatQualityCallBack) {
		AlertDialog dialog = new AlertDialog.Builder(activity).create();

		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_quality_format, null);
		
		final MemeData memeData = MemeData.getMemeData(false);
		maxGifSize = memeData.getMaxGifQuality();
		maxVideoSize = memeData.getMaxVideoQuality();

		// A device level of 1 or 2 caps the video size when it is below MemeData's maximum. Other
		// levels leave it unchanged.
		int qualityLevel = RenderHelper.getQualityLevel();
		if (qualityLevel < maxVideoSize) {
			if (qualityLevel == 1) {
				maxVideoSize = 1;
			}
			else if (qualityLevel == 2) {
				maxVideoSize = 2;
			}
		}
		// Converts the size to a button index. Example: with a maximum video quality of 3 and
		// device level 2, maxVideoSize becomes 2 and then 3, so video can use buttons 1 to 3.
		maxVideoSize += 1;

		final RadioButton radioVideo = (RadioButton) dialogView.findViewById(R.id.radioVideo );
		final RadioButton radioGif = (RadioButton) dialogView.findViewById(R.id.radioGif );

		final RadioButton radioQuality0 = (RadioButton) dialogView.findViewById(R.id.radioQuality0 );
		final RadioButton radioQuality1 = (RadioButton) dialogView.findViewById(R.id.radioQuality1 );
		final RadioButton radioQuality2 = (RadioButton) dialogView.findViewById(R.id.radioQuality2 );
		final RadioButton radioQuality3 = (RadioButton) dialogView.findViewById(R.id.radioQuality3 );
		final RadioButton radioQuality4 = (RadioButton) dialogView.findViewById(R.id.radioQuality4 );
		final RadioButton[] radioQualityArray = {radioQuality0, radioQuality1, radioQuality2, radioQuality3, radioQuality4};

		// Hiding a button with GONE does not disable it; setActiveQualityButtons still decides
		// which buttons are enabled.
		if (qualityLevel == 1) {
			radioQuality3.setVisibility(View.GONE);
			radioQuality4.setVisibility(View.GONE);
		}
		else if (qualityLevel == 2) {
			radioQuality4.setVisibility(View.GONE);
		}

		int currentSizeForSelection = memeData.size;
		// format 0 is video, format 1 is gif
		if (memeData.getFormat() == 0) {
			radioVideo.setChecked(true);
			radioGif.setChecked(false);
			//video quality 0 is not available, shift by one
			currentSizeForSelection = memeData.size + 1;
			// The shifted index is clamped: video size 4 with maxVideoSize 3 selects button 3.
			if (currentSizeForSelection > maxVideoSize) {
				currentSizeForSelection = maxVideoSize;
			}
		}
		else {
			radioVideo.setChecked(false);
			radioGif.setChecked(true);
			currentSizeForSelection = memeData.size;
			// A gif size above the gif maximum selects the maximum button.
			if (currentSizeForSelection > maxGifSize) {
				currentSizeForSelection = maxGifSize;
			}
		}

		// If CommonStuff reports the processor unsupported, video cannot be picked, though it may
		// still start checked.
		if (!CommonStuff.isProcesorSupported()) {
			radioVideo.setEnabled(false);
		}

		// Runs before the listeners are attached, so these setChecked calls trigger none of them.
		for (int i = 0; i < radioQualityArray.length; i++) {
			if (i == currentSizeForSelection) {
				radioQualityArray[i].setChecked(true);
			}
			else {
				radioQualityArray[i].setChecked(false);
			}
		}

		setActiveQualityButtons(memeData.getFormat(), radioQualityArray);



		radioVideo.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioGif.setChecked(false);
					setActiveQualityButtons(0, radioQualityArray);
				}
			}
		});

		radioGif.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					radioVideo.setChecked(false);
					setActiveQualityButtons(1, radioQualityArray);
				}
			}
		});


		// Each quality listener keeps only its own button checked.
		radioQuality0.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					clearAllExcept(radioQualityArray, radioQuality0);
				}
			}
		});

		radioQuality1.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					clearAllExcept(radioQualityArray, radioQuality1);
				}
			}
		});

		radioQuality2.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					clearAllExcept(radioQualityArray, radioQuality2);
				}
			}
		});

		radioQuality3.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					clearAllExcept(radioQualityArray, radioQuality3);
				}
			}
		});

		radioQuality4.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					clearAllExcept(radioQualityArray, radioQuality4);
				}
			}
		});

		
		dialog.setView(dialogView);
		
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The format is -1 when neither format button is checked.
				int currentFormat = findCurrentSelectedFormat(radioVideo, radioGif);
				int currentQuality = findCurrentSelectedQuality(radioQualityArray);

				//video size 0 not available, move all to one below
				if (currentFormat == 0) {
					currentQuality = currentQuality - 1;
				}
				// Example: button 3 with video reports size 2, and with gif it reports 3.
				formatQualityCallBack.formatQualityChanged(currentFormat, currentQuality);
			}
		});
		
		
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
	    dialog.show();
	}


	/**
	 * Enables buttons up to the format's maximum, then applies fixed limits. For video, button 0
	 * is disabled and a checked button 0 moves to button 1; once the listeners are attached,
	 * button 1's listener unchecks button 0. For gif, buttons 3 and 4 are disabled. Finally, a
	 * selection that is now disabled is moved to an enabled button.
	 */
	private static void setActiveQualityButtons(int format, RadioButton[] radioButtons) {
		int idexMax = (format == 0) ? maxVideoSize : maxGifSize;
		for (int i = 0; i < radioButtons.length; i++) {
			if (i <= idexMax) {
				radioButtons[i].setEnabled(true);
			}
			else {
				radioButtons[i].setEnabled(false);
			}
		}

		if (format == 0) {
			radioButtons[0].setEnabled(false);
			if (radioButtons[0].isChecked()) {
				radioButtons[1].setChecked(true);
			}
		}

		if (format == 1) {
			radioButtons[3].setEnabled(false);
			radioButtons[4].setEnabled(false);
		}

		selectNextQaulityDownIfDisabled(radioButtons);
	}

	private static void clearAllExcept(RadioButton[] radioButtons, RadioButton allowedCheckRadioButton) {
		for (int i = 0; i < radioButtons.length; i++) {
			if (!allowedCheckRadioButton.equals(radioButtons[i])) {
				radioButtons[i].setChecked(false);
			}
		}
	}

	/**
	 * Requires one checked button, since an index of -1 would throw. A disabled selection is
	 * replaced by the enabled button with the highest index, found by scanning down from the last
	 * button. The old button is unchecked explicitly because the listeners are not yet attached on
	 * the first call. If no button is enabled, the selection stays.
	 */
	private static void selectNextQaulityDownIfDisabled(RadioButton[] radioButtons) {
		int i = findCurrentSelectedQuality(radioButtons);
		RadioButton checkedButton = radioButtons[i];
		if (!checkedButton.isEnabled()) {
			for (i = radioButtons.length - 1; i >= 0; i--) {
				RadioButton currentButton = radioButtons[i];
				if (currentButton.isEnabled()) {
					checkedButton.setChecked(false);
					currentButton.setChecked(true);
					break;
				}
			}
		}
	}

	private static int findCurrentSelectedFormat(RadioButton radioVideo, RadioButton radioGif) {
		int currentFormat = -1;
		if (radioVideo.isChecked()) {
			currentFormat = 0;
		}
		else if (radioGif.isChecked()) {
			currentFormat = 1;
		}
		return currentFormat;
	}

	/**
	 * Returns the lowest checked index, or -1 when none is checked.
	 */
	private static int findCurrentSelectedQuality(RadioButton[] radioButtons) {
		int currentQuality = -1;
		for (int i = 0; i < radioButtons.length; i++) {
			if (radioButtons[i].isChecked()) {
				currentQuality = i;
				break;
			}
		}
		return currentQuality;
	}
}
