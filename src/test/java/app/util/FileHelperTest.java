/*
 * Drives FileHelper's copy task on a real background executor and records each progress percent
 * and any error through one listener. Each test makes fresh files in a temporary folder. The copy
 * helper waits for the task and then drains the main looper, so the recorded callbacks are
 * complete when the assertions run. The last test covers the FileUtil name and extension helpers.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;

import com.obletix.videogifmeme.TestFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The copy of a picked file into the app (the home screen's progress dialog follows it) and the name
 * and type helpers it uses.
 */
@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every percent passed to onProgress, in order; the tests check that it rises strictly.
     */
    private final List<Integer> progress = new ArrayList<>();
    /**
     * Set by onError; the success test expects it to stay false.
     */
    private boolean failed;
    private File dir;

    private final FileHelper.ProgressListener listener = new FileHelper.ProgressListener() {
        public void onProgress(int percent) {
            progress.add(percent);
        }

        public void onError() {
            failed = true;
        }
    };

    @Before
    public void setUp() throws Exception {
        TestFiles.register();
        dir = Files.createTempDirectory("copy").toFile();
    }

    /**
     * get() waits for the background work. Idling the main looper afterwards delivers the progress
     * and error callbacks the task posted there, which would otherwise still be queued.
     */
    private void copy(Uri source, File target) throws Exception {
        FileHelper.CopyFileTask task = new FileHelper().createCopyTask(source, target, context, listener);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void copyReportsRisingProgressEndingAt100() throws Exception {
        // 200 KiB of random bytes from seed 1, so the content is the same on every run and the
        // copy reports several progress steps.
        byte[] data = new byte[200 * 1024];
        new Random(1).nextBytes(data);
        File source = new File(dir, "big.mp4");
        Files.write(source.toPath(), data);
        File target = new File(dir, "copy.mp4");

        copy(TestFiles.uriFor(source), target);

        assertFalse(failed);
        // The last report must be 100, and each report must be higher than the one before it; a
        // repeated percent fails the test.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertTrue(progress.size() > 2);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void unreadableSourceReportsAnErrorAndNo100() throws Exception {
        // The source file is never created, so the copy must end in onError and must not report
        // 100 percent.
        copy(TestFiles.uriFor(new File(dir, "missing.gif")), new File(dir, "out.gif"));
        assertTrue(failed);
        assertFalse(progress.contains(100));
    }

    @Test
    public void nameAndExtensionOfAPickedFile() throws Exception {
        File source = new File(dir, "holiday clip.mp4");
        Files.write(source.toPath(), new byte[]{1});
        // The display name is returned unchanged, space included.
        assertEquals("holiday clip.mp4", FileUtil.getFileName(context, TestFiles.uriFor(source)));
        assertEquals("mp4", FileUtil.extensionFromMimeType("video/mp4"));
        assertEquals("gif", FileUtil.extensionFromMimeType("image/gif"));
        // A null MIME type gives null rather than an extension.
        assertEquals(null, FileUtil.extensionFromMimeType(null));
    }
}
