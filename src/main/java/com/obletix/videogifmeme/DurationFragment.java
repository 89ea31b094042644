/*
 * Fragment that lets the user pick a duration in steps of 100 milliseconds with a NumberPicker,
 * plus an apply-to-all checkbox. newIstance stores the starting value in the field and in the
 * arguments bundle. onCreate restores it from the arguments, and onCreateView inflates the layout
 * once and wires up the picker. The picker works on step indices, not milliseconds. getDuration
 * multiplies the current index by the step to return milliseconds, and getApplyAll reads the
 * checkbox, returning false before the view exists.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import app.util.UiHelper;

public class DurationFragment extends Fragment {

    /**
     * Milliseconds, updated on every picker change. The default 1500 maps to picker index 15.
     */
    private int duration = 1500;

    /**
     * These bounds are picker indices, not milliseconds: index 1 shows 100 and index 200 shows
     * 20000.
     */
    private static final int MIN_DURATION = 1;
    private static final int MAX_DURATION = 200;
    private static final int STEP_DURATION = 100;


    private Activity activity;
    private View mainView;
    private NumberPicker pickerMilliseconds;
    public CheckBox chkApplyAll;


    private static final String ARG_DURATION = "durationMilliseconds";

    /**
     * The value also goes into the arguments so it survives the system recreating the fragment,
     * when only the arguments are kept.
     */
    public static DurationFragment newIstance(int durationMilliseconds) {
        DurationFragment frag = new DurationFragment();
        frag.duration = durationMilliseconds;
        frag.mainView = null;
        Bundle args = new Bundle();
        args.putInt(ARG_DURATION, durationMilliseconds);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // If the key is missing, the field keeps its current value.
            duration = args.getInt(ARG_DURATION, duration);
        }
    }


    @Override
    public View onCreateView
            (LayoutInflater inflater, ViewGroup container,
             Bundle savedInstanceState) {

        activity = getActivity();

        // A view that is already built is reused as is, so initView and its listener run only once
        // per instance.
        if (mainView == null) {

            mainView = inflater.inflate(R.layout.fragment_duration, container, false);
            initView();

        }

        return mainView;
    }


    private void initView() {

        pickerMilliseconds = (NumberPicker)mainView.findViewById(R.id.pickerMilliseconds);

        pickerMilliseconds.setDisplayedValues(getDurationValues());
        pickerMilliseconds.setMinValue(MIN_DURATION);
        pickerMilliseconds.setMaxValue(MAX_DURATION);
        // Integer division drops the remainder: 1500 gives index 15, and 1550 also gives 15.
        int durationBeforeDivided = duration / STEP_DURATION;
        pickerMilliseconds.setValue(durationBeforeDivided);

        UiHelper.setNumericInput(pickerMilliseconds);

        pickerMilliseconds.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                duration = newVal * STEP_DURATION;
            }
        });

        chkApplyAll = (CheckBox)mainView.findViewById(R.id.chkApplyAll);

    }


    /**
     * Element i holds (i + 1) * 100, so element 0 is "100" and element 199 is "20000".
     * NumberPicker shows displayed value k for index minValue + k, so index 15 shows "1500".
     */
    private static String[] getDurationValues() {
        String[] pickerVals = new String[MAX_DURATION];
        for (int i = 0; i < pickerVals.length; i++) {
            int num = i + 1;
            pickerVals[i] = Integer.toString(num * STEP_DURATION);
        }
        return pickerVals;
    }


    public int getDuration() {
        if (pickerMilliseconds != null) {
            // Clearing focus commits a value typed into the picker's text field before getValue
            // reads it. Without a picker (view not yet created), the last stored duration is
            // returned.
            pickerMilliseconds.clearFocus();
            duration = pickerMilliseconds.getValue() * STEP_DURATION;
        }
        return duration;
    }


    public boolean getApplyAll() {
        if (chkApplyAll != null) {
            return chkApplyAll.isChecked();
        }
        else {
            return false;
        }

    }

}
