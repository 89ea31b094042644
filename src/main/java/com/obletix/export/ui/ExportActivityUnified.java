/*
 * Screen for exporting selected content to a file the user chooses and for importing a zip back. A
 * button click records the operation in mode; chooseAction checks storage permission below Android
 * 12 before dispatchMode runs it, while the import-from-other button skips that check and opens
 * ExportActivityEmpty. Export builds the zip on a worker thread, keeps it in exportFile, asks the
 * system for a save location with request 1003 and copies the file there. Import picks a zip with
 * request 1004, copies it to the import cache and restores from it, with progressDialog3 shown
 * during each background step.
 */
package com.obletix.export.ui;

import app.analytics2.AnalyticsHelper;
import app.backup.ExportUtils;
import app.border.ui.DialogUtils;
import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.util.AppUtils;
import app.util.FilePicker;
import app.util.FlagChecker;
import app.util.StoragePermission;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import com.obletix.help.FileHelperV2;
import com.obletix.ui.ZomboVgmBannerActivity;

import model.ExportOptions;
import model.ExportResult;

import java.io.File;

public class ExportActivityUnified extends ZomboVgmBannerActivity implements View.OnClickListener {
	private Activity activity;
	private Button exportButton;
	private Button importButton;
	private Button importFromFreeButton;
	private CheckBox firstOptionBox;
	private CheckBox secondOptionBox;
	private CheckBox thirdOptionBox;
	/**
	 * Set by the worker in buildExportFile and read when the 1003 result arrives; null means there
	 * is nothing to save.
	 */
	private File exportFile;
	private ProgressDialog progressDialog3;
	private final Object lock = new Object();

	/**
	 * Remembers which operation a button asked for, so a permission result arriving later can
	 * resume it.
	 */
	enum Mode {
		none, exportOp,	importFromFree, importOp
	}

	private Mode mode = Mode.none;

