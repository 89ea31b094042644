package com.obletix.videogifmeme;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import app.analytics.CaptionBitmapLoader;
import app.border.callback.PresetSaveHandler;
import app.border.ui.ColorPickerDialogFragment;
import app.border.ui.TextSettingsDialog;
import app.color.store.EditorConfig;
import app.color.store.ImageMeta;
import app.color.store.OverlayElement;
import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.SettingsHolder;
import app.editor.StringIds;
import app.editor.WorkPaths;
import app.util.AppUtils;
import app.util.BitmapUtils;
import app.util.LicenseChecker;
import callbacks.CaptionPanelListener;
import colorpick.ColorApplyHub;

/**
 * Captions on the pictures' frames (SettingsHolder's ImageMeta list, total time in
 * EditorConfig.startFrame): the bar picks the picture shown, a caption spans the whole meme, its
 * text, colour and text settings are edited here. Next stores the captions in EditorConfig and
 * opens ImagesRenderActivity.
 */
public class ImagesCaptionActivity extends ZomboVgmBannerActivity implements View.OnClickListener,
        CaptionBitmapLoader.CaptionCallback, PresetSaveHandler, CaptionPanelListener {

    private CaptionPanel captionPanel;
    private EditText captionText;
    private EditorConfig memeData;
    private ArrayList frames;
    private boolean boundsSet;
    private ColorApplyHub.ColorCallback colorCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        frames = SettingsHolder.getRecentItems();
        if (!LicenseChecker.isLicensed()) {
            LicenseChecker.showLicenseError(this);
            return;
        }
        if (frames == null || frames.isEmpty()) {
            finish();
            return;
        }
        memeData = EditorConfig.getInstance(false);
        setContentView(LayoutIds.imagesCaption);
        setTitle(StringIds.imagesCaptionTitle);

        captionPanel = (CaptionPanel) findViewById(IdResources.captionPanel);
        captionPanel.setCaptionPanelListener(this);
        captionText = (EditText) findViewById(IdResources.editCaption);
        captionText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                OverlayElement selected = selectedCaption();
                if (selected != null && !selected.text.equals(s.toString())) {
                    selected.text = AppUtils.collapseDoubleSpaces(s.toString());
                    captionPanel.invalidate();
                }
            }
        });
        SeekBar imageBar = (SeekBar) findViewById(IdResources.imageSeekBar);
        imageBar.setMax(frames.size() - 1);
        imageBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showFrame(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(IdResources.buttonAddCaption).setOnClickListener(this);
        findViewById(IdResources.buttonColor).setOnClickListener(this);
        findViewById(IdResources.buttonTextSettings).setOnClickListener(this);
        findViewById(IdResources.buttonNext).setOnClickListener(this);
        initBannerHelper();
        showFrame(0);
    }

    /** Decodes the picture off the UI thread; the first one also sets the captions' bounds. */
    private void showFrame(int index) {
        final String path = ((ImageMeta) frames.get(index)).path;
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = BitmapUtils.decodeFromPath(path, 0, 1024);
                memeData.scaleIndex = BitmapUtils.getScaleForSmallerBitmap(path, 1024);
                runOnUiThreadSafely(new Runnable() {
                    public void run() {
                        captionPanel.setSourceBitmap(bitmap, true, false);
                        captionPanel.invalidate();
                        if (!boundsSet) {
                            boundsSet = true;
                            captionPanel.post(new Runnable() {
                                public void run() {
                                    CaptionBitmapLoader.resetCaptionBounds(memeData, captionPanel);
                                    CaptionBitmapLoader.resetTextBounds(memeData, captionPanel);
                                }
                            });
                        }
                    }
                });
            }
        }).start();
    }

    private OverlayElement selectedCaption() {
        int index = captionPanel.getSelectedCaptionIndex();
        return index >= 0 ? captionPanel.getCaption(index) : null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdResources.buttonAddCaption) {
            OverlayElement caption = new OverlayElement();
            if (memeData.overlay != null) {
                caption.copyStyleFrom(memeData.overlay);
            }
            caption.padding.offsetX = 0;
            caption.padding.offsetY = memeData.startFrame;
            caption.text = AppUtils.collapseDoubleSpaces(captionText.getText().toString());
            captionPanel.addCaption(caption, true, null);
            captionPanel.saveState(true);
            captionPanel.invalidate();
        } else if (id == IdResources.buttonColor || id == IdResources.buttonTextSettings) {
            OverlayElement selected = selectedCaption();
            OverlayElement style = OverlayElement.copy(selected != null ? selected : new OverlayElement());
            if (id == IdResources.buttonColor) {
                ColorPickerDialogFragment.newInstance(this, style, new ColorApplyHub.ColorPickerListener() {
                    public void onPickFromImage(ColorApplyHub.ColorCallback callback) {
                        pickColorFromImage(callback);
                    }

                    public void onCancel() {
                    }
                }).show(getSupportFragmentManager(), "dialog");
            } else {
                TextSettingsDialog.newInstance(this, style).show(getSupportFragmentManager(), "dialog");
            }
        } else if (id == IdResources.buttonNext) {
            memeData.undoStack = captionPanel.getCaptionArray();
            memeData.snapshotLayers(captionPanel.getStickerArray());
            startActivity(new Intent(this, ImagesRenderActivity.class));
        }
    }

    /** The preview goes to the colour pick screen; its colour comes back in onActivityResult. */
    private void pickColorFromImage(ColorApplyHub.ColorCallback callback) {
        try {
            colorCallback = callback;
            File file = new File(WorkPaths.cropCachePath(this), AppUtils.timestampDayFirst());
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            captionPanel.getBitmapForExport().compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            ColorApplyHub.openColorPicker(this, Uri.fromFile(file), 2001);
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && data != null && colorCallback != null) {
            colorCallback.onColorPicked(data.getIntExtra("RESULT_COLOR", -16777216));
            colorCallback = null;
        }
    }

    @Override
    public void onItemChanged(int index, boolean showKeyboard) {
        captionText.setText(index >= 0 ? captionPanel.getCaption(index).text : "");
    }

    @Override
    public void onSelectionChanged(int undoCount) {
    }

    @Override
    public void onCaptionSelected(OverlayElement caption) {
    }

    @Override
    public void onCaptionRemoved(long stickerId) {
    }

    /** Text settings applied to the selected caption, or to all of them; the style becomes the default. */
    @Override
    public void onStyleChanged(OverlayElement style, boolean updateAll) {
        ArrayList<OverlayElement> captions = captionPanel.getCaptionArray();
        for (int i = 0; updateAll && i < captions.size(); i++) {
            captions.get(i).copyStyleFrom(style);
        }
        if (!updateAll && selectedCaption() != null) {
            selectedCaption().copyFrom(style);
        }
        memeData.overlay = OverlayElement.copy(style);
        captionPanel.saveState(true);
        captionPanel.invalidate();
    }

    @Override
    public void onColorChanged(OverlayElement style) {
        onStyleChanged(style, false);
    }
}
