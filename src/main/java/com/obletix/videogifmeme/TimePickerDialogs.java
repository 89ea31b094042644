/*
 * Shows a modal dialog for editing a duration in milliseconds as hours, minutes, seconds and
 * centiseconds on four NumberPickers. The incoming value is rounded to whole centiseconds and
 * split into fields before the pickers are filled. On the positive button the fields are
 * recombined into milliseconds and passed to TimeSetListener. The showHour flag decides whether
 * minutes overflow into hours and which of two layout groups is visible.
 */
package com.obletix.videogifmeme;

import app.border.ui.DialogUtils;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public abstract class TimePickerDialogs {

    /**
     * Receives the confirmed duration in milliseconds, always a multiple of 10 because it is built
     * from centiseconds.
     */
    public static interface TimeSetListener {
        public void onTimeSet(int millis);
    }

    public static void showTimePicker(Activity context, final TimeSetListener listener, int millis, boolean showHour) {

        AlertDialog builder = DialogUtils.createDialog(context);

        LayoutInflater layoutInflater = context.getLayoutInflater();
        final View view = layoutInflater.inflate(LayoutIds.timePickerDialog, null);

        // Rounds half-up to the nearest 10 ms for non-negative input, e.g. 1234 becomes 1230 and
        // 1235 becomes 1240, since the smallest picker unit is a centisecond.
        millis = (millis + 5) / 10 * 10;
        int ms1 = millis % 1000;
        int centiseconds = ms1 / 10;

        int seconds = millis / 1000;
        int minutes = 0;
        int hours = 0;
        // Splits whole seconds into minutes and seconds, e.g. 3725 s gives 62 min 5 s; with
        // showHour the next step turns that into 1 h 2 min 5 s, otherwise minutes keep the full
        // count.
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        if (showHour && minutes >= 60) {
            hours = minutes / 60;
            minutes -= hours * 60;
        }

        final NumberPicker hourPicker = (NumberPicker) view.findViewById(IdResources.hourPicker);
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setValue(hours);
        final NumberPicker minutePicker = (NumberPicker) view.findViewById(IdResources.minutePicker);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setValue(minutes);
        final NumberPicker secondPicker = (NumberPicker) view.findViewById(IdResources.secondPicker);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(59);
        secondPicker.setValue(seconds);
        final NumberPicker centisecondPicker = (NumberPicker) view.findViewById(IdResources.centisecondPicker);
        centisecondPicker.setMinValue(0);
        centisecondPicker.setMaxValue(99);
        centisecondPicker.setValue(centiseconds);

        LinearLayout durationHoursLayout = (LinearLayout) view.findViewById(IdResources.durationHoursLayout);
        LinearLayout durationLayout = (LinearLayout) view.findViewById(IdResources.durationLayout);

        // With showHour the group with id durationHoursLayout is hidden and durationLayout is
        // shown; without it the reverse.
        if (showHour) {
            durationHoursLayout.setVisibility(View.GONE);
            durationLayout.setVisibility(View.VISIBLE);
        } else {
            durationHoursLayout.setVisibility(View.VISIBLE);
            durationLayout.setVisibility(View.GONE);
        }

        builder.setView(view);

        builder.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(StringIds.positiveLabel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clearing focus makes a picker commit a value still being typed into its text
                // field, so the getValue calls below see it.
                hourPicker.clearFocus();
                minutePicker.clearFocus();
                secondPicker.clearFocus();
                centisecondPicker.clearFocus();

                int theHours = hourPicker.getValue();
                int theMinutes = minutePicker.getValue();
                int theSeconds = secondPicker.getValue();
                int theCentiseconds = centisecondPicker.getValue();

                // Recombines the fields, e.g. 1 h 2 min 5 s 23 cs gives 3600000 + 120000 + 5000 +
                // 230 = 3725230 ms.
                int ms = theHours * 60 * 60 * 1000 + theMinutes * 60 * 1000 + theSeconds * 1000 + theCentiseconds * 10;

                listener.onTimeSet(ms);
            }
        });

        // The empty handler only gives the button a label; pressing it just closes the dialog.
        builder.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(StringIds.negativeLabel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        builder.show();
    }
}
