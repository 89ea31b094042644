/*
 * Collects an ordered list of images for the editor and turns it into numbered frames. Pictures
 * come from a gallery picker, the camera, a Pixabay search or shared URIs. Each one is copied into
 * a temporary folder on a worker thread, given an auto-bordered version and added to a draggable
 * list on the UI thread. A shared EditorConfig holds the aspect index, the largest pixel count and
 * the output size, and changes to it trigger a background rebuild of every image. Activity results
 * that arrive before startup data or restored images are loaded are parked in LaunchState and
 * replayed later by loadStoredImages. The Next button checks the total duration against the chosen
 * preset, exports every image as a numbered JPEG with its time range, and opens the caption
 * screen.
 */
package com.obletix.videogifmeme;

import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.SettingsHolder;
import app.editor.ReturnToMainDialog;
import app.editor.StringIds;
import app.editor.WorkPaths;

import app.color.store.EditorConfig;
import app.color.store.ImageData;
import app.color.store.ImageMeta;
import app.color.store.PlaybackListener;

import app.prefs.ActivityLauncher;

import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.EventLogger;
import app.util.FileHelper;
import app.util.FileUtil;
import app.util.FilePicker;
import app.util.FlagChecker;
import app.util.LaunchState;
import app.util.LicenseChecker;
import app.util.StoragePermission;

import app.border.ui.DialogUtils;
import app.border.ui.ImportImageSheet;
import app.border.ui.StartOptionDialog;

import app.analytics2.AnalyticsHelper;

import startup.AppInitializer;

import adapter.ImageListAdapter;
import adapter.ImageListCallback;

import timeline.ThumbnailStrip;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wonshinhyo.dragrecyclerview.DragRecyclerView;
import com.obletix.help.FileHelperV2;
import com.obletix.pixabay.ui.PixabaySearchActivity;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter callbacks come back here through the callback interface: onSettingsChanged,
 * onTotalChanged and the two request methods that set refresh flags. Taps on the add and next
 * buttons go through onClick.
 */
public class ImagesSetupActivity extends ZomboVgmBannerActivity implements AdapterView.OnItemClickListener, View.OnClickListener, PlaybackListener, ImageListCallback {

    private static final String TAG = "ImagesSetupActivity";

    /**
     * Target file handed to the camera app. It is saved and restored with the instance state, so
     * handleCameraResult can still find the photo after the activity is recreated.
     */
    private File cameraFile;

    private Activity activity;

    private LinearLayout thumbnailContainer;
    private LinearLayout addButton;
    private LinearLayout nextButton;

    /**
     * Read once per process. continueActivityResult looks at ClipData for multi-selection only
     * when this is 18 or higher.
     */
    private static int sdkVersion = Build.VERSION.SDK_INT;
    /**
     * Static, so it outlives the activity instance. requestAdapterRefresh sets it and resumeState
     * consumes it.
     */
    private static boolean adapterDirty = false;

    private ImageListAdapter adapter;

    /**
     * True once startup data is available, either at once when licensed or after the background
     * init in onCreate. It gates resumeState in onResume and decides whether onActivityResult
     * handles a result now or parks it.
     */
    private boolean dataLoaded;

    /**
     * Set by requestListRefresh. The next resumeState then runs refreshAdapter, which may
     * regenerate every image.
     */
    private static boolean listDirty = false;
    private EditorConfig settings;
    /**
     * Raw list of ImageData that is shared with SettingsHolder as the pending items. New entries
     * are appended on the UI thread through addImageToList.
     */
    private ArrayList imageList;
    private TextView totalTimeText;
    /**
     * The three label colors are used by updateTotalTime: short for up to 60 s, medium for up to
     * 300 s, long for anything above.
     */
    private int shortDurationColor;
    private int longDurationColor;
    private int mediumDurationColor;
    private FirebaseAnalytics analytics;
    private int primaryColor = 0;
    private int accentColor;

    /**
     * Running start time, in ms, of the next exported image in exportFrames. After the loop it
     * equals the total exported duration.
     */
    private int frameOffset;// for frames exported

    /**
     * The single progress dialog. Null means none is showing, so showProgressDialog3 never stacks
     * a second one.
     */
    private ProgressDialog progressDialog10 = null;

