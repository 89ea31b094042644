/*
 * Shows a number picker for choosing a duration in 100 ms steps from 100 to 20000 ms, along with a
 * checkbox. newInstance stores the starting duration, and onCreateView inflates the layout once
 * and wires up the picker. The picker's listener keeps durationMs in step with the selection.
 * Callers read the result through getDuration and isChecked, which return the stored duration and
 * false before any views exist.
 */
package app.editor;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.Fragment;

import app.util.UiHelper;

public class DurationPickerFragment extends Fragment {

    private View rootView;
    private int durationMs=1500;
    private NumberPicker picker;
    private Activity activity;
    public AppCompatCheckBox checkBox;

    /**
     * Builds the 200 labels "100" to "20000": index i shows (i+1)*100, so picker value v (1..200)
     * displays index v-1, that is, v*100 ms.
     */
    private static String[] buildLabels(){
        String[] result = new String[200];

        for (int i = 0; i<200; i++){
            String text = Integer.toString((i+1)*100);
            result[i] = text;
        }
        return result;
    }


    private void setupViews()  {
        picker = (NumberPicker)rootView.findViewById(IdResources.numberPicker);
        String[] pickerValues = buildLabels();
        picker.setDisplayedValues(pickerValues);
        picker.setMinValue(1);
        picker.setMaxValue(200);

        // Integer division maps milliseconds to a picker value: 1500 gives 15, and 1550 also gives
        // 15, which is shown as "1500".
        int selectedValue = durationMs/100;
        picker.setValue(selectedValue);

        UiHelper.setNumericInput(picker);

        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                durationMs = newVal*100;
            }
        });

        checkBox = (AppCompatCheckBox)rootView.findViewById(IdResources.checkBox);
    }

    public static DurationPickerFragment newInstance(int durationMs){
        DurationPickerFragment fragment = new DurationPickerFragment();
        fragment.durationMs = durationMs;
        fragment.rootView = null; // set to null so it initializes views
        return fragment;
    }

    public boolean isChecked(){
        if (checkBox!=null){
            return checkBox.isChecked();
        }
        return false;
    }

    public int getDuration(){
        if (picker!=null){
            // Clearing focus lets the picker take in a value still being typed before getValue is
            // read; the result is again value*100.
            picker.clearFocus();
            durationMs = picker.getValue()*100;
        }
        return durationMs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();

        // The inflated view is kept and reused, so a later onCreateView returns the same view with
        // its current picker state instead of resetting it to durationMs.
        if (rootView == null){
            rootView = inflater.inflate(LayoutIds.durationPicker, container, false);
            setupViews();
        }
        return rootView;
    }

}
