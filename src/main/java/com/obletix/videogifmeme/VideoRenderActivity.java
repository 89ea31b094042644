/*
 * Lets the user choose frame rate, speed, repetition count, reverse mode and audio or size options
 * for a meme, then renders it to an MP4 or a GIF. The settings live in the shared EditorConfig.
 * Tapping the next-step layout runs startRender, which extracts JPEG frames with FfmpegRunner on a
 * worker thread. prepareFrames then draws captions and stickers onto each frame, applies reverse
 * and repetition, and hands off to makeVideo (optionally followed by extractAudio and addAudio) or
 * to makeGif. The volatile renderState is shared by the UI thread and the worker threads: 1 while
 * extracting, 2 while composing and encoding, 0 when idle or cancelled, and every stage checks it
 * before continuing. Progress is reported in bands: 0–25% extraction, 25–50% captioning, 50–100%
 * encoding.
 */
package com.obletix.videogifmeme;

import ads.AdLoader;
import app.analytics2.AnalyticsHelper;
import app.border.ui.DialogUtils;
import app.color.store.EditorConfig;
import app.color.store.Layer;
import app.color.store.OverlayElement;
import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MemeRenderer;
import app.editor.MenuRes;
import app.editor.ReturnToMainDialog;
import app.editor.StringIds;
import app.editor.WorkPaths;
import gif.GifEncoder;
import app.prefs.ActivityLauncher;
import ffmpeg.FfmpegRunner;
import app.prefs.AdsSettings;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.EventLogger;
import app.util.FileHelper;
import app.util.FlagChecker;
import app.util.FloatUtils;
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
import android.util.Log;
import android.view.Menu;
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

/**
 * Acts as its own click listener, but onClick only reacts to the next-step layout.
 */
