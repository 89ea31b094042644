/*
 * Moves a backup zip between this activity and another package through activity results. When
 * started with the unified export action, it loads app data, builds a backup zip with default
 * options on a worker thread, grants the caller read access to a share uri for it, and finishes
 * with that uri as its result. Otherwise, if licensed, it asks the other package for its backup
 * with request code 455, then copies the returned zip into the import cache and restores from it.
 * One progress dialog, guarded by lock, covers both background paths, and startPending limits this
 * to once per creation.
 */
package com.obletix.export.ui;

import app.analytics2.AnalyticsHelper;
import app.backup.ExportUtils;
import app.border.ui.DialogUtils;
import app.editor.FileSharer;
import app.editor.LayoutIds;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.util.AppUtils;
import app.util.LicenseChecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.obletix.help.FileHelperV2;
import com.obletix.ui.ZomboVgmBannerActivity;

import model.ExportOptions;
import model.ExportResult;

import java.io.File;

import startup.AppInitializer;

public class ExportActivityEmpty extends ZomboVgmBannerActivity {

	private Activity activity;
	/**
	 * Read from EXTRA_RESTART_APP in onCreate; picks whether the restore result dialog restarts
	 * the app or only closes this activity.
	 */
	private boolean restartApp = false;
	/**
	 * Set in onCreate and cleared on the first onStart, so a later onStart, such as the one after
	 * the request to the other package returns, does not start the flow again.
	 */
	private boolean startPending;
	private Intent intent;
	/**
	 * Null whenever no dialog is showing; read and written only inside runnables queued to the UI
	 * thread, under lock.
	 */
	private ProgressDialog progressDialog2;
	private final Object lock = new Object();

	private void startExportOrPrompt() {
		// An unlicensed user is only asked for a license; no export or import starts.
		if (LicenseChecker.isLicensed()) {
			launchUnifiedExport();
		} else {
			LicenseChecker.requestLicense(activity);
		}
	}

	// When started with the unified export action, build a backup and hand its uri back to the caller
	private boolean handleUnifiedIntent() {
		String action = intent.getAction();
		// getAction can return null, so it is checked before the string comparison.
		if (action != null && action.equals("com.obletix.export.unified")) {
			runExportInBackground();
			return true;
		}
		return false;
	}

	private void handleStart() {
		if (!handleUnifiedIntent()) startExportOrPrompt();
	}

    private void dismissProgress() {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        if (progressDialog2 != null) {
                            progressDialog2.dismiss();
                            progressDialog2 = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

	private void runExportInBackground() {
        showProgress(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
                // App data is loaded and marked loaded before the backup is built, because this
                // path can run without the normal startup.
                AppInitializer.loadData(activity);
                LicenseChecker.setAppDataLoaded(true);
				ExportOptions options = new ExportOptions();
				// The caller has no options screen, so the default selection is always exported.
				options.applyDefaults();
				File zip = ExportUtils.createBackupZip(activity, options);
                Uri resultUri = null;
                if (zip != null) {
					resultUri = FileSharer.getShareUri(activity, zip.getAbsolutePath(), null, false);
					String callingPackage = activity.getCallingPackage();
					// getCallingPackage is null when the activity was not started for a result,
					// and then no grant is made.
					if (callingPackage != null && resultUri != null) {
						activity.getApplicationContext().grantUriPermission(callingPackage, resultUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
				}
                // The dismissal is queued before finishWithResult, so the dialog is closed before
                // the activity finishes.
                dismissProgress();
                final Uri finalResultUri = resultUri;
                runOnUiThreadSafely(new Runnable() {
					@Override
					public void run() {
						finishWithResult(finalResultUri);
					}
				});
			}
		}).start();
	}

	/**
	 * A cancelled or failed request shows the import error, and closing that dialog finishes the
	 * activity.
	 */
	private void handleImportResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			importFromUri(data);
		} else {
			showImportError();
		}
	}

