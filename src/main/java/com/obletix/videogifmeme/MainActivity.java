/*
 * The app's launcher screen, which loads shared app data and then offers import paths for
 * pictures, video, GIFs, mixed media and a GIF search. On a first launch it shows a blocking
 * dialog and loads data on a worker thread; AppState calls installFinished when loading ends, and
 * only then are the layout, ads and resume work set up. Video and GIF imports go through a
 * storage-permission check and a system picker, then copy the chosen file into a temp folder with
 * a progress bar before opening the matching start/end screen. Picker results that arrive before
 * loading ends are parked in LaunchState and replayed from installFinished. Each resume also
 * re-checks EU consent, the sale banner and the full-screen setting.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.prefs.ActivityLauncher;
import app.prefs.BannerAdHelper;
import app.prefs.FullScreenAdSwitcher;
import app.prefs.InterstitialAdHelper;
import app.util.LaunchState;
import app.editor.WorkPaths;
import actions.MenuActions;
import app.color.store.ObjectRegistry;
import app.editor.SettingsHolder;
import com.obletix.dataprotection.CcpaHelper;
import com.obletix.dataprotection.EuDetector;
import com.obletix.firebase.FireAnalytics;
import com.obletix.firebase.FireRemoteConfig;
import com.obletix.help.ActivityHelper;
import com.obletix.help.AppVersion;
import com.obletix.help.DialogHelper;
import com.obletix.help.FileHelper;
import com.obletix.help.FileHelperV2;
import com.obletix.help.IntentHelper;
import com.obletix.help.LangHelper;
import com.obletix.help.PermissionsHelper;
import com.obletix.help.SettingsHelper;
import com.obletix.help.TextHelper;
import com.obletix.storage.LoadHelper;
import com.obletix.tenor.TenorSearchActivity;

import java.io.File;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, FileHelper.CopyProgressInterface, AppState.InstallFfmpegCallBack {

    private static final String LOG_TAG = "MainActivity";

    /**
     * Created only in initBannerAd, so it stays null until onCreateContinue has run; onPause and
     * onResumeContinue touch it only when appDataLoaded is true.
     */
    private BannerAdHelper bannerSwitcher;

    private ImageView buttonMainGiphy;
    /**
     * Shared event name for every main-screen button; onClick tells the buttons apart with a
     * "button" parameter such as "Video" or "GetPro".
     */
    private static final String analytics_event_MainButton = "MainButtonClicked";

    /**
     * Holds this instance so that anonymous Runnables and listeners can pass it as a Context.
     */
    private Activity activity;

    private boolean isFreeVersion;
    /**
     * Boxed, but unboxed in initView and enableSaleGraphics; onCreateContinue assigns it before
     * either of them runs.
     */
    private Boolean isHuaweiVersion;

    private ImageView imageMainPictures;
    private ImageView imageMainVideo;
    private ImageView imageMainGif;
    private ImageView imageMainMixed;
    private ImageView imageRemoveAds;

    private LinearLayout buttonRemoveAds;
    private RelativeLayout buttonRemoveAdsSale;

    private RelativeLayout relMainVideo;
    private RelativeLayout relMainGif;
    private RelativeLayout relMainImg;
    private RelativeLayout relMainMixed;

    /**
     * Blocking "please wait" dialog shown only while app data loads; the copy progress uses
     * barProgressDialog instead.
     */
    private ProgressDialog progressDialog;

    /**
     * Whether the full-screen flag is applied now, so switchFullScreenMode changes window flags
     * only when the saved setting differs from this.
     */
    private boolean isFullScreen;

    /**
     * The copy task now running; the cancel listener sets its continueDownload flag, and
     * progressUpdate reads its destination file.
     */
    private FileHelper.StopableCopyFileTask stopableCopyFileTask;
    /**
     * Set true when a copy starts and false when the user cancels the progress dialog;
     * progressUpdate opens the next screen only while it is true.
     */
    private boolean isDonwloadActive = false;
    /**
     * 0 for a video import and 1 for a GIF import; set in onActivityResultContinue before copying,
     * then read by progressUpdate and copyError.
     */
    private int videoOrGif = 0;
    private boolean firstOnStartEvent = true;
    /**
     * True between onResume and onPause; removeButtonDrawables checks it so that a quick return
     * keeps the images.
     */
    private boolean isRunning = false;
    /**
     * Local copy of ActivityHelper's app-wide loaded flag; it decides whether lifecycle methods do
     * their full work now or leave it to installFinished.
     */
    private boolean appDataLoaded;
    /**
     * -1 before any choice, 1 for video, 2 for GIF; onClick sets it before the permission check so
     * continueImport still knows which picker to open after an asynchronous grant.
     */
    private int importType = -1;
    public static final int REQUEST_GIF_GET  = 101;
    public static final int REQUEST_VIDEO_GET  = 102;
    /**
     * consentDialogShown records that the consent screen was opened on this run; hasDataConsent is
     * the consent value checkEuConsent compares against afterwards.
     */
    private boolean consentDialogShown = false;
    private boolean hasDataConsent = true;

    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Horizontal 0–100 bar for the file copy; set to null once the copy reaches 100 or fails.
     */
    ProgressDialog barProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FireAnalytics.getInstanceZombo(MainActivity.this);

        // Locale is applied before any layout is inflated, so every string below uses it.
        LangHelper.checkCustomLocale(this);

        isFullScreen = SettingsHelper.getFullScreenMode(this);
        // The flag is set before setContentView; later changes go through switchFullScreenMode in
        // onResume.
        if(isFullScreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        Log.i(LOG_TAG, "onCreate");
        activity = MainActivity.this;

        // The flag is process-wide, so a later MainActivity instance skips the background load and
        // builds its UI right away.
        appDataLoaded = ActivityHelper.isAppDataLoaded();

        if(appDataLoaded) {
            onCreateContinue();
        } else {
            // Not cancelable, so the user can't reach the screen before its layout exists.
            showProgressDialogDialog();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i(LOG_TAG, "Load Data");

                    // Recent colours and essential data load here on the worker thread, then a
                    // fixed one-second sleep runs before the install step.
                    TextColorDialog.loadRecentColors(activity);
                    BorderDialog.loadRecentColors(activity);

                    LoadHelper.loadEsetntialData(activity);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Passes this activity as the callback; installFinished moves to the UI thread
                    // itself.
                    AppState.installFfmpegBinary(0, activity, MainActivity.this);
                }
            }).start();
        }
    }


    @Override
    public void installFinished() {
        Log.i(LOG_TAG, "installFinished");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // If the activity was destroyed while loading, nothing is built, so no views are
                // touched on a dead window.
                if(isDestroyed()) {
                    return;
                }
                appDataLoaded = true;
                ActivityHelper.setAppDataLoaded(true);
                onCreateContinue();
                onResumeContinue();
                hideProgressDialog();

                // A non-null pendingIntent means onActivityResult arrived before loading ended;
                // its stored code and result are handed on now.
                if(LaunchState.pendingIntent != null) {
                    onActivityResultContinue(LaunchState.pendingCode, LaunchState.pendingFlags, LaunchState.pendingIntent);
                }
            }
        });
    }

    /**
     * Builds the screen; it runs once per instance, either straight from onCreate or from
     * installFinished.
     */
    private void onCreateContinue() {
        Log.i(LOG_TAG, "onCreateContinue");

        // Must come before initView, which looks up views from this layout.
        setContentView(R.layout.activity_main_06);

        // Both flags are read before initView, because button visibility depends on them.
        isFreeVersion = AppVersion.isFreeVersion(activity);
        isHuaweiVersion = AppVersion.isHuaweiVersion(activity);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.zomboYellow)));
            LayoutInflater inflater = getLayoutInflater();
            // The free and pro builds differ only in which custom title layout is inflated.
            View actionView = isFreeVersion ? inflater.inflate(R.layout.action_bar_title_free, null) : inflater.inflate(R.layout.action_bar_title_pro, null);
            actionBar.setTitle(null);
            actionBar.setCustomView(actionView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        initVars();
        initView();

        if(isFreeVersion) {
            // The free build calls getInstance here once the screen exists, so the interstitial
            // helper is created up front.
            InterstitialAdHelper.getInstance(activity);
        }
    }


    /**
     * Resets consent tracking and empties SettingsHolder and ObjectRegistry each time the main
     * screen is built.
     */
    private void initVars() {
        consentDialogShown = false;
        hasDataConsent = true;

        SettingsHolder.clearAll();
        ObjectRegistry.clearAll();
    }

    private void initView() {
        imageMainPictures = (ImageView)findViewById(R.id.imageMainPictures);
        imageMainVideo = (ImageView)findViewById(R.id.imageMainVideo);
        imageMainGif = (ImageView)findViewById(R.id.imageMainGif);
        imageMainMixed = (ImageView)findViewById(R.id.imageMainMixed);
        buttonMainGiphy = (ImageView)findViewById(R.id.buttonMainGiphy);
        imageRemoveAds = (ImageView)findViewById(R.id.imageRemoveAds);
        buttonRemoveAds = (LinearLayout)findViewById(R.id.buttonRemoveAds);
        buttonRemoveAdsSale = (RelativeLayout)findViewById(R.id.buttonRemoveAdsSale);

        buttonMainGiphy.setOnClickListener(this);
        buttonRemoveAds.setOnClickListener(this);
        buttonRemoveAdsSale.setOnClickListener(this);

        relMainVideo = (RelativeLayout)findViewById(R.id.relMainVideo);
        relMainGif = (RelativeLayout)findViewById(R.id.relMainGif);
        relMainImg = (RelativeLayout)findViewById(R.id.relMainImg);
        relMainMixed = (RelativeLayout)findViewById(R.id.relMainMixed);

        relMainVideo.setOnClickListener(this);
        relMainGif.setOnClickListener(this);
        relMainImg.setOnClickListener(this);
        relMainMixed.setOnClickListener(this);

        // The remove-ads buttons are hidden for paid builds and when isHuaweiVersion is true;
        // enableSaleGraphics uses the opposite test, so they stay hidden in those cases.
        if(!isFreeVersion || isHuaweiVersion) {
            buttonRemoveAds.setVisibility(View.GONE);
            buttonRemoveAdsSale.setVisibility(View.GONE);
        }

        initBannerAd();

        CcpaHelper.initCcpaBaner(this);
    }

    private void initBannerAd() {
        bannerSwitcher = new BannerAdHelper(activity);
    }

    @Override
    protected void onDestroy() {
        // The ad helpers exist only once data has loaded; any exception while releasing them is
        // printed so super.onDestroy still runs.
        if(appDataLoaded) {
            try {
                if (bannerSwitcher != null) {
                    bannerSwitcher.cleanUpBannerAd2();
                }
                InterstitialAdHelper.releaseInstance();
                FullScreenAdSwitcher.releaseAll();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Clears the temp folders on a new thread so the click that triggered it does not wait on disk
     * I/O.
     */
    private void cleanTempFolders() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                WorkPaths.cleanTempFolders(activity);
            }
        }).start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Each branch starts its action, then the result always comes from the superclass.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            goToSettings();
        } else if (id == R.id.menu_social_network) {
            DialogHelper.alertSocialMedia(activity, false);
        } else if (id == R.id.menu_email) {
            app.util.LogSender.sendAppLog(activity);
        } else if (id == R.id.menu_rate_app) {
            app.util.IntentHelper.openStoreListing(activity);
        } else if (id == R.id.menu_about) {
            DialogHelper.alertAbout(activity);
        } else if (id == R.id.menu_force_crash) {
            MenuActions.run(); //NOSONAR
        }

        return super.onOptionsItemSelected(item);
    }

    private void goToSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        // Runs on every button click, including the ones that don't import a file.
        cleanTempFolders();

        if(v.equals(relMainImg)) {
            gotoImageSetupActivity2();
            FireAnalytics.logCustomEventWithStringParam(FireAnalytics.getInstanceZombo(activity), analytics_event_MainButton, "button", "Picture");
        } else if(v.equals(relMainVideo)) {
            // Video and GIF imports need storage access, so they record the type and go through
            // the permission check; the other buttons open their screens directly.
            importType = 1;
            checkStoragePermission();
            FireAnalytics.logCustomEventWithStringParam(FireAnalytics.getInstanceZombo(activity), analytics_event_MainButton, "button", "Video");
        } else if(v.equals(relMainGif)) {
            importType = 2;
            checkStoragePermission();
            FireAnalytics.logCustomEventWithStringParam(FireAnalytics.getInstanceZombo(activity), analytics_event_MainButton, "button", "Gif");
        } else if(v.equals(relMainMixed)) {
            gotoMixedSetupActivity();
            FireAnalytics.logCustomEventWithStringParam(FireAnalytics.getInstanceZombo(activity), analytics_event_MainButton, "button", "Mixed");
        } else if(v.equals(buttonMainGiphy)) {
            goToGiphyActivity();
            FireAnalytics.logCustomEventWithStringParam(FireAnalytics.getInstanceZombo(activity), analytics_event_MainButton, "button", "Tenor");
        } else if(v.equals(buttonRemoveAds)) {
            ActivityLauncher.openNextScreen(activity);
            FireAnalytics.logCustomEventWithStringParam(FireAnalytics.getInstanceZombo(activity), analytics_event_MainButton, "button", "GetPro");
        } else if(v.equals(buttonRemoveAdsSale)) {
            ActivityLauncher.openNextScreen(activity);
            FireAnalytics.logCustomEventWithStringParam(FireAnalytics.getInstanceZombo(activity), analytics_event_MainButton, "button", "GetProSale");
        }
    }


    private void checkStoragePermission() {

        // With permission already held, the picker opens at once; otherwise the answer arrives
        // later in onRequestPermissionsResult.
        if (PermissionsHelper.hasStoregePermission(activity)) {
                continueImport();
            } else {
                PermissionsHelper.requestStoragePermission(activity, getString(R.string.storagePermissionImport), false);
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, treated as the storage request; other codes are ignored.
        switch (requestCode) {
            // storage permission request
            case 1:
                // An empty result array counts as a refusal, like an explicit denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Waits 200 ms on a worker thread, then returns to the UI thread through
                    // runOnUiSafeThread, which does nothing if the activity has been destroyed.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiSafeThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        continueImport();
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
                                runOnUiSafeThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On refusal the explanation dialog is shown with the same
                                        // import message used for the request.
                                        PermissionsHelper.showPermissionDialog(activity, getString(R.string.storagePermissionImport), false);
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                break;
            default:
                break;

        }
    }

    /**
     * An importType of -1 or any other value opens nothing.
     */
    private void continueImport() {
        if(importType == 1) {
            selectVideo();
        } else if(importType == 2) {
            selectGif();
        }
    }



    private void gotoMixedSetupActivity() {
        Intent intent = new Intent(this, MixedSetupActivity.class);
        startActivity(intent);
    }

    private void goToGiphyActivity() {
        Intent intent = new Intent(this, TenorSearchActivity.class);
        startActivity(intent);
    }


    private void gotoImageSetupActivity2() {
        Intent intent = new Intent(this, ImagesSetupActivity.class);
        startActivity(intent);
    }

    private void coomingSoonPopUp() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
        alertDialog.setMessage(R.string.comingSoon);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // display Alert dialog
        alertDialog.create().show();
    }


    /**
     * Opens a chooser over apps that can provide image/gif content; if none can, nothing happens
     * and no message is shown.
     */
    private void selectGif() {
        Intent fileIntent=new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.setType("image/gif");
        if (fileIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(fileIntent, null), REQUEST_GIF_GET);
        }
    }

    private void selectVideo() {
        // When CommonStuff reports the processor as unsupported, the sorryArm message replaces the
        // picker.
        boolean procesorSupported = CommonStuff.isProcesorSupported();
        if(procesorSupported) {
            Intent videoPickIntent = new Intent(Intent.ACTION_GET_CONTENT);
            videoPickIntent.setType("video/*");
            if (videoPickIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(Intent.createChooser(videoPickIntent, null), REQUEST_VIDEO_GET);
            }

        } else {
            AlertDialog.Builder alertExit = new AlertDialog.Builder(activity);
            alertExit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogg, int which) {
                }
            });
            alertExit.setMessage(getString(R.string.sorryArm));
            alertExit.create().show();
        }
    }

    /**
     * The copied file's absolute path goes to the next screen under EXTRA_FILEPATH.
     */
    private void goToItemsGifStartEnd(String filePath) {
        Intent intent = new Intent(activity, GifStartEndActivity.class);
        intent.putExtra("EXTRA_FILEPATH", filePath);
        startActivity(intent);
    }

    private void goToItemsVideoStartEnd(String filePath) {
        Intent intent = new Intent(activity, VideoStartEndActivity.class);
        intent.putExtra("EXTRA_FILEPATH", filePath);
        startActivity(intent);
    }

    /**
     * Results that arrive before data has loaded are parked in LaunchState's static fields; only
     * one is kept, so a second early result replaces the first.
     */
    @Override
    protected void onActivityResult(int requestCodeStored, int resultcodeStored, Intent intentStored) {
        super.onActivityResult(requestCodeStored, resultcodeStored, intentStored);
        Log.i(LOG_TAG, "onActivityResult");


        if (appDataLoaded == true) {
            onActivityResultContinue(requestCodeStored, resultcodeStored, intentStored);
        } else {
            LaunchState.pendingIntent = intentStored;
            LaunchState.pendingCode = requestCodeStored;
            LaunchState.pendingFlags = resultcodeStored;
        }
    }

    protected void onActivityResultContinue(int requestCode, int resultCode, Intent returnedIntent) {

        Log.i(LOG_TAG, "onActivityResultContinue");
        // Cleared first so installFinished cannot replay the same result twice; the code and flags
        // fields are left as they are.
        LaunchState.pendingIntent = null;

        // Cancelled pickers and unknown request codes do nothing.
        if(resultCode == RESULT_OK){
            switch(requestCode) {
                case(REQUEST_GIF_GET): {
                    // Recorded before the copy starts, because the copy callbacks use it to pick
                    // the next screen or the error text.
                    videoOrGif = 1;
                    checkGifFile(returnedIntent);
                    break;
                } case(REQUEST_VIDEO_GET): {
                    videoOrGif = 0;
                    checkVideoFile(returnedIntent);
                    break;
                }
            }
        }

    }


    /**
     * Gets the MIME type from the content resolver, turns it into an extension, fixes the display
     * name with it, empties the temp GIF folder and copies the file there. Any exception on the
     * way, such as a result without data, shows the GIF import error.
     */
    private void checkGifFile(Intent returnedIntent){

        try {
            Uri selectedUri = returnedIntent.getData();
            String mimeType = getContentResolver().getType(selectedUri);

            String extension = IntentHelper.getExtensionFromMimeType(mimeType);

            Log.i(LOG_TAG, "checkGifFile mimeType: " + mimeType);
            Log.i(LOG_TAG, "checkGifFile extension: " + extension);

            String filename = IntentHelper.getFilenameFromUri(this, selectedUri);
            filename = TextHelper.checkAndFixFilename(filename, extension);
            Log.i(LOG_TAG, "checkGifFile filename: " + filename);
            File customGifsDir = WorkPaths.tempGifFolder(activity);
            // Files from earlier imports are deleted before the new target path is built.
            FileHelper.deleteOldFilesInDir(customGifsDir); //clean old import
            File exportedFile = new File(customGifsDir, filename);

            copyFileToInternal(selectedUri, exportedFile);
        } catch (Exception ex) {
            AlertDialog.Builder alertExit = new AlertDialog.Builder(activity);
            alertExit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogg, int which) {
                }
            });
            alertExit.setMessage(getString(R.string.errorImportingGif));
            alertExit.create().show();
        }
    }

    /**
     * Same steps as checkGifFile, but with the temp video folder and the video error text.
     */
    private void checkVideoFile(Intent returnedIntent) {
        try {
            Uri selectedUri = returnedIntent.getData();
            String mimeType = getContentResolver().getType(selectedUri);

            String extension = IntentHelper.getExtensionFromMimeType(mimeType);

            Log.i(LOG_TAG, "checkVideoFile mimeType: " + mimeType);
            Log.i(LOG_TAG, "checkVideoFile extension: " + extension);

            String filename = IntentHelper.getFilenameFromUri(this, selectedUri);
            filename = TextHelper.checkAndFixFilename(filename, extension);
            Log.i(LOG_TAG, "checkVideoFile filename: " + filename);

            File customVideosDir = WorkPaths.tempVideoFolder(activity);
            FileHelper.deleteOldFilesInDir(customVideosDir); //clean old import
            File exportedFile = new File(customVideosDir, filename);


            copyFileToInternal(selectedUri, exportedFile);
        } catch (Exception ex) {
            AlertDialog.Builder alertExit = new AlertDialog.Builder(activity);
            alertExit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogg, int which) {
                }
            });
            alertExit.setMessage(getString(R.string.errorOpeningVideo));
            alertExit.create().show();
        }
    }

    /**
     * Deletes any existing file at the target, creates a copy task that reports to this activity,
     * shows the progress bar, then starts the task on the shared thread pool.
     */
    private void copyFileToInternal(Uri selectedUri, File exportedFile) {
        if (exportedFile.exists()) {
            exportedFile.delete();
        }

        FileHelper fileHelper = new FileHelper();
        stopableCopyFileTask = fileHelper.makeNewStopableCopyFileTask(selectedUri, exportedFile, activity, this);

        barProgressDialog = new ProgressDialog(MainActivity.this);
        barProgressDialog.setTitle(getString(R.string.download));
        barProgressDialog.setMessage(getString(R.string.downloadProgress));
        barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Progress runs from 0 to 100; progressUpdate treats 100 as finished.
        barProgressDialog.setProgress(0);
        barProgressDialog.setMax(100);
        // Back cancels the copy but a touch outside does not; cancelling clears isDonwloadActive
        // and tells the task to stop.
        barProgressDialog.setCancelable(true);
        barProgressDialog.setCanceledOnTouchOutside(false);

        barProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Log.i(LOG_TAG, "barProgressDialog onCancel");
                isDonwloadActive = false;
                stopableCopyFileTask.continueDownload = false;
            }
        });


        barProgressDialog.show();

        // Set before the task starts, so a report of 100 sees it as true unless the user has
        // cancelled.
        isDonwloadActive = true;

        stopableCopyFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    @Override
    public void progressUpdate(int progress) {
        Log.i(LOG_TAG, "copyFile progressUpdate " + progress);
        if(barProgressDialog != null) {
            barProgressDialog.setProgress(progress);
            if(progress == 100) {
                barProgressDialog.dismiss();
                barProgressDialog = null;
            }

        }

        if(progress == 100 && isDonwloadActive) {
            File destFile = stopableCopyFileTask.getDestFile();
            String exportedFilePath = destFile.getAbsolutePath();
            // videoOrGif 0 leads to the video screen; any other value leads to the GIF screen.
            if(videoOrGif == 0) {
                goToItemsVideoStartEnd(exportedFilePath);
            } else {
                goToItemsGifStartEnd(exportedFilePath);
            }
        }
    }

    @Override
    public void copyError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                barProgressDialog.dismiss();
                barProgressDialog = null;

                AlertDialog.Builder alertExit = new AlertDialog.Builder(activity);
                alertExit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogg, int which) {
                    }
                });
                String errorText = getString(R.string.errorOpeningVideo);
                String errorText2 = errorText;
                if(videoOrGif == 1) {
                    errorText2 = getString(R.string.errorImportingGif);
                }

                alertExit.setMessage(errorText2);
                alertExit.create().show();


            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Cleared on the first start after data has loaded.
        if(appDataLoaded && firstOnStartEvent) {
            firstOnStartEvent = false;
        }
    }

    @Override
    protected void onStop() {
        Log.i(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Full resume work runs here only once data is loaded; before that, installFinished runs
        // onResumeContinue. The full-screen check runs on every resume, so a change made in
        // settings applies on return.
        super.onResume();
        Log.i(LOG_TAG, "onResume");
        isRunning = true;

       if(appDataLoaded){
           onResumeContinue();

           AppConfigRemote.checkReadTime(activity);
       }

        switchFullScreenMode();

        System.gc();
    }

    /**
     * Restores the images cleared in onPause, checks consent, resumes the banner, clears the
     * full-screen ad switcher, then refreshes the sale buttons.
     */
    private void onResumeContinue() {
        Log.i(LOG_TAG, "onResumeContinue");

        setButtonDrawables();

        checkEuConsent();

        bannerSwitcher.onResume2();

        FullScreenAdSwitcher.clearInstance();

        enableSaleGraphics();
    }

    /**
     * For example, a free build with isHuaweiVersion false and a sale switched on in remote config
     * shows only the sale button; with no sale it shows only the regular one.
     */
    private void enableSaleGraphics() {
        if(isFreeVersion && !isHuaweiVersion) {

            boolean isSaleActive = FireRemoteConfig.isSaleActive(activity);
            if(isSaleActive) {
                buttonRemoveAds.setVisibility(View.GONE);
                buttonRemoveAdsSale.setVisibility(View.VISIBLE);
            } else {
                buttonRemoveAds.setVisibility(View.VISIBLE);
                buttonRemoveAdsSale.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only acts when the saved setting differs from isFullScreen; each switch sets one flag and
     * clears the opposite one.
     */
    private void switchFullScreenMode() {
        if(SettingsHelper.getFullScreenMode(this)) {
            if(!isFullScreen) {
                isFullScreen = true;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        } else {
            if(isFullScreen) {
                isFullScreen = false;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * On the first pass EuDetector may open the consent screen; if it does, consent is taken as
     * false. On later resumes a changed consent value restarts the activity, whose rebuild resets
     * these flags through initVars; an unchanged value does nothing, and the screen is not
     * reopened.
     */
    private void checkEuConsent() {
        if(consentDialogShown) {
            if(hasDataConsent != EuDetector.hasConsent(activity)) {
                Log.i(LOG_TAG, "eu restartActivity");
                ActivityHelper.restartActivity(activity);
            }
        } else {
            consentDialogShown = EuDetector.checkAndOpenConsentActivity(activity, false);
            if(consentDialogShown) {
                hasDataConsent = false;
            }
        }
    }

    /**
     * Puts back every image that removeButtonDrawables clears.
     */
    private void setButtonDrawables() {
        imageMainVideo.setImageResource(R.drawable.main_vid_ic);
        imageMainGif.setImageResource(R.drawable.main_gif_ic);
        imageMainPictures.setImageResource(R.drawable.main_img_ic);
        imageMainMixed.setImageResource(R.drawable.main_mix_ic);

        imageRemoveAds.setImageResource(R.drawable.no_ads_02);
        buttonMainGiphy.setImageResource(R.drawable.button_main_tenor);
    }

    /**
     * Skips the clearing when the activity resumed during the delay, so visible buttons never lose
     * their images.
     */
    private void removeButtonDrawables() {
        if(isRunning == false) {
            imageMainVideo.setImageBitmap(null);
            imageMainGif.setImageBitmap(null);
            imageMainPictures.setImageBitmap(null);
            imageMainMixed.setImageBitmap(null);

            imageRemoveAds.setImageBitmap(null);
            buttonMainGiphy.setImageBitmap(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared before the delayed image removal is queued, so that removal can tell a real
        // pause from a quick return.
        isRunning = false;


        if(appDataLoaded){
            // Waits 500 ms on a worker thread, then clears the images through runOnUiSafeThread;
            // the banner pause below runs right away.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiSafeThread(new Runnable() {
                        @Override
                        public void run() {
                            removeButtonDrawables();
                        }
                    });
                }
            }).start();

            bannerSwitcher.onPause2();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(LOG_TAG, "onNewIntent");
    }

    /**
     * Clears the field after dismissing, so showProgressDialogDialog can create a new dialog
     * later; exceptions from dismiss are printed and ignored.
     */
    private void hideProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing if a wait dialog already exists, so repeated calls don't stack dialogs.
     */
    private void showProgressDialogDialog() {
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.pleaseWait));
            progressDialog.show();
        }
    }

    /**
     * The destroyed check runs on the calling thread, just before the Runnable is posted to the UI
     * thread.
     */
    private void runOnUiSafeThread(Runnable runnable) {
        if(!isDestroyed()) {
            runOnUiThread(runnable);
        }
    }

    private void crashApp() {
        int crasher = 5 / ((Integer) null).intValue();
    }
}
