/*
 * Builds a border settings page from a MemeData: four spinners pick top, bottom, left and right
 * border sizes from 31 percent steps, two checkboxes choose square output with or without the
 * spinner borders, and a third checkbox controls caption adjustment. The widgets are public fields
 * so the owning code can read the choices back. Square mode disables the spinners, and the two
 * square options exclude each other. Every change runs fixDontAdjustCaptionVisibilty, which
 * enables the caption checkbox only when some border will be added.
 */
package com.obletix.videogifmeme;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.obletix.data.MemeData;

import java.util.ArrayList;

public class BorderSettingsFragment extends Fragment
{
	/**
	 * Public fields set in onCreateView; they stay null when memeData is missing.
	 */
	public Spinner spinnerTop;
	public Spinner spinnerBottom;
	public Spinner spinnerLeft;
	public Spinner spinnerRight;
	public CheckBox checkMakeSquare;
	public CheckBox checkMakeSquareWithBorders;
	public CheckBox checkDontAdjustCaption;

	private MemeData memeData;
	private static int currentapiVersion = Build.VERSION.SDK_INT;

    /**
     * memeData is assigned directly; without it (after a restore) onCreateView leaves the page unfilled.
     */
    public static Fragment newInstance(MemeData memeData)
	{
		BorderSettingsFragment f = new BorderSettingsFragment();
		f.memeData = memeData;
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FragmentActivity activity = getActivity();
		View dialogView = inflater.inflate(R.layout.border_settings_02, container, false);
		// Recreated by the system without memeData, the page stays unfilled and its dialog closes.
		if (memeData == null) {
			return dialogView;
		}

		String[] valArray = getBorderPercentStringArray(activity);

		// Top and bottom spinners
		spinnerTop = (Spinner) dialogView.findViewById(R.id.spinnerTop);
		spinnerBottom = (Spinner) dialogView.findViewById(R.id.spinnerBottom);
		// Each spinner gets its own adapter over the shared label array.
		ArrayAdapter<String> dataAdapterTop = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, valArray);
		dataAdapterTop.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> dataAdapterBottom = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, valArray);
		dataAdapterBottom.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTop.setAdapter(dataAdapterTop);
		spinnerBottom.setAdapter(dataAdapterBottom);

		// Left and right spinners
		spinnerLeft = (Spinner) dialogView.findViewById(R.id.spinnerLeft);
		spinnerRight = (Spinner) dialogView.findViewById(R.id.spinnerRight);
		ArrayAdapter<String> dataAdapterLeft = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, valArray);
		dataAdapterLeft.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ArrayAdapter<String> dataAdapterRight = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, valArray);
		dataAdapterRight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerLeft.setAdapter(dataAdapterLeft);
		spinnerRight.setAdapter(dataAdapterRight);

		// Square image
		checkMakeSquare = (CheckBox) dialogView.findViewById(R.id.checkMakeSquare);
		// Set before the listeners below are attached, so restoring the saved value does not reset
		// the spinners to 0.
		checkMakeSquare.setChecked(memeData.borderSquare);

		// Square image with borders
		checkMakeSquareWithBorders = (CheckBox) dialogView.findViewById(R.id.checkMakeSquareWithBorders);
		checkMakeSquareWithBorders.setChecked(memeData.borderSquareWithOtherBorders);

		// Update caption option whenever a spinner selection changes
		ArrayList<Spinner> spinners = new ArrayList<Spinner>();
		spinners.add(spinnerTop);
		spinners.add(spinnerBottom);
		spinners.add(spinnerLeft);
		spinners.add(spinnerRight);
		for(int i = 0; i < spinners.size(); i ++)
		{
            spinners.get(i).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                {
                    fixDontAdjustCaptionVisibilty();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent)
                {
                    fixDontAdjustCaptionVisibilty();
                }
            });
		}

		// In square mode the spinners stay disabled at their first position; saved border sizes
		// are applied only when square is off.
		if (checkMakeSquare.isChecked())
		{
			spinnerTop.setEnabled(false);
			spinnerBottom.setEnabled(false);
			spinnerLeft.setEnabled(false);
			spinnerRight.setEnabled(false);
		}
		else
		{
			spinnerTop.setEnabled(true);
			spinnerBottom.setEnabled(true);
			spinnerLeft.setEnabled(true);
			spinnerRight.setEnabled(true);
			// Saved values are spinner positions, so they index into the 31-entry label list.
			spinnerTop.setSelection(memeData.borderTop);
			spinnerBottom.setSelection(memeData.borderBottom);
			spinnerLeft.setSelection(memeData.borderLeft);
			spinnerRight.setSelection(memeData.borderRight);
		}

        checkMakeSquare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Any toggle, on or off, resets all four sizes to position 0, so leaving square
                // mode starts from no borders.
                spinnerTop.setSelection(0);
                spinnerBottom.setSelection(0);
                spinnerLeft.setSelection(0);
                spinnerRight.setSelection(0);

                if (isChecked)
                {
                    spinnerTop.setEnabled(false);
                    spinnerBottom.setEnabled(false);
                    spinnerLeft.setEnabled(false);
                    spinnerRight.setEnabled(false);
                    // Unchecking the other square option keeps the two modes exclusive; its own
                    // listener then re-runs the caption check.
                    checkMakeSquareWithBorders.setChecked(false);
                }
                else
                {
                    spinnerTop.setEnabled(true);
                    spinnerBottom.setEnabled(true);
                    spinnerLeft.setEnabled(true);
                    spinnerRight.setEnabled(true);
                }

                fixDontAdjustCaptionVisibilty();
            }
        });

        checkMakeSquareWithBorders.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // Likewise clears plain square mode, whose listener zeroes and re-enables the
                    // spinners.
                    checkMakeSquare.setChecked(false);
                }
                fixDontAdjustCaptionVisibilty();
            }
        });
		
		checkDontAdjustCaption = (CheckBox) dialogView.findViewById(R.id.checkDontAdjustCaption);
		// Restores the saved choice before the enable check, which may then clear it if no border
		// is set.
		checkDontAdjustCaption.setChecked(memeData.dontAdjustForBorder);
		fixDontAdjustCaptionVisibilty();

        return dialogView;
	}
	
	/**
	 * Sets the enabled state, not visibility: the caption checkbox is enabled when square mode is
	 * on, any spinner is past position 0, or square-with-borders is on; otherwise it is disabled
	 * and unchecked, so it never stays checked while disabled. E.g. all spinners at 0 with both
	 * square boxes off disables it; moving top to position 2 enables it again.
	 */
	private void fixDontAdjustCaptionVisibilty()
	{
		boolean enable = checkDontAdjustCaption.isEnabled();
		enable = checkMakeSquare.isChecked();

		int val_top = spinnerTop.getSelectedItemPosition();
		if(val_top > 0)
		{
			enable = true;
		}
		
		int val_left = spinnerLeft.getSelectedItemPosition();
		if(val_left > 0)
		{
			enable = true;
		}
		
		int val_right = spinnerRight.getSelectedItemPosition();
		if(val_right > 0)
		{
			enable = true;
		}
		
		int val_bottom = spinnerBottom.getSelectedItemPosition();
		if(val_bottom > 0)
		{
			enable = true;
		}

		if(checkMakeSquareWithBorders.isChecked())
		{
			enable = true;
		}

		checkDontAdjustCaption.setEnabled(enable);
		if(!enable)
		{
			checkDontAdjustCaption.setChecked(false);
		}
	}

	private String[] getBorderPercentStringArray(Context context)
	{
		// 31 labels for positions 0 to 30, each MemeData's percent text for that index plus " %";
		// spinner positions map to these indices.
		String[] stringArray = new String[31];
		for(int i = 0; i < stringArray.length; i ++)
		{
			stringArray[i] = MemeData.getBorderPercentAsString(i) + " %";
		}

		return stringArray;
	}
}
