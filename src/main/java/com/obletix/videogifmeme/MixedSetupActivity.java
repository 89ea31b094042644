/*
 * Builds the list of videos, GIFs and still images for a mixed project and prepares them for the
 * caption step. Media comes from the gallery, the camera or in-app pickers. Background threads
 * copy each item into a temporary work folder and load it as a MediaSource. finishImport then
 * refreshes the list, reports failures and recomputes the total duration on the UI thread. The
 * Next button sizes the project from the largest item, asks for a preset and quality, checks the
 * total against a 300 s or 60 s limit, and runs startConversion, which fills processedItems before
 * MixedCaptionActivity opens. progressState.useFilter and keepAudio serve as cancel flags shared
 * between the worker loops and the progress dialog, and picker results that arrive before setup or
 * restore has finished wait in LaunchState until processStoredItems replays them.
 */
package com.obletix.videogifmeme;

import app.analytics2.AnalyticsHelper;
import app.border.ui.DialogUtils;
import app.border.ui.ImportMediaSheet;
import app.border.ui.StartOptionDialog;
import app.color.store.EditorConfig;
import app.color.store.MediaSource;
import app.color.store.PlaybackListener;
import app.color.store.RenderOptions;
import app.color.store.VideoData;
import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.SettingsHolder;
import app.editor.ReturnToMainDialog;
import app.editor.StringIds;
import app.editor.WorkPaths;
import gifs.GifViewIntents;
import adapter.ImageListCallback;
import adapter.MediaAdapter;
import app.prefs.ActivityLauncher;
import startup.AppInitializer;
import timeline.ThumbnailStrip;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.EventLogger;
import app.util.FileHelper;
import app.util.FilePicker;
import app.util.FileUtil;
import app.util.FlagChecker;
import app.util.LaunchState;
import app.util.LicenseChecker;
import app.util.StoragePermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.wonshinhyo.dragrecyclerview.DragRecyclerView;
import com.obletix.help.FileHelperV2;
import com.obletix.pixabay.ui.PixabaySearchActivity;
import com.obletix.storage.data.StoredMft;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.util.ArrayList;

public class MixedSetupActivity extends ZomboVgmBannerActivity implements AdapterView.OnItemClickListener, View.OnClickListener, VideoData.ProgressListener, PlaybackListener, ImageListCallback {
	private int reservedValue = 0;
	private static final String TAG = "MixedSetupActivity";
	private Activity activity;
	private File cameraFile;
	/**
	 * Every MediaSource added by the user, in display order. The same instance is handed to the
	 * adapter and to SettingsHolder in initState, so it is changed in place. Items are only added
	 * through addItem on the UI thread.
	 */
	private ArrayList items;
	/**
	 * Items that converted successfully in the latest startConversion or convertSelectedItems
	 * pass; confirmProceed counts the difference from items as unfinished work.
	 */
	private ArrayList processedItems;
	private EditorConfig projectSettings;
	/**
	 * Holds two flags used as cancel signals: useFilter for import loops and keepAudio for
	 * conversion loops. The progress dialog's cancel listener clears both.
	 */
	private RenderOptions progressState;
	private MediaAdapter adapter;
	private LinearLayout timelineContainer;
	private LinearLayout addMediaButton;
	private LinearLayout nextButton;
	private int totalDuration = 0;
	private int colorNormal = 0;
	private int colorAccent = 0;
	private TextView totalTimeView;
	/**
	 * 0 runs the image picker, 1 runs the video/GIF picker, and -1 means nothing is queued. It is
	 * set before checkStoragePermission so the action can still run after a later permission
	 * grant.
	 */
	private int pendingAction;
	private int colorOk;
	private int colorTooLong;
	private int colorWarning;
	private ProgressDialog progressDialog = null;
	private static int sdkVersion = Build.VERSION.SDK_INT;
	private boolean multiplePicked = false;
	/**
	 * Imports that failed in the current batch. Each import entry point resets it, and
	 * finishImport shows it in a toast and zeroes it.
	 */
	private int failedCount = 0;
	private int warningCount = 0;
	private FirebaseAnalytics analytics;
	private String[] storedMftStrings = null;
	/**
	 * Items read back from saved state. A non-null value means a restore is still due, and while
	 * it lasts onActivityResult parks new picker results instead of handling them.
	 */
	private ArrayList<StoredMft> storedMfts = null;
	/**
	 * False until the license check passes in onCreate or the background initialisation completes;
	 * until then onResume skips refreshAfterResume and picker results are parked.
	 */
	private boolean initialized;
	private boolean resumePending = false;
	/**
	 * Static flags raised by the requestAdapterRefresh and requestListRefresh callbacks and
	 * consumed by refreshAfterResume; being static, they are shared by every instance of this
	 * activity.
	 */
	private static boolean adapterDirty = false;
	private static boolean stateDirty = false;
	/**
	 * Videos whose fast trim in startConversion was not accurate; a non-empty list makes the
	 * conversion end in showOfflineWarning instead of confirmProceed.
	 */
	private ArrayList<VideoData> pendingItems;
	/**
	 * Stores the strip's selected position in cropLeft and reprocesses the items only when the
	 * position actually changed, so a repeated selection costs nothing.
	 */
	private ThumbnailStrip.TimelineChangeListener timelineListener = new ThumbnailStrip.TimelineChangeListener() {
		@Override
		public void onTimelineChanged(int position) {
			int oldPos = projectSettings.cropLeft;
			projectSettings.cropLeft = position;
			if (oldPos != projectSettings.cropLeft) {
				reprocessItems(false);
			}
		}
	};
	/**
	 * Progress labels loaded lazily by onProgress on first use and reused for every later progress
	 * update.
	 */
	private String initMessage = null;
	private String convertMessage = null;

	/**
	 * Rebuilds one item from its saved path and source type. The display name is the file name
	 * without its extension. Items with an empty path, a failed load or no availability are
	 * dropped without touching failedCount.
	 */
	private void addStoredFile(StoredMft storedMft) {
		if (!TextUtils.isEmpty(storedMft.filePath)) {
			MediaSource mediaFile = new MediaSource(storedMft.type);
			String path = new File(storedMft.filePath).getName();
			path = AppUtils.removeExtension(path);
			mediaFile.setPath(path);
			mediaFile.setUri(Uri.fromFile(new File(storedMft.filePath)));

			// Stays false when load fails, so isAvailable is only asked of an item that loaded.
			boolean available = false;
			boolean success = mediaFile.load(activity, this, progressState);
			if (success)
			{
				available = mediaFile.isAvailable(activity);
			}

			if (available) {
				addItem(mediaFile);
			}
		}
	}