	private void importFromUri(Intent data) {
		// A result with no data uri is treated as a failed import.
		Uri uri = data.getData();
		if (uri != null) {
			showProgress(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					importZipFromUri(uri);
				}
			}).start();
		} else {
			showImportError();;
		}
	}

	private void importZipFromUri(final Uri uri) {
        showProgress(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				File importDir = WorkPaths.importCacheFolder(activity);
				// The name comes from the current time in milliseconds, and any file already there
				// is deleted, so the copy starts from an empty file.
				String fileName = AppUtils.currentTimestampMillis() + ".zip";
				File targetFile = new File(importDir, fileName);
				if (targetFile.exists()) {
					targetFile.delete();
				}
				boolean success = FileHelperV2.copyUriToFile(uri, targetFile, activity);
				if (success) {
					// The restore runs on the worker thread; only describing the result and
					// showing the dialog happen on the UI thread.
					final ExportResult result = ExportUtils.restoreFromZip(activity, targetFile);
					runOnUiThreadSafely(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							String resultString = result.describe(activity);
							ExportUtils.DialogAction dialogAction;
							// Example: started with EXTRA_RESTART_APP true gives RESTART_APP; a
							// missing extra defaults to false and gives CLOSE_ACTIVITY.
							if (restartApp) {
								dialogAction = ExportUtils.DialogAction.RESTART_APP;
							} else {
								dialogAction = ExportUtils.DialogAction.CLOSE_ACTIVITY;
							}
							ExportUtils.showMessageDialog(activity, resultString, dialogAction);
						}});
				} else {
					runOnUiThreadSafely(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							showImportError();		
						}
					});
				}
			}
		}).start();
	}

	private void finishWithResult(Uri resultUri) {
		Intent result = new Intent();
		if (resultUri != null) {
			result.setData(resultUri);
			// The grant flag on the result intent lets the receiving activity open the uri; a null
			// uri instead returns RESULT_CANCELED with an empty intent.
			result.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED, result);
		}
		finish();
	}

	// Asks the free app for its backup; the answer arrives in onActivityResult
	private void launchUnifiedExport() {
		try {
			Intent intent = new Intent();
			intent.setPackage("com.obletix.videogifmemefreegplay");
			intent.setAction("com.obletix.export.unified");
			// 455 must match the check in onActivityResult; if no activity handles the intent, the
			// exception is caught and a failure toast is shown.
			activity.startActivityForResult(intent, 455);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(activity, StringIds.operationFailed, Toast.LENGTH_LONG).show();
		}
	}

    private void showProgress(final boolean allowCancel) {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    // An existing dialog is reused, so overlapping calls never stack a second one.
                    if (progressDialog2 == null) {
                        progressDialog2 = new ProgressDialog(activity);
                        // The export path passes true and may be cancelled by the user; the import
                        // paths pass false.
                        if (!allowCancel) {
                            progressDialog2.setCancelable(false);
                        }
                        progressDialog2.setMessage(getString(StringIds.pleaseWait));
                        progressDialog2.show();
                    }
                }
            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for any other request code are ignored here.
		if (requestCode == 455) {
			handleImportResult(resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsHelper.getAnalytics(this);
		applyFullScreen();
		setContentView(LayoutIds.activityExportEmpty);
		activity = this;
		intent = getIntent();
		startPending = true;
		restartApp = getIntent().getBooleanExtra("EXTRA_RESTART_APP", false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (startPending) {
			startPending = false;
			handleStart();
		}
	}

	public void showImportError() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is not cancelable, so this button is the only way out, and it always
				// finishes the activity.
				activity.finish();
			}
		};

		AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
		builder.setCancelable(false);
		builder.setMessage(activity.getString(StringIds.importFailed));
		builder.setPositiveButton(activity.getString(StringIds.ok), dialogClickListener);
		builder.create().show();
	}
}
