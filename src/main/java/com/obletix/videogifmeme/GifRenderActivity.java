/*
 * Renders a trimmed clip into either an MP4 (mode 0) or an animated GIF (mode 1), after the user
 * picks frame rate, speed, repetition count and reverse mode. The seek bars and check boxes write
 * straight into the shared EditorConfig (memeData), and those values drive the render. Pressing
 * next step runs the pipeline on one worker thread: extractFrames samples the trimmed PNG frames
 * (0–25%), prepareFrames lists them, and addCaptions2 draws overlays into JPEGs (25–50%).
 * prepareFrames then applies reverse and repetition and calls makeVideo2 (FfmpegRunner) or
 * makeGif2 (GifEncoder) for 50–100%, and openPreview follows. The volatile renderState is polled
 * by every stage so the dialog's Cancel button can stop the work.
 */
package com.obletix.videogifmeme;

import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MemeRenderer;
import app.editor.MenuRes;
import app.editor.ReturnToMainDialog;
import app.editor.StringIds;
import app.editor.WorkPaths;

import app.color.store.EditorConfig;
import app.color.store.Layer;
import app.color.store.Offset;
import app.color.store.OverlayElement;

import app.prefs.ActivityLauncher;
import app.prefs.AdsSettings;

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

import app.analytics2.AnalyticsHelper;
import app.border.ui.DialogUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.EventLogger;
import app.util.FileHelper;
import app.util.FloatUtils;
import app.util.FlagChecker;
import app.util.LicenseChecker;

import ffmpeg.FfmpegRunner;
import gif.GifEncoder;
import ads.AdLoader;

/**
 * Also handles clicks on the next-step layout, and uses the banner support of its parent activity,
 * set up in bindViews and removed by retryRender.
 */