    /**
     * True while a progress dialog is up. Cancelling the dialog clears it, which ends the import
     * loops in importClipData and importSharedImages early.
     */
    private boolean processing = false;
    private boolean multipleSelected = false;
    private int pendingTotal = 0;
    /**
     * Paths restored from saved state. While non-null, images still need re-importing, so
     * onActivityResult defers results until loadStoredImages clears it.
     */
    private String[] restoredImagePaths = null;

    /**
     * Sum of all image durations in ms. updateTotalTime refreshes it and checkDurationLimit
     * compares it with the preset limit.
     */
    private int totalDuration=0;

    /**
     * One-shot flag read from FlagChecker. maybeShowAd consumes it on the first resume where
     * promos are enabled.
     */
    private boolean adPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        applyFullScreen();
        activity = this;

        // When licensing already reports loaded data, the UI is built at once. Otherwise
        // AppInitializer runs on a worker thread first.
        dataLoaded = LicenseChecker.isLicensed();
        if (dataLoaded) {
            setupContent();
            setTitle(StringIds.appTitle);
        } else {
            showProgressDialog3();
            // The sleeps keep the progress dialog visible briefly before it is dismissed. The UI
            // is built only after init finishes. resumeState is called here because onResume
            // skipped it while dataLoaded was false.
            new Thread(new Runnable() {
                public void run() {
                    Log.i(TAG, "Load Data");
                    AppInitializer.init(activity);
                    try {
                        Thread.sleep(800);
                        cancelProgressDialog();
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    runOnUiThreadSafely(new Runnable() {
                        public void run() {
                            dataLoaded = true;
                            LicenseChecker.setAppDataLoaded(true);

                            setupContent();
                            resumeState();
                        }
                    });

                }
            }).start();
        }
    }

    /**
     * Imports URIs handed over by the share entry point; null from takeSharedUris means there is
     * nothing to import. The loop checks processing, so cancelling the dialog stops it after the
     * current item. A single error dialog reports any failures.
     */
    private void importSharedImages() {
        ArrayList<android.net.Uri> uris = ShareImagesToVgm.takeSharedUris();
        if (uris == null) return;
        showProgressDialog3();
        new Thread(new Runnable() {
            public void run() {
                int n = uris.size();
                boolean allOk = true;
                for (int i = 0; i < n && processing; i++) {
                    android.net.Uri uri = uris.get(i);
                    if (!importGifFile(uri)) {
                        allOk = false;
                    }
                }
                cancelProgressDialog();
                if (!allOk) {
                    showImportError();
                }
            }
        }).start();
    }


    /**
     * initState must run before initViews because the adapter is built around the new imageList.
     * Shared images are imported only after the list and adapter exist.
     */
    private void setupContent() {
        setContentView(LayoutIds.imagesSetup);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Drawable colorDrawable = new ColorDrawable(getResources().getColor(ColorRes.colorPrimary));
            actionBar.setBackgroundDrawable(colorDrawable);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        initState();
        initViews();
        importSharedImages();
        fireReport();
    }

    /**
     * Starts a fresh list and registers that same instance with SettingsHolder, so code reading
     * the pending items sees what this screen adds. It also resets both the adapter flag and
     * processing.
     */
    private void initState() {
        adapterDirty = false;
        imageList = new ArrayList();
        processing = false;
        settings = EditorConfig.getInstance(true);
        SettingsHolder.setPendingItems(imageList);

        Resources resources = getResources();
        shortDurationColor = resources.getColor(ColorRes.colorShortDuration);
        longDurationColor = resources.getColor(ColorRes.colorLongDuration);
        mediumDurationColor = resources.getColor(ColorRes.colorMediumDuration);
        adPending = FlagChecker.isEnabled(activity);
    }

    /**
     * The list is a vertical DragRecyclerView with drag reordering on, swiping off and per-item
     * durations hidden. The horizontal strip reports aspect choices to thumbnailListener.
     */
    private void initViews() {
        primaryColor = getResources().getColor(ColorRes.colorPrimary);
        accentColor = getResources().getColor(ColorRes.colorAccent);

        DragRecyclerView dragRecyclerView = (DragRecyclerView) findViewById(IdResources.recyclerImages);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        dragRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new ImageListAdapter(activity, imageList, this);
        dragRecyclerView.setAdapter(adapter);
        adapter.setDragEnabled(true);
        adapter.setSwipeEnabled(false);
        adapter.setShowDurations(false);

        addButton = (LinearLayout) findViewById(IdResources.buttonAddImage);
        addButton.setOnClickListener(this);
        nextButton = (LinearLayout) findViewById(IdResources.buttonNext);
        nextButton.setOnClickListener(this);

        HorizontalScrollView stripScroll = (HorizontalScrollView) findViewById(IdResources.scrollAspectRatios);
        thumbnailContainer = (LinearLayout) findViewById(IdResources.layoutAspectRatios);
        ThumbnailStrip.attach(thumbnailContainer, stripScroll, activity, thumbnailListener);
        totalTimeText = (TextView) findViewById(IdResources.textTotalTime);

        initBannerHelper();
    }

