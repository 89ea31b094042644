/*
 * Frames a single picture on two pages that share one container: a crop page and a border page.
 * Both pages are added once and toggled with hide and show. Done runs on a worker thread behind
 * the progress dialog. It writes the zoom state and a newly cut thumbnail into the picture's
 * ImageData and can copy the background to the other pictures. It then notifies the registered
 * listener and finishes. The listener's registry entry is removed only when the screen really
 * finishes.
 */
package com.obletix.videogifmeme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.obletix.ui.ZomboVgmBannerActivity;

import java.util.ArrayList;

import app.color.store.ImageData;
import app.color.store.MediaSource;
import app.color.store.ObjectRegistry;
import app.color.store.PlaybackListener;
import app.editor.BorderFragment;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.SettingsHolder;
import app.editor.StringIds;
import app.editor.ZoomFragment;

/**
 * Framing of one picture (SettingsHolder's selected image): the crop page (ZoomFragment) and the
 * border page (BorderFragment). Done saves the cut image and tells the screen that opened this one,
 * registered in ObjectRegistry under EXTRA_LISTENER_ID.
 */
public class ZoomBorderActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

    private ZoomFragment zoomFragment;
    private BorderFragment borderFragment;
    private ImageData imageData;
    private PlaybackListener listener;
    private long listenerId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages keep their state in fields, so they are always made fresh.
        super.onCreate(null);
        // The picture comes from a static holder; with none selected there is nothing to frame, so
        // the screen closes at once.
        imageData = SettingsHolder.getSelected();
        listenerId = getIntent().getLongExtra("EXTRA_LISTENER_ID", -1);
        // May be null when the extra is missing (-1) or nothing is registered under it; every use
        // checks for null.
        listener = ObjectRegistry.getTimer(listenerId);
        if (imageData == null) {
            finish();
            return;
        }
        setContentView(LayoutIds.zoomBorder);
        setTitle(StringIds.imagesFramingTitle);

        zoomFragment = ZoomFragment.newInstance();
        borderFragment = BorderFragment.newInstance(getIntent().getBooleanExtra("EXTRA_MIXED_TYPES", false));
        // commitNow runs the transaction at once, so both pages exist before any button handler
        // calls into them.
        getSupportFragmentManager().beginTransaction()
                .add(IdResources.zoomPages, zoomFragment)
                .add(IdResources.zoomPages, borderFragment)
                .hide(borderFragment)
                .commitNow();

        findViewById(IdResources.zoomPageButton).setOnClickListener(this);
        findViewById(IdResources.borderPageButton).setOnClickListener(this);
        findViewById(IdResources.zoomDoneButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdResources.zoomPageButton) {
            getSupportFragmentManager().beginTransaction().hide(borderFragment).show(zoomFragment).commitNow();
            // Redrawn after showing so the crop page reflects any border change made on the other
            // page.
            zoomFragment.refresh();
        } else if (v.getId() == IdResources.borderPageButton) {
            getSupportFragmentManager().beginTransaction().hide(zoomFragment).show(borderFragment).commitNow();
            // The border page's radio buttons and preview are brought up to date each time it is
            // shown.
            borderFragment.syncRadioSelection();
            borderFragment.refreshPreview();
        } else if (v.getId() == IdResources.zoomDoneButton) {
            saveAndFinish();
        }
    }

    /** The framed image as it is cut now, for the border page's preview. */
    public Bitmap getCurrentBitmap() {
        return zoomFragment.getCutBitmap();
    }

    /** The border choice changed: the crop page redraws with it. */
    public void resetZoom() {
        zoomFragment.refresh();
    }

    /** The picture was rotated, so its size changed: the list is rebuilt when its screen resumes. */
    public void stopSession() {
        if (listener != null) {
            listener.requestListRefresh();
        }
    }

    private void saveAndFinish() {
        showProgressDialog();
        // The checkbox is read on the UI thread before the worker starts.
        final boolean applyAll = borderFragment.isCheckBoxChecked();
        new Thread(new Runnable() {
            public void run() {
                try {
                    // The applied colour and blur are set before applyBorderToAll, which copies
                    // exactly these values to the other pictures.
                    imageData.backgroundColor = imageData.topColor;
                    imageData.useBlurBackground = imageData.lastUseBlur;
                    imageData.setZoomState(zoomFragment.getZoomPanel().getZoomDataCopy());
                    imageData.thumbnail = zoomFragment.getZoomPanel().getCutThumbAndSaveToStorage();
                    if (applyAll) {
                        applyBorderToAll();
                    }
                    // The listener is told before the screen finishes, so its list redraws with
                    // the new thumbnail.
                    if (listener != null) {
                        listener.requestAdapterRefresh();
                    }
                    dismissProgressDialog();
                    runOnUiThreadSafely(new Runnable() {
                        public void run() {
                            finish();
                        }
                    });
                } catch (Exception e) {
                    // On failure the error dialog leaves the screen open, so the user can retry
                    // Done.
                    e.printStackTrace();
                    dismissProgressDialog();
                    showErrorDialog(false);
                }
            }
        }).start();
    }

    /** Gives the other pictures of the list (images, or the pictures among mixed media) this border. */
    private void applyBorderToAll() {
        boolean mixed = getIntent().getBooleanExtra("EXTRA_MIXED_TYPES", false);
        // The mixed flag chooses the list: cached media items for mixed memes, pending pictures
        // otherwise.
        ArrayList items = mixed ? SettingsHolder.getCachedItems() : SettingsHolder.getPendingItems();
        if (items == null) {
            return;
        }
        for (Object item : items) {
            // A MediaSource yields its image source, which may be null for non-picture media; any
            // other item is cast straight to ImageData.
            ImageData other = item instanceof MediaSource ? ((MediaSource) item).getImageSource() : (ImageData) item;
            // The identity check skips the picture being edited, which already holds these values.
            if (other != null && other != imageData) {
                other.backgroundColor = imageData.backgroundColor;
                other.useBlurBackground = imageData.useBlurBackground;
                other.makeZoomedImage(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 2001 is passed on to the border page.
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            borderFragment.handleColorResult(data);
        }
    }

    @Override
    protected void onDestroy() {
        // A destroy without finishing, such as a configuration change, keeps the registry entry so
        // the recreated screen finds its listener.
        if (isFinishing()) {
            ObjectRegistry.removeTimer(listenerId);
        }
        super.onDestroy();
    }
}