	// serialization of the media items
	private void saveStoredMfts(Bundle outState) {
		// Each item becomes a JSON StoredMft holding its file path and source type, all stored
		// under the key CODE_STORED_MFT that restoreStoredMfts reads back.
		if (items != null) {
			int count = items.size();
			String[] tempStoredStrings = new String[count];
			for (int i = 0; i < count; i++) {
				MediaSource item = (MediaSource) items.get(i);
				String path = item.getUri().getPath();
				// An item whose URI has no path leaves a null slot; restoreStoredMfts skips it
				// because Gson returns null for null input.
				if (path != null) {
					int sourceType = item.getSourceType();
					StoredMft storedMft = new StoredMft();
					storedMft.filePath = path;
					storedMft.type = sourceType;
					String mftString = new Gson().toJson(storedMft);

					tempStoredStrings[i] = mftString;
				}
			}
			outState.putStringArray("CODE_STORED_MFT", tempStoredStrings);
		}
	}

	/**
	 * The result comes back with request code 1, which handlePickerResult treats as a gallery pick
	 * that may hold one URI or a ClipData of several.
	 */
	private void startVideoCapture() {
		int requestCode = 1;
		FilePicker.pickImages(activity, requestCode, true);
	}

	/**
	 * Resetting to -1 after running keeps a later permission grant from opening the same picker a
	 * second time.
	 */
	private void runPendingAction() {
		if (pendingAction == 0) {
			startVideoCapture();
		}
		else if (pendingAction == 1) {
			startPhotoCapture();
		}
		pendingAction = -1;
	}

	private void startPhotoCapture() {
		int requestCode = 1;
		FilePicker.pickVideoOrGif(activity, requestCode, true);
	}

	/**
	 * Picks the item with the most output pixels, with the earlier item winning ties. Its size
	 * becomes the project's original size before syncDimensionsFromOriginal derives the rest.
	 * Example: with items of 2,073,600 and 921,600 output pixels, the first item's width and
	 * height are used. items must be non-empty, which onNextClicked checks first.
	 */
	private void updateSourceSettings() {
		MediaSource item;
		MediaSource highestRes = null;
		for (int i = 0; i < this.items.size(); ++i) {
			item = (MediaSource) this.items.get(i);
			if (highestRes == null ||
					(item.getOutputPixels() > highestRes.getOutputPixels())
			) {
				highestRes = item;
			}
		}

		int resWidth = highestRes.getWidth();
		int resHeight = highestRes.getHeight();

		projectSettings.originalWidth = resWidth;
		projectSettings.originalHeight = resHeight;
		projectSettings.syncDimensionsFromOriginal();
	}