public class GifRenderActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

	/**
	 * Set from FlagChecker in onCreate; resumePendingRender consumes it once, when promotions are
	 * enabled.
	 */
	private boolean storagePermitted = false;

	private LinearLayout nextStepLayout;
	/**
	 * License result; when false, onCreate returns before any view is bound, so the lifecycle
	 * methods guard their work on it.
	 */
	private boolean isSupported;
	private TextView fpsText;

	private SeekBar fpsSeekBar;

	private TextView speedText;

	private SeekBar speedSeekBar;
	private AppCompatCheckBox reverseCheckBox;
	private AppCompatCheckBox reverseAltCheckBox;

	/**
	 * Only created by makeVideo2, so GIF runs leave it null and every cancel path null-checks it.
	 */
	private FfmpegRunner encoder;
	private Activity activity;
	private ProgressDialog progressDialog7;
	private String tempDir;
	private String fileSuffix;
	/**
	 * Every work frame is named framePrefix + "image-" + a 4-digit number + extension, so one
	 * timestamped prefix groups the frames of one run.
	 */
	private String framePrefix;
	/**
	 * First an estimate from duration and frame rate, then the number of PNG frames actually
	 * found, then grown by reverse and repetition; it is the divisor of every progress percentage.
	 */
	private int frameCount;
	private String videoPath;
	/**
	 * openPreview only launches while this is true; otherwise it sets pendingStartFlag, and
	 * onResume retries the launch.
	 */
	private boolean isResumedFlag = false;
	private boolean pendingStartFlag = false;
	/**
	 * Appended to every progress message; reset to empty at the start of each render.
	 */
	private String progressSuffix = "";
	private volatile int renderState = 0; //0 init, 1 extract frames, 2 creating gif/video
	private TextView repetitionText;
	private SeekBar repetitionSeekBar;
	private EditorConfig memeData;
	private FirebaseAnalytics analytics;
	/**
	 * Read from the intent; selects render source 2 instead of 1 for the preview, and the "tenor"
	 * analytics screen name.
	 */
	private boolean isTenorStart = false;

	/**
	 * File name prefix of the trimmed source PNGs in gifTrimPath, joined with a 4-digit index and
	 * ".png".
	 */
	private String trimPrefix = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = AnalyticsHelper.getAnalytics(this);

		applyFullScreen();
		this.activity = this;
		this.isDestroyed = false;

		// Without a license only an error is shown and onCreate returns early, leaving the views
		// unbound and memeData null.
		isSupported = LicenseChecker.isLicensed();
		if (!isSupported) {
			LicenseChecker.showLicenseError(activity);
			return;
		}

		setContentView(LayoutIds.gifRender);

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarColor)));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		Intent intent = getIntent();
		// The launching intent must carry extras; the calls below read from them without a null
		// check.
		Bundle extras = intent.getExtras();
		trimPrefix = extras.getString("EXTRA_PREFIX");
		Log.i("GifRenderActivity", "trimPrefix:" + trimPrefix);

		isTenorStart = getIntent().getExtras().getBoolean("EXTRA_TENOR_START", false);

		// The same EditorConfig instance is read and modified by every control and render stage
		// here.
		memeData = EditorConfig.getInstance(false);

		// Mode 0 is video and mode 1 is GIF throughout the class.
		if (memeData.getPresetMode() == 0) {
			setTitle(getString(StringIds.titleVideo));
		} else {
			setTitle(getString(StringIds.titleGif));
		}

		checkStoragePermission();

		// Views must be bound before the restore calls, which set seek bar progress and label
		// text.
		bindViews();

		// Clamps the stored frame rate first, then moves each control to match the stored values.
		restoreFpsProgress();
		restoreSpeedProgress();
		restoreRepetitionProgress();
		restoreReverseChecks();

		reportScreenEvent();
	}

	/**
	 * Runs on the worker thread after prepareFrames has listed the PNG frames. For each frame it
	 * decodes the bitmap and keeps the overlay elements and layers whose Offset window contains
	 * the current timeline time. It renders them with MemeRenderer and writes a JPEG named
	 * framePrefix + image-NNNN.jpg. framePaths is then replaced by the JPEG list. A frame whose
	 * render returns null or throws is only logged and left out, so the new list can be shorter
	 * than the old one.
	 */
	private void addCaptions2() {
		int numberOfFrames = framePaths.size();

		String title = getString(StringIds.progressVideo);
		if (memeData.getPresetMode() == 1) {
			title = getString(StringIds.progressGif);
		}

		Bitmap resizedBitmap;

		double fps = frameRate;
		// frameRate is the sampling rate set in extractFrames, so each frame advances the timeline
		// by 1000/frameRate ms; for example, 20 fps gives 50 ms per frame.
		double fpsTimeMillis = ((double) 1000.0) / fps;

		double timeCounter = 0;
		int duration = memeData.startFrame;

		ArrayList<String> outputList = new ArrayList<String>();
		for (int i = 0; i < numberOfFrames; i++) {
			// Cancelling sets renderState to 0, after which the remaining frames are skipped
			// without being decoded.
			if (renderState == 2) {
				try {
					String framePath = framePaths.get(i);
					int frameNumber = i + 1;
					String frameNumberPad = AppUtils.zeroPad4(frameNumber);
					String outputImage = framePrefix + "image-" + frameNumberPad + ".jpg";

					resizedBitmap = BitmapFactory.decodeFile(framePath);

					ArrayList<OverlayElement> overlayElements = new ArrayList<OverlayElement>();
					int enabledTextItemCount = memeData.undoStack.size();
					// An overlay element is kept for this frame when FloatUtils.isBetween, called
					// with its start, end, the current time and 1.0, returns true.
					for (int a = 0; a < enabledTextItemCount; a++) {
						OverlayElement overlayElement = (OverlayElement) memeData.undoStack.get(a);
						Offset offset = overlayElement.padding;
						if (FloatUtils.isBetween(offset.start, offset.end, timeCounter, 1.0)) {
							overlayElements.add(overlayElement);
						}
					}

					ArrayList<Layer> stickerLayers = new ArrayList<Layer>();
					int enabledTextCount = memeData.cachedLayers.size();
					for (int a = 0; a < enabledTextCount; a++) {
						Layer layer = (Layer) memeData.cachedLayers.get(a);
						Offset offset = layer.adjustments;
						if (FloatUtils.isBetween(offset.start, offset.end, timeCounter, 1.0)) {
							stickerLayers.add(layer);
						}
					}

					MemeRenderer memeRenderer = new MemeRenderer(activity, resizedBitmap);
					memeRenderer.setTextItems(overlayElements);
					memeRenderer.setStickers(stickerLayers);
					memeRenderer.setScaleFactor(memeData.scaleIndex);
					Bitmap processedBitmap = memeRenderer.getResultBitmap();

					if(processedBitmap != null) {
						FileOutputStream fos = new FileOutputStream(new File(outputImage));

						// Video frames use quality 90; GIF frames use 60, or 20 when the quality
						// box is checked.
						int jpgQaulity = 90; //video
						if (memeData.getPresetMode() == 1) {
							if (!jpgQualityCheckBox.isChecked()) {
								jpgQaulity = 60; //gif
							} else {
								jpgQaulity = 20; //gif
							}
						}

						Log.i("GifRenderActivity", "addCaptions() jpgQaulity: " + jpgQaulity);
						// The finally block closes the stream even if compress throws; that
						// exception then reaches the outer catch and the frame is dropped.
						try {
							processedBitmap.compress(Bitmap.CompressFormat.JPEG, jpgQaulity, fos);

							fos.flush();
						} finally {
							fos.close();
						}

						processedBitmap.recycle();
						resizedBitmap.recycle();

						outputList.add(outputImage);
						final String labelCopy = title;
						// Integer math maps caption progress onto 25–50%; frame 10 of 40 gives 25
						// + 1000/40/4 = 25 + 6 = 31.
						int percentTmp = (25 + frameNumber * 100 / numberOfFrames / 4);
						if (percentTmp > 50) {
							percentTmp = 50;
						}
						Log.i("GifRenderActivity", "addCaptions() percent:" + percentTmp);

						final int percentCopy = percentTmp;
						// Dialog text must be set on the UI thread, so each update is posted from
						// this worker thread.
						runOnUiThreadSafely(new Runnable() {
							@Override
							public void run() {
								progressDialog7.setMessage(labelCopy + " " + percentCopy + "%" + progressSuffix);
							}
						});
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// memeData.startFrame serves as the clip length in milliseconds here, so the
				// timeline time stops at the end of the clip.
				timeCounter = timeCounter + fpsTimeMillis;
				if (timeCounter > memeData.startFrame) {
					timeCounter = memeData.startFrame;
				}
				Log.i("GifRenderActivity", "addCaptions() timeCounter:" + timeCounter);
			}
		}
		// Later stages (reverse, repetition, encoders) read these captioned JPEGs, not the
		// original PNGs.
		framePaths = outputList;
	}

	/**
	 * Shared by all three seek bars. Only user drags are applied, because the restore methods call
	 * the apply methods themselves, and the fps warning is checked once the fps bar is released.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.equals(fpsSeekBar)) {
				showFpsWarning();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				if (seekBar.equals(fpsSeekBar)) {
					applyFpsProgress(progress);
				} else if (seekBar.equals(speedSeekBar)) {
					applySpeedProgress(progress);
				} else if (seekBar.equals(repetitionSeekBar)) {
					applyRepetitionProgress(progress);
				}
			}
		}
	};

	/**
	 * Maps progress 0–100 linearly onto 5–defaultFrameRate fps for video, or 5–25 fps for GIF, and
	 * stores the result in memeData.frameRate; GIF progress 50 gives 5 + 50*20/100.0 = 15 fps.
	 */
	private void applyFpsProgress(int progress) {
			int fps = 0;

		if(memeData.getPresetMode() ==0){ //video
			fps = (int) Math.round(5 + progress * (EditorConfig.defaultFrameRate(activity) - 5) / 100.0);
		}
		else{
			fps = (int) Math.round(5 + progress * (25 - 5) / 100.0);
		}

		memeData.frameRate = fps;
		fpsText.setText(fps + " FPS");
	}

	private void applyRepetitionProgress(int progress) {
		// Integer division gives 0–5 extra repetitions; progress 39 gives 195/100 = 1.
		int repetition = progress * 5 / 100;
		memeData.trimLength = repetition;
		String label = getString(StringIds.repetitionPlural);
		if (repetition == 1) {
			label = getString(StringIds.repetitionSingular);
		}
		repetitionText.setText(repetition + " " + label);
	}

	private void applySpeedProgress(int progress) {
		// Gives a speed index from 0 to 4 that selects the sampling and output rates during
		// rendering; progress 60 gives 240/100 = 2, and only progress 100 reaches 4.
		int speed = progress * 4 / 100;
		memeData.playbackSpeed = speed;
		String speedString = memeData.getSpeedLabel();
		speedText.setText(speedString);
	}

	/**
	 * Last video progress computed by the ffmpeg callback; it starts at 50 because encoding begins
	 * at 50%.
	 */
	private int lastPercent = 50;
	/**
	 * Visible only in GIF mode; checked selects JPEG quality 20 for the captioned frames,
	 * unchecked selects 60.
	 */
	private AppCompatCheckBox jpgQualityCheckBox;

	/**
	 * Warns when a positive sampleSize is known and the chosen frame rate is above both it and 5.
	 * Continue keeps the rate, and No calls resetFpsToMax to lower it to sampleSize. The video and
	 * GIF branches build the same dialog.
	 */
	private void showFpsWarning() {

		if (memeData.getPresetMode() == 0) {

		if (memeData.sampleSize > 0 && memeData.frameRate > memeData.sampleSize && memeData.frameRate > 5) {
			AlertDialog.Builder dialogBuilder = DialogUtils.createDialogBuilder(activity);
			dialogBuilder.setTitle(getString(StringIds.titleWarning));
			dialogBuilder.setMessage(getString(StringIds.warningPrefix) + " " + memeData.sampleSize
					+ getString(StringIds.warningSuffix));

			AlertDialog warningDialog = dialogBuilder.create();

			warningDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.buttonContinue), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			warningDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.buttonNo), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					resetFpsToMax();
				}
			});
			warningDialog.show();
		}

		}
		else{
			if (memeData.sampleSize > 0 && memeData.frameRate > memeData.sampleSize && memeData.frameRate > 5) {

				AlertDialog.Builder dialogBuilder = DialogUtils.createDialogBuilder(activity);
				dialogBuilder.setTitle(getString(StringIds.titleWarning));
				dialogBuilder.setMessage(getString(StringIds.warningPrefix) + " " +memeData.sampleSize + getString(StringIds.warningSuffix));

				AlertDialog warningDialog = dialogBuilder.create();

				warningDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.buttonContinue), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
				});
				warningDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.buttonNo), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						resetFpsToMax();
					}
				});
				warningDialog.show();
			}
		}


	}

	@Override
	protected void onResume() {
		super.onResume();

		// A preview deferred while paused is launched now; otherwise, when FlagChecker's flag is
		// set, ActivityLauncher handles its pending work.
		if(isSupported) {
			isResumedFlag = true;

			if (pendingStartFlag) {
				openPreview();
			} else if (FlagChecker.isFlagSet(activity)) {
				ActivityLauncher.handlePending(activity);
			}
		}

		// Runs even without a license, outside the check above.
		resumePendingRender();
	}

	/**
	 * storagePermitted is cleared before retryRender, so this acts at most once per flag set in
	 * onCreate.
	 */
	private void resumePendingRender() {
		if (ActivityLauncher.promoEnabled && storagePermitted) {
			storagePermitted = false;
			retryRender();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(isSupported) {
			// With the flag cleared, a render that finishes in the background makes openPreview
			// defer instead of launching.
			isResumedFlag = false;
		}
	}

	/**
	 * Logs the chosen settings as analytics events; any exception is only printed, so logging
	 * cannot stop the render that follows.
	 */
	private void saveMemeSettings() {
		try {
			String category = EventLogger.VIDEO_CATEGORY;
			if (memeData.getPresetMode() == 1) {
				category = EventLogger.GIF_CATEGORY;
			}

			EventLogger.log(activity, category, "fps", "" + memeData.frameRate);
			EventLogger.log(activity, category, "speed", "" + memeData.playbackSpeed);
			EventLogger.log(activity, category, "repetition", "" + memeData.trimLength);
			EventLogger.log(activity, category, "reverse", "" + memeData.trimOffset);
			EventLogger.log(activity, category, "keep audio", "" + memeData.useHighRes);

				if (memeData.getPresetMode() == 1) {
				EventLogger.log(activity, category, "jpgQuality", "" + memeData.stepSize);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * First pipeline stage. It sets renderState to 1, shows a progress dialog with a Cancel
	 * button, and starts the worker thread. That thread copies source frames into the HQ frames
	 * folder, either all of them or sampled at the target rate, then calls prepareFrames. The
	 * method itself returns at once.
	 */
	private void extractFrames() {
		renderState = 1;
		// Estimated frame count from clip length in ms and fps; 4000 ms at 15 fps gives 4000/10 =
		// 400, *15 = 6000, /100 = 60.
		frameCount = (memeData.startFrame / 10) * memeData.frameRate / 100;

		String title = getString(StringIds.progressVideo);
		if(memeData.getPresetMode() == 1) {
			title = getString(StringIds.progressGif);
		}

		progressSuffix = "";
		progressDialog7 = DialogUtils.createProgressDialog(activity);
		progressDialog7.setTitle(getString(StringIds.progressTitle));
		progressDialog7.setMessage(title + " " + 0 + "%" + progressSuffix);
		// Not cancelable by back or outside touch; the Cancel button below is the user's way to
		// stop.
		progressDialog7.setCancelable(false);
		progressDialog7.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.buttonCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Log.i("GifRenderActivity", "onClick cancel");
				// Stops ffmpeg if a video encode is running, then sets renderState to 0, which
				// every worker loop polls before doing more work.
				if (renderState > 0 && encoder != null) {
					encoder.cancel();
				}

				renderState = 0;
				progressDialog7.dismiss();
			}
		});
		progressDialog7.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				Log.i("GifRenderActivity", "progressDialog onCancel");
				if (renderState > 0 && encoder != null) {
					encoder.cancel();
				}

				renderState = 0;
			}
		});
		progressDialog7.show();

		final String labelCopy = title;

		Thread encoderThread = new Thread(new Runnable() {

			public void run() {

				tempDir = WorkPaths.framesHQPath(activity);
				File tmpDir = new File(tempDir);
				// Emptied before each run; a delete failure is only logged, and new files carry a
				// fresh timestamp prefix anyway.
				tmpDir.mkdirs();

				try {
					FileHelper.deleteContents(tmpDir);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// UNIQUE ID
				fileSuffix = AppUtils.timestampWithMillis();
				// File PREFIX
				framePrefix = tempDir + fileSuffix;
				try {
					int frameNumber = 0;

					// Speed index sets how densely the source is sampled, and makeGif2/makeVideo2
					// set the playback rate. At 10 fps: speed 0 samples 20 fps and plays 5 (4×
					// slower); speed 1 samples 10 and plays 5 (2× slower); speed 2 samples and
					// plays 10; speed 3 samples 5 and plays 10 (2× faster); speed 4 samples 2.5
					// and plays 10 (4× faster).
					frameRate = memeData.frameRate;
					if(memeData.playbackSpeed == 0) {
						frameRate = frameRate * 2;
					} else if(memeData.playbackSpeed == 1) {
						frameRate = frameRate * 1;
					} else if(memeData.playbackSpeed == 3) {
						frameRate = frameRate / 2;
					} else if(memeData.playbackSpeed == 4) {
						frameRate = frameRate / 4;
					}

					// When sampleSize, compared here as a frame rate, is within 0.2 of the
					// sampling rate, every one of the offsetX trimmed frames is copied in order;
					// otherwise frames are picked by time.
					if (Math.abs(memeData.sampleSize - frameRate) <= 0.2) {
						// COPY ALL FRAMES
						for (int i = 1; i <= memeData.offsetX; i++) {
							// START
							frameNumber++;

							// IMAGE FILE NAME
							String tempDir = WorkPaths.gifTrimPath(activity);
							String frameNumberInit = AppUtils.zeroPad4(i);

							String fileNameInit = trimPrefix + frameNumberInit + ".png";
							String imagePathInit = tempDir;
							File inputFile = new File(imagePathInit, fileNameInit);

							String outputImage = framePrefix + "image-" + AppUtils.zeroPad4(frameNumber) + ".png";
							FileHelper.copyFile(inputFile, new File(outputImage));

							// Copy progress covers 0–25%; frame 30 of 60 gives 3000/60/4 = 12.
							int percentTmp = frameNumber * 100 / frameCount / 4;
							if (percentTmp > 25) {
								percentTmp = 25;
							}
							Log.i("GifRenderActivity", "getFrames() percent:" + percentTmp);

							final int percentCopy = percentTmp;
							runOnUiThreadSafely(new Runnable() {
								@Override
								public void run() {
									progressDialog7.setMessage(labelCopy + " " + percentCopy + "%" + progressSuffix);
								}
							});
							// END
						}
					} else {
						// COPY SELECTED FRAMES USING INTERVAL
						int previousValue = 0;
						int newValueBy10 = 0;

						// offsetY is the ms step between source frames and newValueBy10 the ms
						// step of the new rate. Each sampled time i maps to source index i/offsetY
						// + 1; with offsetY 40 and 10 fps (step 100), times 0, 100, 200 and 300
						// pick source frames 1, 3, 6 and 8.
						previousValue = memeData.offsetY;

						int newValue10 = Math.round(1000f / frameRate);
						newValueBy10 = newValue10;

						Log.i("FPSV", "originalDelay: " + previousValue);
						Log.i("FPSV", "newDelay: " + newValueBy10);

						int frameNumberTemp = 0;
						int i10 = 0;
						for (int i = 0; i <= memeData.startFrame; i = i + newValueBy10) {
							// START
							frameNumber++;
							frameNumberTemp = frameNumber;
							i10 = (i / previousValue) + 1;

							String tempDir = WorkPaths.gifTrimPath(activity);
							String frameNumberInit = AppUtils.zeroPad4(i10);
							String fileNameInit = trimPrefix + frameNumberInit + ".png";

							String imagePathInit = tempDir;
							File inputFile = new File(imagePathInit, fileNameInit);

							String tmpFrameNumber = AppUtils.zeroPad4(frameNumberTemp);
							String outputImage = framePrefix + "image-" + tmpFrameNumber + ".png";
							File outputFile = new File(outputImage);

							// A missing source is only logged, but its output number is still
							// used, and prepareFrames stops listing at the first missing number.
							if (inputFile.exists()) {
								FileHelper.copyFile(inputFile, outputFile);
							} else {
								Log.i("GifRenderActivity", "doesn't exitst:" + fileNameInit);
							}

							int percentTmp = frameNumberTemp * 100 / frameCount / 4;
							if (percentTmp > 25) {
								percentTmp = 25;
							}
							Log.i("GifRenderActivity", "getFrames() percent:" + percentTmp);

							final int percentCopy = percentTmp;
							runOnUiThreadSafely(new Runnable() {
								@Override
								public void run() {
									progressDialog7.setMessage(labelCopy + " " + percentCopy + "%" + progressSuffix);
								}
							});
							// END
						}
						Log.i("GifRenderActivity", "numberOfFrames:      " + memeData.offsetX);
						Log.i("GifRenderActivity", "originalFrameNumber: " + i10);
					}
					// Runs on this same worker thread, so all later stages are sequential here;
					// exceptions they throw other than IOException are caught below.
					prepareFrames();
				} catch (Exception ex) {
					// Any failure while copying dismisses the progress dialog and shows an error,
					// with a different message in GIF mode.
					ex.printStackTrace();

					runOnUiThreadSafely(new Runnable() {
						@Override
						public void run() {
							progressDialog7.dismiss();
							AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
							String errorMessage = getString(StringIds.errorMessage);

							if (memeData.getPresetMode() == 1) {
								errorMessage = getString(StringIds.errorMessageJpg);
							}

							builder.setMessage(errorMessage).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder.create().show();
						}
					});
				}
			}
		});
		encoderThread.start();
	}

	/**
	 * Resets renderState and pending state. When resumed, it opens VideoPreViewActivity with the
	 * video or GIF path for the current mode, and render source 2 for a Tenor start, otherwise 1;
	 * when paused, it only marks the launch as pending for onResume.
	 */
	private void openPreview() {
		pendingStartFlag = false;
		renderState = 0;
		if (isResumedFlag) {
			Intent tmpIntent = new Intent(GifRenderActivity.this, VideoPreViewActivity.class);

			if (memeData.getPresetMode() == 0) {
				tmpIntent.putExtra("EXTRA_FILEPATH", videoPath);
			} else {
				tmpIntent.putExtra("EXTRA_FILEPATH", gifPath);
			}

			if(isTenorStart) {
				tmpIntent.putExtra("EXTRA_RENDER_SOURCE", 2);
			}
			else {
				tmpIntent.putExtra("EXTRA_RENDER_SOURCE", 1);
			}
			ActivityLauncher.launch(activity, tmpIntent, ActivityLauncher.MediaRenderSource.MEDIA_RENDER);
		} else {
			pendingStartFlag = true;
		}
	}

	private String gifPath;
	/**
	 * Float so that dividing the frame rate by 2 or 4 keeps fractions; 10 fps at speed 4 gives
	 * 2.5.
	 */
	private float frameRate;
	private ArrayList<String> framePaths;
	private float outputFps;

	/**
	 * trimOffset 1 checks the reverse box and 2 the forward-and-reverse box, so at most one is
	 * checked; any other value leaves both clear.
	 */
	private void restoreReverseChecks() {
		reverseCheckBox.setChecked(false);
		reverseAltCheckBox.setChecked(false);
		if (memeData.trimOffset == 1) {
			reverseCheckBox.setChecked(true);
		} else if (memeData.trimOffset == 2) {
			reverseAltCheckBox.setChecked(true);
		}
	}

	/**
	 * Inverse of applyFpsProgress. GIF mode first caps the rate at 25, then 15 fps gives (15 -
	 * 5)*100/20 = 50. applyFpsProgress then recomputes the rate from that progress and stores it.
	 */
	private void restoreFpsProgress() {
		int values = 0;
		int fps = 0;

		memeData.clampFrameRate(activity);

		if (memeData.getPresetMode() == 0) {
			values = EditorConfig.defaultFrameRate(activity) - 5;
			fps = memeData.frameRate - 5;
			values = fps * 100 / values;
		} else {
			if(memeData.frameRate > 25) {
				memeData.frameRate = 25;
			}

			values = memeData.frameRate - 5;
			values = values * 100 / 20;
		}

		fpsSeekBar.setProgress(values);
		applyFpsProgress(values);
	}

	private void restoreRepetitionProgress() {
		int reps = memeData.trimLength;
		// Inverse of applyRepetitionProgress: 2 repetitions give progress 40, which maps back to
		// 40*5/100 = 2.
		int repetition = reps * 100 / 5;
		repetitionSeekBar.setProgress(repetition);
		applyRepetitionProgress(repetition);
	}

	private void restoreSpeedProgress() {
		int speed = memeData.playbackSpeed;
		// Inverse of applySpeedProgress: speed 3 gives progress 75, which maps back to 75*4/100 =
		// 3.
		int spd = speed * 100 / 4;
		speedSeekBar.setProgress(spd);
		applySpeedProgress(spd);
	}

	private void checkStoragePermission() {
		storagePermitted = FlagChecker.isFlagSet(activity);
	}

	/**
	 * Must run after memeData is loaded, because the quality box is hidden in video mode.
	 */
	private void bindViews() {
		nextStepLayout = (LinearLayout) findViewById(IdResources.nextStep);
		nextStepLayout.setOnClickListener(this);

		fpsText = (TextView) findViewById(IdResources.fpsText);
		fpsSeekBar = (SeekBar) findViewById(IdResources.fpsSeekBar);
		fpsSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		speedText = (TextView) findViewById(IdResources.speedText);
		speedSeekBar = (SeekBar) findViewById(IdResources.speedSeekBar);
		speedSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		repetitionText = (TextView) findViewById(IdResources.repetitionText);
		repetitionSeekBar = (SeekBar) findViewById(IdResources.repetitionSeekBar);
		repetitionSeekBar.setOnSeekBarChangeListener(seekBarChangeListener);

		reverseCheckBox = (AppCompatCheckBox) findViewById(IdResources.reverseCheckBox);
		reverseAltCheckBox = (AppCompatCheckBox) findViewById(IdResources.forwardReverseCheckBox);
		jpgQualityCheckBox = (AppCompatCheckBox) findViewById(IdResources.jpgQualityCheckBox);

		// Only unchecking warns; the warning's No button re-checks the box, which calls back with
		// true and so does not warn again.
		jpgQualityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(!isChecked) {
					showQualityWarning();
				}
			}
		});

		if (memeData.getPresetMode() == 0) {
			jpgQualityCheckBox.setVisibility(View.GONE);
		} else {
			jpgQualityCheckBox.setVisibility(View.VISIBLE);
		}

		// Click listeners rather than check-change listeners keep the two reverse boxes mutually
		// exclusive only for user taps, so setChecked in restoreReverseChecks does not rewrite
		// trimOffset.
		reverseCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (reverseCheckBox.isChecked()) {
					reverseAltCheckBox.setChecked(false);
				}
				updateReverseFromChecks();
			}
		});

		reverseAltCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (reverseAltCheckBox.isChecked()) {
					reverseCheckBox.setChecked(false);
				}
				updateReverseFromChecks();
			}
		});

		initBannerHelper();
	}


	/**
	 * Final GIF stage. It encodes framePaths in list order into gifMemesPath/gif<timestamp>.gif
	 * with GifEncoder, at quality 10 and repeat 0. Each frame's delay comes from the output rate;
	 * 15 fps at speed 1 gives 7.5 fps and round(1000/7.5) = 133 ms.
	 */
	private void makeGif2() {
		Log.i("GifRenderActivity", "makeGif() START");

		outputFps = memeData.frameRate;
		int currentSpeed = memeData.playbackSpeed;
		// Speeds 0 and 1 halve the playback rate, and every other speed keeps the chosen rate; see
		// the sampling rates in extractFrames.
		if (currentSpeed == 0) {
			outputFps = memeData.frameRate / 2f;
		} else if (currentSpeed == 1) {
			outputFps = memeData.frameRate / 2f;
		} else if (currentSpeed == 3) {
			outputFps = memeData.frameRate;
		} else if (currentSpeed == 4) {
			outputFps = memeData.frameRate;
		}

		int delay = Math.round(1000f / outputFps);

		FileOutputStream fos = null;
		try {
			String tempDir = WorkPaths.gifMemesPath(activity);
			File parentDir = new File(tempDir);
			parentDir.mkdirs();

			String uniqueFileName = "gif" + AppUtils.timestampWithMillis() + ".gif";
			File outFile = new File(parentDir, uniqueFileName);
			gifPath = outFile.getAbsolutePath();

			fos = new FileOutputStream(outFile);
			GifEncoder gifEncoder = new GifEncoder();
			gifEncoder.setQuality(10);
			gifEncoder.setDelay(delay);
			gifEncoder.setRepeat(0);

			gifEncoder.start(fos);

			int size = framePaths.size();
			for (int i = 0; i < size; i++) {
				if (renderState == 2) {
					Bitmap resizedBitmap = BitmapFactory.decodeFile(framePaths.get(i));
					gifEncoder.addFrame(resizedBitmap);

					// GIF progress covers 50–100%; frame index 30 of 60 gives 50 + 3000/60/2 = 75.
					int percentTmp = (50 + i * 100 / frameCount / 2);
					if (percentTmp >= 100) {
						percentTmp = 100;
					}

					final int percentCopy = percentTmp;
					runOnUiThreadSafely(new Runnable() {
						@Override
						public void run() {
							progressDialog7.setMessage(getString(StringIds.progressGif) + " " + percentCopy + "%" + progressSuffix);
						}
					});
				}
			}

			// The GIF is only finished if the render was not cancelled.
			if (renderState == 2) {
				gifEncoder.finish();
			}

		} catch (Exception ex) {
			// A failure stops the render and closes the dialog without an error message or
			// preview.
			ex.printStackTrace();
			renderState = 0;
			runOnUiThreadSafely(new Runnable() {
				@Override
				public void run() {
					progressDialog7.dismiss();
				}
			});
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Still 2 only when neither a cancel nor an exception happened, so only a completed GIF is
		// previewed.
		if (renderState == 2) {
			runOnUiThreadSafely(new Runnable() {
				@Override
				public void run() {
					progressDialog7.dismiss();
					openPreview();
				}
			});
		}
		renderState = 0;
		Log.i("GifRenderActivity", "makeGif() END");
	}

	/**
	 * Set in onDestroy; the ffmpeg failure callback checks it before building a dialog, since it
	 * can arrive after the activity is gone.
	 */
	private boolean isDestroyed = false;

	/**
	 * Final video stage. It passes ffmpeg a numbered input pattern under framePrefix and an output
	 * at videoMemesPath/video<timestamp>.mp4. Exit code 0 opens the preview. A non-zero code shows
	 * an error only while renderState is still 2, so a user cancel, which sets it to 0 and kills
	 * the process, stays silent.
	 */
	private void makeVideo2() {
		Log.i("GifRenderActivity", "makeVideo()");

		String tempDir = WorkPaths.videoMemesPath(activity);
		File parentDir = new File(tempDir);
		parentDir.mkdirs();

		String uniqueFileName = "video" + AppUtils.timestampWithMillis() + ".mp4";
		File outFile = new File(parentDir, uniqueFileName);
		videoPath = outFile.getAbsolutePath();

		Log.i("GifRenderActivity", "videoFileName:" + videoPath);
		String inputStr = framePrefix + "image-%4d.jpg";

		try {
			// Resets the progress timer state left from a previous run.
			lastTickMillis = System.currentTimeMillis();
			progressTimerRunning = false;
			lastPercent = 50;

			encoder = new FfmpegRunner();
			FfmpegRunner.ProcessListener mediaRunnerListener = new FfmpegRunner.ProcessListener() {

				@Override
				public void onProcessComplete(int exitValue) {
					Log.i("GifRenderActivity", "processComplete exitValue: " + exitValue);

					progressTimerRunning = false;

					if (exitValue == 0) { //ok
						runOnUiThreadSafely(new Runnable() {
							@Override
							public void run() {
								progressDialog7.dismiss();
								openPreview();
							}
						});
					} else { //error creating video
						if (renderState == 2) {
							runOnUiThreadSafely(new Runnable() {
								@Override
								public void run() {
									if (!isDestroyed) {
										progressDialog7.dismiss();
										AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
										String errorMessage = getString(StringIds.errorMessage);

										if (memeData.getPresetMode() == 1) {
											errorMessage = getString(StringIds.errorMessageJpg);
										}

										builder.setMessage(errorMessage).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
										builder.create().show();
									}
								}
							});
						}
					}
				}

				@Override
				public void onShellOutput(String shellOut) {
					Log.i("GifRenderActivity", "shellOut: " + shellOut);
				}
			};

			// Maps ffmpeg's frame count onto 50–90%; frame 30 of 60 gives 50 + 2400/60/2 = 70.
			// Once 90% is reached, or fewer than 5 frames remain, a timer thread takes over and
			// shows 91, 92 and so on, one step every 5 seconds up to 100, until the process
			// completes.
			final FfmpegRunner.ProgressCallback progressListener = new FfmpegRunner.ProgressCallback() {
				@Override
				public void onProgress(int frame, double bitrate) {

					int percentTmp = (50 + frame * 80 / frameCount / 2);
					if (percentTmp >= 90) {
						percentTmp = 90;
					}

					lastPercent = percentTmp;

					Log.i("GifRenderActivity", "frame:" + frame + "/" + frameCount);
					Log.i("GifRenderActivity", "lastPercent:" + lastPercent);

					// True from 90% on; direct updates stop and the timer thread drives the text
					// instead.
					final boolean skipJustOnce = lastPercent >= 90;

					if (!progressTimerRunning && !skipJustOnce) {
						runOnUiThreadSafely(new Runnable() {
							@Override
							public void run() {
								if (!progressTimerRunning) {
									int percentCopy = lastPercent;
									if (percentCopy > 90) {
										percentCopy = 90;
									}
									progressDialog7.setMessage(getString(StringIds.progressVideo) + " " + percentCopy + "%" + progressSuffix);
									long currentTimeMillis = System.currentTimeMillis();
									long timeLapsedMillis = currentTimeMillis - lastTickMillis;
									lastTickMillis = currentTimeMillis;
								}
							}
						});
					}

					int diffFrames = (frameCount - frame);
					// The flag is set before the thread starts, so later callbacks neither start a
					// second timer nor overwrite its text.
					if ((diffFrames < 5 || skipJustOnce) && !progressTimerRunning) {
						progressTimerRunning = true;
						tickPercent = 91;

						Thread timerThread = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									//Timer implementation
									while (true) {
										if (!progressTimerRunning) {
											break;
										}
										runOnUiThreadSafely(new Runnable() {
											@Override
											public void run() {
												if (progressTimerRunning) {
													progressDialog7.setMessage(getString(StringIds.progressVideo) + " " + tickPercent + "%" + progressSuffix);
													long currentTimeMillis = System.currentTimeMillis();
													long timeLapsedMillis = currentTimeMillis - lastTickMillis;
													lastTickMillis = currentTimeMillis;
												}
											}
										});
										tickPercent++;
										if (tickPercent > 100) {
											tickPercent = 100;
										}
										Thread.sleep(5000);
									}
								} catch (InterruptedException ex) {
									ex.printStackTrace();
								}
							}
						});
						timerThread.start();
					}
				}
			};

			outputFps = memeData.frameRate;
			int currentSpeed = memeData.playbackSpeed;
			if (currentSpeed == 0) {
				outputFps = memeData.frameRate / 2f;
			} else if (currentSpeed == 1) {
				outputFps = memeData.frameRate / 2f;
			} else if (currentSpeed == 3) {
				outputFps = memeData.frameRate;
			} else if (currentSpeed == 4) {
				outputFps = memeData.frameRate;
			}
			// ffmpeg gets a whole frame rate; 15 fps at speed 0 gives 7.5, which rounds to 8.
			int videoFpsCmd = Math.round(outputFps);
			Log.i("FPSV", "memeData.speed: " + memeData.playbackSpeed);
			Log.i("FPSV", "memeData.fps: " + memeData.frameRate);
			Log.i("FPSV", "outputFps: " + outputFps);

			encoder.run(videoPath, inputStr, videoFpsCmd, 0, mediaRunnerListener, progressListener);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Timer state shared by the ffmpeg progress callback, the UI runnables and the timer thread.
	 */
	private long lastTickMillis = 0L;
	private int tickPercent = 91;
	private boolean progressTimerRunning = false;

	/**
	 * Second stage, on the worker thread. renderState moves from 1 to 2 only if no cancel has set
	 * it to 0; with 0, every later step is skipped. PNG frames are listed from number 0001 up to
	 * the first missing number, then captioned into JPEGs, reordered for reverse modes, repeated,
	 * and encoded.
	 */
	private void prepareFrames() {
		try {
			if (renderState == 1) {
				renderState = 2;
			}

			framePaths = new ArrayList<String>();
			boolean exists = true;
			int i = 0;
			while(exists) {
				String frameNumberPad = AppUtils.zeroPad4(i + 1);
				String outputImage = framePrefix + "image-" + frameNumberPad + ".png";
				File outputFile = new File(outputImage);
				if (outputFile.exists()) {
					framePaths.add(outputImage);
					Log.i("readFrames()", "framePath: " + outputImage);
					i++;
				} else {
					exists = false;
				}
			}
			// frameCount becomes the number of consecutive PNG frames found, replacing the
			// estimate made in extractFrames.
			frameCount = i;

			addCaptions2();


			if (renderState == 2) {

				if (memeData.getPresetMode() == 0) { //video
					// Video reverse writes copies under a new timestamp prefix, so the captioned
					// JPEGs being read are not overwritten. The numbering is reversed so ffmpeg's
					// numbered input plays backwards: A, B, C become 0001 = C, 0002 = B, 0003 = A.
					if (memeData.trimOffset == 1) { //REVERSE
						fileSuffix = AppUtils.timestampWithMillis();
						framePrefix = tempDir + fileSuffix;

						ArrayList<String> newList = new ArrayList<String>();

						Log.i("GifRenderActivity", "copy memeData.reverse == " + 1);
						int counter = 0;
						int size = framePaths.size();
						for (int i2 = size - 1; i2 >= 0; i2--) {
							counter++;

							String frameNumberPad = AppUtils.zeroPad4(counter);
							String outputImage = framePrefix + "image-" + frameNumberPad + ".jpg";

							String path = framePaths.get(i2);
							File inputFile = new File(path);
							File outputFile = new File(outputImage);

							Log.i("GifRenderActivity", "original file: " + path);
							Log.i("GifRenderActivity", "reverse  file: " + outputImage);
							FileHelper.copyFile(inputFile, outputFile);
							newList.add(outputImage);
						}
						framePaths = newList;
					} else if (memeData.trimOffset == 2) { //FORWARD AND REVERSE

						ArrayList<String> newList = new ArrayList<String>();

						Log.i("GifRenderActivity", "copy memeData.reverse == " + 2);
						int size = framePaths.size();
						for (int i2 = size - 1; i2 >= 0; i2--) {
							i++;
							String frameNumberPad = AppUtils.zeroPad4(i);
							String outputImage = framePrefix + "image-" + frameNumberPad + ".jpg";

							String path = framePaths.get(i2);
							File inputFile = new File(path);
							File outputFile = new File(outputImage);

							Log.i("GifRenderActivity", "original file: " + path);
							Log.i("GifRenderActivity", "reverse  file: " + outputImage);
							FileHelper.copyFile(inputFile, outputFile);
							newList.add(outputImage);
						}

						framePaths.addAll(newList);
						frameCount = i;
					}
				} else { //GIF
					// GifEncoder reads from the list, so GIF modes only reorder or duplicate path
					// entries; forward-and-reverse turns A, B, C into A, B, C, C, B, A.
					if (memeData.trimOffset == 1) { //REVERSE

						ArrayList<String> newList = new ArrayList<String>();
						int size = framePaths.size();
						for (int i2 = size - 1; i2 >= 0; i2--) {
							newList.add(framePaths.get(i2));
						}

						framePaths = newList;
					} else if (memeData.trimOffset == 2) { //FORWARD AND REVERSE

						ArrayList<String> newList = new ArrayList<String>();
						int size = framePaths.size();
						for (int i2 = size - 1; i2 >= 0; i2--) {
							newList.add(framePaths.get(i2));
						}

						framePaths.addAll(newList);
						frameCount = framePaths.size();
					}
				}
			}

			if (renderState == 2) {
				// trimLength extra passes over the frames. Video copies files with numbers
				// continuing from frameCount: 6 frames with 2 repetitions add 0007–0018, and
				// frameCount becomes 18. framePaths is left unchanged because ffmpeg reads files
				// by pattern.
				if(memeData.trimLength > 0) {
					if (memeData.getPresetMode() == 0) { //video

						ArrayList<String> newList = new ArrayList<String>();

						int counter = frameCount;
						Log.i("GifRenderActivity", "copy memeData.repetition == " + memeData.trimLength);
						for (int i2 = 0; i2 < memeData.trimLength; i2++) {
							for (int a = 0; a < framePaths.size(); a++) {
								counter++;

								String frameNumberPad = AppUtils.zeroPad4(counter);
								String outputImage = framePrefix + "image-" + frameNumberPad + ".jpg";

								String path = framePaths.get(a);
								File inputFile = new File(path);
								File outputFile = new File(outputImage);

								Log.i("GifRenderActivity", "original file: " + path);
								Log.i("GifRenderActivity", "reverse  file: " + outputImage);
								FileHelper.copyFile(inputFile, outputFile);
								newList.add(outputImage);
							}
						}

						frameCount = counter;

					} else { //GIF
						// GIF appends trimLength copies of the list; 3 frames with 2 repetitions
						// give 9 entries.
						ArrayList<String> newList = new ArrayList<String>();
						for (int i2 = 0; i2 < memeData.trimLength; i2++) {
							for (int a = 0; a < framePaths.size(); a++) {
								newList.add(framePaths.get(a));
							}
						}

						framePaths.addAll(newList);
						frameCount = framePaths.size();
					}
				}
			}

			// Both encoders run synchronously on this thread up to their start; an interstitial is
			// then loaded when AdsSettings reports a banner counter.
			if (renderState == 2) {
				if (memeData.getPresetMode() == 0) {
					makeVideo2();
				} else {
					makeGif2();
				}

				if (AdsSettings.hasBannerCounter(activity)) {
					AdLoader.loadInterstitial(activity);
				}

			}
		} catch (IOException ex) {
			ex.printStackTrace();

			runOnUiThreadSafely(new Runnable() {
				@Override
				public void run() {
					progressDialog7.dismiss();
					AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
					String errorMessage = getString(StringIds.errorMessage);

					if (memeData.getPresetMode() == 1) {
						errorMessage = getString(StringIds.errorMessageJpg);
					}

					builder.setMessage(errorMessage).setPositiveButton(StringIds.buttonOk, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.create().show();
				}
			});
		}
	}

	/**
	 * Only removes the banner ad.
	 */
	private void retryRender() {
		removeBannerAd();
	}

	@Override
	public void onClick(View v) {
		// Settings are logged before rendering starts; extractFrames returns at once because the
		// work runs on its own thread.
		if(v.equals(nextStepLayout)) {
			saveMemeSettings();
			extractFrames();

			if (AdsSettings.hasBannerCounter(activity)) {
				AdLoader.loadInterstitial(activity);
			}

			EventLogger.log(activity, EventLogger.UI_CATEGORY, "button", "next step");
		}
	}

	private void reportScreenEvent() {
		// Screen event name depends on whether the screen was opened from the Tenor start.
		String tmpScreenName = "GifRender_norm";
		if (isTenorStart) {
			tmpScreenName = "GifRender_tenor";
		}

		Log.i("GifRenderActivity", "fireReport " + tmpScreenName);
		AnalyticsHelper.logEvent(analytics, tmpScreenName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.menuMain, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The inactive item is consumed with no action.
		if (id == IdResources.menuInactive) {
			return true;
		}

		if (id == IdResources.menuHelp) {
			showHelp();
			EventLogger.log(activity, EventLogger.UI_CATEGORY, "button", "help");
			return true;
		}

		if (id == android.R.id.home) {
			this.onBackPressed();
			return true;
		}

		if (id == IdResources.menuMainMenu) {
			ReturnToMainDialog.showReturnDialog(activity);
			EventLogger.log(activity, EventLogger.UI_CATEGORY, "button", "main menu");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets the frame rate to sampleSize, raised to at least 5, and moves the fps bar to match. In
	 * GIF mode a sampleSize of 12 gives progress (12 - 5)*100/20 = 35.
	 */
	private void resetFpsToMax() {
		int values = 0;
		int fps = 0;

		if (memeData.getPresetMode() == 0) {
			values = EditorConfig.defaultFrameRate(activity) - 5;

			fps = memeData.sampleSize;
			if (fps < 5) {
				fps = 5;
			}

			memeData.frameRate = fps;

			fps = memeData.frameRate - 5;
			values = fps * 100 / values;

		} else {
			if(memeData.frameRate > 25) {
				memeData.frameRate = 25;
			}

			fps = memeData.sampleSize;
			if (fps < 5) {
				fps = 5;
			}

			memeData.frameRate = fps;

			fps = memeData.frameRate - 5;
			values = fps * 100 / 20;
		}

		fpsSeekBar.setProgress(values);
		applyFpsProgress(values);
	}

	/**
	 * If both boxes were checked, reverse (1) wins over forward-and-reverse (2); neither checked
	 * gives 0.
	 */
	private void updateReverseFromChecks() {
		if (reverseCheckBox.isChecked()) {
			memeData.trimOffset = 1;
		} else if (reverseAltCheckBox.isChecked()) {
			memeData.trimOffset = 2;
		} else {
			memeData.trimOffset = 0;
		}
		Log.i("GifRenderActivity", " memeData.reverse:" + memeData.trimOffset);
	}

	private void showHelp() {
		String message = getString(StringIds.helpMessage);
		DialogUtils.showErrorMessage(activity, message);
	}

	/**
	 * Limits the quality warning to once per activity instance.
	 */
	private boolean reverseWarningShown = false;
	private void showQualityWarning() {
		if (!reverseWarningShown) {
			reverseWarningShown = true;
			AlertDialog.Builder dialogBuilder = DialogUtils.createDialogBuilder(activity);
			dialogBuilder.setTitle(getString(StringIds.titleWarning));
			dialogBuilder.setMessage(getString(StringIds.qualityWarning));
			AlertDialog warningDialog = dialogBuilder.create();
			warningDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.buttonContinue), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			warningDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.buttonNo), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// No restores the lower-quality setting by re-checking the box.
					jpgQualityCheckBox.setChecked(true);
				}
			});
			warningDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops a running ffmpeg encode; without a license, encoder was never created.
		if(isSupported) {
			if (encoder != null) {
				encoder.cancel();
			}
		}
		// Lets a late ffmpeg failure callback skip showing its dialog.
		isDestroyed = true;

		super.onDestroy();
	}
}
