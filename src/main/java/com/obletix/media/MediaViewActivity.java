/*
 * Shows one GIF or video file whose path arrives in the launching intent, prints its size, and
 * offers save, share and edit buttons. onCreate checks the license, reads the extras and then
 * builds the views, because isVideo and filePath decide which view is shown and what is loaded.
 * Save and share clicks record pendingAction, pass a storage-permission gate, and resume through
 * performPendingAction, either directly or from the permission result. Saving loops through the
 * name, overwrite and invalid-name dialogs, which share memeName and saveDirectory, until a
 * background thread copies the file. Both copy paths post their results back to the UI thread.
 */
package com.obletix.media;

import imaging.ImageLoadOptions;
import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.ReturnToMainDialog;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.analytics2.AnalyticsHelper;
import app.border.ui.DialogUtils;
import app.prefs.ActivityLauncher;
import app.prefs.AdsSettings;
import app.util.AppUtils;
import app.util.DisplayUtils;
import app.util.EventLogger;
import app.util.FileHelper;
import app.util.FilePicker;
import app.util.FlagChecker;
import app.util.LicenseChecker;
import app.util.MediaScanner;
import app.util.StoragePermission;
import app.util.UiHelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;
import com.obletix.videogifmeme.GifStartEndActivity;
import com.obletix.videogifmeme.VideoStartEndActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Acts as the click listener for all three action buttons and builds on the banner base activity,
 * whose initBannerHelper and removeBannerAd it calls.
 */
