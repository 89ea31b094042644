/*
 * Decodes a GIF, whose path comes from the launching intent, into numbered PNG frames in a work
 * folder on a background thread, and records each frame's delay. When the delays differ, it
 * duplicates frames so that every frame lasts the shortest delay. The user then picks a start and
 * end time with a range seek bar or with time picker dialogs, and each change maps the time to a
 * frame file whose preview is decoded off the UI thread. On Next, an option dialog sets the preset
 * and quality, the selection is checked against length limits, and the chosen frames are scaled,
 * rotated and renumbered into a trim folder before the caption screen opens with their prefix. The
 * volatile extractState (0 idle or cancelled, 1 working, 2 done) coordinates the worker threads
 * and the dialog callbacks, and onCreate must run initState, bindViews and createWorkDirectory
 * before extractFrames.
 */
package com.obletix.videogifmeme;

import app.analytics2.AnalyticsHelper;
import app.border.ui.DialogUtils;
import app.border.ui.StartOptionDialog;
import app.color.store.EditorConfig;
import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.prefs.ActivityLauncher;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.EventLogger;
import app.util.FileHelper;
import app.util.FlagChecker;
import app.util.LicenseChecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.gifpack.giffiledecoder.GifFileDecoder;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;
import java.util.ArrayList;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class GifStartEndActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

    /**
     * Shared editor settings fetched in onCreate. Extraction writes the original frame size into
     * them, and the option dialog and resizeFrames write the preset, quality and timing values
     * that the caption screen reads.
     */
    private EditorConfig settings;
    private String filePath;
    /**
     * Timestamp prefix of the current frame set. Files are named prefix + zeroPad4(n) + ".png"
     * with n counting from 1, and the prefix switches to the copy prefix after duplication.
     */
    private String framePrefix;
    /**
     * Number of frames under framePrefix. It is incremented on the extraction thread and read on
     * the UI thread when a time is mapped to a frame.
     */
    private int frameCount;
    /**
     * Running sum of the frame delays in ms during extraction. After any duplication it holds the
     * sum of the copied delays, and it becomes duration.
     */
    private int totalDuration = 0;

    /**
     * Length of the GIF in ms once extraction finishes. It is the divisor for every percent and
     * frame mapping, so it stays 0 until then.
     */
    private int duration;
    /**
     * duration / frameCount with integer division, for example 1000 / 30 = 33. resizeFrames
     * derives the frame rate from it.
     */
    private int avgFrameDelay;
    /**
     * 0 means idle or cancelled, 1 means decoding or copying, and 2 means finished and waiting for
     * the UI step. It is volatile because the worker threads and the dialog callbacks both read
     * and write it.
     */
    private volatile int extractState = 0;
    /**
     * Selected start and end in ms. Both pickers, the seek bar and resizeFrames read them.
     */
    private int startTime;
    private int endTime;
    private int colorLong;
    private int colorOk;
    private int colorMedium;
    /**
     * Rotation in degrees, cycling 0, 90, 180 and 270, applied when previews are decoded and when
     * output frames are written.
     */
    int videoRotation = 0;
    /**
     * Seek bar thumb positions in percent (0–100), kept so the listener can tell which thumb
     * moved.
     */
    private int startPercent = 0;
    private int endPercent = 100;
    /**
     * Delay in ms of each decoded frame in decode order, so index i belongs to frame file i + 1.
     */
    private ArrayList frameDelays;
    /**
     * Which value the open time picker edits: 0 for start, 1 for end.
     */
    private int pickerTarget = 0;
    /**
     * Shortest frame delay seen so far. The value -1 means no frame has been read yet.
     */
    private int minFrameDelay = -1;
    /**
     * Thumb moved last (0 start, 1 end, -1 none yet). It still picks the preview time when a
     * callback changes neither thumb.
     */
    int lastSeekBarSide = -1;
    /**
     * Time whose preview was last shown. An equal request is dropped so the same frame is not
     * decoded again.
     */
    int lastRequestedTime = -1;
    private long lastUpdateA = 0L;
    private long lastUpdateB = 0L;
    private int lastStartFrame = -1;
    private int lastEndFrame = -1;
    private boolean hasEdits = false;
    private boolean licenseValid;
    private boolean cancelled = false;
    private boolean needsFrameRefresh = false;
    /**
     * Set from FlagChecker in initState and consumed once by resumePendingLoad.
     */
    private boolean pendingLoad = false;
    /**
     * Set by the resize dialog's cancel and by resize errors. The resize loop checks it before
     * each frame and skips navigation when it is true.
     */
    boolean resizeCancelled = false;
    boolean isFirstRun = true;
    private boolean longWarningShown = false;
    private boolean isTenor;

    private Activity activity;
    private FirebaseAnalytics analytics;
    private Handler handler;

    private ImageView previewView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView durationView;
    private LinearLayout nextButton;
    private RangeSeekBar rangeSeekBar;

    private String framesDir;
    private String outputPrefix;
    /**
     * Progress dialog shared by extraction and resizing. Each of those steps replaces it with a
     * new one.
     */
    private ProgressDialog progressDialog8;
    /**
     * Bitmap shown in the preview. setPreviewBitmap recycles it when it is replaced.
     */
    private Bitmap previewBitmap;

    /**
     * Resets the per-run flags and loads the three colors updateDurationLabel uses. It needs
     * activity to be set already, because FlagChecker receives it.
     */
    private void initState() {
        longWarningShown = false;
        totalDuration = 0;
        hasEdits = false;

        colorOk = getResources().getColor(ColorRes.OK);
        colorLong = getResources().getColor(ColorRes.LONG);
        colorMedium = getResources().getColor(ColorRes.MEDIUM);

        frameDelays = new ArrayList();

        pendingLoad = FlagChecker.isEnabled(activity);
    }

    /**
     * Looks up the views and wires the Next button and both time labels to onClick, so the labels
     * open the time pickers.
     */
    private void bindViews() {
        previewView = findViewById(IdResources.previewImage);

        nextButton = findViewById(IdResources.nextLayout);
        nextButton.setOnClickListener(this);

        rangeSeekBar = findViewById(IdResources.rangeSeekBar);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
        // Notifying while dragging makes the preview follow the thumb as it moves instead of only
        // on release.
        rangeSeekBar.setNotifyWhileDragging(true);

        durationView = findViewById(IdResources.durationText);
        startTimeView = findViewById(IdResources.startTimeText);
        endTimeView = findViewById(IdResources.endTimeText);

        startTimeView.setText("0.00s");
        endTimeView.setText("0.00s");

        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);

        initBannerHelper();
    }

    private void startPendingLoad() {
        removeBannerAd();
    }

    /**
     * Sends one analytics event whose label tells a Tenor start from a normal start.
     */
    private void reportAnalytics() {
        String label = "GifStartEnd_norm";
        if (isTenor) {
            label = "GifStartEnd_tenor";
        }

        Log.i("GifStartEndActivity", "fireReport " + label);
        AnalyticsHelper.logEvent(analytics, label);
    }

    /**
     * Creates the frame folder. If creating it throws, it shows an error whose OK finishes the
     * activity and returns false, so onCreate skips extraction.
     */
    private boolean createWorkDirectory() {
        boolean success;
        try {
            framesDir = WorkPaths.gifThumbsPath(activity);
            File fd = new File(framesDir);
            fd.mkdirs();

            success = true;
        } catch (Exception e) {
            e.printStackTrace();

            AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);
            dialog.setMessage(StringIds.errorCreatingFolder).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    activity.finish();
                }
            });
            AlertDialog errorDialog = dialog.create();
            errorDialog.show();

            success = false;
        }

        return success;
    }

    /**
     * Works out which thumb moved by comparing the new values with the stored percents, and if
     * both changed in one callback the end wins. For example, with duration 4000 and the end thumb
     * moved to 75, msF = 4000 / 100 * 75 = 3000, so endTime becomes 3000 and frame requests
     * follow.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minS, Object maxS) {
            hasEdits = true;
            int start = (int) minS;
            int end = (int) maxS;
            // side stays -1 when neither percent changed. The time fields are then left alone, but
            // the preview is still requested for the last moved side.
            int side = -1;
            int pc = 0;
            if (startPercent != start) {
                startPercent = start;
                lastSeekBarSide = 0;
                pc = startPercent;
                side = 0;
            }
            if (endPercent != end) {
                endPercent = end;
                lastSeekBarSide = 1;
                pc = endPercent;
                side = 1;
            }

            // pc is 0 when neither thumb changed, but msF is only used when a side was found.
            float msF = duration / 100f * pc;
            String label = AppUtils.formatSeconds(msF / 1000f);

            if (side == 0) {
                startTime = (int) msF;
                startTimeView.setText(label);
                rangeSeekBar.invalidate();

                lastSeekBarSide = side;
                updateDurationLabel();

            } else if (side == 1) {
                endTime = (int) msF;
                endTimeView.setText(label);
                rangeSeekBar.invalidate();

                lastSeekBarSide = side;
                updateDurationLabel();
            }

            //get frame
            if (lastSeekBarSide == 0) {
                requestFrameAtTime(startTime, lastSeekBarSide);

            } else if (lastSeekBarSide == 1) {
                requestFrameAtTime(endTime, lastSeekBarSide);
            }
        }
    };

    /**
     * Clamps the picked time to the GIF length and to the other end of the range, then converts it
     * to a seek bar percent. Example: duration 8000, start picked at 2500 with end at 6000 keeps
     * 2500, and pc = round(2500 * 100 / 8000) = round(31.25) = 31, so the thumb sits at 31% while
     * startTime keeps the exact 2500.
     */
    TimePickerDialogs.TimeSetListener timePickListener = new TimePickerDialogs.TimeSetListener() {
        @Override
        public void onTimeSet(int millis) {
            Log.i("GifStartEndActivity", "onTimeDialogClicked: " + millis);

            hasEdits = true;
            if (millis > duration) {
                millis = duration;
            }
            int newTime = millis;
            // The start may not pass the end, and the end may not go before the start.
            if (pickerTarget == 0 && newTime > endTime) {
                newTime = endTime;
            } else if (pickerTarget == 1 && newTime < startTime) {
                newTime = startTime;
            }
            String label = AppUtils.formatSeconds(newTime / 1000f);
            // The percent is rounded for the thumb only, and the exact ms value goes into
            // startTime or endTime.
            int pc = Math.round((float) ((newTime * 100.0) / duration));
            if (pc < 0) {
                pc = 0;
            }
            if (pc > 100) {
                pc = 100;
            }

            if (pickerTarget == 0) {
                //Start time

                startTime = newTime;
                startTimeView.setText(label);
                rangeSeekBar.setSelectedMinValue(pc);

                updateDurationLabel();

            } else if (pickerTarget == 1) {
                //End time

                endTime = newTime;
                endTimeView.setText(label);
                rangeSeekBar.setSelectedMaxValue(pc);

                updateDurationLabel();
            }

            requestFrameAtTime(newTime, pickerTarget);
        }

    };

    /**
     * Shows endTime - startTime and colors it by length. Up to 60000 ms is OK, up to 300000 ms is
     * medium and longer is long, so 90000 ms shows as medium.
     */
    private void updateDurationLabel() {
        int period = endTime - startTime;
        String label = AppUtils.formatMillisAsSeconds(period);
        durationView.setText(label);

        if (period <= 1000 * 60) {
            durationView.setTextColor(colorOk);
        } else if (period <= 5 * (1000 * 60)) {
            durationView.setTextColor(colorMedium);
        } else {
            durationView.setTextColor(colorLong);
        }

    }

    /**
     * Called from onResume. Clearing pendingLoad first means the banner removal runs at most once
     * per flag set.
     */
    private void resumePendingLoad() {
        if (ActivityLauncher.promoEnabled && pendingLoad) {
            pendingLoad = false;
            startPendingLoad();
        }
    }

    /**
     * Checks run in a fixed order: an empty or reversed range, then the preset maximum (300 s in
     * mode 0, 60 s otherwise), then the 100 ms minimum. Only a range that passes all three reaches
     * resizeOrConfirm. Example: mode 1 with a 75000 ms range fails the 60 s cap, and a 50 ms range
     * shows the minimum message ending " 0.1s".
     */
    private void validateSelection() {
        int period = endTime - startTime;
        if (period <= 0) {
            AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);
            dialog.setMessage(StringIds.errorNoSelection).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog errorDialog = dialog.create();
            errorDialog.show();
            return;
        }

        String msgLength;
        int maxMs;
        if (settings.getPresetMode() == 0) {
            //LONG
            msgLength = getString(StringIds.maxLengthLong) + " 300s";
            maxMs = 300 * 1000;

        } else {
            //SHORT
            msgLength = getString(StringIds.maxLengthShort) + " 60s";
            maxMs = 60 * 1000;
        }

        if (period > maxMs) {
            AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);
            dialog.setMessage(msgLength).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog errorDialog = dialog.create();
            errorDialog.show();
            return;
        }

        int minMs = 100;
        // minS is 0.1 here, and string concatenation prints it as "0.1".
        double minS = minMs / 1000.0;
        if (period < minMs) {
            String msgLengthMin = getString(StringIds.minLengthLabel) + " " + minS + "s";
            AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);
            dialog.setMessage(msgLengthMin).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog errorDialog = dialog.create();
            errorDialog.show();
            return;

        } else {
            resizeOrConfirm(period);
        }
    }

    /**
     * Shows frame 0001 of the current set as the preview, decoded with the same rotation and size
     * argument that scrubbing uses. It writes no file despite its name.
     */
    private void saveFirstFrame() {
        String fileName = framePrefix + AppUtils.zeroPad4(1) + ".png";
        String prevFilePath = new File(framesDir, fileName).getAbsolutePath();

        Bitmap bitmap = BitmapUtils.decodeFromPath(prevFilePath, videoRotation, 512);
        setPreviewBitmap(bitmap);

        needsFrameRefresh = false;

    }

    /**
     * Maps a time to a 1-based frame as round(frameCount * time / duration) + 1, clamped to
     * frameCount. Example with 40 frames over 4000 ms: 0 gives frame 1, 1000 gives 10 + 1 = 11,
     * and 4000 gives 41, clamped to 40. The pickerTarget parameter hides the field and is only
     * logged.
     */
    private void requestFrameAtTime(int newTime, int pickerTarget) {
        Log.i("GifStartEndActivity", "getFrameAtTime " + newTime + " " + pickerTarget);

        //Do I need to refresh thumbnail?
        if (newTime == lastRequestedTime) {
            return;
        }

        double kolicinik = newTime / (double) duration;
        double frameNumberDouble = frameCount * kolicinik;
        int frameNumber = (int) Math.round(frameNumberDouble) + 1;
        Log.i("GifStartEndActivity", "kolicinik " + kolicinik);
        Log.i("GifStartEndActivity", "frameNumberDouble " + frameNumberDouble);
        Log.i("GifStartEndActivity", "frameNumber " + frameNumber);
        if (frameNumber > frameCount) {
            Log.i("GifStartEndActivity", "frameNumber fixed to" + frameCount);
            frameNumber = frameCount;
        }

        String fileName = framePrefix + AppUtils.zeroPad4(frameNumber) + ".png";
        final File file = new File(framesDir, fileName);

        // Decoding runs on its own thread each time and the result is handed to the UI thread.
        // lastRequestedTime is set only when a bitmap arrives, so a repeat request made before
        // then decodes again.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = BitmapUtils.decodeFromPath(file.getAbsolutePath(), videoRotation, 512);

                runOnUiThread(new Runnable() {
                    public void run() {
                        lastRequestedTime = newTime;
                        setPreviewBitmap(bitmap);
                    }
                });
            }
        });

        thread.start();

    }

    /**
     * Shows a progress dialog with a Cancel button, then decodes every GIF frame on a worker
     * thread into PNG files under a new prefix. Cancel or back moves extractState from 1 to 0,
     * which stops the loop at its next check, and then finishes the activity.
     */
    private void extractFrames() {
        frameDelays.clear();
        minFrameDelay = -1;

        final String progressLabel = getString(StringIds.progressFramesLabel);

        progressDialog8 = DialogUtils.createProgressDialog(activity);

        progressDialog8.setTitle(getString(StringIds.titleProcessing));
        progressDialog8.setMessage(progressLabel + " 0");
        progressDialog8.setCancelable(false);

        progressDialog8.setButton(DialogInterface.BUTTON2, getString(StringIds.buttonCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.i("GifStartEndActivity", "onClick cancel");

                if (extractState == 1) {
                    extractState = 0;
                }

                progressDialog8.dismiss();
                activity.finish();
            }
        });

        progressDialog8.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface arg0) {
                Log.i("GifStartEndActivity", "progressDialog onCancel");

                if (extractState == 1) {
                    extractState = 0;
                }

                progressDialog8.dismiss();
                activity.finish();
            }
        });

        progressDialog8.show();

        totalDuration = 0;
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The worker marks the run as active here, and both the loop and the later steps
                // check for this value.
                extractState = 1;
                Bitmap resultBitmap = null;

                GifFileDecoder decoder = null;
                try {
                    // A fresh timestamp prefix keeps this run's files apart from any others
                    // already in the folder.
                    framePrefix = AppUtils.timestampWithMillis();

                    decoder = new GifFileDecoder(new File(filePath));

                    decoder.start();
                    frameCount = 0;
                    while (decoder.hasNextFrame()) {

                        // A cancel from either dialog listener ends the decode loop here before
                        // the next frame is read.
                        if (extractState != 1) {
                            //cancelled
                            break;
                        }

                        int[] pixels = decoder.readNextFrame();

                        if (pixels == null) {
                            break;
                        }

                        // Recycling the previous frame bitmap keeps only one full-size frame in
                        // memory at a time.
                        if (resultBitmap != null) {
                            resultBitmap.recycle();
                        }
                        resultBitmap = Bitmap.createBitmap(decoder.getFrameWidth(), decoder.getFrameHeight(), Bitmap.Config.ARGB_8888);
                        // The decoder's int pixels are copied into the ARGB_8888 bitmap as raw
                        // values without conversion.
                        resultBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));

                        int frameDelay = decoder.getFrameDelay();
                        totalDuration += frameDelay;
                        frameDelays.add(frameDelay);

                        // The first frame always sets the minimum because minFrameDelay starts at
                        // -1, and later frames lower it.
                        if ((frameDelay < minFrameDelay) || (minFrameDelay < 0)) {
                            minFrameDelay = frameDelay;
                        }

                        // Counting up before building the name makes the first file 0001, which
                        // matches the 1-based numbering saveFirstFrame and requestFrameAtTime use.
                        frameCount++;
                        int dec = frameCount;
                        String fileName = framePrefix + AppUtils.zeroPad4(dec) + ".png";
                        Log.i("GifStartEndActivity", "reading GIF fraeme " + fileName);
                        File file = new File(framesDir, fileName);
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            resultBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        } finally {
                            fos.close();
                        }

                        // The first frame's size becomes the original width and height in the
                        // shared settings, which resizeFrames later scales from.
                        if (frameCount == 1) {
                            settings.originalWidth = resultBitmap.getWidth();
                            settings.originalHeight = resultBitmap.getHeight();
                            settings.syncDimensionsFromOriginal();
                            settings.clampQuality();
                            Log.i("GifStartEndActivity", "GIF width " + settings.originalWidth);
                            Log.i("GifStartEndActivity", "GIF height " + settings.originalHeight);
                        }

                        // The count shown in the dialog is read on the UI thread, so it may
                        // already be ahead of the frame that posted it.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog8.setMessage(progressLabel + " " + frameCount);
                            }
                        });
                    }

                    // Only a run that was not cancelled goes on to duplication and the UI step.
                    if (extractState == 1) {
                        copyFramesIfNeeded(false);
                    }

                } catch (GifFileDecoder.IncorrecGifFormatException e) {
                    e.printStackTrace();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);

                            dialog.setMessage(StringIds.errorIncorrectGif).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    activity.finish();
                                }
                            });

                            AlertDialog errorDialog = dialog.create();
                            errorDialog.show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();

                    if (frameCount > 0) {
                        copyFramesIfNeeded(true);
                    } else {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);

                                dialog.setMessage(StringIds.errorGeneric).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        activity.finish();
                                    }
                                });

                                AlertDialog errorDialog = dialog.create();
                                errorDialog.show();
                            }
                        });
                    }
                }

                // Reached after the normal path and after either catch, so the decoder is closed
                // in all three.
                if (decoder != null) {
                    decoder.close();
                }
            }
        });

        thread.start();
    }

    /**
     * Makes every frame last the shortest delay by writing delay / minFrameDelay copies of it
     * (integer division) under a new prefix. Example: delays 50, 70 and 120 with a minimum of 50
     * give 1, 1 and 2 copies, so 4 frames of 50 ms and a total of 200 ms instead of 240. If no
     * frame needs more than one copy, the files are kept as they are. This runs on the extraction
     * thread.
     */
    private void copyFramesIfNeeded(final boolean showDialogAfter) {
        boolean doFrameCopy = false;
        for (int i = 0; i < frameDelays.size(); i++) {
            int frameDelay = (Integer) frameDelays.get(i);

            int numberOfCopies = frameDelay / minFrameDelay;
            if (numberOfCopies > 1) {
                doFrameCopy = true;
            }
        }

        Log.i("GifStartEndActivity", "doFrameCopy " + doFrameCopy);

        if (doFrameCopy) {
            final String copyingLabel = getString(StringIds.copyingFramesLabel);

            String copyPrefix = AppUtils.timestampWithMillis();
            int dstFrameNo = 0;
            int frameNo = 0;
            int dstTotDuration = 0;
            for (int i = 0; i < frameDelays.size(); i++) {
                // While the run is cancelled the remaining iterations do nothing, and the break
                // below ends the loop after a failed copy.
                if (extractState == 1) {
                    frameNo++;
                    int frameDelay = (Integer) frameDelays.get(i);

                    int numberOfCopies = frameDelay / minFrameDelay;

                    Log.i("GifStartEndActivity", "numberOfCopies " + numberOfCopies);

                    String srcFrameName = framePrefix + AppUtils.zeroPad4(frameNo) + ".png";
                    Log.i("GifStartEndActivity", "srcFrameName " + srcFrameName);
                    File srcFrameFile = new File(framesDir, srcFrameName);
                    for (int j = 0; j < numberOfCopies; j++) {
                        dstFrameNo++;
                        String dstFrameName = copyPrefix + AppUtils.zeroPad4(dstFrameNo) + ".png";
                        Log.i("GifStartEndActivity", "dstFrameName " + dstFrameName);
                        File dstFrameFile = new File(framesDir, dstFrameName);
                        dstTotDuration += minFrameDelay;

                        try {
                            FileHelper.copyFile(srcFrameFile, dstFrameFile);

                        } catch (IOException e) {
                            e.printStackTrace();
                            extractState = 0;

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);

                                    dialog.setMessage(StringIds.errorGeneric).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            activity.finish();
                                        }
                                    });

                                    AlertDialog errorDialog = dialog.create();
                                    errorDialog.show();
                                }
                            });

                            break;
                        }
                    }

                    // A copy failure inside the inner loop sets extractState to 0, and this check
                    // stops the outer loop as well.
                    if (extractState == 0) {
                        break;
                    }

                    final int shownFrameNo = frameNo;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog8.setMessage(copyingLabel + " " + shownFrameNo);
                        }
                    });
                }
            }

            // The new prefix, count and duration take effect only if the copy pass finished while
            // still active. The original files stay in the folder.
            if (extractState == 1) {
                framePrefix = copyPrefix;
                frameCount = dstFrameNo;
                totalDuration = dstTotDuration;
                finishExtraction();

                if (showDialogAfter) {
                    showFrameCountDialog();
                }
            }

        } else {
            finishExtraction();

            if (showDialogAfter) {
                showFrameCountDialog();
            }
        }
    }

    /**
     * Runs on the worker thread. It fixes duration and the average delay, then hands the UI step
     * to the main thread.
     */
    private void finishExtraction() {
        duration = totalDuration;
        avgFrameDelay = (duration / frameCount);
        extractState = 2;
        Log.i("GifStartEndActivity", "GIF duration " + duration);
        Log.i("GifStartEndActivity", "GIF avgDelay " + avgFrameDelay);

        runOnUiThread(new Runnable() {
            public void run() {
                // The posted step resets the selection only while extraction is still marked
                // finished.
                if (extractState == 2) {
                    progressDialog8.dismiss();
                    onFramesReady();
                }
            }
        });
    }

    /**
     * Resets the range to the whole GIF, with the end thumb at 100%, start at 0 and end at
     * duration. It then returns extractState to idle and shows frame 1 as the preview.
     */
    private void onFramesReady() {
        String durationLabel = AppUtils.formatMillisAsSeconds(duration);
        endTimeView.setText(durationLabel);
        endPercent = 100;
        rangeSeekBar.setSelectedMaxValue(endPercent);
        rangeSeekBar.invalidate();

        startTime = 0;
        endTime = duration;
        updateDurationLabel();

        extractState = 0;

        saveFirstFrame();
    }

    /**
     * When the range has been changed, asks before leaving and uses a Tenor-specific message for
     * Tenor starts. Without changes, back works as usual.
     */
    @Override
    public void onBackPressed() {
        if (hasEdits) {

            String discardText = getString(StringIds.discardMessage);
            if (isTenor) {
                discardText = getString(StringIds.discardTenorMessage);
            }

            AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);
            dialog.setMessage(discardText);

            dialog.setPositiveButton(StringIds.buttonLeave, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    GifStartEndActivity.super.onBackPressed();
                }
            });
            dialog.setNegativeButton(StringIds.buttonStay, null);

            AlertDialog dlg = dialog.create();
            dlg.show();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Routes clicks on Next and on the two time labels, and logs each as a button event.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(nextButton)) {
            onNextClicked();
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "next step");

        } else if (v.equals(startTimeView)) {
            showTimePicker(0);
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "start time");

        } else if (v.equals(endTimeView)) {
            showTimePicker(1);
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "end time");

        }
    }

    /**
     * The option dialog supplies the preset mode and size. clampQuality runs before quality is
     * overwritten with the chosen size, and validateSelection then checks against the new preset's
     * limits.
     */
    private void onNextClicked() {
        StartOptionDialog.show(activity, new StartOptionDialog.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(int presetMode, int size) {
                settings.setPresetMode(presetMode, 1);
                settings.clampQuality();
                settings.quality = size;
                updateDurationLabel();
                validateSelection();
            }
        });
    }

    /**
     * Shows the help text through the same helper used for error messages.
     */
    private void showHelp() {
        String msg = getString(StringIds.helpMessage);
        DialogUtils.showErrorMessage(activity, msg);
    }

    /**
     * Posts to the UI thread because the extraction thread calls it after a partial decode.
     */
    private void showFrameCountDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                String title = getString(StringIds.framesExtractedLabel);
                String gifFrameCount = title + " " + frameCount + " " + getString(StringIds.framesExtractedSuffix);

                AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);
                dialog.setMessage(gifFrameCount).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog errorDialog = dialog.create();
                errorDialog.show();
            }
        });
    }

    /**
     * Opens a picker for the start or end at its current value, with hours shown only when the GIF
     * lasts at least 3600000 ms (one hour).
     */
    private void showTimePicker(int target) {
        pickerTarget = target;

        boolean showHours = false;
        if (duration >= 60 * 60 * 1000) {
            showHours = true;
        }

        if (target == 0) {
            TimePickerDialogs.showTimePicker(this,
                    timePickListener,
                    startTime, showHours);

        } else if (target == 1) {
            TimePickerDialogs.showTimePicker(this,
                    timePickListener,
                    endTime, showHours);
        }
    }

    /**
     * Runs only while cancelled is false. Above a softer limit (60 s in mode 0, 20 s otherwise) it
     * asks before resizing, unless longWarningShown is true. Example: mode 1 with a 30000 ms range
     * passes validateSelection's 60 s cap but exceeds 20 s, so Continue must be pressed before
     * resizeFrames runs.
     */
    private void resizeOrConfirm(final int period) {

        if (!cancelled) {
            int maxS = 60;
            if (settings.getPresetMode() != 0) {
                maxS = 20;
            }

            int maxMs = (int) (1000 * maxS);

            if ((period > maxMs) && !longWarningShown) {
                AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);
                dialog.setMessage(getString(StringIds.longDurationWarning)).setPositiveButton(StringIds.buttonContinue, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        resizeFrames();
                    }
                });
                dialog.setNegativeButton(StringIds.buttonCancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog errorDialog = dialog.create();
                errorDialog.show();

            } else {
                resizeFrames();
            }
        }
    }

    /**
     * Writes the frames between the start and end times, inclusive, to the trim folder, renumbered
     * from 0001 under a new prefix, scaled and rotated. Back on the progress dialog sets
     * resizeCancelled, which stops the loop before the next frame and skips opening the caption
     * screen.
     */
    private void resizeFrames() {
        resizeCancelled = false;

        progressDialog8 = DialogUtils.createProgressDialog(activity);

        progressDialog8.setTitle(getString(StringIds.titleProcessing));
        progressDialog8.setMessage(getString(StringIds.resizingMessage));

        progressDialog8.setCancelable(true);
        progressDialog8.setCanceledOnTouchOutside(false);

        progressDialog8.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i("GifStartEndActivity", "progressDialog onCancel");

                resizeCancelled = true;
            }
        });
        progressDialog8.show();

        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Uses the same time-to-frame formula as requestFrameAtTime. Example: 40 frames
                // over 4000 ms with a range of 1000–3000 gives frames 11 to 31, so 21 output
                // files.
                double kolicenik = startTime / (double) duration;
                int startFrame = (int) Math.round(frameCount * kolicenik) + 1;
                if (startFrame > frameCount) {
                    startFrame = frameCount;
                }

                kolicenik = endTime / (double) duration;
                int endFrame = (int) Math.round(frameCount * kolicenik) + 1;
                if (endFrame > frameCount) {
                    endFrame = frameCount;
                }

                String outputDirectory = WorkPaths.gifTrimPath(activity);
                File outputFd = new File(outputDirectory);
                outputFd.mkdirs();

                String timeStamp = AppUtils.timestampWithMillis();
                outputPrefix = timeStamp;

                int frameSize = settings.computeFrameSize();
                int frameW = 0;
                int frameH = 0;

                // The longer side is scaled to frameSize and the other side keeps the aspect
                // ratio. Example: 480x270 with frameSize 320 gives a ratio of 1.5, so 320x180.
                // Square sources take the else branch.
                if (settings.originalWidth > settings.originalHeight) {
                    double kolicenikD = settings.originalWidth / ((double) frameSize);
                    frameW = frameSize;
                    frameH = (int) Math.round(settings.originalHeight / kolicenikD);
                } else {
                    double kolicenikD = settings.originalHeight / ((double) frameSize);
                    frameH = frameSize;
                    frameW = (int) Math.round(settings.originalWidth / kolicenikD);
                }
                Log.i("GifStartEndActivity", "doResize w: " + frameW + " h: " + frameH);

                int outputCount = 0;
                for (int i = startFrame; i <= endFrame; i++) {

                    if (resizeCancelled) {
                        break;
                    }

                    outputCount++;
                    try {
                        String inputFileName = framePrefix + AppUtils.zeroPad4(i) + ".png";
                        File inputFile = new File(framesDir, inputFileName);

                        String outputFileName = outputPrefix + AppUtils.zeroPad4(outputCount) + ".png";
                        File outputFile = new File(outputDirectory, outputFileName);

                        Bitmap inF = BitmapFactory.decodeFile(inputFile.getAbsolutePath());
                        Bitmap outF = BitmapUtils.scaleBitmap(inF, frameW, frameH);
                        // Rotation comes after scaling, so at 90 or 270 degrees the saved file has
                        // width and height swapped relative to frameW and frameH.
                        if (videoRotation != 0) {
                            Bitmap tmp = outF;
                            outF = BitmapUtils.rotateBitmap(outF, videoRotation);
                            tmp.recycle();
                        }

                        FileOutputStream fos = new FileOutputStream(outputFile);
                        try {
                            outF.compress(Bitmap.CompressFormat.PNG, 90, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }

                        inF.recycle();
                        outF.recycle();

                    } catch (Exception e) {
                        e.printStackTrace();
                        resizeCancelled = true;

                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog8.dismiss();
                                AlertDialog.Builder dialog = DialogUtils.createDialogBuilder(activity);
                                dialog.setMessage(StringIds.errorResizeFrames).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                                AlertDialog errorDialog = dialog.create();
                                errorDialog.show();
                            }
                        });
                        break;
                    }
                }

                // Passes the result to the shared settings: offsetY is the average delay, offsetX
                // is the frame count, startFrame is their product, and frameRate and sampleSize
                // are round(1000 / avgFrameDelay). Example: an average of 70 ms gives 14.29,
                // rounded to 14 fps.
                if (!resizeCancelled) {
                    settings.offsetY = avgFrameDelay;
                    settings.offsetX = outputCount;
                    settings.startFrame = (outputCount * avgFrameDelay);
                    double fpsD = 1000.0 / avgFrameDelay;
                    int fps = (int) Math.round(fpsD);
                    settings.frameRate = fps;
                    settings.sampleSize = fps;

                    Log.i("GifStartEndActivity", "avgDelay: " + avgFrameDelay);
                    Log.i("GifStartEndActivity", "fpsD: " + fpsD);
                    Log.i("GifStartEndActivity", "fps: " + fps);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressDialog8.dismiss();
                            openCaptionActivity();
                        }
                    });
                }
            }
        });
        thread.start();
    }

    /**
     * Logs the chosen size, refreshes the default zoom and starts the caption screen with the
     * output prefix and the Tenor flag. This activity stays underneath.
     */
    private void openCaptionActivity() {
        saveSizePreference();

        settings.updateDefaultZoom();
        Intent myAct = new Intent(this, GifCaptionActivity.class);
        myAct.putExtra(GifCaptionActivity.prefixExtraKey, outputPrefix);
        myAct.putExtra("EXTRA_TENOR_START", isTenor);

        startActivity(myAct);
    }

    /**
     * Advances the rotation by 90 degrees, wrapping at 360. The preview already shown is turned by
     * 90 instead of being decoded again, and later previews and output use videoRotation. The
     * stored dimensions are swapped to match.
     */
    private void rotateFrame() {
        videoRotation += 90;
        videoRotation = videoRotation % 360;

        Log.i("GifStartEndActivity", "rotateInput videoRotation: " + videoRotation);

        setPreviewBitmap(BitmapUtils.rotateBitmap(previewBitmap, 90));
        settings.swapDimensions();
    }

    /**
     * Checks the license first and shows only the license error if it fails. Otherwise it sets up
     * the layout and action bar, reads the file path and Tenor flag, and runs initState,
     * bindViews, the folder check and extraction in that order. The analytics report is sent
     * whether or not the folder was created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        applyFullScreen();
        activity = this;

        licenseValid = LicenseChecker.isLicensed();

        if (licenseValid) {
            setContentView(LayoutIds.layoutGifStartEnd);

            setTitle(StringIds.titleStartEnd);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(
                        new ColorDrawable(getResources().getColor(ColorRes.ACTION_BAR)));

                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // The launching intent must carry extras, because getExtras() is used without a null
            // check.
            filePath = getIntent().getExtras().getString("EXTRA_FILEPATH");
            isTenor = getIntent().getExtras().getBoolean("EXTRA_TENOR_START", false);

            // Editor settings come from the shared instance. Extraction and resizing write into
            // it, and the caption screen reads from it.
            settings = EditorConfig.getInstance(true);
            extractState = 0;
            handler = new Handler();

            initState();
            bindViews();

            if (createWorkDirectory()) {
                extractFrames();
            }

            reportAnalytics();

        } else {
            LicenseChecker.showLicenseError(activity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(MenuRes.menuGifStartEnd, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The inactive item is consumed without any action. Help and Up return at once, while rotate
     * does its work and still falls through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdResources.actionInactive) {

            return true;

        } else if (itemId == IdResources.actionHelp) {
            showHelp();
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "help");
            return true;

        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (itemId == IdResources.actionRotate) {
            rotateFrame();
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "rotate");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Each return to this screen gives the pending banner removal another chance to run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumePendingLoad();
    }

    /**
     * Swaps in the new bitmap and shows it before recycling the old one, so the ImageView never
     * holds a recycled bitmap. Synchronization keeps two callers from recycling the same old
     * bitmap.
     */
    final synchronized void setPreviewBitmap(Bitmap mDetailBmp) {
        Log.i("GifStartEndActivity", "setNewFrameAndRecycle");

        Bitmap mRecycleBmp = previewBitmap;
        previewBitmap = mDetailBmp;

        previewView.setImageBitmap(mDetailBmp);

        if (mRecycleBmp != null) {
            mRecycleBmp.recycle();
        }
    }

    /**
     * Records the chosen quality as an analytics event, in the Tenor category when the preset mode
     * is 1. Exceptions are caught here so logging never stops the caption screen from opening.
     */
    private void saveSizePreference() {
        try {
            int size = settings.quality;

            String category = EventLogger.CATEGORY_NORMAL;
            String cat2 = EventLogger.CATEGORY_TENOR;
            String useCat = category;
            if (settings.getPresetMode() == 1) {
                useCat = cat2;
            }

            EventLogger.logEvent(activity, useCat, "size", "" + size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
