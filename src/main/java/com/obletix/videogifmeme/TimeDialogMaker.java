/*
 * Builds and shows an AlertDialog with number pickers for a duration. It starts from a value in
 * milliseconds and reports the picked value, also in milliseconds, to TimeDialogListener when OK
 * is pressed. With allowHours the pickers show hours, minutes and seconds; without it they show
 * minutes, seconds and hundredths.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class TimeDialogMaker {

    public interface TimeDialogListener {
        void onTimeDialogClicked(int value);
    }

    public static void makeTimeDialog(final Activity activity, final TimeDialogListener listener, final int timeMillis, boolean allowHours) {

        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();

        LayoutInflater inflater = activity.getLayoutInflater();
        final View picker = inflater.inflate(R.layout.dialog_time_03, null);

        // The millisecond part is rounded to hundredths, and rounding can reach 100, which carries
        // into the seconds. For example, 65996 ms gives 996 ms, rounded to 100 hundredths, so
        // hundredths 0 and 66 seconds, shown as 1 min 6 s.
        int h = timeMillis % 1000;
        int hundredths = Math.round((float) h / 10f);
        int timeSeconds = (int) (timeMillis / 1000);
        if (hundredths >= 100) {
            hundredths -= 100;
            timeSeconds++;
        }
        int minutes = 0;
        int seconds = timeSeconds;
        if (seconds >= 60) {
            minutes = timeSeconds / 60;
            seconds = timeSeconds - (minutes * 60);
        }

        int hours = 0;
        // Minutes fold into hours only when hours are shown. For example, 3725340 ms gives 34
        // hundredths and 3725 s, which is 62 min 5 s and then 1 h 2 min 5 s.
        if (allowHours && minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes - (hours * 60);
        }


        final NumberPicker pickerHours = (NumberPicker) picker.findViewById(R.id.pickerHours);
        pickerHours.setMinValue(0);
        pickerHours.setMaxValue(23);
        pickerHours.setValue(hours);

        final NumberPicker pickerMinute = (NumberPicker) picker.findViewById(R.id.pickerMinute);
        pickerMinute.setMinValue(0);
        pickerMinute.setMaxValue(59);
        pickerMinute.setValue(minutes);

        final NumberPicker pickerSecond = (NumberPicker) picker.findViewById(R.id.pickerSecond);
        pickerSecond.setMinValue(0);
        pickerSecond.setMaxValue(59);
        pickerSecond.setValue(seconds);

        final NumberPicker pickerHundredth = (NumberPicker) picker.findViewById(R.id.pickerHundredth);
        pickerHundredth.setMinValue(0);
        pickerHundredth.setMaxValue(99);
        pickerHundredth.setValue(hundredths);

        final LinearLayout linearHundredth = (LinearLayout) picker.findViewById(R.id.linearHundredth);
        LinearLayout linearHours = (LinearLayout) picker.findViewById(R.id.linearHours);

        // Hours and hundredths are never shown together. The hidden picker still holds its
        // starting value and is still added to the total on OK.
        if (allowHours) {
            linearHundredth.setVisibility(View.GONE);
            linearHours.setVisibility(View.VISIBLE);
        } else {
            linearHundredth.setVisibility(View.VISIBLE);
            linearHours.setVisibility(View.GONE);
        }

        alertDialog.setView(picker);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing focus makes a picker commit a number still being typed into its
                        // text field, so getValue returns it.
                        pickerHours.clearFocus();
                        pickerMinute.clearFocus();
                        pickerSecond.clearFocus();
                        pickerHundredth.clearFocus();
                        int hours = pickerHours.getValue();
                        int minutes = pickerMinute.getValue();
                        int seconds = pickerSecond.getValue();
                        int hundredths = pickerHundredth.getValue();
                        // Hundredths count as 10 ms each. At the pickers' maximums the sum is
                        // 86399990, well inside int range.
                        int finalMillis = hundredths * 10 + seconds * 1000 + minutes*60*1000 + hours*60*60*1000;
                        listener.onTimeDialogClicked(finalMillis);
                    }
                });
        // Cancel only closes the dialog; the listener is not called.
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });

        alertDialog.show();

    }


}