public class MediaViewActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

	private static int sdkVersion = Build.VERSION.SDK_INT;

	private ImageView gifPreview;
	private VideoView videoView;

	private String memeName;
	private String filePath;
	private String saveDirectory;
	private LinearLayout saveButton;
	private LinearLayout shareButton;
	private LinearLayout editButton;
	private TextView sizeLabel;

	/**
	 * Chooses every media-specific branch: which view is visible, the extension, the MIME type,
	 * the save directory, the editor and the analytics event name.
	 */
	private boolean isVideo = false;
	/**
	 * Set from FlagChecker when the extras are read and consumed at most once by maybeShowAd.
	 */
	private boolean pendingAd = false;
	private Activity hostActivity;
	/**
	 * When false, setContentView is never called and every view field stays null, so onPause
	 * checks this before touching ad state.
	 */
	private boolean appReady;

	/**
	 * True for 100 ms after a tap toggles playback, so repeated taps in that window are ignored.
	 */
	private boolean touchBlocked;
	private RelativeLayout mediaContainer;
	private FirebaseAnalytics analytics;
	/**
	 * Holds -1 for none, 0 for save and 1 for share; it outlives a permission prompt so the result
	 * callback can resume the same action.
	 */
	private int pendingAction = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = AnalyticsHelper.getAnalytics(this);
		applyFullScreen();
		hostActivity = this;
		
		// Without a license nothing else in onCreate runs: no layout, no extras, no views.
		appReady = LicenseChecker.isLicensed();
		if (appReady) {
			setContentView(LayoutIds.activity_media_view);
			
			setTitle(StringIds.previewActionText);
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.zomboYellow)));
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
			// Must run before setupViews and reportViewEvent, both of which read isVideo and
			// filePath.
			readIntentExtras();
			setupViews();
			reportViewEvent();
		} else {
			LicenseChecker.showLicenseError(hostActivity);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(MenuRes.menu_only_home, menu);
		return true;
	}

	private boolean destroyed = false;
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed without doing anything.
		if (id == IdResources.action_settings) {
			return true;
		} else if (id == android.R.id.home){
			onBackPressed();
			return true;
		} else if (id == IdResources.action_go_home) {
			ReturnToMainDialog.showReturnDialog(hostActivity);
			EventLogger.logEvent(hostActivity, EventLogger.CATEGORY, "button", "main menu");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (appReady) {
			// Sets a shared static flag in AdsSettings, and only when the content was set up.
			AdsSettings.pauseAppodeal = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so a pending ad flag read from the extras is handled on
		// the first show.
		maybeShowAd();
	}

	private void reportViewEvent() {
		String eventName = "TenorView_tenor";
		if (isVideo) {
			eventName = "VlipsyView_vlipsy";
		}
		Log.i("TenorViewActivity", "fireReport " + eventName);
		AnalyticsHelper.logEvent(analytics, eventName);

	}

	private void readIntentExtras() {
		// Assumes the intent has extras; a missing boolean reads as false, so the file is then
		// treated as a GIF.
		filePath = getIntent().getExtras().getString("EXTRA_FILEPATH");
		isVideo = getIntent().getExtras().getBoolean("EXTRA_IS_VIDEO");
		touchBlocked = false;
		pendingAd = FlagChecker.isEnabled(hostActivity);
	}

	private void setupViews() {

		mediaContainer = (RelativeLayout) findViewById(IdResources.mediaContainer);
		videoView = (VideoView) findViewById(IdResources.videoView);
		gifPreview = (ImageView) findViewById(IdResources.gifImageView);

		saveButton = (LinearLayout) findViewById(IdResources.buttonSaveL);
		saveButton.setOnClickListener(this);
		shareButton = (LinearLayout) findViewById(IdResources.buttonShareL);
		shareButton.setOnClickListener(this);
		editButton = (LinearLayout) findViewById(IdResources.buttonEditL);
		editButton.setOnClickListener(this);

		if (isVideo) {
			videoView.setVisibility(View.VISIBLE);
			gifPreview.setVisibility(View.INVISIBLE);

			// Sizing and playback wait for preparation, because the video dimensions are only
			// known from the MediaPlayer at this point.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					Log.i("TenorViewActivity", "onPrepared");
					sizeVideoToPlayer(mp);
					videoView.seekTo(0);
					videoView.start();
				}
			});
			// Toggle play/pause on touch, ignoring repeated touches for a short moment
			videoView.setOnTouchListener(new View.OnTouchListener() {
				// Every motion event of a tap (down, moves, up) reaches this listener. Only the down
				// event toggles, and the 100 ms block ignores rapid repeated taps. Returning true
				// consumes all touches on the video.
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Every motion event of a tap (down, moves, up) reaches this listener. Only
					// the down event toggles, and the 100 ms block ignores rapid repeated taps.
					// Returning true consumes all touches on the video.
					if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !touchBlocked) {
						touchBlocked = true;
						if (videoView.isPlaying()) {
							videoView.pause();
						} else {
							videoView.start();
						}
						// Posted on the view's own handler, so the flag is cleared on the UI
						// thread.
						videoView.postDelayed(new Runnable() {
							@Override
							public void run() {
								touchBlocked = false;
							}
						}, 100);
					}

					return true;
				}
			});
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	            @Override
	            public void onCompletion(MediaPlayer mp) {
	            	// Rewinds without restarting; the next tap starts playback again from the
	            	// beginning.
	            	videoView.seekTo(0);
	            }
	        });
			// Set after the listeners are attached, so the prepared callback is registered when
			// preparation finishes.
			videoView.setVideoPath(filePath);
		} else {
			videoView.setVisibility(View.INVISIBLE);
			gifPreview.setVisibility(View.VISIBLE);
			// The GIF goes through Glide into the image view, with ImageLoadOptions.DEFAULT as the
			// disk cache strategy.
			Glide.with(hostActivity).load(filePath).diskCacheStrategy(ImageLoadOptions.DEFAULT).into(gifPreview);
		}
		sizeLabel = (TextView) findViewById(IdResources.textFileSize);
		showFileSize();

		initBannerHelper();
	}

	private void showAd() {
		removeBannerAd();
	}

	private void promptFileName() {
		showNameDialog(null);
	}

	private void sizeVideoToPlayer(MediaPlayer mp) {
		// One dp is taken off both container dimensions before fitting; at density 3 that is 3 px.
		int strokeWidth = Math.round(DisplayUtils.dpToPx(hostActivity, 1));

		// Get the dimensions of the video
		int videoWidth = mp.getVideoWidth();
		int videoHeight = mp.getVideoHeight();
		Log.i("TenorViewActivity", "videoWidth: " + videoWidth);
		Log.i("TenorViewActivity", "videoHeight: " + videoHeight);

		// Example: a 1920x1080 video gives 1.778. A 1080x1500 container less 3 px gives 1077x1497,
		// which is 0.719. The video is wider, so the first branch sets width 1077 and height
		// 1077/1.778, which truncates to 605.
		float videoProportion = (float) videoWidth / (float) videoHeight;


		int screenWidth = mediaContainer.getWidth() - strokeWidth;
		int screenHeight = mediaContainer.getHeight() - strokeWidth;
		float screenProportion = (float) screenWidth / (float) screenHeight;

		// Get the VideoView layout parameters
		ViewGroup.LayoutParams lp = videoView.getLayoutParams();
		// A video relatively wider than the container fills its width; otherwise it fills the
		// height and its width is scaled down.
		if (videoProportion > screenProportion) {
			lp.width = screenWidth;
			lp.height = (int) ((float) screenWidth / videoProportion);
		} else {
			lp.width = (int) (videoProportion * (float) screenHeight);
			lp.height = screenHeight;
		}
		// Commit the layout parameters
		videoView.setLayoutParams(lp);
	}

	private void maybeShowAd() {
		// Requires both the global promo flag and this activity's pending flag; the pending flag
		// is cleared before showing, so it runs once.
		if (ActivityLauncher.promoEnabled) {
			if (pendingAd) {
				pendingAd = false;
				showAd();
			}
		}
	}

	private void saveOrShareWithPermission() {
		// From Android 12 on, the action runs without a check. Below that, a missing permission
		// triggers a request whose answer arrives in onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			performPendingAction();
		} else {
			if (StoragePermission.hasStoragePermission(hostActivity)) {
				performPendingAction();
			} else {
				StoragePermission.checkStoragePermission(hostActivity, getString(StringIds.storagePermissionSaveShare), false);
			}
		}
	}

	private void performPendingAction() {
		// Save first asks for a file name; share copies at once.
		if (pendingAction == 0) {
			promptFileName();
		} else if (pendingAction == 1) {
			shareFile();
		}
		// Reset after dispatch, so a later permission result does not repeat an action already
		// done.
		pendingAction = -1;
	}

	private void saveToPublicStorage() {
		// File copying runs off the UI thread, and every toast or dialog is posted back with
		// runOnUiThread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String baseName = memeName;
					String gifBaseName = memeName + ".gif";
					String videoBaseName = memeName + ".mp4";
					String fileTarget = gifBaseName;
					if (isVideo) {
						fileTarget = videoBaseName;
					}
					File dir = new File(saveDirectory);
					dir.mkdirs();
					File file = new File(saveDirectory, fileTarget);
					
					// A file with the same name is deleted first; this is how the overwrite
					// dialog's Yes replaces it.
					if (file.exists()) {
						file.delete();
					}
					FileHelper.copyFile(new File(filePath), file);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The new file is handed to MediaScanner, and the toast shows the
							// directory rather than the file name.
							new MediaScanner(hostActivity,file);

							String msg = getString(StringIds.savedToPath) + " ";
							msg += dir.getAbsolutePath();
							Toast toast = Toast.makeText(hostActivity, msg, Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UiHelper.showMessageDialog(getString(StringIds.cantSave), hostActivity);
						}
					});
				}
			}
		}).start();
	}

	private void shareFile() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Share copies go into an internal work directory under a timestamped name, so
					// repeated shares get distinct files.
					String tempPath = WorkPaths.videomemesInternalPath(hostActivity);
					File tempDir = new File(tempPath);
					tempDir.mkdirs();

					// Files older than 12 hours in that directory are removed before each new
					// copy, so earlier shared copies are cleared on later shares.
					FileHelper.deleteFilesOlderThanHours(tempDir, 12);
					String shareFileName = "gif" + AppUtils.timestampWithMillis() + ".gif";
					if (isVideo) {
						shareFileName = "video" + AppUtils.timestampWithMillis() + ".mp4";
					}
					File file = new File(tempPath, shareFileName);
					FileHelper.copyFile(new File(filePath), file);
					// shareFileName is reassigned above and so is not effectively final; the
					// anonymous Runnable needs this final copy.
					final String fileNameCopy = shareFileName;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isVideo) {
								FilePicker.shareFile(hostActivity, fileNameCopy, "video/mp4");

							} else {
								FilePicker.shareFile(hostActivity, fileNameCopy, "image/gif");
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UiHelper.showMessageDialog(getString(StringIds.cantSave), hostActivity);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Builds the target name exactly as saveToPublicStorage does, so the check matches the file
	 * that the save would replace.
	 */
	private boolean hasExistingFile() {
		boolean fileExists = false;
		String gifBaseName = memeName + ".gif";
		String videoBaseName = memeName + ".mp4";
		String fileTarget = gifBaseName;
		if (isVideo) {
			fileTarget = videoBaseName;
		}
		
		File saveFile = new File(saveDirectory, fileTarget);
		if (saveFile.exists()) {
			fileExists = true;
		}
		return fileExists;
	}

	/**
	 * Example: 1,234,567 bytes divided by 1,048,576 is 1.1774, which "#.##" rounds to "1.18".
	 * Trailing zeros are dropped, so 2,621,440 bytes shows "2.5". The separator is forced to '.'
	 * whatever the locale.
	 */
	private void showFileSize() {
		try {
			File f = new File(filePath);
			double bytes = f.length();
			double megaBytes = bytes / (1024 * 1024);

			DecimalFormat df = new DecimalFormat("#.##");
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			df.setDecimalFormatSymbols(symbols);
			String fileSize = df.format(megaBytes);

			String txt = getString(StringIds.fileSize) + " ";
			txt += fileSize;
			// The unit string is appended straight after the number, with no space added here.
			txt += getString(StringIds.Mb);
			sizeLabel.setText(txt);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openEditor() {
		if (isVideo) {
			startVideoEditor();
		} else {
			startGifEditor();
		}
	}

	private void startGifEditor() {
		Intent intent = new Intent(this, GifStartEndActivity.class);
		intent.putExtra("EXTRA_FILEPATH", filePath);
		// Each editor receives the same path key but its own start flag key.
		intent.putExtra("EXTRA_TENOR_START", true);
		startActivity(intent);
	}

	private void startVideoEditor() {
		Intent intent = new Intent(this, VideoStartEndActivity.class);
		intent.putExtra("EXTRA_FILEPATH", filePath);
		intent.putExtra("EXTRA_VLIPSY_START", true);
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		// View.equals is identity, so this matches the exact button instances found in setupViews.
		if (v.equals(saveButton)) {
			// The action is recorded before the permission gate so it survives a permission
			// prompt.
			pendingAction = 0;
			saveOrShareWithPermission();
			EventLogger.logEvent(hostActivity, EventLogger.CATEGORY, "button", "save");
		} else if (v.equals(shareButton)) {
			pendingAction = 1;
			saveOrShareWithPermission();
			EventLogger.logEvent(hostActivity, EventLogger.CATEGORY, "button", "share");
		} else if (v.equals(editButton)) {
			openEditor();
			EventLogger.logEvent(hostActivity, EventLogger.CATEGORY, "button", "edit");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
		// Only request code 1 is handled; any other code does nothing here.
		case 1: 
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// After a 200 ms wait on a background thread, the pending action is
							// resumed on the UI thread.
							Thread.sleep(200);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									performPendingAction();
								}
							});
						} catch (InterruptedException e) {
							e.printStackTrace();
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
									// If the system still allows an explanation, the rationale
									// dialog is shown; otherwise a dialog points to the app
									// settings.
									if (StoragePermission.shouldShowRationale(hostActivity)) {
										StoragePermission.showRationaleDialog(
												hostActivity, 
												getString(StringIds.storagePermissionSaveShare), false);
									} else {
										StoragePermission.showSettingsDialog(hostActivity, 
												getString(StringIds.storagePermissionSaveShare), null);
									}
								}});
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	protected void showNameDialog(String newName) {
		// The directory is chosen again each time the dialog opens, from the media type.
		saveDirectory = WorkPaths.gifMemesExternalPath(hostActivity);
		if (isVideo) {
			saveDirectory = WorkPaths.videoMemesExternalPath(hostActivity);
		}
		AlertDialog.Builder builder = DialogUtils.createDialogBuilder(hostActivity);

		builder.setTitle(getString(StringIds.memeName));
		builder.setMessage(getString(StringIds.enterName));

		final EditText input = new EditText(this);
		// A non-null name comes back from the overwrite or invalid-name dialog, so the user's last
		// entry is kept; null means a fresh default name.
		if (newName != null) {
			memeName = newName;
		} else {
			// The default is a prefix for the media type plus a generated file name with its
			// extension removed.
			memeName = "GifMeme" + AppUtils.removeExtension(AppUtils.newPhotoFileName());
			
			if (isVideo) {
				memeName = "VideoMeme" + AppUtils.removeExtension(AppUtils.newPhotoFileName());
			}
		}
		input.setText(memeName);
		builder.setView(input);

		builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Editable value = input.getText();
				memeName = value.toString();
				// Newlines become spaces before any check, so a multi-line entry still yields a
				// single-line file name.
				memeName = AppUtils.replaceNewlinesWithSpace(memeName);
				// The existing-file check comes first, then the invalid-character check; the file
				// is saved only when both pass.
				if (hasExistingFile()) {
					showOverwriteDialog();
				} else if (AppUtils.indexOfInvalidChar(memeName) > -1) {
					showInvalidNameDialog();
				} else {
					saveToPublicStorage();
				}

				UiHelper.hideKeyboard(hostActivity, input);
			}
		});

		builder.setNegativeButton(getString(StringIds.cancel),
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//Canceled.
				UiHelper.hideKeyboard(hostActivity, input);
			}
		});
		builder.show();

	}

	protected void showOverwriteDialog() {
		AlertDialog.Builder builder = DialogUtils.createDialogBuilder(hostActivity);
		builder.setTitle(getString(StringIds.overwrite));
		builder.setMessage(getString(StringIds.nameConflictPart1)
				+ memeName + getString(StringIds.nameConflictPart2));
		AlertDialog dialog = builder.create();

		// The three buttons map to positive, negative and neutral. Yes saves over the file, Cancel
		// ends the flow, and No reopens the name dialog with the entered name.
		dialog.setButton(getString(StringIds.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				saveToPublicStorage();
			}
		});
		dialog.setButton2(getString(StringIds.cancel),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				//do nothing, cancel
			}
		});
		dialog.setButton3(getString(StringIds.no),  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showNameDialog(memeName);
			}
		});
		dialog.show();
	}

	void showInvalidNameDialog() {
		AlertDialog.Builder builder = DialogUtils.createDialogBuilder(hostActivity);
		String message = getString(StringIds.filenameCannotContainChars);
		// The message is the base text followed by each invalid character, separated by spaces.
		for (int i=0; i<AppUtils.INVALID_FILENAME_CHARS.length; i++) {
			message += " " + AppUtils.INVALID_FILENAME_CHARS[i];
		}
		builder.setMessage(message);
		AlertDialog dialog = builder.create();

		dialog.setButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// OK reopens the name dialog with the rejected name already filled in for editing.
				showNameDialog(memeName);
			}
		});

		dialog.show();
	}

}
