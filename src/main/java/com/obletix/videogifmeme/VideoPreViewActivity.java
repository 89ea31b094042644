/*
 * Shows a finished meme file whose path arrives in the intent, as an MP4 when the editor's preset
 * mode is 0 and as a GIF otherwise. The preview is sized to fit its container, and its resolution
 * and size in megabytes are shown. The user can save a named copy to an external folder or share a
 * timestamped copy. onCreate sets `initialized` only after the license check passes, and later
 * lifecycle callbacks check that flag before doing anything. Save and share both record
 * `pendingAction` and go through the storage-permission check, which runs the action at once or
 * after the permission result arrives. File copies run on worker threads and report back through
 * runOnUiThread; the save path threads the shared `fileName` and `saveDirectory` fields through
 * the name, overwrite and bad-name dialogs.
 */
package com.obletix.videogifmeme;

import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.StringIds;
import app.editor.ColorRes;
import app.editor.WorkPaths;
import app.editor.ReturnToMainDialog;

import app.color.store.EditorConfig;
import com.obletix.data.VectorInt;

import app.prefs.ActivityLauncher;

import app.analytics2.AnalyticsHelper;

import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.DisplayUtils;
import app.util.EventLogger;
import app.util.FileHelper;
import app.util.FilePicker;
import app.util.FlagChecker;
import app.util.LicenseChecker;
import app.util.MediaScanner;
import app.util.Prefs;
import app.util.StoragePermission;
import app.util.UiHelper;

import imaging.ImageLoadOptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;

