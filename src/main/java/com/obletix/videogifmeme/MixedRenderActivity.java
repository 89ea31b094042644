/*
 * Shows the output settings for the media sources saved in SettingsHolder (frame rate, extra
 * repetitions, reverse or forward-then-reversed playback, and GIF JPEG quality), then renders them
 * into an MP4 or animated GIF and opens the result in VideoPreViewActivity. Rendering runs on a
 * worker thread in stages. Each MediaSource writes numbered JPEG frames under one path prefix,
 * prepareFrames collects them, addCaptions4 draws the time-matched text items and stickers onto
 * each frame, and the frame order is reversed or extended. makeVideo4 then passes the sequence to
 * FfmpegRunner, or makeGif4 passes it to GifEncoder. The RenderOptions priority field tracks the
 * stage and also acts as the cancel signal: the progress dialog's cancel button sets it to 0 and
 * each worker loop re-checks it. One dialog shows progress across all stages: 0 to 25 percent
 * while sources are prepared, 25 to 50 while captioning and 50 to 100 while encoding.
 */
package com.obletix.videogifmeme;

import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MemeRenderer;
import app.editor.MenuRes;
import app.editor.ColorRes;
import app.editor.SettingsHolder;
import app.editor.ReturnToMainDialog;
import app.editor.StringIds;
import app.editor.WorkPaths;

import app.color.store.EditorConfig;
import app.color.store.Layer;
import app.color.store.MediaSource;
import app.color.store.OverlayElement;
import app.color.store.RenderOptions;

import app.prefs.AdsSettings;
import app.prefs.ActivityLauncher;

import ads.AdLoader;
import app.analytics2.AnalyticsHelper;
import app.border.ui.DialogUtils;
import ffmpeg.FfmpegRunner;
import gif.GifEncoder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.util.EventLogger;
import app.util.FileHelper;
import app.util.FloatUtils;
import app.util.AppUtils;
import app.util.FlagChecker;
import app.util.LicenseChecker;

/**
 * Implements View.OnClickListener only for the next-step button; every other control gets its own
 * anonymous listener in bindViews.
 */
