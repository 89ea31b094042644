/*
 * Lets the user pick frame rate, repetition count, reverse mode and gif quality, then turns the
 * prepared source frames into an mp4 video or an animated gif. Pressing Next starts a background
 * thread that works in stages: it copies the source frame for each output time into a temp folder,
 * draws the timed captions and stickers onto each frame as a jpg, builds the reverse and
 * repetition sequences, and hands the result to FfmpegRunner or GifEncoder. Each stage reports its
 * share of one progress dialog, 0–25%, 25–50% and 50–100%. The volatile renderState is shared
 * between the UI thread and the worker, so Cancel sets it to 0 and each stage stops at its next
 * check. When rendering finishes, the preview opens, or it waits for onResume if the activity is
 * not in front.
 */
package com.obletix.videogifmeme;

import ads.AdLoader;
import app.analytics2.AnalyticsHelper;
import app.border.ui.DialogUtils;
import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MemeRenderer;
import app.editor.MenuRes;
import app.editor.SettingsHolder;
import app.editor.ReturnToMainDialog;
import app.editor.StringIds;
import app.editor.WorkPaths;
import ffmpeg.FfmpegRunner;
import gif.GifEncoder;
import app.color.store.EditorConfig;
import app.color.store.ImageMeta;
import app.color.store.Layer;
import app.color.store.Offset;
import app.color.store.OverlayElement;
import app.prefs.ActivityLauncher;
import app.prefs.AdsSettings;
import app.util.AppUtils;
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

