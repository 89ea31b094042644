/*
 * The home screen routes each main button to an editing flow and shows a pro button, an overflow
 * menu and startup dialogs. On first launch it may load app data on a worker thread behind a
 * progress dialog, then finish setup on the UI thread. Activity results that arrive before that
 * are parked in LaunchState and replayed. A picked or captured video, or a picked GIF, is copied
 * into a temp folder by a FileHelper copy task. The task reports back through onProgress, which
 * opens the matching start/end editor at 100, and through onError.
 */
package com.obletix.videogifmeme;

import editor.AnimIds;
import app.editor.DrawableIds;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.RemoteConfigInit;
import app.editor.SettingsHolder;
import app.editor.StringIds;
import app.editor.WorkPaths;

import app.analytics.NotificationHelper;
import app.analytics2.AnalyticsHelper;
import app.analytics2.RemoteConfigHelper;

import app.color.store.ObjectRegistry;

import app.border.ui.DialogUtils;
import app.border.ui.ImportVideoSheet;

import app.prefs.ActivityLauncher;
import app.prefs.FullScreenAdSwitcher;
import app.prefs.InterstitialAdHelper;

import app.util.ActivityUtils;
import app.util.AppUtils;
import app.util.FileHelper;
import app.util.FileUtil;
import app.util.FilePicker;
import app.util.FlagChecker;
import app.util.IntentHelper;
import app.util.LaunchState;
import app.util.LicenseChecker;
import util.PromoGate;
import app.util.Prefs;
import app.util.StoragePermission;

import network.NetworkActions;
import network.NetworkCallbacks;
import billing.NetworkUtils;

import actions.MenuActions;

import gifs.GifViewIntents;

import startup.AppInitializer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.help.FileHelperV2;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.io.IOException;

public class MainActivity02 extends ZomboVgmBannerActivity implements View.OnClickListener, FileHelper.ProgressListener {

    private static final String TAG = "MainActivity02";
    /**
     * Target file for a camera recording. startCameraCapture sets it before the camera opens, and
     * it is saved and restored under "CameraFile" so copyCameraFile can still find it if the
     * activity is recreated while the camera is in front.
     */
    private File cameraFile;

    private LinearLayout gifButton;

    private LinearLayout videoButton;

    private LinearLayout pictureButton;

    private LinearLayout mixedButton;

    private LinearLayout tenorButton;

    private LinearLayout vlipsyButton;
    /**
     * Is visible and clickable only when hasPro is true, and is animated once, two seconds after
     * the first resume.
     */
    private View proButton;

    /**
     * Same object as this, kept so anonymous listeners and runnables can pass the activity to
     * helpers.
     */
    private Activity activity;

    /**
     * Set from FlagChecker.isFreeVersion in loadPreferences, so it must be set before bindViews
     * reads it. When true, bindViews shows the pro button and continueCreate creates the
     * interstitial helper; resetProState sets it back to false.
     */
    private boolean hasPro;


    // 1 = video, 2 = gif
    private int pickMode = 0;

    private Boolean consentGiven;
    // 0 = video, 1 = gif
    private int resultKind = 0;
    /**
     * True while a copy runs. The progress dialog's cancel listener clears it, so a later progress
     * of 100 no longer opens an editor.
     */
    private boolean copyInProgress = false;
    /**
     * Copy task most recently started by startCopy. onProgress reads its target file at 100, and
     * cancelling sets its continueDownload to false.
     */
    private FileHelper.CopyFileTask copyTask;
    /**
     * Horizontal progress dialog for the current copy. It is set to null once it is dismissed at
     * 100 or by onError, and onProgress checks for null before updating it.
     */
    ProgressDialog progressDialog11;
    private FirebaseAnalytics analytics;
    /**
     * Set in loadPreferences and consumed by the first continueResume, so the pro-button animation
     * is scheduled only once per creation.
     */
    private boolean showIntroPending;
    /**
     * Set in loadPreferences and cleared by the first onStart that runs after data is loaded, so
     * the promo and startup dialogs run once per creation.
     */
    private boolean startTasksPending;
    /**
     * Gates onStart, onResume, onActivityResult and onDestroy. The loader thread sets it before it
     * posts continueCreate to the UI thread.
     */
    private boolean appDataLoaded;
    private boolean resumed = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        ActivityUtils.setup(this);
        applyFullScreen();

