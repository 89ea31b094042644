/*
 * Opens the caption editor on a trimmed ffmpeg clip, then acts out two returns from the sticker
 * screen by setting the static hand-off fields and cycling pause and resume. After each return the
 * panel must hold one more sticker layer, and Next must leave both layers in EditorConfig's
 * cachedLayers. setUp clears both static fields, so a value left by an earlier test cannot be read
 * at the first resume. tearDown undoes the licence flag that trimmedClip sets.
 */
package com.obletix.videogifmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import app.color.store.EditorConfig;
import app.color.store.Layer;
import app.pending.Sticker;
import app.pending.StickerImage;
import app.pending.StickerPack;
import app.pending.StickerUtils;
import app.stickerdata.StickerPackRegistry;
import app.util.LicenseChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * A sticker picked on the sticker screen (a pack sticker in StickerUtils.currentSticker, a custom
 * one in StickerImage.STICKER_DIR) is added to the caption editor when it comes back, and goes on
 * in the shared EditorConfig.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerInEditorTest {
    private File clip;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // A fresh temporary folder per run holds both the ffmpeg clip and the custom sticker PNG.
        dir = Files.createTempDirectory("stickers").toFile();
        clip = TestFiles.trimmedClip(dir, "testsrc=size=320x240:rate=25");
        StickerUtils.currentSticker = null;
        StickerImage.STICKER_DIR = null;
    }

    @After
    public void tearDown() {
        LicenseChecker.setChecked(false);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls with a 15000 ms limit; the caller passes only the condition.
        AppRunner.waitFor(condition, 15000);
    }

    @Test
    public void pickedStickersAreAddedToTheEditorAndHandedOn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCaptionActivity.class)
                .putExtra("EXTRA_FILEPATH", clip.getAbsolutePath());
        ActivityController<VideoCaptionActivity> controller = Robolectric.buildActivity(VideoCaptionActivity.class, intent).setup();
        VideoCaptionActivity screen = controller.get();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        // A positive bitmap width means the first preview frame has been decoded and handed to the
        // panel.
        waitFor(() -> panel.getBitmapDimensions() != null && panel.getBitmapDimensions().getX() > 0);
        // Real time passes before the main looper is drained, the same settle step that
        // VideoCaptionActivityTest.open uses.
        Thread.sleep(400);
        shadowOf(Looper.getMainLooper()).idle();

        // Back from the sticker screen with a pack sticker.
        StickerPack basic = StickerPackRegistry.getPacks(screen).get(1);
        // Takes the first sticker of the pack at index 1 of the registry, so the registry must
        // list at least two packs.
        StickerUtils.currentSticker = (Sticker) basic.stickers.get(0);
        // The layer shows up after a pause and resume alone, so the editor reads the picked
        // sticker when it resumes.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The panel is drawn once onto an offscreen bitmap of the clip's 320x240 size before the
        // count is awaited.
        panel.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        // Only the pack sticker counts here, because STICKER_DIR is still null.
        waitFor(() -> panel.getStickerArray().size() == 1);
        Layer layer = panel.getStickerArray().get(0);
        assertNotNull(layer);

        // Back with a custom sticker the eraser saved.
        File custom = new File(dir, "custom.png");
        // A 40x40 solid magenta picture gives the custom sticker real PNG content to load.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(custom)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Despite the field's name, it is set to the full path of one image file.
        StickerImage.STICKER_DIR = custom.getAbsolutePath();
        // The count then reaches 2, not 3, so this resume does not add the earlier pack pick a
        // second time.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        panel.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        waitFor(() -> panel.getStickerArray().size() == 2);

        screen.findViewById(R.id.buttonNext).performClick();
        // Polled, because the next activity is not started at the moment of the click.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // Both layers, pack and custom, are in the shared config by the time the next screen is
        // launched.
        assertEquals(2, EditorConfig.getInstance(false).cachedLayers.size());
    }
}
