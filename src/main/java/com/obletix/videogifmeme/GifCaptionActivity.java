/*
 * Hosts the GIF caption editor: it loads extracted frames of a trimmed clip and lets the user
 * place text captions and image stickers on a CaptionPanel. Each caption and sticker gets the time
 * range in which it is shown, and the result is passed on for rendering. A time in milliseconds is
 * mapped to a frame number, decoded by FrameLoader off the UI thread and shown through
 * setNewFrame; the first frame sets readyToEdit, which gates all button clicks. Caption and
 * sticker state lives in the CaptionPanel and is copied into the shared EditorConfig before
 * rendering and on destroy. Custom sticker images go from camera, gallery or Pixabay through copy,
 * resize, crop and the eraser screen, and waiting stickers are read from static slots in onResume.
 */
package com.obletix.videogifmeme;

import app.analytics.CaptionBitmapLoader;
import app.analytics2.AnalyticsHelper;
import app.border.ui.BorderColorDialog;
import app.border.ui.ColorPickerDialogFragment;
import app.border.ui.DialogUtils;
import app.border.ui.ImportImageSheet;
import app.border.ui.OptionPickerDialog;
import app.border.ui.TextSettingsDialog;
import app.border.ui.ToggleDialogs;
import app.caption.FontRegistry;
import app.color.store.EditorConfig;
import app.color.store.Layer;
import app.color.store.Offset;
import app.color.store.OverlayElement;
import app.color.store.ScreenDimensionCache;
import app.color.store.Vector2;
import app.editor.ColorRes;
import app.editor.FontCache;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.ReturnToMainDialog;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.pending.Sticker;
import app.pending.StickerImage;
import app.pending.StickerUtils;
import app.prefs.ActivityLauncher;
import app.util.AppUtils;
import app.util.BitmapUtils;
import util.CropHelper;
import app.util.EventLogger;
import app.util.FilePicker;
import app.util.FileHelper;
import app.util.FileUtil;
import app.util.FlagChecker;
import app.util.LicenseChecker;
import app.util.Prefs;
import app.util.StoragePermission;
import app.util.UiHelper;
import app.action.ActionHub;
import app.device.DeviceInfo;
import callbacks.CaptionPanelListener;
import callbacks.HostDialog;
import app.border.callback.PresetSaveHandler;
import app.callback.BooleanCallback;
import colorpick.ColorApplyHub;
import crop.CropResult;
import stickeredit.StickerEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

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
 * Also acts as the click listener for every bound control and as the listener the CaptionPanel and
 * style dialogs call back into. Nearly all work requires isSupported, set once in onCreate; when
 * it is false no views are bound and the lifecycle methods skip their bodies.
 */
public class GifCaptionActivity extends ZomboVgmBannerActivity implements View.OnClickListener, CaptionBitmapLoader.CaptionCallback, HostDialog, PresetSaveHandler, CaptionPanelListener {
    /**
     * Intent extra key that carries the frame file prefix, read in onCreate and forwarded to the
     * render screen.
     */
    public static String prefixExtraKey = "EXTRA_PREFIX";
    /**
     * Camera output file; created before launching the camera, read when result code 3 arrives,
     * and deleted once the crop screen has been started.
     */
    private File tempFile;
    /**
     * Directory holding the extracted frame PNGs, set in onCreate before loadMemeData starts the
     * first frame load; FrameLoader appends the frame file name to it by plain string
     * concatenation.
     */
    String workDir;
    private LinearLayout captionLayout;
    private LinearLayout stickerButton;
    private LinearLayout stickerAddLayout;
    private LinearLayout nextStepLayout;
    private RelativeLayout timeRangeRow;
    private RelativeLayout idleRow;
    private TextView rangeHint;
    private TextView startTimeText;
    private TextView endTimeText;
    private ImageButton lockButton;
    private ImageButton deleteButton;
    private RelativeLayout timeRangeLayout;
    private FrameLayout frameContainer;
    private SeekBar transparencySeekBar;
    private RangeSeekBar timeRangeSeekBar;
    private EditText captionEditText;
    private LinearLayout captionEditLayout;
    private LinearLayout stickerTimeLayout;
    private ImageButton captionButton;
    private ImageButton colorButton;
    private ImageButton textSettingsButton;
    private TextView captionButtonLeft;
    private TextView captionButtonRight;
    private CaptionPanel captionPanel;
    private Activity activity;
    /**
     * Which range thumb moved last: 0 for start, 1 for end, -1 before any move; the range listener
     * requests the frame for this thumb even when neither value changed in that call.
     */
    int selectedIndex = -1;
    private long previousStickerId = -1;
    /**
     * Id of the chosen sticker, or -1; set through onCaptionRemoved and used by the opacity
     * slider, the flip button and the sticker editor button.
     */
    private long selectedStickerId = -1;
    private int tempCaptionIndex = -1;
    private int previousIndex = -1;
    private int currentIndex = -1;
    /**
     * Last percent positions seen on the range bar, compared on each change to find out which
     * thumb moved.
     */
    private int rangeStart = 0;
    private int rangeEnd = 100;
    private long lastRenderTime = 0;
    private long lastUpdateTime = 0;
    /**
     * Set just before the first frame load so that the first setNewFrame also resets caption
     * bounds and enables editing.
     */
    private boolean frameRequested = false;
    private boolean isSupported;
    private boolean initialized;
    private boolean resumed = false;
    private boolean editMode = false;
    /**
     * Start and end of the current element's range in milliseconds, kept in step with the range
     * bar and the time dialogs.
     */
    private int startFrame;
    private int endFrame;
    /**
     * Clip length in milliseconds and number of extracted frames, both read from memeData in
     * loadMemeData.
     */
    private int duration;
    private int totalFrames;
    /**
     * Caption being created but not yet chosen on the panel; built lazily by
     * getOrCreateDefaultCaption and dropped on every setEditMode call.
     */
    private OverlayElement newCaption;
    /**
     * Time in milliseconds of the frame last delivered, written by FrameDelivery; loadFrameAtTime
     * skips a request for this same time.
     */
    int currentFrame = -1;
    /**
     * Copied from memeData.needsSizing in onCreate; picks the style branch in reloadWithSettings,
     * the toggle button labels and which dialog the highlight toggle shows.
     */
    private boolean useDefaultStyle = false;
    /**
     * Style template for new captions; onCaptionSelected copies chosen styles into it and
     * getOrCreateDefaultCaption copies them out.
     */
    private OverlayElement defaultCaption;
    /**
     * When true, onDestroy writes captions, stickers and the default style back to memeData;
     * reloadWithSettings clears it so its fresh settings survive the restart.
     */
    private boolean captionsChanged = true;
    private boolean stickerMode;
    /**
     * Read from FlagChecker in initState and consumed once by checkPendingEdit.
     */
    private boolean hasPendingCheck = false;
    /**
     * Editor state from EditorConfig.getInstance(false); FrameLoader writes the scale index into
     * it, and renderGif and onDestroy copy captions and stickers into it.
     */
    EditorConfig memeData;

    /**
     * Receives the answer of the highlight toggle dialogs and rebuilds the editor with that color
     * choice.
     */
    BooleanCallback captionListener = new BooleanCallback() {
        @Override
        public void onResult(boolean invertColors) {
            reloadWithSettings(invertColors);
        }
    };

    private boolean tenorStart = false;
    private FirebaseAnalytics analytics;