    /**
     * Maps the import sheet's choice: 0 goes to the gallery through the storage check, 1 to the
     * camera and 2 to the Pixabay search. Any other value does nothing.
     */
    private void handleSourceChoice(int which) {
        if (which==1) {
            openCamera();
        } else if (which==0) {
            checkStoragePermission();
        } else if (which==2) {
            openPixabaySearch();
        }
    }

    /**
     * Copies one URI into the temp images folder and adds it to the list if an auto-bordered image
     * can be made. Runs on worker threads. Returns false on a failed copy, a failed border build
     * or any exception, and callers turn that into one import error dialog.
     */
    private boolean importGifFile(Uri uri) {
        boolean isFile = false;
        try {
            String mimeType = getContentResolver().getType(uri);
            String extension = FileUtil.extensionFromMimeType(mimeType);
            Log.i(TAG, "checkGifFile mimeType: " + mimeType);
            Log.i(TAG, "checkGifFile extension: " + extension);
            ImageData imageData = new ImageData();
            // The file name is a time stamp followed by the source's display name, with the
            // extension derived from the MIME type appended. The stamp makes names differ between
            // imports of the same file done at different milliseconds. The title is this name
            // without its extension.
            String filename = AppUtils.timestampHHmmssSSS();
            String displayName = FileUtil.getFileName(this, uri);
            if (displayName != null) {
                filename += new File(displayName).getName();
            }
            filename = AppUtils.appendExtension(filename, extension);
            String title = AppUtils.removeExtension(filename);
            Log.i(TAG, "checkImageFile filename: " + filename);

            imageData.title = title;

            File imagesCache = WorkPaths.tempImagesFolder(activity);
            FileHelperV2.prepareFolder(imagesCache);
            File outputFile = new File(imagesCache, filename);
            Uri fileUri = Uri.fromFile(outputFile);
            // The list entry points at the local copy, not the original URI, so saved state and
            // later reloads read this file.
            imageData.sourceUri = fileUri;

            boolean copySuccess = copyUriToFile(uri, outputFile);

            if (copySuccess) {
                imageData.readDimensions(activity, null);
                // Dimensions are read before the bordered image is built. The entry is added only
                // if that build succeeds.
                isFile = imageData.makeAutoBorderImage(activity);
                if (isFile)
                    addImageToList(imageData);
            }
        } catch (Exception e) {
        }
        return isFile;
    }

    /**
     * Called from worker threads, so the list change, adapter refresh and total time update are
     * posted to the UI thread together.
     */
    private void addImageToList(ImageData imageData) {
        Log.i(TAG, "addImageToList START");
        runOnUiThreadSafely(new Runnable() {
            public void run() {
                imageList.add(imageData);
                refreshAdapter();
                updateTotalTime();
            }
        });

    }


    /**
     * Any old file at the target name is removed first. Exceptions from the copy are reported as
     * false.
     */
    private boolean copyUriToFile(Uri sourceUri, File outputFile) {
        if (outputFile.exists())
            outputFile.delete();

        boolean copyResult = false;
        try {
            boolean isFile = FileHelperV2.copyUriToFile(sourceUri, outputFile, activity);
            copyResult = isFile;
        } catch (Exception e) {
            e.printStackTrace();
            copyResult = false;
        }
        return copyResult;
    }

