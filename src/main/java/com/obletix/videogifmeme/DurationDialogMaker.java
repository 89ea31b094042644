/*
 * Shows a dialog with a NumberPicker for a duration from 0 to 20000 ms in 100 ms steps. The
 * picker's value is a step index shown through labels from getDurationValues. OK sends the index
 * times the step to the listener, and Cancel does nothing.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import app.util.UiHelper;

public class DurationDialogMaker {
    private static final String LOG_TAG = "DurationDialogMaker";

    /**
     * The picker holds a step index, and index × STEP_DURATION gives milliseconds, so index 200
     * means 20000 ms.
     */
    private static final int STEP_DURATION = 100;
    private static final int MIN_DURATION = 0;
    private static final int MAX_DURATION = 200;


    public static void makeTimeDialog(final Activity activity, final DurationDialogListener listener, int previousDuration) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final AlertDialog alertDialog = builder.create();
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_duration, null);
        final NumberPicker pickerMilliseconds = (NumberPicker) view.findViewById(R.id.pickerMilliseconds);

        String[] stringDurationArray = getDurationValues();

        pickerMilliseconds.setDisplayedValues(stringDurationArray);
        pickerMilliseconds.setMinValue(MIN_DURATION);
        pickerMilliseconds.setMaxValue(MAX_DURATION);
        // Integer division rounds down to a whole step, e.g. 1250 ms gives index 12 and shows
        // 1200.
        pickerMilliseconds.setValue(previousDuration / STEP_DURATION);

        UiHelper.setNumericInput(pickerMilliseconds);

        alertDialog.setView(view);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus commits any number typed into the picker before getValue
                        // reads it.
                        pickerMilliseconds.clearFocus();
                        // For example index 35 is reported as 3500 ms.
                        int durationValue = pickerMilliseconds.getValue() * STEP_DURATION;
                        listener.onTimeDialogClicked(durationValue);
                    }

                });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Do nothing.
                    }
                });
        alertDialog.show();
    }

    /**
     * Receives the chosen duration in milliseconds, and only when OK is pressed.
     */
    public interface DurationDialogListener {
        void onTimeDialogClicked(int durationValue);
    }

    private static String[] getDurationValues() {
        // Needs exactly max − min + 1 labels, 201 here, one for each index; entry i reads i × 100,
        // from "0" to "20000".
        String[] returnStringArray = new String[MAX_DURATION + MIN_DURATION +1];
        for (int i = 0; i < returnStringArray.length; i++) {
            int numb = i * STEP_DURATION;
            String string = Integer.toString(numb);
            returnStringArray[i] = string;
        }

        return returnStringArray;
    }

}
