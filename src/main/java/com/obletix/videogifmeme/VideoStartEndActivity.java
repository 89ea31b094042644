/*
 * Screen where the user picks a start and end point of a video, trims it with ffmpeg and moves on
 * to captioning. Loading reads the duration with MediaPlayer and the dimensions with
 * MediaMetadataRetriever. An ffmpeg probe then reads rotation, frame rate and audio details and
 * extracts one frame, after which the range bar is enabled. The range bar and time pickers store
 * millisecond times and ask FrameSeekThread for preview frames, queuing requests that arrive
 * mid-seek in pending fields. Next runs length checks, TrimTask, a duration check of the output,
 * audio extraction and then VideoCaptionActivity, with worker threads reaching the UI through
 * handler posts and runOnUiThread.
 */
package com.obletix.videogifmeme;

import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.StringIds;
import app.editor.WorkPaths;

import app.color.store.EditorConfig;

import app.prefs.ActivityLauncher;

import app.analytics2.AnalyticsHelper;
import app.analytics2.AppLogger;

import app.border.ui.DialogUtils;
import app.border.ui.StartOptionDialog;

import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.EventLogger;
import app.util.FlagChecker;
import app.util.LicenseChecker;

import ffmpeg.FfmpegRunner;
import ffmpeg.FfmpegExecutor;

import com.obletix.vgmInterfaces.SeekListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;

import org.florescu.android.rangeseekbar.RangeSeekBar;

