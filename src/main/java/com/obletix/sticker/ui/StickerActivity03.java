/*
 * Shows sticker packs as tabs in a ViewPager, one page per pack from StickerPackRegistry, with
 * page 0 listing custom stickers and every later page showing a numbered pack. New custom stickers
 * start from a bottom sheet that opens the camera, an image picker or a Pixabay search. Each
 * result arrives in onActivityResult, is copied into the crop cache and downscaled on a background
 * thread, then goes through the cropper library to StickerEraserActivity04. When LicenseChecker
 * reports data as not yet loaded, onCreate loads it behind a progress dialog and defers setup, and
 * any activity result that arrives meanwhile is parked in LaunchState and replayed afterwards. The
 * destroyed flag guards every UI step posted back from a worker thread.
 */
package com.obletix.sticker.ui;

import app.editor.ColorRes;
import app.editor.DrawableIds;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.StringIds;
import app.editor.WorkPaths;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.analytics2.AnalyticsHelper;
import app.backup.ExportUtils;
import app.border.ui.AboutDialog;
import app.border.ui.DialogUtils;
import app.border.ui.ImportImageSheet;
import crop.CropResult;
import app.device.DeviceInfo;
import app.stickers.StickerLoader;
import app.pending.StickerImage;
import app.pending.StickerPack;
import app.pending.StickerUtils;
import app.prefs.ActivityLauncher;
import app.prefs.FullScreenAdSwitcher;
import app.sticker.StickerListFragment;
import app.sticker.StickerPageFragment;
import app.sticker.StickerRefreshListener;
import app.stickerdata.StickerManager;
import app.stickerdata.StickerPackRegistry;
import sticker.StickerStore;
import sticker.StickerUnlocker;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obletix.help.FileHelperV2;
import com.obletix.pixabay.ui.PixabaySearchActivity;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import app.util.AppUtils;
import app.util.BitmapUtils;
import util.CropHelper;
import app.util.FileHelper;
import app.util.FileUtil;
import app.util.FilePicker;
import app.util.FlagChecker;
import app.util.LaunchState;
import app.util.LicenseChecker;
import app.util.Prefs;
import app.util.StoragePermission;

public class StickerActivity03 extends ZomboVgmBannerActivity {
    /**
     * Raw list of StickerPack objects, indexed by pager position in onPageSelected and
     * updateTitle, so it must line up with the count the adapter reads from the same registry.
     */
    private ArrayList stickerGroups;
    private StickerStore stickerStore;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private StickerPagerAdapter pagerAdapter;
    private Activity activity;
    private ActionBar actionBar;
    private FirebaseAnalytics analytics;

    /**
     * Capture target handed to the camera app. It is saved and restored through instance state so
     * a camera result still finds it after recreation, and it is cleared by deleteCameraFile once
     * cropping starts.
     */
    private File cameraFile;

    private RelativeLayout rootLayout;
    /**
     * True means the next toggleBackground call applies the alternate color.
     */
    private boolean darkBackground = true;
    private TextView titleView = null;
    private boolean showTitle = true;

    private long timestamp = 0;
    /**
     * Set when the import restart dialog is shown, and consumed by reloadIfNeeded on a later
     * resume to reload custom stickers once.
     */
    private boolean customImportPending = false;
    /**
     * Set by initState so that only the first continueResume after setup runs the import check.
     */
    private boolean resumeCheckPending = false;
    /**
     * Read once from FlagChecker in initState and consumed by refreshIfPending, so the full
     * refresh runs at most once per setup.
     */
    private boolean needsRefresh = false;

    /**
     * Set in onDestroy. Worker-thread callbacks check it before touching dialogs or views.
     */
    private boolean destroyed;
    /**
     * The single loading dialog. Null means none is showing, which is what lets showLoading avoid
     * stacking a second one.
     */
    private ProgressDialog progressDialog4;
    private boolean progressPending;
    /**
     * Gate for the first checkStickerUnlock attempt. It is reset as soon as that attempt runs, so
     * retries do not depend on it.
     */
    private boolean pendingUnlockCheck;
    /**
     * False until app data is ready. Until then setup, resume work and result handling are
     * deferred.
     */
    private boolean dataLoaded;
    /**
     * Set by the adapter when page 0 is built. refreshCustomStickers reloads it, and
     * refreshFragments only runs once it exists.
     */
    private StickerListFragment customStickersFragment;

