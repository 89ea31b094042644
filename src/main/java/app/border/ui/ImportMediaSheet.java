/*
 * Shows a dialog whose rows each report a fixed choice number, 0 through 6, to a
 * MediaChoiceListener and then close. The row for choice 4 is wired only when RemoteConfigHelper's
 * check on the activity returns true and is hidden otherwise, so listeners cannot count on every
 * number arriving. newInstance supplies the listener and a vertical offset. onResume docks the
 * window full width at the bottom and raises it by the offset when the offset is positive.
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

import app.analytics2.RemoteConfigHelper;

public class ImportMediaSheet extends DialogFragment {
    private MediaChoiceListener choiceListener;
    private int offsetY = 0;
    private Activity activity;
    private View rootView;

    public ImportMediaSheet() {
    }

    /**
     * Fields are set directly, so only instances made here have a listener and an offset.
     */
    public static ImportMediaSheet newInstance(int i, MediaChoiceListener importMediaListener) {
        ImportMediaSheet importMediaBottomSheet = new ImportMediaSheet();
        importMediaBottomSheet.choiceListener = importMediaListener;
        importMediaBottomSheet.offsetY = i;
        return importMediaBottomSheet;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Log.i("BottomSheetImportMedia", "onCreateView");
        this.activity = getActivity();
        // Reused when the view is created again; listeners are reassigned each time.
        if (this.rootView == null) {
            this.rootView = layoutInflater.inflate(LayoutIds.importMediaSheet, viewGroup, false);
        }

        ImportMediaSheet bottomSheet = this;

        // Numbers follow the row order of this sheet, so the shared extra row reports 5 here but 2
        // in ImportImageSheet; a listener must not treat the two numberings as one.
        this.rootView.findViewById(IdResources.firstChoiceRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choiceListener != null) {
                    choiceListener.onChoice(0);
                }
                bottomSheet.dismiss();
            }
        });
        this.rootView.findViewById(IdResources.mediaSecondChoiceRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choiceListener != null) {
                    choiceListener.onChoice(1);
                }
                bottomSheet.dismiss();
            }
        });
        this.rootView.findViewById(IdResources.mediaThirdChoiceRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choiceListener != null) {
                    choiceListener.onChoice(2);
                }
                bottomSheet.dismiss();
            }
        });
        this.rootView.findViewById(IdResources.mediaFourthChoiceRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choiceListener != null) {
                    choiceListener.onChoice(3);
                }
                bottomSheet.dismiss();
            }
        });
        // Uses the activity captured above; when the check is false the row is removed from the
        // layout, so choice 4 cannot be sent.
        if (RemoteConfigHelper.isVlipsyEnabled(activity)) {
            this.rootView.findViewById(IdResources.mediaRemoteChoiceRow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (choiceListener != null) {
                        choiceListener.onChoice(4);
                    }
                    bottomSheet.dismiss();
                }
            });
        } else {
            this.rootView.findViewById(IdResources.mediaRemoteChoiceRow).setVisibility(View.GONE);
        }
        this.rootView.findViewById(IdResources.sharedExtraChoiceRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choiceListener != null) {
                    choiceListener.onChoice(5);
                }
                bottomSheet.dismiss();
            }
        });
        this.rootView.findViewById(IdResources.mediaLastChoiceRow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (choiceListener != null) {
                    choiceListener.onChoice(6);
                }
                bottomSheet.dismiss();
            }
        });
        return this.rootView;
    }

    public void onResume() {
        super.onResume();
        // Same window setup as ImportImageSheet: full width, wrap-content height and bottom
        // gravity (80).
        getDialog().getWindow().setLayout(-1, -2);
        getDialog().getWindow().setGravity(80);
        if (this.offsetY > 0) {
            WindowManager.LayoutParams attributes = getDialog().getWindow().getAttributes();
            // y lifts the window above the bottom edge by offsetY pixels; an offset of zero or
            // less keeps it flush.
            attributes.y = this.offsetY;
            getDialog().getWindow().setAttributes(attributes);
        }
    }

    /**
     * Called from click handlers on the main thread; implementations receive 0 to 6, and 4 arrives
     * only when its row is shown.
     */
    public interface MediaChoiceListener {
        void onChoice(int choice);
    }
}
