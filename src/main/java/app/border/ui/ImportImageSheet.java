/*
 * Shows a dialog with three rows that report choice 0, 1 or 2 to an ImageChoiceListener and then
 * close. newInstance supplies the listener and a vertical offset. onResume docks the window full
 * width at the bottom and raises it by the offset when the offset is positive.
 */
package app.border.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.editor.IdResources;
import app.editor.LayoutIds;

public class ImportImageSheet extends DialogFragment {
    private ImageChoiceListener choiceListener;
    private int offsetY = 0;
    private Activity activity;
    private View rootView;

    public ImportImageSheet() {
    }

    /**
     * Values go into fields rather than arguments, so an instance made with the public constructor
     * has no listener and no offset.
     */
    public static ImportImageSheet newInstance(int i, ImageChoiceListener importImageListener) {
        ImportImageSheet importImageBottomSheet = new ImportImageSheet();
        importImageBottomSheet.choiceListener = importImageListener;
        importImageBottomSheet.offsetY = i;
        return importImageBottomSheet;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.i("BottomSheetImportImage", "onCreateView");
        this.activity = getActivity();
        // If the view is created again, the root view is reused and the click listeners are simply
        // set again.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(LayoutIds.importImageSheet, viewGroup, false);
        }
        ImportImageSheet bottomSheet = this;
        this.rootView.findViewById(IdResources.firstChoiceRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener the row still closes the sheet.
                if (choiceListener != null) {
                    choiceListener.onChoice(0);
                }
                bottomSheet.dismiss();
            }
        });
        this.rootView.findViewById(IdResources.imageSecondChoiceRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choiceListener != null) {
                    choiceListener.onChoice(1);
                }
                bottomSheet.dismiss();
            }
        });
        this.rootView.findViewById(IdResources.sharedExtraChoiceRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choiceListener != null) {
                    choiceListener.onChoice(2);
                }
                bottomSheet.dismiss();
            }
        });
        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; gravity 80 is Gravity.BOTTOM.
        getDialog().getWindow().setLayout(-1, -2);
        getDialog().getWindow().setGravity(80);
        if (this.offsetY > 0) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            // With bottom gravity, y moves the window up from the bottom edge by offsetY pixels.
            attributes.y = this.offsetY;
            getDialog().getWindow().setAttributes(attributes);
        }
    }

    public interface ImageChoiceListener {
        void onChoice(int choice);
    }
}
