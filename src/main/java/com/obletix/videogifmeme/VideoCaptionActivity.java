/*
 * Hosts the screen where captions and stickers are placed over frames of a video, with a two-thumb
 * range bar setting each element's start and end time. Moving a thumb or picking a time converts
 * between a percent of the duration and milliseconds, writes the value into the selected element's
 * timing, and has a worker thread extract that frame with ffmpeg. Only the newest request for each
 * thumb shows its frame, and queued seeks are replayed from onSeekFinished. Edits live in a
 * CaptionPanel and are copied into the shared EditorConfig before the render screen opens or when
 * the activity is destroyed. Sticker images come from the camera, the gallery or a Pixabay search
 * and pass through copy, downscale, crop and eraser steps. A polling thread refreshes the preview
 * once a second while the user types.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics2.AnalyticsHelper;
import callbacks.CaptionPanelListener;
import callbacks.HostDialog;
import app.border.callback.PresetSaveHandler;
import app.callback.BooleanCallback;
import colorpick.ColorApplyHub;
import app.prefs.ActivityLauncher;
import app.editor.ColorRes;
import app.editor.FontCache;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.ReturnToMainDialog;
import app.editor.StringIds;
import app.editor.WorkPaths;
import crop.CropResult;
import app.border.ui.BorderColorDialog;
import app.border.ui.ColorPickerDialogFragment;
import app.border.ui.DialogUtils;
import app.border.ui.ImportImageSheet;
import app.border.ui.OptionPickerDialog;
import app.border.ui.TextSettingsDialog;
import app.border.ui.ToggleDialogs;
import ffmpeg.FfmpegRunner;
import app.caption.FontRegistry;
import app.action.ActionHub;
import app.device.DeviceInfo;
import app.color.store.EditorConfig;
import app.color.store.Layer;
import app.color.store.Offset;
import app.color.store.OverlayElement;
import app.color.store.ScreenDimensionCache;
import app.color.store.Vector2;
import app.analytics.CaptionBitmapLoader;
import ffmpeg.FfmpegExecutor;
import stickeredit.StickerEditor;
import app.pending.Sticker;
import app.pending.StickerImage;
import app.pending.StickerUtils;
import app.util.AppUtils;
import app.util.BitmapUtils;
import util.CropHelper;
import app.util.EventLogger;
import app.util.FileHelper;
import app.util.FilePicker;
import app.util.FileUtil;
import app.util.FlagChecker;
import app.util.LicenseChecker;
import app.util.Prefs;
import app.util.StoragePermission;
import app.util.UiHelper;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obletix.help.FileHelperV2;
import com.obletix.pixabay.ui.PixabaySearchActivity;
import com.obletix.sticker.ui.StickerActivity03;
import com.obletix.sticker.ui.StickerEraserActivity04;



import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;

/**
 * Screen controller: it listens for clicks on its own buttons, receives sticker-load results,
 * dialog results and preset saves, and receives caption and sticker selection events from the
 * CaptionPanel it registers with in initViews.
 */