	/**
	 * Copies the already built exportFile into the document the user created; if the build left no
	 * file, only a failure toast is shown.
	 */
	private void finishImport(final Intent data) {
		if (exportFile != null) {
			showProgress(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					final boolean success = FileHelperV2.copyFileToUri(exportFile, data.getData(), activity);
					// Dismissal is queued before the toast, so the dialog closes first.
					dismissProgress();
                    runOnUiThreadSafely(new Runnable() {
						@Override
						public void run() {
							if (success) {
								Toast.makeText(activity, StringIds.exportSaved, Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(activity, StringIds.operationFailed, Toast.LENGTH_LONG).show();
							}
						}
					});
				}
			}).start();
		} else {
			Toast.makeText(activity, StringIds.operationFailed, Toast.LENGTH_LONG).show();
		}
	}

	private void launchCreateDocument() {
		// Only a suggested title; the user may rename the file in the system picker.
		String fileName = "ZomboVgm_" + AppUtils.currentTimestampMillis() + ".zip";
		Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
		exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
		exportIntent.setType("application/zip");
		exportIntent.putExtra(Intent.EXTRA_TITLE, fileName);
		// The result for 1003 is routed to finishImport in onActivityResult.
		startActivityForResult(exportIntent, 1003);
	}

    private void showProgress(final boolean allowCancel) {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (progressDialog3 == null) {
                        progressDialog3 = new ProgressDialog(activity);
                        if (!allowCancel) {
                            progressDialog3.setCancelable(false);
                        }
                        progressDialog3.setMessage(getString(StringIds.pleaseWait));
                        progressDialog3.show();
                    }
                }
            }
        });
    }

	private void updateFreeButtonVisibility() {
		// An enabled flag hides the button even when the other version is installed.
		if (FlagChecker.isEnabled(activity)) {
			importFromFreeButton.setVisibility(View.GONE);
		} else if (ExportUtils.isFreeVersionInstalled(activity)) {
			importFromFreeButton.setVisibility(View.VISIBLE);
		} else {
			importFromFreeButton.setVisibility(View.GONE);
		}
	}

	private void startExport() {
		ExportOptions options = readOptions();
		// Example: with all three boxes unchecked, count is 0, so a toast is shown and no zip is
		// built.
		int count = options.selectedCount();
		if (count > 0) {
			buildExportFile(options);
		} else {
			Toast.makeText(activity, StringIds.nothingSelected, Toast.LENGTH_LONG).show();
		}
	}

	private void startImport() {
        pickZipFile();
	}

	private void chooseAction() {
		// On Android 12 and later the operation runs without asking for storage permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			dispatchMode();
		} else {
			if (StoragePermission.hasStoragePermission(activity)) {
				dispatchMode();
			} else {
                String message = getString(StringIds.storagePermissionRationale);
                // When permission is granted, onRequestPermissionsResult with request code 1 runs
                // dispatchMode again with the stored mode.
                StoragePermission.checkStoragePermission(activity, message, false);
			}
		}
	}

	private void dispatchMode() {
		if (mode == Mode.exportOp) {
			startExport();
		} else if (mode == Mode.importOp) {
			startImport();
		} else if (mode == Mode.importFromFree) {
			// The intent carries no unified action, so ExportActivityEmpty takes its license check
			// and request path.
			Intent intent =  new Intent(activity, ExportActivityEmpty.class);
			activity.startActivity(intent);
		}
	}

    private void dismissProgress() {
        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (lock) {
                        if (progressDialog3 != null) {
                            progressDialog3.dismiss();
                            progressDialog3 = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

	private void setupViews() {
		androidx.appcompat.app.ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			// Styling and the up button are set only when an action bar exists; the view lookups
			// below run either way.
			supportActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
			supportActionBar.setDisplayHomeAsUpEnabled(true);
			setTitle(StringIds.exportTitle);
		}

		exportButton = (Button) findViewById(IdResources.exportButton);
		importButton = (Button) findViewById(IdResources.importButton);
		importFromFreeButton = (Button) findViewById(IdResources.importFromFreeButton);

		exportButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
		importFromFreeButton.setOnClickListener(this);

		firstOptionBox = (CheckBox) findViewById(IdResources.firstOptionBox);
		secondOptionBox = (CheckBox) findViewById(IdResources.secondOptionBox);
		thirdOptionBox = (CheckBox) findViewById(IdResources.thirdOptionBox);

		// Visibility is decided once here and is not refreshed when the screen resumes.
		updateFreeButtonVisibility();
	}

	private ExportOptions readOptions() {
		ExportOptions options = new ExportOptions();
		// Each checked box sets its matching flag; unchecked boxes leave the field as the
		// constructor set it.
		if (firstOptionBox.isChecked()) options.exportFonts = true;
		if (secondOptionBox.isChecked()) options.exportPresets = true;
		if (thirdOptionBox.isChecked()) options.exportStickers = true;
		return options;
	}

    private void pickZipFile() {
        // The picked zip comes back with request 1004 and is handled by saveExportedZip.
        FilePicker.pickZipFile(activity, 1004);
    }

	private void buildExportFile(final ExportOptions options) {
		// Cleared first so that a failed build cannot leave an earlier file to be saved.
		exportFile = null;
		showProgress(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null result means the build failed and leads to the failure message instead of
				// the save picker.
				exportFile = ExportUtils.createBackupZip(activity, options);
				dismissProgress();
                runOnUiThreadSafely(new Runnable() {
					@Override
					public void run() {
						if (exportFile != null) {
							launchCreateDocument();
						} else {
							DialogUtils.showMessage(getString(StringIds.exportFailed), activity);
						}
					}
				});
			}
		}).start();
	}

	private void saveExportedZip(final Intent data) {
        // Not cancelable, unlike the export progress, because a restore is in progress.
        showProgress(false);
		new Thread(new Runnable() {
			@Override public void run() {
				File importDir = WorkPaths.importCacheFolder(activity);
				String fileName = AppUtils.currentTimestampMillis() + ".zip";
				File targetFile = new File(importDir, fileName);
				// A name that already exists is deleted so the copy writes a fresh file.
				if (targetFile.exists()) targetFile.delete();

				boolean success = FileHelperV2.copyUriToFile(data.getData(), targetFile, activity);
				if (success) {
					ExportResult result = ExportUtils.restoreFromZip(activity, targetFile);
					runOnUiThreadSafely(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							String resultString = result.describe(activity);
							// No dialog action is passed here, unlike ExportActivityEmpty, which
							// always passes one.
							ExportUtils.showMessageDialog(activity, resultString, null);
						}
					});
				} else {
					runOnUiThreadSafely(new Runnable() {
						@Override
						public void run() {
							dismissProgress();
							Toast.makeText(activity, StringIds.operationFailed, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}

	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers are ignored; for export, exportFile is kept but not written anywhere.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1003) {
				finishImport(data);
			} else if (requestCode == 1004) {
				saveExportedZip(data);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (view.equals(exportButton)) {
			mode = Mode.exportOp;
			chooseAction();
		} else if (view.equals(importButton)) {
			mode = Mode.importOp;
			chooseAction();
		} else if (view.equals(importFromFreeButton)) {
			mode = Mode.importFromFree;
			// Goes straight to dispatchMode without a storage permission check.
			dispatchMode();
		}
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AnalyticsHelper.getAnalytics(this);
		activity = this;
		applyFullScreen();
		setContentView(LayoutIds.activityExportUnified);
		setupViews();
	}

	@Override public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(MenuRes.exportMenu, menu);
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The up arrow behaves exactly like the back button.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// Only the first grant result is checked; an empty result array counts as denied.
			case 1:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Waits 200 ms on a separate thread, then acts on the UI thread.
								Thread.sleep(200);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dispatchMode();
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
										// Shows the rationale dialog again if the system still
										// allows asking, otherwise a dialog pointing to the
										// settings screen.
										if (StoragePermission.shouldShowRationale(activity)) {
											String message = getString(StringIds.storagePermissionRationale);
											StoragePermission.showRationaleDialog(activity, message, false);
										} else {
                                            String message = getString(StringIds.storagePermissionRationale);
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
				break;
		}
	}
}
