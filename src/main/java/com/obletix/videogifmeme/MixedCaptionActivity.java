package com.obletix.videogifmeme;

import android.content.Intent;
import android.os.Bundle;

import app.color.store.EditorConfig;
import app.color.store.MediaSource;
import app.color.store.RenderOptions;
import app.editor.SettingsHolder;
import app.editor.WorkPaths;
import app.util.AppUtils;
import app.util.LicenseChecker;

import java.io.File;
import java.util.ArrayList;

/**
 * The caption step of the mixed meme: the GIF caption editor on preview frames of the converted
 * items (SettingsHolder.getSavedItems), made as the render makes its frames but at PREVIEW_FPS and
 * named as the editor reads them. Next opens MixedRenderActivity instead of the GIF render.
 * ImagesCaptionActivity swaps in its own frames and render screen.
 */
public class MixedCaptionActivity extends GifCaptionActivity {
    static final int PREVIEW_FPS = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (LicenseChecker.isLicensed() && !getIntent().hasExtra(prefixExtraKey)) {
            getIntent().putExtra(prefixExtraKey, writePreviewFrames());
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Frames of every item in list order as prefix0001.png, prefix0002.png ... in gifTrimPath, their
     * count in EditorConfig.offsetX (the editor's frame count; startFrame already holds the length).
     */
    String writePreviewFrames() {
        ArrayList items = SettingsHolder.getSavedItems();
        String prefix = "mixed" + AppUtils.timestampWithMillis();
        String framesDir = WorkPaths.framesHQforMFTPath(this) + prefix;
        File trimDir = new File(WorkPaths.gifTrimPath(this));
        new File(WorkPaths.framesHQforMFTPath(this)).mkdirs();
        trimDir.mkdirs();
        int count = 0;
        if (items != null && !items.isEmpty()) {
            RenderOptions options = ((MediaSource) items.get(0)).getOptions();
            options.priority = 1;
            for (Object item : items) {
                int frames = ((MediaSource) item).prepare(this, framesDir, count + 1, PREVIEW_FPS, percent -> { });
                if (frames > 0) count += frames;
            }
            options.priority = 0;
        }
        for (int i = 1; i <= count; i++) {
            String number = AppUtils.zeroPad4(i);
            new File(framesDir + "image-" + number + ".jpeg").renameTo(new File(trimDir, prefix + number + ".png"));
        }
        EditorConfig.getInstance(false).offsetX = count;
        return prefix;
    }

    Class<?> renderScreen() {
        return MixedRenderActivity.class;
    }

    @Override
    public void startActivity(Intent intent) {
        if (intent.getComponent() != null && GifRenderActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = new Intent(this, renderScreen());
        }
        super.startActivity(intent);
    }
}
