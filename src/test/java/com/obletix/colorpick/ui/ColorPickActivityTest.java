package com.obletix.colorpick.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.obletix.videogifmeme.AppRunner;
import com.obletix.videogifmeme.R;
import com.obletix.videogifmeme.TestFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Picking a colour from an image, as the caption editors open the screen (EXTRA_URI).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPickActivityTest {
    private static final int RED = 0xffff0000;
    private static final int GREEN = 0xff00ff00;
    private static final int BLUE = 0xff0000ff;
    private static final int YELLOW = 0xffffff00;

    private File dir;

    @Before
    public void setUp() throws Exception {
        TestFiles.register();
        dir = Files.createTempDirectory("colorpick").toFile();
    }

    /** 200x200, one colour per quarter: red, green / blue, yellow. */
    private File quarters() throws Exception {
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, y < 100 ? (x < 100 ? RED : GREEN) : (x < 100 ? BLUE : YELLOW));
            }
        }
        File file = new File(dir, "quarters.png");
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * On a device the first layout pass follows onResume at once, long before the image arrives
     * (200 ms later). Robolectric lays the window out only when it is made visible, which can come
     * after that, so here the screen is made visible before it resumes; then the load is awaited.
     */
    private Activity open(File image) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ColorPickActivity.class);
        intent.putExtra("EXTRA_URI", TestFiles.uriFor(image));
        ColorPickActivity pick = Robolectric.buildActivity(ColorPickActivity.class, intent)
                .create().start().postCreate(null).visible().resume().get();
        Dialog progress = AppRunner.latestDialog();
        long end = System.currentTimeMillis() + 10000;
        while (progress.isShowing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(progress.isShowing());
        return pick;
    }

    /** A finger tap on the image pixel (px, py): down, a move on the spot, up. */
    private void tap(ColorPickView view, int px, int py) {
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 200f);
        float left = view.getWidth() / 2 - (int) (200 * scale) / 2;
        float x = left + (px + 0.5f) * scale;
        float y = (py + 0.5f) * scale;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(t, t, action, x, y, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private int confirm(Activity pick) throws Exception {
        pick.findViewById(R.id.confirmButton).performClick();
        assertTrue(pick.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        return shadowOf(pick).getResultIntent().getIntExtra("RESULT_COLOR", 0);
    }

    @Test
    public void tappedPixelsColourIsReturned() throws Exception {
        Activity pick = open(quarters());
        ColorPickView view = pick.findViewById(R.id.colorPickView);
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);

        tap(view, 20, 180);
        assertEquals(BLUE, view.getPixelColor());
        tap(view, 180, 20);

        assertEquals(GREEN, confirm(pick));
    }

    @Test
    public void withoutATapTheColourUnderTheStartingRingIsReturned() throws Exception {
        Activity pick = open(quarters());

        // The ring starts at the centre of the image, the first pixel of the yellow quarter.
        assertEquals(YELLOW, confirm(pick));
    }

    @Test
    public void aFileThatIsNoImageCanStillBeTouchedAndGivesBlack() throws Exception {
        File notAnImage = new File(dir, "notes.png");
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        Activity pick = open(notAnImage);

        tap(pick.findViewById(R.id.colorPickView), 180, 180);

        assertEquals(0xff000000, confirm(pick));
    }

    @Test
    public void thePaidBuildShowsNoBannerAd() throws Exception {
        Activity pick = open(quarters());

        LinearLayout banner = pick.findViewById(R.id.bannerContainer);
        assertEquals(0, banner.getChildCount());
        assertEquals(0, banner.getMinimumHeight());
    }
}
