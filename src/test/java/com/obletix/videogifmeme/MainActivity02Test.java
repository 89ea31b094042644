/*
 * Drives the home screen's buttons and menu as a licensed user. Picking a GIF or a video starts a
 * chooser for a result, and the test answers through ShadowActivity.receiveResult with a file uri.
 * The screen then copies that file into its temp folder and starts the matching editor with
 * EXTRA_FILEPATH. One test parks a result in LaunchState before the screen starts and checks it is
 * consumed during startup. Another fires each popup menu entry and checks the screen, store link
 * or dialog it opens.
 */
package com.obletix.videogifmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.border.ui.ImportVideoSheet;
import app.editor.WorkPaths;
import app.util.LaunchState;
import app.util.LicenseChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

/**
 * The home screen's jobs, started directly as a licensed user reaches it after the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivity02Test {
    private final AppRunner runner = new AppRunner();
    /**
     * A new temp directory per test holds the picked source files.
     */
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestFiles.register();
        LicenseChecker.setChecked(true);
        // The license flag is set but not cleared, since this class has no tearDown.
        dir = Files.createTempDirectory("picked").toFile();
    }

    private Activity startHome() throws Exception {
        return runner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity02.class));
    }

    private Intent editorOpened() {
        // The most recent entry in runner.started is the screen opened last.
        return runner.started.get(runner.started.size() - 1);
    }

    @Test
    public void pickedGifIsCopiedAndTheGifEditorOpensWithTheCopy() throws Exception {
        Activity home = startHome();
        File gif = TestFiles.make(dir, "cat.gif", "testsrc=size=32x32:rate=5", 1);

        home.findViewById(R.id.gifButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // Request code 101 marks the GIF pick, and the wrapped intent asks for type image/gif.
        assertEquals(101, pick.requestCode);
        assertEquals("image/gif", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Returning the uri as the result's data is what triggers the copy and the editor start.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestFiles.uriFor(gif)));
        runner.settle();

        Intent editor = editorOpened();
        assertEquals("com.obletix.videogifmeme.GifStartEndActivity", editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("EXTRA_FILEPATH"));
        // The copy keeps the picked file's name, lands in the temp GIF folder and is
        // byte-identical to the source.
        assertEquals(new File(WorkPaths.tempGifFolder(home), "cat.gif"), copy);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void videoFromTheImportSheetIsCopiedAndTheVideoEditorOpens() throws Exception {
        Activity home = startHome();
        File video = TestFiles.make(dir, "clip.mp4", "testsrc=size=64x64:rate=10", 1);

        home.findViewById(R.id.videoButton).performClick();
        runner.settle();
        // The import sheet is found by type among the fragments. Its first button starts the video
        // pick.
        DialogFragment sheet = null;
        for (androidx.fragment.app.Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof ImportVideoSheet) {
                sheet = (DialogFragment) f;
            }
        }
        sheet.getDialog().findViewById(R.id.import_first_button).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // Request code 102 marks the video pick, as opposed to 101 for GIFs.
        assertEquals(102, pick.requestCode);

        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestFiles.uriFor(video)));
        runner.settle();

        Intent editor = editorOpened();
        assertEquals("com.obletix.videogifmeme.VideoStartEndActivity", editor.getComponent().getClassName());
        File copy = new File(editor.getStringExtra("EXTRA_FILEPATH"));
        // The video copy keeps its name in the temp video folder, and its length must equal the
        // source's.
        assertEquals(new File(WorkPaths.tempVideoFolder(home), "clip.mp4"), copy);
        assertEquals(video.length(), copy.length());
    }

    @Test
    public void unreadablePickShowsTheGifErrorAndOpensNothing() throws Exception {
        Activity home = startHome();
        home.findViewById(R.id.gifButton).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();

        // This file is never created, so the uri cannot be read. The screen must show gifFileError
        // and start no editor.
        File gone = new File(dir, "gone.gif");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(TestFiles.uriFor(gone)));
        runner.settle();

        AlertDialog error = (AlertDialog) AppRunner.latestDialog();
        assertEquals(home.getString(R.string.gifFileError), AppRunner.message(error).toString());
        assertTrue(runner.started.isEmpty());
    }

    @Test
    public void resultParkedDuringTheDataLoadIsReplayedAfterIt() throws Exception {
        File gif = TestFiles.make(dir, "parked.gif", "testsrc=size=16x16:rate=2", 1);
        // Clearing the data-loaded flag and parking a result in LaunchState, with pendingFlags
        // holding the result code, stands for a result that arrived while loading. Starting the
        // home screen must finish the load, clear pendingIntent and open the editor on the copy.
        LicenseChecker.setAppDataLoaded(false);
        LaunchState.pendingIntent = new Intent().setData(TestFiles.uriFor(gif));
        LaunchState.pendingCode = 101;
        LaunchState.pendingFlags = Activity.RESULT_OK;

        Activity home = startHome();

        assertTrue(LicenseChecker.isAppDataLoaded());
        assertEquals(null, LaunchState.pendingIntent);
        assertEquals(new File(WorkPaths.tempGifFolder(home), "parked.gif").getAbsolutePath(),
                editorOpened().getStringExtra("EXTRA_FILEPATH"));
    }

    @Test
    public void menuItemsOpenTheirScreensAndDialogs() throws Exception {
        Activity home = startHome();
        home.findViewById(R.id.moreButton).performClick();
        // Taking the listener from the shadow lets each item be fired directly, without showing
        // the popup.
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        PopupMenu.OnMenuItemClickListener click = shadowOf(menu).getOnMenuItemClickListener();

        // The settings screen appears in runner.started. The store and developer entries start
        // view intents, read instead with getNextStartedActivity.
        click.onMenuItemClick(item(menu, R.id.menuSettings));
        runner.settle();
        assertEquals("com.obletix.videogifmeme.SettingsActivity", editorOpened().getComponent().getClassName());

        click.onMenuItemClick(item(menu, R.id.menuStore));
        assertEquals("market://details?id=com.obletix.videogifmemepaidgplay",
                shadowOf(home).getNextStartedActivity().getDataString());
        click.onMenuItemClick(item(menu, R.id.menuDeveloper));
        assertTrue(shadowOf(home).getNextStartedActivity().getDataString().startsWith("market://search?q=pub:"));

        // The version dialog's title starts with the app name and " v". The social dialog uses
        // social_title, and the share dialog contains the sixth_link view.
        click.onMenuItemClick(item(menu, R.id.menuVersion));
        assertTrue(AppRunner.title((AlertDialog) AppRunner.latestDialog()).toString().startsWith(home.getString(R.string.app_name) + " v"));
        click.onMenuItemClick(item(menu, R.id.menuSocial));
        assertEquals(home.getString(R.string.social_title), AppRunner.title((AlertDialog) AppRunner.latestDialog()).toString());
        click.onMenuItemClick(item(menu, R.id.menuShare));
        assertNotNull(AppRunner.latestDialog().findViewById(R.id.sixth_link));

        // The test expects the action entry's handler to throw a RuntimeException.
        assertThrows(RuntimeException.class, () -> click.onMenuItemClick(item(menu, R.id.menuAction)));
    }

    private static MenuItem item(PopupMenu menu, int id) {
        return menu.getMenu().findItem(id);
    }
}