import app.border.ui.DialogUtils;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class VideoPreViewActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

    private Activity activity;
    private String fileName;
    private int sdkVersion;
    /**
     * Created in the constructor with the no-argument Handler constructor, so it binds to the
     * looper of the thread that constructs the activity; it is used only to release the touch
     * lock.
     */
    private Handler uiHandler;

    private LinearLayout shareButton;
    private LinearLayout saveButton;
    private LinearLayout infoLayout;
    private LinearLayout hintLayout;
    private TextView sizeText;
    private TextView resolutionText;
    private ProgressDialog progressDialog16;
    private ImageView gifView;
    private VideoView videoView;
    private LinearLayout removeAdsLayout;
    private TextView promoText;
    private TextView subtitleText;
    private FrameLayout gifFrame;
    private FrameLayout videoFrame;
    private RelativeLayout previewContainer;
    /**
     * -1 means nothing is pending; runPendingAction resets it to -1 after dispatching, so a later
     * permission result does not repeat the action.
     */
    private int pendingAction = -1; // 0 = save, 1 = share
    /**
     * Only results carrying this code are handled in onRequestPermissionsResult; any other code
     * only reaches the superclass.
     */
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 0x1;

    private Handler pendingHandler;
    /**
     * Cleared on the first onStart so that the GIF resize and the launch count happen once per
     * instance, not on every return to the screen.
     */
    boolean firstStart = true;
    /**
     * Holds the result of FlagChecker.isFreeVersion; onResumeAdCheck clears it once the banner is
     * removed, so the removal happens only once.
     */
    private Boolean isPremium = false;
    private Boolean adsRemoved = false;
    private boolean pendingFlag = false;
    private boolean savedToGallery;
    /**
     * Set on a handled tap and cleared 100 ms later by uiHandler; while it is set, taps do not
     * toggle playback.
     */
    private boolean touchLocked;
    private long lastClickTime = 0;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Stays false when the license check fails; onPause, onResume and onStart then skip their
     * work, because views and memeData were never set up.
     */
    private boolean initialized;

    /**
     * Read from the intent extra in onCreate and used as the source for the preview, the size
     * label and both copies.
     */
    private String filePath;
    /**
     * Its preset mode picks the format everywhere: 0 means video and MP4, any other value means
     * GIF; only mode 1 triggers the delayed GIF resize in onStart.
     */
    private EditorConfig memeData;
    /**
     * Set by showNameDialog and read by fileExists and exportToFolder, so those two must run after
     * the dialog has been shown.
     */
    private String saveDirectory;

    public VideoPreViewActivity() {
        super();
        sdkVersion = Build.VERSION.SDK_INT;
        uiHandler = new Handler();
    }

    /**
     * Divides the byte length by 1,048,576 and formats with at most two decimals, forcing '.' as
     * the separator whatever the locale. For example, 2,621,440 bytes gives 2.5 and shows "2.5"
     * followed by the unit string. A missing file has length 0 and shows "0". Exceptions are
     * printed and leave the label unchanged.
     */
    private void updateFileSize() {
        try {
            double megaBytes = (double) new File(filePath).length() / (1024 * 1024);
            DecimalFormat df = new DecimalFormat("#.##");
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(symbols);
            String filesizeStr = df.format(megaBytes);

            String info = getString(StringIds.fileSizeLabel) + " " + filesizeStr + getString(StringIds.megabytesUnit);
            sizeText.setText(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nulls the field after dismissing, so a second call only logs and does nothing; exceptions
     * from dismiss are swallowed.
     */
    private void hideProgressDialog() {
        Log.i("VideoPreViewL", "hideProgressDialog");
        try {
            if (progressDialog16 != null) {
                Log.i("VideoPreViewL", "progressDialog != null");
                progressDialog16.dismiss();
                progressDialog16 = null;
            }
            else {
                Log.i("VideoPreViewL", "progressDialog == null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the two licence flags and resets the sharing state; it must run before bindViews,
     * which reads adsRemoved.
     */
    private void loadPreferences() {
        isPremium = FlagChecker.isFreeVersion(activity);
        adsRemoved = FlagChecker.isAdsRemoved(activity);
        pendingHandler = null;
        pendingFlag = false;
        savedToGallery = false;
    }

    private void bindViews() {
        resolutionText = (TextView) findViewById(IdResources.resolutionText);
        sizeText = (TextView) findViewById(IdResources.fileSizeText);
        gifView = (ImageView) findViewById(IdResources.gifPreview);
        gifFrame = (FrameLayout) findViewById(IdResources.gifFrame);
        videoFrame = (FrameLayout) findViewById(IdResources.videoFrame);
        previewContainer = (RelativeLayout) findViewById(IdResources.previewContainer);
        videoView = (VideoView) findViewById(IdResources.videoPreview);

        // Resizing needs the MediaPlayer's dimensions, which are only known once it is prepared;
        // then playback restarts from the first frame, so the preview autoplays.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Log.i("VideoPreViewL", "onPrepared");
                resizeVideoView(mp);
                videoView.seekTo(0);
                videoView.start();
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                Log.i("VideoPreViewL", " videoPreView onTouch");
                // Only the down event toggles play/pause, and the 100 ms lock ignores rapid repeated
                // taps. Returning true consumes every event, including those that arrive while the
                // lock is held.
                if (arg1.getActionMasked() == MotionEvent.ACTION_DOWN && !touchLocked) {
                    touchLocked = true;
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.start();
                    }
                    uiHandler.postDelayed(new Runnable() {
                        public void run() {
                            touchLocked = false;
                        }
                    }, 100);
                }
                return true;
            }
        });
        // Seeks back to the start without restarting, so the video stops on its first frame until
        // the user taps it again.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.i("VideoPreViewL", "onCompletion");
                videoView.seekTo(0);
            }
        });


        // Mode 0 loads the file into the VideoView, which is sized later in onPrepared. Any other
        // mode hands the file to Glide, where Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the
        // GIF is decoded at its own size rather than at the view's size.
        if (memeData.getPresetMode() == 0) {
            gifFrame.setVisibility(View.INVISIBLE);
            videoFrame.setVisibility(View.VISIBLE);
            videoView.setVideoPath(filePath);

        } else {
            gifFrame.setVisibility(View.VISIBLE);
            videoFrame.setVisibility(View.INVISIBLE);
            Glide.with(activity).load(filePath)
                    .diskCacheStrategy(ImageLoadOptions.DEFAULT)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(gifView);
        }

        saveButton = (LinearLayout) findViewById(IdResources.saveButton);
        saveButton.setOnClickListener(this);
        shareButton = (LinearLayout) findViewById(IdResources.shareButton);
        shareButton.setOnClickListener(this);

        // Runs here because sizeText has just been bound; the size is computed once and not
        // refreshed.
        updateFileSize();

        infoLayout = (LinearLayout) findViewById(IdResources.infoLayout);
        infoLayout.setOnClickListener(this);
        hintLayout = (LinearLayout) findViewById(IdResources.hintLayout);
        subtitleText = (TextView) findViewById(IdResources.subtitleText);
        promoText = (TextView) findViewById(IdResources.promoText);

        removeAdsLayout = (LinearLayout) findViewById(IdResources.removeAdsButton);
        removeAdsLayout.setOnClickListener(this);

        // The button is hidden if either check holds: the app is not the free version, or ads were
        // already removed.
        if (!FlagChecker.isFreeVersion(activity)) {
            removeAdsLayout.setVisibility(View.GONE);
        }
        if (adsRemoved) {
            removeAdsLayout.setVisibility(View.GONE);
        }

        SpannableString styledPromo = AppUtils.styleBoldSuffix(activity.getString(StringIds.promoText), activity.getString(StringIds.promoTextHighlight));
        promoText.setText(styledPromo);
    }


    /**
     * Called from onResumeAdCheck; it removes the banner through the superclass and hides the
     * matching button.
     */
    private void hideAdsButton() {
        removeBannerAd();
        removeAdsLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the analytics event name from the render-source extra. For example, 2 gives
     * "VideoPreView_Gif_tenor". A missing extra reads as 0 and any unlisted value falls to
     * default, which logs the bare prefix "VideoPreView_". The intent's extras bundle must be
     * non-null.
     */
    private void reportRenderSource() {
        int renderSource = getIntent().getExtras().getInt("EXTRA_RENDER_SOURCE");
        String name = "VideoPreView_";
        switch (renderSource) {
            case 1:
                name = name + "Gif_norm";
                break;
            case 2:
                name = name + "Gif_tenor";
                break;
            case 3:
                name = name + "Video_norm";
                break;
            case 4:
                name = name + "Images_norm";
                break;
            case 5:
                name = name + "Mft_norm";
                break;
            default:
                break;
        }

        Log.i("VideoPreViewL", "fireReport " + name);
        AnalyticsHelper.logEvent(mFirebaseAnalytics, name);
    }

    /**
     * Passing null makes showNameDialog generate a timestamped default name.
     */
    private void showSaveDialog() {
        showNameDialog(null);
    }


    /**
     * Fits the GIF into the container minus about 1 dp, preserving its aspect ratio. For example,
     * a 480x270 GIF (ratio about 1.778) in a 997x997 container (ratio 1) takes the first branch:
     * width 997, height 997/1.778 ≈ 560. The container must already be laid out, or its width and
     * height read as 0, hence the delayed call from onStart. A zero GIF height makes the ratio
     * infinite, which gives the full width and a height of 0.
     */
    private void resizeGifView()
    {
        int paddingPx = Math.round(DisplayUtils.dpToPx(activity, 1.0f));
        VectorInt gifSize = BitmapUtils.getImageResolution(filePath);
        int gifWidth = gifSize.x;
        int gifHeight = gifSize.y;

        Log.i("VideoPreViewL", "gifWidth: " + gifWidth);
        Log.i("VideoPreViewL", "gifHeight: " + gifHeight);
        showResolution(gifWidth, gifHeight);

        // Float division, so a zero dimension gives Infinity or NaN instead of throwing.
        float videoAspectRatio = (float) gifWidth / (float) gifHeight;
        float containerWidth = previewContainer.getWidth() - paddingPx;
        float containerHeight = previewContainer.getHeight() - paddingPx;
        float containerAspectRatio = containerWidth / containerHeight;

        ViewGroup.LayoutParams params = gifView.getLayoutParams();
        if (videoAspectRatio > containerAspectRatio) {
            // letterbox vertically
            params.width = (int) containerWidth;
            params.height = (int) (containerWidth / videoAspectRatio);
        } else {
            // letterbox horizontally
            params.width = (int) (videoAspectRatio * containerHeight);
            params.height = (int) containerHeight;
        }
        gifView.setLayoutParams(params);
    }

    /**
     * Applies the same fit as resizeGifView to the dimensions reported by the prepared player. For
     * example, a 720x1280 video (ratio 0.5625) in an 1000x800 container (ratio 1.25) takes the
     * else branch: width 0.5625*800 = 450, height 800. It runs from onPrepared on the main thread,
     * after the container has normally been measured.
     */
    private void resizeVideoView(MediaPlayer mp)
    {
        int paddingPx = Math.round(DisplayUtils.dpToPx(activity, 1.0f));
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        Log.i("VideoPreViewL", "videoWidth: " + videoWidth);
        Log.i("VideoPreViewL", "videoHeight: " + videoHeight);
        showResolution(videoWidth, videoHeight);

        float videoAspectRatio = (float) videoWidth / (float) videoHeight;
        float containerWidth = previewContainer.getWidth() - paddingPx;
        float containerHeight = previewContainer.getHeight() - paddingPx;
        float containerAspectRatio = containerWidth / containerHeight;

        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        if (videoAspectRatio > containerAspectRatio) {
            // letterbox vertically
            params.width = (int) containerWidth;
            params.height = (int) (containerWidth / videoAspectRatio);
        } else {
            // letterbox horizontally
            params.width = (int) (videoAspectRatio * containerHeight);
            params.height = (int) containerHeight;
        }
        videoView.setLayoutParams(params);
    }

    /**
     * Formats "width x height", e.g. "1280 x 720", and skips the update if the label was never
     * bound.
     */
    private void showResolution(int videoWidth, int videoHeight) {
        try {
            if (resolutionText != null) {
                String resStr = videoWidth + " x " + videoHeight;
                resolutionText.setText(resStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only video mode can carry this flag; a missing extra reads as false. The OK button has an
     * empty handler, so it only dismisses the dialog.
     */
    private void showAudioFailDialog() {
        if (memeData.getPresetMode() == 0) {
            boolean audioFailed = getIntent().getExtras().getBoolean("EXTRA_AUDIO_FAIL");
            if (audioFailed) {
                AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

                builder.setMessage(StringIds.audioFailMessage)
                        .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    }

    /**
     * promoEnabled is a static flag on ActivityLauncher, presumably set elsewhere; clearing
     * isPremium makes the banner removal run on the first resume that sees the flag, and not
     * again.
     */
    private void onResumeAdCheck() {
        if (ActivityLauncher.promoEnabled) {
            if (isPremium) {
                isPremium = false;
                hideAdsButton();
            }
        }
    }

    /**
     * A read, increment and write on the stored count; onStart calls it once per activity
     * instance.
     */
    private void incrementLaunchCount() {
        int screenCount = Prefs.getPreviewScreenCount(activity);
        screenCount++;
        Prefs.setPreviewScreenCount(activity, screenCount);
    }

    /**
     * On Android 12 (API 31) and above no runtime storage check is made and the action runs at
     * once. Below that it runs only if permission is already held. Otherwise a request is made and
     * pendingAction stays set, so onRequestPermissionsResult can run it later.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            runPendingAction();
        } else if (StoragePermission.hasStoragePermission(activity)) {
            runPendingAction();
        } else {
            StoragePermission.checkStoragePermission(activity, getString(StringIds.storagePermissionRationale), false);
        }

    }
    /**
     * Resetting to -1 at the end means the action runs once even if several permission results
     * arrive.
     */
    private void runPendingAction() {
        if (pendingAction == 0) {
            showSaveDialog();
        } else if (pendingAction == 1) {
            shareMeme();
        }
        pendingAction = -1;
    }

    /**
     * Copies the preview file into saveDirectory on a worker thread. The extension follows the
     * preset mode: ".mp4" for 0, ".gif" otherwise. fileName and saveDirectory are read when the
     * thread runs, so they must already be set by the name dialog.
     */
    private void exportToFolder() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String name = fileName;
                    String finalFileName;
                    if (memeData.getPresetMode() == 0) {
                        finalFileName = fileName + ".mp4";
                    } else {
                        finalFileName = fileName + ".gif";
                    }

                    File saveDir = new File(saveDirectory);
                    // The result of mkdirs is ignored; if the folder cannot be created, the copy
                    // fails and the catch shows the error dialog.
                    saveDir.mkdirs();

                    final File outputFile = new File(saveDirectory, finalFileName);
                    // Deleting first is what lets the Overwrite choice in showOverwriteDialog
                    // replace an existing file.
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                    FileHelper.copyFile(new File(filePath), outputFile);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The MediaScanner is created on the UI thread with the new file; the
                            // toast then shows the absolute folder path.
                            new MediaScanner(activity, outputFile);
                            String message = getString(StringIds.savedToMessage) + " ";
                            message = message + saveDir.getAbsolutePath();
                            Toast toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiHelper.showMessageDialog(getString(StringIds.saveError), activity);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Copies the preview into the app's internal videomemes folder on a worker thread, then shares
     * it with a MIME type that matches the preset mode. Files older than 12 hours are deleted
     * first, which keeps the folder from growing with every share. The millisecond timestamp in
     * the name keeps repeated shares from colliding.
     */
    private void shareMeme() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String dstFilePath = WorkPaths.videomemesInternalPath(activity);
                    new File(dstFilePath).mkdirs();
                    FileHelper.deleteFilesOlderThanHours(new File(dstFilePath), 12);
                    // This local shadows the fileName field, so sharing never disturbs the name
                    // chosen in the save dialog.
                    String fileName;
                    if (memeData.getPresetMode() == 0) {
                        fileName = "vid" + AppUtils.timestampWithMillis() + ".mp4";
                    } else {
                        fileName = "gif" + AppUtils.timestampWithMillis() + ".gif";

                    }
                    FileHelper.copyFile(new File(filePath), new File(dstFilePath, fileName));
                    savedToGallery = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (memeData.getPresetMode() == 0) {
                                // Only the bare file name is passed, not the full path, together
                                // with the MIME type for the mode.
                                FilePicker.shareFile(activity, fileName, "video/mp4");

                            } else {
                                FilePicker.shareFile(activity, fileName, "image/gif");
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiHelper.showMessageDialog(getString(StringIds.saveError), activity);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Must use the same extension rule as exportToFolder so that the check matches the file that
     * would be written; it reads saveDirectory, which showNameDialog sets.
     */
    private boolean fileExists() {
        String finalFileName;
        if (memeData.getPresetMode() == 0) {
            finalFileName = fileName + ".mp4";
        } else {
            finalFileName = fileName + ".gif";
        }
        final File outputFile = new File(saveDirectory, finalFileName);
        if (outputFile.exists()) {
            return true;
        }

        return false;
    }

    /**
     * setButton, setButton2 and setButton3 are the older AlertDialog calls for the positive,
     * negative and neutral buttons. Overwrite goes straight to exportToFolder, which deletes the
     * old file. Cancel does nothing, and Rename reopens the name dialog with the current name.
     */
    protected void showOverwriteDialog() {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

        builder.setTitle(getString(StringIds.fileExistsTitle));
        builder.setMessage(getString(StringIds.fileExistsMessageStart) + fileName + getString(StringIds.fileExistsMessageEnd));
        AlertDialog dialog = builder.create();
        dialog.setButton(getString(StringIds.overwrite), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                exportToFolder();
            }
        });
        dialog.setButton2(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton3(getString(StringIds.rename), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showNameDialog(fileName);
            }
        });
        dialog.show();
    }

    /**
     * Appends each entry of INVALID_FILENAME_CHARS, separated by spaces, to the message. OK
     * reopens the name dialog with the rejected name, so the user can edit it instead of retyping
     * it.
     */
    void showBadNameDialog() {
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);
        String msg = getString(StringIds.invalidCharsMessage);
        for (int i = 0; i < AppUtils.INVALID_FILENAME_CHARS.length; i++) {
            msg = msg + " " + AppUtils.INVALID_FILENAME_CHARS[i];
        }

        builder.setMessage(msg);
        AlertDialog dialog = builder.create();
        dialog.setButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                showNameDialog(fileName);
            }
        });
        dialog.show();
    }


    /**
     * saveDirectory is picked by preset mode on every call, so fileExists and exportToFolder
     * always see the folder that matches the format. A null suggestName gives "VideoMeme" or
     * "GifMeme" plus a file timestamp; a non-null one, from Rename or the bad-name dialog, is
     * shown again as it was.
     */
    protected void showNameDialog(String suggestName) {
        if (memeData.getPresetMode() == 0) {
            saveDirectory = WorkPaths.videoMemesExternalPath(activity);
        } else {
            saveDirectory = WorkPaths.gifMemesExternalPath(activity);
        }
        AlertDialog.Builder builder = DialogUtils.createDialogBuilder(activity);

        String fileHint = getString(StringIds.saveDialogTitle);
        builder.setTitle(fileHint);
        String fileDetails = getString(StringIds.saveDialogMessage);
        builder.setMessage(fileDetails);
        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        if (suggestName != null) {
            fileName = suggestName;
        } else {
            if (memeData.getPresetMode() == 0) {
                fileName = "VideoMeme" + AppUtils.timestampForFile();
            } else {
                fileName = "GifMeme" + AppUtils.timestampForFile();

            }
        }
        input.setText(fileName);
        builder.setView(input);
        builder.setPositiveButton(getString(StringIds.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Editable value = input.getText();
                // Newlines are turned into spaces before any check. The existence check runs
                // before the invalid-character check, so a name that both exists and holds bad
                // characters goes to the overwrite dialog first.
                fileName = value.toString();
                fileName = AppUtils.replaceNewlinesWithSpace(fileName);
                if (fileExists()) {
                    showOverwriteDialog();
                } else {
                    if (AppUtils.indexOfInvalidChar(fileName) > -1) {
                        showBadNameDialog();
                    } else {
                        exportToFolder();
                    }
                }
                // Runs on both OK and Cancel so the soft keyboard opened for the EditText does not
                // stay up after the dialog closes.
                UiHelper.hideKeyboard(activity, input);
            }
        });

        builder.setNegativeButton(getString(StringIds.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                UiHelper.hideKeyboard(activity, input);
            }
        });

        builder.show();
    }

    @Override
    public void onClick(View view) {
        // pendingAction is set before checkStoragePermission because that call may run the action
        // at once.
        if (view.equals(saveButton)) {
            pendingAction = 0;
            checkStoragePermission();
            EventLogger.logEvent(activity, EventLogger.CATEGORY, "button", "save");
        } else if (view.equals(shareButton)) {
            pendingAction = 1;
            checkStoragePermission();
            EventLogger.logEvent(activity, EventLogger.CATEGORY, "button", "share");
        } else if (view.equals(removeAdsLayout)) {
            ActivityLauncher.openNextScreen(activity);
            EventLogger.logEvent(activity, EventLogger.CATEGORY, "button", "remove ads");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The analytics instance and full-screen mode are set before the license check, so they
        // apply even when the rest is skipped.
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = AnalyticsHelper.getAnalytics(this);
        applyFullScreen();
        activity = this;
        initialized = false;
        // When unlicensed, no layout is set and initialized stays false, so every later callback
        // that checks it skips its work.
        if (LicenseChecker.isLicensed()) {
            initialized = true;
            setContentView(LayoutIds.activityVideoPreview);
            setTitle(StringIds.previewTitle);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // The intent must carry extras; getExtras() returning null would throw here and again
            // in reportRenderSource and showAudioFailDialog.
            filePath = getIntent().getExtras().getString("EXTRA_FILEPATH");
            Log.i("VideoPreViewL", "filename:" + filePath);
            memeData = EditorConfig.getInstance(false);
            Log.i("VideoPreViewL", "memeData.getPresetMode():" + memeData.getPresetMode());

            // Order matters: memeData and the flags from loadPreferences must exist before
            // bindViews reads them, and showAudioFailDialog also reads memeData.
            loadPreferences();
            bindViews();
            showAudioFailDialog();
            reportRenderSource();

            initBannerHelper();

        } else {
            LicenseChecker.showLicenseError(activity);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menuVideoPreview, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // This item is consumed with no effect, so it never reaches the superclass.
        if (id == IdResources.actionNoOp) {
            return true;
        }
        else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == IdResources.actionMainMenu) {
            ReturnToMainDialog.showReturnDialog(activity);
            EventLogger.logEvent(activity, EventLogger.CATEGORY, "button", "main menu");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded because onPause runs even when onCreate skipped setup after a failed license
        // check.
        if (initialized) {
            hideProgressDialog();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both branches wait 200 ms on a worker thread and then post to the UI thread, so the
        // follow-up runs after the permission dialog has gone. An empty grantResults array, as
        // when the request is cancelled, is treated as a denial.
        switch (requestCode) {
            case READ_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        runPendingAction();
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
                                        // If the system still allows a rationale, the rationale
                                        // dialog is shown again; otherwise the settings dialog is
                                        // offered, since a new request would not prompt the user.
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
                    }).start();
                }
                return;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the ad check runs on resume; it is skipped when setup did not happen.
        if (initialized) {
            onResumeAdCheck();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (initialized && firstStart) {
            firstStart = false;
            // Only GIF mode 1 is resized here, after 200 ms so that previewContainer has been
            // measured. Video is resized in onPrepared instead.
            if (memeData.getPresetMode() == 1) {
                gifView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resizeGifView();
                    }
                }, 200);
            }
            incrementLaunchCount();
        }
    }


}
