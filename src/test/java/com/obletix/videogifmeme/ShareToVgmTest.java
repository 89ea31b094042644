/*
 * Feeds share intents (ACTION_SEND and ACTION_SEND_MULTIPLE) to the app's three share receivers
 * and checks each outcome. A good share copies the file into a working folder and opens an editor
 * in a new, cleared task; a bad one shows an error dialog whose OK finishes the receiver.
 * resolve() first confirms through the package manager that the manifest filters offer the
 * receiver, then aims the intent at it. share() starts the receiver, advances the main looper's
 * clock past the 1 s delay, then settles so the copy on other threads completes. opened() reads
 * the first start that AppRunner recorded.
 */
package com.obletix.videogifmeme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import app.editor.WorkPaths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Other apps share a GIF, a video or images with the app (ACTION_SEND / ACTION_SEND_MULTIPLE). The
 * intent is resolved through the manifest's filters, as the system's share sheet does.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareToVgmTest {
    /**
     * Records the screens the receivers start in started, which opened() and the tests that expect
     * nothing to start both read.
     */
    private final AppRunner runner = new AppRunner();
    private File dir;

    @Before
    public void setUp() throws Exception {
        TestFiles.register();
        // A fresh temporary folder per test holds the source files. The copies land in the app's
        // WorkPaths folders instead.
        dir = Files.createTempDirectory("shared").toFile();
    }

    /** The receiver of this app that the system offers for the intent, with the intent aimed at it. */
    private static Intent resolve(Intent intent, Class<? extends Activity> receiver) {
        // Queries with the same matching the share sheet uses, so a receiver appears only if its
        // manifest filter accepts the action and type.
        List<ResolveInfo> infos = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : infos) {
            names.add(info.activityInfo.name);
        }
        // The failure message lists every activity that matched, so a missing filter shows what
        // was offered instead.
        assertTrue(names + " offers " + receiver.getName(), names.contains(receiver.getName()));
        // Makes the intent explicit so exactly this receiver starts, even when several match.
        return intent.setClassName(RuntimeEnvironment.getApplication(), receiver.getName());
    }

    /** Starts the receiver and lets its 1 s delayed handling and the copy run. */
    private Activity share(Intent intent, Class<? extends Activity> receiver) throws Exception {
        Activity activity = runner.start(resolve(intent, receiver));
        // idleFor advances the looper's clock and runs the handling posted with a 1 s delay. A
        // plain idle would leave that handling pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        runner.settle();
        return activity;
    }

    private Intent opened() {
        // The editor is the first screen started (it may go on to start others once it is built).
        assertTrue(!runner.started.isEmpty());
        Intent intent = runner.started.get(0);
        // Both flags must be set. Masking with their union ignores any other flags on the intent.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(newTask, intent.getFlags() & newTask);
        return intent;
    }

    private static void assertErrorShownThenFinished(Activity activity, int message) {
        AlertDialog dialog = (AlertDialog) AppRunner.latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(message), AppRunner.message(dialog).toString());
        // The receiver stays open while the dialog shows and finishes only after OK is pressed.
        assertTrue(!activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharedGifIsCopiedOverAnEarlierCopyAndOpensTheGifEditor() throws Exception {
        File gif = TestFiles.make(dir, "dance.gif", "testsrc=size=32x32:rate=5", 1);
        // A 3-byte file with the same name already sits in the GIF folder. The checks below show
        // that the share overwrites it with the shared bytes and hands the editor that same path.
        File earlier = new File(WorkPaths.tempGifFolder(RuntimeEnvironment.getApplication()), "dance.gif");
        Files.write(earlier.toPath(), new byte[]{1, 2, 3});

        Intent send = new Intent(Intent.ACTION_SEND).setType("image/gif")
                .putExtra(Intent.EXTRA_STREAM, TestFiles.uriFor(gif));
        Activity receiver = share(send, ShareGifToVgm.class);

        Intent editor = opened();
        assertEquals("com.obletix.videogifmeme.GifStartEndActivity", editor.getComponent().getClassName());
        assertEquals(earlier.getAbsolutePath(), editor.getStringExtra("EXTRA_FILEPATH"));
        assertArrayEquals(Files.readAllBytes(gif.toPath()), Files.readAllBytes(earlier.toPath()));
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void firstOfSeveralSharedVideosIsCopiedAndOpensTheVideoEditor() throws Exception {
        File first = TestFiles.make(dir, "clip.mp4", "testsrc=size=64x64:rate=10", 1);
        File second = TestFiles.make(dir, "other.mp4", "testsrc=size=64x64:rate=10", 1);

        // Two videos are shared at once. Only the first is copied and opened, and no copy of the
        // second is made.
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("video/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM,
                        new ArrayList<>(Arrays.asList(TestFiles.uriFor(first), TestFiles.uriFor(second))));
        Activity receiver = share(send, ShareVideoToVgm.class);

        Intent editor = opened();
        assertEquals("com.obletix.videogifmeme.VideoStartEndActivity", editor.getComponent().getClassName());
        File copy = new File(WorkPaths.tempVideoFolder(receiver), "clip.mp4");
        assertEquals(copy.getAbsolutePath(), editor.getStringExtra("EXTRA_FILEPATH"));
        assertArrayEquals(Files.readAllBytes(first.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(!new File(WorkPaths.tempVideoFolder(receiver), "other.mp4").exists());
        assertTrue(receiver.isFinishing());
    }

    @Test
    public void sharedImagesAreParkedForTheImagesSetupScreen() throws Exception {
        File one = TestFiles.make(dir, "one.png", "testsrc=size=32x32", 0.04);
        File two = TestFiles.make(dir, "two.png", "testsrc=size=32x32", 0.04);
        ArrayList<Uri> uris = new ArrayList<>(Arrays.asList(TestFiles.uriFor(one), TestFiles.uriFor(two)));

        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Activity receiver = share(send, ShareImagesToVgm.class);

        assertEquals("com.obletix.videogifmeme.ImagesSetupActivity", opened().getComponent().getClassName());
        assertTrue(receiver.isFinishing());
        // ImagesSetupActivity takes them once, on open, and lists both.
        assertNull(ShareImagesToVgm.takeSharedUris());
        assertEquals(2, app.editor.SettingsHolder.getPendingItems().size());
    }

    @Test
    public void sendWithNoStreamShowsTheErrorAndFinishes() throws Exception {
        // Each receiver is given no EXTRA_STREAM and shows its own error string.
        Activity gif = share(new Intent(Intent.ACTION_SEND).setType("image/gif"), ShareGifToVgm.class);
        assertErrorShownThenFinished(gif, R.string.gifFileError);

        Activity video = share(new Intent(Intent.ACTION_SEND).setType("video/mp4"), ShareVideoToVgm.class);
        assertErrorShownThenFinished(video, R.string.videoFileError);

        Activity images = share(new Intent(Intent.ACTION_SEND).setType("image/png"), ShareImagesToVgm.class);
        assertErrorShownThenFinished(images, R.string.shareErrorMessage);
        // None of the three failed shares starts a screen.
        assertTrue(runner.started.isEmpty());
    }

    @Test
    public void aReceiverLeftWithinItsFirstSecondShowsAndOpensNothing() throws Exception {
        Activity gif = runner.start(resolve(new Intent(Intent.ACTION_SEND).setType("image/gif"), ShareGifToVgm.class));
        Activity video = runner.start(resolve(new Intent(Intent.ACTION_SEND).setType("video/mp4"), ShareVideoToVgm.class));
        Activity images = runner.start(resolve(new Intent(Intent.ACTION_SEND).setType("image/png"), ShareImagesToVgm.class));
        // Each receiver is finished before its 1 s delay elapses. The delayed handling then shows
        // no dialog and starts no screen.
        gif.finish();
        video.finish();
        images.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        runner.settle();

        assertNull(AppRunner.latestDialog());
        assertTrue(runner.started.isEmpty());
    }

    @Test
    public void unreadableSharedGifShowsTheErrorAndOpensNoEditor() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/gif")
                .putExtra(Intent.EXTRA_STREAM, TestFiles.uriFor(new File(dir, "gone.gif")));
        Activity receiver = share(send, ShareGifToVgm.class);

        assertErrorShownThenFinished(receiver, R.string.gifFileError);
        assertTrue(runner.started.isEmpty());
    }
}
