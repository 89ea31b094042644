/*
 * Shows a dialog for choosing the output format (video or gif) and the aspect ratio stored in the
 * shared MemeData. The dialog starts from MemeData's values. Its radio listeners keep one button
 * per group checked by unchecking the others by hand, and store the choice in static fields. Only
 * the OK button writes those fields back to MemeData, then caps the size for gif output and calls
 * the listener if the ratio index changed. Cancel leaves MemeData unchanged, and the static fields
 * are reset at the next makeFormatDialog call.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.obletix.data.MemeData;

import java.util.ArrayList;

public class FormatDialogMaker {

    /**
     * Called after OK, and only when the ratio index differs from the value stored before.
     */
    public interface RatioChangedListener {
        public void ratioHasChanged();
    }



	/**
	 * Ordered so that each button's position equals the ratio index its listener stores.
	 * clearAllExcpet walks this list to uncheck the other ratios.
	 */
	private static ArrayList<RadioButton> ratioRadios;


    /**
     * Pending choices shared between makeFormatDialog and its listeners. inputFormat is the
     * caller's format and is passed to MemeData.setFormat together with the chosen output format.
     */
    static int outputFormat, inputFormat, ratioIndex;

    public static void makeFormatDialog(Activity activity, int format, final RatioChangedListener ratioChangedListener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).create();

        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_format_02, null);

        final MemeData memeData = MemeData.getMemeData(false);

        final RadioButton radioVideo = (RadioButton) dialogView.findViewById(R.id.radioVideo );
        final RadioButton radioGif = (RadioButton) dialogView.findViewById(R.id.radioGif );

        // Reset on each call, so choices left from a cancelled dialog are dropped.
        inputFormat = format;
        outputFormat = memeData.getFormat();
        ratioIndex = memeData.ratioIndex;

        // format 0 is video, format 1 is gif
        if (memeData.getFormat() == 0) {
            radioVideo.setChecked(true);
            radioGif.setChecked(false);
        }
        else {
            radioVideo.setChecked(false);
            radioGif.setChecked(true);
        }

        // Each format button unchecks the other by hand. Only a change to checked updates
        // outputFormat; uncheck events are ignored.
        radioVideo.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioGif.setChecked(false);
                    outputFormat = 0;
                }
            }
        });

        radioGif.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    radioVideo.setChecked(false);
                    outputFormat = 1;
                }
            }
        });


        final RadioButton radio169 = (RadioButton) dialogView.findViewById(R.id.radio169 );
        final RadioButton fradio43 = (RadioButton) dialogView.findViewById(R.id.radio43 );
        final RadioButton radio11 = (RadioButton) dialogView.findViewById(R.id.radio11 );
        final RadioButton radio34 = (RadioButton) dialogView.findViewById(R.id.radio34 );
        final RadioButton radio916 = (RadioButton) dialogView.findViewById(R.id.radio916 );

        final RadioButton radioBiggest = (RadioButton) dialogView.findViewById(R.id.radioBiggest );

        // Rebuilt on every call, so clearAllExcpet works on this dialog's buttons and not on those
        // of an earlier dialog.
        ratioRadios = new ArrayList<RadioButton>();
        ratioRadios.add(fradio43);
        ratioRadios.add(radio169);
        ratioRadios.add(radio11);
        ratioRadios.add(radio34);
        ratioRadios.add(radio916);
        ratioRadios.add(radioBiggest);


		// memeData.ratioIndex must be 0 to 5, or get throws IndexOutOfBoundsException. This runs
		// before the listeners are attached, so it triggers none of them.
		ratioRadios.get(memeData.ratioIndex).setChecked(true);



        // Each ratio listener unchecks the rest of the group and stores its list position:
        // fradio43 stores 0, radio169 stores 1, and radioBiggest stores 5.
        fradio43.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clearAllExcpet(fradio43);
                    ratioIndex = 0;
                }
            }
        });

        radio169.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clearAllExcpet(radio169);
                    ratioIndex = 1;
                }
            }
        });

        radio11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clearAllExcpet(radio11);
                    ratioIndex = 2;
                }
            }
        });

        radio34.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clearAllExcpet(radio34);
                    ratioIndex = 3;
                }
            }
        });

        radio916.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clearAllExcpet(radio916);
                    ratioIndex = 4;
                }
            }
        });

        radioBiggest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    clearAllExcpet(radioBiggest);
                    ratioIndex = 5;
                }
            }
        });


        dialog.setView(dialogView);

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // setFormat runs before checkAndFixQuality so the cap sees the new format.
                memeData.setFormat(outputFormat, inputFormat);
                int oldRatio = memeData.ratioIndex;
                memeData.ratioIndex = ratioIndex;
                checkAndFixQuality(memeData);
                // ratioChangedListener is called without a null check, so it must be non-null
                // whenever the ratio can change.
                if (oldRatio != ratioIndex) {
                    ratioChangedListener.ratioHasChanged();
                }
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
     * equals skips the button that was just checked. setChecked(false) on the others fires their
     * listeners, which ignore uncheck events.
     */
    private static void clearAllExcpet(RadioButton allowedCheckedButton) {

        for (RadioButton radiobutton : ratioRadios) {
            if (!allowedCheckedButton.equals(radiobutton)) {
                radiobutton.setChecked(false);
            }
        }
    }


    // gif output is limited to size 2
    private static void checkAndFixQuality(MemeData memeData) {
        // Only size 3 is lowered, to 2. Other sizes and video output keep their value.
        if (memeData.getFormat() == 1) {
            if (memeData.size == 3) {
                memeData.size = 2;
            }
        }
    }
}
