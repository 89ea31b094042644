package com.obletix.videogifmeme;

import app.color.store.EditorConfig;
import app.color.store.ImageMeta;
import app.editor.SettingsHolder;
import app.editor.WorkPaths;
import app.util.AppUtils;
import com.obletix.help.FileHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The caption step of the pictures meme: the GIF caption editor on preview frames of the pictures
 * ImagesSetupActivity exported (SettingsHolder.getRecentItems, total time in EditorConfig.startFrame).
 * Next opens ImagesRenderActivity.
 */
public class ImagesCaptionActivity extends MixedCaptionActivity {

    /**
     * A frame every 1000/PREVIEW_FPS ms as prefix0001.png ... in gifTrimPath: a copy of the exported
     * JPEG of the picture shown at that time (from width for rotation ms); the count in offsetX.
     */
    @Override
    String writePreviewFrames() {
        ArrayList items = SettingsHolder.getRecentItems();
        String prefix = "images" + AppUtils.timestampWithMillis();
        File trimDir = new File(WorkPaths.gifTrimPath(this));
        trimDir.mkdirs();
        int count = 0;
        for (int i = 0; items != null && i < items.size(); i++) {
            ImageMeta picture = (ImageMeta) items.get(i);
            while (count * 1000 < (picture.width + picture.rotation) * PREVIEW_FPS) {
                count++;
                try {
                    FileHelper.copyFile(new File(picture.path), new File(trimDir, prefix + AppUtils.zeroPad4(count) + ".png"));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        EditorConfig.getInstance(false).offsetX = count;
        return prefix;
    }

    @Override
    Class<?> renderScreen() {
        return ImagesRenderActivity.class;
    }
}