public class MixedRenderActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

    /**
     * Alias of this activity kept for the anonymous listeners and worker threads that need a
     * Context.
     */
    private Activity activity;
    /**
     * Created anew by each makeVideo4 call and kept so the cancel button and onDestroy can stop
     * the running encode; stays null until the first video render.
     */
    private FfmpegRunner ffmpegTask;

    private LinearLayout nextButton;
    /**
     * Created in startRendering for each run and updated from worker threads through
     * runOnUiThreadSafely; dismissed on completion, error or cancel.
     */
    private ProgressDialog progressDialog12;
    private TextView fpsLabel;
    private TextView repetitionLabel;
    private SeekBar fpsSeekBar;
    private SeekBar repetitionSeekBar;
    private AppCompatCheckBox reverseCheckBox;
    private AppCompatCheckBox boomerangCheckBox;
    private AppCompatCheckBox infoCheckBox;
    private AppCompatCheckBox jpgQualityCheckBox;
    // preset mode: 0 = video, 1 = gif
    private EditorConfig memeData;
    // priority: 0 = idle, 1 = decoding media, 2 = compiling output
    private RenderOptions renderState;
    /**
     * Set when openPreview runs while the activity is paused; onResume then calls openPreview
     * again, so the preview is started only from the foreground.
     */
    private boolean pendingPreview = false;
    /**
     * Result of LicenseChecker.isLicensed in onCreate; when false no views or data are set up, so
     * onPause, onResume and onDestroy skip the work that touches them.
     */
    private boolean mediaSupported = false;
    /**
     * True between onResume and onPause; openPreview checks it before starting the preview
     * activity.
     */
    private boolean resumed;
    /**
     * Loaded from FlagChecker in initRenderState and consumed at most once by resumePendingRender.
     */
    private boolean renderPending = false;
    private FirebaseAnalytics analytics;

    /**
     * Shared by both sliders. Changes are applied only when they come from the user, because the
     * init methods set progress themselves and call the update methods directly. The low frame
     * rate warning is checked only when the fps slider is released, not on every step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar.equals(fpsSeekBar)) {
                checkFrameRateWarning();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar,
                                      int progress, boolean fromUser) {
            if (fromUser) {
                if (seekBar.equals(fpsSeekBar)) {

                    updateFpsFromProgress(progress);


                } else if (seekBar.equals(repetitionSeekBar)) {

                    updateRepetitionFromProgress(progress);


                }
            }
        }
    };
    /**
     * MediaSource objects from SettingsHolder, in the order their frames are numbered; a raw list,
     * so entries are cast at each use.
     */
    private ArrayList renderItems;
    /**
     * Folder for extracted frames; created and emptied at the start of each render.
     */
    private String tempDirPath;
    /**
     * Timestamp appended to tempDirPath to make frameDirPath unique for a run; replaced when video
     * reversal copies the frames to a new prefix.
     */
    private String tempSuffix;
    private String videoFilePath;
    /**
     * Path prefix to which image-NNNN.jpeg names are appended; the sources write under it, and
     * both prepareFrames and the ffmpeg input pattern read from it.
     */
    private String frameDirPath;
    /**
     * Rate at which frames are extracted, derived from frameRate and playbackSpeed in
     * startRendering.
     */
    private float effectiveFps;
    /**
     * Rate of the encoded output, derived in makeGif4 and makeVideo4; it differs from effectiveFps
     * for speeds 0, 1, 3 and 4.
     */
    private float outputFps;
    /**
     * Ordered frame files to caption and, for GIFs, to encode; rebuilt by prepareFrames and
     * rearranged there for reverse and repetition.
     */
    private ArrayList framePaths;
    private String gifFilePath;
    /**
     * Text placed around the percent number in the progress message; the suffix is set to empty in
     * startRendering.
     */
    private String progressPrefix;
    private String progressSuffix;
    /**
     * Frame total used to scale progress. It starts as an estimate in startRendering, becomes the
     * scanned count in prepareFrames, and is then raised by forward-then-reversed and repetition.
     */
    private int frameCount;
    /**
     * Limits the low-quality warning to one showing per activity instance.
     */
    private boolean qualityWarningShown = false;
    /**
     * Index of the source being prepared, set by the startRendering worker before each prepare
     * call.
     */
    private int currentMediaIndex = 0;
    /**
     * Maps each source's 0 to 100 progress onto the first quarter of the dialog, split evenly
     * among sources. With two sources, the second at 40 percent gives 1 * 12.5 + 0.4 * 12.5 =
     * 17.5, shown as 17.
     */
    private MediaSource.ProgressListener renderListener = new MediaSource.ProgressListener() {
        @Override
        public void onProgress(final int atPercent) {
            // Copied when the event arrives, because the worker may move on to the next source
            // before the posted runnable runs.
            final int atMediaIndex = currentMediaIndex;
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    float pct = atPercent / 100f;
                    float percentPerMedia = 25f / renderItems.size();
                    float f = atMediaIndex * percentPerMedia + pct * percentPerMedia;
                    int percent = (int) f;
                    progressDialog12.setMessage(progressPrefix + " " + percent + "%" + progressSuffix);
                    Log.i("MixedRenderActivity", "renderListener atMediaIndex: " + atMediaIndex + " atPercent: " + atPercent);
                    Log.i("MixedRenderActivity", "renderListener atMediaIndex: " + atMediaIndex + " percent: " + percent);
                }
            });
        }
    };
    private long lastUpdateTime = 0;
    /**
     * Last percent computed from ffmpeg progress, between 50 and 90; reset to 50 before each
     * encode.
     */
    private int lastPercent = 50;
    /**
     * Percent shown by the ticker thread once ffmpeg nears the end; starts at 91 and rises by one
     * per tick, up to 100.
     */
    private int pseudoPercent = 91;
    /**
     * True while the ticker thread runs. onProcessComplete clears it to stop the ticker, and
     * regular progress messages are skipped while it is set.
     */
    private boolean ffmpegRunning = false;

    /**
     * Calls refresh on each source; used by the cancel button while frames are still being
     * prepared (stage 1).
     */
    private void cancelAllRenders() {
        for (int i = 0; i < renderItems.size(); i++) {
            MediaSource mi = (MediaSource) renderItems.get(i);
            mi.refresh();
        }
    }

    /**
     * Draws the matching text items and stickers onto each collected frame and overwrites the
     * frame file with the result, so the later reverse and repeat copies already carry captions.
     * Once priority leaves 2, the loop still runs to the end but does no work.
     */
    private void addCaptions4() {
        int total = framePaths.size();
        final String progressTitle = getString(StringIds.strRenderingVideo);
        String progressTitle2 = progressTitle;
        if (memeData.getPresetMode() == 1) {
            progressTitle2 = getString(StringIds.strRenderingGif);
        }

        final String progressMessage = progressTitle2;
        // Milliseconds per frame at the extraction rate; with effectiveFps 20, each frame moves
        // the timeline on by 50.
        double fpsCounter = 1000d / effectiveFps;
        double timeCounter = 0;
        for (int i = 0; i < total; i++) {
            if (renderState.priority == 2) {
                try {
                    ArrayList<OverlayElement> applicableItems = new ArrayList<>();
                    // A text item is applied when FloatUtils.isBetween accepts the current frame
                    // time against its padding start and end values, with 1.0 as the last
                    // argument.
                    for (int s = 0; s < memeData.undoStack.size(); s++) {
                        OverlayElement cs = (OverlayElement) memeData.undoStack.get(s);
                        double offsetX = cs.padding.start;
                        double offsetY = cs.padding.end;
                        if (FloatUtils.isBetween(offsetX, offsetY, timeCounter, 1.0)) {
                            applicableItems.add(cs);
                        }
                    }

                    // Stickers are chosen the same way from cachedLayers, using their adjustments
                    // start and end.
                    ArrayList<Layer> applicableStickers = new ArrayList<>();
                    for (int s = 0; s < memeData.cachedLayers.size(); s++) {
                        Layer cs = (Layer) memeData.cachedLayers.get(s);
                        double offsetX = cs.adjustments.start;
                        double offsetY = cs.adjustments.end;
                        if (FloatUtils.isBetween(offsetX, offsetY, timeCounter, 1.0)) {
                            applicableStickers.add(cs);
                        }
                    }

                    String framePath = (String) framePaths.get(i);

                    Bitmap original = BitmapFactory.decodeFile(framePath);
                    MemeRenderer memeRenderer = new MemeRenderer(activity, original);
                    memeRenderer.setTextItems(applicableItems);
                    memeRenderer.setStickers(applicableStickers);
                    memeRenderer.setScaleFactor(memeData.scaleIndex);

                    Bitmap result = memeRenderer.getResultBitmap();
                    // A null result leaves the frame file unchanged and skips the progress update,
                    // but the frame time still advances.
                    if (result != null) {
                        FileOutputStream out = new FileOutputStream(new File(framePath));
                        // Video frames are saved at quality 90. GIF frames use 60 when the box is
                        // unchecked and 20 when it is checked.
                        int jpgQuality = 90;
                        if (memeData.getPresetMode() == 1) {
                            if (jpgQualityCheckBox.isChecked() == false) {
                                jpgQuality = 60;
                            } else {
                                jpgQuality = 20;
                            }
                        }
                        Log.i("MixedRenderActivity", "addCaptions() jpgQaulity:" + jpgQuality);
                        try {
                            result.compress(Bitmap.CompressFormat.JPEG, jpgQuality, out);
                            out.flush();
                        } finally {
                            out.close();
                        }
                        // Both bitmaps are recycled only after the file is written; when the
                        // result is null, neither is recycled here.
                        result.recycle();
                        original.recycle();

                        // Captioning covers 25 to 50 percent. With 40 frames, the 20th frame (i =
                        // 19) gives 20 * 100 / 40 / 4 + 25 = 37.
                        int p = ((i + 1) * 100 / total / 4) + 25;
                        if (p > 50) {
                            p = 50;
                        }
                        final int percent = p;
                        runOnUiThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog12.setMessage(progressMessage + " " + percent + "%" + progressSuffix);
                            }
                        });
                    }
                } catch (Exception e) {
                    // A failure on one frame is printed and skipped, so the remaining frames are
                    // still captioned.
                    e.printStackTrace();
                }
                // The timeline is capped at startFrame, so later frames never pass that end value.
                timeCounter += fpsCounter;
                if (timeCounter > memeData.startFrame) {
                    timeCounter = memeData.startFrame;
                }
                Log.i("MixedRenderActivity", "addCaptions() timeCounter:" + timeCounter);
            }
        }
    }


    /**
     * Maps slider progress 0 to 100 linearly onto 5 to 25 fps for GIFs, or onto 5 to
     * defaultFrameRate for video, and stores the rounded value in frameRate. Progress 50 in GIF
     * mode gives round(50 * 20 / 100 + 5) = 15.
     */
    private void updateFpsFromProgress(int progress) {
        int fps = (int) Math.round(((double) progress * (20) / 100d + 5));
        if (memeData.getPresetMode() == 0) {
            fps = (int) Math.round(((double) progress * (EditorConfig.defaultFrameRate(activity) - 5) / 100d + 5));
        }
        memeData.frameRate = fps;
        String fpsLabelAbsolute = "" + (fps);
        fpsLabel.setText(fpsLabelAbsolute + " FPS");
    }

    /**
     * Maps progress 0 to 100 onto 0 to 5 extra repetitions by integer division, so 39 gives 1 and
     * only 100 gives 5; the label uses the singular word for exactly 1.
     */
    private void updateRepetitionFromProgress(int progress) {
        int repetition = progress * 5 / 100;
        memeData.trimLength = repetition;
        String times = getString(StringIds.strTimesPlural);
        if (repetition == 1) {
            times = getString(StringIds.strTimeSingular);
        }
        String t = repetition + " " + times;
        repetitionLabel.setText(t);
    }

    /**
     * Runs on the UI thread after ffmpeg exits with code 0.
     */
    private void onRenderComplete() {
        progressDialog12.dismiss();
        openPreview();
    }

    /**
     * Warns when the chosen frame rate is below 1000 divided by the smallest source frame count.
     * If the shortest source has 50 frames the limit is 20, so 15 fps shows the dialog. With no
     * sources the minimum stays Integer.MAX_VALUE, the limit becomes 0 and no warning appears. The
     * OK button only closes the dialog.
     */
    private void checkFrameRateWarning() {
        int minMediaFrameCount = Integer.MAX_VALUE;
        for (int i = 0; i < renderItems.size(); i++) {
            MediaSource mi = (MediaSource) renderItems.get(i);
            int mc = mi.getFrameCount();
            if (mc < minMediaFrameCount) {
                minMediaFrameCount = mc;
            }
        }

        int minDelay = 1000 / minMediaFrameCount;
        int minFps = minDelay;
        if (memeData.frameRate < minFps) {
            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
            builder.setTitle(getString(StringIds.strWarningTitle));
            builder.setMessage(getString(StringIds.strLowFpsWarning));
            AlertDialog dialog = builder.create();
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.strOk),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog.show();
        }
    }

    /**
     * Runs from onResume. renderPending is cleared before restartRender is called, so later
     * resumes do nothing.
     */
    private void resumePendingRender() {
        if (ActivityLauncher.promoEnabled
                && renderPending) {
            renderPending = false;
            restartRender();
        }
    }

    /**
     * Posts the dismissal to the UI thread so worker threads can call it; exceptions from dismiss
     * are caught and printed.
     */
    private void dismissProgress() {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progressDialog12 != null) {
                        progressDialog12.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the chosen settings to EventLogger under the video or GIF mode before rendering
     * starts. Exceptions are swallowed so logging cannot stop the render. The GIF-only jpgQuality
     * entry logs stepSize.
     */
    private void saveMemeSettings() {
        try {
            String eventMode = EventLogger.MODE_VIDEO;
            if (memeData.getPresetMode() == 1) {
                eventMode = EventLogger.MODE_GIF;
            }
            EventLogger.logEvent(activity, eventMode, "fps", "" + memeData.frameRate);
            EventLogger.logEvent(activity, eventMode, "speed", "" + memeData.playbackSpeed);
            EventLogger.logEvent(activity, eventMode, "repetition", "" + memeData.trimLength);
            EventLogger.logEvent(activity, eventMode, "reverse", "" + memeData.trimOffset);
            EventLogger.logEvent(activity, eventMode, "keep audio", "" + memeData.useHighRes);
            if (memeData.getPresetMode() == 1) {
                EventLogger.logEvent(activity, eventMode, "jpgQuality", "" + memeData.stepSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread from the next button. It sets stage 1, estimates frameCount and shows
     * a non-cancelable progress dialog that has its own cancel button. It then starts a worker
     * thread that prepares every source and hands over to prepareFrames. The estimate is
     * startFrame / 10 * frameRate / 100 in integer steps, so 5000 and 20 give 100 frames.
     */
    private void startRendering() {
        // Reset so the first progress event is counted against source 0.
        currentMediaIndex = 0;

        renderState.priority = 1;
        frameCount = (memeData.startFrame / 10) * memeData.frameRate / 100;
        progressPrefix = getString(StringIds.strRenderingVideo);
        if (memeData.getPresetMode() == 1) {
            progressPrefix = getString(StringIds.strRenderingGif);
        }
        progressSuffix = "";

        progressDialog12 = DialogUtils.createProgressDialog(activity);
        progressDialog12.setTitle(getString(StringIds.strRenderingTitle));
        progressDialog12.setMessage(progressPrefix + " 0%" + progressSuffix);
        progressDialog12.setCancelable(false);
        // The cancel button acts on the current stage: it refreshes every source while preparing,
        // or cancels ffmpeg while compiling. Setting priority 0 then makes each worker loop stop
        // at its next check.
        progressDialog12.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.strCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.i("MixedRenderActivity", "onClick cancel");
                        if (renderState.priority == 1) {
                            cancelAllRenders();
                        } else if (renderState.priority == 2 &&
                                ffmpegTask != null) {
                            ffmpegTask.cancel();
                        }
                        renderState.priority = 0;
                        progressDialog12.dismiss();
                    }
                });


        // Separate from the negative button, whose handler dismisses rather than cancels. It runs
        // only if the dialog is cancelled, and then stops ffmpeg when present and resets the
        // stage.
        progressDialog12.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i("MixedRenderActivity", "progressDialog onCancel");
                if (renderState.priority > 0 &&
                        ffmpegTask != null) {
                    ffmpegTask.cancel();
                }
                renderState.priority = 0;
            }
        });

        progressDialog12.show();

        new Thread(new Runnable() {
            public void run() {
                // Extraction rate by playbackSpeed: 0 doubles frameRate, 1 keeps it, 3 halves it,
                // 4 quarters it, and any other value such as 2 keeps it. With frameRate 20 and
                // speed 0, frames are taken at 40 fps.
                effectiveFps = memeData.frameRate;
                if (memeData.playbackSpeed == 0) {
                    effectiveFps = effectiveFps * 2;
                } else if (memeData.playbackSpeed == 1) {
                    effectiveFps = effectiveFps * 1;
                } else if (memeData.playbackSpeed == 3) {
                    effectiveFps = effectiveFps / 2;
                } else if (memeData.playbackSpeed == 4) {
                    effectiveFps = effectiveFps / 4;
                }

                tempDirPath = WorkPaths.framesHQforMFTPath(activity);

                File f = new File(tempDirPath);
                // The folder is created if absent and emptied so frames from an earlier run are
                // removed; a failure to delete is printed and ignored.
                f.mkdirs();
                try {
                    FileHelper.deleteContents(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A fresh timestamp keeps this run's frame names apart from any others under the
                // same folder.
                tempSuffix = AppUtils.timestampWithMillis();
                frameDirPath = tempDirPath + tempSuffix;

                // Running count of frames already written. Each source gets this count plus one as
                // its third argument, because prepareFrames scans for a gapless sequence starting
                // at image-0001. If the first source yields 30 frames, the second is given 31.
                int multiplier = 0;
                for (int i = 0; i < renderItems.size(); i++) {
                    if (renderState.priority > 0) {
                        currentMediaIndex = i;
                        MediaSource mi = (MediaSource) renderItems.get(i);
                        int frameCount = mi.prepare(activity, frameDirPath, multiplier + 1,
                                effectiveFps, renderListener);
                        // A negative count means the source failed. The error is shown only if the
                        // user has not already cancelled, and the loop stops.
                        if (frameCount < 0) {
                            if (renderState.priority > 0) {
                                showRenderError();
                            }
                            renderState.priority = 0;
                            break;
                        }
                        multiplier += frameCount;
                    } else {
                        // After a cancel, the remaining iterations only dismiss the dialog.
                        dismissProgress();
                    }
                }
                // Only a run with no cancel and no error goes on to collect and encode, still on
                // this worker thread.
                if (renderState.priority == 1) {
                    prepareFrames();
                } else {
                    dismissProgress();
                }
            }
        }).start();
    }

    /**
     * Resets the stage to idle and launches the preview with the video or GIF path for the current
     * mode. If the activity is not in the foreground, it only sets pendingPreview, and onResume
     * repeats the call.
     */
    private void openPreview() {
        pendingPreview = false;
        renderState.priority = 0;
        if (resumed) {
            Intent intent = new Intent(this, VideoPreViewActivity.class);
            if (memeData.getPresetMode() == 0) {
                intent.putExtra("EXTRA_FILEPATH", videoFilePath);
            } else {
                intent.putExtra("EXTRA_FILEPATH", gifFilePath);
            }

            intent.putExtra("EXTRA_RENDER_SOURCE", 5);
            ActivityLauncher.launch(activity, intent, ActivityLauncher.MediaRenderSource.MEDIA_RENDER);
        } else {
            pendingPreview = true;
        }
    }

    /**
     * Sets the two checkboxes from trimOffset at startup, leaving both clear for any other value.
     */
    private void restoreReverseChecks() {
        reverseCheckBox.setChecked(false);
        boomerangCheckBox.setChecked(false);
        // reverse: 0 = none, 1 = reversed, 2 = forward then reversed
        if (memeData.trimOffset == 1) {
            reverseCheckBox.setChecked(true);
        } else if (memeData.trimOffset == 2) {
            boomerangCheckBox.setChecked(true);
        }
    }

    /**
     * Inverse of updateFpsFromProgress. After clampFrameRate, GIF mode caps frameRate at 25 and
     * maps it as (frameRate - 5) * 100 / 20, so 15 fps gives 50. Calling updateFpsFromProgress
     * afterwards writes the value back from the integer progress, so the stored rate is one the
     * slider can show.
     */
    private void initFpsSlider() {
        memeData.clampFrameRate(activity);
        int fpsProgress = 0;
        if (memeData.getPresetMode() == 0) {
            int actualRange = (EditorConfig.defaultFrameRate(activity) - 5);
            int actualProgress = (memeData.frameRate - 5);
            fpsProgress = actualProgress * 100 / actualRange;
        } else {
            if (memeData.frameRate > 25) {
                memeData.frameRate = 25;
            }

            int actualRange = 20;
            int actualProgress = (memeData.frameRate - 5);
            fpsProgress = actualProgress * 100 / actualRange;
        }
        fpsSeekBar.setProgress(fpsProgress);

        updateFpsFromProgress(fpsProgress);
    }

    /**
     * Converts trimLength back to progress at 20 per step, so 2 repetitions give 40, and refreshes
     * the label through updateRepetitionFromProgress.
     */
    private void initRepetitionSlider() {
        int loopingProgress = memeData.trimLength * 100 / 5;
        repetitionSeekBar.setProgress(loopingProgress);

        updateRepetitionFromProgress(loopingProgress);
    }

    /**
     * Uses the options object of the first source as the shared stage holder, so renderItems must
     * not be empty; the stage starts idle.
     */
    private void initRenderState() {
        MediaSource mi = (MediaSource) renderItems.get(0);
        renderState = mi.getOptions();
        renderState.priority = 0;
        renderPending = FlagChecker.isFlagSet(activity);
    }

    /**
     * Finds the controls, attaches their listeners and shows the JPEG quality box only in GIF
     * mode. memeData must be loaded first, because the visibility depends on its preset mode.
     */
    private void bindViews() {
        nextButton = (LinearLayout) findViewById(IdResources.nextStepLayout);
        nextButton.setOnClickListener(this);

        fpsLabel = (TextView) findViewById(IdResources.fpsText);
        fpsSeekBar = (SeekBar) findViewById(IdResources.fpsSeekBar);
        fpsSeekBar.setOnSeekBarChangeListener(seekBarListener);

        repetitionLabel = (TextView) findViewById(IdResources.repetitionText);
        repetitionSeekBar = (SeekBar) findViewById(IdResources.repetitionSeekBar);
        repetitionSeekBar.setOnSeekBarChangeListener(seekBarListener);

        reverseCheckBox = (AppCompatCheckBox) findViewById(IdResources.reverseCheckBox);
        boomerangCheckBox = (AppCompatCheckBox) findViewById(IdResources.boomerangCheckBox);
        infoCheckBox = (AppCompatCheckBox) findViewById(IdResources.infoCheckBox);
        jpgQualityCheckBox = (AppCompatCheckBox) findViewById(IdResources.jpgQualityCheckBox);
        // Unchecking the box shows the low-quality warning, at most once per activity.
        jpgQualityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked == false) {
                    showQualityWarning();
                }
            }
        });
        if (memeData.getPresetMode() == 0) {
            jpgQualityCheckBox.setVisibility(View.GONE);
        } else {
            jpgQualityCheckBox.setVisibility(View.VISIBLE);
        }

        // Reverse and forward-then-reversed exclude each other: checking one clears the other
        // before trimOffset is recomputed.
        reverseCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reverseCheckBox.isChecked()) {
                    boomerangCheckBox.setChecked(false);
                }

                updateReverseFromChecks();
            }
        });

        boomerangCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boomerangCheckBox.isChecked()) {
                    reverseCheckBox.setChecked(false);
                }

                updateReverseFromChecks();
            }
        });

        // The info box works as a button. It shows a message, then a short-lived thread unchecks
        // it 50 ms later on the UI thread, so it does not stay checked.
        infoCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
                builder.setMessage(StringIds.strInfoMessage);
                builder.setPositiveButton(StringIds.strOk,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();

                new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(50);
                            runOnUiThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    infoCheckBox.setChecked(false);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        // Banner setup from the base activity runs after the views exist.
        initBannerHelper();
    }

    /**
     * Runs on the worker thread and encodes framePaths in list order into a new GIF under the GIF
     * memes folder, reporting 50 to 100 percent. When priority leaves 2 it stops adding frames and
     * skips finish; the stream is closed in either case. On success it posts the dismissal and the
     * preview. Priority is reset to 0 at the end whatever happened.
     */
    private void makeGif4() {
        Log.i("MixedRenderActivity", "makeGif() START");
        // Output rate by playbackSpeed: 0 and 1 halve frameRate, while 3, 4 and any other value
        // keep it. With frameRate 20 and speed 1 the rate is 10, so the frame delay is round(1000
        // / 10) = 100 ms.
        outputFps = memeData.frameRate;
        if (memeData.playbackSpeed == 0) {
            outputFps = memeData.frameRate / 2f;
        } else if (memeData.playbackSpeed == 1) {
            outputFps = memeData.frameRate / 2f;
        } else if (memeData.playbackSpeed == 3) {
            outputFps = memeData.frameRate;
        } else if (memeData.playbackSpeed == 4) {
            outputFps = memeData.frameRate;
        }

        int delay = Math.round(1000f / outputFps);
        FileOutputStream fos = null;
        try {
            String gifPath = WorkPaths.gifMemesPath(activity);
            new File(gifPath).mkdirs();
            String fileName = "gif" + AppUtils.timestampWithMillis() + ".gif";
            File f = new File(gifPath, fileName);
            gifFilePath = f.getAbsolutePath();

            fos = new FileOutputStream(f);

            //make gif
            GifEncoder encoder = new GifEncoder();
            // Quality 10, the computed delay and a repeat value of 0 are set before start, so they
            // apply to the whole file.
            encoder.setQuality(10);
            encoder.setDelay(delay);
            encoder.setRepeat(0);
            encoder.start(fos);
            for (int i = 0; i < framePaths.size(); i++) {
                Log.i("makeGif()", "i: " + i);
                if (renderState.priority == 2) {
                    String framePath = (String) framePaths.get(i);
                    Bitmap framebmp = BitmapFactory.decodeFile(framePath);
                    encoder.addFrame(framebmp);

                    // The percent is i * 100 / frameCount / 2 + 50, capped at 100. With frameCount
                    // 60, frame i = 30 gives 30 * 100 / 60 / 2 + 50 = 75.
                    int percent = i * 100 / frameCount / 2 + 50;
                    if (percent >= 100) {
                        percent = 100;
                    }
                    Log.i("MixedRenderActivity", "percent:" + percent);
                    final int finalPercent = percent;
                    runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog12.setMessage(getString(StringIds.strRenderingGif) + " " + finalPercent + "%" + progressSuffix);
                        }
                    });
                } else {
                    break;
                }
            }
            if (renderState.priority == 2) {
                encoder.finish();
            }

        } catch (Exception ex) {
            // An encoding error is reported only if the user has not cancelled; setting priority 0
            // also skips the preview step below.
            ex.printStackTrace();
            if (renderState.priority == 2) {
                renderState.priority = 0;
                showRenderError();
            }
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Only a successful run that was not cancelled opens the preview.
        if (renderState.priority == 2) {
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    progressDialog12.dismiss();
                    openPreview();
                }
            });
        }

        renderState.priority = 0;
        Log.i("MixedRenderActivity", "makeGif() END");
    }

    /**
     * Builds the output MP4 path and runs FfmpegRunner over the numbered frame files under
     * frameDirPath. Its listeners report progress from 50 to 100 percent and open the preview when
     * ffmpeg exits with 0. Unlike makeGif4, it reads frames by their name pattern, not from
     * framePaths.
     */
    private void makeVideo4() {
        Log.i("MixedRenderActivity", "makeVideo()");

        //create video
        String moviePath = WorkPaths.videoMemesPath(activity);
        new File(moviePath).mkdirs();
        String fileName = "video" + AppUtils.timestampWithMillis() + ".mp4";
        File f = new File(moviePath, fileName);
        videoFilePath = f.getAbsolutePath();
        Log.i("MixedRenderActivity", "makeVideo videoFileName:" + videoFilePath);
        // Name pattern for the numbered frame files, passed to FfmpegRunner; the reverse and
        // repeat copies made in prepareFrames use the same prefix and numbering.
        String inputPath = frameDirPath + "image-%4d.jpeg";

        try {
            // Progress state is reset before each encode, so a previous run's ticker flag and
            // percent do not carry over.
            lastUpdateTime = System.currentTimeMillis();
            ffmpegRunning = false;
            lastPercent = 50;
            ffmpegTask = new FfmpegRunner();
            FfmpegRunner.ProcessListener pl = new FfmpegRunner.ProcessListener() {
                @Override
                public void onShellOutput(final String shellLine) {
                    Log.i("MixedRenderActivity", "shellOut: " + shellLine);
                }

                // Clearing ffmpegRunning ends the ticker thread's loop. A nonzero exit shows an
                // error only if the stage is still 2, so a user cancel does not produce an error
                // dialog.
                @Override
                public void onProcessComplete(final int exitValue) {
                    Log.i("MixedRenderActivity", "processComplete exitValue: " + exitValue);
                    ffmpegRunning = false;
                    if (exitValue == 0) {
                        runOnUiThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                onRenderComplete();
                            }
                        });
                    } else {
                        if (renderState.priority == 2) {
                            runOnUiThreadSafely(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog12.dismiss();
                                    AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
                                    String msg = getString(StringIds.strVideoError);
                                    if (memeData.getPresetMode() == 1) {
                                        msg = getString(StringIds.strGifError);
                                    }
                                    builder.setMessage(msg).setPositiveButton(StringIds.strOk,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            });
                        }
                    }
                }
            };

            FfmpegRunner.ProgressCallback pr = new FfmpegRunner.ProgressCallback() {
                @Override
                public void onProgress(int progress, double frameTime) {
                    // Maps ffmpeg's frame progress onto 50 to 90 percent as progress * 80 /
                    // frameCount / 2 + 50. With frameCount 100 and progress 50, that is 4000 / 100
                    // / 2 + 50 = 70.
                    int percent = progress * 80 / frameCount / 2 + 50;
                    if (percent >= 90) {
                        percent = 90;
                    }
                    lastPercent = percent;

                    Log.i("MixedRenderActivity", "frame:" + progress + "/" + frameCount);
                    Log.i("MixedRenderActivity", "lastPercent:" + lastPercent);

                    boolean isFinished = false;
                    if (lastPercent >= 90) {
                        isFinished = true;
                    }

                    // Regular updates stop once the ticker has started or 90 is reached. The
                    // runnable checks the flag again because it may run after the ticker has
                    // started.
                    if (!ffmpegRunning && !isFinished) {
                        runOnUiThreadSafely(new Runnable() {
                            @Override
                            public void run() {
                                if (!ffmpegRunning) {
                                    int displayPercent = lastPercent;
                                    if (displayPercent > 90) {
                                        displayPercent = 90;
                                    }
                                    progressDialog12.setMessage(getString(StringIds.strRenderingVideo) + " " + displayPercent + "%" + progressSuffix);
                                    long now = System.currentTimeMillis();
                                    lastUpdateTime = now;
                                }
                            }
                        });
                    }
                    // Within five frames of the end, or at 90 percent, one ticker thread is
                    // started; the flag prevents a second. It shows pseudoPercent every 5 seconds,
                    // starting at 91 and never above 100, until onProcessComplete clears the flag.
                    if (frameCount - progress < 5 || isFinished) {
                        if (!ffmpegRunning) {
                            ffmpegRunning = true;
                            pseudoPercent = 91;
                            // keeps the progress moving while the encoder finishes the last frames
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        while (ffmpegRunning) {
                                            runOnUiThreadSafely(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (ffmpegRunning) {
                                                        progressDialog12.setMessage(getString(StringIds.strRenderingVideo) + " " + pseudoPercent + "%" + progressSuffix);
                                                        long now = System.currentTimeMillis();
                                                        lastUpdateTime = now;
                                                    }
                                                }
                                            });
                                            pseudoPercent++;
                                            if (pseudoPercent > 100) {
                                                pseudoPercent = 100;
                                            }
                                            Thread.sleep(5000);
                                        }
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }
                }
            };

            // Same speed-to-rate mapping as makeGif4, rounded to a whole number for ffmpeg:
            // frameRate 25 at speed 0 gives 12.5, which is sent as 13.
            outputFps = memeData.frameRate;
            if (memeData.playbackSpeed == 0) {
                outputFps = memeData.frameRate / 2f;
            } else if (memeData.playbackSpeed == 1) {
                outputFps = memeData.frameRate / 2f;
            } else if (memeData.playbackSpeed == 3) {
                outputFps = memeData.frameRate;
            } else if (memeData.playbackSpeed == 4) {
                outputFps = memeData.frameRate;
            }
            int fps = Math.round(outputFps);
            Log.i("FPSV", "memeData.speed: " + memeData.playbackSpeed);
            Log.i("FPSV", "memeData.fps: " + memeData.frameRate);
            Log.i("FPSV", "outputFps: " + outputFps);
            ffmpegTask.run(videoFilePath, inputPath, fps,
                    0, pl, pr);
        } catch (Exception e) {
            // A failure to start the encode is reported only if the user has not cancelled.
            e.printStackTrace();
            if (renderState.priority == 2) {
                renderState.priority = 0;
                showRenderError();
            }
        }
    }

    /**
     * Worker-thread stage that runs after all sources are prepared. It moves to stage 2, lists the
     * frame files, captions them, applies reverse, forward-then-reversed and repetition, then
     * encodes. Video mode works on copies on disk because ffmpeg reads files by number. GIF mode
     * only rearranges the path list because the encoder reads the paths in list order.
     */
    private void prepareFrames() {
        try {
            if (renderState.priority == 1) {
                renderState.priority = 2;
            }

            int frameCounter = 0;
            boolean frameFound = true;
            framePaths = new ArrayList();
            // Scans image-0001, image-0002 and so on until the first missing number, so any gap
            // cuts the sequence short.
            while (frameFound) {
                frameCounter++;
                String number4 = AppUtils.zeroPad4(frameCounter);
                String framePath = frameDirPath + "image-" + number4 + ".jpeg";
                File f = new File(framePath);
                if (f.exists()) {
                    framePaths.add(framePath);
                    Log.i("readFrames()", "framePath: " + framePath);
                } else {
                    frameFound = false;
                }
            }
            // The counter ends one past the last file found; with 3 files it stops at 4, and
            // frameCount becomes 3.
            frameCounter--;
            frameCount = frameCounter;

            addCaptions4();

            if (renderState.priority == 2) {
                if (memeData.getPresetMode() == 0) {
                    // Reverse for video copies the frames in reverse order to a new timestamped
                    // prefix, numbered from 1, so the name pattern reads them backward; frameCount
                    // stays the same.
                    if (memeData.trimOffset == 1) {
                        tempSuffix = AppUtils.timestampWithMillis();
                        frameDirPath = tempDirPath + tempSuffix;

                        ArrayList reverseCopyFramePaths = new ArrayList();
                        frameCounter = 0;
                        Log.i("MixedRenderActivity", "copy memeData.reverse == 1");
                        for (int i = framePaths.size() - 1; i >= 0; i--) {
                            frameCounter++;
                            String number4 = AppUtils.zeroPad4(frameCounter);
                            String framePath = (String) framePaths.get(i);
                            File srcFile = new File(framePath);
                            File f = new File(frameDirPath + "image-" + number4 + ".jpeg");
                            Log.i("MixedRenderActivity", "original file: " + framePath);
                            Log.i("MixedRenderActivity", "reverse  file: " + f.getPath());
                            FileHelper.copyFile(srcFile, f);
                            reverseCopyFramePaths.add(f.getPath());
                        }
                        framePaths = reverseCopyFramePaths;
                    } else if (memeData.trimOffset == 2) {
                        // Forward-then-reversed for video: frameCounter still equals the frame
                        // total, so the reversed copies continue the numbering under the same
                        // prefix. With 3 frames, image-0003, 0002 and 0001 are copied to 0004,
                        // 0005 and 0006, and frameCount becomes 6.
                        ArrayList reverseCopyFramePaths = new ArrayList();

                        Log.i("MixedRenderActivity", "copy memeData.reverse == 2");
                        for (int i = framePaths.size() - 1; i >= 0; i--) {
                            frameCounter++;
                            String number4 = AppUtils.zeroPad4(frameCounter);
                            String framePath = (String) framePaths.get(i);
                            File srcFile = new File(framePath);
                            File f = new File(frameDirPath + "image-" + number4 + ".jpeg");
                            Log.i("MixedRenderActivity", "original file: " + framePath);
                            Log.i("MixedRenderActivity", "reverse  file: " + f.getPath());
                            FileHelper.copyFile(srcFile, f);
                            reverseCopyFramePaths.add(f.getPath());
                        }

                        framePaths.addAll(reverseCopyFramePaths);
                        frameCount = frameCounter;
                    }
                } else {
                    // GIF reversal only reverses the list; the same files are reused.
                    if (memeData.trimOffset == 1) {
                        ArrayList reversedFramePaths = new ArrayList();
                        for (int i = framePaths.size() - 1; i >= 0; i--) {
                            String framePath = (String) framePaths.get(i);
                            reversedFramePaths.add(framePath);
                        }
                        framePaths = reversedFramePaths;
                    } else if (memeData.trimOffset == 2) {
                        // GIF forward-then-reversed appends the reversed list, so each file
                        // appears twice and frameCount doubles.
                        ArrayList reverseCopyFramePaths = new ArrayList();
                        for (int i = framePaths.size() - 1; i >= 0; i--) {
                            String framePath = (String) framePaths.get(i);
                            reverseCopyFramePaths.add(framePath);
                        }
                        framePaths.addAll(reverseCopyFramePaths);
                        frameCount = framePaths.size();
                    }
                }

                // trimLength extra passes are added after the sequence, so 2 gives three plays in
                // total. For video, the files are copied again with numbers after frameCount, and
                // only frameCount is updated, because ffmpeg finds the copies by name. For GIFs,
                // the list is collected in a separate list first so the loop does not read entries
                // it is adding.
                if (memeData.trimLength > 0) {
                    frameCounter = frameCount;
                    if (memeData.getPresetMode() == 0) {
                        ArrayList reverseCopyFramePaths = new ArrayList();
                        Log.i("MixedRenderActivity", "copy memeData.repetition == " + memeData.trimLength);
                        for (int r = 0; r < memeData.trimLength; r++) {
                            for (int i = 0; i < framePaths.size(); i++) {
                                frameCounter++;
                                String number4 = AppUtils.zeroPad4(frameCounter);
                                String framePath = (String) framePaths.get(i);
                                File srcFile = new File(framePath);
                                File f = new File(frameDirPath + "image-" + number4 + ".jpeg");
                                Log.i("MixedRenderActivity", "original file: " + framePath);
                                Log.i("MixedRenderActivity", "reverse  file: " + f.getPath());
                                FileHelper.copyFile(srcFile, f);
                                reverseCopyFramePaths.add(f.getPath());
                            }
                        }
                        frameCount = frameCounter;
                    } else {
                        ArrayList reverseCopyFramePaths = new ArrayList();
                        for (int r = 0; r < memeData.trimLength; r++) {
                            for (int i = 0; i < framePaths.size(); i++) {
                                String framePath = (String) framePaths.get(i);
                                reverseCopyFramePaths.add(framePath);
                            }
                        }
                        framePaths.addAll(reverseCopyFramePaths);
                        frameCount = framePaths.size();
                    }
                }
            }

            // Encoding runs only if nothing cancelled the earlier steps; the interstitial load
            // follows the encode call on this worker thread.
            if (renderState.priority == 2) {
                if (memeData.getPresetMode() == 0) {
                    makeVideo4();
                } else {
                    makeGif4();
                }
                if (AdsSettings.hasBannerCounter(activity)) {
                    AdLoader.loadInterstitial(activity);
                }

            }
        } catch (IOException e1) {
            // Within this try, the frame copies are the calls that can raise IOException. The
            // handler closes the dialog and shows the video or GIF error on the UI thread.
            e1.printStackTrace();
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    progressDialog12.dismiss();
                    AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
                    String msg = getString(StringIds.strVideoError);
                    if (memeData.getPresetMode() == 1) {
                        msg = getString(StringIds.strGifError);
                    }
                    builder.setMessage(msg).setPositiveButton(StringIds.strOk,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }
    }

    /**
     * Only removes the banner ad through the base activity.
     */
    private void restartRender() {
        removeBannerAd();
    }

    /**
     * Logs a fixed screen name through AnalyticsHelper.
     */
    private void reportRenderScreen() {
        String mainScreenName = "MixedRender_norm";
        String screenClassNameLabel = mainScreenName;

        Log.i("MixedRenderActivity", "fireReport " + screenClassNameLabel);
        AnalyticsHelper.logEvent(analytics, screenClassNameLabel);
    }

    /**
     * Maps the checkbox state onto trimOffset; reverse is tested first.
     */
    private void updateReverseFromChecks() {
        if (reverseCheckBox.isChecked()) {
            memeData.trimOffset = 1;
        } else if (boomerangCheckBox.isChecked()) {
            memeData.trimOffset = 2;
        } else {
            memeData.trimOffset = 0;
        }
        Log.i("MixedRenderActivity", " memeData.reverse:" + memeData.trimOffset);
    }

    /**
     * Shows the mode-specific error after dismissing the progress dialog; posted to the UI thread
     * so worker threads can call it.
     */
    private void showRenderError() {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
                String msg = getString(StringIds.strVideoError);
                if (memeData.getPresetMode() == 1) {
                    msg = getString(StringIds.strGifError);
                }
                builder.setMessage(msg).setPositiveButton(StringIds.strOk,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Shows the help title string through DialogUtils.showErrorMessage.
     */
    private void showHelp() {
        String strHelpTitle = getString(StringIds.strHelpTitle);
        DialogUtils.showErrorMessage(activity, strHelpTitle);
    }

    /**
     * Shows at most once per activity. Continue keeps the box unchecked. No checks it again, which
     * does not bring the warning back because the listener reacts only to unchecking.
     */
    private void showQualityWarning() {
        if (!qualityWarningShown) {
            qualityWarningShown = true;
            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
            builder.setTitle(getString(StringIds.strWarningTitle));
            builder.setMessage(getString(StringIds.strQualityWarning));
            AlertDialog dialog = builder.create();
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.strContinue),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.strNo),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            jpgQualityCheckBox.setChecked(true);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Settings are logged before startRendering reads them; the interstitial load starts right
     * after the render dialog appears.
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView.equals(nextButton)) {
            saveMemeSettings();
            startRendering();
            if (AdsSettings.hasBannerCounter(activity)) {
                AdLoader.loadInterstitial(activity);
            }
            EventLogger.logEvent(activity, EventLogger.CATEGORY, "button", "next step");
        }
    }

    /**
     * Without a license, only an error is shown and no views are set. Otherwise the EditorConfig
     * instance and the saved render items are loaded, and the activity finishes if there are none.
     * Setup then runs in the needed order: the stage holder, the views, then the sliders and
     * checkboxes that read memeData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        applyFullScreen();
        activity = this;

        mediaSupported = LicenseChecker.isLicensed();
        if (mediaSupported) {

            setContentView(LayoutIds.mixedRenderLayout);
            // Replaced below by the video or GIF title once memeData is loaded.
            setTitle(StringIds.strVideoTitle);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(
                        ColorRes.actionBarColor)));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            memeData = EditorConfig.getInstance(false);
            if (memeData.getPresetMode() == 0) {
                setTitle(getString(StringIds.strVideoTitle));
            } else {
                setTitle(getString(StringIds.strGifTitle));
            }

            renderItems = SettingsHolder.getSavedItems();
            if (renderItems == null) {
                this.finish();
            } else {

                initRenderState();

                bindViews();

                initFpsSlider();

                initRepetitionSlider();

                restoreReverseChecks();

                reportRenderScreen();
            }
        } else {
            LicenseChecker.showLicenseError(activity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.mixedRenderMenu, menu);
        return true;
    }

    /**
     * Cancels a running ffmpeg encode when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (mediaSupported) {
            if (ffmpegTask != null) {
                ffmpegTask.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Handles a no-op entry, help, up navigation as back, and the return-to-main dialog; any other
     * item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == IdResources.menuNoAction) {
            return true;

        } else if (itemId == IdResources.menuHelp) {
            showHelp();
            EventLogger.logEvent(activity, EventLogger.CATEGORY, "button", "help");
            return true;

        } else if (itemId == android.R.id.home) {
            onBackPressed();
            return true;

        } else if (itemId == IdResources.menuMainMenu) {
            ReturnToMainDialog.showReturnDialog(activity);
            EventLogger.logEvent(activity, EventLogger.CATEGORY, "button", "main menu");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the activity as in the background so openPreview defers the launch.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mediaSupported) {
            resumed = false;
        }
    }

    /**
     * A preview deferred while paused is launched first; otherwise a set FlagChecker flag is
     * passed to ActivityLauncher. resumePendingRender runs on every resume, whether or not the
     * license check passed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mediaSupported) {
            resumed = true;
            if (pendingPreview) {
                openPreview();

            } else if (FlagChecker.isFlagSet(activity)) {
                ActivityLauncher.handlePending(activity);
            }
        }
        resumePendingRender();
    }

}