    /**
     * Clears the flag before refreshing so repeated onResume calls refresh only once, and does
     * nothing at all unless ActivityLauncher.promoEnabled is set.
     */
    private void refreshIfPending() {
        if (ActivityLauncher.promoEnabled) {
            if (needsRefresh) {
                needsRefresh = false;
                refreshAll();
            }
        }
    }

    /**
     * Polls the full-screen ad state up to three times, one second apart. Example: call(0) with no
     * ad showing posts call(1), which posts call(2), which posts call(3), and call(3) does
     * nothing. If an ad is showing at any step, the flag is reset and custom stickers are
     * unlocked. postDelayed on rootLayout keeps every retry on the UI thread.
     */
    private void checkStickerUnlock(final int tryCount) {
        Log.i("StickerActivity03", "checkStickerUnlock tryCount: " + tryCount);
        if (tryCount == 0) {
            if (pendingUnlockCheck) {
                pendingUnlockCheck = false;

                if (FullScreenAdSwitcher.getInstance(activity).isAdShowing()) {
                    FullScreenAdSwitcher.getInstance(activity).setAdShowing(false);
                    loadCustomStickers();
                } else {
                    rootLayout.postDelayed(() -> checkStickerUnlock(tryCount + 1), 1000L);
                }
            }
        } else if (tryCount <= 2) {
            if (FullScreenAdSwitcher.getInstance(activity).isAdShowing()) {
                FullScreenAdSwitcher.getInstance(activity).setAdShowing(false);
                loadCustomStickers();
            } else {
                rootLayout.postDelayed(() -> checkStickerUnlock(tryCount + 1), 1000L);
            }
        }
    }

    private void checkCameraPermission() {
        // On API 31 and later the storage permission check is skipped and the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            launchCameraCapture();
            return;
        }

