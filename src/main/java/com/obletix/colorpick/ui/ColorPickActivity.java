/*
 * Lets the user pick a color from an image and return it to the caller. onCreate reads the image
 * Uri from the launching Intent and wires the confirm button. The first onResume decodes that
 * image on a worker thread and hands the bitmap to the ColorPickView on the UI thread. The view
 * reports each picked color through a callback that updates selectedColor, and confirming returns
 * that value as RESULT_COLOR with RESULT_OK, then finishes.
 */
package com.obletix.colorpick.ui;

import app.editor.ColorRes;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.MenuRes;
import app.editor.StringIds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;

import app.analytics2.AnalyticsHelper;

import app.util.BitmapUtils;

import app.util.DisplayUtils;

public class ColorPickActivity extends ZomboVgmBannerActivity {

    private FirebaseAnalytics analytics;
    private ColorPickActivity activity;

    private ColorPickView pickerView;

    private Uri imageUri;
    private Boolean isTablet;
    private int selectedColor;
    /**
     * Set in readIntentState and cleared in onResume before loading, so the image is decoded on
     * the first resume only, not each time the activity returns to the foreground.
     */
    private boolean pendingLoad;

    private void readIntentState(Bundle savedInstanceState) {
        pendingLoad = true;
        imageUri = getIntent().getParcelableExtra("EXTRA_URI");
        isTablet = DisplayUtils.isTablet(activity);
        // Opaque black is what the caller receives if the user confirms before the view has
        // reported any color.
        selectedColor = 0xff000000;
    }

    private void setupViews() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(ColorRes.actionBarBackground)));
            actionBar.setDisplayHomeAsUpEnabled(true);
            activity.setTitle(StringIds.colorPickTitle);
        }

        pickerView = (ColorPickView) findViewById(IdResources.colorPickView);

        ColorPickActivity activity = this;
        findViewById(IdResources.confirmButton).setOnClickListener(view -> activity.onConfirmClicked(view));
    }

    private void onConfirmClicked(View view) {
        returnSelectedColor();
    }

    /**
     * Decoding, EXIF rotation and recycling run off the UI thread; only the view calls are posted
     * back. A null Uri skips the thread and shows the error dialog instead.
     */
    private void loadImageInBackground() {
        if (imageUri != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {

                    try { Thread.sleep(200); } catch (InterruptedException e){throw new RuntimeException(e);}

                    // The 1024 is passed to BitmapUtils as the sampling target, so the view
                    // receives a downsampled copy rather than the full image; the result may be
                    // null.
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(activity, imageUri, 1024);
                    int orientation = BitmapUtils.getExifRotation(activity, imageUri);
                    // Rotation is applied only for a nonzero EXIF angle and a successful decode;
                    // the unrotated bitmap is recycled because the rotated copy replaces it.
                    if (orientation != 0 && bitmap != null) {
                        Bitmap rotated = BitmapUtils.rotateBitmap(bitmap, orientation);
                        bitmap.recycle();
                        bitmap = rotated;
                    }
                    // A final copy is needed so the posted Runnable can capture the bitmap.
                    final Bitmap loaded = bitmap;

                    runOnUiThreadSafely(new Runnable() {
                        private void setSelectedColor(int color) { selectedColor = color; }

                        @Override
                        public void run() {
                            // The callback must be set before setBitmap, because setBitmap
                            // immediately reports the color under the initial ring center and that
                            // first value would otherwise be lost.
                            pickerView.setColorCallback(color -> setSelectedColor(color));
                            pickerView.setBitmap(loaded);
                        }
                    });

                    dismissProgressDialog();
                }
            }).start();
        } else {
            showErrorDialog(true);
        }
        showProgressDialog();
    }

    private void returnSelectedColor() {
        Intent result = new Intent();
        result.putExtra("RESULT_COLOR", selectedColor);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        // activity must be assigned before setupViews and readIntentState, which both call through
        // it.
        activity = this;

        applyFullScreen();
        setContentView(LayoutIds.activityColorPick);
        readIntentState(savedInstanceState);
        setupViews();

        initBannerHelper();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.colorPick, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (pendingLoad) {
            pendingLoad = false;
            loadImageInBackground();
        }
    }
}