	/**
	 * Posts to the UI thread so worker threads can call it. It does nothing once the dialog has
	 * been dismissed or cancelled.
	 */
	private void setProgressMessage(final String message) {
		runOnUiThreadSafely(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.setMessage(message);
				}
			}
		});
	}

	/**
	 * With no items it only shows a message. Otherwise it sizes the project, asks for a preset and
	 * quality, and hands off to checkDurationLimit.
	 */
	private void onNextClicked() {
		if (this.items.size() > 0) {
			updateSourceSettings();
			StartOptionDialog.show(activity,
					new StartOptionDialog.OnOptionSelectedListener() {
						@Override
						public void onOptionSelected(final int actionType, final int codecIndex) {
							projectSettings.setPresetMode(actionType, 2);
							projectSettings.quality = codecIndex;
							// checkDurationLimit reads the preset mode that was just set, so this
							// call must stay after setPresetMode.
							checkDurationLimit();
						}
					});
		} else {
			AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
			builder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {

				}
			});
			builder.setMessage(this.getString(StringIds.noItemsMessage));
			AlertDialog alert = builder.create();
			alert.show();
		}
		System.gc();
	}

	private void showHelp() {
		String helpMessage = this.getString(StringIds.helpMessage);
		DialogUtils.showErrorMessage(this.activity, helpMessage);
	}

	/**
	 * The sheet is sized to the root layout's current height, and the chosen id is routed to
	 * handleMenuChoice.
	 */
	private void showAddMediaDialog() {
		MixedSetupActivity activity = this;
		int sheetHeight = findViewById(IdResources.rootLayout).getHeight();
		ImportMediaSheet sheet = ImportMediaSheet.newInstance(
				sheetHeight,
				selectedId -> activity.handleMenuChoice(selectedId)
		);
		sheet.show(getSupportFragmentManager(), sheet.getTag());
	}

	/**
	 * Only one dialog exists at a time. While one is showing, this call does nothing, so the
	 * cancellable flag of the first caller stays in force. Cancelling clears both progress flags,
	 * so worker loops stop at their next check, and nulls the field so a new dialog can be
	 * created.
	 */
	public void showProgressDialog(final boolean cancellable) {
		if (this.progressDialog == null) {
			this.progressDialog = DialogUtils.createProgressDialog(this.activity);
			this.progressDialog.setMessage(this.getString(StringIds.loadingMessage));
			this.progressDialog.setCancelable(cancellable);
			this.progressDialog.setCanceledOnTouchOutside(false);

			if (cancellable) {
				this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialog) {
						progressState.useFilter = false;
						progressState.keepAudio = false;
						progressDialog = null;
					}
				});
			}
			this.progressDialog.show();
		}
	}

	/**
	 * Message reads prefix, count, suffix, e.g. with 2 inaccurate videos it is the prefix, 2, then
	 * the suffix. Continue re-encodes through convertSelectedItems and Cancel proceeds with the
	 * current results. Back cannot dismiss it, so one of the two paths is always taken.
	 */
	private void showOfflineWarning() {
		int count = this.pendingItems.size();
		String msgOpenParen = this.getString(StringIds.countPrefix) + " ";
		String msgCloseParen = " " + this.getString(StringIds.countSuffix);

		String warningMessage = msgOpenParen + count + msgCloseParen;

		AlertDialog.Builder offlineDialogBuilder = DialogUtils.createDialogBuilder(this.activity);
		offlineDialogBuilder.setMessage(warningMessage);
		offlineDialogBuilder.setPositiveButton(StringIds.continueButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MixedSetupActivity.this.convertSelectedItems();
			}
		});

		offlineDialogBuilder.setNegativeButton(StringIds.cancelButton, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MixedSetupActivity.this.confirmProceed();
			}
		});
		offlineDialogBuilder.setCancelable(false);
		AlertDialog alertDialog = offlineDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * The list is changed on the UI thread because the adapter reads it there. The notification is
	 * skipped when the adapter has not been created yet.
	 */
	private void addItem(final MediaSource item) {
		this.runOnUiThreadSafely(new Runnable() {
			public void run() {
				MixedSetupActivity.this.items.add(item);
				if (MixedSetupActivity.this.adapter != null) {
					MixedSetupActivity.this.adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Callable from any thread. Nulling the field lets the next showProgressDialog build a fresh
	 * dialog.
	 */
	public void dismissProgressDialog() {
		runOnUiThreadSafely(new Runnable() {
			public void run() {
				if (MixedSetupActivity.this.progressDialog != null) {
					MixedSetupActivity.this.progressDialog.dismiss();
					MixedSetupActivity.this.progressDialog = null;
				}
			}
		});
	}

	/**
	 * Imports the file the camera wrote into cameraFile. The importFile call inside finds the
	 * dialog from this method already showing and reuses it.
	 */
	private void pickMedia(final String mimeType) {
		MixedSetupActivity.this.showProgressDialog(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// cameraFile is set by launchCameraVideo or launchCameraImage before the camera
				// opens, or by onRestoreInstanceState after recreation.
				Uri fileUri = Uri.fromFile(MixedSetupActivity.this.cameraFile);
				importFile(fileUri, mimeType);
			}
		}).start();
	}

	/**
	 * The difference counts items that did not convert. Example: 5 items and 4 processed gives 1,
	 * and the dialog's OK still opens the caption screen, while dismissing it stays here.
	 */
	private void confirmProceed() {
		int items = this.items.size() - this.processedItems.size();
		if (items > 0) {
			String pendingMessageOpenParen = this.getString(StringIds.pendingPrefix) + " ";
			String pendingMessageCloseParen = " " + this.getString(StringIds.pendingSuffix);
			String pendingMessage = pendingMessageOpenParen + items + pendingMessageCloseParen;

			AlertDialog.Builder pendingDialogBuilder = DialogUtils.createDialogBuilder(this.activity);
			pendingDialogBuilder.setMessage(pendingMessage);
			pendingDialogBuilder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int which) {
					MixedSetupActivity.this.openCaptionActivity();
				}
			});
			pendingDialogBuilder.setCancelable(true);
			pendingDialogBuilder.create().show();
		} else {
			this.openCaptionActivity();
		}
	}

	/**
	 * Resets the batch counters and sets useFilter so this import counts as not cancelled, then
	 * copies and loads on a worker thread and finishes with finishImport.
	 */
	private void importFile(final Uri mediaUriFinal, final String mimeType) {
		failedCount = 0;
		warningCount = 0;
		this.progressState.useFilter = true;
		showProgressDialog(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(100L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				processUri(mediaUriFinal, mimeType);
				finishImport();
			}

		}).start();
	}

	/**
	 * Each URI is processed only while useFilter is still set, so cancelling the dialog stops the
	 * remaining items. finishImport still runs to refresh the list.
	 */
	private void importClipData(final ClipData clipDataFinal) {
		failedCount = 0;
		warningCount = 0;
		this.progressState.useFilter = true;
		showProgressDialog(true);
		new Thread(new Runnable() {
			public void run() {

				int itemCount = clipDataFinal.getItemCount();
				for (int i = 0; i < itemCount; i++) {
					Uri mediaUri = clipDataFinal.getItemAt(i).getUri();
					if (MixedSetupActivity.this.progressState.useFilter) {
						processUri(mediaUri, null);
					}
				}
				finishImport();
			}

		}).start();
	}

	/**
	 * Matches by substring, so full MIME types and bare extensions both work. Video words are
	 * checked first, then gif, then image words, giving 0, 1, 2, or -1 for null or unknown input.
	 * Example: "image/gif" contains "image", but the gif check runs first, so the result is 1.
	 * Only lowercase and fully uppercase spellings match.
	 */
	private int detectMediaType(final String mimeType) {
		int sourceType = -1;
		if (mimeType != null) {
			String[] videoTypes = new String[] { "video", "avi", "3gp", "mkv", "webm", "wmv", "mpg", "mpeg", "mp4" };
			String[] gifTypes = new String[] { "gif" };
			String[] imageTypes = new String[] { "image", "jpg", "jpeg", "png" };

			for (int i = 0; i < videoTypes.length; i++) {
				String type = videoTypes[i];
				if (mimeType.contains(type) ||
						mimeType.contains(type.toUpperCase())) {

					sourceType = 0;
				}
			}

			if (sourceType < 0) {
				for (int i = 0; i < gifTypes.length; i++) {
					String type = gifTypes[i];
					if (mimeType.contains(type) ||
							mimeType.contains(type.toUpperCase())) {

						sourceType = 1;
					}
				}
			}

			if (sourceType < 0) {
				for (int i = 0; i < imageTypes.length; i++) {
					String type = imageTypes[i];
					if (mimeType.contains(type) ||
							mimeType.contains(type.toUpperCase())) {

						sourceType = 2;
					}
				}
			}
		}
		return sourceType;
	}

	private void checkPendingResume() {
		if (ActivityLauncher.promoEnabled && resumePending) {
			resumePending = false;
			this.showInterstitialAd();
		}
	}

	/**
	 * From API 31 the picker runs without a storage permission check. Otherwise it runs at once
	 * when permission is held, or a request is made and onRequestPermissionsResult runs
	 * pendingAction once it is granted.
	 */
	private void checkStoragePermission() {
		if (Build.VERSION.SDK_INT >= 31) {
			runPendingAction();
			return;
		}

		if (StoragePermission.hasStoragePermission(activity)) {
			runPendingAction();
		} else {
			String rationale = getString(StringIds.storageRationale);
			StoragePermission.checkStoragePermission(activity, rationale, false);
		}
	}

	/**
	 * Preset 0 allows up to 300,000 ms and any other preset 60,000 ms, compared with totalDuration
	 * from the last updateTotalTime. Example: 90,000 ms under a non-zero preset exceeds 60,000, so
	 * only the dialog shows and nothing converts. A total equal to the limit passes.
	 */
	private void checkDurationLimit() {
		String limitMessage;
		int durationLimitMs;
		int actionType = this.projectSettings.getPresetMode();
		if (actionType == 0) {
			String videoLimitOpenParen = this.getString(StringIds.videoLimitPrefix);
			String videoLimitCloseParen = " 300" + "s";
			limitMessage = videoLimitOpenParen + videoLimitCloseParen;
			durationLimitMs = 300000;
		} else {
			String gifLimitOpenParen = this.getString(StringIds.gifLimitPrefix);
			String gifLimitCloseParen = " 60" + "s";
			limitMessage = gifLimitOpenParen + gifLimitCloseParen;
			durationLimitMs = 60000;
		}

		if (totalDuration > durationLimitMs) {
			AlertDialog.Builder videoDialogBuilder = DialogUtils.createDialogBuilder(activity);
			videoDialogBuilder.setMessage(limitMessage)
					.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which)
						{

						}
					});
			videoDialogBuilder.create().show();
		} else {
			this.startConversion();
		}
	}

	/**
	 * Deletes any existing target first so a stale copy is never loaded. Any exception from the
	 * copy counts as failure.
	 */
	private boolean copyUriToFile(Uri uri, File file) {
		if (file.exists()) {
			file.delete();
		}

		boolean copySuccess;
		try {
			copySuccess = FileHelperV2.copyUriToFile(uri, file, activity);
		} catch (Exception e) {
			e.printStackTrace();
			copySuccess = false;
		}
		return copySuccess;
	}

	private void openCaptionActivity() {
		Intent intent = new Intent(MixedSetupActivity.this, MixedCaptionActivity.class);
		startActivity(intent);
	}

	/**
	 * Creates fresh lists and registers those same instances with SettingsHolder, so later code
	 * must change the lists in place rather than assign new ones.
	 */
	private void initState() {
		adapterDirty = false;
		this.items = new ArrayList();
		this.processedItems = new ArrayList();
		this.pendingItems = new ArrayList();
		this.progressState = new RenderOptions();
		this.projectSettings = EditorConfig.getInstance(true);
		this.projectSettings.checkActivityState(this.activity);
		SettingsHolder.setCachedItems(this.items);
		SettingsHolder.setSavedItems(this.processedItems);
		this.colorOk = getResources().getColor(ColorRes.colorOk);
		this.colorTooLong = getResources().getColor(ColorRes.colorTooLong);
		this.colorWarning = getResources().getColor(ColorRes.colorWarning);
		this.resumePending = FlagChecker.isFlagSet(this.activity);
		this.pendingAction = -1;
	}

	/**
	 * Needs setContentView to have run, since every view is looked up here. The list is vertical
	 * and checkable but not draggable.
	 */
	private void initViews() {
		this.colorNormal = getResources().getColor(ColorRes.colorNormal);
		this.colorAccent = getResources().getColor(ColorRes.colorAccent);

		DragRecyclerView imageList = (DragRecyclerView) this.findViewById(IdResources.mediaRecyclerView);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		imageList.setLayoutManager(layoutManager);
		this.adapter = new MediaAdapter(this.activity, this.items, this);
		imageList.setAdapter(this.adapter);
		adapter.setCheckable(true);
		adapter.setDraggable(false);
		adapter.setShowDuration(false);

		this.addMediaButton = (LinearLayout) findViewById(IdResources.addMediaButton);
		this.addMediaButton.setOnClickListener(this);

		this.nextButton = (LinearLayout) findViewById(IdResources.nextButton);
		this.nextButton.setOnClickListener(this);

		HorizontalScrollView timelineScroll = (HorizontalScrollView) findViewById(IdResources.timelineScroll);
		this.timelineContainer = (LinearLayout) findViewById(IdResources.timelineContainer);
		ThumbnailStrip.attach(this.timelineContainer, timelineScroll, this.activity, this.timelineListener);
		this.totalTimeView = (TextView) findViewById(IdResources.totalTimeText);
		this.loadBannerAd();
	}

	/**
	 * 2 opens the camera for a photo and 1 for a video. 0 and 6 queue the image or video/GIF
	 * picker behind the storage check. 3 and 4 open the two GifViewIntents pickers, and 5 opens
	 * the image search screen.
	 */
	private void handleMenuChoice(final int selectedId) {
		if (selectedId == 2) {
			this.launchCameraImage();
		} else if (selectedId == 1) {
			this.launchCameraVideo();
		} else if (selectedId == 0) {
			this.pendingAction = 0;
			this.checkStoragePermission();
		} else if (selectedId == 3) {
			this.openTenorPicker();
		} else if (selectedId == 4) {
			this.openVlipsyPicker();
		} else if (selectedId == 5) {
			this.openPixabaySearch();
		} else if (selectedId == 6) {
			this.pendingAction = 1;
			this.checkStoragePermission();
		}
	}

	/**
	 * Runs on a worker thread. The copy is named with a timestamp, the source's file name and an
	 * extension taken from the MIME type, and stored in the temporary mixed folder.
	 */
	private void processUri(final Uri mediaUriFinal, String mimeTypeFinal) {
		String mediaUriType = this.getContentResolver().getType(mediaUriFinal);
		// A MIME type passed by the caller wins. Null falls back to the content resolver's type,
		// which is how gallery and ClipData imports are typed.
		if (mimeTypeFinal == null) {
			mimeTypeFinal = mediaUriType;
		}

		String extension = FileUtil.extensionFromMimeType(mimeTypeFinal);
		String fileName = AppUtils.timestampHHmmssSSS();
		String sourceName = FileUtil.getFileName(this, mediaUriFinal);
		if (sourceName != null) {
			fileName += new File(sourceName).getName();
		}
		fileName = AppUtils.appendExtension(fileName, extension);

		int sourceType = detectMediaType(mimeTypeFinal);
		MediaSource sourceItem = null;
		boolean addSuccess = false;
		// Unrecognised types skip the copy and fall through to the failure count.
		if (sourceType > -1) {
			sourceItem = new MediaSource(sourceType);
			// Videos also carry the copy's file name in their VideoData.
			if (sourceType == 0) {
				VideoData videoSource = sourceItem.getVideoSource();
				videoSource.videoPath = fileName;
			}

			String cached = AppUtils.removeExtension(fileName);
			sourceItem.setPath(cached);

			File workFolder = WorkPaths.tempMixedFolder(this.activity);
			FileHelperV2.ensureFolder(workFolder);

			File copyFile = new File(workFolder, fileName);
			// The item points at the copy in the work folder, never at the original URI.
			sourceItem.setUri(Uri.fromFile(copyFile));

			boolean copied = copyUriToFile(mediaUriFinal, copyFile);

			if (copied) {
				addSuccess = sourceItem.load(this.activity, this, progressState);
				if (addSuccess) {
					addSuccess = sourceItem.isAvailable(this.activity);
				}
			}
		}

		if (addSuccess) {
			// An import that completes after the dialog was cancelled is not added, though its
			// copy stays in the work folder.
			if (this.progressState.useFilter) {
				this.addItem(sourceItem);
			}
		} else {
			this.failedCount += 1;
		}
	}

	/**
	 * Three branches. With saved items, they are restored on a worker thread, and then any picker
	 * result parked in LaunchState is replayed after a short delay. Without them, a parked result
	 * is replayed at once.
	 */
	private void processStoredItems() {
		if (this.storedMfts != null) {
			if (this.storedMfts.size() > 0) {
				showProgressDialog(true);

				new Thread(new Runnable() {
					public void run() {
						failedCount = 0;
						warningCount = 0;
						progressState.useFilter = true;

						for (int i = 0; i < storedMfts.size(); i++) {
							StoredMft storedMft = storedMfts.get(i);
							addStoredFile(storedMft);
						}
						// Cleared before finishing so onActivityResult handles new results
						// directly from now on.
						storedMfts = null;
						MixedSetupActivity.this.finishImport();
						// The replay runs only after a short pause, in a separate thread, so it
						// comes after the UI work posted by finishImport.
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(200L);
								}
								catch (InterruptedException e) {
									e.printStackTrace();
								}

								MixedSetupActivity.this.runOnUiThreadSafely(new Runnable() {
									public void run() {
										Intent data = LaunchState.pendingIntent;
										if (data != null) {
											handlePickerResult(LaunchState.pendingCode, LaunchState.pendingFlags, data);
										}
									}
								});
							}

						}).start();
					}

				}).start();
			} else {
				Intent data = LaunchState.pendingIntent;
				if (data != null) {
					handlePickerResult(LaunchState.pendingCode, LaunchState.pendingFlags, data);
				}
			}
		} else {
			Intent data = LaunchState.pendingIntent;
			if (data != null) {
				handlePickerResult(LaunchState.pendingCode, LaunchState.pendingFlags, data);
			}
		}
	}

	/**
	 * Dismisses the dialog first, then posts two UI tasks. The first refreshes the list, reports
	 * and clears failedCount, and recomputes the total time. The second shows a dialog when
	 * warningCount is above zero.
	 */
	private void finishImport() {
		this.dismissProgressDialog();

		this.runOnUiThreadSafely(new Runnable() {
			public void run() {
				MixedSetupActivity.this.refreshList(false);
				MixedSetupActivity.this.adapter.notifyDataSetChanged();
				if (MixedSetupActivity.this.failedCount > 0) {
					String openParen = MixedSetupActivity.this.getString(StringIds.importedPrefix) + " ";
					String closeParen = " " + MixedSetupActivity.this.getString(StringIds.importedSuffix);
					String message = openParen + MixedSetupActivity.this.failedCount + closeParen;
					Toast.makeText(MixedSetupActivity.this.activity, message, Toast.LENGTH_LONG).show();
					MixedSetupActivity.this.failedCount = 0;
				}

				MixedSetupActivity.this.updateTotalTime();
			}
		});

		this.runOnUiThreadSafely(new Runnable() {
			public void run() {
				MixedSetupActivity.this.refreshList(false);
				MixedSetupActivity.this.adapter.notifyDataSetChanged();
				if (MixedSetupActivity.this.warningCount > 0) {
					String warningMessageOpenParen = MixedSetupActivity.this.getString(StringIds.warningPrefix) + ". ";
					String warningMessageCloseParen = " " + MixedSetupActivity.this.getString(StringIds.warningSuffix);
					String warningMessage = warningMessageOpenParen + MixedSetupActivity.this.warningCount + warningMessageCloseParen;
					AlertDialog.Builder warningBuilder = DialogUtils.createDialogBuilder(MixedSetupActivity.this.activity);
					warningBuilder.setMessage(warningMessage);
					warningBuilder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					warningBuilder.create().show();
				}
			}
		});
	}

	/**
	 * Clears the parked intent first so the same result is never replayed twice.
	 */
	private void handlePickerResult(final int requestCode, final int resultCode, Intent data) {
		LaunchState.pendingIntent = null;

		if (resultCode == Activity.RESULT_OK) {
			// Code 1 is a gallery pick. On API 18 and later a multi-select arrives as ClipData,
			// otherwise as a single data URI. Missing data shows an error.
			if (requestCode == 1) {
				multiplePicked = false;

				if (data != null) {
					if (sdkVersion >= 18) {
						ClipData clip = data.getClipData();

						if (clip == null) {
							Uri mediaUri = data.getData();
							this.importFile(mediaUri, null);

						} else {
							multiplePicked = true;
							this.importClipData(clip);
						}

					} else {
						Uri mediaUri = data.getData();
						this.importFile(mediaUri, null);
					}
				} else {
					String errorMessage = activity.getString(StringIds.errorMessage);
					DialogUtils.showMessage(errorMessage, activity);
				}

			} else if (requestCode == 3) {
				String mimeType = "image/*";
				pickMedia(mimeType);

			} else if (requestCode == 4) {
				String mimeType = "video/*";
				pickMedia(mimeType);

			} else if (requestCode == 5) {
				multiplePicked = false;
				String videoFilePath = data.getStringExtra("extra_picker_vlipsy_file_path");
				File vlipsyFile = new File(videoFilePath);
				Uri vlipsyUri = Uri.fromFile(vlipsyFile);
				String mimeType = "video/*";
				this.importFile(vlipsyUri, mimeType);

			} else if (requestCode == 2) {
				multiplePicked = false;
				String imageFilePath = data.getStringExtra("bundle_tenor_picker_file_path");
				File tenorFile = new File(imageFilePath);
				Uri tenorUri = Uri.fromFile(tenorFile);
				String mimeType = "image/gif";
				this.importFile(tenorUri, mimeType);

			} else if (requestCode == 715) {
				Uri pixabayUri = data.getData();
				if (pixabayUri != null) {
					String mimeType = "image/*";
					this.importFile(pixabayUri, mimeType);
				}
			}
		}
	}

	/**
	 * The layout must be set before initState and initViews, because initViews finds every view in
	 * it.
	 */
	private void setupContent() {
		this.setContentView(LayoutIds.mixedSetup);
		androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.colorNormal)));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		this.initState();
		this.initViews();
		this.reportScreenView();
	}

	/**
	 * Applies refreshes requested while another screen was in front, updates the total time, then
	 * runs processStoredItems to restore saved items or replay a parked picker result.
	 */
	private void refreshAfterResume() {
		if (adapterDirty) {
			adapterDirty = false;
			this.adapter.notifyDataSetChanged();
		}

		adapterDirty = false;
		if (stateDirty) {
			stateDirty = false;
			this.refreshList(false);
		}

		this.updateTotalTime();
		this.processStoredItems();
	}

	/**
	 * cameraFile is stored before launching so the camera result can import it. Any failure
	 * creating the file or starting the camera shows an error dialog.
	 */
	private void launchCameraVideo() {
		try {
			int quality = 4;
			this.cameraFile = FileHelperV2.createCaptureFile(this.activity);
			FileUtil.captureVideo(this.activity, this.cameraFile, quality);
		} catch (Exception e) {
			AlertDialog.Builder photoDialogBuilder = new AlertDialog.Builder(this.activity);
			photoDialogBuilder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			photoDialogBuilder.setMessage(this.getString(StringIds.errorMessage));
			AlertDialog alert = photoDialogBuilder.create();
			alert.show();
		}
	}

	private void launchCameraImage() {
		try {
			int quality = 3;
			this.cameraFile = FileHelperV2.createCameraImageFile(this.activity);
			FileUtil.startCamera(this.activity, this.cameraFile, quality);
		} catch (Exception e) {
			AlertDialog.Builder photoDialogBuilder = new AlertDialog.Builder(this.activity);
			photoDialogBuilder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});

			photoDialogBuilder.setMessage(this.getString(StringIds.errorMessage));
			AlertDialog alert = photoDialogBuilder.create();
			alert.show();
		}
	}

	private void openPixabaySearch() {
		Intent intent = new Intent(activity, PixabaySearchActivity.class);
		int requestCode = 715;
		activity.startActivityForResult(intent, requestCode);
	}

	private void openVlipsyPicker() {
		int requestCode = 5;
		GifViewIntents.openVlipsyPicker(activity, requestCode);
	}

	private void openTenorPicker() {
		int requestCode = 2;
		GifViewIntents.openTenorPicker(activity, requestCode);
	}

	/**
	 * On a worker thread, it scales each image, extracts trimmed frames from each GIF or trims
	 * each video to the project size, and records the successes in processedItems. keepAudio is
	 * checked before each item so a cancel stops the rest.
	 */
	private void startConversion() {
		this.processedItems.clear();
		this.pendingItems.clear();

		this.progressState.keepAudio = true;
		this.showProgressDialog(true);

		new Thread(new Runnable() {
			public void run() {
				// Aspect comes from the cropLeft position, and a portrait ratio below 1 turns on
				// crop-to-aspect.
				float aspect = EditorConfig.aspectRatioFor(projectSettings.cropLeft);
				if (aspect < 1.0F) {
					projectSettings.cropToAspect = true;
				} else {
					projectSettings.cropToAspect = false;
				}

				int width = projectSettings.computeFrameSize();
				// Example: width 1080 and aspect 0.5625 give round(1920.0) = 1920.
				int height = Math.round(width / aspect);
				projectSettings.originalWidth = width;
				projectSettings.originalHeight = height;
				projectSettings.scaleIndex = BitmapUtils.calculateBitmapScale(width, height, 1024);

				String progressMsg = MixedSetupActivity.this.getString(StringIds.progressLabel);
				int totalItems = items.size();

				int totalSteps = 0;
				for (int i = 0; i < MixedSetupActivity.this.items.size(); i++) {
					if (MixedSetupActivity.this.progressState.keepAudio) {
						MixedSetupActivity.this.setProgressMessage(progressMsg + " " + (i + 1) + "/" + totalItems);
						MediaSource imageItem = (MediaSource) MixedSetupActivity.this.items.get(i);

						boolean imageSuccess;
						// 2 is an image, 1 a GIF and 0 a video. A video trimmed without accuracy
						// is still counted as processed but is also queued in pendingItems.
						int sourceType = imageItem.getSourceType();
						if (sourceType == 2) {
							imageSuccess = imageItem.getImageSource().saveScaledBitmap(activity, width, height);

						} else if (sourceType == 1) {
							VideoData gifItem = imageItem.getVideoSource();
							imageSuccess = gifItem.extractTrimmedFrames(activity, width, height);

						} else if (sourceType == 0) {
							VideoData videoItem = imageItem.getVideoSource();
							videoItem.detectFormat();
							imageSuccess = videoItem.trimVideo(activity);

							if (imageSuccess) {
								if (!videoItem.isTrimAccurate()) {
									pendingItems.add(videoItem);
								}
							}
						}
						else {
							imageSuccess = false;
						}

						if (imageSuccess) {
							MixedSetupActivity.this.processedItems.add(imageItem);
							totalSteps += imageItem.getFrameCount();
						}
					}
				}
				// Sum of frame counts of all processed items, e.g. items of 30, 45 and 25 frames
				// give 100.
				projectSettings.startFrame = totalSteps;

				// keepAudio still set means the user did not cancel. It is cleared and the next
				// dialog is chosen on the UI thread. After a cancel the flow simply ends.
				if (MixedSetupActivity.this.progressState.keepAudio) {
					MixedSetupActivity.this.progressState.keepAudio = false;
					MixedSetupActivity.this.runOnUiThreadSafely(new Runnable() {
						public void run() {
							if (pendingItems.size() > 0) {
								showOfflineWarning();
							} else {
								confirmProceed();
							}
						}
					});
				}

				MixedSetupActivity.this.dismissProgressDialog();
			}

		}).start();
	}

	/**
	 * Works on a copy of processedItems and rebuilds the list. Each inaccurate video is trimmed
	 * again with re-encoding, and any that fail are left out. startFrame is then recomputed and
	 * confirmProceed counts the dropped ones as pending.
	 */
	private void convertSelectedItems() {
		this.progressState.keepAudio = true;
		this.showProgressDialog(true);
		new Thread(new Runnable()
		{
			public void run()
			{
				boolean frameSuccess;
				ArrayList tempArray = new ArrayList();
				tempArray.addAll(processedItems);
				MixedSetupActivity.this.processedItems.clear();

				String progressMsg = MixedSetupActivity.this.getString(StringIds.progressLabel);
				int totalItems = tempArray.size();
				int totalSteps = 0;

				for (int i = 0; i < tempArray.size(); i++)
				{
					if (MixedSetupActivity.this.progressState.keepAudio)
					{
						MediaSource item = (MediaSource)tempArray.get(i);
						frameSuccess = true;

						int sourceType = item.getSourceType();
						if (sourceType == 0) {
							VideoData videoSource = item.getVideoSource();

							boolean isAccurate = videoSource.isTrimAccurate();
							if (!isAccurate) {
								MixedSetupActivity.this.setProgressMessage(progressMsg + " " + (i + 1) + "/" + totalItems);
								videoSource.setReencode(true);
								frameSuccess = videoSource.trimVideo(activity);
								isAccurate = videoSource.isTrimAccurate();
							}
						}

						if (frameSuccess)
						{
							MixedSetupActivity.this.processedItems.add(item);
							totalSteps += item.getFrameCount();
						}
					}
				}

				projectSettings.startFrame = totalSteps;

				if (MixedSetupActivity.this.progressState.keepAudio)
				{
					MixedSetupActivity.this.progressState.keepAudio = false;
					MixedSetupActivity.this.runOnUiThreadSafely(new Runnable()
					{
						public void run()
						{
							MixedSetupActivity.this.confirmProceed();
						}
					});
				}
				MixedSetupActivity.this.dismissProgressDialog();
			}


		}).start();
	}

	private void showInterstitialAd() {
		this.removeBannerAd();
	}

	// analytics screen report
	private void reportScreenView() {
		String sceenName = "MixedSetup_norm";
		Log.i("MixedSetupActivity", "fireReport " + sceenName);
		AnalyticsHelper.logEvent(this.analytics, sceenName);
	}

	/**
	 * JSON that fails to parse is skipped. An all-invalid or empty array leaves storedMfts null,
	 * so non-null always means at least one item to restore.
	 */
	protected void restoreStoredMfts(Bundle inState) {
		String[] tempItems = inState.getStringArray("CODE_STORED_MFT");
		if (tempItems != null) {
			if (tempItems.length > 0) {
				this.storedMfts = new ArrayList<>();

				for (int i = 0; i < tempItems.length; i++) {
					String itemString = tempItems[i];
					StoredMft saved = null;

					try {
						saved = new Gson().fromJson(itemString, StoredMft.class);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}

					if (saved != null) {
						this.storedMfts.add(saved);
					}
				}

				if (this.storedMfts.size() == 0) {
					this.storedMfts = null;
				}
			}
		}
	}

	/**
	 * Sums item durations in ms. The colour thresholds match the two limits in checkDurationLimit:
	 * up to 60,000 is OK, up to 300,000 a warning, and above that too long. Example: 75,000 ms
	 * shows the warning colour.
	 */
	public void updateTotalTime() {
		this.totalDuration = 0;

		for (int i = 0; i < this.items.size(); i++) {
			MediaSource item = (MediaSource) this.items.get(i);
			this.totalDuration += item.getDuration();
		}

		String formattedTime = AppUtils.formatMillisAsSeconds(this.totalDuration);
		this.totalTimeView.setText(formattedTime);

		if (this.totalDuration <= 60000) {
			this.totalTimeView.setTextColor(this.colorOk);
		} else if (this.totalDuration <= 300000) {
			this.totalTimeView.setTextColor(this.colorWarning);
		} else {
			this.totalTimeView.setTextColor(this.colorTooLong);
		}
	}

	/**
	 * Reprocesses every item when needsReconvert reports a size or aspect change under cropLeft 5,
	 * and otherwise only redraws the list.
	 */
	public void refreshList(final boolean showProgress) {
		if (this.needsReconvert()) {
			this.reprocessItems(showProgress);
		} else {
			this.adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSettingsChanged(boolean showProgress) {
		refreshList(showProgress);
	}

	@Override
	public void requestListRefresh() {
		// Only marks the flag; the refresh happens in the next refreshAfterResume.
		stateDirty = true;
	}

	@Override
	public void requestAdapterRefresh() {
		adapterDirty = true;
	}

	// results that arrive before setup and restore are done are kept for later
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (this.initialized == true &&
				this.storedMfts == null) {
			handlePickerResult(requestCode, resultCode, data);
		} else {
			// Camera results with codes 3 and 4 may carry no data, so an empty Intent is parked in
			// its place; otherwise the null check in processStoredItems would drop them.
			LaunchState.pendingIntent = (data == null && (requestCode == 3 || requestCode == 4)) ? new Intent() : data;
			LaunchState.pendingCode = requestCode;
			LaunchState.pendingFlags = resultCode;
		}
	}

	@Override
	public void onBackPressed() {

		// Asks for confirmation only when items exist. An empty or not-yet-created list leaves at
		// once.
		if (this.items != null) {
			if (this.items.size() > 0) {
				AlertDialog.Builder warningDialogBuilder = DialogUtils.createDialogBuilder(this.activity);
				warningDialogBuilder.setMessage(this.getString(StringIds.exitMessage));

				String leaveString = this.getString(StringIds.exitButton);
				warningDialogBuilder.setPositiveButton(leaveString, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						MixedSetupActivity.super.onBackPressed();
					}
				});
				warningDialogBuilder.setNegativeButton(StringIds.stayButton, null);
				warningDialogBuilder.create().show();
			} else {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		// Both buttons also log a button event after their action runs.
		if (view.equals(this.addMediaButton)) {
			showAddMediaDialog();

			EventLogger.logEvent(activity, EventLogger.category, "button", "add media");
		} else if (view.equals(this.nextButton)) {
			onNextClicked();

			EventLogger.logEvent(activity, EventLogger.category, "button", "next step");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = AnalyticsHelper.getAnalytics(this);

		applyFullScreen();

		activity = this;

		// An unlicensed start shows a non-cancellable dialog while AppInitializer runs on a worker
		// thread. Setup and refreshAfterResume then run on the UI thread, because onResume has
		// already passed while initialized was false.
		initialized = LicenseChecker.isLicensed();
		if (initialized) {
			setupContent();
			setTitle(StringIds.appTitle);
		} else {
			showProgressDialog(false);
			new Thread(new Runnable() {
				public void run() {
					AppInitializer.init(activity);
					try {
						Thread.sleep(800L);
						dismissProgressDialog();
						Thread.sleep(200L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					runOnUiThreadSafely(new Runnable() {
						public void run() {
							initialized = true;
							LicenseChecker.setAppDataLoaded(initialized);

							setupContent();
							refreshAfterResume();
						}
					});

				}
			}).start();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(MenuRes.optionsMenu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		// The home arrow follows the same confirmation path as the back key.
		if (itemId == android.R.id.home) {
			onBackPressed();
			return true;
		} else if (itemId == IdResources.menuMainMenu) {
			ReturnToMainDialog.showReturnDialog(this.activity);
			EventLogger.logEvent(activity, EventLogger.category, "button", "main menu");
			return true;
		} else if (itemId == IdResources.menuHelp) {
			this.showHelp();
			EventLogger.logEvent(activity, EventLogger.category, "button", "help");
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
	                                       int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1 is handled. On grant, a short delay precedes runPendingAction on the
		// UI thread. On denial, a rationale dialog or a settings dialog is shown, depending on
		// what the platform allows.
		switch (requestCode) {
			case 1: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(200L);
								MixedSetupActivity.this.runOnUiThreadSafely(new Runnable() {
									public void run() {
										runPendingAction();
									}
								});
							}
							catch (InterruptedException e) {
								e.printStackTrace();
							}
						}

					}).start();
				} else {
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(200L);

								MixedSetupActivity.this.runOnUiThreadSafely(new Runnable() {
									public void run() {
										boolean cancelable = false;
										if (StoragePermission.shouldShowRationale(activity))
										{
											String rationale = getString(StringIds.storageRationale);
											StoragePermission.showRationaleDialog(activity, rationale, cancelable);
										}
										else
										{
											String message = getString(StringIds.storageRationale);
											StoragePermission.showSettingsDialog(activity, message, null);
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

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "onRestoreInstanceState");
		// Runs after onCreate and before onResume on recreation, so the restored items are ready
		// when refreshAfterResume calls processStoredItems.
		this.restoreStoredMfts(savedInstanceState);
		String savedCameraFile = savedInstanceState.getString("CameraFile");
		if (savedCameraFile != null) {
			File cameraFile = new File(savedCameraFile);
			this.cameraFile = cameraFile;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (initialized) {
			refreshAfterResume();
		}
		// Runs even before initialisation completes.
		checkPendingResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.i(TAG, "onSaveInstanceState");
		// Saves the item list and the camera target path so a recreation during capture can still
		// import the captured file.
		saveStoredMfts(outState);
		File savedCameraFile = this.cameraFile;
		if (savedCameraFile != null) {
			outState.putString("CameraFile", savedCameraFile.getAbsolutePath());
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onTotalChanged() {
		this.updateTotalTime();
	}

	@Override
	public void onProgress(int type, final int progress) {
		// Updates only while a progress dialog is showing. Type 0 and type 1 get their own labels
		// followed by the number, and a negative value falls back to the generic loading text.
		if (!this.isDestroyed()) {
			if (this.progressDialog != null) {
				if (progress >= 0) {
					if (type == 0) {
						if (this.initMessage == null) {
							this.initMessage = this.getString(StringIds.progressLabelA);
						}

						this.setProgressMessage(this.initMessage + " " + progress);
					} else if (type == 1) {
						if (this.convertMessage == null) {
							this.convertMessage = this.getString(StringIds.progressLabelB);
						}

						this.setProgressMessage(this.convertMessage + " " + progress);
					}
				} else {
					this.setProgressMessage(this.getString(StringIds.loadingMessage));
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id) {
	}

	/**
	 * Finds the item with the largest pixel count, with the earlier item winning ties, and
	 * compares it with the cached cropTop and aspectScale. On any change the cache is updated, and
	 * the result is true only when cropLeft is 5. Example: cropTop 0 and a first item of 921,600
	 * pixels update the cache and give true only under position 5.
	 */
	public boolean needsReconvert() {
		int oldSize = this.projectSettings.cropTop;
		boolean returnValue = false;
		int newSize = 0;
		float newAspect = 1.0F;

		for (int i = 0; i < items.size(); ++i) {
			MediaSource item = (MediaSource) this.items.get(i);
			if (item.getPixelCount() > newSize) {
				newSize = item.getPixelCount();
				newAspect = item.getAspect();
			}
		}

		if (newSize != oldSize) {
			this.projectSettings.cropTop = newSize;
			this.projectSettings.aspectScale = newAspect;
			if (this.projectSettings.cropLeft == 5) {
				returnValue = true;
			}
		} else if (newAspect != this.projectSettings.aspectScale) {
			this.projectSettings.cropTop = newSize;
			this.projectSettings.aspectScale = newAspect;
			if (this.projectSettings.cropLeft == 5) {
				returnValue = true;
			}
		}

		return returnValue;
	}

	/**
	 * showProgress only decides whether the dialog can be cancelled; a dialog is shown in both
	 * cases. Each item is released and loaded again through isAvailable on a worker thread, then
	 * the list is redrawn.
	 */
	public void reprocessItems(final boolean showProgress) {
		this.showProgressDialog(showProgress);

		new Thread(new Runnable() {
			public void run() {
				for (int i = 0; i < items.size(); i++) {
					MediaSource itemi = (MediaSource) items.get(i);
					itemi.release();
					itemi.isAvailable(activity);
				}

				MixedSetupActivity.this.runOnUiThreadSafely(new Runnable() {
					public void run() {
						MixedSetupActivity.this.adapter.notifyDataSetChanged();
						MixedSetupActivity.this.dismissProgressDialog();
					}
				});
			}
		}).start();
	}
}