    /**
     * Creates a capture file and starts the camera with request code 3; if either step throws, an
     * alert whose only OK button does nothing reports the error.
     */
    private void startCameraCapture() {
        try {
            tempFile = FileHelperV2.createCaptureFile(activity);
            FileUtil.startCamera(activity, tempFile, 3);
        } catch (Exception e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setPositiveButton(StringIds.ok,new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setMessage(getString(StringIds.errorMessage));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * The gallery pick returns under request code 714.
     */
    private void openGalleryPicker() {
        FilePicker.pickImages(activity, 714, false);
    }

    /**
     * The Pixabay search returns under request code 715.
     */
    private void openPixabaySearch() {
        Intent intent = new Intent(activity, PixabaySearchActivity.class);
        activity.startActivityForResult(intent, 715);
    }


    /**
     * Becomes true after the first frame is shown and caption bounds are reset; until then clicks
     * are ignored and pending stickers wait.
     */
    private boolean readyToEdit = false;
    private void runDeferredTask() {
        removeBannerAd();
    }

    /**
     * Logs one analytics event, named after whether the editor was opened with the tenor flag.
     */
    private void reportUsage() {
        String eventName ="GifCaption_norm";
        if (tenorStart) {
            eventName ="GifCaption_tenor";
        }

        Log.i("GifCaptionActivity", "fireReport " + eventName);
        AnalyticsHelper.logEvent(analytics, eventName);
    }

    /**
     * Leaves edit mode, then lets the panel reposition all captions and records that as an undo
     * state.
     */
    private void resetCaptions() {
        setEditMode(false, false);
        captionPanel.repositionCaptions();
        captionPanel.saveState(true);
        captionPanel.invalidate();
    }

    /**
     * Runs on the crop worker thread: decodes the copied image with a size cap chosen by device
     * tier and the high-quality preference, applies EXIF rotation, writes it as PNG under a random
     * name in the crop cache, then opens the crop screen on the UI thread. Any exception closes
     * the progress dialog and shows an error instead.
     */
    private void resizeImageForCrop(File file) {
        try {
            int maxSize = 1024;
            // Caps by tier: 1 gives 1024 with HQ or else 512, 2 gives 2048 or 1024, 3 and above
            // give 4096 or 2048, and any lower tier value gives 2048.
            int tier = DeviceInfo.getTier();
            if (tier == 1) {
                if (Prefs.isCustomStickerHq(activity)) {
                    maxSize = 1024;
                } else {
                    maxSize = 512;
                }
            } else if (tier == 2) {
                if (Prefs.isCustomStickerHq(activity)) {
                    maxSize = 2048;
                } else {
                    maxSize = 1024;
                }
            } else {
                if (tier >= 3) {
                    if (Prefs.isCustomStickerHq(activity)) {
                        maxSize = 4096;
                    } else {
                        maxSize = 2048;
                    }
                } else {
                    maxSize = 2048;
                }
            }
            Log.i("GifCaptionActivity", "resizeImageForCrop maxSize " + maxSize);
            Bitmap bitmap = BitmapUtils.decodeFromPath(file.getAbsolutePath(), 0, maxSize);
            int rotation = BitmapUtils.readExifRoatation(activity, file.getAbsolutePath());
            // The unrotated bitmap is recycled once the rotated copy exists, so only one full
            // image stays in memory.
            if (rotation != 0 && bitmap != null) {
                Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(bitmap, rotation);
                bitmap.recycle();
                bitmap = rotatedBitmap;
            }


            // Alpha is read before the bitmap is saved and recycled, then passed on to the crop
            // step.
            boolean hasAlpha = bitmap.hasAlpha();
            Log.i("GifCaptionActivity", "hasAlpha: " + hasAlpha);

            String cropDir = WorkPaths.cropCachePath(activity);
            File cropFullDir = new File(cropDir);
            cropFullDir.mkdirs();
            FileHelper.deleteFilesOlderThanDay(cropFullDir);

            String cropFileName = AppUtils.randomUuid();
            final File outFile = new File(cropDir, cropFileName);
            BitmapUtils.saveBitmap(bitmap, outFile, Bitmap.CompressFormat.PNG);
            bitmap.recycle();

            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    dismissProgressDialog();
                    startCropActivity(outFile, hasAlpha);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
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
     * Called on the UI thread by FrameDelivery; replaces the panel's background bitmap. For the
     * first frame, flagged by frameRequested, it waits 300 ms on a new thread and then, on the UI
     * thread, resets caption and text bounds to the new bitmap, takes memeData.overlay as the
     * default caption style when present, and sets readyToEdit.
     */
    final synchronized void setNewFrame(Bitmap bitmap) {
        Log.i("GifCaptionActivity", "setNewFrame");
        captionPanel.setSourceBitmap(bitmap, true, false);
        captionPanel.invalidate();
        if (frameRequested) {
            // Cleared at once so later frame changes from the range bar do not reset the bounds
            // again.
            frameRequested = false;

            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(300);

                        runOnUiThread(new Runnable() {
                            public void run() {

                                CaptionBitmapLoader.resetCaptionBounds(memeData, captionPanel);
                                CaptionBitmapLoader.resetTextBounds(memeData, captionPanel);

                                if (memeData.overlay!=null) {
                                    defaultCaption = memeData.overlay;
                                }

                                readyToEdit = true;
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Moves both range thumbs and time labels to an element's range. Each bound becomes a rounded
     * percentage of the duration, clamped to 0..100; for example a start of 1000 ms in a 4000 ms
     * clip gives 25. The labels show the raw times in seconds, unclamped.
     */
    private void updateTimeSeekBars(Offset offset) {

        double shareDouble = offset.start * 100.0 / ((double) duration);
        int percent = (int) Math.round(shareDouble);
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        int newVal2 = (int) percent;
        String timeString2 = AppUtils.formatSeconds((float) offset.start / 1000f);
        timeRangeSeekBar.setSelectedMinValue(newVal2);
        startTimeText.setText(timeString2);


        double shareDouble1 = offset.end * 100.0 / ((double) duration);
        int percent1 = (int) Math.round(shareDouble1);
        if (percent1 < 0) {
            percent1 = 0;
        }
        if (percent1 > 100) {
            percent1 = 100;
        }
        int newVal1 = (int) percent1;
        String timeString1 = AppUtils.formatSeconds((float) offset.end / 1000f);
        timeRangeSeekBar.setSelectedMaxValue(newVal1);
        endTimeText.setText(timeString1);
    }

    /**
     * Maps a sticker opacity of 5..100 percent onto the 0..100 slider, the inverse of
     * seekChangeListener; an opacity of 53 gives round(48 / 95 * 100) = 51.
     */
    private void updateTransparencySeekBar() {
        if (selectedStickerId > -1) {
            Layer stickerData = captionPanel.getSticker(selectedStickerId);
            int sliderProgress = Math.round((float)(stickerData.opacityPercent-5) /95 * 100f);
            transparencySeekBar.setProgress(sliderProgress);
            Log.i("GifCaptionActivity", "seekBarStickerTransparency.setProgress: " + sliderProgress);
        }
    }

    /**
     * Shows the border color dialog, first removing any fragment tagged dialog so only one is on
     * screen; picking a color from the image goes through exportBitmap.
     */
    private void showBorderDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        EditorConfig md = EditorConfig.getInstance(false);
        BorderColorDialog dialog = BorderColorDialog.newInstance(this, md, new ColorApplyHub.ColorPickerListener() {
            @Override
            public void onPickFromImage(ColorApplyHub.ColorCallback callback) {
                exportBitmap(callback);
            }

            @Override
            public void onCancel() {

            }
        });


        dialog.show(ft, "dialog");
    }

    /**
     * Shows the help title and text in one message, separated by a blank line.
     */
    private void showHelp() {
        String title = getString(StringIds.helpTitle);
        String message = getString(StringIds.helpText);
        title = title + "\n\n";
        String help = title + message;
        DialogUtils.showErrorMessage(activity, help);
    }

    /**
     * Opens the import sheet, sized against the bottom bar height; the chosen item type comes back
     * to onAddMenuItem.
     */
    private void showAddMenu() {
        int bottom = findViewById(IdResources.bottomBar).getHeight();
        ImportImageSheet popup = ImportImageSheet.newInstance(bottom, t -> onAddMenuItem(t));
        popup.show(getSupportFragmentManager(), popup.getTag());
    }

    /**
     * Type 0 opens the gallery after the storage permission check, 1 the camera and 2 the Pixabay
     * search; any other value does nothing.
     */
    private void onAddMenuItem(int type) {
        if (type == 1) {
            startCameraCapture();
        } else if (type == 2) {
            openPixabaySearch();
        } else if (type == 0) {
            checkStoragePermission();
        }

    }

    /**
     * Started without a request code; onResume then checks StickerUtils for a sticker to add.
     */
    private void openStickerPicker() {
        Intent intent = new Intent(activity, StickerActivity03.class);
        activity.startActivity(intent);
    }

    /**
     * Opens the option picker on the selected caption itself, or on the pending new caption when
     * none is selected; its reset action makes the panel add a caption as a sticker.
     */
    private void lockCaption() {
        final int position = captionPanel.getSelectedCaptionIndex();
        OverlayElement temp;
        if (position >= 0) {
            temp = captionPanel.getCaption(position);
        } else {
            temp = getOrCreateDefaultCaption();
        }
        final OverlayElement cd = temp;

        ActionHub.ActionListener action = new ActionHub.ActionListener() {
            @Override
            public void onReset() {
                captionPanel.addCaptionAsSticker();
            }
        };
        OptionPickerDialog.show2(activity, cd, action);
    }

    /**
     * Opens the sticker editor for the selected sticker; does nothing when the panel returns no
     * sticker for the id.
     */
    private void editSticker() {
        Layer td = captionPanel.getSticker(selectedStickerId);
        if (td!=null) {
            StickerEditor.open(activity, td);
        }
    }

    /**
     * Shows the confirm dialog when the default style is in use and the switch dialog otherwise;
     * both answer through captionListener.
     */
    private void toggleTextHighlight() {
        if (useDefaultStyle) {
            ToggleDialogs.showConfirmDialog(activity, captionListener);
        } else {
            ToggleDialogs.showSwitchDialog(activity, captionListener);
        }
    }

    /**
     * Gives the color dialog a copy of the selected caption, so dialog edits reach the panel only
     * when onColorChanged copies them back; with no selection the pending new caption itself is
     * passed.
     */
    private void openColorDialog() {
        int position = captionPanel.getSelectedCaptionIndex();
        OverlayElement temp;
        if (position >= 0) {
            temp = OverlayElement.copy(captionPanel.getCaption(position));
        } else {
            temp = getOrCreateDefaultCaption();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ColorPickerDialogFragment dialog = ColorPickerDialogFragment.newInstance(this, temp, new ColorApplyHub.ColorPickerListener() {
            @Override
            public void onPickFromImage(ColorApplyHub.ColorCallback callback) {
                exportBitmap(callback);

            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(ft, "dialog");
    }

    /**
     * Makes the same choice between a copy of the selected caption and the pending new caption as
     * openColorDialog, for the text settings dialog; FontCache is then filled with the typefaces
     * from FontRegistry.
     */
    private void openTextSettings() {
        int position = captionPanel.getSelectedCaptionIndex();
        OverlayElement temp;
        if (position >= 0) {
            temp = OverlayElement.copy(captionPanel.getCaption(position));
        } else {
            temp = getOrCreateDefaultCaption();
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        TextSettingsDialog dialog = TextSettingsDialog.newInstance(this, temp);
        dialog.show(ft, "dialog");

        FontCache.setFonts(FontRegistry.getTypefaces(activity));
    }

    /**
     * Copies the style fields of a chosen or edited caption into defaultCaption, so captions
     * created later start with the same look; text, range and scale are not copied.
     */
    @Override
    public void onCaptionSelected(OverlayElement cd) {
        if (defaultCaption != null) {
            defaultCaption.strokeWidth = cd.strokeWidth;
            defaultCaption.gravity = cd.gravity;
            defaultCaption.highlightColor = cd.highlightColor;
            defaultCaption.textColor = cd.textColor;
            defaultCaption.visible = cd.visible;
            defaultCaption.maxLines = cd.maxLines;
            defaultCaption.priority = cd.priority;
            defaultCaption.alignment = cd.alignment;
        }
    }

    /**
     * With isCheckbox true, the style is copied onto every caption on the panel and an undo state
     * is saved for each; otherwise all fields are copied onto the selected caption only, and
     * nothing changes without a selection. defaultCaption takes the new style whenever at least
     * one caption was changed.
     */
    @Override
    public void onStyleChanged(OverlayElement cd, boolean isCheckbox) {
        if (isCheckbox) {
            ArrayList<OverlayElement> captionList = captionPanel.getCaptionArray();
            for (int i = 0; i < captionList.size(); i++) {
                OverlayElement existing = captionList.get(i);
                existing.copyStyleFrom(cd);
                onCaptionSelected(cd);
                captionPanel.invalidate();
                captionPanel.saveState(true);
            }

            EventLogger.logCaptionChange(cd,activity);

        } else {
            final int position = captionPanel.getSelectedCaptionIndex();
            if (position >= 0) {
                OverlayElement existing = captionPanel.getCaption(position);
                existing.copyFrom(cd);

                onCaptionSelected(cd);

                captionPanel.invalidate();
                captionPanel.saveState(true);

                EventLogger.logCaptionChange(cd,activity);
            }
        }
    }

    /**
     * Polls once a second while the activity runs. When resumed, in edit mode and with the caption
     * field focused, a text that differs from lastText is posted to updatePreview on the UI
     * thread, so typing reaches the panel without pressing Done. Resetting lastText to empty makes
     * the next poll push any non-empty text.
     */
    public class CaptionUpdateThread extends Thread {
        private boolean running = true;
        String lastText = "";

        /**
         * Only ends the loop; the thread exits after its current sleep of up to a second.
         */
        public void stopUpdates() {
            running = false;
        }

        public void run() {
            while (running) {
                try {
                    if (resumed) {
                        if (captionEditText.hasFocus() && editMode) {
                            String curText = captionEditText.getText().toString();
                            if (!(lastText.equals(curText))) {
                                lastText = curText;
                                Log.i("GifCaptionActivity","UpdateCaptionThread update");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        updatePreview(false);
                                    }
                                });
                            }
                        }
                    }
                    // Any exception, interruption included, is printed and the loop goes on until
                    // running is cleared.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.i("GifCaptionActivity","UpdateCaptionThread finished");
        }
    }

    private CaptionUpdateThread updateThread = null;

    /**
     * Starts at most one thread; onResume calls this and onPause stops it, so a new thread runs
     * for each resume.
     */
    private void startUpdateThread() {
        if (updateThread==null) {
            updateThread = new CaptionUpdateThread();
            updateThread.start();
        }
    }

    private void stopUpdateThread() {
        updateThread.stopUpdates();
        updateThread = null;
    }

    @Override
    public void onItemChanged(int pos, boolean showKeyboard) {
        selectCaption(pos, showKeyboard);
    }

    /**
     * Selects caption pos in the editor, or leaves edit mode when pos is negative. setEditMode
     * clears the text field and range bar, so the caption's text and range are filled in after it;
     * swapping these steps would leave the cleared values showing.
     */
    public void selectCaption(int pos, boolean showKeyboard) {
        if (updateThread!=null) {
            updateThread.lastText = "";
        }
        if (pos >= 0) {
            setEditMode(true, false);
            OverlayElement td = captionPanel.getCaption(pos);
            String text = td.text;
            captionEditText.setText(text);
            updateTimeSeekBars(td.padding);
            if (showKeyboard) {
                captionEditText.requestFocus();
                UiHelper.showKeyboard(activity, captionEditText);
            }
        } else {
            setEditMode(false, false);
        }
    }

    @Override
    public void onSelectionChanged(int pos) {

    }

    /**
     * The panel size changed: leave edit mode and have the panel reset its layout.
     */
    @Override
    public void onDimensionsChanged() {
        setEditMode(false, false);
        captionPanel.requestLayoutReset(false);
        captionPanel.invalidate();
    }

    /**
     * Applies a color dialog result to the selected caption and to defaultCaption; ignored when no
     * caption is selected.
     */
    @Override
    public void onColorChanged(OverlayElement cd) {
        final int position = captionPanel.getSelectedCaptionIndex();
        if (position >= 0) {
            OverlayElement existing = captionPanel.getCaption(position);
            existing.copyFrom(cd);

            onCaptionSelected(cd);

            captionPanel.saveState(true);
            captionPanel.invalidate();
        }
    }

    /**
     * Stores stickerId as the selected sticker; a non-negative id enters sticker mode and anything
     * else leaves it.
     */
    @Override
    public void onCaptionRemoved(long stickerId) {
        this.selectedStickerId = stickerId;
        if (stickerId >= 0) {
            setStickerEditMode(true);
        } else {
            setStickerEditMode(false);
        }
    }

    /**
     * Sticker mode swaps the caption editor for the sticker time and opacity controls and loads
     * the selected sticker's range; leaving it clears the panel's sticker selection and shows the
     * idle row.
     */
    private void setStickerEditMode(boolean mode) {
        this.stickerMode = mode;
        if (mode) {
            captionEditLayout.setVisibility(View.GONE);
            stickerTimeLayout.setVisibility(View.VISIBLE);

            rangeHint.setVisibility(View.VISIBLE);
            timeRangeLayout.setVisibility(View.VISIBLE);
            timeRangeRow.setVisibility(View.VISIBLE);
            idleRow.setVisibility(View.INVISIBLE);

            updateTransparencySeekBar();

            // The range shown comes from the panel's own selection, not from selectedStickerId.
            long selectedId = captionPanel.getSelectedStickerId();
            Layer td = captionPanel.getSticker(selectedId);
            updateTimeSeekBars(td.adjustments);

        } else {
            stickerTimeLayout.setVisibility(View.GONE);
            captionPanel.setSelectedStickerId(-1);
            timeRangeLayout.setVisibility(View.INVISIBLE);
            rangeHint.setVisibility(View.INVISIBLE);
            timeRangeRow.setVisibility(View.INVISIBLE);
            idleRow.setVisibility(View.VISIBLE);
            captionPanel.invalidate();
        }
    }

    private void deselectAll() {
        captionPanel.undo();
    }

    /**
     * Every call drops the pending new caption, so the next getOrCreateDefaultCaption builds a
     * fresh one. Entering edit mode resets the range bar to 0..100, the labels to 0.00s and the
     * full duration, and empties the text field; leaving it clears the panel's caption selection
     * and hides the keyboard.
     */
    private void setEditMode(boolean mode, boolean showKeyb) {
        newCaption = null;

        this.editMode = mode;
        if (mode) {
            captionEditLayout.setVisibility(View.VISIBLE);
            rangeHint.setVisibility(View.VISIBLE);
            timeRangeLayout.setVisibility(View.VISIBLE);
            timeRangeRow.setVisibility(View.VISIBLE);
            idleRow.setVisibility(View.INVISIBLE);
            timeRangeSeekBar.setSelectedMaxValue(100);
            timeRangeSeekBar.setSelectedMinValue(0);
            startTimeText.setText("0.00s");


            String timeLabel2 = AppUtils.formatMillisAsSeconds(duration);
            endTimeText.setText(timeLabel2);

            captionEditText.setText("");

            if (showKeyb) {
                captionEditText.requestFocus();
                UiHelper.showKeyboard(activity, captionEditText);
            }

            captionPanel.getSelectedCaptionIndex();
        } else {
            captionPanel.setSelectedCaptionIndex(-1);
            captionEditLayout.setVisibility(View.INVISIBLE);
            rangeHint.setVisibility(View.INVISIBLE);
            timeRangeLayout.setVisibility(View.INVISIBLE);
            timeRangeRow.setVisibility(View.INVISIBLE);
            idleRow.setVisibility(View.VISIBLE);
            UiHelper.hideKeyboard(activity, captionEditText);
        }


    }


    /**
     * Rebuilds the editor with new defaults: clears stored captions and the default style, resets
     * memeData, then sets up either the plain default style or the full caption style with a zoom
     * level derived from the bitmap size. In the full style, black switches to black text on a
     * white highlight with a black border. captionsChanged is cleared first so that onDestroy does
     * not write the old captions back over these settings.
     */
    private void reloadWithSettings(boolean black) {
        memeData.undoStack = new ArrayList<>();
        memeData.overlay = null;

        captionsChanged = false;

        int gravity = FontRegistry.findPosition(activity, 53);

        memeData.reset();

        if (useDefaultStyle) {
            memeData.needsSizing = false;

            memeData.borderColor = Color.BLACK;
            memeData.overlay = new OverlayElement();
            memeData.overlay.alignment = 1;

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
            memeData.overlay.scalePercent = 91.0F;
            memeData.needsSizing = true;
            memeData.brightnessLevel = 2;
            memeData.contrastLevel = 2;
            memeData.saturationLevel = 2;

            Vector2 size = captionPanel.getBitmapDimensions();
            int calcBitrate = (int) EditorConfig.calculateBitrate(memeData.overlay.maxLines, size.getX(), size.getY());

            int zoom = EditorConfig.valueToLevel(calcBitrate);
            memeData.zoomLevel = zoom;

            memeData.borderColor = Color.WHITE;
            if (black) {
                memeData.overlay.highlightColor = Color.WHITE;
                memeData.overlay.textColor = Color.BLACK;
                memeData.borderColor = Color.BLACK;
            }
        }

        // Restarting with the same intent makes onCreate reload frames and settings from the
        // updated memeData.
        startActivity(getIntent());
        finish();
    }

    /**
     * Deletes the camera capture file if it still exists; tempFile stays set when the file is
     * missing.
     */
    private void deleteTempFile() {
        try {
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete();
                tempFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without calling super for any result other than RESULT_OK. Codes 714 (gallery) and
     * 715 (Pixabay) both crop the returned URI, 715 only when it carries data; 3 crops the camera
     * file; 2001 delivers a picked color. The crop screen started with code 1 reports through
     * CropResult.callback instead. Exceptions are printed so that super still runs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i("GifCaptionActivity", "onActivityResult()");

        if (resultCode != RESULT_OK) {
            return;
        }

        try {
            if (requestCode == 714) {
                startCropFromData(intent);

            } else if (requestCode == 715) {
                if (intent.getData() != null) {
                    startCropFromData(intent);
                }

            } else if (requestCode == 3) {
                startCustomCrop();

            } else if (requestCode == 2001) {
                applyColorResult(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Hands the picked color, black by default, to the callback stored by exportBitmap and clears
     * it so it fires once.
     */
    private void applyColorResult(Intent intent) {
        if (intent != null) {
            int pickedColor = intent.getIntExtra("RESULT_COLOR", Color.BLACK);
            colorCallback.onColorPicked(pickedColor);
            colorCallback = null;
        }
    }

    /**
     * Crops the camera capture: the file is copied into the crop cache under a timestamp name by
     * cropImageAsync; errors show the error dialog.
     */
    private void startCustomCrop() {
        try {
            Uri sourceUri = Uri.fromFile(tempFile);

            String cropDir = WorkPaths.cropCachePath(activity);
            File cropFullDir = new File(cropDir);
            cropFullDir.mkdirs();
            FileHelper.deleteFilesOlderThanDay(cropFullDir);

            String cropFileName = AppUtils.timestampDayFirst();
            Log.i("GifCaptionActivity", "customCropFileName: " + cropFileName);

            File outputFile = new File(cropDir, cropFileName);
            cropImageAsync(sourceUri, outputFile);

        } catch (Exception e) {
            showErrorDialog(false);
        }
    }

    /**
     * Same as startCustomCrop but for a URI returned by the gallery or Pixabay.
     */
    private void startCropFromData(Intent data) {
        try {
            Uri sourceUri = data.getData();

            String cropDir = WorkPaths.cropCachePath(activity);
            File cropFullDir = new File(cropDir);
            cropFullDir.mkdirs();
            FileHelper.deleteFilesOlderThanDay(cropFullDir);

            String cropFileName = AppUtils.timestampDayFirst();
            Log.i("GifCaptionActivity", "customCropFileName: " + cropFileName);

            File newFile = new File(cropDir, cropFileName);
            cropImageAsync(sourceUri, newFile);
        } catch (Exception e) {
            showErrorDialog(false);
        }
    }

    /**
     * Shows progress, then on a new thread copies the URI content to file and resizes it for
     * cropping; a failed copy closes the progress dialog and shows an error on the UI thread.
     */
    private void cropImageAsync(final Uri uri, final File file) {
        showProgressDialog();

        new Thread(new Runnable() {
            public void run() {
                if (FileHelperV2.copyUriToFile(uri, file, activity)) {
                    resizeImageForCrop(file);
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

    /**
     * Registers the crop callback before launching the crop screen, so a finished crop opens the
     * eraser with the cropped URI and circle flag. The crop allows a free aspect ratio and zoom up
     * to 2, and writes PNG, which keeps transparency. The camera file is deleted afterwards
     * because the image now lives in the crop cache.
     */
    private void startCropActivity(File file, boolean alpha) {
        CropHelper.prepare(this);
        CropResult.callback = new CropResult.Listener() {
            @Override
            public void onCropFinished(Uri uri, boolean circle) {
                openStickerEraser(uri, circle);
            }
        };

        CropImage.ActivityBuilder crop = CropImage.activity(Uri.fromFile(file));
        crop.setGuidelines(CropImageView.Guidelines.ON);

        crop.setCropShape(CropImageView.CropShape.RECTANGLE);
        crop.setFixAspectRatio(false);
        crop.setMaxZoom(2);
        crop.setMultiTouchEnabled(true);
        crop.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);

        crop.setOutputCompressFormat(Bitmap.CompressFormat.PNG);

        crop.setActivityMenuIconColor(getResources().getColor(ColorRes.primaryColor));
        crop.setBorderLineColor(Color.WHITE);

        activity.startActivityForResult(crop.getIntent(activity), 1);

        deleteTempFile();
    }

    /**
     * Callback waiting for a color picked from the exported image; set by exportBitmap and
     * consumed by applyColorResult.
     */
    private ColorApplyHub.ColorCallback colorCallback = null;

    /**
     * Passes the cropped file path and circle flag to the eraser screen; a null URI shows a
     * centered error toast.
     */
    private void openStickerEraser(Uri uri, boolean isCircle) {
        if (uri != null) {
            String croppedImagePath = uri.getPath();

            Intent intent = new Intent(activity, StickerEraserActivity04.class);
            intent.putExtra("IMAGE_PATH", croppedImagePath);
            intent.putExtra("IS_CIRCLE", isCircle);
            startActivity(intent);

        } else {
            Toast toast = Toast.makeText(activity, StringIds.errorMessage, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Resets per-launch state; readyToEdit stays false until the first frame is shown.
     */
    private void initState() {
        defaultCaption = new OverlayElement();
        captionsChanged = true;
        readyToEdit = false;
        this.stickerMode = false;
        hasPendingCheck = FlagChecker.isFlagSet(activity);
    }

    /**
     * Looks up every control, attaches this activity as click listener along with the range,
     * opacity and editor listeners, and sets the initial labels. useDefaultStyle must already be
     * set, since it picks the toggle button labels.
     */
    private void bindViews() {
        nextStepLayout = (LinearLayout) findViewById(IdResources.nextStepLayout);
        nextStepLayout.setOnClickListener(this);
        captionLayout = (LinearLayout) findViewById(IdResources.addCaptionLayout);
        stickerButton = (LinearLayout) findViewById(IdResources.stickerLayout);
        stickerAddLayout = (LinearLayout) findViewById(IdResources.stickerAddLayout);
        captionLayout.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        stickerAddLayout.setOnClickListener(this);

        captionButton = (ImageButton) findViewById(IdResources.lockCaptionButton);
        captionButton.setOnClickListener(this);
        colorButton = (ImageButton) findViewById(IdResources.colorButton);
        colorButton.setOnClickListener(this);
        textSettingsButton = (ImageButton) findViewById(IdResources.textSettingsButton);
        textSettingsButton.setOnClickListener(this);

        captionEditLayout = (LinearLayout) findViewById(IdResources.captionEditLayout);
        stickerTimeLayout = (LinearLayout) findViewById(IdResources.stickerTimeLayout);
        captionPanel = (CaptionPanel) findViewById(IdResources.captionPanel);
        captionPanel.setCaptionPanelListener(this);
        timeRangeSeekBar = (RangeSeekBar) findViewById(IdResources.timeRangeSeekBar);
        timeRangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
        timeRangeSeekBar.setNotifyWhileDragging(true);

        captionEditText = (EditText) findViewById(IdResources.captionEditText);
        captionEditText.setOnEditorActionListener(editorActionListener);

        rangeHint = (TextView) findViewById(IdResources.rangeHint);
        startTimeText = (TextView) findViewById(IdResources.startTimeText);
        endTimeText = (TextView) findViewById(IdResources.endTimeText);
        timeRangeLayout = (RelativeLayout) findViewById(IdResources.timeRangeLayout);

        startTimeText.setText("0.00s");
        endTimeText.setText("0.00s");
        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        timeRangeRow = (RelativeLayout) findViewById(IdResources.timeRangeRow);
        idleRow = (RelativeLayout) findViewById(IdResources.idleRow);

        captionButtonLeft = (TextView) findViewById(IdResources.captionButtonLeft);
        captionButtonRight = (TextView) findViewById(IdResources.captionButtonRight);
        captionButtonLeft.setOnClickListener(this);
        captionButtonRight.setOnClickListener(this);
        if (useDefaultStyle) {
            captionButtonLeft.setText(StringIds.toggleStyleLabel);
            captionButtonRight.setText(StringIds.toggleStyleLabel);
        }

        frameContainer = (FrameLayout) findViewById(IdResources.frameContainer);

        transparencySeekBar = (SeekBar) findViewById(IdResources.transparencySeekBar);
        transparencySeekBar.setOnSeekBarChangeListener(seekChangeListener);

        lockButton = (ImageButton) findViewById(IdResources.lockButton);
        deleteButton = (ImageButton) findViewById(IdResources.deleteButton);
        lockButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        TextView addCaption = (TextView) findViewById(IdResources.addCaptionText);
        String curCaptionString = "+ " + getString(StringIds.addCaptionLabel);
        addCaption.setText(curCaptionString);

        TextView addStickerText = (TextView) findViewById(IdResources.addStickerText);
        curCaptionString = "+ " + getString(StringIds.addStickerLabel);
        addStickerText.setText(curCaptionString);

        TextView nextStepText = (TextView) findViewById(IdResources.nextStepText);
        curCaptionString = "+ " + getString(StringIds.nextStepLabel);
        nextStepText.setText(curCaptionString);

        initBannerHelper();
    }

    /**
     * Done or Enter in the caption field commits the text to the panel and hides the keyboard;
     * returning false leaves the key to default handling.
     */
    private EditText.OnEditorActionListener editorActionListener = new EditText.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean enter = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
            if (v.equals(captionEditText) && (actionId == EditorInfo.IME_ACTION_DONE || enter)) {
                updatePreview(false);

                try {
                    UiHelper.hideKeyboard(activity, v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return false;
        }
    };


    /**
     * Converts the moved thumb's percent into milliseconds of the clip, updates its label and
     * startFrame or endFrame, and writes the time into the current element's range. If both thumbs
     * changed in one call, the end thumb wins. For example, 25 percent of a 4000 ms clip gives
     * 1000 ms.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Number>() {

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Number minValue, Number maxValue) {

            bar.isPressed();

            // The bar values are cast to Integer percents; any other number type here would throw
            // ClassCastException.
            int minInt = (Integer) minValue;
            int maxInt = (Integer) maxValue;

            int changedIndex = -1;
            int value = 0;
            if (rangeStart != minInt) {
                rangeStart = minInt;
                changedIndex = 0;
                value = rangeStart;
            }

            if (rangeEnd != maxInt) {
                rangeEnd = maxInt;
                changedIndex = 1;
                value = rangeEnd;
            }

            float millisDouble = duration / 100f * (float) value;
            String timeString = AppUtils.formatSeconds(millisDouble / 1000f);

            // A live reference: setting start or end changes the selected sticker, the selected
            // caption or the pending new caption directly.
            Offset td = getCurrentTimeRange();

            if (changedIndex == 0) {
                startFrame = (int) millisDouble;
                startTimeText.setText(timeString);
                timeRangeSeekBar.invalidate();
                selectedIndex = changedIndex;

                td.start = startFrame;

            } else if (changedIndex == 1) {
                endFrame = (int) (millisDouble);
                endTimeText.setText(timeString);
                timeRangeSeekBar.invalidate();
                selectedIndex = changedIndex;

                td.end = endFrame;
            }

            // selectedIndex keeps its old value when neither thumb changed, so the frame for the
            // last moved thumb is requested again; loadFrameAtTime skips it if it is already
            // shown.
            if (selectedIndex == 0) {
                loadFrameAtTime(startFrame, selectedIndex);

            } else if (selectedIndex == 1) {
                loadFrameAtTime(endFrame, selectedIndex);
            }
        }
    };

    /**
     * User moves of the opacity slider set the selected sticker's opacity within 5..100 percent;
     * for example 50 gives round(47.5) + 5 = 53, and 0 still gives 5.
     */
    private SeekBar.OnSeekBarChangeListener seekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progressInt, boolean fromUser) {
            if (fromUser) {
                if (selectedStickerId > -1) {
                    Layer td = captionPanel.getSticker(selectedStickerId);
                    int transparency = Math.round(progressInt / 100f * 95) + 5;
                    td.opacityPercent = transparency;
                    Log.i("GifCaptionActivity", "stickerData.transparency: " + td.opacityPercent);
                    captionPanel.invalidate();

                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


    /**
     * Reads the clip length from memeData.startFrame and the frame count from memeData.offsetX,
     * sets the end label and full range, then starts the first frame load. Any exception shows a
     * load error whose OK button finishes the activity.
     */
    private void loadMemeData() {
        try {
            duration = memeData.startFrame;
            totalFrames = memeData.offsetX;

            String timeLabel2 = AppUtils.formatMillisAsSeconds(duration);
            endTimeText.setText(timeLabel2);
            rangeEnd = 100;
            timeRangeSeekBar.setSelectedMaxValue(100);
            timeRangeSeekBar.invalidate();
            startFrameLoading();
        } catch (Exception e) {
            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
            builder.setMessage(StringIds.loadError)
                    .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.show();
            e.printStackTrace();
        }
    }

    /**
     * End time of the last caption in panel order, or the clip duration when there are none.
     */
    private int getLastCaptionEnd() {
        int result = duration;
        ArrayList<OverlayElement> list = captionPanel.getCaptionArray();
        if (list != null && list.size()>0) {
            OverlayElement cd = list.get(list.size()-1);
            if (cd != null) {
                result = cd.padding.end;
            }
        }

        return result;
    }

    /**
     * Picks the range edited by the time controls: the panel's selected sticker first, then the
     * selected caption, then the pending new caption.
     */
    private Offset getCurrentTimeRange() {
        Offset pd = null;
        Layer std = captionPanel.getSticker(captionPanel.getSelectedStickerId());
        if (std != null) {
            pd = std.adjustments;
        } else {
            int selectedIndex = captionPanel.getSelectedCaptionIndex();
            OverlayElement td = selectedIndex >= 0 ? captionPanel.getCaption(selectedIndex) : getOrCreateDefaultCaption();
            pd = td.padding;
        }
        return pd;
    }

    /**
     * Returns the pending new caption, creating it on first use with a range of 0 to duration and
     * the style of defaultCaption. On every call its start moves to the end of the last caption
     * unless that equals the duration, so new captions follow one another; with a 4000 ms clip and
     * a last caption ending at 1500, the new caption runs from 1500 to 4000.
     */
    private OverlayElement getOrCreateDefaultCaption() {
        if (newCaption == null) {
            newCaption = new OverlayElement();
            newCaption.padding.end = duration;

            if (defaultCaption != null) {
                newCaption.strokeWidth = defaultCaption.strokeWidth;
                newCaption.gravity = defaultCaption.gravity;
                newCaption.highlightColor = defaultCaption.highlightColor;
                newCaption.textColor = defaultCaption.textColor;
                newCaption.visible = defaultCaption.visible;
                newCaption.maxLines = defaultCaption.maxLines;
                newCaption.priority = defaultCaption.priority;
                newCaption.alignment = defaultCaption.alignment;
            }

            if (useDefaultStyle) {
                newCaption.scalePercent = 91.0F;
            }
        }

        int lastCaptionEnd = getLastCaptionEnd();
        if (lastCaptionEnd != duration) {
            newCaption.padding.start = lastCaptionEnd;
        }

        return newCaption;
    }

    /**
     * Pushes the edited text, with double spaces collapsed, into the selected caption, saving an
     * undo state only if the text changed. Without a selection it adds the pending new caption to
     * the panel with that text and shows its range on the bar. closeEditor also deselects, leaves
     * edit mode and counts the addition, showing a hint for the first three.
     */
    private void updatePreview(boolean closeEditor) {
        String sourceText = captionEditText.getText().toString();
        String text = AppUtils.collapseDoubleSpaces(sourceText);
        Log.i("GifCaptionActivity", "updatePreview: " + text);

        OverlayElement cd = null;
        try {
            int index = captionPanel.getSelectedCaptionIndex();
            Log.i("GifCaptionActivity", "updatePreview index " +index);
            if (index>=0) {
                cd = captionPanel.getCaption(index);
            }
        } catch (Exception e) {
            cd = null;
            e.printStackTrace();
        }

        if (cd!=null) {
            Log.i("GifCaptionActivity", "updatePreview cd != null");
            String temp = cd.text;
            cd.text = text;

            if (closeEditor) {
                captionPanel.setSelectedCaptionIndex(-1);
            }
            if (!text.equals(temp)) {
                captionPanel.saveState(true);
            }
            captionPanel.invalidate();

        } else {
            Log.i("GifCaptionActivity", "updatePreview cd == null");
            cd = getOrCreateDefaultCaption();
            cd.text = text;

            updateTimeSeekBars(cd.padding);
            captionPanel.addCaption(cd, closeEditor, null);

            if (closeEditor) {
                captionPanel.setSelectedCaptionIndex(-1);
            }
            captionPanel.saveState(true);
            captionPanel.invalidate();
        }

        if (closeEditor) {
            setEditMode(false, false);
            int usageCount = Prefs.getAddCaptionCount(activity);
            usageCount = usageCount +1;
            Prefs.setAddCaptionCount(usageCount, activity);

            if (usageCount<=3) {
                UiHelper.showToast(activity, getString(StringIds.addCaptionHint), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Once fonts are cached, resolves each caption's typeface against them and redraws; before
     * that it does nothing.
     */
    private void applyStoredStickers() {
        if (FontCache.fontsLoaded && FontCache.fonts != null) {
            FontRegistry.resolveTypefaces(activity, captionPanel.getCaptionArray(), FontCache.fonts);
            captionPanel.loadTypefaces();
            captionPanel.invalidate();
        }

    }

    /**
     * Stops the polling thread; the matching start is in onResume, both only when isSupported.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isSupported) {
            resumed = false;
            stopUpdateThread();
        }
    }

    /**
     * Runs runDeferredTask at most once per launch, and only while ActivityLauncher.promoEnabled
     * is true.
     */
    private void checkPendingEdit() {
        if (ActivityLauncher.promoEnabled) {
            if (hasPendingCheck) {
                hasPendingCheck = false;
                runDeferredTask();
            }
        }
    }

    /**
     * Adds a waiting sticker, restarts the polling thread and applies cached fonts; the
     * pending-edit check runs regardless of isSupported.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (isSupported) {
            resumed = true;
            if ( StickerUtils.hasSticker()) {
                checkStickerToAdd(0);
            }

            startUpdateThread();

            applyStoredStickers();
        }

        checkPendingEdit();
    }

    /**
     * Adds the waiting sticker once editing is ready; otherwise it shows progress and checks again
     * every second, giving up at checkNum 3, so after about three seconds the progress dialog
     * closes and the sticker stays waiting.
     */
    private void checkStickerToAdd(final int checkNum) {
        Log.i("GifCaptionActivity","checkStickerToAdd isReadyToEdit: " + readyToEdit);
        if (readyToEdit) {
            addPendingSticker();
            dismissProgressDialog();
        } else {
            showProgressDialog();
            if (checkNum<3) {
                captionPanel.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkStickerToAdd(checkNum +1);
                    }
                }, 1000);

            } else {
                dismissProgressDialog();
            }
        }
    }

    /**
     * Takes the pending sticker and the custom sticker path from their static slots and clears
     * them, so each is added once. Loading waits until the panel's next draw completes; each
     * listener unregisters itself before loading so it runs only once.
     */
    private void addPendingSticker() {
        final Sticker stickerToAdd = StickerUtils.currentSticker;
        StickerUtils.currentSticker = null;

        if (stickerToAdd != null) {
            Log.i("GifCaptionActivity","stickerToAdd != null");

            setEditMode(false, false);

            captionPanel.setDrawDoneListenerSticker(new CaptionBitmapLoader.ColorCallback() {
                public void onColorSelected(int color) {
                    captionPanel.setDrawDoneListenerSticker(null);
                    CaptionBitmapLoader.loadFromSource(activity, stickerToAdd, GifCaptionActivity.this, captionPanel, duration);
                }
            });
            captionPanel.invalidate();
        }

        final String customStickerPath = StickerImage.STICKER_DIR;
        StickerImage.STICKER_DIR = null;

        if (customStickerPath != null) {
            Log.i("GifCaptionActivity","customStickerPath!=null");

            setEditMode(false, false);

            captionPanel.setDrawDoneListenerSticker(new CaptionBitmapLoader.ColorCallback() {
                public void onColorSelected(int color) {
                    captionPanel.setDrawDoneListenerSticker(null);
                    CaptionBitmapLoader.loadFromFile(activity, customStickerPath, GifCaptionActivity.this, captionPanel, duration);
                }
            });
            captionPanel.invalidate();
        }
    }

    /**
     * From API 31 the gallery opens without checking; earlier versions need the storage permission
     * and request it with a rationale text.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= 31) {
            openGalleryPicker();
        } else {
            if (StoragePermission.hasStoragePermission(activity)) {
                openGalleryPicker();
            } else {
                StoragePermission.checkStoragePermission(activity, getString(StringIds.storagePermissionRationale), false);
            }
        }
    }

    /**
     * Request 1 is the storage permission: on grant the gallery opens after 200 ms; on denial a
     * rationale or settings dialog follows, chosen by whether the system still allows showing the
     * rationale.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions, grantResults);


        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(200);

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        openGalleryPicker();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else {

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(200);

                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (StoragePermission.shouldShowRationale(activity)) {
                                            StoragePermission.showRationaleDialog(activity, getString(StringIds.storagePermissionRationale), false);
                                        } else {
                                            StoragePermission.showSettingsDialog(activity, getString(StringIds.storagePermissionRationale), null);
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            }
        }
    }

    /**
     * Ignores every click until the first frame is ready. lockButton runs removeSelectedSticker,
     * which flips the selected sticker, and deleteButton opens the sticker editor.
     */
    @Override
    public void onClick(View v) {

        if (!readyToEdit) {
            return;
        }

        if (v.equals(nextStepLayout)) {
            renderGif();

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "next step");
        }

        else if (v.equals(captionLayout)) {
            addCaption();

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "add caption");

        }

        else if (v.equals(captionButton)) {
            lockCaption();

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "lock caption");

        }

        else if (v.equals(colorButton)) {
            openColorDialog();

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "color");
        }

        else if (v.equals(textSettingsButton)) {
            openTextSettings();

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "text settings");
        }

        else if (v.equals(startTimeText)) {
            showTimeDialog(0);

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "start time");

        } else if (v.equals(endTimeText)) {
            showTimeDialog(1);

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "end time");

        } else if (v.equals(captionButtonLeft)||v.equals(captionButtonRight)) {
            toggleTextHighlight();

        } else if (v.equals(stickerButton)) {
            openStickerPicker();

        } else if (v.equals(lockButton)) {
            removeSelectedSticker();

        } else if (v.equals(deleteButton)) {
            editSticker();

        } else if (v.equals(stickerAddLayout)) {
            showAddMenu();
        }
    }

    /**
     * Flips the selected sticker through the panel; nothing happens when no sticker is selected.
     */
    private void removeSelectedSticker() {
        if (selectedStickerId>=0) {
            captionPanel.toggleStickerFlip(selectedStickerId);
        }
    }

    /**
     * Applies a time picked in the dialog to the bound chosen by seekTarget. The time is capped at
     * the duration, a start is capped at endFrame and an end is raised to startFrame, and the
     * thumb gets the rounded, clamped percent; for example 5000 ms in a 4000 ms clip becomes 4000
     * and 100 percent. The frame at that time is then loaded.
     */
    TimePickerDialogs.TimeSetListener timeDialogListener = new TimePickerDialogs.TimeSetListener() {
        public void onTimeSet(int time) {
            Log.i("GifCaptionActivity", "onTimeDialogClicked: " + time);

            if (time>duration) {
                time = duration;
            }

            String timeString = AppUtils.formatSeconds(time / 1000f);

            double shareDouble = time * 100.0 / ((double)duration);
            int percent = Math.round((float)shareDouble);
            if (percent < 0) {
                percent = 0;
            }
            if (percent > 100) {
                percent = 100;
            }

            Offset offset = getCurrentTimeRange();

            if (seekTarget == 0) {

                if (time > endFrame) {
                    time = endFrame;
                    timeString = AppUtils.formatSeconds(time / 1000f);
                    percent = Math.round((float)(time * 100.0 / ((double)duration)));
                }

                startFrame = time;
                startTimeText.setText(timeString);
                timeRangeSeekBar.setSelectedMinValue(percent);
                offset.start = startFrame;

            } else if (seekTarget == 1) {
                if (time < startFrame) {
                    time = startFrame;
                    timeString = AppUtils.formatSeconds(time / 1000f);
                    percent = Math.round((float)(time * 100.0 / ((double)duration)));
                }

                endFrame = time;
                endTimeText.setText(timeString);
                timeRangeSeekBar.setSelectedMaxValue(percent);
                offset.end = endFrame;

            }

            loadFrameAtTime(time, seekTarget);
        }
    };

    /**
     * Which bound the open time dialog edits: 0 start, 1 end.
     */
    private int seekTarget;
    /**
     * Refreshes startFrame and endFrame from the current element before showing the picker, so the
     * listener's clamps compare against this element's own range.
     */
    private void showTimeDialog(int sb) {
        seekTarget = sb;

        Offset offset = getCurrentTimeRange();

        startFrame = offset.start;
        int time0 = startFrame;
        endFrame = offset.end;
        int time1 = endFrame;

        if (sb == 0) {
            TimePickerDialogs.showTimePicker(this, timeDialogListener, time0, false);
        } else  if (sb == 1)  {
            TimePickerDialogs.showTimePicker(this, timeDialogListener, time1, false);
        }
    }

    /**
     * Waits 200 ms on a new thread, then on the UI thread flags the first-frame setup and requests
     * the frame at time 0; currentFrame starts at -1, so this request is not skipped.
     */
    private void startFrameLoading() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(200);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            frameRequested = true;
                            loadFrameAtTime(0,0);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Maps a time to a 1-based frame number and loads that frame on a new thread, unless it is the
     * one already shown. Example: 2000 ms of a 4000 ms clip with 40 frames gives round(0.5 * 40) +
     * 1 = 21; the final time gives 41, capped to 40.
     */
    private void loadFrameAtTime(int startTime, int seekTo) {
        Log.i("GifCaptionActivity", "getFrameAtTime " + startTime +" " + seekTo);

        if (startTime != currentFrame) {

            double kolicinik = (double)startTime/ (double)duration;
            double frameNumberDouble = ((double)totalFrames)*kolicinik;
            int frameNumber = (int) Math.round(frameNumberDouble)+1;
            Log.i("GifCaptionActivity", "kolicinik " + kolicinik);
            Log.i("GifCaptionActivity", "frameNumberDouble " + frameNumberDouble);
            Log.i("GifCaptionActivity", "frameNumber " + frameNumber);



            if (frameNumber > totalFrames) {
                Log.i("GifCaptionActivity", "frameNumber fixed to" + totalFrames);
                frameNumber = totalFrames;
            }

            // The frame file name is trimPrefix, the number passed through AppUtils.zeroPad4, and
            // .png, resolved inside workDir by FrameLoader.
            String fileName = trimPrefix + AppUtils.zeroPad4(frameNumber) + ".png";
            new Thread(new FrameLoader(this, fileName, startTime)).start();
        }
    }

    /**
     * Renders the panel to a bitmap on a new thread, saves it as JPEG at quality 90 in the crop
     * cache and opens the color picker on it with request 2001, while the callback waits in
     * colorCallback. The progress dialog is dismissed whether or not this fails.
     */
    private void exportBitmap(ColorApplyHub.ColorCallback callback) {
        showProgressDialog();
        colorCallback = callback;

        new Thread(new Runnable() {
            public void run() {
                try {
                    final Bitmap bitmap = captionPanel.getBitmapForExport();

                    String cropDir = WorkPaths.cropCachePath(activity);
                    File cropFullDir = new File(cropDir);
                    cropFullDir.mkdirs();
                    FileHelper.deleteFilesOlderThanDay(cropFullDir);

                    String cropFileName = AppUtils.timestampDayFirst();
                    final File outputFile = new File(cropDir, cropFileName);

                    FileOutputStream fos = new FileOutputStream(outputFile);
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    bitmap.recycle();

                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            Uri uri = Uri.fromFile(outputFile);
                            ColorApplyHub.openColorPicker(activity, uri, 2001);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                    showErrorDialog(false);
                }

                dismissProgressDialog();
            }
        }).start();
    }



    /**
     * Copies captions and stickers into memeData on a worker thread, then on the UI thread opens
     * the render screen with the frame prefix and tenor flag.
     */
    private void renderGif() {
        showProgressDialog();

        new Thread(new Runnable() {
            public void run() {
                memeData.undoStack = captionPanel.getCaptionArray();
                memeData.snapshotLayers(captionPanel.getStickerArray());

                Log.i("GifCaptionActivity", " memeData.duration: " + memeData.startFrame);

                runOnUiThreadSafely(new Runnable() {
                    public void run() {
                        dismissProgressDialog();

                        Intent intent = new Intent(activity, GifRenderActivity.class);
                        intent.putExtra("EXTRA_PREFIX", trimPrefix);
                        intent.putExtra("EXTRA_TENOR_START", tenorStart);
                        startActivity(intent);
                    }
                });
            }
        }).start();
    }

    /**
     * Frame file prefix from the launch intent, used for frame names and passed on to rendering.
     */
    private String trimPrefix;

    /**
     * Without a license only the error is shown and nothing else is set up. Otherwise the intent
     * must carry extras, since getExtras() is used without a null check. Order matters:
     * useDefaultStyle is set before bindViews, and workDir before loadMemeData, whose frame load
     * reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = AnalyticsHelper.getAnalytics(this);
        applyFullScreen();

        activity = this;
        isSupported = LicenseChecker.isLicensed();
        if (isSupported) {
            setContentView(LayoutIds.activityGifCaption);
            setTitle(StringIds.gifCaptionTitle);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.primaryColor)));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            trimPrefix = getIntent().getExtras().getString(prefixExtraKey);
            Log.i("GifCaptionActivity", "trimPrefix:" + trimPrefix);

            tenorStart = getIntent().getExtras().getBoolean("EXTRA_TENOR_START", false);

            memeData = EditorConfig.getInstance(false);
            useDefaultStyle = memeData.needsSizing;

            initialized = false;
            editMode = false;

            bindViews();
            initState();
            workDir = WorkPaths.gifTrimPath(activity);
            loadMemeData();
            reportUsage();
        } else {
            LicenseChecker.showLicenseError(activity);
        }
    }

    /**
     * Leaves sticker mode, clears the caption selection, opens edit mode with the keyboard and at
     * once adds an empty pending caption to the panel via updatePreview; resetting lastText lets
     * the polling thread push the first typed text.
     */
    private void addCaption() {
        if (stickerMode) {
            this.selectedStickerId = -1;
            setStickerEditMode(false);
        }

        captionPanel.setSelectedCaptionIndex(-1);
        captionPanel.invalidate();
        if (updateThread!=null) {
            updateThread.lastText = "";
        }

        setEditMode(true, true);
        updatePreview(false);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.gifCaptionMenu, menu);
        return true;
    }

    /**
     * While captionsChanged is true, saves captions, the default style and stickers into memeData
     * before the panel's bitmaps are released; any failure is only printed.
     */
    @Override
    protected void onDestroy() {
        Log.i("GifCaptionActivity"," onDestroy()");

        if (isSupported) {
            try {
                if (captionsChanged) {
                    memeData.undoStack = captionPanel.getCaptionArray();
                    memeData.overlay = defaultCaption;
                    memeData.snapshotLayers(captionPanel.getStickerArray());
                }

                if (captionPanel != null) {
                    captionPanel.releaseBitmaps();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Reset and undo fall through to the superclass result; the other handled items return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == IdResources.menuDisabled) {
            return true;

        } else if (id == IdResources.menuHelp) {
            showHelp();

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "help");
            return true;

        } else if (id == IdResources.menuAddBorder) {
            showBorderDialog();

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "add border");
            return true;

        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (id == IdResources.menuMainMenu) {
            ReturnToMainDialog.showReturnDialog(activity);

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "main menu");

            return true;
        } else if (id == IdResources.menuResetCaptions) {
            resetCaptions();

            EventLogger.logEvent(activity, EventLogger.CATEGORY,
                    "button",
                    "reset captions");

        } else if (id == IdResources.menuUndo) {
            deselectAll();
        }

        return super.onOptionsItemSelected(item);
    }
}