public class VideoCaptionActivity extends ZomboVgmBannerActivity implements View.OnClickListener,
        CaptionBitmapLoader.CaptionCallback,
        HostDialog,
        PresetSaveHandler,
        CaptionPanelListener {
    private Activity activity;
    private RelativeLayout startTimeLayout;
    private RelativeLayout timeRow;
    private RelativeLayout addCaptionLayout;
    private LinearLayout nextButton;
    private LinearLayout addCaptionButton;
    private LinearLayout stickerButton;
    private LinearLayout addImageButton;
    private ImageButton lockButton;
    private ImageButton colorButton;
    private ImageButton textSettingsButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView hintText;
    private TextView templateLabel1;
    private TextView templateLabel2;
    private EditText captionEditText;
    private CaptionPanel captionPanel;
    private ProgressBar progressBar;
    private FrameLayout previewFrame;
    private FirebaseAnalytics analytics;
    private LinearLayout captionControls;
    private LinearLayout stickerControls;
    private RangeSeekBar rangeSeekBar;
    /**
     * When true, onDestroy writes the panel's captions and stickers back into memeData.
     * restartWithTemplate clears it so the freshly reset config is not overwritten as the old
     * instance finishes.
     */
    private boolean captionsDirty = true;
    private EditorConfig memeData;
    private OverlayElement currentDraftCaption;
    private OverlayElement defaultCaption;
    /**
     * Result of the license check in onCreate. When it is false, no views are set up, and onPause,
     * onResume and onDestroy skip all of their editor work.
     */
    private boolean isReady;
    /**
     * Stays false until the first frame has been shown and the caption bounds reset. onClick
     * ignores every button until then, and waitForReadyThenAddSticker polls this flag.
     */
    private boolean readyToEdit = false;
    private boolean captionEditMode = false;
    private long lastSeekTime = -1;
    /**
     * Time of the frame currently shown, so requestFrameAtTime can skip re-extracting the same
     * time when no seek is running.
     */
    private int lastFrameTime = -1;
    /**
     * Set to -1 and never read or changed in the shown code.
     */
    private int pendingFrameTime = -1;
    private String videoPath;
    private int videoDuration;
    private String outputDir;
    private boolean isResumed;
    /**
     * Start-thumb time queued while another extraction was running; -1 means nothing is queued.
     * onSeekFinished clears it once that time is delivered and otherwise re-requests it.
     */
    private int pendingStartSeek = -1;
    /**
     * End-thumb counterpart of pendingStartSeek, with the same -1 meaning nothing is queued.
     */
    private int pendingEndSeek = -1;
    private CaptionUpdateThread captionThread = null;
    private boolean isStickerEditing;
    private SeekBar transparencySeekBar;
    private ImageButton deleteStickerButton;
    private ImageButton editStickerButton;
    private boolean isSeeking;
    /**
     * Thumb the range listener last acted on: 0 for start, 1 for end, -1 before any move.
     */
    int activeSeekThumb = -1;
    /**
     * Last min value seen from the range bar, kept in the bar's 0..100 scale and compared against
     * in the listener to tell which thumb moved.
     */
    private int startBoundMs = 0;
    /**
     * Last max value seen from the range bar, in the same 0..100 scale. It starts at 100 so the
     * untouched end thumb does not count as a change.
     */
    private int endBoundPercent = 100;
    /**
     * Start time of the newest start-thumb extraction. An extraction thread only delivers its
     * frame if its own startedAt still equals this, so older threads drop their results.
     */
    private long startSeekStartedAt = 0;
    private long endSeekStartedAt = 0;
    /**
     * Thumb whose time the picker dialog is editing: 0 for start, 1 for end. Set in showTimeDialog
     * and read by timeDialogListener.
     */
    private int activeThumb = 0;
    /**
     * Set just before the first frame request. The next onSeekFinished consumes it and runs the
     * one-time setup that makes the editor ready.
     */
    private boolean pendingFirstFrame = false;
    private boolean isTemplate;
    /**
     * Id of the sticker currently being edited, or -1 when none. Set through onCaptionRemoved and
     * reset in addNewCaption.
     */
    private long selectedStickerId = -1;
    /**
     * Camera capture file made in captureImage. handleCameraResult reads it, and deleteTempFile
     * removes it after the cropper has been launched.
     */
    private File cropTempFile;
    private boolean showFirstUseTip;
    /**
     * Start and end, in milliseconds, of the element being timed. They are refreshed from
     * getCurrentTiming before the picker opens and then used to keep the start no later than the
     * end.
     */
    private int captionStartMs;
    private int captionEndMs;
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // A hardware or soft Enter key counts the same as the keyboard's Done action.
            boolean isEnter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            if (view.equals(captionEditText) && (actionId == EditorInfo.IME_ACTION_DONE || isEnter)) {
                // Commits the typed text to the selected caption, or to the draft caption, without
                // leaving edit mode.
                updatePreview(false);
                try {
                    UiHelper.hideKeyboard(activity, view);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Returning false lets the editor still run its default action handling after the
            // preview is updated.
            return false;
        }
    };
    private RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minValue, Object maxValue) {
            // A bar that is no longer pressed marks the final value of a drag. requestFrameAtTime
            // then stops any running extraction and starts a fresh one, while values arriving
            // mid-drag are only queued.
            boolean isUser = !bar.isPressed();
            int picked = -1;
            int newVal = 0;
            // Works out which thumb moved by comparing against the cached values. If both changed
            // in one callback, the end thumb wins because it is checked second.
            if (startBoundMs != (Integer) minValue) {
                startBoundMs = (Integer) minValue;
                activeSeekThumb = 0;
                newVal = startBoundMs;
                picked = 0;
            }
            if (endBoundPercent != (Integer) maxValue) {
                endBoundPercent = (Integer) maxValue;
                activeSeekThumb = 1;
                newVal = endBoundPercent;
                picked = 1;
            }
            // Converts the bar's 0..100 value to milliseconds; for example, a 20000 ms video at 25
            // gives 20000 / 100 * 25 = 5000 ms, shown as 5.00 seconds. When neither thumb changed,
            // newVal stays 0, picked stays -1, and the frame request below reuses the stored time
            // of the last active thumb.
            float msVal = videoDuration / 100.0F * newVal;
            String timeString = AppUtils.formatSeconds(msVal / 1000.0F);
            // The Offset returned belongs to the selected sticker, selected caption or draft
            // caption, so assigning its start or end changes that element's timing directly.
            Offset t = getCurrentTiming();
            if (picked == 0) {
                captionStartMs = (int) msVal;
                startTimeText.setText(timeString);
                rangeSeekBar.invalidate();
                activeSeekThumb = picked;
                t.start = captionStartMs;
            } else if (picked == 1) {
                captionEndMs = (int) msVal;
                endTimeText.setText(timeString);
                rangeSeekBar.invalidate();
                activeSeekThumb = picked;
                t.end = captionEndMs;
            }
            // A frame is requested for whichever thumb is active, so the preview shows the frame
            // at that caption boundary.
            if (activeSeekThumb == 0) {
                requestFrameAtTime(captionStartMs, activeSeekThumb, isUser);
            } else if (activeSeekThumb == 1) {
                requestFrameAtTime(captionEndMs, activeSeekThumb, isUser);
            }
        }
    };
    /**
     * Passes the confirm/switch dialog's answer on to restartWithTemplate, which rebuilds the
     * config and relaunches the screen.
     */
    BooleanCallback templateCallback = new BooleanCallback() {
        @Override
        public void onResult(boolean result) {
            restartWithTemplate(result);
        }
    };
    TimePickerDialogs.TimeSetListener timeDialogListener = new TimePickerDialogs.TimeSetListener() {
        @Override
        public void onTimeSet(int timePicked) {
            // Clamps the picked time into the video and into the element's range. For example,
            // with a 20000 ms video, a pick of 7500 gives round(37.5) = 38 percent on the bar.
            int picked = timePicked;
            Log.i("VideoCaptionActivity", "onTimeDialogClicked: " + picked);
            if (picked > videoDuration) {
                picked = videoDuration;
            }
            String timeString = AppUtils.formatSeconds(picked / 1000F);
            int selectedPercent = Math.round((float) (picked * 100D / videoDuration));
            if (selectedPercent < 0) {
                selectedPercent = 0;
            }
            if (selectedPercent > 100) {
                selectedPercent = 100;
            }
            Offset t = getCurrentTiming();
            if (activeThumb == 0) {
                // The start may not pass the current end, so a later pick is pulled back to the
                // end time and its label and percent are recomputed.
                if (picked > captionEndMs) {
                    picked = captionEndMs;
                    timeString = AppUtils.formatSeconds(picked / 1000F);
                    selectedPercent = Math.round((float) (picked * 100D / videoDuration));
                }
                captionStartMs = picked;
                startTimeText.setText(timeString);
                rangeSeekBar.setSelectedMinValue(selectedPercent);
                t.start = captionStartMs;
            } else if (activeThumb == 1) {
                // Likewise the end may not come before the start, so an earlier pick is raised to
                // the start time.
                if (picked < captionStartMs) {
                    picked = captionStartMs;
                    timeString = AppUtils.formatSeconds(picked / 1000F);
                    selectedPercent = Math.round((float) (picked * 100D / videoDuration));
                }
                captionEndMs = picked;
                endTimeText.setText(timeString);
                rangeSeekBar.setSelectedMaxValue(selectedPercent);
                t.end = captionEndMs;
            }
            // Always forces a fresh extraction, because a typed time is a final value rather than
            // a drag step.
            requestFrameAtTime(picked, activeThumb, true);
        }
    };
    private ColorApplyHub.ColorCallback pendingCropCallback = null;
    private android.widget.SeekBar.OnSeekBarChangeListener transparencyListener = new android.widget.SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags with a sticker selected change opacity; setProgress calls from
            // updateTransparencySeekBar are skipped.
            if (fromUser && selectedStickerId > -1) {
                Layer sticker = captionPanel.getSticker(selectedStickerId);
                float fProgress = progress;
                // Maps slider progress 0..100 onto opacity 5..100 percent, so a sticker can never
                // be made fully invisible. For example, progress 50 gives round(47.5) + 5 = 53.
                int stickerTransparency = (int) Math.round(fProgress / 100F * 95) + 5;
                sticker.opacityPercent = stickerTransparency;
                Log.i("VideoCaptionActivity", "stickerData.transparency: " + stickerTransparency);
                captionPanel.invalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Skipped while a frame is being extracted. Otherwise it copies the panel's captions and
     * stickers into the shared EditorConfig on a worker thread, then opens the render screen with
     * the same video path on the UI thread.
     */
    private void startCaptionPreview() {
        if (!isSeeking) {
            showProgressDialog();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The render screen reads captions and stickers from this shared config
                    // instance, so the snapshot has to finish before the intent is started below.
                    memeData.undoStack = captionPanel.getCaptionArray();
                    memeData.snapshotLayers(captionPanel.getStickerArray());

                    Log.i("VideoCaptionActivity", " memeData.duration: " + memeData.startFrame);

                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            Intent intent = new Intent(activity, VideoRenderActivity.class);
                            intent.putExtra("EXTRA_FILEPATH", videoPath);
                            startActivity(intent);
                        }
                    });
                }
            }).start();
        }
    }

    private void hideProgress() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets the per-launch editor state. Must run before initViews and loadVideoDuration, since
     * later steps read these flags.
     */
    private void initState() {
        defaultCaption = new OverlayElement();
        captionsDirty = true;
        readyToEdit = false;
        isStickerEditing = false;
        showFirstUseTip = FlagChecker.isFlagSet(activity);
    }

    /**
     * Looks up every view and wires listeners. Clicks all go to onClick, which dispatches on the
     * view that was clicked, and range-bar moves go to rangeChangeListener.
     */
    private void initViews() {
        nextButton = (LinearLayout) findViewById(IdResources.buttonNext);
        nextButton.setOnClickListener(this);

        addCaptionButton = (LinearLayout) findViewById(IdResources.buttonAddCaption);
        stickerButton = (LinearLayout) findViewById(IdResources.buttonSticker);
        addImageButton = (LinearLayout) findViewById(IdResources.buttonAddImage);
        addCaptionButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        addImageButton.setOnClickListener(this);

        lockButton = (ImageButton) findViewById(IdResources.buttonLock);
        lockButton.setOnClickListener(this);
        colorButton = (ImageButton) findViewById(IdResources.buttonColor);
        colorButton.setOnClickListener(this);
        textSettingsButton = (ImageButton) findViewById(IdResources.buttonTextSettings);
        textSettingsButton.setOnClickListener(this);


        captionControls = (LinearLayout) findViewById(IdResources.captionControls);
        stickerControls = (LinearLayout) findViewById(IdResources.stickerControls);

        captionPanel = (CaptionPanel) findViewById(IdResources.captionPanel);
        captionPanel.setCaptionPanelListener(this);

        rangeSeekBar = (RangeSeekBar) findViewById(IdResources.rangeSeekBar);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
        // Makes the range bar report values during a drag as well as at its end, so frames can
        // follow the thumb.
        rangeSeekBar.setNotifyWhileDragging(true);

        captionEditText = (EditText) findViewById(IdResources.editCaption);
        captionEditText.setOnEditorActionListener(editorActionListener);

        hintText = (TextView) findViewById(IdResources.textHint);

        progressBar = (ProgressBar) findViewById(IdResources.progressBar);

        startTimeText = (TextView) findViewById(IdResources.textStartTime);
        endTimeText = (TextView) findViewById(IdResources.textEndTime);
        timeRow = (RelativeLayout) findViewById(IdResources.layoutTimeRow);

        startTimeText.setText("0.00s");
        endTimeText.setText("0.00s");
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        startTimeLayout = (RelativeLayout) findViewById(IdResources.layoutStartTime);

        addCaptionLayout = (RelativeLayout) findViewById(IdResources.layoutAddCaption);

        templateLabel1 = (TextView) findViewById(IdResources.textTemplate1);
        templateLabel2 = (TextView) findViewById(IdResources.textTemplate2);
        templateLabel1.setOnClickListener(this);
        templateLabel2.setOnClickListener(this);
        // In template mode both template labels show the switch-style text; clicking either opens
        // the switch dialog through showStickerDialog.
        if (isTemplate) {
            templateLabel1.setText(StringIds.switchStyle);
            templateLabel2.setText(StringIds.switchStyle);
        }

        previewFrame = (FrameLayout) findViewById(IdResources.previewFrame);

        // sticker transparency
        transparencySeekBar = (SeekBar) findViewById(IdResources.seekBarTransparency);
        transparencySeekBar.setOnSeekBarChangeListener(transparencyListener);

        deleteStickerButton = (ImageButton) findViewById(IdResources.buttonDeleteSticker);
        editStickerButton = (ImageButton) findViewById(IdResources.buttonEditSticker);
        deleteStickerButton.setOnClickListener(this);
        editStickerButton.setOnClickListener(this);

        TextView tapVectorLabel = (TextView) findViewById(IdResources.labelAddVector);
        TextView tapTextStickerLabel = (TextView) findViewById(IdResources.labelAddTextSticker);
        TextView addOwnImageLabel = (TextView) findViewById(IdResources.labelAddOwnImage);
        tapVectorLabel.setText("+ " + getString(StringIds.tapVector));
        tapTextStickerLabel.setText("+ " + getString(StringIds.tapTextSticker));
        addOwnImageLabel.setText("+ " + getString(StringIds.addOwnImage));

        initBannerHelper();
    }

    /**
     * Dispatches the import sheet's choice: 0 is the gallery (after a storage permission check), 1
     * is the camera and 2 is the Pixabay search.
     */
    private void handleMenuAction(final int option) {
        if (option == 1) {
            captureImage();
        } else if (option == 0) {
            checkStoragePermission();
        } else if (option == 2) {
            openPixabaySearch();
        }
    }

    private void openStickerActivity() {
        Intent intent = new Intent(activity, StickerActivity03.class);
        activity.startActivity(intent);
    }

    /**
     * Creates a capture file and launches the camera with request code 3. A failure to create the
     * file or start the camera only shows an error dialog.
     */
    private void captureImage() {
        try {
            File destination = FileHelperV2.createCaptureFile(activity);
            cropTempFile = destination;
            FileUtil.startCamera(activity, destination, 3);
        } catch (Exception ex) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            dialog.setMessage(getString(StringIds.errorImage));
            AlertDialog nameDialog = dialog.create();
            nameDialog.show();
        }
    }

    private void openImagePicker() {
        // Request code 714 is routed to handleImageResult in onActivityResult.
        FilePicker.pickImages(activity, 714, false);
    }

    private void openPixabaySearch() {
        Intent intent = new Intent(activity, PixabaySearchActivity.class);
        // Request code 715 is only handled when the result carries a data URI.
        activity.startActivityForResult(intent, 715);
    }

    private void runPendingTask() {
        removeBannerAd();
    }

    private void reportEditorOpened() {
        String eventName = "VideoCaption_norm";
        Log.i("VideoCaptionActivity", "fireReport " + eventName);
        AnalyticsHelper.logEvent(analytics, eventName);
    }

    /**
     * Leaves edit mode, then has the panel reposition its captions and record the new layout as an
     * undo step.
     */
    private void resetCaptionPanel() {
        setCaptionEditMode(false, false);
        captionPanel.repositionCaptions();
        captionPanel.saveState(true);
        captionPanel.invalidate();
    }

    /**
     * Runs on a worker thread. It decodes the copied image no larger than a size chosen by device
     * tier, applies the EXIF rotation, saves it as a PNG under a random name in the crop cache,
     * and then opens the cropper on the UI thread.
     */
    private void resizeImageForCrop(File file) {
        try {
            int maxImageSize;
            // Size limits by tier: tier 1 gets 512, tier 2 gets 1024 and tier 3 or higher gets
            // 2048. The high-quality sticker preference doubles each, and any other tier value
            // falls back to 2048.
            int deviceClass = DeviceInfo.getTier();
            if (deviceClass == 1) {
                maxImageSize = Prefs.isCustomStickerHq(activity) ? 1024 : 512;
            } else if (deviceClass == 2) {
                maxImageSize = Prefs.isCustomStickerHq(activity) ? 2048 : 1024;
            } else if (deviceClass >= 3) {
                maxImageSize = Prefs.isCustomStickerHq(activity) ? 4096 : 2048;
            } else {
                maxImageSize = 2048;
            }

            Log.i("VideoCaptionActivity", "resizeImageForCrop maxSize " + maxImageSize);
            Bitmap bmp = BitmapUtils.decodeFromPath(file.getAbsolutePath(), 0, maxImageSize);
            int degrees = BitmapUtils.readExifRoatation(this.activity, file.getAbsolutePath());
            // Rotates only when EXIF says so, and recycles the unrotated source because only the
            // rotated copy is used afterwards.
            if (degrees != 0 && bmp != null) {
                Bitmap src = bmp;
                bmp = BitmapUtils.rotateBitmap(src, degrees);
                src.recycle();
            }
            boolean hasSourceAlpha = bmp.hasAlpha();
            Log.i("VideoCaptionActivity", "hasAlpha: " + hasSourceAlpha);

            String destPath = WorkPaths.cropCachePath(this.activity);
            File outDir = new File(destPath);
            outDir.mkdirs();
            // Files older than a day are cleared from the crop cache each time a new one is
            // written there, which keeps the folder from growing.
            FileHelper.deleteFilesOlderThanDay(outDir);

            String fileName = AppUtils.randomUuid();
            final File destFile = new File(destPath, fileName);

            // PNG keeps any alpha channel of the source image through the crop step.
            Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
            BitmapUtils.saveBitmap(bmp, destFile, format);
            bmp.recycle();

            final File finalDestFile = destFile;
            final boolean finalHasSourceAlpha = hasSourceAlpha;
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    startCropImage(finalDestFile, finalHasSourceAlpha);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    showErrorDialog(false);
                }
            });
        }
    }

    /**
     * Called on the UI thread when an extraction delivers its frame. It clears the queued seek the
     * frame answered, starts the next queued one (start thumb first), and on the first frame
     * schedules the ready setup.
     */
    private void onSeekFinished(int time, int seekType) {
        Log.i("VideoCaptionActivity", " seekFinished " + time + " " + seekType);
        hideProgress();
        isSeeking = false;
        lastFrameTime = time;
        // A queued seek is cleared only if this frame is for exactly that time; if the user moved
        // on meanwhile, the newer queued time stays and is requested below.
        if (seekType == 0 && time == pendingStartSeek) {
            pendingStartSeek = -1;
        } else if (seekType == 1 && time == pendingEndSeek) {
            pendingEndSeek = -1;
        }

        if (pendingStartSeek >= 0) {
            requestFrameAtTime(pendingStartSeek, 0, false);
        } else if (pendingEndSeek >= 0) {
            requestFrameAtTime(pendingEndSeek, 1, false);
        }

        // The 300 ms delay lets the panel draw the new frame before caption bounds are reset from
        // its size and editing is unlocked.
        if (pendingFirstFrame) {
            pendingFirstFrame = false;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(300); //wait a bit before reporting that activity is ready

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CaptionBitmapLoader.resetCaptionBounds(memeData, captionPanel);
                                CaptionBitmapLoader.resetTextBounds(memeData, captionPanel);

                                if (memeData.overlay != null) {
                                    // Style from a saved overlay becomes the template for new
                                    // draft captions.
                                    defaultCaption = memeData.overlay;
                                }

                                readyToEdit = true;
                            }
                        });
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Shows an element's timing on the range bar and labels. For example, a start of 2500 ms in a
     * 10000 ms video gives 25. Both percents are clamped to 0..100 because timings can lie outside
     * the video length.
     */
    private void updateRangeSliders(Offset t) {
        //Update start time
        double percentStart = (t.start * 100D) / videoDuration;
        int xPos = (int) Math.round(percentStart);
        if (xPos < 0) {
            xPos = 0;
        }
        if (xPos > 100) {
            xPos = 100;
        }

        int ms = (int) t.start;
        String timeString = AppUtils.formatSeconds(ms / 1000F);

        rangeSeekBar.setSelectedMinValue(xPos);
        startTimeText.setText(timeString);

        //Update end time
        double percentEnd = (t.end * 100D) / videoDuration;
        int x = (int) Math.round(percentEnd);
        if (x < 0) {
            x = 0;
        }
        if (x > 100) {
            x = 100;
        }

        int msEnd = (int) t.end;
        String timeStringEnd = AppUtils.formatSeconds(msEnd / 1000F);

        rangeSeekBar.setSelectedMaxValue(x);
        endTimeText.setText(timeStringEnd);
    }

    /**
     * Inverse of the transparency mapping: opacity 53 gives (48 / 95) * 100 = 50.5, shown as 51.
     */
    private void updateTransparencySeekBar() {
        if (selectedStickerId > -1) {
            Layer sticker = captionPanel.getSticker(selectedStickerId);
            int seekBarPosValue = (sticker.opacityPercent - 5);
            int normalized = Math.round(seekBarPosValue / 95f * 100f);
            transparencySeekBar.setProgress(normalized);
            Log.i("VideoCaptionActivity", "seekBarStickerTransparency.setProgress: " + normalized);
        }
    }

    /**
     * Opens the border color dialog on the shared config. Any fragment already tagged "dialog" is
     * removed first, so only one such dialog is shown at a time.
     */
    private void showBorderDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        EditorConfig config = EditorConfig.getInstance(false);

        // Create and show the dialog
        BorderColorDialog newFragment = BorderColorDialog.newInstance(this, config, new ColorApplyHub.ColorPickerListener() {

            // Picking a color from the picture exports the current frame and opens the color
            // picker on it. The result returns through request code 2001.
            @Override
            public void onPickFromImage(ColorApplyHub.ColorCallback cb) {
                VideoCaptionActivity.this.exportFrameForCrop(cb);
            }

            @Override
            public void onCancel() {
            }
        });

        newFragment.show(ft, "dialog");
    }

    private void showHelpDialog() {
        String title = getString(StringIds.helpTitle);
        String message = getString(StringIds.helpMessage);
        StringBuilder messageBuilder = new StringBuilder();
        messageBuilder.append(title);
        messageBuilder.append("\n\n");
        messageBuilder.append(message);
        String finalMessage = messageBuilder.toString();
        DialogUtils.showErrorMessage(activity, finalMessage);
    }

    private void showOptionsDialog() {
        // The sheet gets the bottom bar's height so it can size itself, and reports the user's
        // choice to handleMenuAction.
        final ImportImageSheet sheet = ImportImageSheet.newInstance(findViewById(IdResources.layoutBottom).getHeight(), this::handleMenuAction);
        sheet.show(getSupportFragmentManager(), sheet.getTag());
    }

    /**
     * Opens the option picker on the selected caption, or on the draft caption when none is
     * selected. The dialog's reset callback turns the caption into a sticker on the panel.
     */
    private void lockCaption() {
        OverlayElement currentCaption = null;
        int index = captionPanel.getSelectedCaptionIndex();
        if (index >= 0) {
            currentCaption = captionPanel.getCaption(index);
        } else {
            currentCaption = getOrCreateDraftCaption();
        }

        final OverlayElement cd = currentCaption;
        ActionHub.ActionListener onUpdateCallback = new ActionHub.ActionListener() {
            @Override
            public void onReset() {
                captionPanel.addCaptionAsSticker();
            }
        };
        OptionPickerDialog.show2(this.activity, cd, onUpdateCallback);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void openStickerEditor() {
        // Does nothing if the selected id no longer matches a sticker.
        Layer stickerData = captionPanel.getSticker(selectedStickerId);
        if (stickerData != null) {
            StickerEditor.open(activity, stickerData);
        }
    }

    private void showStickerDialog() {
        // Template mode asks to confirm leaving it, while the normal mode offers the switch; both
        // answers go to templateCallback.
        if (isTemplate) {
            ToggleDialogs.showConfirmDialog(this.activity, this.templateCallback);
        } else {
            ToggleDialogs.showSwitchDialog(this.activity, this.templateCallback);
        }
    }

    private void showColorDialog() {
        int captionIndex = captionPanel.getSelectedCaptionIndex();
        OverlayElement currentCaption = null;
        if (captionIndex >= 0) {
            // The dialog gets a copy of a selected caption, so its edits only reach the panel when
            // onColorChanged or onStyleChanged copies them back. The draft caption, by contrast,
            // is passed as-is.
            currentCaption = OverlayElement.copy(captionPanel.getCaption(captionIndex));
        } else {
            currentCaption = getOrCreateDraftCaption();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog
        ColorPickerDialogFragment newFragment = ColorPickerDialogFragment.newInstance(this, currentCaption, new ColorApplyHub.ColorPickerListener() {

            @Override
            public void onPickFromImage(ColorApplyHub.ColorCallback cb) {
                VideoCaptionActivity.this.exportFrameForCrop(cb);
            }

            @Override
            public void onCancel() {
            }
        });
        newFragment.show(ft, "dialog");
    }

    private void showTextSettings() {
        int captionIndex = captionPanel.getSelectedCaptionIndex();
        OverlayElement currentCaption = null;
        if (captionIndex >= 0) {
            // Same copy rule as showColorDialog: a selected caption is copied, and the draft is
            // passed as-is.
            currentCaption = OverlayElement.copy(captionPanel.getCaption(captionIndex));
        } else {
            currentCaption = getOrCreateDraftCaption();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog
        TextSettingsDialog newFragment = TextSettingsDialog.newInstance(this, currentCaption);
        newFragment.show(ft, "dialog");

        // Puts the loaded typefaces into FontCache, where applyPendingSticker checks for them on
        // the next resume.
        FontCache.setFonts(FontRegistry.getTypefaces(activity));
    }


    /**
     * Syncs the cached start and end with the element's current timing, so the picker listener
     * clamps against the real bounds, then opens the picker at the chosen thumb's time.
     */
    private void showTimeDialog(int thumbPos) {
        activeThumb = thumbPos;

        Offset t = getCurrentTiming();
        captionStartMs = t.start;
        captionEndMs = t.end;
        int loadMs = 0;
        if (thumbPos == 0) {
            loadMs = captionStartMs;
            TimePickerDialogs.showTimePicker(this, timeDialogListener, loadMs, false);
        } else if (thumbPos == 1) {
            loadMs = captionEndMs;
            TimePickerDialogs.showTimePicker(this, timeDialogListener, loadMs, false);
        }
    }

    /**
     * Starts the polling thread only if none is running. onResume calls this and onPause stops it,
     * so at most one poller runs while the screen is visible.
     */
    private void startCaptionThread() {
        if (captionThread == null) {
            captionThread = new VideoCaptionActivity.CaptionUpdateThread();
            captionThread.start();
        }
    }

    private void stopCaptionThread() {
        captionThread.stopThread();
        captionThread = null;
    }

    /**
     * Leaves sticker mode if it is active, deselects every caption and enters caption edit mode
     * with the keyboard shown. It then adds the draft caption to the panel through updatePreview.
     */
    private void addNewCaption() {
        if (isStickerEditing) {
            selectedStickerId = -1;
            setStickerEditMode(false);
        }

        captionPanel.setSelectedCaptionIndex(-1);
        captionPanel.invalidate();
        if(null!= captionThread){
            // Resets the poller's memory, so its next read compares against an empty string and
            // any typed text triggers a refresh.
            captionThread.lastText = "";
        }
        setCaptionEditMode(true, true);
        updatePreview(false);
    }

    private void setCaptionEditMode(boolean editMode, boolean showKeyboard) {
        // Every mode change drops the draft, so the next getOrCreateDraftCaption builds a new one
        // with default timing and style.
        currentDraftCaption = null;

        captionEditMode = editMode;

        if (editMode) {
            captionControls.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            timeRow.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);
            addCaptionLayout.setVisibility(View.INVISIBLE);

            // Entering edit mode always resets the bar to the whole video and clears the text
            // field. onCaptionSelected then loads a selected caption's own values over these
            // defaults.
            rangeSeekBar.setSelectedMaxValue(100);
            rangeSeekBar.setSelectedMinValue(0);
            startTimeText.setText("0.00s");
            String timeString = AppUtils.formatMillisAsSeconds(videoDuration);
            endTimeText.setText(timeString);
            captionEditText.setText("");

            if (showKeyboard) {
                captionEditText.requestFocus();
                UiHelper.showKeyboard(this.activity, captionEditText);
            }

            captionPanel.getSelectedCaptionIndex();
        } else {
            captionPanel.setSelectedCaptionIndex(-1);

            captionControls.setVisibility(View.INVISIBLE);
            hintText.setVisibility(View.INVISIBLE);
            timeRow.setVisibility(View.INVISIBLE);
            startTimeLayout.setVisibility(View.INVISIBLE);
            addCaptionLayout.setVisibility(View.VISIBLE);

            UiHelper.hideKeyboard(this.activity, captionEditText);
        }

    }

    /**
     * Once fonts are loaded, resolves the typefaces for every caption on the panel and redraws, so
     * captions pick up fonts loaded while the screen was away.
     */
    private void applyPendingSticker() {
        if (FontCache.fontsLoaded && FontCache.fonts != null) {
            ArrayList<OverlayElement> captions = captionPanel.getCaptionArray();
            FontRegistry.resolveTypefaces(activity, captions, FontCache.fonts);
            captionPanel.loadTypefaces();
            captionPanel.invalidate();
        }
    }

    /**
     * Rebuilds the shared config for the other mode and relaunches this screen with the same
     * intent. In template mode the new config turns off needsSizing; otherwise it sets needsSizing
     * and default overlay, image levels and zoom. The flag picks the dark variant (black text on
     * white, black border).
     */
    private void restartWithTemplate(boolean needsSizing_isTemplate) {
        memeData.undoStack = new ArrayList<OverlayElement>();
        memeData.overlay = null;
        // Keeps onDestroy of the finishing instance from saving the old captions over the reset
        // config.
        captionsDirty = false;

        int gravity = FontRegistry.findPosition(activity, 53);

        memeData.reset();
        if (isTemplate) {
            memeData.needsSizing = false;
            memeData.overlay = new OverlayElement();
            memeData.overlay.alignment = 1;
            memeData.borderColor = Color.BLACK;
        } else {
            memeData.overlay = new OverlayElement();
            memeData.overlay.alignment = ScreenDimensionCache.getDimension(activity);
            memeData.overlay.maxLines = 3;
            memeData.overlay.strokeWidth = 0;
            memeData.overlay.highlightColor = Color.BLACK;
            memeData.overlay.textColor = Color.WHITE;
            memeData.overlay.gravity = gravity;
            memeData.overlay.visible = false;
            memeData.overlay.priority = 3;
            memeData.overlay.scalePercent = 91f;
            memeData.needsSizing = true;
            memeData.brightnessLevel = 2;
            memeData.contrastLevel = 2;
            memeData.saturationLevel = 2;

            // The zoom level comes from the overlay's three lines and the frame size. Without
            // frame dimensions the screen just finishes and no relaunch happens.
            Vector2 pointF = captionPanel.getBitmapDimensions();
            if (pointF != null) {
                int bitrate = (int) EditorConfig.calculateBitrate(memeData.overlay.maxLines, pointF.getX(), pointF.getY());
                int level = EditorConfig.valueToLevel(bitrate);
                memeData.zoomLevel = level;
            } else {
                this.finish();
                return;
            }
            memeData.borderColor = Color.WHITE;

            if (needsSizing_isTemplate) {
                memeData.overlay.highlightColor = Color.WHITE;
                memeData.overlay.textColor = Color.BLACK;
                memeData.borderColor = Color.BLACK;
            }

            Prefs.setLastCustomModernDark(activity, needsSizing_isTemplate);
        }

        startActivity(getIntent());
        finish();
    }

    /**
     * Creates the folder where extracted frames are written and stores its path in outputDir,
     * which FrameExtractThread uses. On failure it shows a dialog that closes the screen and
     * returns false, so the video is not loaded.
     */
    private boolean ensureWorkFolder() {
        boolean ok = true;
        try {
            outputDir = WorkPaths.videoCaptionThumbsPath(this.activity);
            new File(outputDir).mkdirs();
        } catch (Exception ex) {
            ex.printStackTrace();
            AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(this.activity);
            dialog.setMessage(StringIds.errorWorkFolder).setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            AlertDialog nameDialog = dialog.create();
            nameDialog.show();

            ok = false;
        }
        return ok;
    }

    /**
     * Switches the bottom controls between sticker editing and the add buttons. Entering requires
     * the panel's selected sticker to exist, because its opacity and timing are loaded straight
     * into the slider and range bar.
     */
    private void setStickerEditMode(boolean edit) {
        isStickerEditing = edit;

        if (edit) {
            captionControls.setVisibility(View.GONE);
            stickerControls.setVisibility(View.VISIBLE);

            timeRow.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            startTimeLayout.setVisibility(View.VISIBLE);

            addCaptionLayout.setVisibility(View.INVISIBLE);

            updateTransparencySeekBar();
            updateRangeSliders(captionPanel.getSticker(captionPanel.getSelectedStickerId()).adjustments);
        } else {
            stickerControls.setVisibility(View.GONE);
            // Leaving sticker mode also clears the panel's sticker selection, so getCurrentTiming
            // falls back to captions.
            captionPanel.setSelectedStickerId(-1);

            timeRow.setVisibility(View.INVISIBLE);
            hintText.setVisibility(View.INVISIBLE);
            startTimeLayout.setVisibility(View.INVISIBLE);

            addCaptionLayout.setVisibility(View.VISIBLE);

            captionPanel.invalidate();
        }
    }

    /**
     * One-shot: runs only when promos are enabled and the flag read in initState was set, and
     * clears the flag so later resumes skip it.
     */
    private void checkFirstUseTip() {
        if (ActivityLauncher.promoEnabled) {
            if (showFirstUseTip) {
                showFirstUseTip = false;
                runPendingTask();
            }
        }
    }

    private void toggleEditing() {
        captionPanel.undo();
    }

    /**
     * Adds stickers handed over from other screens once the editor is ready. Until then it shows
     * progress and rechecks every second, for attempts 0 to 3, about three seconds in all, before
     * giving up and hiding the progress.
     */
    private void waitForReadyThenAddSticker(final int attempt) {
        Log.i("VideoCaptionActivity", "checkStickerToAdd isReadyToEdit: " + readyToEdit);
        if (readyToEdit) {
            addPendingStickers();
            dismissProgressDialog();
        } else {
            showProgressDialog();
            if (attempt < 3) {
                captionPanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        waitForReadyThenAddSticker(attempt + 1);
                    }
                }, 1 * 1000);
            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Pushes the typed text (with double spaces collapsed) into the selected caption, or into the
     * draft caption when none is selected, and records an undo step. With closeAfterUpdate it also
     * leaves edit mode and counts the add.
     */
    private void updatePreview(boolean closeAfterUpdate) {
        String newText = AppUtils.collapseDoubleSpaces(captionEditText.getText().toString());
        Log.i("VideoCaptionActivity", "updatePreview: " + newText);

        OverlayElement cd = null;
        try {
            int index = captionPanel.getSelectedCaptionIndex();
            Log.i("VideoCaptionActivity", "updatePreview index " + index);
            if (index >= 0) {
                cd = captionPanel.getCaption(index);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            cd = null;
        }

        if (cd != null) {
            Log.i("VideoCaptionActivity", "updatePreview cd != null");
            String lastText = cd.text;
            cd.text = newText;
            if (closeAfterUpdate) {
                captionPanel.setSelectedCaptionIndex(-1);
            }
            // An undo step is saved only when the text really changed, so the once-a-second
            // polling does not flood the history.
            if (!newText.equals(lastText)) {
                captionPanel.saveState(true);
            }
            captionPanel.invalidate();
        } else {
            Log.i("VideoCaptionActivity", "updatePreview cd == null");
            OverlayElement c = getOrCreateDraftCaption();
            c.text = newText;
            // The draft's timing is shown on the bar before the draft goes into the panel.
            updateRangeSliders(c.padding);
            captionPanel.addCaption(c, closeAfterUpdate, null);
            if (closeAfterUpdate) {
                captionPanel.setSelectedCaptionIndex(-1);
            }
            captionPanel.saveState(true);
            captionPanel.invalidate();
        }
        if (closeAfterUpdate) {
            setCaptionEditMode(false, false);

            int addCaptionCount = Prefs.getAddCaptionCount(activity);
            addCaptionCount++;
            Prefs.setAddCaptionCount(addCaptionCount, activity);
            // The tip toast appears for the first three closing adds only, counted across launches
            // in preferences.
            if (addCaptionCount <= 3) {
                UiHelper.showToast(activity, getString(StringIds.captionAddedTip), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Consumes the static handoff fields set by other screens, nulling each before use so a
     * sticker is added only once. Loading waits for the panel's next draw, and the listener
     * removes itself first so it runs a single time.
     */
    private void addPendingStickers() {
        final Sticker sticker = StickerUtils.currentSticker;
        StickerUtils.currentSticker = null;
        if (sticker != null) {
            Log.i("VideoCaptionActivity", "stickerToAdd != null");
            setCaptionEditMode(false, false);
            captionPanel.setDrawDoneListenerSticker(new CaptionBitmapLoader.ColorCallback() {
                @Override
                public void onColorSelected(int captionId) {
                    captionPanel.setDrawDoneListenerSticker(null);
                    CaptionBitmapLoader.loadFromSource(activity, sticker, VideoCaptionActivity.this, captionPanel, videoDuration);
                }
            });
            captionPanel.invalidate();
        }
        final String customStickerPath = StickerImage.STICKER_DIR;
        StickerImage.STICKER_DIR = null;
        if (customStickerPath != null) {
            Log.i("VideoCaptionActivity", "customStickerPath!=null");
            setCaptionEditMode(false, false);
            captionPanel.setDrawDoneListenerSticker(new CaptionBitmapLoader.ColorCallback() {
                @Override
                public void onColorSelected(int captionId) {
                    captionPanel.setDrawDoneListenerSticker(null);
                    CaptionBitmapLoader.loadFromFile(activity, customStickerPath, VideoCaptionActivity.this, captionPanel, videoDuration);
                }
            });
            captionPanel.invalidate();
        }
    }

    private void checkStoragePermission() {
        // From Android 12 (API 31) up, the picker opens without a runtime storage permission
        // check. Below that, a missing permission triggers the request, whose answer arrives in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            openImagePicker();
        } else {
            if (StoragePermission.hasStoragePermission(activity)) {
                openImagePicker();
            } else {
                final String rationale = getString(StringIds.storagePermissionRationale);
                StoragePermission.checkStoragePermission(activity, rationale, false);
            }
        }
    }

    /**
     * Hands the picked color to the callback stored by exportFrameForCrop and drops it, so each
     * request is answered once. Black is used if the result carries no color.
     */
    private void handleColorResult(Intent data) {
        if (data != null) {
            int color = data.getIntExtra("RESULT_COLOR", Color.BLACK);
            pendingCropCallback.onColorPicked(color);
            pendingCropCallback = null;
        }
    }

    /**
     * Copies the camera capture into the crop cache under a timestamp name and starts the
     * copy-resize-crop chain. Any failure shows an error dialog.
     */
    private void handleCameraResult() {
        try {
            Uri selectedUri = Uri.fromFile(cropTempFile);
            String dir = WorkPaths.cropCachePath(this.activity);
            File directory = new File(dir);
            directory.mkdirs();
            FileHelper.deleteFilesOlderThanDay(directory);
            String customCropFileName = AppUtils.timestampDayFirst();
            Log.i("VideoCaptionActivity", "customCropFileName: " + customCropFileName);
            File destinationFile = new File(dir, customCropFileName);
            cropImageFromUri(selectedUri, destinationFile);
        } catch (Exception ex) {
            showErrorDialog(false);
        }
    }

    private void handleImageResult(Intent data) {
        try {
            // Same chain as the camera path, starting from the picked image's URI.
            Uri selectedUri = data.getData();
            String dir = WorkPaths.cropCachePath(this.activity);
            File directory = new File(dir);
            directory.mkdirs();

            FileHelper.deleteFilesOlderThanDay(directory);

            String customCropFileName = AppUtils.timestampDayFirst();
            Log.i("VideoCaptionActivity", "customCropFileName: " + customCropFileName);
            File destinationFile = new File(dir, customCropFileName);
            cropImageFromUri(selectedUri, destinationFile);
        } catch (Exception ex) {
            showErrorDialog(false);
        }
    }

    /**
     * The copy and resize run off the UI thread. resizeImageForCrop posts either the cropper
     * launch or an error back to the UI thread, and so does the copy-failure branch here.
     */
    private void cropImageFromUri(final Uri selectedUri, final File destinationFile) {
        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = FileHelperV2.copyUriToFile(selectedUri, destinationFile, activity);
                if (success) {
                    resizeImageForCrop(destinationFile);
                } else {
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgressDialog();
                            showErrorDialog(false);
                        }
                    });
                }
            }
        }).start();
    }

    private void deleteTempFile() {
        try {
            if (cropTempFile != null) {
                if (cropTempFile.exists()) {
                    cropTempFile.delete();
                    cropTempFile = null;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Keeps seek times at least 150 ms before the end of the video. For example, with a 10000 ms
     * video, a request for 9900 becomes 9850, while 9000 is left alone.
     */
    private int clampTime(int time) {
        if (videoDuration - time < 150) {
            return videoDuration - 150;
        } else {
            return time;
        }
    }

    private void removeSelectedSticker() {
        if (selectedStickerId >= 0) {
            captionPanel.toggleStickerFlip(selectedStickerId);
        }
    }

    /**
     * Waits 200 ms, then marks the request as the first frame and asks for time 0 on the start
     * thumb as a user change, so it is always extracted.
     */
    private void requestFirstFrame() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200); //wait a bit before requesting the frame

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pendingFirstFrame = true;
                            requestFrameAtTime(0, 0, true);
                        }
                    });
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Entry point for all frame requests. While an extraction is running, the time is queued for
     * its thumb; a final user change also kills the ffmpeg process and starts a new extraction at
     * once. Otherwise it extracts unless that frame is already shown.
     */
    private void requestFrameAtTime(int time, int seekType, boolean modifiedByUser) {
        Log.i("VideoCaptionActivity", "getFrameAtTime " + time + " " + seekType);
        int requestedTime = clampTime(time);

        if (isSeeking) {
            if (seekType == 0) {
                pendingStartSeek = requestedTime;
            } else if (seekType == 1) {
                pendingEndSeek = requestedTime;
            }

            if (modifiedByUser) {
                showProgress();
                FfmpegExecutor.destroyProcess();
                new FrameExtractThread(seekType, requestedTime).start();
            }
        } else {
            if (lastFrameTime != requestedTime) {
                showProgress();
                new FrameExtractThread(seekType, requestedTime).start();
            }
        }
    }

    /**
     * End time of the last caption in the panel's list, or the full duration when there are no
     * captions.
     */
    private int getLastCaptionEnd() {
        int endPos = videoDuration;
        ArrayList<OverlayElement> caps = captionPanel.getCaptionArray();
        if (caps != null) {
            if (caps.size() > 0) {
                OverlayElement cd = caps.get(caps.size() - 1);
                if (cd != null) {
                    endPos = cd.padding.end;
                }
            }
        }
        return endPos;
    }

    /**
     * Returns the live timing object of the selected sticker, else of the selected caption, else
     * of the draft caption. Callers change timing by writing into it.
     */
    private Offset getCurrentTiming() {
        Offset t = null;
        Layer sticker = captionPanel.getSticker(captionPanel.getSelectedStickerId());
        if (sticker != null) {
            t = sticker.adjustments;
        } else {
            int i = captionPanel.getSelectedCaptionIndex();
            OverlayElement cd = null;
            if (i >= 0) {
                cd = captionPanel.getCaption(i);
            } else {
                cd = getOrCreateDraftCaption();
            }
            t = cd.padding;
        }
        return t;
    }

    /**
     * Builds the draft caption once per edit session, lasting to the end of the video and copying
     * the default style. On every call its start is moved to where the last caption ends, unless
     * that end is the video's end.
     */
    private OverlayElement getOrCreateDraftCaption() {
        OverlayElement cd;
        if (currentDraftCaption == null) {
            cd = new OverlayElement();
            this.currentDraftCaption = cd;
            int captionEndDefault = videoDuration;
            cd.padding.end = captionEndDefault;

            if (this.defaultCaption != null) {
                cd.strokeWidth = this.defaultCaption.strokeWidth;
                cd.gravity = this.defaultCaption.gravity;
                cd.highlightColor = this.defaultCaption.highlightColor;
                cd.textColor = this.defaultCaption.textColor;
                cd.visible = this.defaultCaption.visible;
                cd.maxLines = this.defaultCaption.maxLines;
                cd.priority = this.defaultCaption.priority;
                cd.alignment = this.defaultCaption.alignment;
            }
            if (isTemplate) {
                cd.scalePercent = 91f;
            }
        }

        int end = getLastCaptionEnd();
        if (end != videoDuration) {
            // a new caption starts where the last one ends
            currentDraftCaption.padding.start = end;
        }

        return currentDraftCaption;
    }

    /**
     * Reads the duration in milliseconds through MediaPlayer, shows it as the end label, stores it
     * in the shared config and requests the first frame. If it fails, a dialog closes the screen.
     */
    private void loadVideoDuration() {
        try {
            String videoPathUriString = this.videoPath;
            MediaPlayer mp = MediaPlayer.create(this, Uri.parse(videoPathUriString));
            videoDuration = mp.getDuration();
            mp.release();

            String timeString = AppUtils.formatMillisAsSeconds(videoDuration);

            endTimeText.setText(timeString);
            endBoundPercent = 100;
            rangeSeekBar.setSelectedMaxValue(100);
            rangeSeekBar.invalidate();

            memeData.startFrame = videoDuration;

            requestFirstFrame();
        } catch (Exception ex) {
            AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(this.activity);
            dialog.setMessage(StringIds.errorVideoDuration).setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            AlertDialog nameDialog = dialog.create();
            nameDialog.show();
            ex.printStackTrace();
        }
    }

    /**
     * Saves the panel's current export bitmap as a JPEG at quality 90 in the crop cache on a
     * worker thread, then opens the color picker on it. The callback is kept for
     * handleColorResult.
     */
    private void exportFrameForCrop(ColorApplyHub.ColorCallback cb) {
        showProgressDialog();

        pendingCropCallback = cb;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bmp = captionPanel.getBitmapForExport();

                    String dir = WorkPaths.cropCachePath(activity);
                    File directory = new File(dir);
                    directory.mkdirs();
                    FileHelper.deleteFilesOlderThanDay(directory);

                    String fileName = AppUtils.timestampDayFirst();
                    File destinationFile = new File(dir, fileName);

                    FileOutputStream out = new FileOutputStream(destinationFile);
                    try {
                        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.flush();
                    } finally {
                        out.close();
                    }

                    bmp.recycle();

                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.fromFile(destinationFile);
                            ColorApplyHub.openColorPicker(VideoCaptionActivity.this.activity, uri, 2001);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showErrorDialog(false);
                }
                dismissProgressDialog();
            }
        }).start();
    }

    /**
     * Registers the static crop listener before launching the cropper, so the crop result goes on
     * to the eraser screen. The camera temp file is deleted after launch because the cropper works
     * on the resized copy.
     */
    private void startCropImage(File sourceFile, boolean cropCircle) {
        CropHelper.prepare(this.activity);
        CropResult.callback = new CropResult.Listener() {
            @Override
            public void onCropFinished(Uri resultUri, boolean isRoundCrop) {
                openStickerEraser(resultUri, isRoundCrop);
            }
        };

        Uri imageUri = Uri.fromFile(sourceFile);

        CropImage.ActivityBuilder builder = CropImage.activity(imageUri);
        builder.setGuidelines(CropImageView.Guidelines.ON);
        builder.setCropShape(CropImageView.CropShape.RECTANGLE);
        builder.setFixAspectRatio(false);
        builder.setMaxZoom(2);
        builder.setMultiTouchEnabled(true);
        builder.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);
        builder.setOutputCompressFormat(Bitmap.CompressFormat.PNG);
        builder.setActivityMenuIconColor(getResources().getColor(ColorRes.toolbarColor));
        builder.setBorderLineColor(Color.WHITE);
        activity.startActivityForResult(builder.getIntent(activity), 1);
        deleteTempFile();
    }


    /**
     * Opens the eraser on the cropped file. A null result only shows an error toast.
     */
    private void openStickerEraser(Uri resultUri, boolean cropCircle) {
        if (resultUri != null) {
            String resultPath = resultUri.getPath();
            Intent intent = new Intent(activity, StickerEraserActivity04.class);
            intent.putExtra("IMAGE_PATH", resultPath);
            intent.putExtra("IS_CIRCLE", cropCircle);
            startActivity(intent);
        } else {
            Toast toast = Toast.makeText(activity,
                    StringIds.errorImage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Loads a selected caption's text and timing into the edit controls, opening the keyboard if
     * asked; a negative index leaves edit mode. The poller is reset so the loaded text starts a
     * fresh comparison.
     */
    public void onCaptionSelected(int index, boolean showEditor) {
        if(null!=captionThread){
            captionThread.lastText = "";
        }
        if (index >= 0) {
            setCaptionEditMode(true, false);

            OverlayElement cd = captionPanel.getCaption(index);
            String text = cd.text;
            captionEditText.setText(text);
            updateRangeSliders(cd.padding);

            if (showEditor) {
                captionEditText.requestFocus();
                UiHelper.showKeyboard(this.activity, captionEditText);
            }
        } else {
            setCaptionEditMode(false, false);
        }
    }

    @Override
    public void onStyleChanged(OverlayElement cd, boolean updateAll) {
        if (updateAll) {
            ArrayList<OverlayElement> caps = captionPanel.getCaptionArray();
            for (int i = 0; i < caps.size(); i++) {
                caps.get(i).copyStyleFrom(cd);
                onCaptionSelected(cd);

                captionPanel.invalidate();
                captionPanel.saveState(true);
            }

            EventLogger.logCaptionStyle(cd, activity);
        } else {
            int i = captionPanel.getSelectedCaptionIndex();
            if (i >= 0) {
                OverlayElement orgcd = captionPanel.getCaption(i);
                orgcd.copyFrom(cd);

                onCaptionSelected(cd);
                captionPanel.invalidate();
                captionPanel.saveState(true);

                EventLogger.logCaptionStyle(cd, activity);
            }
        }
    }

    @Override
    public void onDimensionsChanged() {
        setCaptionEditMode(false, false);
        captionPanel.requestLayoutReset(false);
        captionPanel.invalidate();
    }

    @Override
    public void onColorChanged(OverlayElement copyFrom) {
        int i = captionPanel.getSelectedCaptionIndex();
        if (i >= 0) {
            OverlayElement orgcd = captionPanel.getCaption(i);
            orgcd.copyFrom(copyFrom);
            onCaptionSelected(copyFrom);

            captionPanel.saveState(true);
            captionPanel.invalidate();
        }
    }

    @Override
    public void onItemChanged(int selectedItem, boolean openEditor) {
        onCaptionSelected(selectedItem, openEditor);
    }

    @Override
    public void onSelectionChanged(int selectedItem) {
    }


    @Override
    protected void onActivityResult(int terget, int resultCode, Intent data) {
        Log.i("VideoCaptionActivity", "onActivityResult()");

        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            if (terget == 3) {
                handleCameraResult();
            } else if (terget == 2001) {
                handleColorResult(data);
            } else if (terget == 714) {
                handleImageResult(data);
            } else if (terget == 715 && data.getData() != null) {
                handleImageResult(data);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onActivityResult(terget, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (readyToEdit) {
            if (view.equals(nextButton)) {
                startCaptionPreview();
                EventLogger.logEvent(activity, EventLogger.category, "button", "next step");
            } else if (view.equals(addCaptionButton)) {
                addNewCaption();
                EventLogger.logEvent(activity, EventLogger.category, "button", "add caption");
            } else if (view.equals(lockButton)) {
                lockCaption();
                EventLogger.logEvent(activity, EventLogger.category, "button", "lock caption");
            } else if (view.equals(colorButton)) {
                showColorDialog();
                EventLogger.logEvent(activity, EventLogger.category, "button", "color");
            } else if (view.equals(textSettingsButton)) {
                showTextSettings();
                EventLogger.logEvent(activity, EventLogger.category, "button", "text settings");
            } else if (view.equals(startTimeText)) {
                showTimeDialog(0);
                EventLogger.logEvent(activity, EventLogger.category, "button", "start time");
            } else if (view.equals(endTimeText)) {
                showTimeDialog(1);
                EventLogger.logEvent(activity, EventLogger.category, "button", "end time");
            } else if (view.equals(templateLabel1) || view.equals(templateLabel2)) {
                showStickerDialog();
            } else if (view.equals(stickerButton)) {
                openStickerActivity();
            } else if (view.equals(deleteStickerButton)) {
                removeSelectedSticker();
            } else if (view.equals(editStickerButton)) {
                openStickerEditor();
            } else if (view.equals(addImageButton)) {
                showOptionsDialog();
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("VideoCaptionActivity", " onCreate()");

        analytics = AnalyticsHelper.getAnalytics(this);
        applyFullScreen();

        activity = this;
        isReady = LicenseChecker.isLicensed();

        if (isReady) {
            setContentView(LayoutIds.activityVideoCaption);
            this.setTitle(StringIds.titleVideoCaption);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.toolbarColor)));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            Bundle extras = getIntent().getExtras();
            // The launching intent must carry EXTRA_FILEPATH; the same path is later passed to the
            // render screen.
            videoPath = extras.getString("EXTRA_FILEPATH");
            Log.i("VideoCaptionActivity", "filename:" + videoPath);

            memeData = EditorConfig.getInstance(false);
            isTemplate = memeData.needsSizing;

            isSeeking = false;
            captionEditMode = false;

            initState();
            initViews();

            if (ensureWorkFolder()) {
                loadVideoDuration();
            }

            reportEditorOpened();
        } else {
            LicenseChecker.showLicenseError(this.activity);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.videoCaption, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.i("VideoCaptionActivity", " onDestroy()");
        if (isReady) {
            try {
                if (captionsDirty) {
                    memeData.undoStack = captionPanel.getCaptionArray();
                    memeData.overlay = defaultCaption;
                    memeData.snapshotLayers(captionPanel.getStickerArray());
                }
                if (captionPanel != null) {
                    captionPanel.releaseBitmaps();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        int itemId = item.getItemId();
        if (itemId == IdResources.menuNoOp) {
            return true;
        }
        if (itemId == IdResources.menuHelp) {
            showHelpDialog();
            return true;
        }
        if (itemId == IdResources.menuBorder) {
            showBorderDialog();
            EventLogger.logEvent(activity, EventLogger.category, "button", "add border");
            return true;
        }
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (itemId == IdResources.menuReturnToMain) {
            ReturnToMainDialog.showReturnDialog(this.activity);
            return true;
        }
        if (itemId == IdResources.menuResetCaptions) {
            resetCaptionPanel();
            return true;
        }
        if (itemId == IdResources.menuUndo) {
            toggleEditing();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isReady) {

            isResumed = false;
            stopCaptionThread();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        openImagePicker();
                                    }
                                });
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (StoragePermission.shouldShowRationale(activity)) {
                                            final String rationale = getString(StringIds.storagePermissionRationale);
                                            StoragePermission.showRationaleDialog(activity, rationale, false);
                                        } else {
                                            final String rationale = getString(StringIds.storagePermissionRationale);
                                            StoragePermission.showSettingsDialog(activity, rationale, null);
                                        }
                                    }
                                });
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }).start();
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isReady) {

            isResumed = true;
            if (StickerUtils.hasSticker()) {
                waitForReadyThenAddSticker(0);
            }
            startCaptionThread();

            applyPendingSticker();
        }

        checkFirstUseTip();
    }

    @Override
    public void onCaptionSelected(OverlayElement cd) {
        if (this.defaultCaption != null) {
            this.defaultCaption.strokeWidth = cd.strokeWidth;
            this.defaultCaption.gravity = cd.gravity;
            this.defaultCaption.highlightColor = cd.highlightColor;
            this.defaultCaption.textColor = cd.textColor;
            this.defaultCaption.visible = cd.visible;
            this.defaultCaption.maxLines = cd.maxLines;
            this.defaultCaption.priority = cd.priority;
            this.defaultCaption.alignment = cd.alignment;
        }
    }

    @Override
    public void onCaptionRemoved(long stickerId) {
        selectedStickerId = stickerId;
        if (stickerId >= 0) {
            setStickerEditMode(true);
        } else {
            setStickerEditMode(false);
        }
    }

    // polls the caption text field and refreshes the preview when its text changes
    public class CaptionUpdateThread extends Thread {
        /**
         * Text seen at the last poll; other code sets it to "" to force a comparison against an
         * empty string.
         */
        String lastText = "";
        private boolean running = true;

        public void stopThread() {
            this.running = false;
        }

        @Override
        public void run() {
            // Polls once a second, and only while the screen is resumed, the text field has focus
            // and caption edit mode is on. Changed text is applied through updatePreview on the UI
            // thread.
            while (this.running) {
                try {
                    if (isResumed && captionEditText.hasFocus() && captionEditMode) {
                        String text = captionEditText.getText().toString();
                        if (!lastText.equals(text)) {
                            lastText = text;
                            Log.i("VideoCaptionActivity", "UpdateCaptionThread update");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updatePreview(false);
                                }
                            });
                        }
                    }
                    Thread.sleep(1 * 1000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            Log.i("VideoCaptionActivity", "UpdateCaptionThread finished");
        }
    }

    // extracts a single video frame at the requested time and shows it in the caption panel
    public class FrameExtractThread extends Thread {
        /**
         * startedAt tags this run for the staleness check. atTime is the time originally requested
         * and is what gets reported back, while timeMs is the time tried on the current attempt,
         * lowered on retries.
         */
        long startedAt = 0;
        int atTime = 0;
        int timeMs = 0;
        int seekType = 0;
        int numberOfTries = 0;

        public FrameExtractThread(int seekType, int atTime) {
            this.seekType = seekType;
            this.atTime = atTime;
            this.timeMs = atTime;
        }

        @Override
        public void run() {
            // Each run, including retries, records a new start time for its thumb, so only the
            // newest extraction per thumb may deliver a frame.
            Log.i("VideoCaptionActivity", "run atTime: " + atTime + " numberOfTries: " + numberOfTries);
            isSeeking = true;
            startedAt = System.currentTimeMillis();

            if (seekType == 0) {
                startSeekStartedAt = startedAt;
            } else if (seekType == 1) {
                endSeekStartedAt = startedAt;
            }

            try {
                // A unique file name per run keeps concurrent or retried extractions from reading
                // each other's output.
                final String outFileName = "vgmFrame" + AppUtils.timestampWithMillis() + ".jpg";

                FfmpegRunner mediaController = new FfmpegRunner();
                FfmpegRunner.OutputListener
                        processListener = new FfmpegRunner.OutputListener() {

                    @Override
                    public void onExit(int exitValue) {
                        // Only a clean ffmpeg exit decodes the frame; a killed or failed run
                        // delivers nothing, and onSeekFinished is not called for it.
                        if (exitValue == 0) {
                            onFrameExtracted();
                        }
                        Log.i("VideoCaptionActivity", "processComplete exitValue: " + exitValue);
                    }

                    @Override
                    public void onOutput(String shellOut) {
                        Log.i("VideoCaptionActivity", "shellOut:" + shellOut);
                    }

                    public void onFrameExtracted() {
                        if (seekType == 0) {
                            FrameExtractThread host = FrameExtractThread.this;
                            // Results from an extraction older than the newest start-thumb request
                            // are dropped here.
                            if (host.getHost().startSeekStartedAt == startedAt) {
                                Bitmap frame = BitmapUtils.decodeFromPath(outputDir + outFileName, memeData.rotation, 1024);
                                memeData.scaleIndex = BitmapUtils.getScaleForSmallerBitmap(outputDir + outFileName, 1024);
                                // An undecodable frame is retried up to three times, each 350 ms
                                // earlier, by re-running this thread's body on the same thread.
                                // For example, 1000 fails, then 650, then 300 are tried; if the
                                // next time would be negative, the null frame is delivered as it
                                // is.
                                if (frame == null && ++numberOfTries <= 3) {
                                    int decreasedTime = timeMs - 350; //lower by 350 every time

                                    if (decreasedTime >= 0) {
                                        timeMs = decreasedTime;
                                        host.run();
                                        return;
                                    }
                                }

                                final Bitmap finalFrame = frame;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalFrame != null) {
                                            captionPanel.setSourceBitmap(finalFrame, true, false);
                                            captionPanel.invalidate();
                                        }
                                        // Reports the originally requested time, not the retried
                                        // one, so it matches the queued value that onSeekFinished
                                        // compares against.
                                        getHost().onSeekFinished(atTime, seekType);
                                    }
                                });
                            }
                        } else if (seekType == 1) {
                            FrameExtractThread host = FrameExtractThread.this;
                            // The end-thumb branch works the same way but checks against
                            // endSeekStartedAt.
                            if (host.getHost().endSeekStartedAt == startedAt) {
                                Bitmap frame = BitmapUtils.decodeFromPath(outputDir + outFileName, memeData.rotation, 1024);
                                memeData.scaleIndex = BitmapUtils.getScaleForSmallerBitmap(outputDir + outFileName, 1024);
                                if (frame == null && ++numberOfTries <= 3) {
                                    int decreasedTime = timeMs - 350; //lower by 350 every time

                                    if (decreasedTime >= 0) {
                                        timeMs = decreasedTime;
                                        host.run();
                                        return;
                                    }
                                }

                                final Bitmap finalFrame = frame;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (finalFrame != null) {
                                            captionPanel.setSourceBitmap(finalFrame, true, false);
                                            captionPanel.invalidate();
                                        }
                                        getHost().onSeekFinished(atTime, seekType);
                                    }
                                });
                            }
                        }
                    }
                };


                final String outFilePath = outputDir + outFileName;

                String atTimeString = AppUtils.formatDuration(timeMs);
                Log.i("VideoCaptionActivity", "atTimeString: " + atTimeString);

                // Output frame scale is taken from the shared config before the ffmpeg frame
                // extraction starts.
                int scalePercent = memeData.computeFrameSize();

                mediaController.extractFrame(videoPath, outFilePath, atTimeString, scalePercent, processListener);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Gives code inside the listener access to the outer activity's seek timestamps and
         * onSeekFinished.
         */
        final VideoCaptionActivity getHost() {
            return VideoCaptionActivity.this;
        }
    }
}
