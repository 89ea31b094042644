/*
 * A bottom-anchored dialog fragment that offers two import choices and reports the chosen one to a
 * listener as an option code before closing. newInstance stores the listener and an optional
 * vertical offset, onCreateView wires the buttons, and onResume sizes and places the window each
 * time the fragment resumes.
 */
package app.border.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import app.editor.IdResources;
import app.editor.LayoutIds;

public class ImportVideoSheet extends DialogFragment {

    public interface ImportOptionListener {
        void onOptionSelected(int option);
    }

    private int yOffset = 0;
    private Activity activity;
    private ImportOptionListener listener;
    private View view;

    /**
     * Stores both values straight into fields; a null listener is allowed, and then the buttons
     * only dismiss.
     */
    public static ImportVideoSheet newInstance(int yOffset, ImportOptionListener listener) {
        ImportVideoSheet myDF = new ImportVideoSheet();
        myDF.listener = listener;
        myDF.yOffset = yOffset;
        return myDF;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ImportVideoSheet x = this;

        final String TAG = "BottomSheetImportVideo";
        Log.i(TAG, "onCreateView");

        activity = getActivity();

        // The inflated view is kept between calls. A reused view is first detached from its old
        // parent, because a view already in a hierarchy cannot be added to another.
        if (view == null) {
            view = inflater.inflate(LayoutIds.bottom_sheet_import_video, container, false);
        } else if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }

        view.findViewById(IdResources.import_first_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    // The first button reports code 0 and the second code 2; no other code is
                    // sent.
                    listener.onOptionSelected(0);
                }
                x.dismiss();
            }
        });

        view.findViewById(IdResources.import_second_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOptionSelected(2);
                }
                x.dismiss();
            }
        });
        return view;
    }

    public void onResume() {
        super.onResume();
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the sheet spans the screen
        // width and is as tall as its content.
        getDialog().getWindow().setLayout(-1, -2);
        getDialog().getWindow().setGravity(Gravity.BOTTOM);

        // With bottom gravity, y lifts the window that many pixels above the bottom edge; a zero
        // or negative offset leaves it flush.
        if (yOffset > 0) {

            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.y = yOffset;
            getDialog().getWindow().setAttributes(params);
        }
    }
}
