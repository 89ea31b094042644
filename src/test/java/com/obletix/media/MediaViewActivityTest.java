/*
 * Tests the media viewer on GIF and MP4 files made by ffmpeg through TestFiles.make: which view is
 * visible, the size line, saving under a name with an overwrite prompt, sharing through a chooser,
 * and the edit button's target and start flag. The viewer reads EXTRA_FILEPATH and EXTRA_IS_VIDEO.
 * It shows the file only after LicenseChecker reports a passed check, so setUp sets that static
 * flag and tearDown clears it to keep it from leaking into other tests. The last test leaves it
 * unset and expects a return to the splash screen.
 */
package com.obletix.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obletix.videogifmeme.SearchStandIn;
import com.obletix.videogifmeme.SplashActivity;
import com.obletix.videogifmeme.TestFiles;
import com.obletix.videogifmeme.VideoStartEndActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.editor.IdResources;
import app.editor.WorkPaths;
import app.util.LicenseChecker;

/**
 * The viewer of a downloaded GIF or clip on real files made by ffmpeg: it shows the file and its
 * size, saves it under a chosen name to the public folder, shares it and opens it for editing.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaViewActivityTest {
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("media").toFile();
        // As the splash screen leaves it after a passed check.
        LicenseChecker.setChecked(true);
    }

    @After
    public void tearDown() {
        LicenseChecker.setChecked(false);
    }

    private static MediaViewActivity open(File file, boolean video) {
        // EXTRA_IS_VIDEO chooses between the video view and the GIF image view.
        Intent intent = new Intent().putExtra("EXTRA_FILEPATH", file.getAbsolutePath()).putExtra("EXTRA_IS_VIDEO", video);
        return Robolectric.buildActivity(MediaViewActivity.class, intent).setup().get();
    }

    /** A null name keeps the offered one; returns the name saved under. */
    private static String saveAs(MediaViewActivity activity, String name) {
        // Save opens a dialog whose whole view is the name field, which is why getView is cast to
        // EditText.
        activity.findViewById(IdResources.buttonSaveL).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) shadowOf(nameDialog).getView();
        if (name != null) {
            input.setText(name);
        }
        // Read after the optional setText so the caller learns the name really used, including the
        // offered default.
        String used = input.getText().toString();
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the positive button runs before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
        return used;
    }

    @Test
    public void gifIsShownSavedSharedAndEdited() throws Exception {
        File gif = TestFiles.make(dir, "tenor.gif", "testsrc=size=64x48:rate=5", 1);
        MediaViewActivity activity = open(gif, false);
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.gifImageView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(IdResources.videoView).getVisibility());
        // In MiB with up to two decimals.
        String size = String.format(java.util.Locale.ROOT, "%.2f", gif.length() / 1048576.0).replaceAll("\\.?0+$", "");
        assertEquals("File size: " + size + " MB", ((TextView) activity.findViewById(IdResources.textFileSize)).getText().toString());

        saveAs(activity, "my meme");
        File saved = new File(WorkPaths.gifMemesExternalPath(activity), "my meme.gif");
        // The test waits for the toast before reading the copy, because it is the sign that saving
        // has finished.
        SearchStandIn.until("saved", () -> ShadowToast.getTextOfLatestToast() != null);
        // The saved file must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(saved.toPath()));
        assertEquals("Saved to " + saved.getParentFile().getAbsolutePath(), ShadowToast.getTextOfLatestToast());

        // The same name again asks before replacing.
        saveAs(activity, "my meme");
        // The second save with the same name stops at a prompt that quotes the clashing name.
        AlertDialog overwrite = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Overwrite?", shadowOf(overwrite).getTitle().toString());
        assertTrue(shadowOf(overwrite).getMessage().toString().contains("\"my meme\""));

        activity.findViewById(IdResources.buttonShareL).performClick();
        // peekNextStartedActivity waits without consuming the Intent, so the next line can still
        // take it.
        SearchStandIn.until("share", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a content Uri rather than a file Uri.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(".gif"));

        activity.findViewById(IdResources.buttonEditL).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.obletix.videogifmeme.GifStartEndActivity", edit.getComponent().getClassName());
        assertEquals(gif.getAbsolutePath(), edit.getStringExtra("EXTRA_FILEPATH"));
        assertTrue(edit.getBooleanExtra("EXTRA_TENOR_START", false));
    }

    @Test
    public void clipPlaysAndOpensTheTrimScreen() throws Exception {
        File clip = TestFiles.make(dir, "vlipsy.mp4", "testsrc=size=64x48:rate=5", 1);
        MediaViewActivity activity = open(clip, true);
        assertEquals(View.VISIBLE, activity.findViewById(IdResources.videoView).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(IdResources.gifImageView).getVisibility());

        // OK on the offered name saves under it.
        String offered = saveAs(activity, null);
        SearchStandIn.until("saved", () -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(offered.startsWith("VideoMeme"));
        assertTrue(new File(WorkPaths.videoMemesExternalPath(activity), offered + ".mp4").isFile());

        activity.findViewById(IdResources.buttonEditL).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoStartEndActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), edit.getStringExtra("EXTRA_FILEPATH"));
        // The clip path sets EXTRA_VLIPSY_START, where the GIF path above set EXTRA_TENOR_START.
        assertTrue(edit.getBooleanExtra("EXTRA_VLIPSY_START", false));
    }

    @Test
    public void withoutThePassedStartCheckGoesBackToTheSplash() throws Exception {
        // Cleared before opening so the viewer's start check fails straight away.
        LicenseChecker.setChecked(false);
        File gif = TestFiles.make(dir, "tenor.gif", "testsrc=size=64x48:rate=5", 1);
        MediaViewActivity activity = open(gif, false);
        // Instead of showing the file, the viewer starts SplashActivity and finishes itself.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
