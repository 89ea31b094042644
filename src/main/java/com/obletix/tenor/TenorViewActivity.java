/*
 * Shows one GIF file, whose path comes from the launching intent, with its size and buttons to
 * save, share or edit it. The screen is built only when ActivityHelper reports app data as loaded;
 * otherwise the app is restarted, and each lifecycle method checks the same flag before using the
 * banner helper. Save and share record the pending action in saveOrShare, pass the storage
 * permission check (at once or later through onRequestPermissionsResult), and end in
 * continueSaveShare, which runs the action and clears it. File copies run on background threads
 * and post dialogs, toasts or share intents back to the UI thread. Saving goes through a chain of
 * dialogs that checks for name conflicts and reserved characters before doSave copies the file.
 */
package com.obletix.tenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.adsclassic.AdDataV3;
import app.prefs.BannerAdHelper;
import com.obletix.firebase.FireAnalytics;
import com.obletix.help.ActivityHelper;
import com.obletix.help.AnalitycsHelper;
import com.obletix.help.FileHelper;
import app.util.UiHelper;
import com.obletix.help.LangHelper;
import com.obletix.help.PermissionsHelper;
import com.obletix.help.SettingsHelper;
import app.util.MediaScanner;
import com.obletix.help.TextHelper;
import com.obletix.videogifmeme.AppState;
import com.obletix.videogifmeme.FileSharer;
import com.obletix.videogifmeme.GifStartEndActivity;
import com.obletix.videogifmeme.R;
import app.editor.WorkPaths;

import java.io.File;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * A single onClick serves all three button layouts, told apart by comparing the clicked view with
 * the stored fields.
 */