public class VideoRenderActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

	/**
	 * Shared editor settings from EditorConfig.getInstance(false); seek bar and checkbox handlers
	 * write its fields directly, and the render pipeline reads them.
	 */
	private EditorConfig memeData;

	private Activity activity;
	/**
	 * Created anew by each startRender; worker threads change its message only through
	 * runOnUiThreadSafely.
	 */
	private ProgressDialog progressDialog19;
	private LinearLayout nextStepLayout;

	private String gifPath;
	private AppCompatCheckBox captionsCheck, keepAudioCheck, reverseOneCheck, reverseTwoCheck;
	private TextView fpsText, speedText, repetitionText;
	private SeekBar fpsSeekBar, speedSeekBar, repetitionSeekBar;

	private String inputPath = null;
	/**
	 * videoPath first holds the silent encoded video; after a successful audio merge it is
	 * replaced by videoWithAudioPath, and newAudioPath holds the audio extracted when speed is not
	 * index 2.
	 */
	private String newAudioPath, videoPath, videoWithAudioPath;
	/**
	 * Most recently started FfmpegRunner; each stage replaces it, so cancel from the dialog or
	 * onDestroy targets whichever stage is running.
	 */
	private FfmpegRunner encoder;
	/**
	 * Written by the UI thread on cancel and read by worker loops, hence volatile; loops compare
	 * it with 1 or 2 and stop once it changes.
	 */
	private volatile int renderState = 0;
	/**
	 * Set when audio could not be added; passed to the preview as EXTRA_AUDIO_FAIL.
	 */
	private boolean audioFailed = false;
	/**
	 * inputFps is the rate frames are sampled from the source; outputFps is the rate they are
	 * played back in the result. Their ratio produces the speed change.
	 */
	private float inputFps, outputFps;
	private boolean isVisible = false;
	/**
	 * Set when a render finishes while the activity is paused, so onResume can open the preview
	 * later.
	 */
	private boolean showPending = false;
	/**
	 * Result of the license check; when false no layout is inflated, so the lifecycle methods skip
	 * all view work.
	 */
	private boolean isSupported;
	private String percentSuffix = "";
	private boolean isDestroyed = false;
	private FirebaseAnalytics analytics;
	private boolean adPending = false;

	/**
	 * Frame file names are built by concatenating frameDir with "image-NNNN.jpeg", and frameDir
	 * itself is workDir plus sessionId.
	 */
	private String workDir, frameDir;
	/**
	 * Ordered frame files to encode. In GIF mode the reverse and repetition steps may list the
	 * same path more than once.
	 */
	private ArrayList framePaths;
	/**
	 * Progress denominator: an estimate while extracting, then the real frame count (including
	 * reversed and repeated frames) once prepareFrames has run.
	 */
	private int frameCount;
	private String sessionId;

	private long renderStartTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = AnalyticsHelper.getAnalytics(this);
		applyFullScreen();
		activity = this;
		isDestroyed = false;
		// When unlicensed, only the license error is shown, and none of the views below exist.
		isSupported = LicenseChecker.isLicensed();

		if (isSupported) {
			setContentView(LayoutIds.activityVideoRender);
			
			ActionBar actionBar = this.getSupportActionBar();

			if (actionBar != null) {
				ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground));
				actionBar.setBackgroundDrawable(colorDrawable);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			// The source video path arrives in the EXTRA_FILEPATH extra; preset mode 0 means video
			// output, 1 means GIF.
			inputPath = getIntent().getExtras().getString("EXTRA_FILEPATH");
			Log.i("VideoRenderActivity", "filename:" + inputPath);
			memeData = EditorConfig.getInstance(false);
			
			if (memeData.getPresetMode() == 0) {
				this.setTitle(getString(StringIds.videoMemeTitle));
			} else {
				this.setTitle(getString(StringIds.gifMemeTitle));
			}

			// Views must be bound before the seek bar initialisers, which write to the bound text
			// views. The keep-audio box is synced from memeData only after the repetition
			// initialiser has run.
			loadAdFlag();
			bindViews();
			initFpsSeekBar();
			initSpeedSeekBar();
			initRepetitionSeekBar();

			updateReverseChecks();
			updateKeepAudioCheck();
			reportVideoRender();
		} else if (!isSupported) {
			LicenseChecker.showLicenseError(activity);
		}
	}

	/**
	 * Sends each chosen setting as an analytics event; any exception is swallowed so logging can
	 * never stop the render that follows.
	 */
	private void logMemeSettings() {
		try {
			String category = EventLogger.CATEGORY_VIDEO_MEME;
			if (memeData.getPresetMode() == 1) {
				category = EventLogger.CATEGORY_GIF_MEME;
			}

			EventLogger.logEvent(activity, category, "fps", "" + memeData.frameRate);
			EventLogger.logEvent(activity, category, "speed", "" + memeData.playbackSpeed);
			EventLogger.logEvent(activity, category, "repetition", "" + memeData.trimLength);
			EventLogger.logEvent(activity, category, "reverse", "" + memeData.trimOffset);
			EventLogger.logEvent(activity, category, "keep audio", "" + memeData.useHighRes);

			if (memeData.getPresetMode() == 1) {
				EventLogger.logEvent(activity, category, "jpgQuality", "" + memeData.stepSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the UI thread: it shows the progress dialog, then starts frame extraction on a new
	 * thread. The rest of the pipeline is chained from the extractor's completion callback.
	 */
	private void startRender() {
		renderStartTime = System.currentTimeMillis();
		renderState = 1;
		audioFailed = false;
		newAudioPath = null;
		// Estimated frame count for the extraction progress; with integer arithmetic, startFrame
		// 5000 and frameRate 20 give 5000/10 = 500, times 20 = 10000, divided by 100 = 100 frames.
		frameCount = memeData.startFrame / 10 * memeData.frameRate / 100;

		String baseMessage = getString(StringIds.renderingVideo);
		if (memeData.getPresetMode() == 1) {
			baseMessage = getString(StringIds.renderingGif);
		}
		percentSuffix = "";

		progressDialog19 = DialogUtils.createProgressDialog(activity);
		progressDialog19.setTitle(getString(StringIds.renderTitle));
		progressDialog19.setMessage(baseMessage + " 0%" + percentSuffix);
		// The back key cannot dismiss the dialog; the negative button is the way to cancel.
		progressDialog19.setCancelable(false);
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// User has clicked cancel.
				// Cancel this process.
				Log.i("VideoRenderActivity", "onClick cancel");

				// Cancelling stops the running ffmpeg job and sets renderState to 0; every later
				// stage checks that value and stops, without showing an error.
				if (renderState > 0) {
					if (encoder != null) {
						encoder.cancel();
					}
				}

				renderState = 0;
				progressDialog19.dismiss();
			}
		};
		progressDialog19.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(StringIds.cancel), onClickListener);
		progressDialog19.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// User has cancelled the task.
				Log.i("VideoRenderActivity", "progressDialog onCancel");
				if (renderState > 0) {
					if (encoder != null) {
						encoder.cancel();
					}
				}

				renderState = 0;
			}

		});
		progressDialog19.show();

		final String message = baseMessage;
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Clears the frames directory before extracting, so frames from an earlier render
				// cannot be found by the numbered scan in prepareFrames.
				workDir = WorkPaths.framesHQPath(activity);
				File directory = new File(workDir);
				directory.mkdirs();

				try {
					FileHelper.deleteContents(directory);
				} catch (Exception e) {
					e.printStackTrace();
				}

				int sampleSize = memeData.computeFrameSize();

				// A fresh timestamp keeps this render's frame names apart from any others.
				sessionId = AppUtils.timestampWithMillis();
				frameDir = workDir + sessionId;

				try {
					encoder = new FfmpegRunner();
					FfmpegRunner.OnProcessListener processListener = new FfmpegRunner.OnProcessListener() {
						@Override
						public void onComplete(int exitValue) {
							Log.i("VideoRenderActivity", "processComplete exitValue: " + exitValue);
							// On success, prepareFrames is called directly from the callback
							// rather than posted to the UI thread, because it does the heavy
							// per-frame work.
							if (exitValue == 0) {
								prepareFrames();
							} else {
								// Only a run still in the extraction state shows the error; after
								// a cancel, renderState is 0 and the failure is silent.
								if (renderState == 1) {
									runOnUiThreadSafely(new Runnable() {
										@Override
										public void run() {
											// The dialog is not touched once the activity is
											// destroyed.
											if (isDestroyed) {
												return;
											}

											progressDialog19.dismiss();
											AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

											String msg = getString(StringIds.videoRenderError);

											if (memeData.getPresetMode() == 1) {
												msg = getString(StringIds.gifRenderError);
											}

											builder.setMessage(msg).setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
												@Override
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

						@Override
						public void onOutput(String logOutput) {
							Log.i("VideoRenderActivity", "shellOut: " + logOutput);
						}
					};

					FfmpegRunner.OnFrameListener frameListener = new FfmpegRunner.OnFrameListener() {
						@Override
						public void onFrame(int frame, double timeStamp) {
							// Extraction fills the first quarter: frame 50 of 100 gives
							// 50*100/100/4 = 12%, and the value is capped at 25.
							int percent = frame * 100 / frameCount / 4;
							if (percent > 25) {
								percent = 25;
							}

							Log.i("VideoRenderActivity", "frame:" + frame + "/" + frameCount);
							Log.i("VideoRenderActivity", "getFrames() percent:" + percent);

							final int finalPercent = percent;
							runOnUiThreadSafely(new Runnable() {
								@Override
								public void run() {
									progressDialog19.setMessage(message + " " + finalPercent + "%" + percentSuffix);
								}
							});
						}
					};

					// Sampling rate by speed index: 0 doubles the chosen rate, 3 halves it, 4
					// quarters it, and 1 or 2 keep it. With frameRate 20, index 0 samples at 40
					// fps; makeVideo then plays at 10 fps.
					inputFps = memeData.frameRate;

					if (memeData.playbackSpeed == 0)
						inputFps *= 2;
					else if (memeData.playbackSpeed == 1)
						inputFps *= 1;
					else if (memeData.playbackSpeed == 3)
						inputFps /= 2;
					else if (memeData.playbackSpeed == 4)
						inputFps /= 4;

					Log.i("FPSV", "memeData.speed: " + memeData.playbackSpeed);
					Log.i("FPSV", "memeData.fps: " + memeData.frameRate);
					Log.i("FPSV", "inputFps: " + inputFps);

					// The quality value passed to extraction is 1 for video and 20 for GIF.
					int quality = 1;
					if (memeData.getPresetMode() == 1) {
						quality = 20;
					}

					Log.i("VideoRenderActivity", "getFrames quality: " + quality);
					encoder.extractFrames(inputPath, frameDir, sampleSize, inputFps, quality, processListener, frameListener);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Resets the render state. If the activity is visible it opens VideoPreViewActivity with the
	 * MP4 (plus the audio-failure flag) or the GIF; otherwise it sets showPending so onResume
	 * retries.
	 */
	private void launchPreview() {
		showPending = false;
		renderState = 0;

		if (isVisible) {
			Intent intent = new Intent(this, VideoPreViewActivity.class);
			if (memeData.getPresetMode() == 0) {
				intent.putExtra("EXTRA_FILEPATH", videoPath);
				intent.putExtra("EXTRA_AUDIO_FAIL", audioFailed);
			} else {
				intent.putExtra("EXTRA_FILEPATH", gifPath);
			}

			intent.putExtra("EXTRA_RENDER_SOURCE", 3);
			ActivityLauncher.launch(activity, intent, ActivityLauncher.MediaRenderSource.MEDIA_RENDER);
		} else {
			showPending = true;
		}
	}

	/**
	 * Maps trimLength 0..5 onto the seek bar: 2 repetitions give 100*2/5 = 40, and
	 * setRepetitionFromProgress maps 40 back to 40*5/100 = 2.
	 */
	private void initRepetitionSeekBar() {
		int maxRepetitions = 5;
		int repetionProgress = 100 * memeData.trimLength / maxRepetitions;
		repetitionSeekBar.setProgress(repetionProgress);
		setRepetitionFromProgress(repetionProgress);
	}

	/**
	 * Maps speed index 0..4 onto the seek bar: index 3 gives 75, which maps back to 75*4/100 = 3.
	 */
	private void initSpeedSeekBar() {
		int maxSpeed = 4;
		int speedProgress = 100 * memeData.playbackSpeed / maxSpeed;
		speedSeekBar.setProgress(speedProgress);
		setSpeedFromProgress(speedProgress);
	}

	/**
	 * Clamps the stored rate first. Video spans 5 fps up to EditorConfig.defaultFrameRate; for a
	 * default of 30 and frameRate 20, progress is (20-5)*100/25 = 60. GIF spans 5..25, with the
	 * rate capped at 25.
	 */
	private void initFpsSeekBar() {
		memeData.clampFrameRate(activity);
		int fpsProgress;
		if (memeData.getPresetMode() == 0) {
			int defaultMaxFps = EditorConfig.defaultFrameRate(activity);
			int max = defaultMaxFps - 5;
			fpsProgress = (memeData.frameRate - 5) * 100 / max;
		} else {
			if (memeData.frameRate > 25) {
				memeData.frameRate = 25;
			}
			int max = 20;
			fpsProgress = (memeData.frameRate - 5) * 100 / max;
		}

		fpsSeekBar.setProgress(fpsProgress);
		setFpsFromProgress(fpsProgress);
	}

	/**
	 * Inverse of initFpsSeekBar with rounding: progress 60 on a 5..30 range gives round(5 +
	 * 60*25/100) = 20 fps. The result is written straight into memeData.
	 */
	private void setFpsFromProgress(int progress) {
		int minFps = 5;
		int maxFps;
		int fpsInt;

		if (memeData.getPresetMode() == 0) {
			maxFps = EditorConfig.defaultFrameRate(activity);
			fpsInt = (int) Math.round(minFps + progress * (double) (maxFps - minFps) / 100);
		} else {
			maxFps = 25;
			fpsInt = (int) Math.round(minFps + progress * (double) (maxFps - minFps) / 100);
		}

		memeData.frameRate = fpsInt;
		fpsText.setText(memeData.frameRate + " FPS");
	}

	private void setSpeedFromProgress(int progress) {
		// Integer buckets for progress 0–100: 0–24 give speed index 0, 25–49 give 1, and so on up
		// to 100, which gives 4. The label text comes from memeData.getSpeedLabel.
		int roundedProgressD = progress * 4 / 100;

		memeData.playbackSpeed = roundedProgressD;
		String speedString = memeData.getSpeedLabel();
		speedText.setText(speedString);
	}

	private void setRepetitionFromProgress(int progress) {
		// Buckets of 20: progress 0–19 means 0 repetitions, 20–39 means 1, and 100 means 5.
		int roundedProgressInt = progress * 5 / 100;

		memeData.trimLength = roundedProgressInt;

		String times = getString(StringIds.times);
		if (roundedProgressInt == 1) {
			times = getString(StringIds.time);
		}

		repetitionText.setText(roundedProgressInt + " " + times);

		// Repetitions cannot be combined with keeping audio, so any repetition unchecks keep audio
		// and explains why.
		if (keepAudioCheck.isChecked() && memeData.trimLength > 0) {
			keepAudioCheck.setChecked(false);
			memeData.useHighRes = false;
			showConflictDialog();
		}
	}

	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			// Only user drags apply changes. The init methods call setProgress and then the setter
			// themselves, so ignoring non-user events prevents a second update.
			if (fromUser) {

				if (seekBar.equals(fpsSeekBar)) {
					setFpsFromProgress(progress);
				} else if (seekBar.equals(speedSeekBar)) {
					setSpeedFromProgress(progress);
				} else if (seekBar.equals(repetitionSeekBar)) {
					setRepetitionFromProgress(progress);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// The frame-rate warning is checked only when a drag on the fps bar ends, so one
			// gesture produces at most one dialog.
			if (seekBar.equals(fpsSeekBar)) {
				warnFpsLimit();
			}
		}
	};

	private void loadAdFlag() {
		adPending = FlagChecker.isFlagSet(activity);
	}

	private void bindViews() {
		nextStepLayout = (LinearLayout) findViewById(IdResources.layoutNextStep);
		nextStepLayout.setOnClickListener(this);
		fpsText = (TextView) findViewById(IdResources.textFps);
		fpsSeekBar = (SeekBar) findViewById(IdResources.seekBarFps);
		fpsSeekBar.setOnSeekBarChangeListener(seekBarListener);
		speedText = (TextView) findViewById(IdResources.textSpeed);
		speedSeekBar = (SeekBar) findViewById(IdResources.seekBarSpeed);
		speedSeekBar.setOnSeekBarChangeListener(seekBarListener);
		repetitionText = (TextView) findViewById(IdResources.textRepetition);
		repetitionSeekBar = (SeekBar) findViewById(IdResources.seekBarRepetition);
		repetitionSeekBar.setOnSeekBarChangeListener(seekBarListener);

		reverseOneCheck = (AppCompatCheckBox) findViewById(IdResources.checkReverse);
		reverseTwoCheck = (AppCompatCheckBox) findViewById(IdResources.checkReverseLoop);

		keepAudioCheck = (AppCompatCheckBox) findViewById(IdResources.checkKeepAudio);

		// This checkbox drives the GIF JPEG quality in addCaptions. Unchecking it shows a one-time
		// warning, and the box is hidden for video output.
		captionsCheck = (AppCompatCheckBox) findViewById(IdResources.checkSmallSize);
		captionsCheck.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
				if (!isChecked) {
					showCaptionWarning();
				}
			}
		});

		if (memeData.getPresetMode() == 0) {
			captionsCheck.setVisibility(View.GONE);
		} else {
			captionsCheck.setVisibility(View.VISIBLE);
		}

		// The two reverse modes are mutually exclusive: checking one clears the other before
		// trimOffset is recomputed.
		reverseOneCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reverseOneCheck.isChecked()) {
					reverseTwoCheck.setChecked(false);
				}
				onReverseChanged();
			}
		});

		reverseTwoCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reverseTwoCheck.isChecked()) {
					reverseOneCheck.setChecked(false);
				}
				onReverseChanged();
			}
		});

		keepAudioCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				memeData.useHighRes = keepAudioCheck.isChecked();
				// Keep audio conflicts with repetitions or reverse. The dialog explains the
				// conflict, and a short-lived thread waits 50 ms, then unchecks the box and clears
				// the flag on the UI thread.
				if (memeData.useHighRes && (memeData.trimLength > 0 || memeData.trimOffset > 0)) {
					showConflictDialog();
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(50);
								runOnUiThreadSafely(new Runnable() {
									public void run() {
										keepAudioCheck.setChecked(false);
										memeData.useHighRes = false;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
					t.start();
				}
			}
		});

		// Sets up the banner handling of the base activity once the views exist.
		initBannerHelper();
	}

	/**
	 * Keep audio is hidden for GIFs. For video, a reverse setting forces it off; otherwise the box
	 * shows the stored flag.
	 */
	private void updateKeepAudioCheck() {
		if (memeData.getPresetMode() == 1) {
			keepAudioCheck.setVisibility(View.GONE);
		} else {
			keepAudioCheck.setVisibility(View.VISIBLE);
			if (memeData.trimOffset > 0) {
				memeData.useHighRes = false;
				keepAudioCheck.setChecked(false);
			} else {
				keepAudioCheck.setChecked(memeData.useHighRes);
			}
		}
	}

	/**
	 * trimOffset 1 means reverse only, 2 means forward then reversed; any other value leaves both
	 * boxes unchecked.
	 */
	private void updateReverseChecks() {
		reverseOneCheck.setChecked(false);
		reverseTwoCheck.setChecked(false);

		if (memeData.trimOffset == 1) {
			reverseOneCheck.setChecked(true);
		} else if (memeData.trimOffset == 2) {
			reverseTwoCheck.setChecked(true);
		}
	}

	/**
	 * Limits the caption quality warning to once per activity instance.
	 */
	private boolean warningShown = false;

	private void showCaptionWarning() {

		if (warningShown) {
			return;
		}

		warningShown = true;
		AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
		builder.setTitle(getString(StringIds.warning));
		builder.setMessage(getString(StringIds.qualityWarning));
		AlertDialog alert = builder.create();
		alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Undo re-checks the box; that does not re-trigger the warning, because the listener only
		// reacts to unchecking.
		alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.undo), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				captionsCheck.setChecked(true);
			}
		});
		alert.show();
	}

	/**
	 * Runs on the render worker thread after prepareFrames. It encodes framePaths in order into a
	 * new GIF, checking renderState before each frame, and on success posts the dismissal and the
	 * preview launch to the UI thread.
	 */
	private void makeGif() {
		Log.i("VideoRenderActivity", "makeGif() START");
		outputFps = memeData.frameRate;
		// Playback rate by speed index: 0 and 1 halve the chosen rate, and 2, 3 and 4 keep it. The
		// per-frame delay is then round(1000/outputFps) ms, so 20 fps at index 1 gives a 100 ms
		// delay.
		if (memeData.playbackSpeed == 0)
			outputFps /= 2;
		else if (memeData.playbackSpeed == 1)
			outputFps /= 2;
		else if (memeData.playbackSpeed == 3)
			outputFps *= 1;
		else if (memeData.playbackSpeed == 4)
			outputFps *= 1;

		int delay = Math.round(1000 / outputFps);

		FileOutputStream outputStream = null;
		boolean completed = false;
		try {
			String dirPath = WorkPaths.gifMemesPath(activity);
			File directory = new File(dirPath);
			directory.mkdirs();

			String fileName = "gif" + AppUtils.timestampWithMillis() + ".gif";
			File file = new File(dirPath, fileName);
			gifPath = file.getAbsolutePath();
			boolean append = false;
			outputStream = new FileOutputStream(file, append);

			GifEncoder encoder = new GifEncoder();
			encoder.setQuality(10);
			encoder.setDelay(delay);
			encoder.setRepeat(0);
			encoder.start(outputStream);

			for (int i = 0; i < framePaths.size(); i++) {
				Log.i("makeGif()", "i: " + i);

				// A cancel from the dialog sets renderState to 0 and stops adding frames here.
				if (renderState != 2) {
					break;
				}

				String imagePath = (String) framePaths.get(i);
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
				encoder.addFrame(bitmap);
				// Encoding fills 50–100%: frame index 50 of 100 gives 50 + 50*100/100/2 = 75%.
				int percent = 50 + i * 100 / frameCount / 2;
				if (percent >= 100) {
					percent = 100;
				}

				Log.i("VideoRenderActivity", "percent:" + percent);

				final int finalPercent = percent;
				runOnUiThreadSafely(new Runnable() {
					@Override
					public void run() {
						progressDialog19.setMessage(getString(StringIds.renderingGif) + " " + finalPercent + "%" + percentSuffix);
					}
				});
			}

			// The GIF is finished only if not cancelled, and only a finished file is marked
			// complete and kept.
			if (renderState == 2) {
				encoder.finish();
				completed = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The error dialog appears only if the render was still running; the state is cleared
			// first so nothing later treats it as live.
			if (renderState == 2) {
				renderState = 0;
				runOnUiThreadSafely(new Runnable() {
					@Override
					public void run() {
						if (isDestroyed) {
							return;
						}

						progressDialog19.dismiss();
						AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
						builder.setMessage(getString(StringIds.gifRenderError)).setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				});
			}
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A partial GIF left by a cancel or an exception is deleted after its stream is
				// closed.
				if (!completed) {
					new File(gifPath).delete();
				}
			}
		}

		if (renderState == 2) {
			// if render is not cancelled
			runOnUiThreadSafely(new Runnable() {
				@Override
				public void run() {
					progressDialog19.dismiss();
					onRenderFinished();
					launchPreview();
				}
			});
		}
		// Cleared in every outcome so a later render starts from idle.
		renderState = 0;

		Log.i("VideoRenderActivity", "makeGif() END");
	}

	/**
	 * Encodes the numbered JPEG frames into a new MP4 with FfmpegRunner. On success it moves to
	 * the audio step or the preview via onFramesRendered; a background ticker keeps the percentage
	 * moving near the end.
	 */
	private void makeVideo() {
		Log.i("VideoRenderActivity", "makeVideo()");

		String path = WorkPaths.videoMemesPath(activity);
		File directory = new File(path);
		directory.mkdirs();

		String fileName = "video" + AppUtils.timestampWithMillis() + ".mp4";
		File file = new File(path, fileName);
		videoPath = file.getAbsolutePath();

		Log.i("VideoRenderActivity", "makeVideo videoFileName:" + videoPath);

		// Frame file pattern handed to ffmpeg, built from the same frameDir prefix the frames were
		// written under.
		String inPath = frameDir + "image-%4d" + ".jpeg";
		try {
			// Resets the ticker state, which is shared between the frame callback, the ticker
			// thread and the UI runnables.
			lastUpdateTime = System.currentTimeMillis();
			tickerActive = false;
			lastPercent = 50;

			encoder = new FfmpegRunner();
			FfmpegRunner.OnProcessListener processListener = new FfmpegRunner.OnProcessListener() {
				@Override
				public void onComplete(int exitValue) {
					Log.i("VideoRenderActivity", "processComplete exitValue: " + exitValue);
					// Stopping the ticker here ends its loop on its next wake-up, and any of its
					// queued UI updates return early.
					tickerActive = false;
					if (exitValue == 0) {
						// Success is handed to the UI thread, where onFramesRendered decides
						// between adding audio and opening the preview.
						runOnUiThreadSafely(new Runnable() {
							@Override
							public void run() {
								onFramesRendered();
							}
						});
					} else {
						if (renderState == 2) {
							runOnUiThreadSafely(new Runnable() {
								@Override
								public void run() {
									if (isDestroyed) {
										return;
									}

									progressDialog19.dismiss();
									AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

									String msg = getString(StringIds.videoRenderError);
									if (memeData.getPresetMode() == 1) {
										msg = getString(StringIds.gifRenderError);
									}

									builder.setMessage(msg).setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
										@Override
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

				@Override
				public void onOutput(String logOutput) {
					Log.i("VideoRenderActivity", "shellOut: " + logOutput);
				}
			};

			long updateDelay = 5000;

			FfmpegRunner.OnFrameListener frameListener = new FfmpegRunner.OnFrameListener() {
				@Override
				public void onFrame(int frame, double timeStamp) {
					// Encoding fills 50–90%: frame 50 of 100 gives 50 + 80*50/100/2 = 70, and the
					// last frame gives 90, which is also the cap.
					int percent = 50 + 80 * frame / frameCount / 2;
					if (percent >= 90) {
						percent = 90;
					}

					lastPercent = percent;

					Log.i("VideoRenderActivity", "frame:" + frame + "/" + frameCount);
					Log.i("VideoRenderActivity", "lastPercent:" + lastPercent);

					final boolean isButtonReady = lastPercent >= 90 ? true : false;

					// Regular updates are posted only until the ticker takes over, so the two
					// sources do not overwrite each other.
					if (!tickerActive && !isButtonReady) {
						runOnUiThreadSafely(new Runnable() {
							@Override
							public void run() {
								if (!tickerActive) {
									int printPercent = lastPercent;
									if (lastPercent > 90) {
										printPercent = 90;
									}
									progressDialog19.setMessage(getString(StringIds.renderingVideo) + " " + printPercent + "%" + percentSuffix);
									long curUpdateTime = System.currentTimeMillis();
									long diffTime = curUpdateTime - lastUpdateTime;
									long displayTime = diffTime + updateDelay;
									lastUpdateTime = curUpdateTime;
								}
							}
						});
					}

					// start the ticker
					if ((frameCount - frame < 5 || isButtonReady) && !tickerActive) {
						tickerActive = true;
						renderPercent = 91;
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								try {

									while (tickerActive) {
										runOnUiThreadSafely(new Runnable() {
											@Override
											public void run() {
												if (!tickerActive) {
													return;
												}

												progressDialog19.setMessage(getString(StringIds.renderingVideo) + " " + renderPercent + "%" + percentSuffix);
												long curUpdateTime = System.currentTimeMillis();
												long diffTime = curUpdateTime - lastUpdateTime;
												long displayTime = diffTime + 10000;

												lastUpdateTime = curUpdateTime;
											}
										});
										renderPercent++;
										if (renderPercent > 100) {
											renderPercent = 100;
										}
										Thread.sleep(updateDelay);
									}
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});
						t.start();
					}
				}
			};

			// Same speed-to-rate mapping as makeGif, rounded because encodeVideo takes an int: 25
			// fps at index 0 gives 12.5, which rounds to 13.
			outputFps = memeData.frameRate;
			if (memeData.playbackSpeed == 0)
				outputFps /= 2;
			else if (memeData.playbackSpeed == 1)
				outputFps /= 2;
			else if (memeData.playbackSpeed == 3)
				outputFps *= 1;
			else if (memeData.playbackSpeed == 4)
				outputFps *= 1;

			int roundedFps = Math.round(outputFps);

			Log.i("FPSV", "memeData.speed: " + memeData.playbackSpeed);
			Log.i("FPSV", "memeData.fps: " + memeData.frameRate);
			Log.i("FPSV", "outputFps: " + outputFps);

			encoder.encodeVideo(videoPath, inPath, roundedFps, 0, processListener, frameListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on the worker thread after a successful extraction. It moves the state from 1 to 2
	 * unless a cancel already set it to 0, collects the frames, captions them, and applies reverse
	 * and repetition before encoding.
	 */
	private void prepareFrames() {
		try {
			if (renderState == 1) {
				renderState = 2;
			}
			framePaths = new ArrayList();

			int i = 0;
			boolean fileExists = true;
			// Collects image-0001, image-0002 and so on until the first missing number; any frames
			// after a gap are ignored.
			while (fileExists) {
				i++;
				String zeroPad = AppUtils.zeroPad4(i);
				String framePath = frameDir + "image-" + zeroPad + ".jpeg";
				File imageFile = new File(framePath);
				if (imageFile.exists()) {
					framePaths.add(framePath);
					Log.i("readFrames()", "framePath: " + framePath);
				} else {
					fileExists = false;
				}
			}
			// The loop has counted one index past the last file found: with three files it stops
			// at i = 4, so i becomes 3.
			i--;

			frameCount = i;

			// Captions are drawn before reverse and repetition, so each extracted frame is
			// rendered once and every copy inherits its overlays.
			addCaptions();

			if (renderState == 2) {
				// add reverse
				if (memeData.getPresetMode() == 0) {
					// Reverse for video writes copies under a new session prefix, numbered from 1
					// in reverse order, because the encoder reads files by number, not from
					// framePaths.
					if (memeData.trimOffset == 1) {
						sessionId = AppUtils.timestampWithMillis();
						frameDir = workDir + sessionId;
						ArrayList copyFramePaths = new ArrayList();
						Log.i("VideoRenderActivity", "copy memeData.reverse == 1");

						int copyIndex = 0;
						for (int k = framePaths.size() - 1; k >= 0; k--) {
							copyIndex++;
							String copyZeroPad = AppUtils.zeroPad4(copyIndex);
							String copyPath = frameDir + "image-" + copyZeroPad + ".jpeg";
							String originalPath = (String) framePaths.get(k);

							File originalFile = new File(originalPath);
							File copyFile = new File(copyPath);

							Log.i("VideoRenderActivity", "original file: " + originalPath);
							Log.i("VideoRenderActivity", "reverse  file: " + copyPath);

							FileHelper.copyFile(originalFile, copyFile);
							copyFramePaths.add(copyPath);
						}
						framePaths = copyFramePaths;

					} else if (memeData.trimOffset == 2) {
						ArrayList copyFramePaths = new ArrayList();

						Log.i("VideoRenderActivity", "copy memeData.reverse == 2");

						int copyIndex = i;
						for (int k = framePaths.size() - 1; k >= 0; k--) {
							copyIndex++;
							String copyZeroPad = AppUtils.zeroPad4(copyIndex);
							String copyPath = frameDir + "image-" + copyZeroPad + ".jpeg";
							String originalPath = (String) framePaths.get(k);

							File originalFile = new File(originalPath);
							File copyFile = new File(copyPath);

							Log.i("VideoRenderActivity", "original file: " + originalPath);
							Log.i("VideoRenderActivity", "reverse  file: " + copyPath);

							FileHelper.copyFile(originalFile, copyFile);
							copyFramePaths.add(copyPath);
						}
						framePaths.addAll(copyFramePaths);
						frameCount = copyIndex;
					}
				} else {
					// For GIFs, reordering the path list is enough, since makeGif reads frames
					// from framePaths; no files are copied.
					if (memeData.trimOffset == 1) {
						ArrayList reverseFramePaths = new ArrayList();

						for (int k = framePaths.size() - 1; k >= 0; k--) {
							String originalPath = (String) framePaths.get(k);
							reverseFramePaths.add(originalPath);
						}
						framePaths = reverseFramePaths;
					} else if (memeData.trimOffset == 2) {
						ArrayList reverseFramePaths = new ArrayList();

						for (int k = framePaths.size() - 1; k >= 0; k--) {
							String originalPath = (String) framePaths.get(k);
							reverseFramePaths.add(originalPath);
						}
						framePaths.addAll(reverseFramePaths);
						frameCount = framePaths.size();
					}
				}

				// add repetitions
				if (memeData.trimLength > 0) {
					if (memeData.getPresetMode() == 0) {
						ArrayList copyFramePaths = new ArrayList();

						int copyIndex = frameCount;
						Log.i("VideoRenderActivity", "copy memeData.repetition == " + memeData.trimLength);
						for (int r = 0; r < memeData.trimLength; r++) {
							for (int k = 0; k < framePaths.size(); k++) {
								copyIndex++;
								String copyZeroPad = AppUtils.zeroPad4(copyIndex);
								String copyPath = frameDir + "image-" + copyZeroPad + ".jpeg";
								String originalPath = (String) framePaths.get(k);

								File originalFile = new File(originalPath);
								File copyFile = new File(copyPath);

								Log.i("VideoRenderActivity", "original file: " + originalPath);
								Log.i("VideoRenderActivity", "reverse  file: " + copyPath);

								FileHelper.copyFile(originalFile, copyFile);
								copyFramePaths.add(copyPath);
							}
						}

						frameCount = copyIndex;
					} else {
						// For GIFs the list is extended with trimLength more passes over the same
						// paths: 10 frames with 2 repetitions gives 30 entries.
						ArrayList repFramePaths = new ArrayList();
						for (int r = 0; r < memeData.trimLength; r++) {
							for (int k = 0; k < framePaths.size(); k++) {

								String originalPath = (String) framePaths.get(k);
								repFramePaths.add(originalPath);
							}
						}
						framePaths.addAll(repFramePaths);
						frameCount = framePaths.size();
					}
				}
			}

			if (renderState == 2) {

				if (memeData.getPresetMode() == 0) {
					makeVideo();
				} else {
					makeGif(); // render loop
				}

				// The interstitial is preloaded only after makeVideo or makeGif has returned, and
				// only when the ad settings allow it.
				if (AdsSettings.hasBannerCounter(activity)) {
					AdLoader.loadInterstitial(activity);
				}

			}

		} catch (IOException e) {
			e.printStackTrace();

			runOnUiThreadSafely(new Runnable() {
				@Override
				public void run() {
					progressDialog19.dismiss();
					AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

					String msg = getString(StringIds.videoRenderError);
					if (memeData.getPresetMode() == 1) {
						msg = getString(StringIds.gifRenderError);
					}

					builder.setMessage(msg).setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
						@Override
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
	 * Draws the time-matched text items and stickers onto each frame and overwrites the JPEG in
	 * place. A virtual clock starts at 0 and advances by 1000/inputFps per frame, capped at
	 * startFrame, so at 20 fps frame k is stamped 50*k.
	 */
	private void addCaptions() {
		int size = framePaths.size();

		String baseMessage = getString(StringIds.renderingVideo);
		if (memeData.getPresetMode() == 1) {
			baseMessage = getString(StringIds.renderingGif);
		}

		double delay = 1000.0 / inputFps;
		double timeCounter = memeData.startFrame * 0;
		for (int k = 0; k < size; k++) {

			// A cancel stops captioning between frames.
			if (renderState != 2) {
				break;
			}

			try {

				ArrayList<OverlayElement> textList = new ArrayList<OverlayElement>();
				for (int i = 0; i < memeData.undoStack.size(); i++) {
					OverlayElement item = (OverlayElement) memeData.undoStack.get(i);
					double itemStartTimeSeconds = item.padding.start;
					double itemEndTimeSeconds = item.padding.end;
					// A text item is drawn only when the current clock value falls within its
					// padding start and end, as judged by FloatUtils.isBetween.
					if (FloatUtils.isBetween(itemStartTimeSeconds, itemEndTimeSeconds, timeCounter, 1)) {
						textList.add(item);
					}
				}

				ArrayList<Layer> stickerList = new ArrayList<Layer>();
				for (int i = 0; i < memeData.cachedLayers.size(); i++) {
					Layer item = (Layer) memeData.cachedLayers.get(i);
					double itemStartTimeSeconds = item.adjustments.start;
					double itemEndTimeSeconds = item.adjustments.end;

					if (FloatUtils.isBetween(itemStartTimeSeconds, itemEndTimeSeconds, timeCounter, 1)) {
						stickerList.add(item);
					}
				}

				String imagePath = (String) framePaths.get(k);
				// The frame is loaded with the stored rotation applied before the overlays are
				// drawn.
				Bitmap sourceBitmap = BitmapUtils.getBitmap(imagePath, memeData.rotation);

				MemeRenderer memeRender = new MemeRenderer(activity, sourceBitmap);
				memeRender.setTextItems(textList);
				memeRender.setStickers(stickerList);
				memeRender.setScaleFactor(memeData.scaleIndex);

				Bitmap resultBitmap = memeRender.getResultBitmap();

				if (resultBitmap != null) {
					FileOutputStream outputStream = new FileOutputStream(new File(imagePath));
					// Video frames are written at JPEG quality 90. GIF frames are written at 60
					// with the box unchecked and at 20 with it checked.
					int jpgQaulity = 90;
					if (memeData.getPresetMode() == 1) {

						if (!captionsCheck.isChecked()) {
							jpgQaulity = 60;
						} else {
							jpgQaulity = 20;
						}
					}
					Log.i("VideoRenderActivity", "addCaptions() jpgQaulity:" + jpgQaulity);

					try {
						resultBitmap.compress(Bitmap.CompressFormat.JPEG, jpgQaulity, outputStream);
						outputStream.flush();
					} finally {
						outputStream.close();
					}
					if (resultBitmap != null) {
						resultBitmap.recycle();
						resultBitmap = null;
					}

					sourceBitmap.recycle();
					sourceBitmap = null;

					// Captioning fills 25–50%: frame index 49 of 100 gives 25 + 50*100/100/4 =
					// 37%.
					int percent = 25 + (k + 1) * 100 / size / 4;
					if (percent > 50) {
						percent = 50;
					}

					final int finalPercent = percent;
					final String message = baseMessage;
					runOnUiThreadSafely(new Runnable() {
						@Override
						public void run() {
							progressDialog19.setMessage(message + " " + finalPercent + "%" + percentSuffix);
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			timeCounter += delay;
			if (timeCounter > memeData.startFrame) {
				timeCounter = memeData.startFrame;
			}
			Log.i("VideoRenderActivity", "addCaptions() timeCounter:" + timeCounter);
		}
	}

	private void showConflictDialog() {
		AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
		builder.setMessage(StringIds.keepAudioConflict).setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Merges audio into the encoded video on a new thread. At speed index 2 it uses the original
	 * file from offset lastIndex; otherwise it uses the audio already extracted by extractAudio,
	 * from offset 0.
	 */
	private void addAudio() {
		// merge audio and video

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					encoder = new FfmpegRunner();
					FfmpegRunner.OnProcessListener processListener = new FfmpegRunner.OnProcessListener() {
						@Override
						public void onComplete(int exitValue) {
							Log.i("VideoRenderActivity", "processComplete exitValue: " + exitValue);
							// On success the preview shows the merged file. On failure while still
							// rendering, the silent video is previewed with audioFailed set.
							if (exitValue == 0) {
								runOnUiThreadSafely(new Runnable() {
									@Override
									public void run() {
										progressDialog19.dismiss();
										videoPath = videoWithAudioPath;
										onRenderFinished();
										launchPreview();
									}
								});
							} else {
								if (renderState == 2) {
									runOnUiThreadSafely(new Runnable() {
										@Override
										public void run() {
											if (isDestroyed) {
												return;
											}

											progressDialog19.dismiss();
											audioFailed = true;
											onRenderFinished();
											launchPreview();
										}
									});
								}
							}
						}

						@Override
						public void onOutput(String logOutput) {
							Log.i("VideoRenderActivity", "shellOut: " + logOutput);
						}
					};

					String originalPath = memeData.filePath;
					int startTime = memeData.lastIndex;
					if (memeData.playbackSpeed != 2) {
						originalPath = newAudioPath;
						startTime = 0;
					}

					String inVideoPath = videoPath;
					String path = WorkPaths.videoMemesPath(activity);
					File directory = new File(path);
					directory.mkdirs();

					String fileName = "video" + AppUtils.timestampWithMillis() + ".mp4";
					File file = new File(path, fileName);
					videoWithAudioPath = file.getAbsolutePath();

					Log.i("VideoRenderActivity", "addAudio videoFileName:" + videoWithAudioPath);

					encoder.mergeAudio(inVideoPath, originalPath, videoWithAudioPath, startTime, processListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Extracts the audio track from the original video into a new AAC file on a new thread,
	 * passing the speed index and lastIndex. On success it posts addAudio to the UI thread; on
	 * failure the silent video is previewed.
	 */
	private void extractAudio() {
		// extract audio from original video

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					encoder = new FfmpegRunner();
					FfmpegRunner.OnProcessListener processListener = new FfmpegRunner.OnProcessListener() {
						@Override
						public void onComplete(int exitValue) {
							Log.i("VideoRenderActivity", "processComplete exitValue: " + exitValue);
							if (exitValue == 0) {
								runOnUiThreadSafely(new Runnable() {
									@Override
									public void run() {
										addAudio();
									}
								});
							} else {
								if (renderState == 2) {
									runOnUiThreadSafely(new Runnable() {
										@Override
										public void run() {
											if (isDestroyed) {
												return;
											}

											progressDialog19.dismiss();
											audioFailed = true;
											onRenderFinished();
											launchPreview();
										}
									});
								}
							}
						}

						@Override
						public void onOutput(String logOutput) {
							Log.i("VideoRenderActivity", "shellOut: " + logOutput);
						}
					};

					String originalPath = memeData.filePath;
					String path = WorkPaths.videoTrimPath(activity);
					File directory = new File(path);
					directory.mkdirs();

					int startTime = memeData.lastIndex;

					String fileName = "vgmAudioSC" + AppUtils.timestampWithMillis() + ".aac";
					File file = new File(path, fileName);
					newAudioPath = file.getAbsolutePath();

					Log.i("VideoRenderActivity", "newAudioPath:" + newAudioPath);

					int speed = memeData.playbackSpeed;
					int duration = memeData.lastIndex;
					encoder.extractAudio(originalPath, newAudioPath, speed, duration, processListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Shows the pending ad at most once, and only when both the global promo switch and this
	 * screen's flag are set.
	 */
	private void maybeShowAd() {
		if (ActivityLauncher.promoEnabled && adPending) {
			adPending = false;
			showPendingAd();
		}
	}

	private void showPendingAd() {
		removeBannerAd();
	}

	private void onRenderFinished() {
	}

	/**
	 * Fired once from onCreate for licensed launches.
	 */
	private void reportVideoRender() {
		Log.i("VideoRenderActivity", "fireReport " + "VideoRender_norm");
		AnalyticsHelper.logEvent(analytics, "VideoRender_norm");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.videoRender, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == IdResources.menuNone) {
			return true;
		} else if (item.getItemId() == IdResources.menuHelp) {
			showHelp();
			EventLogger.logEvent(activity, EventLogger.CATEGORY_RENDER_SCREEN, "button", "help");
			return true;
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (item.getItemId() == IdResources.menuMainMenu) {
			ReturnToMainDialog.showReturnDialog(activity);
			EventLogger.logEvent(activity, EventLogger.CATEGORY_RENDER_SCREEN, "button", "main menu");
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Stops a running ffmpeg job, then sets isDestroyed so pending UI runnables skip their
	 * dialogs.
	 */
	@Override
	protected void onDestroy() {
		if (isSupported && encoder != null) {
			encoder.cancel();
		}

		isDestroyed = true;
		super.onDestroy();
	}

	private void showHelp() {
		String helpText = getString(StringIds.renderHelp);
		DialogUtils.showErrorMessage(activity, helpText);
	}

	/**
	 * Warns when the chosen rate exceeds a positive sampleSize and is above 5; Undo resets the
	 * rate to sampleSize.
	 */
	private void warnFpsLimit() {
		memeData.getPresetMode();

		if (memeData.sampleSize > 0 && memeData.frameRate > memeData.sampleSize && memeData.frameRate > 5) {
			AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
			builder.setTitle(getString(StringIds.warning));
			String text = getString(StringIds.fpsWarningStart) + " " + memeData.sampleSize;
			text += getString(StringIds.fpsWarningEnd);
			builder.setMessage(text);
			AlertDialog alert = builder.create();
			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.undo), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					resetFpsToDefault();
				}
			});
			alert.show();
		}
	}

	/**
	 * Sets the rate to sampleSize, raised to at least 5, and moves the bar to match. In GIF mode,
	 * sampleSize 12 gives progress (12-5)*100/20 = 35, which maps back to 12 fps.
	 */
	private void resetFpsToDefault() {
		int fpsProgress;
		if (memeData.getPresetMode() == 0) {
			int defaultMaxFps = EditorConfig.defaultFrameRate(activity);
			int max = defaultMaxFps - 5;
			memeData.frameRate = memeData.sampleSize;

			if (memeData.frameRate < 5) {
				memeData.frameRate = 5;
			}
			fpsProgress = (memeData.frameRate - 5) * 100 / max;
		} else {
			if (memeData.frameRate > 25) {
				memeData.frameRate = 25;
			}
			memeData.frameRate = memeData.sampleSize;

			if (memeData.frameRate < 5) {
				memeData.frameRate = 5;
			}

			int max = 20;
			fpsProgress = (memeData.frameRate - 5) * 100 / max;
		}

		fpsSeekBar.setProgress(fpsProgress);
		setFpsFromProgress(fpsProgress);
	}

	/**
	 * Logs the settings, starts the render, and preloads an interstitial when the ad settings
	 * allow.
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(nextStepLayout)) {
			logMemeSettings();
			startRender();

			if (AdsSettings.hasBannerCounter(activity)) {
				AdLoader.loadInterstitial(activity);
			}
			EventLogger.logEvent(activity, EventLogger.CATEGORY_RENDER_SCREEN, "button", "next step");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A render that finished while the activity was paused opens its preview now.
		if (isSupported) {
			isVisible = true;
			if (showPending) {
				launchPreview();
			} else if (FlagChecker.isFlagSet(activity)) {
				ActivityLauncher.handlePending(activity);
			}
		}

		maybeShowAd();
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (isSupported) {
			isVisible = false;
		}
	}

	/**
	 * Rebuilds trimOffset from the two boxes: 1 for reverse, 2 for forward then reverse, 0 for
	 * neither. Any reverse mode switches off keep audio.
	 */
	private void onReverseChanged() {
		if (reverseOneCheck.isChecked()) {
			memeData.trimOffset = 1;
		} else if (reverseTwoCheck.isChecked()) {
			memeData.trimOffset = 2;
		} else {
			memeData.trimOffset = 0;
		}

		Log.i("VideoRenderActivity", " memeData.reverse:" + memeData.trimOffset);
		if (keepAudioCheck.isChecked() && memeData.trimOffset > 0) {
			keepAudioCheck.setChecked(false);
			memeData.useHighRes = false;
			showConflictDialog();
		}
	}

	/**
	 * Runs on the UI thread after video encoding. With keep audio on and a known source file, it
	 * extracts audio first when speed is not index 2, otherwise merges directly; without a source
	 * file, it previews the silent video with audioFailed set.
	 */
	private void onFramesRendered() {
		if (memeData.useHighRes) {
			if (memeData.filePath != null) {
				progressDialog19.setMessage(getString(StringIds.addingAudio) + percentSuffix);
				if (memeData.playbackSpeed != 2) {
					extractAudio();
				} else {
					addAudio();
				}
			} else {
				progressDialog19.dismiss();
				audioFailed = true;
				onRenderFinished();
				launchPreview();
			}
		} else {
			progressDialog19.dismiss();
			onRenderFinished();
			launchPreview();
		}
	}

	/**
	 * Ticker state for makeVideo: renderPercent is the number the ticker shows next, and
	 * tickerActive is read by the frame callback, the ticker thread and the UI runnables.
	 */
	private int renderPercent = 91;
	private boolean tickerActive = false;
	private int lastPercent = 50;
	private long lastUpdateTime = 0;
}
