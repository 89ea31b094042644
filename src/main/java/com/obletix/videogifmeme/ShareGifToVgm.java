/*
 * Receives a file shared through a send intent, copies it into the temporary GIF folder behind a
 * progress dialog, and then opens GifStartEndActivity on the copy. onStart posts handleIntent one
 * second later; it reads the stream Uri and calls prepareGifFile, which builds the destination
 * name from the content type and hands off to startCopy. The FileHelper copy task reports progress
 * through onProgress and failures through onError. The busy flag links cancel and completion:
 * cancelling clears it and finishes, and only a copy that reaches 100 while busy opens the editor.
 */
package com.obletix.videogifmeme;

import app.editor.WorkPaths;
import app.editor.ColorRes;
import app.editor.StringIds;
import app.editor.LayoutIds;
import app.editor.RemoteConfigInit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.border.ui.DialogUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.help.FileHelperV2;

import app.analytics2.AnalyticsHelper;

import java.io.File;
import java.util.ArrayList;

import app.util.AppUtils;
import app.util.FileHelper;
import app.util.FileUtil;
import app.util.FlagChecker;

public class ShareGifToVgm extends AppCompatActivity implements FileHelper.ProgressListener {
    private Activity activity;
    /**
     * Set by handleIntent from EXTRA_STREAM; for a multiple share only the first entry is kept.
     */
    private Uri fileUri;
    /**
     * True from copy start until cancel; onProgress opens the editor only while it holds.
     */
    private boolean busy ;
    /**
     * Non-null once a copy has begun; onStart checks it so a later onStart does not begin a second
     * copy.
     */
    private FileHelper.CopyFileTask copyTask;
    private ProgressDialog progressDialog;
    private FirebaseAnalytics analytics;

    private void prepareGifFile(){
        try {
            Uri uri = fileUri;
            // The extension comes from the content type and is appended to the resolved name; any
            // exception while resolving the name or folder shows the error dialog instead of
            // copying.
            String mimeType = getContentResolver().getType(uri);
            String extension = FileUtil.extensionFromMimeType(mimeType);
            Log.i("ShareGifToVgm", "checkGifFile mimeType: " + mimeType);
            Log.i("ShareGifToVgm", "checkGifFile extension: " + extension);

            String filename = AppUtils.appendExtension(FileUtil.getFileName(this, uri), extension);

            Log.i("ShareGifToVgm", "checkGifFile filename: " + filename);

            File file = WorkPaths.tempGifFolder(activity);
            FileHelperV2.ensureFolder(file);
            File destFile = new File(file, filename);
            startCopy(uri,destFile);

        }catch(Exception e){
            showErrorDialog();
        }
    }

    private void startCopy(Uri uri, File destFile){
        // An existing file with the same name is deleted first, so the copy starts from an empty
        // destination.
        if(destFile.exists()){
            destFile.delete();
        }
        FileHelper fileHelper = new FileHelper();
        copyTask = fileHelper.createCopyTask(uri, destFile, activity, this);
        progressDialog = DialogUtils.createProgressDialog(activity);
        progressDialog.setTitle(getString(StringIds.copyTitle));
        progressDialog.setMessage(getString(StringIds.copyMessage));
        // A horizontal bar from 0 to 100 matches the percentages passed to onProgress.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        // Cancel clears busy and sets continueDownload false on the task, so a late 100 no longer
        // opens the editor, then finishes the activity.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface p1) {
                Log.i("ShareGifToVgm", "barProgressDialog onCancel");
                busy =false;
                copyTask.continueDownload =false;
                activity.finish();
            }
        });
        progressDialog.show();
        // busy is set before the task starts, so onProgress sees it from the first update.
        busy =true;
        // Runs on the shared thread-pool executor with an empty string as its single argument.
        copyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    private void openGifEditor(String filePath){
        Intent intent = new Intent(this, GifStartEndActivity.class);
        intent.putExtra("EXTRA_FILEPATH",filePath);
        // These flags start the editor in a fresh task with the old one cleared, and this activity
        // also finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void handleIntent(){
        try {
            // A multiple share uses only the first Uri; a null list does nothing, leaving the
            // activity open with no dialog.
            if (Intent.ACTION_SEND_MULTIPLE.equals(getIntent().getAction())) {
                ArrayList<Uri> imageUriList = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                if (imageUriList != null) {
                    fileUri = imageUriList.get(0);
                    prepareGifFile();
                }
            } else {
                // A single share reads EXTRA_STREAM from the extras; if the extras are missing the
                // call throws and the catch shows the error dialog.
                fileUri = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
                prepareGifFile();
            }
        }catch (Exception e){
            e.printStackTrace();
            showErrorDialog();
        }
    }

    private void showErrorDialog() {
        AlertDialog dialog = DialogUtils.createDialog(activity);
        dialog.setMessage(getString(StringIds.fileErrorMessage));
        // OK finishes the activity, ending the share flow.
        dialog.setButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        dialog.show();
    }

    @Override
    public void onError() {
        // Dialog changes are posted to the UI thread, and the progress dialog is closed before the
        // error dialog opens.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                progressDialog = null;
                showErrorDialog();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        setContentView(LayoutIds.activityShareGif);
        activity=this;

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor( ColorRes.actionBarBackground)));
        }
        // The same value is passed as flag and mask, and here it is applied unconditionally.
        getWindow().setFlags(1024, 1024);

        boolean freeVersion = FlagChecker.isFreeVersion(activity);

        busy =false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        RemoteConfigInit.initRemoteConfig(activity);
        // The intent is handled after a one-second delay, and only when no copy exists yet and the
        // activity is not finishing, so repeated onStart calls do not start duplicate copies.
        Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (copyTask == null && !isFinishing()) {
                    handleIntent();
                }
            }
        },1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onProgress(int progress) {
        Log.i("ShareGifToVgm", "copyFile progressUpdate " + progress);
        // Progress 100 is the completion signal: it closes the dialog here, and if busy still
        // holds, opens the editor on the copied file's absolute path.
        if(progressDialog!=null) {
            progressDialog.setProgress(progress);
            if (progress == 100) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        // A copy that reaches 100 after a cancel has busy false, so it only closes the dialog.
        if(progress ==100) {
            if (busy) {
                openGifEditor(copyTask.getFile().getAbsolutePath());
            }
        }
    }


}
