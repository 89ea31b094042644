/*
 * Builds a dialog that edits the movement-lock and snapping flags of a CaptionData in place. show
 * inflates the layout, turns the lockX/lockY pair into one of four tile indices, highlights that
 * tile and sets the checkboxes from the current flags. Tile clicks only change lockSelected and
 * the highlight. Nothing is written to captionData until OK, which turns the index back into
 * lockX/lockY, copies the checkbox states and then logs the lock flags through AnalitycsHelper.
 * Cancel leaves captionData as it was.
 */
package com.obletix.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.obletix.data.CaptionData;
import com.obletix.help.AnalitycsHelper;
import com.obletix.videogifmeme.R;

public class CaptionLockDialog {
    static final String LOG_TAG = "CaptionLockDialog";

    /**
     * Background drawables: the colored border marks the selected lock tile and the gray border
     * marks every other tile.
     */
    final int borderGrayRes = R.drawable.view_border_gray;
    final int borderColorRes = R.drawable.view_border_color;
    private Activity activity;
    private CaptionData captionData;
    private ImageView imageLockNone;
    private ImageView imageLockAll;
    private ImageView imageLockVert;
    private ImageView imageLockHori;
    private ImageView[] imagesArray;
    private CheckBox chkLockRotation;
    private CheckBox chkLockWidth;
    private CheckBox chkTextRotSnap;
    private CheckBox chkTextCenterSnap;
    /**
     * Index into imagesArray of the chosen tile; it is the only state carried from tile clicks to
     * the OK handler.
     */
    private int lockSelected = 0;

    public CaptionLockDialog(Activity activity, CaptionData captionData) {
        this.activity = activity;
        this.captionData = captionData;
    }

    /**
     * Static entry point that builds the dialog for this caption and shows it at once.
     */
    public static void makeCaptionLockDialog(Activity activity, CaptionData captionData) {
        CaptionLockDialog captionLockDialog = new CaptionLockDialog(activity, captionData);
        captionLockDialog.show();
    }

    private void show() {
        final AlertDialog dia = new AlertDialog.Builder(activity).create();

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_caption_lock, null);

        dia.setTitle(R.string.movementLock);
        dia.setView(view);

        imageLockNone = (ImageView) view.findViewById(R.id.imageLockNone);
        imageLockAll = (ImageView) view.findViewById(R.id.imageLockAll);
        imageLockVert = (ImageView) view.findViewById(R.id.imageLockVert);
        imageLockHori = (ImageView) view.findViewById(R.id.imageLockHori);

        // The array order gives lockSelected its meaning, so this tile order must match the index
        // mapping used when reading and writing lockX/lockY.
        ImageView[] imagesArray = {imageLockNone, imageLockAll, imageLockVert, imageLockHori};
        // Kept in the field because selectOneViewDeseltOther walks it to gray out the unselected
        // tiles.
        this.imagesArray = imagesArray;
        for (int i = 0; i < imagesArray.length; i++) {
            ImageView imageView = imagesArray[i];
            // Copy of the loop index for the click listener, since an anonymous class can capture
            // only effectively final locals.
            final int finalI = i;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockSelected = finalI;
                    selectOneViewDeseltOther(imageView);
                }
            });
        }

        //check what is seleted (0 = none, 1 = all, 2 = vert, 3 = hor)
        if (captionData.lockX) {
            // lockX alone gives 3, and lockY as well overrides it to 1. So true/true gives 1,
            // false/true gives 2, and false/false keeps the default 0.
            lockSelected = 3;
            if (captionData.lockY) {
                lockSelected = 1;
            }
        } else if (captionData.lockY) {
            lockSelected = 2;
        }

        // Highlights the tile matching the current flags before the dialog appears.
        selectOneViewDeseltOther(imagesArray[lockSelected]);

        chkLockRotation = (CheckBox) view.findViewById(R.id.chkLockRotation);
        chkLockWidth = (CheckBox) view.findViewById(R.id.chkLockWidth);
        chkTextRotSnap = (CheckBox) view.findViewById(R.id.chkTextRotSnap);
        chkTextCenterSnap = (CheckBox) view.findViewById(R.id.chkTextCenterSnap);

        // Boxes are only ever checked here, never cleared, so each starts in its layout default
        // when its flag is false.
        if (captionData.lockRotation) {
            chkLockRotation.setChecked(true);
        }
        if (captionData.lockWidth) {
            chkLockWidth.setChecked(true);
        }

        chkTextRotSnap.setChecked(captionData.rotationSnapp);
        chkTextCenterSnap.setChecked(captionData.centerSnap);

        dia.setButton(AlertDialog.BUTTON_POSITIVE, activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both flags are cleared first so that index 0 (no lock) needs no branch of its
                // own.
                captionData.lockX = false;
                captionData.lockY = false;

                if (lockSelected == 1) {
                    captionData.lockX = true;
                    captionData.lockY = true;
                } else if (lockSelected == 2) {
                    captionData.lockX = false;
                    captionData.lockY = true;
                } else if (lockSelected == 3) {
                    captionData.lockX = true;
                    captionData.lockY = false;
                }

                // Checkbox states are copied across whether or not the user touched them,
                // overwriting the previous values.
                captionData.lockRotation = chkLockRotation.isChecked();
                captionData.lockWidth = chkLockWidth.isChecked();
                captionData.rotationSnapp = chkTextRotSnap.isChecked();
                captionData.centerSnap = chkTextCenterSnap.isChecked();

                // Runs after the fields are written, so the events report the saved values.
                logAnalitycs();
            }
        });

        // Empty handler: the dialog just closes, and captionData keeps the values it had before.
        dia.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dia.show();

    }

    /**
     * Sends one event for each of the four lock flags, with the value rendered as "true" or
     * "false". The two snap flags are not reported.
     */
    private void logAnalitycs() {
        String strVal = Boolean.valueOf(captionData.lockX).toString();
        AnalitycsHelper.trackEvent(activity, "CaptionData", "lock x", strVal);

        strVal = Boolean.valueOf(captionData.lockY).toString();
        AnalitycsHelper.trackEvent(activity, "CaptionData", "lock y", strVal);

        strVal = Boolean.valueOf(captionData.lockRotation).toString();
        AnalitycsHelper.trackEvent(activity, "CaptionData", "lock rotation", strVal);

        strVal = Boolean.valueOf(captionData.lockWidth).toString();
        AnalitycsHelper.trackEvent(activity, "CaptionData", "lock width", strVal);
    }

    /**
     * Gives img the colored border and every other tile in imagesArray the gray one. Because it
     * compares with equals, exactly one tile ends up colored when img is in the array.
     */
    private void selectOneViewDeseltOther(ImageView img) {
        img.setBackgroundResource(borderColorRes);

        for (int i = 0; i < imagesArray.length; i++) {
            ImageView image = imagesArray[i];

            if (!image.equals(img)) {
                image.setBackgroundResource(borderGrayRes);
            }
        }
    }

}
