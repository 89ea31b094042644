/*
 * Copies a video shared from another app into the app's temporary video folder, then opens the
 * start/end editor on the copy. onStart schedules readSharedVideo after one second, and
 * readSharedVideo picks the URI. prepareVideoFile works out the target file name, and startCopy
 * runs a FileHelper copy task that reports back through this activity's onProgress and onError. A
 * horizontal progress dialog tracks the copy, and cancelling it stops the hand-off and closes the
 * screen. Any failure shows an error dialog whose button finishes the activity.
 */
package com.obletix.videogifmeme;

import app.editor.LayoutIds;
import app.editor.RemoteConfigInit;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.editor.ColorRes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.border.ui.DialogUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.help.FileHelperV2;

import app.analytics2.AnalyticsHelper;
import app.util.AppUtils;
import app.util.FileHelper;
import app.util.FileUtil;
import app.util.FlagChecker;

import java.io.File;
import java.util.ArrayList;

public class ShareVideoToVgm extends AppCompatActivity implements FileHelper.ProgressListener {
    private FirebaseAnalytics analytics;
	private Activity activity;
	/**
	 * Besides holding the running copy, a non-null value marks that a copy has already started,
	 * which onStart checks so that coming back to the screen does not start a second copy.
	 */
	private FileHelper.CopyFileTask copyTask;
    private ProgressDialog progressDialog;
    /**
     * True only from the moment the copy is started until the user cancels the dialog; onProgress
     * opens the editor only while it is set.
     */
    private boolean openOnComplete = false;
	/**
	 * Set by readSharedVideo just before prepareVideoFile reads it.
	 */
	private Uri videoUri;

	private void prepareVideoFile() {
		try {
			Uri uri = videoUri;
			ContentResolver cR = getContentResolver();
			// The extension comes from the resolver's MIME type and is appended to the source's
			// display name, so the copy keeps a usable video extension.
			String mimeType = cR.getType(uri);
			String finalFileExt = FileUtil.extensionFromMimeType(mimeType);

			Log.i("ShareVideoToVgm", "checkGifFile mimeType: " + mimeType);
			Log.i("ShareVideoToVgm", "checkGifFile extension: " + finalFileExt);

			String filename = FileUtil.getFileName(this, uri);
			filename = AppUtils.appendExtension(filename, finalFileExt);

			Log.i("ShareVideoToVgm", "checkGifFile filename: " + filename);

			// The folder is created if missing; because the file is named after the source, a
			// repeated share of the same name reuses the same path.
			File folder = WorkPaths.tempVideoFolder(activity);

			FileHelperV2.ensureFolder(folder);
			File inputFile = new File(folder, filename);

			startCopy(uri, inputFile);
		} catch (Exception e) {
			showErrorAndExit();
		}
	}



	private void startCopy(Uri uri, File productFile) {
		// Removes a leftover file of the same name so the copy starts from an empty target.
		if (productFile.exists()) {
			productFile.delete();
		}

		FileHelper fileHelper = new FileHelper();
		// This activity is passed as the listener, so progress and failures come back to
		// onProgress and onError.
		copyTask = fileHelper.createCopyTask(uri, productFile, activity, this);

		progressDialog = DialogUtils.createProgressDialog(activity);

		progressDialog.setTitle(getString(StringIds.progressTitle));
		progressDialog.setMessage(getString(StringIds.progressMessage));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		progressDialog.setMax(100);
		// Back cancels the dialog but a touch outside does not; cancelling clears openOnComplete
		// so a late 100% report cannot open the editor, clears the task's continueDownload flag
		// and closes the screen.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Log.i("ShareVideoToVgm", "barProgressDialog onCancel");
				openOnComplete = false;
				copyTask.continueDownload = false;
				activity.finish();
			}
		});

		progressDialog.show();

		// Set only after the dialog is showing and just before the task runs, so the first
		// progress report already sees it.
		openOnComplete = true;
		// Runs on the thread-pool executor, so the copy does not wait behind other AsyncTasks
		// queued on the default serial executor.
		copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
	}



	private void openVideoEditor(String filee) {
		Intent intent = new Intent(ShareVideoToVgm.this, VideoStartEndActivity.class);
		// The editor receives the absolute path of the copied file under the EXTRA_FILEPATH key.
		intent.putExtra("EXTRA_FILEPATH", filee);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);

		finish();
	}


	private void readSharedVideo() {
		try {
			if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
				ArrayList<Uri> imageUris = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
				if (imageUris != null) {
					// Only the first URI of a multi-item share is used; an empty list throws and
					// lands in the catch, while a null list does nothing further.
					videoUri = imageUris.get(0);
					prepareVideoFile();
				}
			} else {
				// A missing extras bundle or a non-Uri value throws here and shows the error
				// dialog.
				videoUri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
				prepareVideoFile();
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			showErrorAndExit();
		}
	}

	private void showErrorAndExit() {
		AlertDialog alertDialog = DialogUtils.createDialog(activity);
		alertDialog.setMessage(getString(StringIds.videoErrorMessage));
		alertDialog.setButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						activity.finish();
					}
				});
		alertDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = AnalyticsHelper.getAnalytics(this);
		setContentView(LayoutIds.shareLayout);
		activity = this;

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarColor)));
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FlagChecker.checkFlag(activity).booleanValue();
		openOnComplete = false;
	}

	@Override
	protected void onStart() {
		super.onStart();

		RemoteConfigInit.initRemoteConfig(activity);

		new Handler().postDelayed(new Runnable() {
			public void run() {
				// Skips the read once a copy exists, because onStart runs again each time the
				// screen returns to the foreground.
				if (copyTask == null && !isFinishing()) {
					readSharedVideo();
				}
			}
		}, 1000);
	}

	@Override
	protected void onStop(){
		super.onStop();
	}

	@Override
	public void onError() {
		// Posted to the UI thread because the dialog must be touched there; the dialog is cleared
		// before the error dialog replaces it.
		runOnUiThread(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				progressDialog = null;
				showErrorAndExit();
			}

		});
	}

	@Override
	public void onProgress(int progress) {

		Log.i("ShareVideoToVgm", "copyFile progressUpdate " + progress);

		// The dialog may already be gone after an earlier 100% report or an error, hence the null
		// check; at 100 it is dismissed and cleared.
		if (progressDialog != null) {
			progressDialog.setProgress(progress);
			if (progress == 100) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

		// The editor opens only on a full copy that was not cancelled, using the file the task
		// wrote to.
		if (progress == 100 && openOnComplete) {
			openVideoEditor(copyTask.getFile().getAbsolutePath());
		}
	}
}