public class VideoStartEndActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

    private LinearLayout nextStepLayout;

    private RangeSeekBar rangeSeekBar;

    private TextView durationText;
    private TextView startTimeText;
    private TextView endTimeText;

    /**
     * Set from the license check in onCreate; when false no views or state are set up and
     * onDestroy skips releasing the retriever.
     */
    private boolean checksPassed;

    private ImageView frameView;
    private ProgressBar progressBar;
    /**
     * Non-null exactly while the trim progress dialog is open. The cancel handlers and
     * dismissProgressDialog4 reset it so that showProgressDialog5 can build a new one.
     */
    private ProgressDialog progressDialog17;

    /**
     * Source video path from the EXTRA_FILEPATH extra, used by the probe, every frame extraction
     * and the trim commands.
     */
    String inputPath;
    /**
     * Shared editor config from EditorConfig.getInstance(true). Dimensions, format flags, audio
     * details and preset mode written here are read by TrimTask and later steps.
     */
    EditorConfig videoState;

    /**
     * Reused by the metadata probe and by each frame extraction, and overwritten whenever a new
     * one starts.
     */
    private FfmpegRunner probeProcess;
    /**
     * Assigned by TrimTask and cleared by TrimListener when the process exits; the dialog's cancel
     * destroys it when non-null.
     */
    FfmpegRunner trimProcess;

    private Activity activity;
    private FirebaseAnalytics analytics;
    static final String TAG = "VideoStartEndActivity";

    /**
     * Directory for preview JPEGs, set by initWorkDir; file names are appended to it directly with
     * no separator.
     */
    private String framesDir;
    /**
     * Created in initState during onCreate, so Runnables posted to it from worker threads run on
     * the UI thread.
     */
    private Handler handler;

    /*
     * range seekbar indexes (0-100 scale, NOT milliseconds)
     * startTime/endTime store the real millisecond positions.
     * selectionX tracks the raw seekbar position for change detection.
     */
    private int startTime;
    private int endTime;
    /**
     * Length in ms from MediaPlayer; all percent-to-ms conversions and the 150 ms end clamp are
     * based on it.
     */
    private int videoDuration;
    private int startSelection = 0;
    private int endSelection = 100;
    /**
     * Duration label colours for selections up to 60 s, over 300 s and in between, loaded in
     * initState.
     */
    private int shortDurationColor;
    private int longDurationColor;
    private int mediumDurationColor;
    /**
     * Bitmap currently in frameView; setFrameAndRecycle replaces it and recycles the old one, and
     * rotateInput rotates it.
     */
    private Bitmap currentFrame;
    /**
     * Kept after loadVideoMetadata and released in onDestroy.
     */
    private MediaMetadataRetriever metadataRetriever;
    /**
     * Stamp of the newest seek per side; a finished extraction whose own stamp no longer matches
     * is stale and shows nothing.
     */
    private long startSeekTime = 0, endSeekTime = 0;
    /**
     * -1 means nothing is waiting. Otherwise the value is a clamped ms time requested while
     * another seek was running, which onFrameSought replays.
     */
    private int pendingStartFrame = -1, pendingEndFrame = -1, pendingSeekTime = -1;
    private int unusedCounter = 0;
    private int defaultFps = 15;
    /**
     * cancelled is set by the progress dialog's cancel handlers and cleared by doTrim; the trim
     * and audio callbacks check it before going on.
     */
    boolean autoRotate = true, cancelled;
    /**
     * Frame rate parsed from the probe output, 0 when unknown; openCaptionScreen uses it to cap
     * videoState.frameRate.
     */
    private int originalFps = 0;
    /**
     * Manual rotation in degrees, always 0, 90, 180 or 270; advanced by rotateInput and copied
     * into videoState.rotation by TrimTask.
     */
    int videoRotation = 0;
    /**
     * Read from the intent in initState; only selects the event label in fireReport.
     */
    boolean isVlipsy;
    /**
     * The range bar is enabled only once both are true: the probe finished and the first frame was
     * shown.
     */
    private boolean metadataReady = false, frameReady = false;
    /**
     * True while a frame extraction runs; volatile because FrameSeekThread writes it on its own
     * thread while the UI thread reads it.
     */
    private volatile boolean seeking = false;

    /**
     * Turns the bar's 0-100 positions into ms for whichever thumb moved, updates its label and
     * duration, and requests a preview frame there.
     */
    RangeSeekBar.OnRangeSeekBarChangeListener rangeChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {

        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, Object minVal, Object maxVal) {
            // ignore is true when the bar is not in the pressed state. requestFrame then aborts a
            // running extraction and seeks immediately instead of only queuing the time.
            boolean ignore = !bar.isPressed();
            edited = true;
            int selChangedValue = -1, minSelChange = 0, maxSelChange = 0;

            // If both thumbs changed in one callback, the end side wins because it is checked
            // last.
            if (startSelection != (Integer) minVal) {
                startSelection = (Integer) minVal;
                selChangedValue = 0;
                minSelChange = startSelection;
                lastChangedSide = selChangedValue;
            }

            if (endSelection != (Integer) maxVal) {
                endSelection = (Integer) maxVal;
                selChangedValue = 1;
                maxSelChange = endSelection;
                lastChangedSide = selChangedValue;
            }

            /*
             * Select Minimum value
             */
            if (selChangedValue == 0) {

                // Example: a 40000 ms video with the start thumb at 25 gives 40000 / 100 * 25 =
                // 10000 ms.
                float timeInMillis = videoDuration / 100.0f * minSelChange;
                String timeText = AppUtils.formatSeconds(timeInMillis / 1000f);
                startTime = (int) timeInMillis;
                startTimeText.setText(timeText);
                rangeSeekBar.invalidate();

                lastChangedSide = selChangedValue;
                updateDurationLabel();
            }
            /*
             * Select Max value
             */
            else if (selChangedValue == 1) {
                float timeInMillis = videoDuration / 100.0f * maxSelChange;
                String timeText = AppUtils.formatSeconds(timeInMillis / 1000f);

                endTime = (int) timeInMillis;
                endTimeText.setText(timeText);
                rangeSeekBar.invalidate();

                lastChangedSide = selChangedValue;
                updateDurationLabel();
            }

            // When neither thumb moved, lastChangedSide keeps its old value and that side is
            // requested again. requestFrame skips it if no seek is running and that time is
            // already the last frame.
            if (lastChangedSide == 0) {
                requestFrame(startTime, lastChangedSide, ignore);
            }

            else if (lastChangedSide == 1) {
                requestFrame(endTime, lastChangedSide, ignore);
            }
        }
    };

    /**
     * Probe output lines seen so far, reset in probeVideoWithFfmpeg; rotate tags and fps are
     * parsed only after the 14th line.
     */
    int shellOutCount = 0;

    /**
     * -1 before any thumb moved, then 0 for the start side or 1 for the end side.
     */
    int lastChangedSide = -1;

    /**
     * Adds 90 degrees to videoRotation, wrapping 360 back to 0. It turns the shown frame by 90 and
     * swaps width and height in videoState to match.
     */
    private void rotateInput() {

        if (currentFrame == null) {
            return;
        }

        videoRotation += 90;
        videoRotation = videoRotation % 360;
        Log.i(TAG, "rotateInput videoRotation: " + videoRotation);
        Bitmap rotatedFrame = BitmapUtils.rotateBitmap(currentFrame, 90f);
        setFrameAndRecycle(rotatedFrame);
        // Keeps videoState's dimensions in step with the turned picture so TrimTask computes the
        // aspect ratio of the rotated frame.
        videoState.swapDimensions();
    }

    /**
     * Extracts one JPEG at seekTime with ffmpeg on its own thread and posts the decoded frame to
     * the UI. source is 0 for the start thumb, 1 for the end thumb and 2 for the initial frame.
     * position stays the requested time, while seekTime may move back on retries.
     */
    public class FrameSeekThread extends Thread {

        int position, seekTime, source;
        /**
         * Stamp of this attempt, compared with the activity's per-side stamp to tell whether a
         * newer seek has replaced it.
         */
        long seekStamp = 0;
        /**
         * Number of retries after a null decode; at most 3 are made.
         */
        int retryCount = 0;

        VideoStartEndActivity getActivity() {
            return VideoStartEndActivity.this;
        }

        public FrameSeekThread(int source_, int seekTime_) {
            source = source_;
            position = seekTime_;
            seekTime = seekTime_;
        }

        @Override
        public void run() {

            Log.i(TAG, "run seekTime: " + seekTime + " numberOfTries: " + retryCount);

            seeking = true;
            // Every run, retries included, takes a fresh stamp and claims its side, so only the
            // newest request per side shows its frame.
            seekStamp = System.currentTimeMillis();
            if (source == 0) {
                startSeekTime = seekStamp;
            } else if (source == 1) {
                endSeekTime = seekStamp;
            }

            try {

                String timeString = AppUtils.timestampWithMillis();
                String jpgName = "vgmFrame" + timeString + ".jpg";

                // Replaces the activity's probeProcess with this runner.
                probeProcess = new FfmpegRunner();

                FfmpegRunner.ProcessListener pl = new FfmpegRunner.ProcessListener() {
                    @Override
                    public void onProcessComplete(int exitValue) {
                        // On a non-zero exit no frame is loaded, but onFrameSought is still
                        // called for the latest request so seeking is cleared.
                        if (exitValue == 0) {
                            grabFrame();
                        } else if ((source != 0 || getActivity().startSeekTime == seekStamp)
                                && (source != 1 || getActivity().endSeekTime == seekStamp)) {
                            // The condition holds only if this seek is still the newest for its
                            // side; for source 2 both halves are always true.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getActivity().onFrameSought(position, source);
                                }
                            });
                        }
                        Log.i(TAG, "processComplete exitValue: " + exitValue);
                    }

                    // Runs on the ffmpeg callback thread. It decodes the written JPEG with
                    // videoRotation and posts it to the UI, but for sides 0 and 1 only if this
                    // seek is still the newest.
                    public void grabFrame() {

                        // Seek for start
                        if (source == 0) {
                            long startSeekTime_ = getActivity().startSeekTime;
                            // When the stamps differ a newer start seek has taken over, so nothing
                            // is posted and that newer seek will call onFrameSought.
                            if (startSeekTime_ == seekStamp) {
                                Bitmap currentFrame_ = getActivity().currentFrame;

                                Bitmap newFrame = null;

                                newFrame = BitmapUtils.decodeFromPath(framesDir + jpgName, videoRotation, 512);
                                // when seeking, maybe in in wrong place sometimes, get one frame preceding for no null
                                if (newFrame == null) {
                                    retryCount++;
                                    // Example: a 1000 ms request that decodes to null retries at
                                    // 650, then at 300. At 300 the >= 350 test fails, so the null
                                    // frame is posted and the old picture stays.
                                    if (retryCount <= 3 && seekTime >= 350) {
                                        seekTime = seekTime - 350;
                                        // run() is called directly on this callback thread, not as
                                        // a new thread, and the return keeps this attempt from
                                        // posting anything.
                                        run();
                                        return;
                                    }
                                }

                                final Bitmap newFrameF = newFrame;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (newFrameF != null) {
                                            setFrameAndRecycle(newFrameF);
                                        }

                                        // Called even with a null frame so that seeking clears and
                                        // queued requests still run.
                                        getActivity().onFrameSought(position, source);

                                        long now = System.currentTimeMillis();
                                        long difference = now - seekStamp;
                                    }
                                });
                            }
                        }
                        // Seek for end
                        else if (source == 1) {
                            long endSeekTime_ = getActivity().endSeekTime;
                            // Same newest-seek check as the start side, against endSeekTime.
                            if (endSeekTime_ == seekStamp) {
                                Bitmap currentFrame_ = getActivity().currentFrame;

                                Bitmap newFrame = null;

                                newFrame = BitmapUtils.decodeFromPath(framesDir + jpgName, videoRotation, 512);
                                // when seeking, maybe in in wrong place sometimes, get one frame preceding for no null
                                if (newFrame == null) {
                                    retryCount++;
                                    // Same backoff as the start side: up to 3 retries, each 350 ms
                                    // earlier.
                                    if (retryCount <= 3 && seekTime >= 350) {
                                        seekTime = seekTime - 350;
                                        run();
                                        return;
                                    }
                                }

                                final Bitmap newFrameF = newFrame;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (newFrameF != null) {
                                            setFrameAndRecycle(newFrameF);
                                        }

                                        getActivity().onFrameSought(position, source);

                                        long now = System.currentTimeMillis();
                                        long difference = now - seekStamp;
                                    }
                                });
                            }
                        }
                        // Load default frame
                        else {
                            // Initial frame (source 2): decoded without the newest-seek check or
                            // any retry.
                            Thread.yield();
                            final Bitmap newFrame = BitmapUtils.decodeFromPath(framesDir + jpgName, videoRotation, 512);

                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // A null bitmap is ignored by setFrameAndRecycle, but
                                    // frameReady is still set below.
                                    setFrameAndRecycle(newFrame);
                                    getActivity().onFrameSought(position, source);

                                    // metadataReady was set before this frame was requested, so
                                    // the bar is enabled here.
                                    frameReady = true;
                                    enableRangeSeekBar();

                                    long now = System.currentTimeMillis();
                                    long difference = now - seekStamp;

                                }
                            });

                        }
                    }

                    @Override
                    public void onShellOutput(String shellLine) {
                        String message = "shellOut:" + shellLine;
                        AppLogger.logInfo(TAG, message);
                    }
                };

                // seekTime in ms is formatted into the time string for ffmpeg; on a retry it is
                // the moved-back time.
                String framePath = framesDir + jpgName;
                String atTimeString = AppUtils.formatDuration(seekTime);
                Log.i(TAG, "atTimeString: " + atTimeString);
                probeProcess.extractFrame(inputPath, framePath, atTimeString, pl);
            } catch (Exception ffme) {
                AppLogger.logThrowable(ffme);
                ffme.printStackTrace();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().onFrameSought(position, source);
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread after every extraction, whether or not a frame arrived. It clears
     * seeking, records the time and drops the pending entry this result satisfied. It then starts
     * the next pending seek, start side first, and with none left fires seekFinishedListener,
     * which doTrim uses to wait.
     */
    private void onFrameSought(int position, int i) {
        hideSpinner();
        seeking = false;
        // Stores the requested position even if a retry decoded an earlier time, so requestFrame
        // will not repeat that request.
        lastFrameTime = position;
        if (i == 0) {
            if (position == pendingStartFrame) {
                pendingStartFrame = -1;
            }
        }
        if (i == 1) {
            if (position == pendingEndFrame) {
                pendingEndFrame = -1;
            }
        }

        if (pendingStartFrame >= 0) {
            // seeking is already false, so requestFrame starts this thread right away instead of
            // queuing it.
            requestFrame(pendingStartFrame, 0, false);
        } else if (pendingEndFrame >= 0) {
            requestFrame(pendingEndFrame, 1, false);
        } else {
            if (seekFinishedListener != null) {
                seekFinishedListener.seekFinished();
            }
        }
    }

    /**
     * Logs videoState.quality as a size event, under a separate bucket when preset mode 1 is
     * active; exceptions are only printed so the caption screen still opens.
     */
    private void reportVideoSize() {
        try {

            String bucketName = EventLogger.EVENT_NAME_NORMAL;
            if (videoState.getPresetMode() == 1) {
                bucketName = EventLogger.EVENT_NAME_VLIPSY;
            }

            int sizeInt = videoState.quality;
            EventLogger.logEvent(activity, bucketName, "size", sizeInt + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * synchronized on the activity. The view receives the new bitmap before the old one is
     * recycled, and null input leaves everything unchanged.
     */
    private synchronized void setFrameAndRecycle(Bitmap newFrame) {
        Log.i(TAG, "setNewFrameAndRecycle");
        if (newFrame != null) {
            Log.i(TAG, "newFrame!=null");
            Bitmap temp = currentFrame;
            currentFrame = newFrame;
            frameView.setImageBitmap(newFrame);

            if (temp != null) {
                temp.recycle();
            }
        }
    }

    /**
     * Can be reached from worker threads, hence runOnUiThread; OK finishes the activity.
     */
    private void showFatalError() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder adb = DialogUtils.createDialogBuilder(activity);
                adb.setMessage(StringIds.MSG_FATAL_ERROR)
                        .setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                            }
                        });

                AlertDialog alertDialog = adb.create();
                alertDialog.show();
            }

        });
    }

    /**
     * Same dialog pattern as showFatalError but the screen stays open; used when every trim
     * fallback failed or the output could not be opened.
     */
    void showWarning() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                AlertDialog.Builder adb = DialogUtils.createDialogBuilder(activity);
                adb.setMessage(StringIds.MSG_PLAYBACK_ERROR)
                        .setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

                AlertDialog alertDialog = adb.create();
                alertDialog.show();
            }

        });
    }

    /**
     * Asks for preset mode and quality, then validates the selection, which can go on to the trim.
     */
    private void onNextStep() {
        StartOptionDialog.show(activity, new StartOptionDialog.OnOptionSelectedListener() {

            @Override
            public void onOptionSelected(int selectedMode, int adjustedQuality) {
                videoState.setPresetMode(selectedMode, 0);
                videoState.clampQuality();
                videoState.quality = adjustedQuality;

                updateDurationLabel();
                validateTrimLength();
            }
        });
    }

    private void showHelp() {
        String helpText = getString(StringIds.HELP_TEXT);
        DialogUtils.showErrorMessage(activity, helpText);
    }

    private void showSpinner() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the dialog only if none is open, so the second call from doTrim after waiting for a
     * seek does not stack another.
     */
    private void showProgressDialog5() {
        if (progressDialog17 == null) {

            progressDialog17 = DialogUtils.createProgressDialog(activity);
            String title = getString(StringIds.TITLE_PROGRESS);
            progressDialog17.setTitle(title);
            String message = getString(StringIds.MSG_TRIMMING);
            progressDialog17.setMessage(message);
            progressDialog17.setCancelable(true);
            progressDialog17.setCanceledOnTouchOutside(false);

            // Both the Cancel button and a back-press cancel mark the run cancelled and kill the
            // running trim. They also drop any pending wait on a seek, so a deferred doTrim never
            // starts.
            progressDialog17.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.CANCEL), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.i(TAG, "progressDialog onCancel");
                    cancelled = true;
                    progressDialog17 = null;
                    if (trimProcess != null) {
                        trimProcess.destroyProcess();
                    }

                    seekFinishedListener = null;
                }
            });

            progressDialog17.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i(TAG, "progressDialog onCancel");
                    cancelled = true;
                    progressDialog17 = null;

                    if (trimProcess != null) {
                        trimProcess.destroyProcess();
                    }

                    seekFinishedListener = null;
                }
            });

            progressDialog17.show();
        }
    }

    /**
     * Shown when the trimmed file's length is off by more than 1.3 s. Yes marks the format
     * unsupported and redoes the trim as a transcode, while No keeps the file and extracts audio.
     * The dialog is not cancelable, so one of the two always runs.
     */
    private void confirmAudioMismatch() {
        AlertDialog.Builder adb = DialogUtils.createDialogBuilder(activity);

        adb.setMessage(StringIds.MSG_AUDIO_MISMATCH);

        adb.setPositiveButton(StringIds.YES, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                videoState.unsupportedFormat = true;
                doTrim(true);
            }
        });
        adb.setNegativeButton(StringIds.NO, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                extractAudio();
            }
        });
        adb.setCancelable(false);
        AlertDialog alert = adb.create();
        alert.show();
    }

    /**
     * 0 while the picker edits the start time, 1 for the end; set by openTimePicker before the
     * dialog opens.
     */
    private int timeDialogMode = 0;

    /**
     * Receives a picked time in ms, clamps it to the video and the current range, moves the
     * matching thumb and requests its frame.
     */
    TimePickerDialogs.TimeSetListener timeDialogListener = new TimePickerDialogs.TimeSetListener() {
        @Override
        public void onTimeSet(int duration) {

            Log.i(TAG, "onTimeDialogClicked: " + duration);
            edited = true;

            if (duration > videoDuration) {
                duration = videoDuration;
            }
            // The start may not pass the current end, and the end may not go before the current start.
            if (timeDialogMode == 0 && duration > endTime) {
                duration = endTime;
            } else if (timeDialogMode == 1 && duration < startTime) {
                duration = startTime;
            }

            String timeText = AppUtils.formatSeconds(duration / 1000f);

            // Example: 15000 ms in a 60000 ms video gives round(25.0) = 25, kept within 0 to 100.
            int progressPecentage = Math.round((float) (duration * 100.0 / videoDuration));
            if (progressPecentage < 0) {
                progressPecentage = 0;
            }
            if (progressPecentage > 100) {
                progressPecentage = 100;
            }

            /*
             * Select Minimum value
             */
            if (timeDialogMode == 0) {

                startTime = duration;
                startTimeText.setText(timeText);
                rangeSeekBar.setSelectedMinValue(progressPecentage);

                updateDurationLabel();

            }
            /*
             * Select Max value
             */
            else if (timeDialogMode == 1) {

                endTime = duration;
                endTimeText.setText(timeText);
                rangeSeekBar.setSelectedMaxValue(progressPecentage);
                updateDurationLabel();
            }

            // ignore is true, so a running seek is aborted and this frame is fetched at once.
            requestFrame(duration, timeDialogMode, true);

        }

    };

    /**
     * Hours are offered only for videos of at least 3600000 ms.
     */
    private void openTimePicker(int mode) {

        timeDialogMode = mode;
        boolean showHours = false;
        if (videoDuration >= 3600000) {
            showHours = true;
        }

        if (mode == 0) {
            TimePickerDialogs.showTimePicker(this, timeDialogListener, startTime, showHours);
        } else if (mode == 1) {

            TimePickerDialogs.showTimePicker(this, timeDialogListener, endTime, showHours);
        }
    }

    /**
     * Asks for confirmation when the clip exceeds 20000 ms, or 60000 ms in preset mode 0, unless
     * longTrimAccepted is set. Otherwise it calls doTrim(true) directly; e.g. preset 1 with 30000
     * ms shows the dialog.
     */
    private void confirmTrim(int durationMs) {
        Log.i(TAG, "trimVideo()");
        int maxDuration = 20000;
        if (videoState.getPresetMode() == 0) {
            maxDuration = 60000;
        }

        if (durationMs > maxDuration && !longTrimAccepted) {
            AlertDialog.Builder adb = DialogUtils.createDialogBuilder(activity);

            adb.setMessage(getString(StringIds.MSG_LONG_TRIM));

            adb.setPositiveButton(StringIds.CONTINUE, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // continue
                    doTrim(true);
                }
            });
            adb.setNegativeButton(StringIds.CANCEL, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // cancel
                }
            });

            AlertDialog alert = adb.create();
            alert.show();

        } else {
            doTrim(true);
        }
    }

    /**
     * Timestamp shared by the trimmed video and the extracted audio file names of one run.
     */
    private String trimSuffix = null;
    /**
     * Set when the trim thread starts; TrimListener logs the time elapsed since then.
     */
    long trimStartTime;
    /**
     * Reset in initState; when true, confirmTrim skips the long-clip dialog.
     */
    boolean longTrimAccepted = false;

    /**
     * Path of the latest trimmed video. It is read by TrimTask, verifyTrimDuration and
     * extractAudio, and passed on to the caption screen.
     */
    String outputPath;

    /**
     * Starts a TrimTask thread for the current selection. While a preview seek runs, it instead
     * shows the dialog and defers itself until onFrameSought reports no seeks left.
     * TrimFailureRunnable and confirmAudioMismatch re-enter here with new flags.
     */
    final void doTrim(final boolean useFullTranscode) {
        Log.i(TAG, "trimVideo2( " + useFullTranscode + " )");
        // Example: 10000 ms video, end 9950, start 2000 gives an end of 9850 after clamping and a
        // duration of 7850 ms.
        int durationMs = clampToDuration(endTime) - startTime;
        int beginTimeMs = startTime;

        if (!seeking) {

            trimStartTime = System.currentTimeMillis();

            String startString = AppUtils.formatDuration(beginTimeMs);
            String durationString = AppUtils.formatDuration(durationMs);

            String outPath = WorkPaths.videoTrimPath(activity);
            File dirFile = new File(outPath);
            dirFile.mkdirs();

            trimSuffix = AppUtils.timestampWithMillis();

            // 3GP input keeps a .3gp container; every other input is written as .mp4.
            if (videoState.isThreeGp) {
                outputPath = outPath + "vgmTrim" + trimSuffix + ".3gp";
            } else {
                outputPath = outPath + "vgmTrim" + trimSuffix + ".mp4";
            }

            // Cleared before each run so that an earlier cancel does not stop this one.
            cancelled = false;
            showProgressDialog5();

            Thread t = new Thread(new TrimTask(this, useFullTranscode, startString, durationString));
            t.start();
        }
        // wait for the seek to finish, then trim
        else {
            showProgressDialog5();

            // Only one waiting listener is kept; a second doTrim during the same seek replaces it.
            seekFinishedListener = new SeekListener() {

                @Override
                public void seekFinished() {
                    Log.i(TAG, "SeekListener seekFinished()");
                    seekFinishedListener = null;
                    doTrim(useFullTranscode);
                }
            };
        }
    }

    // used to wait for seeks to stabilise

    private SeekListener seekFinishedListener = null;

    /**
     * Colours: up to 60000 ms short, up to 300000 ms medium, above that long; negative durations
     * count as short.
     */
    private void updateDurationLabel() {
        int durationInMillis = endTime - startTime;
        String durationString = AppUtils.formatMillisAsSeconds(durationInMillis);

        durationText.setText(durationString);

        // set font color, depending on length
        if (durationInMillis <= 60000) {
            durationText.setTextColor(shortDurationColor);
        } else if (durationInMillis <= 300000) {
            durationText.setTextColor(mediumDurationColor);
        } else {
            durationText.setTextColor(longDurationColor);
        }
    }

    /**
     * Creates the preview frame directory. On an exception it shows an error whose OK closes the
     * screen, and returns false so onCreate skips loading.
     */
    private boolean initWorkDir() {

        try {
            framesDir = WorkPaths.videoThumbsPath(activity);
            File dirFile = new File(framesDir);
            dirFile.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();

            AlertDialog.Builder adb = DialogUtils.createDialogBuilder(activity);
            adb.setMessage(StringIds.MSG_OPEN_ERROR).setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            AlertDialog alertDialog = adb.create();
            alertDialog.show();

            return false;
        }
        return true;
    }

    /**
     * Called once the initial frame is shown; the bar stays disabled until both flags are true.
     */
    private void enableRangeSeekBar() {
        if (metadataReady && frameReady) {
            rangeSeekBar.setEnabled(true);
        }
    }

    /**
     * Called from onResume: with the promo flag on and a pending load requested, runs
     * runDeferredLoad once and clears the request.
     */
    private void runPendingLoad() {
        if (ActivityLauncher.promoEnabled) {
            if (pendingFfmpegLoad) {
                pendingFfmpegLoad = false;
                runDeferredLoad();
            }
        }
    }

    /**
     * Checks the selection before trimming. An empty or negative range, one over the mode's
     * maximum (300000 ms in preset mode 0, else 60000 ms) or one under 500 ms shows a message;
     * anything else goes to confirmTrim. Example: preset 1 with 70000 ms shows the 60 s limit.
     */
    private void validateTrimLength() {

        int duration = endTime - startTime;

        if (duration <= 0) {
            AlertDialog.Builder adb = DialogUtils.createDialogBuilder(activity);
            adb.setMessage(StringIds.MSG_TRIM_EMPTY).setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            AlertDialog alertDialog = adb.create();
            alertDialog.show();
        } else {

            String limits = "";
            int maxDuration = 60000;

            if (videoState.getPresetMode() == 0) {
                limits += getString(StringIds.MSG_MAX_LONG) + " 300" + "s";
                maxDuration = 300000;
            } else {
                limits += getString(StringIds.MSG_MAX_SHORT) + " 60" + "s";
            }

            if (duration > maxDuration) {
                AlertDialog.Builder adb = DialogUtils.createDialogBuilder(activity);
                adb.setMessage(limits).setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alertDialog = adb.create();
                alertDialog.show();
            } else if (duration < 500) {
                // Replaces the max-length text, which is only shown for the too-long case.
                limits = getString(StringIds.MSG_MIN_TRIM) + " " + 0.5 + "s";
                AlertDialog.Builder adb = DialogUtils.createDialogBuilder(activity);
                adb.setMessage(limits).setPositiveButton(StringIds.OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alertDialog = adb.create();
                alertDialog.show();

            } else {
                confirmTrim(duration);
            }
        }
    }

    /*
     * Called when trimming has finished: compares the duration of the trimmed file
     * with the requested one before extracting the audio.
     */
    final void verifyTrimDuration() {
        // Transcoded output skips the duration check and goes straight to audio extraction.
        if (videoState.unsupportedFormat) {
            extractAudio();
        } else {

            // Uses the same 150 ms end clamp as doTrim, so it compares against the length actually
            // requested.
            int durationMsDesired = clampToDuration(endTime) - startTime;
            int durationMs = 0;
            boolean error = false;

            try {
                // MediaPlayer.create returns null when the file cannot be opened, and the
                // resulting exception lands in the catch. On failure the progress dialog is
                // closed, the warning is shown and the flow stops there.
                MediaPlayer player = MediaPlayer.create(this, Uri.parse(outputPath));
                durationMs = player.getDuration();
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog4();
                showWarning();
                error = true;
            }

            if (!error) {
                // Example: desired 7850 ms and output 9300 ms differ by 1450, over 1300, so the
                // mismatch dialog appears; 8900 ms (difference 1050) goes on to audio extraction.
                int durationDiff = Math.abs(durationMs - durationMsDesired);

                Log.i(TAG, "durationDiff: " + durationDiff);

                if (durationDiff > 1300) {
                    confirmAudioMismatch();
                } else {
                    extractAudio();
                }
            }
        }
    }

    // keeps a time at least 150 ms before the end of the video
    private int clampToDuration(int timeMs) {
        // Example: duration 10000 and time 9900 give 9850, time 9000 stays, and a time past the
        // end such as 10200 also becomes 9850.
        if (videoDuration - timeMs < 150) {
            timeMs = videoDuration - 150;
        }
        return timeMs;
    }

    /**
     * Extracts the audio of the trimmed file on a new thread into a vgmAudio file in the trim
     * directory and records the path in videoState.filePath. Success and failure both close the
     * dialog and open the caption screen unless cancelled, but failure first clears filePath.
     */
    private void extractAudio() {
        Log.i(TAG, "getAudio()");
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {

                    FfmpegRunner audioProcess = new FfmpegRunner();
                    FfmpegRunner.ProcessListener pl = new FfmpegRunner.ProcessListener() {
                        @Override
                        public void onProcessComplete(int exitValue) {
                            Log.i(TAG, "processComplete exitValue: " + exitValue);
                            if (exitValue == 0) {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dismissProgressDialog4();
                                        // The dialog closes even after a cancel; only moving to
                                        // the next screen is skipped.
                                        if (!cancelled) {
                                            openCaptionScreen();
                                        }
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        dismissProgressDialog4();
                                        videoState.filePath = null;
                                        if (!cancelled) {
                                            openCaptionScreen();
                                        }
                                    }
                                });
                            }
                        }

                        public void onShellOutput(String shellLine) {
                            Log.i(TAG, "shellOut: " + shellLine);
                        }
                    };

                    String path = outputPath;
                    String outPath = WorkPaths.videoTrimPath(activity);
                    File dirFile = new File(outPath);
                    dirFile.mkdirs();

                    String ext = ".aac";
                    // lastIndex 1 comes from the probe finding mp3 audio; 0, set for aac or by the
                    // full transcode, gives .aac.
                    if (videoState.lastIndex == 1) {
                        ext = ".mp3";
                    }

                    // This local outputPath shadows the field, which still holds the trimmed video
                    // path copied into path above.
                    String outputPath = outPath + "vgmAudio" + trimSuffix + ext;

                    // Set before the command runs; the failure callback nulls it again.
                    videoState.filePath = outputPath;
                    audioProcess.extractAudio(path, outputPath, pl);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        t.start();
    }

    /**
     * Reads width and height with MediaMetadataRetriever, then starts the ffmpeg probe. A missing
     * or non-numeric value makes parseInt throw and sets error, which tells the probe to take the
     * dimensions from its own output.
     */
    private void loadVideoMetadata() {

        // Both flags go back to false so the range bar stays disabled until the probe and the
        // first frame complete again.
        frameReady = false;
        metadataReady = false;

        boolean error = false;

        metadataRetriever = new MediaMetadataRetriever();
        // An exception here propagates to loadVideo's catch and the fatal error dialog.
        metadataRetriever.setDataSource(inputPath);

        String heightSt = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        String widthSt = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

        try {
            videoState.originalWidth = Integer.parseInt(widthSt);
            videoState.originalHeight = Integer.parseInt(heightSt);

            Log.i(TAG, "android video width: " + videoState.originalWidth);
            Log.i(TAG, "android video height: " + videoState.originalHeight);

            videoState.syncDimensionsFromOriginal();
        } catch (Exception e) {
            error = true;
        }

        videoState.detectFormat(inputPath);
        videoState.checkActivityState(activity);

        probeVideoWithFfmpeg(error);
    }

    /**
     * -1 until a frame finished; afterwards the last requested time that finished, used to skip
     * duplicate requests.
     */
    private int lastFrameTime = -1;

    /**
     * Clamps the time, then starts a FrameSeekThread, or records the time as pending for its side
     * while a seek runs. With ignore set it also kills the running ffmpeg process and starts the
     * new seek at once.
     */
    private void requestFrame(int time, int changedSide, boolean ignore) {

        Log.i(TAG, "getFrameAtTime " + time + " " + changedSide);
        int requestTime = clampToDuration(time);

        if (seeking) {
            if (changedSide == 0) {
                pendingStartFrame = requestTime;
            } else if (changedSide == 1) {
                pendingEndFrame = requestTime;
            }

            if (ignore) {
                /*
                 * cancel any request and get our frame
                 */

                showSpinner();

                // Stops the running ffmpeg process through the static FfmpegExecutor call, not
                // through probeProcess.
                FfmpegExecutor.destroyProcess();

                FrameSeekThread seekThread = new FrameSeekThread(changedSide, requestTime);
                seekThread.start();
            }
        } else {

            // Skips a request for the time already shown, e.g. a repeated callback at the same
            // position.
            if (lastFrameTime != requestTime) {
                showSpinner();
                seeking = true;
                FrameSeekThread seekThread = new FrameSeekThread(changedSide, requestTime);
                seekThread.start();
            }
        }
    }

    /**
     * Reads the duration with MediaPlayer, resets the selection to the whole video and goes on to
     * metadata loading. A null from MediaPlayer.create makes getDuration throw, which lands in the
     * catch and shows the fatal error.
     */
    private void loadVideo() {

        try {
            File file = new File(inputPath);
            boolean exist = file.exists();

            MediaPlayer mediaPlayer = MediaPlayer.create(this, Uri.parse(inputPath));
            videoDuration = mediaPlayer.getDuration();
            mediaPlayer.release();

            String durationString = AppUtils.formatMillisAsSeconds(videoDuration);
            endTimeText.setText(durationString);
            endSelection = 100;
            rangeSeekBar.setSelectedMaxValue(100);
            rangeSeekBar.invalidate();

            startTime = 0;
            // The selection starts as the whole video, 0 to videoDuration ms, matching the max
            // thumb at 100.
            endTime = videoDuration;

            updateDurationLabel();

            loadVideoMetadata();

        } catch (Exception e) {
            showFatalError();
            e.printStackTrace();
        }
    }

    /**
     * Logs the size, sets sampleSize and caps frameRate from the probed fps when known, calls
     * videoState.reset() and opens VideoCaptionActivity with the trimmed path. Example:
     * originalFps 24 and frameRate 30 set frameRate to 24 before reset.
     */
    private void openCaptionScreen() {
        reportVideoSize();
        if (originalFps > 0) {
            videoState.sampleSize = originalFps;
            if (videoState.frameRate > originalFps) {
                videoState.frameRate = originalFps;
            }
        }
        videoState.reset();
        Intent intent = new Intent(VideoStartEndActivity.this, VideoCaptionActivity.class);
        intent.putExtra("EXTRA_FILEPATH", outputPath);
        startActivity(intent);

    }

    private void hideSpinner() {
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Does nothing when no dialog is open; nulling the field lets showProgressDialog5 build a new
     * one next time.
     */
    final void dismissProgressDialog4() {
        if (progressDialog17 != null) {
            progressDialog17.dismiss();
            progressDialog17 = null;
        }
    }

    /**
     * Expects the intent to carry extras. activity is assigned in onCreate before this runs, so
     * FlagChecker receives it, and the preset mode and edited flag start fresh.
     */
    private void initState() {

        inputPath = (String) getIntent().getExtras().getString("EXTRA_FILEPATH");
        isVlipsy = (boolean) getIntent().getExtras().getBoolean("EXTRA_VLIPSY_START");

        videoState = EditorConfig.getInstance(true);

        // new Handler() binds to the looper of the thread it is created on, which is the UI thread
        // during onCreate.
        handler = new Handler();
        longTrimAccepted = false;
        videoState.setPresetMode(0, 0);
        edited = false;

        shortDurationColor = getResources().getColor(ColorRes.SHORT_DURATION);
        longDurationColor = getResources().getColor(ColorRes.LONG_DURATION);
        mediumDurationColor = getResources().getColor(ColorRes.MEDIUM_DURATION);
        seekFinishedListener = null;
        pendingFfmpegLoad = FlagChecker.isEnabled(activity);

    }

    /**
     * Looks up the views and wires listeners; the range bar notifies while dragging, so each drag
     * step reaches rangeChangeListener.
     */
    private void initViews() {

        progressDialog17 = null;

        frameView = (ImageView) findViewById(IdResources.FRAME_IMAGE);
        progressBar = (ProgressBar) findViewById(IdResources.PROGRESS_BAR);

        nextStepLayout = (LinearLayout) findViewById(IdResources.NEXT_STEP);
        nextStepLayout.setOnClickListener(this);

        rangeSeekBar = (RangeSeekBar<Integer>) findViewById(IdResources.RANGE_SEEK_BAR);
        rangeSeekBar.setOnRangeSeekBarChangeListener(rangeChangeListener);
        rangeSeekBar.setNotifyWhileDragging(true);
        durationText = (TextView) findViewById(IdResources.DURATION_TEXT);
        startTimeText = (TextView) findViewById(IdResources.START_TIME_TEXT);
        endTimeText = (TextView) findViewById(IdResources.END_TIME_TEXT);

        startTimeText.setText("0.00" + "s");
        endTimeText.setText("0.00" + "s");

        startTimeText.setOnClickListener(this);
        endTimeText.setOnClickListener(this);

        initBannerHelper();

    }

    /**
     * seeking is set before the thread starts, so range or picker requests made in the meantime
     * are queued as pending; source 2 loads the frame at 0 ms.
     */
    private void requestInitialFrame() {
        seeking = true;
        FrameSeekThread seekThread = new FrameSeekThread(2, 0);
        seekThread.start();
    }

    /**
     * Set by any range or picker change; when true, onBackPressed asks before leaving.
     */
    boolean edited = false;

    /**
     * Runs the ffmpeg probe on the input and parses each output line for rotation, frame rate,
     * audio codec and bitrate, and flv video. When metaDataErrorFollowing is set it also takes
     * width and height from the Video line. On completion it waits 200 ms, then marks metadata
     * ready and requests the first frame on the UI thread.
     */
    private void probeVideoWithFfmpeg(final boolean metaDataErrorFollowing) {

        Log.i(TAG, "readVideoDataFromFfmpeg()");

        shellOutCount = 0;
        originalFps = 0;

        /*
         * ffmpeg - probe
         */
        try {
            probeProcess = new FfmpegRunner();
            FfmpegRunner.ProcessListener pl = new FfmpegRunner.ProcessListener() {
                @Override
                public void onProcessComplete(int exitValue) {
                    Log.i(TAG, "processComplete exitValue: " + exitValue);
                    try {
                        Thread.sleep(200);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.i(TAG, "metaDataRotated: " + videoState.isEditing);
                            // Set before the initial frame is requested, so enableRangeSeekBar
                            // later finds it true.
                            metadataReady = true;
                            requestInitialFrame();
                        }
                    });
                }

                @Override
                public void onShellOutput(String shellLine) {
                    Log.i(TAG, "shellOut: " + shellLine);
                    shellOutCount++;

                    try {
                        // A rotate tag counts only after the 14th output line; a value of 90 or
                        // 270 makes (value + 90) % 180 zero, e.g. 90 + 90 = 180, and swaps
                        // videoState's dimensions.
                        if (shellLine.contains("rotate")) {
                            // catch rotation
                            if (shellOutCount > 14) {
                                int index = shellLine.indexOf(":");
                                if (index >= 0) {
                                    String subS = shellLine.substring(index + 1);
                                    subS = subS.replaceAll("\\s", "");
                                    Log.i(TAG, "subS rotatation->" + subS);

                                    int iRotation = Integer.parseInt(subS);
                                    iRotation += 90;
                                    if (iRotation % 180 == 0) {

                                        videoState.isEditing = true;
                                        videoState.swapDimensions();
                                    }
                                }
                            }
                        } else if (shellLine.contains("rotation of")) {
                            // The phrase "rotation of" is 11 characters, so the number is the text
                            // between it and "degrees". For example, -90 gives (-90 + 90) % 180 =
                            // 0 and swaps.
                            int indexA = shellLine.indexOf("rotation of") + 11;
                            int indexB = shellLine.indexOf("degrees");
                            if (indexA >= 0 && indexB > indexA
                                    && (Math.round(Float.parseFloat(shellLine.substring(indexA, indexB).trim())) + 90) % 180 == 0) {
                                videoState.isEditing = true;
                                videoState.swapDimensions();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (shellOutCount > 14) {
                            if (shellLine.contains("fps")) {
                                // Takes the text between the last comma and " fps": ", 29.97 fps"
                                // gives 29.97, rounded to 30. A parse failure is caught and leaves
                                // originalFps unchanged.
                                int indexA = shellLine.indexOf("fps") - 1;
                                if (indexA >= 0) {

                                    String fpsTemp = shellLine.substring(0, indexA);
                                    int indexB = fpsTemp.lastIndexOf(",");

                                    if (indexB > 0) {
                                        fpsTemp = fpsTemp.substring(indexB + 2);
                                    }

                                    Log.i(TAG, "subS fps->" + fpsTemp);
                                    float fps = Float.parseFloat(fpsTemp);
                                    originalFps = Math.round(fps);
                                    Log.i(TAG, "originalFps: " + originalFps);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // read audio codec
                        if (shellLine.contains("Audio:")) {
                            // Both checks run, so a line containing both aac and mp3 ends with
                            // lastIndex 1.
                            if (shellLine.contains("aac")) {
                                videoState.lastIndex = 0;
                            }

                            if (shellLine.contains("mp3")) {
                                videoState.lastIndex = 1;
                            }

                            if (shellLine.contains("kb/s")) {
                                // Same comma-to-unit parse as fps: ", 128 kb/s" stores 128 in
                                // videoState.fontSize; zero, or a failed parse, leaves it
                                // unchanged.
                                int indexA = shellLine.indexOf(" kb/s");
                                String bitrateTemp = shellLine.substring(0, indexA);
                                int indexB = bitrateTemp.lastIndexOf(",");
                                bitrateTemp = bitrateTemp.substring(indexB + 2);
                                int bitrate = Integer.parseInt(bitrateTemp);
                                if (bitrate > 0) {
                                    videoState.fontSize = bitrate;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (shellLine.contains("Video:")) {

                            // An flv video stream sends TrimTask down the transcode path and makes
                            // verifyTrimDuration skip its check.
                            if (shellLine.contains("flv")) {
                                videoState.unsupportedFormat = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (metaDataErrorFollowing) {
                        try {
                            if (shellLine.contains("Video:")) {
                                // Uses the field before the one containing kb/s as the WxH field.
                                // For "Video: h264", " yuv420p", " 640x360", " 500 kb/s" field 3
                                // has kb/s, so field 2 gives 640 and 360.
                                String[] splitStr = shellLine.split(",");
                                if (splitStr.length >= 4) {
                                    int index = -1;
                                    if (splitStr[3].contains("kb/s")) {
                                        index = 2;
                                    } else {
                                        if (splitStr.length >= 5 && splitStr[4].contains("kb/s")) {
                                            index = 3;
                                        } else {
                                            // dimension reading error!!
                                            showFatalError();
                                            // return only ends this output line's handler; later
                                            // lines are still processed.
                                            return;
                                        }
                                    }

                                    splitStr = splitStr[index].split("x");
                                    if (splitStr.length >= 2) {

                                        String widthString = splitStr[0];
                                        widthString = widthString.trim();
                                        String heightString = splitStr[1];
                                        heightString = heightString.trim();

                                        videoState.originalWidth = Integer.parseInt(widthString);
                                        videoState.originalHeight = Integer.parseInt(heightString);

                                        Log.i(TAG, "ffmpeg video width: " + videoState.originalWidth);
                                        Log.i(TAG, "ffmpeg video height: " + videoState.originalHeight);

                                        videoState.clampQuality();
                                        videoState.syncDimensionsFromOriginal();

                                    } else {
                                        // dimension reading error!!
                                        showFatalError();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            // Any parse failure in this branch, such as a non-numeric width, also
                            // shows the fatal error.
                            e.printStackTrace();
                            // dimension reading error
                            showFatalError();
                        }
                    }
                }
            };

            probeProcess.probeMedia(inputPath, pl);

        } catch (Exception ffme) {
            ffme.printStackTrace();
        }
    }

    /**
     * Without a license no layout is set and only the license error appears. Otherwise activity is
     * assigned before initState, views are built before loadVideo, and the work directory is
     * created before any frame extraction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init analytics constant

        analytics = AnalyticsHelper.getAnalytics(this);

        applyFullScreen();

        activity = this;

        checksPassed = LicenseChecker.isLicensed();

        if (checksPassed) {
            setContentView(LayoutIds.VIDEO_START_END);
            setTitle(StringIds.TITLE_TRIM);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.ACTION_BAR)));
                actionBar.setDisplayHomeAsUpEnabled(true);

            }

            initState();
            initViews();

            boolean initOk = initWorkDir();
            if (initOk) {
                loadVideo();
            }
            // The screen-open event is reported even when the work directory could not be created.
            fireReport();
        } else {
            LicenseChecker.showLicenseError(activity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.TRIM_MENU, menu);

        return true;
    }

    /**
     * MENU_INFO is consumed with no action, while rotate continues to the superclass after
     * rotating.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == IdResources.MENU_INFO) {
            return true;
        } else if (itemId == IdResources.MENU_HELP) {
            // help
            showHelp();
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "help");

            return true;
        } else if (itemId == android.R.id.home) {
            onBackPressed();

            return true;
        }

        else if (itemId == IdResources.MENU_ROTATE) {
            rotateInput();
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "rotate");

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set from FlagChecker in initState and consumed once by runPendingLoad on resume.
     */
    boolean pendingFfmpegLoad = false;

    @Override
    public void onClick(View v) {
        if (v.equals(nextStepLayout)) {
            onNextStep();
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "next step");

        } else if (v.equals(startTimeText)) {
            openTimePicker(0);
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "start time");
        } else if (v.equals(endTimeText)) {
            openTimePicker(1);
            EventLogger.logEvent(activity, EventLogger.CATEGORY_BUTTON, "button", "end time");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        runPendingLoad();
    }

    /**
     * The retriever exists only if onCreate passed the license check and got as far as loading
     * metadata; the null check covers the other cases.
     */
    @Override
    protected void onDestroy() {

        if (checksPassed) {
            try {
                if (metadataRetriever != null) {
                    metadataRetriever.release();
                    metadataRetriever = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onDestroy();

    }

    /**
     * With edits, asks before leaving; LEAVE calls the superclass method directly so this check
     * does not run again.
     */
    @Override
    public void onBackPressed() {
        //discard changes?
        if (edited) {
            AlertDialog.Builder adb = DialogUtils.createDialogBuilder(activity);

            adb.setMessage(getString(StringIds.MSG_DISCARD_CHANGES));

            adb.setPositiveButton(StringIds.LEAVE, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    VideoStartEndActivity.super.onBackPressed();
                }
            });
            adb.setNegativeButton(StringIds.STAY, null);
            AlertDialog alert = adb.create();
            alert.show();
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Only removes the banner ad.
     */
    private void runDeferredLoad() {
        removeBannerAd();
    }

    /**
     * Logs one screen-open event whose label depends on isVlipsy.
     */
    private void fireReport() {
        String eventLabel = "VideoStartEnd_norm";

        if (isVlipsy) {
            eventLabel = "VideoStartEnd_vlipsy";
        }

        Log.i(TAG, "fireReport " + eventLabel);
        AnalyticsHelper.logEvent(analytics, eventLabel);
    }

}