// Renders the prepared frames into a video or a gif
public class ImagesRenderActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

	/**
	 * Set first from the planned duration and frame rate, then replaced by the real number of
	 * frames on disk; every progress percent divides by it.
	 */
	private int estimatedFrameCount;
	/**
	 * Absolute path of the last mp4 written by makeVideo3, which openPreview passes on in video
	 * mode.
	 */
	private String videoFilePath;
	/**
	 * Absolute path of the last gif written by makeGif3; it is deleted again if the gif render is
	 * cancelled or fails.
	 */
	private String gifFilePath;
	/**
	 * Shared editor settings read from EditorConfig; the sliders and checkboxes write straight
	 * into its fields, and the render thread reads them.
	 */
	private EditorConfig memeData;
	private TextView fpsLabel;
	private TextView repetitionLabel;
	private LinearLayout nextButton;
	private AppCompatCheckBox reverseCheckBox;
	private AppCompatCheckBox reverseBothCheckBox;
	private AppCompatCheckBox qualityCheckBox;
	private SeekBar repetitionSeekBar;
	/**
	 * One listener serves both sliders. It tells them apart with equals against the bound SeekBar
	 * fields.
	 */
	private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch(SeekBar seeBar) {

		}

		// The fps warning is checked only when the finger lifts, so it does not pop up again on
		// every step of a drag.
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (seekBar.equals(fpsSeekBar)) {
				warnIfFpsTooHigh();
			}
		}

		// This is called when the seek bar slides left and right
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Calls from setProgress have fromUser false and are ignored here, which is why the
			// restore methods call the apply methods themselves.
			if (fromUser) {
				if (seekBar.equals(fpsSeekBar)) {
					applyFpsProgress(progress);
				} else if (seekBar.equals(repetitionSeekBar)) {
					applyRepetitionProgress(progress);
				}
			}
		}
	};
	/**
	 * List of frame file paths for the current stage: the scanned png copies, then the captioned
	 * jpgs, then the reordered or extended sequence.
	 */
	private ArrayList framePaths;
	/**
	 * Kept in a field so Cancel and onDestroy can stop a running encode.
	 */
	private FfmpegRunner ffmpegRunner;
	private SeekBar fpsSeekBar;

	private volatile int renderState = 0; // 0 = not started, 1 = copying frames, 2 = rendering
	/**
	 * Set when a render finishes while the activity is paused; onResume then opens the preview.
	 */
	private boolean pendingRender = false;
	/**
	 * Appended to every progress message; startRendering resets it to an empty string.
	 */
	private String progressSuffix;
	/**
	 * The one progress dialog for a render. Worker threads update it only through runOnUiThread.
	 */
	private ProgressDialog progressDialog9;
	private FirebaseAnalytics analytics;
	private Activity activity;
	/**
	 * Result of the license check in onCreate. When it is false no layout or views are set up, so
	 * the lifecycle methods skip their work.
	 */
	private boolean isAllowed;
	/**
	 * Tracks whether the activity is in the foreground, so openPreview knows whether it may launch
	 * the next screen now.
	 */
	private boolean isResumed = false;

	@Override
	public void onClick(View v) {
		if (v.equals(nextButton)) {
			// The settings are logged before rendering starts; saveSettings swallows its own
			// errors, so logging can never block the render.
			saveSettings();
			startRendering();
			if (AdsSettings.hasBannerCounter(activity)) {
				AdLoader.loadInterstitial(activity);
			}

			EventLogger.logValue(activity, EventLogger.category, "button", "next step");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Analytics must exist before reportScreenView runs at the end of onCreate.
		analytics = AnalyticsHelper.getAnalytics(this);
		applyFullScreen();
		activity = this;

		// Without a license the activity only shows the error. Every later method that touches
		// views or memeData is guarded by isAllowed.
		isAllowed = LicenseChecker.isLicensed();
		if (isAllowed) {
			setContentView(LayoutIds.imagesRender);

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarColor)));
				actionBar.setDisplayHomeAsUpEnabled(true);
			}

			// presetMode 0 selects video output and 1 selects gif output throughout this class.
			memeData = EditorConfig.getInstance(false);
			if (memeData.getPresetMode() == 0) {
				setTitle(getString(StringIds.titleVideo));
			} else {
				setTitle(getString(StringIds.titleGif));
			}

			// The order matters here. clipList must be loaded before any fps warning, and the
			// views must be bound before the restore methods set slider progress and checkbox
			// state.
			loadClipsAndAds();
			bindViews();
			restoreFpsSlider();
			restoreRepetitionSlider();
			restoreReverseChoice();

			reportScreenView();
		} else {
			LicenseChecker.showLicenseError(activity);
		}

	}

	private void showHelp() {
		String helpText = getString(StringIds.helpText);
		DialogUtils.showErrorMessage(activity, helpText);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.imagesRenderMenu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		if (isAllowed) {
			// Stops an encode that may still be running, so it does not call back into a destroyed
			// activity.
			if (ffmpegRunner != null) {
				ffmpegRunner.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// This menu item is consumed without doing anything.
		if (itemId == IdResources.menuNoAction) {
			return true;
		} else if (itemId == IdResources.menuHelp) {
			showHelp();
			EventLogger.logValue(activity, EventLogger.category, "button", "help");
			return true;
		} else if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == IdResources.menuMainMenu) {
			ReturnToMainDialog.showReturnDialog(activity);
			EventLogger.logValue(activity, EventLogger.category, "button", "main menu");
			return true;
		}

		else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isAllowed) {
			// A finished render will now defer its preview until onResume, through pendingRender.
			isResumed = false;

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isAllowed) {
			isResumed = true;

			// A render that completed while paused takes priority over the pending launch handled
			// by ActivityLauncher.
			if (pendingRender) {
				openPreview();
			} else if (FlagChecker.isFlagSet(activity)) {
				ActivityLauncher.handlePending(activity);
			}

		}
		// Runs even when the license check failed, because showAdIfPending only depends on ad
		// flags.
		showAdIfPending();

	}

	// draws the active captions and stickers onto every frame and saves them as jpg
	private void addCaptions3() {
		// Gets its result by walking framePaths in order, giving frame i the time i * 1000 /
		// frameRate ms, capped at startFrame. It keeps only the overlays whose time window covers
		// that time, renders them with MemeRenderer, and writes image-NNNN.jpg into framesDir. For
		// example, at 20 fps the frames sit at 0, 50, 100 ms and so on. When the loop ends,
		// framePaths is replaced with the jpg paths that were written successfully.
		int estFrameCount = framePaths.size();
		String strRenderBase = getString(StringIds.renderingVideo);
		String renderMessage = strRenderBase;
		if (memeData.getPresetMode() == 1) {
			renderMessage = getString(StringIds.renderingGif);
		}

		double timeCount = 0;
		double MAX_TIME = memeData.startFrame;

		ArrayList modFrameList = new ArrayList();
		for (int i = 0; i < framePaths.size(); i++) {
			// After Cancel sets renderState to 0, the remaining iterations do nothing, so the loop
			// ends quickly without drawing more frames.
			if (renderState == 2) {
				try {

					String framePath = (String) framePaths.get(i);
					int frameNum = i + 1;
					String frameZeroPadNum = AppUtils.zeroPad4(frameNum);
					// The jpg reuses the frame's 1-based number, so the files form the numbered
					// sequence that the video encoder reads.
					String frameFileName = framesDir + "image-" + frameZeroPadNum + ".jpg";
					Bitmap originalBitmap = BitmapFactory.decodeFile(framePath);

					ArrayList activeTextList = new ArrayList();
					for (int j = 0; j < memeData.undoStack.size(); j++) {
						OverlayElement tc = (OverlayElement) memeData.undoStack.get(j);
						Offset adj = tc.padding;
						// An overlay is drawn on a frame when FloatUtils.isWithin accepts its
						// padding start and end against the frame's time in milliseconds.
						if (FloatUtils.isBetween(adj.start, adj.end, timeCount, 1.0)) {
							activeTextList.add(tc);
						}
					}

					ArrayList activeStickerList = new ArrayList();
					for (int j = 0; j < memeData.cachedLayers.size(); j++) {
						Layer tc = (Layer) memeData.cachedLayers.get(j);
						Offset adj = tc.adjustments;
						if (FloatUtils.isBetween(adj.start, adj.end, timeCount, 1.0)) {
							activeStickerList.add(tc);
						}
					}

					// A new renderer is built for each frame, with only that frame's active
					// captions and stickers and the editor's scale index.
					MemeRenderer bitmapCell = new MemeRenderer(activity, originalBitmap);
					bitmapCell.setTextItems(activeTextList);
					bitmapCell.setStickers(activeStickerList);
					bitmapCell.setScaleFactor(memeData.scaleIndex);

					Bitmap resultBitmap = bitmapCell.getResultBitmap();

					// save result bitmap
					if (resultBitmap != null) {
						FileOutputStream out = new FileOutputStream(new File(frameFileName));

						// Video frames are saved at quality 90. For gifs the quality is 20 when
						// the quality box is checked and 60 when it is unchecked.
						int jpgQuality = 90;
						if (memeData.getPresetMode() == 1) {
							jpgQuality = 20;
							if (!qualityCheckBox.isChecked()) {
								jpgQuality = 60;
							}
						}
						try {
							resultBitmap.compress(Bitmap.CompressFormat.JPEG, jpgQuality, out);
							out.flush();
						} finally {
							out.close();
						}
						// Both bitmaps are recycled after each frame, so memory does not grow with
						// the frame count.
						resultBitmap.recycle();
						originalBitmap.recycle();
						modFrameList.add(frameFileName);

						// Maps this stage onto 25–50% of the dialog. For example, frame 50 of 100
						// gives 50*100/100/4+25 = 37.
						int progressPercent = frameNum * 100 / estFrameCount / 4 + 25;
						if (progressPercent > 50) {
							progressPercent = 50;
						}
						Log.i("ImagesRenderActivity", "addCaptions() percent:" + progressPercent);

						final String labelCopy = renderMessage;
						final int percentCopy = progressPercent;
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog9.setMessage(labelCopy + " " + percentCopy + "%" + progressSuffix);
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();

				}
				// The time advances even for frames that failed, so later overlays stay in step
				// with the frame index.
				timeCount = timeCount + (1000.0 / memeData.frameRate);
				if (timeCount > MAX_TIME) {
					timeCount = MAX_TIME;
				}
				Log.i("ImagesRenderActivity", "addCaptions() timeCounter:" + timeCount);
			}
		}
		framePaths = modFrameList;

	}

	private void applyFpsProgress(int progress) {
		// Turns a 0–100 slider position into fps and stores it in memeData. In video mode with a
		// default of 30 fps, progress 50 gives round(50*25/100+5) = 18. In gif mode it gives
		// round(50*20/100+5) = 15.
		double doubleNum = progress;
		int fps;
		if (memeData.getPresetMode() == 0) {
			// values from 5 up to the default frame rate
			fps = (int) Math.round(doubleNum * (EditorConfig.defaultFrameRate(activity) - 5) / 100 + 5);

		} else {
			// gif values 5 and 25
			fps = (int) Math.round(doubleNum * 20 / 100 + 5);
		}
		memeData.frameRate = fps;
		fpsLabel.setText(fps + " FPS");
	}

	private void applyRepetitionProgress(int progress) {
		// Integer division maps the slider to 0–5 repetitions. Progress 0–19 gives 0, 20–39 gives
		// 1, and so on, and only 100 gives 5.
		int repMaximumValue = 5;
		int repetition = (int) (progress * repMaximumValue / 100);
		memeData.trimLength = repetition;
		String durationStr = getString(StringIds.repetitionTimes);
		// The singular label is used only for exactly one repetition.
		if (repetition == 1) {
			durationStr = getString(StringIds.repetitionOnce);
		}
		repetitionLabel.setText(repetition + " " + durationStr);
	}

	private void warnIfFpsTooHigh() {

		// Takes the smallest rotation value among the clips and turns it into 1000 divided by that
		// value. It warns when the chosen frame rate is below the result. For example, a smallest
		// value of 40 gives 25, so 20 fps warns. With an empty clipList the value becomes
		// 1000/Integer.MAX_VALUE = 0, so no warning is shown.
		int maxClipLen = Integer.MAX_VALUE;
		for (int i = 0; i < clipList.size(); i++) {
			ImageMeta clip = (ImageMeta) clipList.get(i);
			if (clip.rotation < maxClipLen) {
				maxClipLen = clip.rotation;
			}
		}

		maxClipLen = (int) (1000 / maxClipLen);

		if (memeData.frameRate < maxClipLen) {
			AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
			builder.setTitle(getString(StringIds.warningTitle));
			builder.setMessage(getString(StringIds.fpsWarning));
			AlertDialog alert = builder.create();

			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.okLabel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alert.show();
		}
	}

	private boolean adPending = false;

	/**
	 * The pending flag is consumed once, so a later resume does not repeat it. The call only runs
	 * while ActivityLauncher.promoEnabled is set.
	 */
	private void showAdIfPending() {
		if (ActivityLauncher.promoEnabled) {
			if (adPending) {
				adPending = false;
				showInterstitial();
			}
		}
	}

	/**
	 * Time of the last progress message in the video stage. It is refreshed by each update.
	 */
	private long lastUpdateTime = 0;

	private void saveSettings() {
		try {
			// The events go under the normal screen name for video and the jpeg one for gif. The
			// gif quality value is logged only in gif mode.
			String mode = EventLogger.screenNormal;
			if (memeData.getPresetMode() == 1) {
				mode = EventLogger.screenJpeg;
			}

			EventLogger.logValue(activity, mode, "fps", "" + memeData.frameRate);
			EventLogger.logValue(activity, mode, "speed", "" + memeData.playbackSpeed);
			EventLogger.logValue(activity, mode, "repetition", "" + memeData.trimLength);
			EventLogger.logValue(activity, mode, "reverse", "" + memeData.trimOffset);
			EventLogger.logValue(activity, mode, "keep audio", "" + memeData.useHighRes);

			if (memeData.getPresetMode() == 1) {
				EventLogger.logValue(activity, mode, "jpgQuality", "" + memeData.stepSize);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void startRendering() {
		String strRenderBase = getString(StringIds.renderingVideo);

		// State 1 marks the copy stage. prepareFramesAndRender moves it to 2 only if Cancel has
		// not reset it to 0 in the meantime.
		renderState = 1;
		// This estimate serves only the copy-stage progress, treating startFrame as a duration in
		// ms. For example, 5000 ms at 20 fps gives 5000/10*20/100 = 100 frames.
		estimatedFrameCount = memeData.startFrame / 10 * memeData.frameRate / 100;
		String renderMessage = strRenderBase;
		if (memeData.getPresetMode() == 1) {
			renderMessage = getString(StringIds.renderingGif);
		}

		progressSuffix = "";

		// showing Start Render dialog
		progressDialog9 = DialogUtils.createProgressDialog(activity);
		progressDialog9.setTitle(getString(StringIds.renderTitle));
		progressDialog9.setMessage(renderMessage + " 0%" + progressSuffix);
		// The dialog cannot be dismissed by back or an outside tap. The Cancel button is the way
		// out, and it also stops the worker through renderState.
		progressDialog9.setCancelable(false);
		progressDialog9.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.cancelLabel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.i("ImagesRenderActivity", "onClick cancel");
						// The encoder is cancelled only once a render has begun. renderState is
						// then set to 0, which stops the loops on the render thread.
						if (renderState > 0) {
							if (ffmpegRunner != null) {
								ffmpegRunner.cancel();
							}
						}
						renderState = 0;

						progressDialog9.dismiss();
					}
				});
		// Does the same cleanup as the Cancel button, in case the dialog is cancelled some other
		// way.
		progressDialog9.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				Log.i("ImagesRenderActivity", "progressDialog onCancel");
				if (renderState > 0) {
					if (ffmpegRunner != null) {
						ffmpegRunner.cancel();
					}
				}
				renderState = 0;
			}
		});
		progressDialog9.show();

		final String renderLabel = renderMessage;
		// All file work and encoding run on this thread to keep it off the UI thread. Its UI
		// updates go through runOnUiThread.
		Thread renderThread = new Thread(new Runnable() {

			public void run() {
				// clean out render folder
				tempDir = WorkPaths.framesHQPath(activity);
				File tempFolder = new File(tempDir);
				tempFolder.mkdirs();

				try {
					FileHelper.deleteContents(tempFolder);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				sessionId = AppUtils.timestampWithMillis();
				// framesDir is a prefix made of the work folder plus a millisecond timestamp, and
				// each frame name is appended to it. This keeps one session's files apart from
				// another's.
				framesDir = tempDir + sessionId;
				try {
					int clipCounter = 0;
					float fps = memeData.frameRate;
					// Output frames are spaced by 1000/fps rounded to whole ms. For example, 15
					// fps gives a step of 67 ms, so samples fall at 0, 67, 134 and so on, up to
					// startFrame inclusive.
					float divFps = Math.round(1000 / fps);
					float timeCount = 0;

					// copy the source frame shown at each output frame time
					while (timeCount <= memeData.startFrame) {
						clipCounter++;
						ImageMeta originalFrame = findFrameAt(timeCount);
						// A time with no covering clip ends the copy stage early. The frames
						// copied so far are still rendered.
						if (originalFrame == null) {
							Log.i("ImagesRenderActivity", "getFrames(), originalFrame == null, timeNow = " + timeCount);
							break;
						}
						File srcFile = new File(originalFrame.path);
						// Saved under the .png numbered name that prepareFramesAndRender scans
						// for. A missing source file is only logged, which leaves a gap in the
						// numbering.
						String destFilePath = framesDir + "image-" + AppUtils.zeroPad4(clipCounter) + ".png";
						File destFile = new File(destFilePath);
						if (srcFile.exists()) {
							FileHelper.copyFile(srcFile, destFile);
						} else {
							Log.i("ImagesRenderActivity", "doesn't exitst:" + originalFrame.path);
						}

						timeCount = timeCount + divFps;

						// Maps the copy stage onto 0–25% of the dialog.
						int progressPercent = clipCounter * 100 / estimatedFrameCount / 4;
						if (progressPercent > 25) {
							progressPercent = 25;
						}
						Log.i("ImagesRenderActivity", "getFrames() percent:" + progressPercent);

						final String labelCopy = renderLabel;
						final int percentCopy = progressPercent;
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog9.setMessage(labelCopy + " " + percentCopy + "%" + progressSuffix);
							}
						});
					}

					Log.i("ImagesRenderActivity", "estNumberOfFrames: " + estimatedFrameCount);
					Log.i("ImagesRenderActivity", "clipCounter:       " + clipCounter);

					// Runs the rest of the pipeline on this same worker thread, after all copies
					// are on disk.
					prepareFramesAndRender();
				} catch (Exception e) {
					// Any exception from copying or later stages closes the dialog and shows the
					// error message for video or for gif.
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog9.dismiss();

							AlertDialog.Builder alert = DialogUtils.createDialogBuilder(activity);
							String ERROR_MSG1 = getString(StringIds.videoRenderError);
							String ERROR_MSG2 = getString(StringIds.gifRenderError);
							String emailMessage = ERROR_MSG1;
							if (memeData.getPresetMode() == 1) {
								emailMessage = ERROR_MSG2;
							}
							alert.setMessage(emailMessage).setPositiveButton(StringIds.okLabel,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
										}
									});
							AlertDialog alertDialog = alert.create();
							alertDialog.show();
						}
					});

				}
			}
		});
		renderThread.start();
	}

	private ImageMeta findFrameAt(float timeInMsec) {
		// Returns the first clip whose width is at most the time and whose height is at least the
		// time, both bounds inclusive. It returns null when no clip matches, which callers treat
		// as the end of the source.
		ImageMeta frameAt = null;
		for (int i = 0; i < clipList.size(); i++) {
			ImageMeta clip = (ImageMeta) clipList.get(i);
			if (clip.width <= timeInMsec && clip.height >= timeInMsec) {
				frameAt = clip;
				break;
			}
		}
		return frameAt;
	}

	private ArrayList clipList;
	private String tempDir;
	private String sessionId;
	private String framesDir;

	private void openPreview() {
		// Clears both flags first, so a deferred call from onResume runs only once and a new
		// render can start.
		pendingRender = false;
		renderState = 0;

		// If the activity is in the background, launching is put off until onResume by setting
		// pendingRender.
		if (isResumed) {
			Intent intent = new Intent(this, VideoPreViewActivity.class);
			if (memeData.getPresetMode() == 0) {
				intent.putExtra("EXTRA_FILEPATH", videoFilePath);
			} else {
				intent.putExtra("EXTRA_FILEPATH", gifFilePath);
			}

			intent.putExtra("EXTRA_RENDER_SOURCE", 4);
			ActivityLauncher.launch(activity, intent, ActivityLauncher.MediaRenderSource.MEDIA_RENDER);

		} else {
			this.pendingRender = true;
		}
	}

	private void restoreReverseChoice() {
		// Both boxes are cleared first. A trimOffset of 1 then checks only reverse and 2 checks
		// only reverse-both, so any other value leaves both unchecked.
		reverseCheckBox.setChecked(false);
		reverseBothCheckBox.setChecked(false);

		if (memeData.trimOffset == 1) {
			reverseCheckBox.setChecked(true);
		} else if (memeData.trimOffset == 2) {
			reverseBothCheckBox.setChecked(true);
		}
	}

	private void restoreFpsSlider() {
		// The frame rate is clamped before the slider position is worked out, so the progress
		// stays in range.
		memeData.clampFrameRate(activity);

		int progress;
		if (memeData.getPresetMode() == 0) {
			int rangeFps = EditorConfig.defaultFrameRate(activity) - 5;
			// This is the inverse of applyFpsProgress. With a default of 30, a frame rate of 17
			// gives (12)*100/25 = 48, and applying 48 gives back 17.
			progress = (memeData.frameRate - 5) * 100 / rangeFps;
		} else {
			// adjust the gif frame rate here

			if (memeData.frameRate > 25) {
				// Gifs top out at 25 fps, so a larger stored rate is lowered before it is mapped
				// onto the 5–25 range.
				memeData.frameRate = 25;
			}

			int rangeFps = 25 - 5;
			progress = (memeData.frameRate - 5) * 100 / rangeFps;
		}

		fpsSeekBar.setProgress(progress);
		// Called directly because setProgress reports fromUser false, which the slider listener
		// ignores. This also updates the label and rounds frameRate to a slider step.
		applyFpsProgress(progress);
	}

	private void restoreRepetitionSlider() {
		int repMaximumValue = 5;
		// For example, 2 repetitions give progress 40, and applyRepetitionProgress maps 40 back to
		// 2.
		int progress = memeData.trimLength * 100 / repMaximumValue;
		repetitionSeekBar.setProgress(progress);
		applyRepetitionProgress(progress);
	}

	private void loadClipsAndAds() {
		// Resets renderState to 0 and loads the clip list that the fps warning and the frame
		// lookup read. adPending is taken from FlagChecker for showAdIfPending.
		renderState = 0;
		clipList = SettingsHolder.getRecentItems();

		adPending = FlagChecker.isFlagSet(activity);
	}

	private void bindViews() {
		// initialize button
		nextButton = (LinearLayout) findViewById(IdResources.nextButton);
		nextButton.setOnClickListener(this);

		// initialize fps seekBar progress
		fpsLabel = (TextView) findViewById(IdResources.fpsLabel);

		fpsSeekBar = (SeekBar) findViewById(IdResources.fpsSeekBar);
		fpsSeekBar.setOnSeekBarChangeListener(seekBarListener);

		repetitionLabel = (TextView) findViewById(IdResources.repetitionLabel);
		repetitionSeekBar = (SeekBar) findViewById(IdResources.repetitionSeekBar);
		repetitionSeekBar.setOnSeekBarChangeListener(seekBarListener);

		reverseCheckBox = (AppCompatCheckBox) findViewById(IdResources.reverseCheckBox);
		reverseBothCheckBox = (AppCompatCheckBox) findViewById(IdResources.reverseBothCheckBox);

		qualityCheckBox = (AppCompatCheckBox) findViewById(IdResources.qualityCheckBox);
		qualityCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only unchecking the box can show the warning. Checking it again, including the
				// re-check done by Revert, does nothing.
				if (!isChecked) {
					showCaptionWarning();
				}
			}
		});

		// The quality box affects only gif jpg quality, so it is hidden in video mode.
		if (memeData.getPresetMode() == 0) {
			qualityCheckBox.setVisibility(View.GONE);
		} else {
			qualityCheckBox.setVisibility(View.VISIBLE);
		}

		reverseCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checking one reverse box unchecks the other, so at most one is on when
				// memeData.trimOffset is derived.
				if (reverseCheckBox.isChecked()) {
					reverseBothCheckBox.setChecked(false);
				}
				updateReverseFromCheckBoxes();
			}
		});

		reverseBothCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (reverseBothCheckBox.isChecked()) {
					reverseCheckBox.setChecked(false);
				}
				updateReverseFromCheckBoxes();
			}
		});

		initBannerHelper();
	}

	private void makeGif3() {
		Log.i("ImagesRenderActivity", "makeGif() START");
		// The per-frame delay is whole ms. For example, 15 fps gives 1000/15 = 66.
		int delaySec = (int) (1000 / memeData.frameRate);

		FileOutputStream fos = null;
		try {

			String hqFilePrefix = "gif";
			String gifMemesPath = WorkPaths.gifMemesPath(activity);
			new File(gifMemesPath).mkdirs();
			String strTimestamp = AppUtils.timestampWithMillis();
			String hqFileFullName = hqFilePrefix + strTimestamp + ".gif";
			File hqFile = new File(gifMemesPath, hqFileFullName);
			gifFilePath = hqFile.getAbsolutePath();

			fos = new FileOutputStream(hqFile);
			GifEncoder e2 = new GifEncoder();
			e2.setQuality(10);
			e2.setDelay(delaySec);
			e2.setRepeat(0);
			e2.start(fos);

			for (int i = 0; i < framePaths.size(); i++) {
				Log.i("makeGif()", "i: " + i);
				// Cancel stops adding frames at once. The encoder is not finished, and the partial
				// file is deleted in the finally block.
				if (renderState != 2) {
					break;
				}
				String framePath = (String) framePaths.get(i);
				Bitmap resultBitmap = BitmapFactory.decodeFile(framePath);
				e2.addFrame(resultBitmap);

				// Maps encoding onto 50–100% of the dialog. For example, frame index 25 of 50
				// gives 25*100/50/2+50 = 100, and the value is capped at 100.
				int progressPercent = i * 100 / estimatedFrameCount / 2 + 50;
				if (progressPercent >= 100) {
					progressPercent = 100;
				}
				Log.i("ImagesRenderActivity", "percent:" + progressPercent);

				final int percentCopy = progressPercent;
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog9.setMessage(getString(StringIds.renderingGif) + " " + percentCopy + "%"
								+ progressSuffix);
					}
				});
			}
			if (renderState == 2) {
				e2.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The error dialog is shown only if the render was still active. Setting renderState
			// to 0 here also makes the finally block delete the partial gif.
			if (renderState == 2) {
				renderState = 0;
				runOnUiThread(new Runnable() {
					public void run() {
						progressDialog9.dismiss();
						DialogUtils.showErrorMessage(activity, getString(StringIds.gifRenderError));
					}
				});
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Keeps only a gif that was finished. A cancelled or failed one is removed after
				// its stream is closed.
				if (renderState != 2) {
					new File(gifFilePath).delete();
				}
			}
		}
		// The dialog is closed and the preview opened on the UI thread only after a successful
		// encode.
		if (renderState == 2) {
			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog9.dismiss();
					openPreview();
				}
			});
		}
		// The gif path always ends with renderState back at 0, so a new render can start.
		renderState = 0;
		Log.i("ImagesRenderActivity", "makeGif() END");
	}

	// Make video from frames images
	private void makeVideo3() {
		Log.i("ImagesRenderActivity", "makeVideo()");

		String hqFilePrefix = "video";
		String videoMemesPath = WorkPaths.videoMemesPath(activity);
		new File(videoMemesPath).mkdirs();
		String strTimestamp = AppUtils.timestampWithMillis();
		String hqFileFullName = hqFilePrefix + strTimestamp + ".mp4";
		File hqFile = new File(videoMemesPath, hqFileFullName);
		videoFilePath = hqFile.getAbsolutePath();
		Log.i("ImagesRenderActivity", "videoFileName:" + videoFilePath);

		// Names the numbered jpg files that addCaptions3 and the reverse and repeat copies wrote
		// into framesDir. The encoder reads the frames from disk, not from framePaths.
		String videoFramesNamingSchema = framesDir + "image-%4d.jpg";

		try {

			lastUpdateTime = System.currentTimeMillis();
			isNearlyDone = false;
			// The video stage starts its progress at 50%, where the caption stage ended.
			lastPercent = 50;

			ffmpegRunner = new FfmpegRunner();
			FfmpegRunner.ProcessListener exitCallback = new FfmpegRunner.ProcessListener() {
				@Override
				public void onProcessComplete(int exitValue) {
					Log.i("ImagesRenderActivity", "processComplete exitValue: " + exitValue);
					// This flag is cleared first so the slow-progress thread exits its loop.
					isNearlyDone = false;

					// successful
					if (exitValue == 0) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressDialog9.dismiss();
								openPreview();
							}
						});
					} else {
						if (renderState == 2) {
							runOnUiThread(new Runnable() {
								public void run() {
									progressDialog9.dismiss();

									AlertDialog.Builder alert = DialogUtils.createDialogBuilder(activity);
									String ERROR_MSG1 = getString(StringIds.videoRenderError);
									String ERROR_MSG2 = getString(StringIds.gifRenderError);
									String emailMessage = ERROR_MSG1;
									if (memeData.getPresetMode() == 1) {
										emailMessage = ERROR_MSG2;
									}
									alert.setMessage(emailMessage).setPositiveButton(StringIds.okLabel,
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
												}
											});
									AlertDialog alertDialog = alert.create();
									alertDialog.show();
								}
							});
						}
					}
				}

				@Override
				public void onShellOutput(String message) {
					Log.i("ImagesRenderActivity", "shellOut: " + message);
				}
			};
			FfmpegRunner.ProgressCallback progressCallback = new FfmpegRunner.ProgressCallback() {
				@Override
				public void onProgress(int currentFrame, double time) {
					// Maps encoder frames onto 50–90%. For example, with 100 frames, frame 50
					// gives 50*80/100/2+50 = 70, and the last frame gives 90.
					int percent = currentFrame * 80 / estimatedFrameCount / 2 + 50;
					if (percent >= 90) {
						percent = 90;
					}
					lastPercent = percent;
					Log.i("ImagesRenderActivity", "frame:" + currentFrame + "/" + estimatedFrameCount);
					Log.i("ImagesRenderActivity", "lastPercent:" + lastPercent);
					final boolean endNearMsg;
					if (lastPercent >= 90) {
						endNearMsg = true;
					} else {
						endNearMsg = false;
					}

					if (!isNearlyDone && !endNearMsg) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Checked again on the UI thread because the nearly-done phase may
								// have started before this runnable ran, and it would otherwise
								// overwrite the slow percent.
								if (!isNearlyDone) {
									int toShow = lastPercent;
									if (toShow > 90) {
										toShow = 90;
									}
									progressDialog9.setMessage(getString(StringIds.renderingVideo) + " " + toShow + "%"
											+ progressSuffix);
									long currTime = System.currentTimeMillis();
									long diff = currTime - lastUpdateTime;
									lastUpdateTime = currTime;
								}
							}
						});
					}

					// near the end, raise the shown percent slowly until the encoder exits
					if ((estimatedFrameCount - currentFrame < 5) || endNearMsg) {
						if (!isNearlyDone) {
							isNearlyDone = true;
							slowPercent = 91;
							Thread progressThread = new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										while (isNearlyDone) {
											runOnUiThread(new Runnable() {
												public void run() {
													if (isNearlyDone) {
														progressDialog9.setMessage(getString(StringIds.renderingVideo) + " "
																+ slowPercent + "%" + progressSuffix);
														long currTime = System.currentTimeMillis();
														long diff = currTime - lastUpdateTime;
														lastUpdateTime = currTime;
													}
												}
											});
											slowPercent++;
											if (slowPercent > 100) {
												slowPercent = 100;
											}
											Thread.sleep(5000); // every 5
																// seconds
										}
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							});
							progressThread.start();
						}
					}
				}
			};

			int speed = 0;
			Log.i("FPSV", "memeData.fps: " + memeData.frameRate);

			int outputFps = memeData.frameRate;
			Log.i("FPSV", "outputFps: " + outputFps);

			ffmpegRunner.run(videoFilePath, videoFramesNamingSchema, outputFps, speed, exitCallback,
					progressCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void prepareFramesAndRender() {
		// The worker continues here after the copy stage: it rescans the copied frames, captions
		// them, builds the reverse and repeat sequences, then encodes.
		try {
			// A render cancelled during copying stays at 0, and every later stage checks for 2 and
			// skips.
			if (renderState == 1) {
				renderState = 2;
			}
			boolean fileExitst = true;
			int clipCounter = 0;
			framePaths = new ArrayList();
			// Probes image-0001.png, image-0002.png and so on, and stops at the first number with
			// no file.
			while (fileExitst) {
				clipCounter++;
				String frameNumStr = AppUtils.zeroPad4(clipCounter);
				String framePath = framesDir + "image-" + frameNumStr + ".png";
				File frameFile = new File(framePath);
				if (frameFile.exists()) {
					framePaths.add(framePath);
					Log.i("readFrames()", "framePath: " + framePath);
				} else {
					fileExitst = false;
				}
			}
			// The last increment hit the missing file, so it is removed. For example, 3 frames on
			// disk leave clipCounter at 4, then 3.
			clipCounter--;
			estimatedFrameCount = clipCounter;

			// draw the captions and stickers onto the frames
			addCaptions3();

			// copy frames for the reverse and repetition options
			if (renderState == 2) {
				// Video frames are copied to new numbered files because the encoder reads files by
				// number. Gif frames are only reordered in the list, because GifEncoder reads the
				// listed paths.
				if (memeData.getPresetMode() == 0) {
					if (memeData.trimOffset == 1) {

						// start new folder
						// copy files for Reverse
						sessionId = AppUtils.timestampWithMillis();
						framesDir = tempDir + sessionId;

						ArrayList reverseList = new ArrayList();
						Log.i("ImagesRenderActivity", "copy memeData.reverse == " + 1);
						for (int i = framePaths.size() - 1; i >= 0; i--) {
							// For example, with 3 frames, i = 2, 1, 0 become files 0001, 0002,
							// 0003, so the last frame plays first.
							int count = (framePaths.size() - i);
							String frameNumStr = AppUtils.zeroPad4((count));
							String newFramePath = framesDir + "image-" + frameNumStr + ".jpg";
							String originalFramePath = (String) framePaths.get(i);
							File srcFile = new File(originalFramePath);
							File destFile = new File(newFramePath);
							Log.i("ImagesRenderActivity", "original file: " + originalFramePath);
							Log.i("ImagesRenderActivity", "reverse  file: " + newFramePath);
							FileHelper.copyFile(srcFile, destFile);
							reverseList.add(newFramePath);
						}
						framePaths = reverseList;
					} else if (memeData.trimOffset == 2) {
						// append the reversed frames after the originals
						ArrayList middleList = new ArrayList();
						Log.i("ImagesRenderActivity", "copy memeData.reverse == " + 2);
						// The reversed copies continue the numbering after the originals in the
						// same framesDir. For example, with 3 frames, files 0004, 0005, 0006 are
						// copied from 0003, 0002, 0001.
						int count = clipCounter;

						for (int i = framePaths.size() - 1; i >= 0; i--) {
							count++;
							String frameNumStr = AppUtils.zeroPad4(count);
							String newFramePath = framesDir + "image-" + frameNumStr + ".jpg";
							String originalFramePath = (String) framePaths.get(i);
							File srcFile = new File(originalFramePath);
							File destFile = new File(newFramePath);
							Log.i("ImagesRenderActivity", "original file: " + originalFramePath);
							Log.i("ImagesRenderActivity", "reverse  file: " + newFramePath);
							FileHelper.copyFile(srcFile, destFile);
							middleList.add(newFramePath);
						}
						framePaths.addAll(middleList);
						estimatedFrameCount = count;
					}
				} else {
					// gif frames are only reordered in the list
					if (memeData.trimOffset == 1) {
						ArrayList reverseList = new ArrayList();
						for (int j = framePaths.size() - 1; j >= 0; j--) {
							String originalFramePath = (String) framePaths.get(j);
							reverseList.add(originalFramePath);
						}
						framePaths = reverseList;
					} else if (memeData.trimOffset == 2) {
						ArrayList reverseList = new ArrayList();
						for (int j = framePaths.size() - 1; j >= 0; j--) {
							String originalFramePath = (String) framePaths.get(j);
							reverseList.add(originalFramePath);
						}
						framePaths.addAll(reverseList);
						estimatedFrameCount = framePaths.size();
					}

				}

				// Each repetition appends another full pass of the current sequence, including any
				// reverse already applied.
				if (memeData.trimLength > 0) {
					if (memeData.getPresetMode() == 0) {
						int estFrameCount = estimatedFrameCount;
						ArrayList offsetList = new ArrayList();
						Log.i("ImagesRenderActivity", "copy memeData.repetition == " + memeData.trimLength);
						// Video copies continue the numbering after estimatedFrameCount. For
						// example, 6 frames with 2 repetitions add files 0007–0018, and the count
						// becomes 18.
						int count = estFrameCount;
						for (int j = 0; j < memeData.trimLength; j++) {
							for (int i = 0; i < framePaths.size(); i++) {
								count++;
								String frameNumStr = AppUtils.zeroPad4(count);
								String newFramePath = framesDir + "image-" + frameNumStr + ".jpg";
								String originalFramePath = (String) framePaths.get(i);
								File srcFile = new File(originalFramePath);
								File destFile = new File(newFramePath);
								Log.i("ImagesRenderActivity", "original file: " + originalFramePath);
								Log.i("ImagesRenderActivity", "reverse  file: " + newFramePath);
								FileHelper.copyFile(srcFile, destFile);
								offsetList.add(newFramePath);
							}

						}
						estimatedFrameCount = count;
					} else {

						// For gifs the list is extended in place with the same paths, and the
						// frame count follows the list size.
						ArrayList offsetList = new ArrayList();
						for (int j = 0; j < memeData.trimLength; j++) {
							for (int i = 0; i < framePaths.size(); i++) {
								String originalFramePath = (String) framePaths.get(i);
								offsetList.add(originalFramePath);
							}
						}
						framePaths.addAll(offsetList);
						estimatedFrameCount = framePaths.size();
					}
				}

			}
			if (renderState == 2) {

				if (memeData.getPresetMode() == 0) {
					makeVideo3();
				} else {
					makeGif3();
				}

				// An interstitial is preloaded while encoding runs, if AdsSettings allows it.
				if (AdsSettings.hasBannerCounter(activity)) {
					AdLoader.loadInterstitial(activity);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			runOnUiThread(new Runnable() {
				public void run() {
					progressDialog9.dismiss();

					AlertDialog.Builder alert = DialogUtils.createDialogBuilder(activity);
					String ERROR_MSG1 = getString(StringIds.videoRenderError);
					String ERROR_MSG2 = getString(StringIds.gifRenderError);
					String emailMessage = ERROR_MSG1;
					if (memeData.getPresetMode() == 1) {
						emailMessage = ERROR_MSG2;
					}
					alert.setMessage(emailMessage).setPositiveButton(StringIds.okLabel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							});
					AlertDialog alertDialog = alert.create();
					alertDialog.show();
				}
			});
		}

	}

	/**
	 * Progress state for the video stage. These fields are read from the encoder callback, from
	 * the slow-progress thread and from the UI thread.
	 */
	private int lastPercent = 50;
	private int slowPercent = 91;
	private boolean isNearlyDone = false;

	private void showInterstitial() {
		removeBannerAd();
	}

	private void reportScreenView() {
		// Logs a fixed screen name to analytics, whichever output mode is chosen.
		String gAnalyticsScreen = "ImagesRender_norm";
		Log.i("ImagesRenderActivity", "fireReport " + gAnalyticsScreen);
		AnalyticsHelper.logEvent(analytics, gAnalyticsScreen);
	}

	private void updateReverseFromCheckBoxes() {
		// Turns the two mutually exclusive boxes into memeData.trimOffset: 1 for reverse, 2 for
		// reverse-both, 0 for neither.
		if (reverseCheckBox.isChecked()) {
			memeData.trimOffset = 1;
		} else if (reverseBothCheckBox.isChecked()) {
			memeData.trimOffset = 2;
		} else {
			memeData.trimOffset = 0;
		}
		Log.i("ImagesRenderActivity", " memeData.reverse:" + memeData.trimOffset);
	}

	private boolean warningShown = false;

	private void showCaptionWarning() {
		// The warning is shown at most once for each activity instance.
		if (!warningShown) {
			warningShown = true;

			AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
			builder.setTitle(getString(StringIds.warningTitle));
			builder.setMessage(getString(StringIds.qualityWarning));
			AlertDialog alert = builder.create();

			alert.setButton(AlertDialog.BUTTON_POSITIVE, getString(StringIds.proceedLabel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			alert.setButton(AlertDialog.BUTTON_NEGATIVE, getString(StringIds.revertLabel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Revert checks the box again. This fires the change listener with
							// isChecked true, so no second warning appears.
							qualityCheckBox.setChecked(true);
						}
					});
			alert.show();
		}
	}
}