        if (StoragePermission.hasStoragePermission(this.activity)) {
            launchCameraCapture();
        } else {
            // Without permission a request is made. A grant reported with request code 1 comes
            // back through onRequestPermissionsResult and re-enters this method.
            StoragePermission.checkStoragePermission(this.activity, this.getString(StringIds.storage_permission_message), false);
        }
    }

    /**
     * Crops the photo the camera wrote into cameraFile; the result intent is not used. Any
     * exception while preparing shows the crop error, while failures inside the copy thread are
     * reported by copyAndCrop instead.
     */
    private void cropCameraImage() {
        try {
            Uri cameraUri = Uri.fromFile(this.cameraFile);

            String cropPath = WorkPaths.cropCachePath(this.activity);
            File cropFolder = new File(cropPath);
            cropFolder.mkdirs();
            // Purges crop-cache files older than a day before adding a new one, so the folder does
            // not keep growing.
            FileHelper.deleteFilesOlderThanDay(cropFolder);
            String customCropName = AppUtils.timestampDayFirst();
            Log.i("StickerActivity03", "customCropFileName: " + customCropName);

            File targetFile = new File(cropPath, customCropName);
            copyAndCrop(cameraUri, targetFile);
        } catch (Exception e) {
            showCropError();
        }
    }

    /**
     * Same flow as cropCameraImage, but the source is the URI in the result intent. A null intent
     * makes data.getData() throw, which lands in the catch and shows the crop error.
     */
    private void cropPickedImage(Intent data) {
        try {
            Uri dataUri = data.getData();

            String cropPath = WorkPaths.cropCachePath(this.activity);
            File cropFolder = new File(cropPath);
            cropFolder.mkdirs();
            FileHelper.deleteFilesOlderThanDay(cropFolder);
            String customCropName = AppUtils.timestampDayFirst();
            Log.i("StickerActivity03", "customCropFileName: " + customCropName);

            File targetFile = new File(cropPath, customCropName);
            copyAndCrop(dataUri, targetFile);
        } catch (Exception e) {
            showCropError();
        }
    }

    /**
     * The copy runs off the UI thread behind the loading dialog. On success, resizeForCrop
     * continues on that same worker thread and posts back to the UI itself. On failure, the dialog
     * is dismissed and an error is shown, unless the screen is already destroyed.
     */
    private void copyAndCrop(Uri songUri, File targetFile) {
        showLoading();

        new Thread(new Runnable() {
            public void run() {
                boolean success = FileHelperV2.copyUriToFile(songUri, targetFile, activity);

                if (success) {
                    resizeForCrop(targetFile);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (!destroyed) {
                                dismissProgress();
                                showErrorDialog();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The field is cleared only when the file existed and was deleted. A missing file leaves the
     * reference in place.
     */
    private void deleteCameraFile() {
        try {
             if (cameraFile != null && cameraFile.exists()) {
                cameraFile.delete();
                cameraFile = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the cropper with request code 1. The cropped URI is delivered through the static
     * CropResult.callback, which opens the eraser.
     */
    private void startCrop(File cropFile, boolean hasAlpha) {
        CropHelper.prepare(activity);

        // The listener is static, so it is replaced on every crop and cleared in continueResume
        // before finishing.
        CropResult.callback = new CropResult.Listener() {
            @Override
            public void onCropFinished(Uri uri, boolean isCircle) {
                openEraser(uri, isCircle);
            }
        };

        CropImage.ActivityBuilder cropBuild = CropImage.activity(Uri.fromFile(cropFile));
        cropBuild.setGuidelines(CropImageView.Guidelines.ON);
        cropBuild.setCropShape(CropImageView.CropShape.RECTANGLE);
        cropBuild.setFixAspectRatio(false);
        cropBuild.setMaxZoom(2);
        cropBuild.setMultiTouchEnabled(true);
        cropBuild.setScaleType(CropImageView.ScaleType.CENTER_INSIDE);

        // PNG output is chosen only for images with alpha, so transparency survives the crop;
        // other images keep the library's default format.
        if (hasAlpha) {
            cropBuild.setOutputCompressFormat(Bitmap.CompressFormat.PNG);
        }

        cropBuild.setActivityMenuIconColor(getResources().getColor(ColorRes.toolbar_color));
        cropBuild.setBorderLineColor(Color.WHITE);

        cropBuild.start(activity, 1);
        // The cropper works on the resized copy in the crop cache, so the original capture can be
        // deleted as soon as the crop screen is launched.
        deleteCameraFile();
    }

    /**
     * Passes the cropped file path and shape flag to the eraser. A null URI means the crop
     * produced nothing, and a centered toast is shown instead.
     */
    private void openEraser(Uri uri, boolean circle) {
        if (uri != null) {
            String imgPath = uri.getPath();
            Intent intent = new Intent(activity, StickerEraserActivity04.class);
            intent.putExtra("IMAGE_PATH", imgPath);
            intent.putExtra("IS_CIRCLE", circle);
            startActivity(intent);
        } else {
            Toast toast = Toast.makeText(activity, StringIds.image_error, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Posts to the UI thread so worker threads can call it. The dismiss listener set in
     * showLoading also nulls the field, so either path leaves it null.
     */
    private void dismissProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog4 != null) {
                    progressDialog4.dismiss();
                    progressDialog4 = null;
                }
            }
        });
    }

    /**
     * Resets per-setup state before the pager is built. resumeCheckPending starts true so the
     * first continueResume runs the import check.
     */
    private void initState() {
        showTitle = true;
        stickerGroups = StickerPackRegistry.getPacks(this.activity);
        stickerStore = new StickerStore(this.activity);
        darkBackground = true;
        progressPending = false;
        pendingUnlockCheck = false;
        customImportPending = false;
        resumeCheckPending = true;

        needsRefresh = FlagChecker.isEnabled(this.activity);
    }

    /**
     * Builds the pager and tabs, and restores the last selected category.
     */
    private void setupViewPager() {
        rootLayout = findViewById(IdResources.sticker_root);

        setTitle(getString(StringIds.stickers_title), true);

        tabLayout = findViewById(IdResources.tab_layout);
        viewPager = findViewById(IdResources.view_pager);
        // Behavior 1 lets only the current page's fragment reach the resumed state.
        pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Each page change stores its position in StickerUtils.shareCount and in
                // preferences, and updateTitle and the next setup read it back.
                Log.i("StickerActivity03", "onPageSelected " + position);
                StickerPack sticGroup = (StickerPack) stickerGroups.get(position);
                String title = sticGroup.name;
                setTitle(title, false);

                StickerUtils.shareCount = position;
                Prefs.setLastStickerCat(activity, StickerUtils.shareCount);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // setupWithViewPager rebuilds the tabs from the adapter, so custom icon views must be
        // applied after it.
        tabLayout.setupWithViewPager(viewPager);
        setTabIcons();
        // Restores the stored position. If it differs from the current page, this fires
        // onPageSelected, which reads stickerGroups, so initState must have run first.
        viewPager.setCurrentItem(StickerUtils.shareCount);
        initBannerHelper();
    }

    /**
     * Sheet action codes: 1 opens the camera app, 0 opens the image picker after the storage
     * check, and 2 opens the Pixabay search.
     */
    private void onImageSourceSelected(int action) {
        if (action == 1) {
            launchCameraApp();

        } else if (action == 0) {
            checkCameraPermission();

        } else if (action == 2) {
            openPixabaySearch();
        }
    }

    /**
     * The content view must be set before setupViewPager looks up views, and initState must fill
     * stickerGroups before the pager can select a page.
     */
    private void setupActivity() {
        applyFullScreen();
        setContentView(LayoutIds.activity_sticker);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.toolbar_color)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(null);
            actionBar.setElevation(0f);
        }

        initState();
        setupViewPager();
    }

    /**
     * Resume work that needs loaded data, called from onResume or from the loader in onCreate.
     */
    private void continueResume() {
        Log.i("StickerActivity03", "onResumeContinue");

        // A non-null StickerImage.STICKER_DIR ends this screen. The static crop listener is
        // dropped first so it no longer refers to this activity.
        if (StickerImage.STICKER_DIR != null) {
            CropResult.callback = null;
            finish();
        } else {
            if (FlagChecker.isEnabled(this.activity)) {
                checkStickerUnlock(0);
            }
        }

        reloadIfNeeded();

        // Runs the import check only on the first resume after setup.
        if (resumeCheckPending) {
            resumeCheckPending = false;
            checkImportOnResume();
        }
    }

    /**
     * StickerUtils.shareCount must be a valid index into stickerGroups here.
     */
    private void updateTitle() {
        if (showTitle) {
            StickerPack sticGroup = (StickerPack) stickerGroups.get(StickerUtils.shareCount);
            String title = sticGroup.name;
            setTitle(title, true);
        }
    }

    /**
     * Request code 3 pairs with the camera case in handleActivityResult. If the capture file or
     * the camera launch fails, a plain OK dialog reports the image error.
     */
    private void launchCameraApp() {
        try {
            this.cameraFile = FileHelperV2.createCaptureFile(this.activity);
            FileUtil.startCamera(this.activity, this.cameraFile, 3);
        } catch (Exception e) {
            AlertDialog.Builder alertDialogBuilder = DialogUtils.createDialogBuilder(this.activity);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {}
            });
            String text = getString(StringIds.image_error);
            alertDialogBuilder.setMessage(text);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    /**
     * Single-image pick with request code 714, handled by cropPickedImage.
     */
    private void launchCameraCapture() {
        boolean allowMultiple = false;
        FilePicker.pickImages(this.activity, 714, allowMultiple);
    }

    /**
     * Request code 715. The result is cropped only when it carries a data URI.
     */
    private void openPixabaySearch() {
        Intent intent = new Intent(this.activity, PixabaySearchActivity.class);
        this.activity.startActivityForResult(intent, 715);
    }

    /**
     * Reloads all sticker data on a worker thread, then refreshes the custom list on the UI thread
     * if that page has been built.
     */
    private void refreshCustomStickers() {
        Log.i("StickerActivity03", "refreshCustomStickers");

        new Thread(new Runnable() {
            public void run() {
                StickerManager stickerManager = new StickerManager(activity);
                stickerManager.reloadAll();
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        if (customStickersFragment != null) {
                            customStickersFragment.reload();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Notifies every fragment the adapter has created. Each one must implement
     * StickerRefreshListener or the cast throws. Nothing happens until page 0 exists.
     */
    private void refreshFragments() {
        if (customStickersFragment != null) {
            for (Fragment fr : (Collection<Fragment>) pagerAdapter.getFragments().values()) {
                if (fr != null) {
                    ((StickerRefreshListener) fr).onStickersChanged();
                }
            }
        }
    }

    private void refreshAll() {
        refreshCustomStickers();
        refreshFragments();
    }

    /**
     * Runs on the copy thread. It chooses a size limit from the device tier and the high-quality
     * preference: tier 1 gives 1024 or 512, tier 2 gives 2048 or 1024, tier 3 and up give 4096 or
     * 2048, and any other tier gives 2048. Example: tier 2 with high quality off decodes with
     * maxSize 1024.
     */
    private void resizeForCrop(File tempFile) {
        try {
            int maxSize = 1024;
            int tier = DeviceInfo.getTier();
            if (tier == 1) {
                if (Prefs.isCustomStickerHq(activity)) {
                    maxSize = 1024;
                } else {
                    maxSize = 512;
                }
            } else if (tier == 2) {
                if (Prefs.isCustomStickerHq(activity)) {
                    maxSize = 2048;
                } else {
                    maxSize = 1024;
                }
            } else if (tier >= 3) {
                if (Prefs.isCustomStickerHq(activity)) {
                    maxSize = 4096;
                } else {
                    maxSize = 2048;
                }
            } else {
                maxSize = 2048;
            }

            Log.i("StickerActivity03", "resizeImageForCrop maxSize " + maxSize);

            Bitmap bmResult = BitmapUtils.decodeFromPath(tempFile.getAbsolutePath(), 0, maxSize);
            int orientation = BitmapUtils.getExifRotation(this.activity, Uri.fromFile(tempFile));
            // Non-zero EXIF rotation is baked into the pixels, and the unrotated bitmap is
            // recycled right away to free its memory.
            if (orientation != 0) {
                if (bmResult != null) {
                    Bitmap rotatedBmp = BitmapUtils.rotateBitmap(bmResult, orientation);
                    bmResult.recycle();
                    bmResult = rotatedBmp;
                }
            }

            // Check has alpha.
            boolean hasAlpha = bmResult.hasAlpha();
            Log.i("StickerActivity03", "hasAlpha: " + hasAlpha);

            String targetPath = WorkPaths.cropCachePath(this.activity);
            File cropFolder = new File(targetPath);
            cropFolder.mkdirs();
            FileHelper.deleteFilesOlderThanDay(cropFolder);
            String randomFileName = AppUtils.randomUuid();
            File newFile = new File(targetPath, randomFileName);
            // Always saved as PNG under a random name, so alpha is kept until the cropper decides
            // the output format.
            BitmapUtils.saveBitmap(bmResult, newFile, Bitmap.CompressFormat.PNG);
            bmResult.recycle();

            // Crop setup touches views and starts an activity, so it is posted to the UI thread
            // and skipped if the screen was destroyed meanwhile.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (!destroyed) {
                        dismissProgress();
                        startCrop(newFile, hasAlpha);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!destroyed) {
                        dismissProgress();
                        showErrorDialog();
                    }
                }
            });
        }
    }

    /**
     * Icons are matched to tabs by position, with the custom-sticker icon first. The array holds
     * twelve entries, so it covers at most twelve tabs.
     */
    private void setTabIcons() {
        int icons[] = {
                DrawableIds.tab_custom,
                DrawableIds.tab_pack_1,
                DrawableIds.tab_pack_2,
                DrawableIds.tab_pack_3,
                DrawableIds.tab_pack_4,
                DrawableIds.tab_pack_5,
                DrawableIds.tab_pack_6,
                DrawableIds.tab_pack_7,
                DrawableIds.tab_pack_8,
                DrawableIds.tab_pack_9,
                DrawableIds.tab_pack_10,
                DrawableIds.tab_pack_11,
        };

        for (int ic = 0; ic < tabLayout.getTabCount(); ic++) {
            RelativeLayout tabHolder = (RelativeLayout)getLayoutInflater().inflate(LayoutIds.tab_icon_layout, null);

            ImageView imageView = (ImageView) tabHolder.findViewById(IdResources.tab_icon);
            imageView.setImageResource(icons[ic]);
            tabLayout.getTabAt(ic).setCustomView(tabHolder);
        }
    }

    private void setTitle(String title, boolean animated) {
        actionBar.setTitle(title);
    }

    /**
     * Passes the container's current height to the sheet. The chosen action comes back through
     * onImageSourceSelected.
     */
    public void showImageSourceDialog() {
        View rootView = findViewById(IdResources.main_container);
        int screenHeight = rootView.getHeight();

        ImportImageSheet sheet = ImportImageSheet.newInstance(
                screenHeight,
                action -> onImageSourceSelected(action)
        );

        sheet.show(getSupportFragmentManager(), sheet.getTag());
    }

    /**
     * Non-cancelable, and a no-op while a dialog is already showing, so nested loads share one
     * dialog.
     */
    private void showLoading() {
        if (progressDialog4 == null) {
            progressDialog4 = DialogUtils.createProgressDialog(this.activity);
            progressDialog4.setCancelable(false);
            String text = getString(StringIds.loading);
            progressDialog4.setMessage(text);
            progressDialog4.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    progressDialog4 = null;
                }
            });
            progressDialog4.show();
        }
    }

    /**
     * Unlocks all stickers on a worker thread, then refreshes the pages and creates the about
     * dialog on the UI thread, unless the screen has been destroyed.
     */
    private void loadCustomStickers() {
        new Thread(new Runnable() {
            public void run() {
                StickerUnlocker.unlockAll(activity);
                if (!destroyed) {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            refreshFragments();
                            AboutDialog.create(activity);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Flips between the alternate and default background colors on each call.
     */
    private void toggleBackground() {
        if (this.darkBackground) {
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_alternate));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(ColorRes.background_default));
        }
        this.darkBackground = !this.darkBackground;
    }

    /**
     * Keeps every fragment it creates in a map keyed by position, so refreshFragments can reach
     * the pages built so far.
     */
    private class StickerPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        HashMap fragments = new HashMap();

        public StickerPagerAdapter(FragmentManager fm, int i) {
            super(fm, i);
        }

        /**
         * Called only when the fragment manager has no fragment for the position. Position 0 also
         * records the custom list in customStickersFragment.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment newFragment = null;
            Log.i("StickerActivity03", "getItem: " + position);

            if (position == 0) {
                customStickersFragment = StickerListFragment.newInstance();
                newFragment = customStickersFragment;
            } else {
                newFragment = StickerPageFragment.newInstance(position);
            }

            this.fragments.put(position, newFragment);
            return newFragment;
        }

        public HashMap getFragments() {
            return this.fragments;
        }

        /**
         * Re-reads the registry on each call rather than using stickerGroups.
         */
        @Override
        public int getCount() {
            List<StickerPack> packs = StickerPackRegistry.getPacks(activity);
            return packs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }

    public StickerStore getStickerStore() {
        return this.stickerStore;
    }

    /**
     * Entry point for other components. It opens the eraser with a non-circle crop and is ignored
     * after destroy.
     */
    public void openEraserForUri(Uri uri) {
        if (!destroyed) {
            openEraser(uri, false);
        }
    }

    /**
     * Results other than RESULT_OK are dropped. Code 3 reads cameraFile instead of the intent, 714
     * crops the picked URI, and 715 crops only when the intent carries a data URI.
     */
    protected void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 3:
                cropCameraImage();
                return;
            case 714:
                cropPickedImage(intent);
                return;
            case 715:
                if (intent.getData() != null)
                { cropPickedImage(intent); return; }
                return;
            default:
                return;
        }
    }

    public void showCropError() {
        AlertDialog.Builder alertDialogBuilder = DialogUtils.createDialogBuilder(this.activity);
        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {}
        });
        String text = getString(StringIds.crop_error);
        alertDialogBuilder.setMessage(text);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Before data is ready the result cannot be handled, so it is parked in LaunchState, with
        // pendingFlags holding the result code.
        if (dataLoaded) {
            handleActivityResult(requestCode, resultCode, intent);
        } else {
            // The onCreate loader replays only a non-null pending intent, and camera results may
            // arrive with a null intent, so an empty Intent stands in for it.
            LaunchState.pendingIntent = (intent == null && requestCode == 3) ? new Intent() : intent;
            LaunchState.pendingCode = requestCode;
            LaunchState.pendingFlags = resultCode;
        }
    }

    /**
     * The activity field must be set before any helper runs, because every one of them reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = AnalyticsHelper.getAnalytics(this);
        this.activity = this;
        this.stickerStore = new StickerStore(this.activity);

        dataLoaded = LicenseChecker.isLicensed();

        // When data is already available, setup runs now and onResume does the rest.
        if (dataLoaded) {
            setupActivity();

        } else {
            showLoading();

            // The loader waits one second after loading. It then performs on the UI thread the
            // setup, title update and resume work that onStart and onResume skipped, and replays
            // any parked activity result.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.i("StickerActivity03", "Load Data");
                    StickerLoader.loadAll(activity);

                    LicenseChecker.setAppDataLoaded(true);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (destroyed) {
                                return;
                            }
                            dataLoaded = true;
                            setupActivity();
                            updateTitle();
                            continueResume();
                            dismissProgress();

                            Intent pendingIntent = LaunchState.pendingIntent;
                            if (pendingIntent != null) {
                                int pendingCode = LaunchState.pendingCode;
                                int pendingFlags = LaunchState.pendingFlags;
                                handleActivityResult(pendingCode, pendingFlags, pendingIntent);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_sticker, menu);
        return true;
    }

    /**
     * destroyed is set so that posted worker callbacks skip UI work that would otherwise touch a
     * dead activity.
     */
    @Override
    protected void onDestroy() {
        this.stickerStore.release();
        System.gc();
        this.destroyed = true;
        StickerManager sm = new StickerManager(this.activity);
        sm.release();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up navigation behaves like Back. The background toggle still falls through to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == IdResources.action_background) {
            toggleBackground();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses the loading dialog on pause only when progressPending is set and data is
        // loaded.
        if (dataLoaded) {
            if (this.progressPending) {
                this.progressPending = false;
                dismissProgress();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is handled here.
        if (requestCode != 1) {
            return;
        }

        // After a short 200 ms delay, a grant re-runs the storage check on the UI thread, which
        // now opens the picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(200);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                checkCameraPermission();
                            }
                        });
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        } else {
            // A denial shows the rationale dialog if the platform allows asking again, and
            // otherwise a dialog pointing to the settings screen.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        Thread.sleep(200);
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (StoragePermission.shouldShowRationale(activity)) {
                                    StoragePermission.showRationaleDialog(activity, getString(StringIds.storage_permission_message), false);
                                } else {
                                    StoragePermission.showSettingsDialog(activity, getString(StringIds.storage_permission_message), null);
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

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Every restored fragment is removed, one commit per fragment, so the pager builds fresh
        // pages instead of reusing stale ones.
        List<Fragment> fragList = getSupportFragmentManager().getFragments();
        if (getSupportFragmentManager().getFragments() != null) {
            for (Fragment f : fragList) {
                getSupportFragmentManager().beginTransaction().remove(f).commit();
            }
        }

        // Pairs with the "CameraFile" key in onSaveInstanceState, so a camera result delivered
        // after recreation can still find its capture.
        String cameraFilePath = savedInstanceState.getString("CameraFile");
        if (cameraFilePath != null) {
            this.cameraFile = new File(cameraFilePath);
        }
    }

    /**
     * continueResume needs loaded data. Otherwise the loader in onCreate calls it later, while
     * refreshIfPending runs either way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (dataLoaded) {
            continueResume();
        }
        System.gc();
        refreshIfPending();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.i("StickerActivity03", "onSaveInstanceState");
        if (this.cameraFile != null) {
            outState.putString("CameraFile", this.cameraFile.getAbsolutePath());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Skipped before data is loaded, because stickerGroups does not exist yet.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (dataLoaded) {
            updateTitle();
        }
    }

    /**
     * Consumes the flag set by checkImportCustomStickers so the reload happens once.
     */
    private void reloadIfNeeded() {
        if (this.customImportPending) {
            this.customImportPending = false;
            refreshCustomStickers();
        }
    }

    private void checkImportOnResume() {
        checkImportCustomStickers();
    }

    /**
     * Runs only on a fresh install with the free flag set. The fresh-install preference is cleared
     * first, so the check never repeats. When ExportUtils.isFreeVersionInstalled reports true, it
     * marks a pending reload and shows the restart dialog.
     */
    private void checkImportCustomStickers() {
        Log.i("StickerActivity03", "checkImportCustomStickersFromFreeNew");
        if (FlagChecker.isFree(this.activity)) {
            boolean freshInstall = Prefs.isFreshInstall(this.activity);
            if (freshInstall) {
                Prefs.setFreshInstall(this.activity, false);
                boolean freeInstalled = ExportUtils.isFreeVersionInstalled(this.activity);
                if (freeInstalled) {
                    this.customImportPending = true;
                    ExportUtils.showRestartDialog(this.activity, false);
                }
            }
        }
    }

    /**
     * Shows the generic error dialog with a single OK button. It does nothing after destroy, since
     * worker threads can reach it late.
     */
    public void showErrorDialog() {
        if (!destroyed) {
            AlertDialog.Builder alertDialogBuilder = DialogUtils.createDialogBuilder(this.activity);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            String text = getString(StringIds.generic_error);
            alertDialogBuilder.setMessage(text);
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }
}
