/*
 * Screen that lets the user erase parts of a loaded image and save the result as a sticker.
 * onCreate checks the license, and only then does setupViews find the views, wire the listeners,
 * read the intent extras and start a background decode; once the bitmap is set, the slider
 * positions are restored from Prefs. Toolbar tabs swap which tool panel is visible and set the
 * editor panel's eraser mode, and only the zoom tab enables pan and zoom gestures. Sliders turn
 * their progress into editor values through FloatUtils and persist the raw progress. Saving and
 * automatic removal run on worker threads behind a progress dialog and post their results back to
 * the UI thread; a successful save writes a PNG, registers it with StickerManager, sets static
 * result fields and finishes.
 */
package com.obletix.sticker.ui;

import app.analytics2.AnalyticsHelper;
import app.border.ui.DialogUtils;
import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.pending.StickerImage;
import app.pending.StickerUtils;
import processing.AutoRemover;
import app.device.DeviceInfo;
import result.ResultFlags;
import app.stickerdata.StickerManager;
import tracking.Tracker;
import app.util.ActivityUtils;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.FileUtil;
import app.util.FloatUtils;
import app.util.LicenseChecker;
import app.util.Prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureFrameLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.obletix.ui.ZomboVgmBannerActivity;
import com.obletix.view.ChessBoardView;
import com.obletix.view.ImageEraserPanel3;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The click interface serves the undo, redo, reset and auto-remove buttons, and the panel listener
 * lets the editor report action-list changes through onActionChanged.
 */