    /**
     * Runs from resumeState. With restored paths, it takes them and clears the field at once, so a
     * second resume does not import them twice. It re-imports each non-null path on a worker
     * thread and then replays any result parked by onActivityResult. With no restored paths, it
     * replays the parked result directly.
     */
    private void loadStoredImages() {
        Log.i(TAG, "loadStoredImages");
        if (restoredImagePaths != null) {
            final String[] imagePaths = restoredImagePaths;
            restoredImagePaths = null;
            Log.i(TAG, "imagePathsToRestore size: " + imagePaths.length);
            showProgressDialog3();
            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < imagePaths.length; i++) {
                        String path = imagePaths[i];
                        Log.i(TAG, "imagePath [" + i + "] " + path);
                        if (path != null) {
                            File imageFile = new File(path);
                            Uri uri = Uri.fromFile(imageFile);
                            importGifFile(uri);
                        }
                    }
                    runOnUiThreadSafely(new Runnable() {
                        public void run() {
                            cancelProgressDialog();
                            adapter.notifyDataSetChanged();
                            Intent intent = LaunchState.pendingIntent;
                            if (intent != null) {
                                continueActivityResult(LaunchState.pendingCode, LaunchState.pendingFlags, intent);
                            }
                        }
                    });
                }
            }).start();

        } else {
            Log.i(TAG, "imagePathsToRestore == null");
            Intent intent = LaunchState.pendingIntent;
            if (intent != null) {
                continueActivityResult(LaunchState.pendingCode, LaunchState.pendingFlags, intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Log.i(TAG, "onActivityResult");

        // Until the data and the restored images are loaded, the result is kept for later
        if (dataLoaded && restoredImagePaths == null)
            continueActivityResult(requestCode, resultCode, intent);
        else {
            // A camera result may carry no Intent. An empty one is stored instead, so the non-null
            // check in loadStoredImages still replays request 3.
            LaunchState.pendingIntent = (intent == null && requestCode == 3) ? new Intent() : intent;
            LaunchState.pendingCode = requestCode;
            LaunchState.pendingFlags = resultCode;
        }
    }

    /**
     * The export runs off the UI thread. On success the caption screen opens; any exception shows
     * a generic processing error instead.
     */
    private void processImagesAndContinue() {
        showProgressDialog3();
        new Thread(new Runnable() {
            public void run() {
                try {
                    exportFrames();
                    cancelProgressDialog();
                    runOnUiThreadSafely(new Runnable() {
                        public void run() {
                            openCaptions();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelProgressDialog();

                    runOnUiThreadSafely(new Runnable() {

                        public void run() {
                            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

                            builder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });

                            builder.setMessage(getString(StringIds.processingErrorMessage));
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });

                }
            }
        }).start();

    }

    /**
     * The parked intent is cleared first, so a replay from loadStoredImages cannot run twice. Only
     * RESULT_OK is handled: 1 is the gallery picker, using ClipData for multi-select from API 18,
     * 715 is Pixabay and 3 is the camera.
     */
    private void continueActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.i(TAG, "onActivityResultContinue");
        LaunchState.pendingIntent = null;
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (intent != null) {
                    multipleSelected = false;
                    if (sdkVersion >= 18) {
                        ClipData clipData = intent.getClipData();
                        if (clipData == null) {
                            Uri uri = intent.getData();
                            importImage(uri);
                        } else {
                            multipleSelected = true;
                            importClipData(clipData);
                        }
                    } else {
                        Uri uri = intent.getData();
                        importImage(uri);
                    }
                } else {
                    // The picker returned OK without an Intent; the camera error text is reused
                    // for this case.
                    DialogUtils.showMessage(activity.getString(StringIds.cameraErrorMessage), activity);
                }
            } else if (requestCode == 715) {// pixabay
                // The Pixabay result is read without a null check on the Intent. A null data URI
                // is ignored.
                Uri uri = intent.getData();
                if (uri != null) {
                    importImage(uri);
                }
            } else if (requestCode == 3) {// camera

                handleCameraResult();
            }
        }
    }

    /**
     * Imports a single URI on a worker thread. A failure shows the import error dialog.
     */
    private void importImage(Uri u) {
        showProgressDialog3();
        new Thread(new Runnable() {
            public void run() {
                boolean allOk = true;

                boolean bb = importGifFile(u);
                if (!bb)
                    allOk = false;

                cancelProgressDialog();
                if (!allOk)
                    showImportError();
            }
        }).start();
    }

    /**
     * After a short pause, the photo is read from cameraFile, which comes from openCamera or,
     * after recreation, from onRestoreInstanceState. importImage is called from this worker thread
     * and reuses the dialog already showing, since showProgressDialog3 does nothing while one
     * exists.
     */
    private void handleCameraResult() {
        showProgressDialog3();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Uri u = Uri.fromFile(cameraFile);
                importImage(u);
            }
        }).start();
    }

    /**
     * Imports the picked items in order. The processing check lets a cancelled dialog stop the
     * loop, and any failed item leads to one error dialog at the end.
     */
    private void importClipData(ClipData clipData) {
        showProgressDialog3();
        new Thread(new Runnable() {
            public void run() {
                int n = clipData.getItemCount();
                boolean allOk = true;
                for (int i = 0; i < n && processing; i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    Uri uri = item.getUri();
                    boolean bb = importGifFile(uri);
                    if (!bb)
                        allOk = false;
                }
                cancelProgressDialog();
                if (!allOk)
                    showImportError();
            }
        }).start();

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        Log.i(TAG, "onSaveInstanceState");
        if (imageList != null) {
            int n = imageList.size();
            String[] imagePaths = new String[n];
            for (int i = 0; i < n; i++) {
                ImageData nd = (ImageData) imageList.get(i);
                String ph = nd.sourceUri.getPath();
                Log.i(TAG, "onSaveInstanceState path: " + ph);
                if (ph != null) {
                    imagePaths[i] = ph;
                }
            }
            savedInstanceState.putStringArray("CODE_STORED_IMAGES", imagePaths);

        }
        if (cameraFile != null) {
            String imagePath = cameraFile.getAbsolutePath();
            savedInstanceState.putString("CameraFile", imagePath);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.i(TAG, "onRestoreInstanceState");

        restoredImagePaths = savedInstanceState.getStringArray("CODE_STORED_IMAGES");
        if (restoredImagePaths != null) {
            for (int i = 0; i < restoredImagePaths.length; i++) {
                Log.i(TAG, "onRestoreInstanceState path: " + restoredImagePaths[i]);
            }
        }
        String cameraImagePath = savedInstanceState.getString("CameraFile");
        if (cameraImagePath != null) {
            cameraFile = new File(cameraImagePath);
        }
    }

    /**
     * From API 31 (S) the picker opens without a storage permission check. Below that,
     * StoragePermission is asked for the permission when it is missing.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            openImagePicker();
        } else {
            if (StoragePermission.hasStoragePermission(activity)) {
                openImagePicker();
            } else {
                String storageReason = getString(StringIds.storagePermissionMessage);
                StoragePermission.checkStoragePermission(activity, storageReason, false);
            }
        }
    }

    /**
     * Preset mode 0 allows 300000 ms and any other mode allows 60000 ms; the limit text gets the
     * seconds appended. For example, a 90 s total passes in mode 0, but in mode 1 it shows the
     * warning and stops before export.
     */
    private void checkDurationLimit() {
        String warningMessage = "";

        int modeDuration = 0;
        if(settings.getPresetMode()== 0)
        {
            warningMessage = getString(StringIds.durationLimitMessage300);
            warningMessage = warningMessage +" 300s";
            modeDuration = 300000;
        }
        else
        {
            warningMessage = getString(StringIds.durationLimitMessage60);
            warningMessage = warningMessage +" 60s";
            modeDuration = 60000;
        }

        if (this.totalDuration > modeDuration) {
            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

            builder.setMessage(warningMessage)
                    .setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }

        processImagesAndContinue();
    }

    /**
     * Creates the file the camera writes to, then launches the camera with request code 3. Any
     * failure shows the camera error dialog.
     */
    private void openCamera() {
        Activity activity = this;
        try {
            cameraFile = FileHelperV2.createCameraImageFile(activity);
            FileUtil.startCamera(activity, cameraFile, 3);

        } catch (Exception ex) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setPositiveButton(StringIds.okButton,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.setMessage(getString(StringIds.cameraErrorMessage));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Request code 715 is matched in continueActivityResult.
     */
    private void openPixabaySearch() {
        Activity activity = this;

        Intent pickIntent = new Intent(activity, PixabaySearchActivity.class);
        activity.startActivityForResult(pickIntent, 715);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.mainMenu, menu);
        return true;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        Log.i(TAG, "onItemClick: " + index);
    }

    @Override
    public void onClick(View v) {

        // Buttons are identified by view identity. The analytics event is logged after the action
        // starts.
        if (v.equals(addButton)) {
            showSourceChooser();
            EventLogger.logButtonClick(activity, EventLogger.EVENT_ACTION, "button", "add picture");
        } else if (v.equals(nextButton)) {
            proceedToNextStep();
            EventLogger.logButtonClick(activity, EventLogger.EVENT_NEXT_STEP, "button", "next step");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home behaves like back, so the exit confirmation applies.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        if (id == IdResources.menuMainMenu) {
            ReturnToMainDialog.showReturnDialog(activity);
            EventLogger.logButtonClick(activity, EventLogger.EVENT_ACTION, "button", "main menu");
            return true;
        }
        if (id == IdResources.menuHelp) {
            showHelp();
            EventLogger.logButtonClick(activity, EventLogger.EVENT_ACTION, "button", "help");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void openCaptions() {
        Intent intent = new Intent(this, ImagesCaptionActivity.class);
        startActivity(intent);
    }

    /**
     * Runs on a worker thread. Writes each image's cut bitmap into a fresh time-stamped folder as
     * image-0001.jpeg, image-0002.jpeg and so on. For each file it records a start, an end and a
     * duration in ms in an ImageMeta, and the list is handed to SettingsHolder as the recent
     * items.
     */
    private void exportFrames() {
        ArrayList outputList = new ArrayList();

        frameOffset = 0;

        String imagesCachePath = WorkPaths.resizedCutImagesPath(activity);

        String timeBased = AppUtils.timestampForFile();
        timeBased += "/";
        imagesCachePath += timeBased;
        File imagesCacheFolder = new File(imagesCachePath);
        imagesCacheFolder.mkdirs();
        // The output aspect comes from the chosen aspect index. A value below 1 (taller than wide)
        // turns cropToAspect on.
        float outputAspect = EditorConfig.aspectRatioFor(settings.cropLeft);
        if(outputAspect<1)
            settings.cropToAspect = true;
        else
            settings.cropToAspect = false;

        int targetWidth = settings.computeFrameSize();
        // Height follows from width and aspect: a width of 720 with aspect 0.8 gives round(900.0)
        // = 900.
        int fh = (int) Math.round(targetWidth/outputAspect);

        settings.originalWidth = targetWidth;
        settings.originalHeight = fh;
        int counter=0;

        for (int i = 0; i < imageList.size(); i++) {
            ImageData imageData = (ImageData) imageList.get(i);

            Bitmap bm = BitmapUtils.loadBitmap(activity, imageData.cutUri);

            // Only bitmaps of a different width are scaled; a bitmap that already has the target
            // width keeps its own height.
            if(bm != null && bm.getWidth()!=targetWidth) {
                Bitmap resizedBitmap = BitmapUtils.scaleBitmap(bm, targetWidth, fh);
                bm.recycle();
                bm = resizedBitmap;
            }

            if (bm != null) {
                // The counter advances only for bitmaps that loaded, so file numbers stay
                // contiguous even when some fail.
                counter++;
                String imagePath = imagesCachePath+"image-"+ AppUtils.zeroPad4(counter)+".jpeg";
                File imageFile = new File(imagePath);

                BitmapUtils.saveBitmap(bm, imageFile, Bitmap.CompressFormat.JPEG);

                ImageMeta nrd = new ImageMeta();
                // width holds the start offset, height the inclusive end and rotation the
                // duration. With 2000 and 3000 ms images, the first runs 0 to 1999 and the second
                // 2000 to 4999, raised to 5000 because it is the last list entry; startFrame ends
                // as 5000.
                nrd.width = frameOffset;
                nrd.height = nrd.width + imageData.totalDurationMs-1;

                if(i==imageList.size()-1) nrd.height ++;

                nrd.rotation = imageData.totalDurationMs;
                nrd.path = imageFile.getAbsolutePath();
                outputList.add(nrd);
                frameOffset += imageData.totalDurationMs;

            }
        }
        settings.startFrame = frameOffset;

        SettingsHolder.setRecentItems(outputList);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // resumeState is skipped until startup data is loaded; in that case the worker in onCreate
        // calls it itself.
        if (dataLoaded)
            resumeState();

        maybeShowAd();
    }

    /**
     * Shows at most once per flag, because adPending is cleared before the call. The interstitial
     * helper here only removes the banner.
     */
    private void maybeShowAd() {

        if (ActivityLauncher.promoEnabled) {
            if (adPending) {
                adPending = false;
                showInterstitialAd();
            }
        }
    }

    /**
     * Applies flags set by the adapter while the screen was away: adapterDirty only redraws, while
     * listDirty reruns refreshAdapter, which can regenerate images. Then the total is recomputed
     * and restored images or parked results are processed.
     */
    private void resumeState() {
        if (adapterDirty) {
            adapterDirty = false;
            adapter.notifyDataSetChanged();
        }
        adapterDirty = false;
        if (listDirty) {
            listDirty = false;
            refreshAdapter();
        }

        updateTotalTime();
        loadStoredImages();
    }

    /**
     * processing is cleared before the picker opens. The import that follows sets it again when it
     * shows its progress dialog.
     */
    private void openImagePicker() {
        Activity activity = this;
        processing = false;
        FilePicker.pickImages(activity, 1, true);
    }

    /**
     * The list must be non-empty, which proceedToNextStep checks; otherwise largestImage stays
     * null. The image with the most output pixels sets the original size, and on a tie the earlier
     * image wins because the comparison is strict.
     */
    private void updateSettingsFromImages() {
        ImageData largestImage = null;
        for (int i = 0; i < imageList.size(); i++) {
            ImageData nd = (ImageData) imageList.get(i);
            if (largestImage == null
                    || nd.getOutputPixels() > largestImage.getOutputPixels()) {
                largestImage = nd;
            }
        }

        settings.originalWidth = largestImage.getOutputWidth();
        settings.originalHeight = largestImage.getOutputHeight();
        settings.syncDimensionsFromOriginal();
    }

    /**
     * Can be called from worker threads; the dialog is built on the UI thread.
     */
    private void showImportError() {
        runOnUiThreadSafely(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

                builder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });

                builder.setMessage(getString(StringIds.importErrorMessage));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * With images present, the output size is taken from the largest image, then the start
     * dialog's preset and quality are stored before the duration check. With an empty list, a
     * message says so instead.
     */
    private void proceedToNextStep() {
        if (imageList.size() > 0) {
            updateSettingsFromImages();
            StartOptionDialog.show(activity, new StartOptionDialog.OnOptionSelectedListener() {
                public void onOptionSelected(int preset, int quality) {
                    settings.setPresetMode(preset, 2);
                    settings.quality = quality;
                    checkDurationLimit();
                }
            });
        } else {
            AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

            builder.setPositiveButton(StringIds.okButton, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            builder.setMessage(getString(StringIds.noImagesMessage));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
        System.gc();
    }

    private void showHelp() {
        String helpMessage = getString(StringIds.helpMessage);
        DialogUtils.showErrorMessage(activity, helpMessage);
    }

    private void showSourceChooser() {
        // The sheet gets the root layout's current height and reports the user's choice back to
        // handleSourceChoice.
        ImportImageSheet sheet = ImportImageSheet.newInstance(
                findViewById(IdResources.layoutRoot).getHeight(),
                this::handleSourceChoice);
        sheet.show(getSupportFragmentManager(), sheet.getTag());
    }

    /**
     * Dismissal is posted to the UI thread, so worker threads can call this directly. A null
     * dialog means it was already dismissed or cancelled.
     */
    private void cancelProgressDialog() {
        Log.i(TAG, "cancelProgressDialog");
        runOnUiThreadSafely(new Runnable() {
            public void run() {
                if (progressDialog10 != null) {
                    progressDialog10.dismiss();
                    progressDialog10 = null;
                }
            }
        });
    }

    /**
     * Does nothing while a dialog exists, so nested callers share one. Cancelling with back clears
     * processing and the reference, which the import loops check.
     */
    private void showProgressDialog3() {
        Log.i(TAG, "showProgressDialog");
        if (progressDialog10 == null) {
            progressDialog10 = DialogUtils.createProgressDialog(activity);
            progressDialog10.setMessage(getString(StringIds.loadingMessage));
            progressDialog10.setCancelable(true);
            progressDialog10.setCanceledOnTouchOutside(false);
            progressDialog10.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Log.i(TAG, "barProgressDialog onCancel");
                    processing = false;
                    progressDialog10 = null;
                }
            });
            progressDialog10.show();
            Log.i(TAG, "barProgressDialog.show()");
            processing = true;
        }
    }

    /**
     * Sums per-image durations in ms and colors the label: 60000 or less is short, up to 300000 is
     * medium and anything above is long. For example, 90000 ms is medium.
     */
    public void updateTotalTime() {
        totalDuration = 0;
        for (int i = 0; i < imageList.size(); i++) {
            ImageData nd = (ImageData) imageList.get(i);
            totalDuration += nd.totalDurationMs;
        }

        String timeStr = AppUtils.formatMillisAsSeconds(totalDuration);
        totalTimeText.setText(timeStr);
        if (totalDuration <= 60000)
            totalTimeText.setTextColor(shortDurationColor);
        else if(totalDuration <= 300000)
            totalTimeText.setTextColor(mediumDurationColor);
        else
            totalTimeText.setTextColor(longDurationColor);
    }

    /**
     * If the largest image or its aspect changed while aspect index 5 is active, every image is
     * regenerated. Otherwise only the list redraws.
     */
    public void refreshAdapter() {
        boolean sizeChanged = updateFrameSettings();
        if (sizeChanged) {
            reloadImages();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSettingsChanged(boolean sizeChanged) {
        refreshAdapter();
    }

    @Override
    public void requestListRefresh() {
        listDirty = true;
    }

    /**
     * settings.cropTop holds the pixel count of the largest image from the previous check, and
     * aspectScale holds its aspect ratio. The largest image is the first with the top pixel count,
     * and an empty list gives 0 and aspect 1. Both values are stored on any change, but true is
     * returned only when aspect index 5 is selected.
     */
    public boolean updateFrameSettings() {
        int oldPixels = settings.cropTop;
        int maxPixels = 0;
        float maxScale = 1;
        boolean sizeChanged = false;
        int n = imageList.size();
        for (int i = 0; i < n; i++) {
            ImageData nd = (ImageData) imageList.get(i);
            if (nd.getPixelCount() > maxPixels) {
                maxPixels = nd.getPixelCount();
                maxScale = nd.getAspectRatio();
            }
        }
        if (maxPixels != oldPixels || maxScale != settings.aspectScale) {
            settings.cropTop = maxPixels;
            settings.aspectScale = maxScale;
            if (settings.cropLeft == 5) {
                sizeChanged = true;
            }
        }
        return sizeChanged;
    }


    /**
     * The strip reports a new aspect index, which is stored in settings.cropLeft. Images are
     * regenerated only when the index actually changes.
     */
    private ThumbnailStrip.TimelineChangeListener thumbnailListener =
            new ThumbnailStrip.TimelineChangeListener() {
                @Override
                public void onTimelineChanged(int newAspectIndex) {
                    int oldIndex = settings.cropLeft;
                    settings.cropLeft = newAspectIndex;
                    if (oldIndex != settings.cropLeft) {
                        reloadImages();
                    }
                }
            };

    @Override
    public void requestAdapterRefresh() {
        adapterDirty = true;
    }

    @Override
    public void onTotalChanged() {
        updateTotalTime();
    }

    /**
     * Resets zoom state and rebuilds every bordered image on a worker thread, then redraws the
     * list and dismisses the dialog on the UI thread.
     */
    public void reloadImages() {
        showProgressDialog3();
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < imageList.size(); i++) {
                    ImageData imageData = (ImageData) imageList.get(i);
                    imageData.clearZoomState();
                    imageData.makeAutoBorderImage(activity);
                }
                runOnUiThreadSafely(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                        cancelProgressDialog();
                    }
                });
            }
        }).start();
    }


    @Override
    protected void onDestroy() {
        // The list is registered with SettingsHolder only when setupContent ran, so it is
        // unregistered only in that case.
        if (dataLoaded)
            SettingsHolder.setPendingItems(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThreadSafely(new Runnable() {
                                    public void run() {
                                        openImagePicker();
                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThreadSafely(new Runnable() {
                                    public void run() {
                                        if (StoragePermission.shouldShowRationale(activity)) {
                                            String storageReason = getString(StringIds.storagePermissionMessage);
                                            StoragePermission.showRationaleDialog(activity, storageReason, false);
                                        } else {
                                            String storageReason = getString(StringIds.storagePermissionMessage);
                                            StoragePermission.showSettingsDialog(activity, storageReason, null);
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
    public void onBackPressed() {
        if (imageList == null) {
            super.onBackPressed();
        } else {
            int n = imageList.size();
            if (n > 0) {
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

                builder.setMessage(getString(StringIds.confirmExitMessage));

                builder.setPositiveButton(StringIds.yesButton, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ImagesSetupActivity.super.onBackPressed();
                    }
                });
                builder.setNegativeButton(StringIds.cancelButton, null);

                AlertDialog dialog = builder.create();
                dialog.show();
            } else
                super.onBackPressed();
        }
    }

    private void showInterstitialAd() {
        removeBannerAd();
    }

    /**
     * Logs a fixed analytics event each time the screen content is built.
     */
    private void fireReport() {
        String eventName = "ImagesSetup_norm";
        Log.i(TAG, "fireReport " + eventName);
        AnalyticsHelper.logEvent(analytics, eventName);
    }

}