        Log.i(TAG, "onCreate");
        activity = this;

        // A process-wide flag, so an activity recreated in the same process skips the loading
        // thread.
        appDataLoaded = LicenseChecker.isAppDataLoaded();

        Log.i(TAG, "appDataLoaded: " + appDataLoaded);

        // Data is already there, so the layout is built here, and onResume will call
        // continueResume itself.
        if (appDataLoaded) {
            continueCreate();
        } else {
            // The layout is not set yet. onStart and onResume skip their work until the runnable
            // below runs.
            showProgressDialog();
            new Thread(new Runnable() {
                public void run() {
                    Log.i(TAG, "Load Data");
                    AppInitializer.loadData(activity);
                    appDataLoaded = true;
                    // The flag is set locally and process-wide, so later instances take the fast
                    // path.
                    LicenseChecker.setAppDataLoaded(true);

                    // onResume has already run with appDataLoaded false and skipped
                    // continueResume, so both continue steps run here. startTasksPending, set
                    // again by continueCreate, is handled at the next onStart.
                    MainActivity02.this.runOnUiThreadSafely(new Runnable() {
                        @Override
                        public void run() {
                            continueCreate();
                            continueResume();
                            dismissProgressDialog();
                            // Replays an activity result that onActivityResult parked while the
                            // data was still loading.
                            if (LaunchState.pendingIntent != null) {
                                handleActivityResult(
                                        LaunchState.pendingCode,
                                        LaunchState.pendingFlags,
                                        LaunchState.pendingIntent
                                );
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private void continueCreate() {
        Log.i(TAG, "onCreateContinue");
        // The layout must be set before bindViews looks up views. loadPreferences must run before
        // bindViews because bindViews reads hasPro.
        setContentView(LayoutIds.activityMain);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        loadPreferences();

        bindViews();

        if (hasPro) {
            // Obtains the interstitial helper instance early. onDestroy releases it again.
            InterstitialAdHelper.getInstance(activity);
        }
    }

    /**
     * Clears the temp folders on a new thread. onClick calls it on every main-button click, before
     * dispatching.
     */
    private void startBackgroundWork() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                WorkPaths.cleanTempFolders(activity);
            }
        });
        thread.start();
    }

    private void checkStoragePermission() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // From API 31 (S) the picker opens without any check. Below that, a missing permission
        // leads to a request, and onRequestPermissionsResult resumes the pick on request code 1.
        if(sdkVersion >= Build.VERSION_CODES.S) {
            //no storage permission check from Android 12 on
            startPendingPick();
        } else {
            if (StoragePermission.hasStoragePermission(activity)) {
                startPendingPick();
            } else {
                StoragePermission.checkStoragePermission(activity, getString(StringIds.storagePermissionRationale), false);
            }
        }
    }

    private void startPendingPick() {
        // pickMode is 0 until the video or GIF button sets it, and a value of 0 opens nothing.
        if (pickMode == 1) {
            pickVideoFile();
        } else if (pickMode == 2) {
            pickGifFile();
        }
    }

    private void pickGifFile() {
        // Request code 101 is matched in handleActivityResult, which copies the result as a GIF.
        FilePicker.pickGifImages(activity, 101, false);
    }


    private void pickVideoFile() {
        // Request code 102 is matched in handleActivityResult, which copies the result as a video.
        FilePicker.pickVideos(activity, 102, false);
    }

    private void showMoreMenu(View anchorView) {
        // The popup is anchored to the more button, and each menu item id opens a screen, dialog
        // or action.
        PopupMenu popup = new PopupMenu(activity, anchorView);
        popup.getMenuInflater().inflate(MenuRes.mainMenu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == IdResources.menuSettings) {
                    openSettings();
                } else if (itemId == IdResources.menuSocial) {
                    DialogUtils.showSocialPopup(activity, false);
                } else if (itemId == IdResources.menuStore) {
                    IntentHelper.openStoreListing(activity);
                } else if (itemId == IdResources.menuDeveloper) {
                    IntentHelper.openDeveloperPage(activity);
                } else if (itemId == IdResources.menuVersion) {
                    DialogUtils.showVersionInfo(activity);
                } else if (itemId == IdResources.menuAction) {
                    MenuActions.run();
                } else if (itemId == IdResources.menuShare) {
                    DialogUtils.showShareDialog(activity);
                }

                return false;
            }
        });
        popup.show();
    }