public class StickerEraserActivity04
        extends ZomboVgmBannerActivity
        implements View.OnClickListener, ImageEraserPanel3.EraserPanelListener {

    /**
     * Set to this in onCreate before setupViews, and used as the context by the listeners and
     * worker threads.
     */
    private Activity activity;
    /**
     * Holds the license check result; when it is false no content view is set, so every view field
     * stays null, which is why onDestroy null-checks editorPanel and gestureLayout.
     */
    private boolean initialized;
    private FirebaseAnalytics analytics;
    private ActionBar actionBar;

    private LinearLayout autoRemoveButton;
    private LinearLayout undoButton;
    private LinearLayout redoButton;
    private LinearLayout resetButton;
    private LinearLayout undeleteButton;

    private ImageEraserPanel3 editorPanel;
    /**
     * confidenceBar gets no change listener, so its position is read only when autoRemove runs.
     */
    private SeekBar revealSizeBar, offsetBar, edgeBar, confidenceBar, toleranceBar;

    private TextView undoLabel, redoLabel;
    private LinearLayout eraserPanel, magicWandPanel, zoomPanel, colorPanel, backgroundPanel;

    private LinearLayout toolbarLayout;
    private StickerTabBar toolbar;

    private ChessBoardView backgroundBoard;
    private ColorPairPanel colorPairPanel;

    /**
     * Set only by showProgress and cleared only by dismissProgress; a non-null value means the
     * save dialog is showing.
     */
    private ProgressDialog progressDialog5;
    private boolean shareSave;

    private GestureFrameLayout gestureLayout;

    /**
     * Allows zoom up to 4x and an overzoom factor of 2 with no overscroll; these stay on until
     * another tool's show method calls disableGestures.
     */
    private void enableZoom() {

        gestureLayout.getController().getSettings()
                .setMaxZoom(4f)
                .setDoubleTapZoom(-1f)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setOverscrollDistance(0f, 0f)
                .setOverzoomFactor(2f);

        editorPanel.setEraserMode(ImageEraserPanel3.EraserMode.ZOOM);
    }

    /**
     * A null file still marks the result ready and finishes, but leaves the static sticker path
     * and share count unchanged.
     */
    private void finishWithResult(File file) {
        if (file != null) {
            StickerUtils.shareCount = 0;
            StickerImage.STICKER_DIR = file.getAbsolutePath();
        }
        ResultFlags.resultReady = true;
        finish();
    }

    /**
     * Only the pan, zoom and double-tap switches are turned off; the current zoom state is not
     * reset, so the image stays at whatever scale the user left it.
     */
    private void disableGestures() {
        gestureLayout.getController().getSettings()
                .setPanEnabled(false)
                .setZoomEnabled(false)
                .setDoubleTapEnabled(false);
    }

    private void prepare() {
    }

    /**
     * Each show method makes one of the five tool panels visible and hides the other four, so a
     * new panel must be added to all of them. The background and color views both put the editor
     * in BACKGROUND mode.
     */
    private void showBackgroundPanel() {
        magicWandPanel.setVisibility(View.GONE);
        eraserPanel.setVisibility(View.GONE);
        zoomPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.VISIBLE);

        disableGestures();

        editorPanel.setEraserMode(ImageEraserPanel3.EraserMode.BACKGROUND);
    }

    private void showBackgroundColorPanel() {
        magicWandPanel.setVisibility(View.GONE);
        eraserPanel.setVisibility(View.GONE);
        zoomPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.VISIBLE);
        backgroundPanel.setVisibility(View.GONE);
        disableGestures();
        editorPanel.setEraserMode(ImageEraserPanel3.EraserMode.BACKGROUND);
    }

    private void showEraserMode() {
        magicWandPanel.setVisibility(View.GONE);
        eraserPanel.setVisibility(View.VISIBLE);
        zoomPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
        // Eraser mode shows the undelete button, and undelete mode hides it with INVISIBLE so it
        // keeps its layout space.
        undeleteButton.setVisibility(View.VISIBLE);
        disableGestures();
        editorPanel.setEraserMode(ImageEraserPanel3.EraserMode.ERASER);
    }

    private void showUndeleteMode() {
        magicWandPanel.setVisibility(View.GONE);
        eraserPanel.setVisibility(View.VISIBLE);
        zoomPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
        undeleteButton.setVisibility(View.INVISIBLE);
        disableGestures();
        editorPanel.setEraserMode(ImageEraserPanel3.EraserMode.UNDELETE);
    }

    private void showMagicWandMode() {
        magicWandPanel.setVisibility(View.VISIBLE);
        eraserPanel.setVisibility(View.GONE);
        zoomPanel.setVisibility(View.GONE);
        colorPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
        disableGestures();
        editorPanel.setEraserMode(ImageEraserPanel3.EraserMode.MAGIC_WAND);
    }

    /**
     * The undelete button's visibility is not touched here, so it keeps the state left by the
     * previous tab.
     */
    private void showZoomPanel() {
        magicWandPanel.setVisibility(View.GONE);
        eraserPanel.setVisibility(View.GONE);
        zoomPanel.setVisibility(View.VISIBLE);
        colorPanel.setVisibility(View.GONE);
        backgroundPanel.setVisibility(View.GONE);
        enableZoom();
    }

    /**
     * Returns without doing anything once the activity is destroyed. Otherwise the work is posted
     * to the UI thread, which lets the save thread call it, and the field is nulled so that
     * showProgress can create a new dialog next time.
     */
    private void dismissProgress() {
        if (this.isDestroyed()) {
            return;
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog5 != null) {
                    progressDialog5.dismiss();
                    progressDialog5 = null;
                }
            }
        });
    }

    /**
     * Set only in onCreate, so the 500 ms window is measured from creation and not from the
     * previous zoom event.
     */
    private long lastZoomTime = 0;

    // Zoom changes are only tracked once the first 500 ms after creation have passed
    private GestureController.OnStateChangeListener zoomListener = new GestureController.OnStateChangeListener() {

        @Override
        public void onStateReset(State zoomState, State zoomState1) {

        }

        @Override
        public void onStateChanged(State zoomState) {
            long time = System.currentTimeMillis();

            long atime = 500;

            // For example, with creation at time T, a change at T+300 is ignored and a change at
            // T+600 is checked.
            if ((time - lastZoomTime) > atime) {
                float zLevel = zoomState.getZoom();
                // A zoom event is tracked only when the level differs from the last recorded one,
                // which starts at 1, so panning at the same scale sends nothing.
                if (zoomLevel != zLevel) {
                    zoomLevel = zLevel;
                    Tracker.getInstance().track(activity, Tracker.TrackEvent.ZOOM);
                }

            }
        }

    };

    float zoomLevel = 1;

    /**
     * Tab ids map to 0 eraser, 1 zoom, 2 magic wand, 3 background color, 5 background and 6
     * undelete; id 4 and any other id change nothing.
     */
    StickerTabBar.TabSelectionListener toolbarListener = new StickerTabBar.TabSelectionListener() {
        @Override
        public void onTabSelected(int id) {
            if (id == 0) {
                showEraserMode();
            } else if (id == 1) {
                showZoomPanel();
            } else if (id == 2) {
                showMagicWandMode();
            } else if (id == 3) {
                showBackgroundColorPanel();
            } else if (id == 4) {
            } else if (id == 5) {
                showBackgroundPanel();
            } else if (id == 6) {
                showUndeleteMode();
            }
        }
    };

    /**
     * The order matters: all views are found before the color panel is built and the labels are
     * read, and loadImageAsync comes last because its UI callback uses editorPanel and the seek
     * bars. A missing intent extras bundle would throw here.
     */
    private void setupViews() {

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.toolbarBackground)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(StringIds.titleText);
        }

        HorizontalScrollView toolbarScroller = (HorizontalScrollView) findViewById(IdResources.toolbarScroll);
        toolbarLayout = (LinearLayout) findViewById(IdResources.toolbarLayout);
        toolbar = new StickerTabBar(toolbarLayout, toolbarScroller, toolbarListener);

        gestureLayout = (GestureFrameLayout) findViewById(IdResources.gestureLayout);
        // This listener is removed again in onDestroy.
        gestureLayout.getController().addOnStateChangeListener(zoomListener);

        undoButton = (LinearLayout) findViewById(IdResources.undoButton);
        redoButton = (LinearLayout) findViewById(IdResources.redoButton);
        resetButton = (LinearLayout) findViewById(IdResources.resetButton);
        autoRemoveButton = (LinearLayout) findViewById(IdResources.autoRemoveButton);
        undeleteButton = (LinearLayout) findViewById(IdResources.undeleteButton);

        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        autoRemoveButton.setOnClickListener(this);

        undoLabel = (TextView) findViewById(IdResources.undoLabel);
        redoLabel = (TextView) findViewById(IdResources.redoLabel);

        eraserPanel = (LinearLayout) findViewById(IdResources.eraserPanel);
        zoomPanel = (LinearLayout) findViewById(IdResources.zoomPanel);
        magicWandPanel = (LinearLayout) findViewById(IdResources.magicWandPanel);
        colorPanel = (LinearLayout) findViewById(IdResources.colorPanel);
        backgroundPanel = (LinearLayout) findViewById(IdResources.backgroundPanel);

        editorPanel = (ImageEraserPanel3) findViewById(IdResources.editorPanel);
        editorPanel.setEraserPanelListener(this);

        revealSizeBar = (SeekBar) findViewById(IdResources.revealSizeBar);
        offsetBar = (SeekBar) findViewById(IdResources.offsetBar);
        edgeBar = (SeekBar) findViewById(IdResources.edgeBar);
        confidenceBar = (SeekBar) findViewById(IdResources.confidenceBar);
        toleranceBar = (SeekBar) findViewById(IdResources.toleranceBar);
        revealSizeBar.setOnSeekBarChangeListener(seekBarListener);
        offsetBar.setOnSeekBarChangeListener(seekBarListener);
        edgeBar.setOnSeekBarChangeListener(seekBarListener);
        toleranceBar.setOnSeekBarChangeListener(seekBarListener);
        backgroundBoard = (ChessBoardView) findViewById(IdResources.chessBoard);

        //color board
        colorPairPanel = new ColorPairPanel(activity, colorPanel, new ColorPairPanel.ColorPairListener() {
            @Override
            public void onPairSelected(int index) {
                backgroundBoard.setColorPairIndex(index);
                backgroundBoard.invalidate();
                // Pairs 3 and 8 switch the editor to its alternate eraser color, and every other
                // pair switches it back.
                if (ColorPairPanel.isAlternate(index)) {
                    editorPanel.setAlternateEraserColor(true);
                } else {
                    editorPanel.setAlternateEraserColor(false);
                }
                editorPanel.invalidate();
            }
        });

        // Called before the image loads, so the labels first show the editor's initial counts.
        updateActionLabels();

        String originalPath = getIntent().getExtras().getString("IMAGE_PATH");
        boolean isCircle = getIntent().getExtras().getBoolean("IS_CIRCLE");
        shareSave = getIntent().getExtras().getBoolean("IS_SHARE_SAVE");

        loadImageAsync(originalPath, isCircle);

        // Gestures start off, so the first touches go to the editor rather than to pan and zoom.
        disableGestures();

    }

    private void redo() {
        editorPanel.redo();

    }

    /**
     * Inverts the confidence bar into a threshold clamped to 2..100: progress 0 gives 100,
     * progress 30 gives 70, and progress 99 gives 1, which is raised to 2. The upper clamp is
     * reached only if the progress is negative.
     */
    private void autoRemove() {
        int val = confidenceBar.getProgress();
        val = 100 - val;
        if (val > 100) {
            val = 100;
        } else if (val < 2) {
            val = 2;
        }

        Log.i("StickerEraserL", "confidence: " + val);

        AutoRemover.Listener listener = new AutoRemover.Listener() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // The dialog is dismissed before the null checks, so a null result ends silently;
                // the bitmap is applied through runOnUiThreadSafely because this callback is not
                // tied to the UI thread.
                dismissProgressDialog();
                if (editorPanel == null || bitmap == null) {
                    return;
                }
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        editorPanel.addBitmap(bitmap);
                        editorPanel.invalidate();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                // Errors show the error dialog and then close the progress dialog; no bitmap is
                // added.
                showErrorDialog(false);
                dismissProgressDialog();
            }
        };

        final AutoRemover remover = new AutoRemover(listener);
        showProgressDialog();
        final int threshold = val;
        // The export bitmap is read on this worker thread; if it is null, the dialog is dismissed
        // and the remover never runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap inputBitmap = editorPanel.getBitmapForExport();
                if (inputBitmap != null) {
                    remover.process(inputBitmap, threshold);
                } else {
                    dismissProgressDialog();
                }
            }
        }).start();
        // Tracked when the job starts, whatever its outcome.
        Tracker.getInstance().track(activity, Tracker.TrackEvent.AUTO);
    }

    /**
     * The editor resets its own settings first, then each default is read back, turned into a
     * progress value and written to both the bar and Prefs, so the next restoreSliderValues also
     * sees the defaults. Programmatic setProgress reports fromUser as false, so seekBarListener
     * ignores these changes. Confidence goes to 0 without being saved.
     */
    private void resetSliders() {
        editorPanel.resetSettings();
        int progress;

        progress = FloatUtils.valueToProgress(1.0f, 100.0f, editorPanel.getmRevealSizeSet());
        revealSizeBar.setProgress(progress);
        Prefs.setEreserSliderSize(activity, progress);

        progress = FloatUtils.valueToProgress(0.0f, 150, editorPanel.getDeleteOffsetYDp());
        offsetBar.setProgress(progress);
        Prefs.setEreserSliderOffset(activity, progress);

        progress = FloatUtils.valueToProgress(0.0f, 10.0f, editorPanel.getmSmoothEdgeSize());
        edgeBar.setProgress(progress);
        Prefs.setEreserSliderBlur(activity, progress);

        progress = FloatUtils.valueToProgress(5.0f, 40.0f, editorPanel.getMagicWandTolerance());
        toleranceBar.setProgress(progress);
        Prefs.setEraserMagicWand(activity, progress);

        confidenceBar.setProgress(0);

        editorPanel.invalidate();

        colorPairPanel.reset();
    }

    /**
     * Shows the blocking dialog, then a worker thread waits 200 ms, writes the export as a PNG
     * named with the current timestamp in seconds into the custom stickers folder, and registers
     * it. Every path posts dismissProgress back to the UI thread.
     */
    private void saveImage() {

        showProgress();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(200);
                    String stickerDir = WorkPaths.customStickersPath(activity);
                    new File(stickerDir).mkdirs();
                    String outName = AppUtils.timestampSeconds() + ".png";
                    Bitmap bitMapForExport = editorPanel.getBitmapForExport();
                    // The export is copied so the copy can be written and recycled on its own
                    // path, while the export bitmap itself is recycled further down.
                    Bitmap bitmap1 = BitmapUtils.copyBitmap(bitMapForExport);

                    if (bitmap1 != null) {
                        File outFile = new File(stickerDir, outName);
                        FileOutputStream out = new FileOutputStream(outFile);
                        try {
                            // PNG is lossless, so the quality value of 90 has no effect on the
                            // output.
                            bitmap1.compress(Bitmap.CompressFormat.PNG, 90, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        bitmap1.recycle();

                        // The sticker is registered before the UI post, so it already exists when
                        // the activity finishes.
                        StickerManager stickerManager = new StickerManager(activity);
                        stickerManager.addSticker(outFile);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                finishWithResult(outFile);
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                showSaveError();
                            }
                        });
                    }

                    // Runs after the UI posts are queued, on both the success path and the
                    // null-copy path.
                    if (bitMapForExport != null) {
                        bitMapForExport.recycle();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            DialogUtils.showMessage(getString(StringIds.exceptionMessage), activity);
                        }
                    });
                }
            }
        });
        thread.start();
    }


    /**
     * The redo count is the total minus the applied ones: with 5 recorded actions and an end index
     * of 3, the labels read Undo (3) and Redo (2).
     */
    private void updateActionLabels() {
        String undoText = getString(StringIds.undoText);
        String redoText = getString(StringIds.redoText);
        int undoCount = editorPanel.getActionEndIndex();   // how many actions are currently applied
        int redoCount = editorPanel.getActionCount() - editorPanel.getActionEndIndex();

        undoLabel.setText(undoText + " (" + undoCount + ")");
        redoLabel.setText(redoText + " (" + redoCount + ")");
    }

    /**
     * Called by the editor panel whenever its action list changes, which keeps both labels in
     * step.
     */
    @Override
    public void onActionChanged() {
        updateActionLabels();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("StickerEraserL", "onCreate");
        analytics = AnalyticsHelper.getAnalytics(this);

        activity = this;
        // Starts the 500 ms window in which zoom changes are not tracked.
        lastZoomTime = System.currentTimeMillis();

        initialized = LicenseChecker.isLicensed();

        if (initialized) {
            if (Prefs.isFullScreenMode(this)) {
                // The window flag is set before setContentView so the layout is created full
                // screen.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            ActivityUtils.setup(this);

            setContentView(LayoutIds.activityStickerEraser);
            prepare();
            setupViews();
            // Set up only after the content view exists, and only for a licensed run.
            initBannerHelper();
        } else {
            // Unlicensed runs show the error and never load the layout, so the rest of this
            // activity does nothing.
            LicenseChecker.showLicenseError(activity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.menuEditor, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Uses the total action count, so the discard prompt still appears after every action has
        // been undone.
        if (editorPanel != null && editorPanel.getActionCount() > 0) {
            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(this);
            builder.setMessage(getString(StringIds.discardMessage));
            builder.setPositiveButton(StringIds.buttonDiscard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Calls the superclass version directly to close the screen; calling
                    // onBackPressed here would show this dialog again.
                    StickerEraserActivity04.super.onBackPressed();
                }
            });
            builder.setNegativeButton(StringIds.buttonCancel, null);
            builder.create().show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's up arrow goes through onBackPressed so it gets the same discard check.
        if (id == android.R.id.home) {

            onBackPressed();
            return true;
        }

        if (id == IdResources.saveItem) {

            saveImage();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The editor is released on a separate thread after a 200 ms wait, so onDestroy returns at
        // once.
        if (editorPanel != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    editorPanel.release();
                }
            }).start();

        }

        if (gestureLayout != null) {
            gestureLayout.getController().removeOnStateChangeListener(zoomListener);
        }
        super.onDestroy();
    }

    /**
     * Handles only user drags. Each bar maps its progress into a fixed range through
     * FloatUtils.progressToValue (1..100 size, 0..150 offset, 0..10 edge, 5..40 tolerance), rounds
     * the result, for example 37.6 to 38, and gives it to the editor. Prefs stores the raw
     * progress, not the value.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.i("StickerEraserL", "onProgressChanged " + progress);
            if (fromUser) {
                if (seekBar.equals(revealSizeBar)) {
                    float revealSetings = FloatUtils.progressToValue(1.0f, 100.0f, progress);
                    Log.i("StickerEraserL", "revealSetings " + revealSetings);
                    int val = Math.round(revealSetings);
                    editorPanel.setmRevealSizeSet(val);
                    Prefs.setEreserSliderSize(activity, progress);
                } else if (seekBar.equals(offsetBar)) {
                    float offsetlSetings = FloatUtils.progressToValue(0.0f, 150, progress);
                    Log.i("StickerEraserL", "offsetlSetings " + offsetlSetings);
                    int val = Math.round(offsetlSetings);
                    editorPanel.setDeleteOffsetYDp(val);
                    Prefs.setEreserSliderOffset(activity, progress);
                } else if (seekBar.equals(edgeBar)) {
                    float edgesSetting = FloatUtils.progressToValue(0.0f, 10.0f, progress);
                    Log.i("StickerEraserL", "edgesSetting " + edgesSetting);
                    int val = Math.round(edgesSetting);
                    editorPanel.setmSmoothEdgeSize(val);
                    Prefs.setEreserSliderBlur(activity, progress);
                } else if (seekBar.equals(toleranceBar)) {

                    float toleranceSetting = FloatUtils.progressToValue(5.0f, 40.0f, progress);
                    Log.i("StickerEraserL", "toleranceSetting " + toleranceSetting);
                    int val = Math.round(toleranceSetting);
                    editorPanel.setMagicWandTolerance(val);
                    Prefs.setEraserMagicWand(activity, progress);
                }
            }
        }
    };

    /**
     * Only the four buttons registered in setupViews reach here, and any other view is ignored.
     */
    public void onClick(View v) {
        if (v.equals(undoButton)) {
            undo();
        } else if (v.equals(redoButton)) {
            redo();
        } else if (v.equals(resetButton)) {
            resetSliders();
        } else if (v.equals(autoRemoveButton)) {
            autoRemove();
        }
    }


    /**
     * The first decode reads only the size. The target side length comes from the device tier and
     * the HQ preference: tier 1 gives 512 or 256, tier 2 and above gives 1024 or 512, and anything
     * else gives 256. The sample size is chosen against twice the target, and the decoded bitmap
     * is then scaled down if either side still exceeds the target; with tier 2, HQ off and a
     * 1000x750 decode, the target is 512, so the bitmap is scaled.
     */
    private void loadImageAsync(String originalPath, boolean isCircle) {

        final String imagePath = originalPath;
        final boolean center = isCircle;

        new Thread(new Runnable() {
            public void run() {
                BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                sizeOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath, sizeOptions);
                int targetEraseBitmapSize;
                int deviceTier = DeviceInfo.getTier();
                if (deviceTier == 1) {
                    targetEraseBitmapSize = Prefs.isCustomStickerHq(activity) ? 512 : 256;
                } else if (deviceTier >= 2) {
                    targetEraseBitmapSize = Prefs.isCustomStickerHq(activity) ? 1024 : 512;
                } else {
                    targetEraseBitmapSize = 256;
                }

                int eraseMaxSide = targetEraseBitmapSize * 2;

                int eraseSampleSize = BitmapUtils.calculateBitmapScale(sizeOptions.outWidth, sizeOptions.outHeight, eraseMaxSide);

                final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inJustDecodeBounds = false;
                decodeOptions.inSampleSize = eraseSampleSize;

                // An unreadable file decodes to null, which skips both scaling and the oval crop
                // and is passed on to the editor as null.
                Bitmap eraseBitmap = BitmapFactory.decodeFile(imagePath, decodeOptions);

                if (eraseBitmap != null) {
                    if (eraseBitmap.getWidth() > targetEraseBitmapSize || eraseBitmap.getHeight() > targetEraseBitmapSize) {
                        Bitmap scaled = BitmapUtils.scaleBitmapToMax(eraseBitmap, targetEraseBitmapSize);
                        // The decoded bitmap is recycled and the reference is replaced by the
                        // scaled result.
                        eraseBitmap.recycle();
                        eraseBitmap = scaled;
                    }
                }

                final Bitmap result = (center && eraseBitmap != null) ? CropImage.toOvalBitmap(eraseBitmap) : eraseBitmap;
                // The editor and the seek bars are touched only on the UI thread, and the slider
                // values are restored only after the bitmap is in place.
                runOnUiThreadSafely(new Runnable() {
                    public void run() {
                        editorPanel.setOriginalBitmap(result);
                        editorPanel.invalidate();
                        restoreSliderValues();
                    }
                });
            }
        }).start();

    }

    /**
     * A negative stored progress is taken to mean no saved value, and the editor's current value
     * is used instead. Each progress goes through progressToValue and rounding before it reaches
     * the editor, so the bar position and the editor value agree with those set when dragging.
     */
    private void restoreSliderValues() {
        //editor panel parameters
        int progress = Prefs.getEreserSliderSize(activity);
        if (progress < 0) progress = FloatUtils.valueToProgress(1.0f, 100.0f, editorPanel.getmRevealSizeSet());
        float revealSettings = FloatUtils.progressToValue(1.0f, 100.0f, progress);
        int val = Math.round(revealSettings);
        editorPanel.setmRevealSizeSet(val);
        revealSizeBar.setProgress(progress);


        progress = Prefs.getEreserSliderOffset(activity);
        if (progress < 0) progress = FloatUtils.valueToProgress(0.0f, 150, editorPanel.getDeleteOffsetYDp());
        float offsetlSetings = FloatUtils.progressToValue(0.0f, 150, progress);
        val = Math.round(offsetlSetings);
        editorPanel.setDeleteOffsetYDp(val);
        offsetBar.setProgress(progress);

        progress = Prefs.getEreserSliderBlur(activity);
        if (progress < 0) progress = FloatUtils.valueToProgress(0.0f, 10.0f, editorPanel.getmSmoothEdgeSize());
        float edgesSetting = FloatUtils.progressToValue(0.0f, 10.0f, progress);
        val = Math.round(edgesSetting);
        editorPanel.setmSmoothEdgeSize(val);
        edgeBar.setProgress(progress);

        progress = Prefs.getEraserMagicWand(activity);
        if (progress < 0) progress = FloatUtils.valueToProgress(5.0f, 40.0f, editorPanel.getMagicWandTolerance());
        float toleranceSetting = FloatUtils.progressToValue(5.0f, 40.0f, progress);
        val = Math.round(toleranceSetting);
        editorPanel.setMagicWandTolerance(val);
        toleranceBar.setProgress(progress);

        editorPanel.invalidate();


    }


    /**
     * Shown from the save thread's UI post when the export copy is null.
     */
    private void showSaveError() {
        AlertDialog.Builder ab = DialogUtils.createDialogBuilder(activity);
        ab.setMessage(getString(StringIds.saveFailedMessage));
        ab.setPositiveButton(StringIds.buttonOk, null);
        AlertDialog alert = ab.create();
        alert.show();
    }

    private void showProgress() {
        // A second call while the dialog is showing does nothing, and the dialog cannot be
        // cancelled, so it stays up until dismissProgress.
        if (progressDialog5 == null) {
            progressDialog5 = DialogUtils.createProgressDialog(activity);
            progressDialog5.setCancelable(false);
            progressDialog5.setMessage(getString(StringIds.progressMessage));
            progressDialog5.show();
        }
    }

    private void undo() {
        editorPanel.undo();
    }

}