public class TenorViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Intent extra key for the source GIF path; onCreate reads it by the same literal string, and
     * goToGifStartEnd passes the path on under this key.
     */
    public static final String EXTRA_FILEPATH = "EXTRA_FILEPATH";
    private static final String LOG_TAG = "TenorViewActivity";
    private BannerAdHelper bannerSwitcher;
    private boolean isDestroyed = false;
    /**
     * When false, onCreate skips setContentView and never creates bannerSwitcher, so onPause,
     * onResume and onDestroy must skip every view and banner call.
     */
    private boolean appDataLoaded;
    private static int currentapiVersion = Build.VERSION.SDK_INT;
    private LinearLayout buttonSaveL, buttonShareL, buttonEditL;
    private FirebaseAnalytics firebaseAnalytics;
    private Activity activity;
    /**
     * Pending action: -1 none, 0 save, 1 share. It is kept as a field so that continueSaveShare
     * can still tell which action to run after an asynchronous permission result.
     */
    private int saveOrShare = -1;
    /**
     * fileNameToSave holds the name without the ".gif" extension and pathToSave the target
     * directory. Dialog callbacks and the doSave thread both read these fields, so the last dialog
     * to write them decides what is saved.
     */
    private String fileNameToSave, pathToSave;
    /**
     * Full path of the source GIF. Glide displays it, getFileSize measures it, and every save,
     * share and edit copies or forwards it.
     */
    private String filename;
    private TextView textFileSize;
    private ImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firebaseAnalytics = FireAnalytics.getInstanceZombo(this);
        LangHelper.checkCustomLocale(this);

        // Fullscreen or not?
        if (SettingsHelper.getFullScreenMode(this)) {
            // The window flag is set before setContentView so that the layout is built already in
            // fullscreen.
            getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        }
        activity = this;

        appDataLoaded = ActivityHelper.isAppDataLoaded();
        if (appDataLoaded) {
            setContentView(R.layout.activity_tenor_view);
            setTitle(R.string.previewActionText);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.zomboYellow));
                actionBar.setBackgroundDrawable(colorDrawable);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
            // Reads the path under the same key value as EXTRA_FILEPATH; it must be read before
            // initView, which loads and measures this file.
            filename = getIntent().getExtras().getString("EXTRA_FILEPATH");
            initView();
            // The counter goes up each time onCreate builds the screen, and is not counted when
            // the app data check fails.
            increaseTenorViewCounter();
            reportCustomAnalytics();
        } else {
            // No layout is set on this path; the activity only triggers a restart.
            ActivityHelper.restartApp(activity);
        }
    }

    private void reportCustomAnalytics() {
        String category = "tenor";
        String uniqueString = "fireReport " + "TenorView_" + category;
        Log.i(LOG_TAG, uniqueString);
        // Logs the same event name that the line above writes to logcat, "TenorView_tenor".
        FireAnalytics.logCustomEvent(firebaseAnalytics, "TenorView_" + category);
    }

    private void initView() {
        gifImageView = (ImageView) findViewById(R.id.gifImageView);

        buttonSaveL = (LinearLayout) findViewById(R.id.buttonSaveL);
        buttonSaveL.setOnClickListener(this);
        buttonShareL = (LinearLayout) findViewById(R.id.buttonShareL);
        buttonShareL.setOnClickListener(this);
        buttonEditL = (LinearLayout) findViewById(R.id.buttonEditL);
        buttonEditL.setOnClickListener(this);

        // Glide loads the file asynchronously into the view; DiskCacheStrategy.ALL caches both the
        // source data and the decoded result.
        Glide.with(activity).load(filename).diskCacheStrategy(DiskCacheStrategy.ALL).into(gifImageView);

        textFileSize = (TextView) findViewById(R.id.textFileSize);
        getFileSize();
        initBannerAd();
    }

    /**
     * Converts bytes to megabytes by dividing by 1024 twice, then formats to at most two decimals
     * with no trailing zeros. For example, 1,234,567 bytes gives 1205.63 KB, then 1.1774 MB, shown
     * as "1.18". A path that does not exist gives length 0 and shows "0". Any exception only
     * prints a stack trace and leaves the text unchanged.
     */
    private void getFileSize() {
        try {
            File f = new File(filename);
            double initSize = f.length();
            double kilobyte = (initSize / 1024);
            double sizeMb = (kilobyte / 1024);
            DecimalFormat df = new DecimalFormat("#.##");
            DecimalFormatSymbols sym = new DecimalFormatSymbols();
            // Forces '.' as the separator, so locales that use a comma still show "1.18" and not
            // "1,18".
            sym.setDecimalSeparator('.');
            df.setDecimalFormatSymbols(sym);
            String sizeMbRounded = df.format(sizeMb);
            String textFileSizeText = getString(R.string.fileSize) + " " + sizeMbRounded + getString(R.string.Mb);
            textFileSize.setText(textFileSizeText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void increaseTenorViewCounter() {
        // Read, increment and write back through SettingsHelper, so the stored count goes up by
        // one on each call.
        int tenorViewCounter = SettingsHelper.getTenorViewCounter(activity);
        tenorViewCounter++;
        SettingsHelper.setTenorViewCounter(tenorViewCounter, activity);
    }

    /*handle ad*/
    private void initBannerAd() {
        // Created at the end of initView, so it exists whenever appDataLoaded is true, which the
        // lifecycle methods rely on.
        bannerSwitcher = new BannerAdHelper(activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appDataLoaded) {
            bannerSwitcher.onPause2();
            // Static flag in AdDataV3, set on every pause of this screen while it is loaded; it is
            // not cleared here.
            AdDataV3.isBackFromTenorView = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appDataLoaded) {
            bannerSwitcher.onResume2();
        }
    }

    @Override
    protected void onDestroy() {
        // The null check and catch let a failed banner cleanup stop short without skipping
        // super.onDestroy, which runs last.
        isDestroyed = true;
        if (appDataLoaded) {
            try {
                if (bannerSwitcher != null) {
                    bannerSwitcher.cleanUpBannerAd2();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_only_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if (id == android.R.id.home) {
            // The action bar up arrow behaves like the back key.
            onBackPressed();
            return true;
        }

        if (id == R.id.action_go_home) {
            AppState.goToMain(activity);
            String category = "button";
            String action = "main menu";
            AnalitycsHelper.trackEvent(activity, AnalitycsHelper.category_tenor_view, category, action);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // View.equals is not overridden by these layouts, so this compares identity with the
        // stored button references.
        if (v.equals(buttonSaveL)) {
            saveOrShare = 0;
            checkStoragePermission();
            String category = "button";
            String action = "save";
            AnalitycsHelper.trackEvent(activity, AnalitycsHelper.category_tenor_view, category, action);
        } else if (v.equals(buttonShareL)) {
            saveOrShare = 1;
            checkStoragePermission();
            String category = "button";
            String action = "share";
            AnalitycsHelper.trackEvent(activity, AnalitycsHelper.category_tenor_view, category, action);
        } else if (v.equals(buttonEditL)) {
            // Edit opens the next screen directly and does not go through the storage permission
            // check.
            goToGifStartEnd();
            String category = "button";
            String action = "edit";
            AnalitycsHelper.trackEvent(activity, AnalitycsHelper.category_tenor_view, category, action);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled; results for any other code are ignored.
        switch (requestCode) {
            case 1: {
                // check whether storage permission granted or not.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A background thread waits 200 ms and then posts continueSaveShare to the UI
                    // thread, so the main thread is never blocked by the sleep.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(200);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        continueSaveShare();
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
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PermissionsHelper.showPermissionDialog(activity, getString(R.string.storagePermissionSaveShare), false);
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

    private void checkStoragePermission() {
        // With permission already granted the action runs at once; otherwise it resumes from
        // onRequestPermissionsResult.
        if (PermissionsHelper.hasStoregePermission(activity)) {
            continueSaveShare();
        } else {
            PermissionsHelper.requestStoragePermission(activity, getString(R.string.storagePermissionSaveShare), false);
        }
    }

    private void continueSaveShare() {
        if (saveOrShare == 0) {
            saveMeme();
        } else if (saveOrShare == 1) {
            // The stored setting chooses the share path: true shares a file Uri from external
            // storage, false shares the copy through FileSharer's provider method.
            if (SettingsHelper.getLegacyShare03(activity)) {
                doShare();
            } else {
                doShareProvider();
            }
        }
        // Cleared after dispatch so that a later permission result with no button press runs
        // nothing.
        saveOrShare = -1;
        // Registered after both save and share, even if saveOrShare was already -1.
        TenorRegisterShare.registerShare(activity);
    }

    private void doShareProvider() {
        new Thread(new Runnable() {
            public void run() {
                try {

                    // The copy goes into the internal directory from WorkPaths; mkdirs creates it
                    // on first use.
                    String publicSharePath = WorkPaths.videomemesInternalPath(activity);
                    File dirFile = new File(publicSharePath);
                    dirFile.mkdirs();

                    int keepLastShared = 12;
                    // Old shared copies are pruned before the new copy is added, with 12 as the
                    // keep count.
                    FileHelper.deleteOldFilesInDir(dirFile, keepLastShared);

                    // A timestamped name gives each share its own file instead of reusing one
                    // path.
                    final String sharedFileNameFinal = "gif" + TextHelper.getTimeStamp() + ".gif";
                    File sourceFile = new File(filename);
                    File targetFile = new File(publicSharePath, sharedFileNameFinal);
                    FileHelper.copyFile(sourceFile, targetFile);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            String mimeType = "image/gif";
                            // Only the file name is passed; FileSharer locates it and sends it
                            // with the "image/gif" type.
                            FileSharer.sharePictureViaProvider(activity, sharedFileNameFinal, mimeType);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            UiHelper.showMessageDialog(getString(R.string.cantSave), activity);
                        }
                    });
                }
            }
        }).start();
    }

    private void doShare() {
        Log.i(LOG_TAG, "doShare()");
        new Thread(new Runnable() {

            public void run() {

                try {
                    // Shared copies go into a ".shared/" subfolder of the external GIF memes path,
                    // apart from saved memes.
                    String sharedDirPath = WorkPaths.gifMemesExternalPath(activity) + ".shared/";
                    File dirFile = new File(sharedDirPath);
                    dirFile.mkdirs();

                    int keepLastShared = 12;
                    FileHelper.deleteOldFilesInDir(dirFile, keepLastShared);

                    final String sharedFileNameFinal = "gif" + TextHelper.getTimeStamp() + ".gif";
                    File sourceFile = new File(filename);
                    File targetFile = new File(sharedDirPath, sharedFileNameFinal);
                    FileHelper.copyFile(sourceFile, targetFile);

                    // The absolute path is captured as final so that the UI runnable can use it
                    // after the copy.
                    final String filePath = targetFile.getAbsolutePath();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            shareGif(filePath);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            UiHelper.showMessageDialog(getString(R.string.cantSave), activity);
                        }
                    });
                }

            }
        }).start();

    }

    private void shareGif(String filePath) {
        Uri uri = Uri.fromFile(new File(filePath));
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/gif");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser has a null title, so the system's default chooser title is shown.
        activity.startActivity(Intent.createChooser(shareIntent, null));
    }

    private void saveMeme() {
        saveToStorageDialog(null);
    }

    /**
     * A null name means a fresh save with a timestamped default; a non-null name comes from the
     * conflict or reserved-character dialogs, so the user's text is shown again for editing.
     */
    protected void saveToStorageDialog(String savedFilename) {
        // Sets the target directory on every call so that doesFileExist and doSave check and write
        // to the same place.
        pathToSave = WorkPaths.gifMemesExternalPath(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.memeName));
        builder.setMessage(getString(R.string.enterName));

        final EditText input = new EditText(this);

        if (savedFilename != null) {
            fileNameToSave = savedFilename;
        } else {
            fileNameToSave = "GifMeme" + TextHelper.getSimpleTimeStamp();
        }

        input.setText(fileNameToSave);

        builder.setView(input);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                Editable newValue = input.getText();
                fileNameToSave = newValue.toString();

                // Newlines typed into the field become spaces before any check, so the name stays
                // on one line.
                fileNameToSave = TextHelper.replaceNewLineWithSpace(fileNameToSave);

                // Existence is checked before reserved characters; a name that already exists
                // reaches the overwrite dialog first.
                if (doesFileExist()) {
                    fileNameConfliktDialog();

                } else {
                    // A result above -1 means a reserved character was found in the name.
                    if (TextHelper.findReservedFilenameChars(fileNameToSave) > -1) {
                        filenameHasReservedCharsDialog();
                    } else {
                        doSave();
                    }
                }
                // The keyboard is hidden on both OK and Cancel, after any follow-up dialog has
                // been started.
                UiHelper.hideKeyboard(activity, input);

            }
        });

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                UiHelper.hideKeyboard(activity, input);
            }
        });

        builder.show();

    }

    /**
     * Positive "yes" overwrites through doSave, negative "cancel" drops the save, and neutral "no"
     * reopens the name dialog filled with the current name.
     */
    protected void fileNameConfliktDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.overwrite));
        builder.setMessage(getString(R.string.nameConflictPart1) + fileNameToSave + getString(R.string.nameConflictPart2));
        AlertDialog dialog = builder.create();

        dialog.setButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                doSave();
            }
        });

        dialog.setButton2(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //Canceled
            }
        });

        dialog.setButton3(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveToStorageDialog(fileNameToSave);
            }
        });

        dialog.show();
    }

    void filenameHasReservedCharsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String msg = getString(R.string.filenameCannotContainChars);

        // Appends each reserved character after a space, so the message lists all of them.
        for (int i = 0; i < TextHelper.reservedFilenanameChars.length; i++) {
            msg += " " + TextHelper.reservedFilenanameChars[i];
        }
        builder.setMessage(msg);
        AlertDialog dialog = builder.create();

        dialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reopens the name dialog with the rejected name so the user can correct it.
                saveToStorageDialog(fileNameToSave);
            }
        });

        dialog.show();

    }

    /**
     * Checks for pathToSave/fileNameToSave.gif, the same file doSave writes.
     */
    private boolean doesFileExist() {
        String filenameToCheck = fileNameToSave;
        filenameToCheck = filenameToCheck + ".gif";
        File file = new File(pathToSave, filenameToCheck);
        if (file.exists()) {
            return true;
        }
        return false;

    }

    /**
     * Runs the copy off the UI thread. It deletes any existing destination first, so a confirmed
     * overwrite replaces the file. On success it hands the new file to MediaScanner and shows a
     * centered toast with the directory path; on failure it shows the "cantSave" dialog.
     */
    private void doSave() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    String filenameOnly = fileNameToSave;
                    // This local shadows the field, so the source path is read below through
                    // TenorViewActivity.this.filename.
                    String filename = fileNameToSave;
                    filename = filename + ".gif";

                    final File dir = new File(pathToSave);
                    // Creates the save directory in case this is the first save.
                    dir.mkdirs();

                    final File dst = new File(pathToSave, filename);
                    if (dst.exists()) {
                        dst.delete();
                    }

                    File src = new File(TenorViewActivity.this.filename);
                    FileHelper.copyFile(src, dst);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            new MediaScanner(activity, dst);
                            String msg = getString(R.string.savedToPath) + " ";
                            msg += dir.getAbsolutePath();
                            Toast toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            UiHelper.showMessageDialog(getString(R.string.cantSave), activity);
                        }
                    });
                }

            }
        }).start();

    }

    private void goToGifStartEnd() {
        // Opens GifStartEndActivity with the source path, plus EXTRA_TENOR_START set to true,
        // which tells that screen the file comes from this one.
        Intent intent = new Intent(this, GifStartEndActivity.class);
        intent.putExtra(EXTRA_FILEPATH, filename);
        intent.putExtra("EXTRA_TENOR_START", true);
        startActivity(intent);
        // Registered here as well as in continueSaveShare, so editing counts the same way as
        // saving and sharing.
        TenorRegisterShare.registerShare(activity);
    }
}