    @Override
    public void onError() {

        runOnUiThreadSafely(new Runnable() {
            @Override
            public void run() {
                progressDialog11.dismiss();
                progressDialog11 = null;
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

                builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                String message = getString(StringIds.videoFileError);
                // resultKind was set in handleActivityResult before the copy started. A value of 1
                // selects the GIF error text and anything else the video error text.
                if (resultKind == 1) {
                    message = getString(StringIds.gifFileError);
                }
                builder.setMessage(message);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    private void copyVideoFromIntent(Intent intent) {
        // Builds the copy target from the content URI. It reads the MIME type from the
        // ContentResolver, maps it to an extension, appends that to the display name and places
        // the file in the temp video folder.
        try {

            Uri videoFileUri = intent.getData();
            ContentResolver cR = getContentResolver();
            String mimeType = cR.getType(videoFileUri);
            String extension = FileUtil.extensionFromMimeType(mimeType);

            Log.i(TAG, "checkVideoFile mimeType: " + mimeType);
            Log.i(TAG, "checkVideoFile extension: " + extension);

            String filename = FileUtil.getFileName(this, videoFileUri);

            filename = AppUtils.appendExtension(filename, extension);
            Log.i(TAG, "checkVideoFile filename: " + filename);

            File videoFile = WorkPaths.tempVideoFolder(activity);
            FileHelperV2.ensureFolder(videoFile);

            videoFile = fileInFolder(videoFile, filename);
            startCopy(videoFileUri, videoFile);
        } catch (Exception ex) {
            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

            builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.setMessage(getString(StringIds.videoFileError));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    private void copyGifFromIntent(Intent intent) {
        // Same steps as copyVideoFromIntent, but the target is in the temp GIF folder and a
        // failure shows the GIF error text.
        try {
            Uri gifFileUri = intent.getData();
            ContentResolver cR = getContentResolver();
            String mimeType = cR.getType(gifFileUri);
            String extension = FileUtil.extensionFromMimeType(mimeType);

            Log.i(TAG, "checkGifFile mimeType: " + mimeType);
            Log.i(TAG, "checkGifFile extension: " + extension);

            String filename = FileUtil.getFileName(this, gifFileUri);

            filename = AppUtils.appendExtension(filename, extension);
            Log.i(TAG, "checkGifFile filename: " + filename);

            File videoFile = WorkPaths.tempGifFolder(activity);
            FileHelperV2.ensureFolder(videoFile);

            videoFile = fileInFolder(videoFile, filename);
            startCopy(gifFileUri, videoFile);

        } catch (Exception ex) {
            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

            builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.setMessage(getString(StringIds.gifFileError));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    /**
     * Keeps only the last path segment, so the result is always a direct child of folder. For
     * example, "a/../clip.mp4" becomes folder/clip.mp4, while "", "." or ".." throw IOException,
     * which the caller turns into an error dialog.
     */
    private static File fileInFolder(File folder, String filename) throws IOException {
        String name = new File(filename).getName();
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            throw new IOException("Invalid file name: " + filename);
        }
        return new File(folder, name);
    }

    private void startCopy(Uri fileUri, File file) {
        // A leftover file of the same name is deleted so the copy starts from an empty target. The
        // result of delete is ignored.
        if (file.exists()) {
            file.delete();
        }
        copyTask = new FileHelper().createCopyTask(fileUri, file, activity, this);

        // The 0..100 range matches onProgress, which treats exactly 100 as completion.
        progressDialog11 = DialogUtils.createProgressDialog(activity);
        progressDialog11.setTitle(getString(StringIds.copyFileTitle));
        progressDialog11.setMessage(getString(StringIds.copyFileMessage));
        progressDialog11.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog11.setProgress(0);
        progressDialog11.setMax(100);
        progressDialog11.setCancelable(true);
        progressDialog11.setCanceledOnTouchOutside(false);

        // Cancelling clears copyInProgress and stops the task through its continueDownload flag,
        // so the editor does not open.
        progressDialog11.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(TAG, "barProgressDialog onCancel");
                copyInProgress = false;
                copyTask.continueDownload = false;
            }
        });
        progressDialog11.show();
        // Set before execution starts, so a completion report that comes right away still opens
        // the editor.
        copyInProgress = true;
        // Runs on the thread-pool executor rather than the default serial one, so the copy does
        // not wait behind other AsyncTasks.
        copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "onActivityResult");

        // Only one pending result is kept, and a later one overwrites an earlier one.
        if (!appDataLoaded) {
            // A camera result (code 4) may come with no intent. An empty Intent is stored instead,
            // because the replay runs only when pendingIntent is non-null.
            LaunchState.pendingIntent = (intent == null && requestCode == 4) ? new Intent() : intent;
            LaunchState.pendingCode = requestCode;
            LaunchState.pendingFlags = resultCode;
            return;
        }

        handleActivityResult(requestCode, resultCode, intent);
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResultContinue");
        // Clearing the pending slot first ensures a parked result is handled only once. Results
        // other than RESULT_OK are dropped.
        LaunchState.pendingIntent = null;

        if (resultCode == RESULT_OK) {
            // 4 = camera capture, 101 = gif chosen, 102 = video chosen
            if (requestCode == 4) {
                // resultKind is set before the copy starts, so onProgress picks the editor and
                // onError picks the message text to match.
                resultKind = 0;
                copyCameraFile();
            } else if (requestCode == 101) {
                resultKind = 1;
                copyGifFromIntent(intent);
            } else if (requestCode == 102) {
                resultKind = 0;
                copyVideoFromIntent(intent);
            }
        }
    }

    private void animateProButton() {
        Animation animLeftRight = AnimationUtils.loadAnimation(this, AnimIds.leftRight);
        proButton.startAnimation(animLeftRight);
    }

    @Override
    public void onClick(View view) {

        // Temp cleanup starts on every main-button click, whichever button was pressed.
        startBackgroundWork();

        if (view.equals(pictureButton)) {
            openImagesSetup();
            AnalyticsHelper.logEventWithParam(AnalyticsHelper.getAnalytics(activity), "MainButtonClicked", "button", "Picture");

        } else if (view.equals(videoButton)) {
            // Video goes through the source chooser (camera or stored file). GIF goes straight to
            // the permission check and picker.
            pickMode = 1;
            showSourceChooser();
            AnalyticsHelper.logEventWithParam(AnalyticsHelper.getAnalytics(activity), "MainButtonClicked", "button", "Video");

        } else if (view.equals(gifButton)) {
            pickMode = 2;
            checkStoragePermission();
            AnalyticsHelper.logEventWithParam(AnalyticsHelper.getAnalytics(activity), "MainButtonClicked", "button", "Gif");

        } else if (view.equals(mixedButton)) {
            openMixedSetup();
            AnalyticsHelper.logEventWithParam(AnalyticsHelper.getAnalytics(activity), "MainButtonClicked", "button", "Mixed");

        } else if (view.equals(tenorButton)) {
            openTenor();
            AnalyticsHelper.logEventWithParam(AnalyticsHelper.getAnalytics(activity), "MainButtonClicked", "button", "Tenor");

        } else if (view.equals(vlipsyButton)) {
            openVlipsy();
            AnalyticsHelper.logEventWithParam(AnalyticsHelper.getAnalytics(activity), "MainButtonClicked", "button", "Vlipsy");

        } else if (view.equals(proButton)) {
            ActivityLauncher.openNextScreen(activity);
            AnalyticsHelper.logEventWithParam(AnalyticsHelper.getAnalytics(activity), "MainButtonClicked", "button", "GetPro");
        }
    }

    private void openVlipsy() {
        GifViewIntents.openVlipsy(activity, null);
    }

    private void openTenor() {
        GifViewIntents.openTenor(activity, null);
    }

    private void openImagesSetup() {
        Intent intent = new Intent(this, ImagesSetupActivity.class);
        startActivity(intent);
    }

    private void openMixedSetup() {
        Intent intent = new Intent(this, MixedSetupActivity.class);
        startActivity(intent);
    }

    private void openGifEditor(String filepath) {
        // The editor receives the absolute path of the copied file under "EXTRA_FILEPATH".
        // openVideoEditor below does the same.
        Intent intent = new Intent(this, GifStartEndActivity.class);
        intent.putExtra("EXTRA_FILEPATH", filepath);
        startActivity(intent);
    }

    private void openVideoEditor(String filepath) {
        Intent intent = new Intent(this, VideoStartEndActivity.class);
        intent.putExtra("EXTRA_FILEPATH", filepath);
        startActivity(intent);
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    private void bindViews() {
        // Runs from continueCreate after setContentView. Called earlier, findViewById would find
        // none of these views.
        videoButton = findViewById(IdResources.videoButton);
        gifButton = findViewById(IdResources.gifButton);
        pictureButton = findViewById(IdResources.pictureButton);
        mixedButton = findViewById(IdResources.mixedButton);
        tenorButton = findViewById(IdResources.tenorButton);
        vlipsyButton = findViewById(IdResources.vlipsyButton);

        videoButton.setOnClickListener(this);
        gifButton.setOnClickListener(this);
        pictureButton.setOnClickListener(this);
        mixedButton.setOnClickListener(this);
        tenorButton.setOnClickListener(this);
        vlipsyButton.setOnClickListener(this);

        ImageView moreButton = findViewById(IdResources.moreButton);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(moreButton);
            }
        });

        ImageView proIcon = findViewById(IdResources.proIcon);

        proButton = findViewById(IdResources.proButton);
        // Without pro, the button is hidden and gets no click listener, so onClick never sees
        // proButton.
        if (hasPro) {
            proButton.setVisibility(View.VISIBLE);
            proButton.setOnClickListener(this);
            proIcon.setImageResource(DrawableIds.proLogo);
        } else {
            proButton.setVisibility(View.GONE);
            proIcon.setImageResource(DrawableIds.defaultLogo);
        }

        TextView tenorGifText = findViewById(IdResources.tenorGifText);
        // A remote-config flag decides whether the Vlipsy button is shown and which label the
        // Tenor text uses.
        if (RemoteConfigHelper.isVlipsyEnabled(activity)) {
            vlipsyButton.setVisibility(View.VISIBLE);
            tenorGifText.setText(StringIds.tenorVlipsyLabel);
        } else {
            vlipsyButton.setVisibility(View.GONE);
            tenorGifText.setText(StringIds.tenorLabel);
        }

        initBannerHelper();
    }

    private void copyCameraFile() {
        // Copies the recorded file through a file URI into the temp video folder under the same
        // name. cameraFile must have been set by startCameraCapture or restored by
        // onRestoreInstanceState.
        Uri fileUri = Uri.fromFile(cameraFile);
        File videoFile = WorkPaths.tempVideoFolder(activity);
        FileHelperV2.ensureFolder(videoFile);

        videoFile = new File(videoFile, cameraFile.getName());
        startCopy(fileUri, videoFile);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");
        // Restores the capture path saved by onSaveInstanceState, so a camera result that arrives
        // after recreation can still be copied.
        String capture_rowId = savedInstanceState.getString("CameraFile");
        if (capture_rowId != null) {
            cameraFile = new File(capture_rowId);
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // The capture path is stored only when a capture was started.
        if (cameraFile != null) {
            outState.putString("CameraFile", cameraFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        resumed = true;
        // When data is not loaded yet, the loader thread's UI runnable calls continueResume
        // instead.
        if (appDataLoaded) {
            continueResume();
            RemoteConfigInit.initRemoteConfig(activity);
        }
        System.gc();

        // These run on every resume, including before data is loaded. Both registries are emptied
        // each time the home screen returns.
        consumeProRequest();
        SettingsHolder.clearAll();
        ObjectRegistry.clearAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void consumeProRequest() {
        // A static one-shot request flag. It is cleared before the reset, so the pro message shows
        // once per request.
        if (ActivityLauncher.promoEnabled) {
            ActivityLauncher.promoEnabled = false;
            resetProState(true);
        }
    }

    private void continueResume() {
        Log.i(TAG, "onResumeContinue");
        // Runs on every resume after data is loaded. Only the first run after creation schedules
        // the pro-button animation.
        if (FlagChecker.isUpdateCheckEnabled(activity)) {
            NotificationHelper.notifyUpdateIfAvailable(activity);
        }
        FullScreenAdSwitcher.clearInstance();
        if (showIntroPending) {
            showIntroPending = false;
            // The worker thread only sleeps for 2000 ms, then posts the animation to the UI
            // thread.
            Thread thread = new Thread() {
                public void run() {
                    try {
                        Thread.sleep(2000);
                        runOnUiThreadSafely(new Runnable() {
                            public void run() {
                                animateProButton();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            };
            thread.start();
        }
    }

    @Override
    protected void onDestroy() {

        // The ad helpers are set up only once data has loaded, so they are released only in that
        // case. Exceptions are logged so super.onDestroy still runs.
        if (appDataLoaded) {
            try {
                InterstitialAdHelper.releaseInstance();
                FullScreenAdSwitcher.releaseAll();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        super.onDestroy();
    }

    private void loadPreferences() {
        // Called from continueCreate on each creation, so both one-shot flags are set again for
        // every new instance.
        showIntroPending = true;
        hasPro = FlagChecker.isFreeVersion(activity);
        consentGiven = FlagChecker.getConsent(activity);
        startTasksPending = true;
    }


    @Override
    protected void onStart() {
        super.onStart();

        // While data is still loading, the promo and startup dialogs wait for a later onStart.
        if (!appDataLoaded) {
            return;
        }
        if (startTasksPending) {
            startTasksPending = false;
            showPromoIfNeeded();
            checkStartupDialogs();
        }
    }

    private void checkStartupDialogs() {
        // pickType selects the dialog: 0 gives showVideoSetup and any other value gives
        // showGifSetup. If isCompleted is false, it is shown with upgradeAlert false. If
        // isCompleted is true and needsRenewal is true, it is shown with upgradeAlert true.
        // Otherwise no dialog is shown.
        int pickType = Prefs.getTypeRemoveAds(activity);
        if (!NetworkUtils.isCompleted(activity)) {
            if (pickType == 0) {
                showVideoSetup(false);
            } else {
                showGifSetup(false);
            }
        } else {
            if (NetworkUtils.needsRenewal(activity)) {
                if (pickType == 0) {
                    showVideoSetup(true);
                } else {
                    showGifSetup(true);
                }
            }
        }
    }

    private void showPromoIfNeeded() {
        // The update prompt is skipped when PromoGate reports that promos are disabled.
        if (!PromoGate.isDisabled(activity)) {
            NotificationHelper.showUpdateIfAvailable(activity);
        }
    }

    private void resetProState(boolean message) {
        // Clears the banner and hasPro. The pro button's visibility, set in bindViews, is not
        // changed here.
        removeBannerAd();
        hasPro = false;
        if (message) {
            LicenseChecker.showProMessage(activity);
        }
    }

    private void showVideoSetup(boolean upgradeAlert) {
        // The lock keeps two startup dialogs from stacking. It is released in the callback before
        // the result code is examined.
        if (!tryAcquireLock()) {
            return;
        }
        NetworkUtils.showDialog(activity, getDialogHelper(), new NetworkCallbacks.ResultListener() {
            @Override
            public void onResult(int resultCode) {

                releaseLock();
                // Only a renewal prompt (upgradeAlert true) that returns result code 2 resets pro
                // state, and it does so without a message.
                if (upgradeAlert) {
                    if (resultCode == 2) {
                        resetProState(false);
                    }
                }
            }
        });
    }


    private void showGifSetup(boolean upgradeAlert) {
        // Same locking and result handling as showVideoSetup, but the dialog comes from
        // NetworkActions.restore.
        if (!tryAcquireLock()) {
            return;
        }
        NetworkActions.restore(activity, getDialogHelper(), new NetworkCallbacks.ResultListener() {
            @Override
            public void onResult(int resultCode) {
                releaseLock();
                if (upgradeAlert) {
                    if (resultCode == 2) {
                        resetProState(false);
                    }
                }
            }
        });
    }

    // 2 opens the camera, 0 picks a stored file
    private void onPickerChoice(int action) {
        // Values other than 2 and 0 are ignored.
        if (action == 2) {
            startCameraCapture();
        } else if (action == 0) {
            checkStoragePermission();
        }
    }


    private void showSourceChooser() {
        // The root layout's height is passed to the sheet. Before the first layout pass this
        // height is 0.
        int groupTop = findViewById(IdResources.rootLayout).getHeight();
        ImportVideoSheet sheet = ImportVideoSheet.newInstance(
                groupTop,
                MainActivity02.this::onPickerChoice
        );
        sheet.show(getSupportFragmentManager(), sheet.getTag());
    }

    private void startCameraCapture() {
        try {
            // The capture file is created and stored in cameraFile before the camera starts, so
            // onSaveInstanceState can keep it. Request code 4 is handled in handleActivityResult.
            cameraFile = FileHelperV2.createCaptureFile(activity);
            FileUtil.captureVideo(activity, cameraFile, 4);
        } catch (Exception ex) {
            // This dialog uses a plain AlertDialog.Builder, unlike the DialogUtils builder used by
            // the copy errors.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });

            builder.setMessage(getString(StringIds.cameraError));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and any other code is ignored.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, a worker thread waits 200 ms and then retries the pending pick
                    // on the UI thread.
                    Thread thread = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThreadSafely(new Runnable() {
                                    public void run() {
                                        startPendingPick();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                } else {
                    Thread thread2 = new Thread() {
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThreadSafely(new Runnable() {
                                    public void run() {
                                        // On a denial, the rationale dialog is shown if the system
                                        // allows one, and otherwise a dialog pointing to settings.
                                        if (StoragePermission.shouldShowRationale(activity)) {
                                            StoragePermission.showRationaleDialog(activity, getString(StringIds.storagePermissionRationale), false);
                                        } else {
                                            StoragePermission.showSettingsDialog(activity, getString(StringIds.storagePermissionRationale), null);
                                        }
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    thread2.start();
                }
                break;
        }
    }

    @Override
    public void onProgress(int progress) {
        Log.i(TAG, "copyFile progressUpdate " + progress);
        // Progress that arrives after the activity is destroyed is dropped before it touches any
        // dialog or starts an editor.
        if (isDestroyed()) {
            return;
        }
        if (progressDialog11 != null) {
            progressDialog11.setProgress(progress);
            // For example, progress 40 moves the bar to 40, while progress 100 closes and clears
            // the dialog.
            if (progress == 100) {
                progressDialog11.dismiss();
                progressDialog11 = null;
            }
        }
        if (progress == 100) {
            // At 100 the copied file is opened if the copy was not cancelled. A resultKind of 0
            // opens the video editor and any other value opens the GIF editor.
            if (copyInProgress) {
                String filepath = copyTask.getFile().getAbsolutePath();
                if (resultKind == 0) {
                    openVideoEditor(filepath);
                } else {
                    openGifEditor(filepath);
                }
            }
        }
    }
}
