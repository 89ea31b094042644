package com.obletix.videogifmeme;

import static com.obletix.videogifmeme.TestFiles.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.color.store.EditorConfig;
import app.color.store.MediaSource;
import app.color.store.OverlayElement;
import app.editor.SettingsHolder;
import app.editor.WorkPaths;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The mixed meme: an image, a 1 s GIF and a 2 s video come back from the picker as one selection and
 * are listed with their lengths; the video is cut to its first second in its edit screen; Next
 * converts them and opens the caption editor on their frames; the captioned meme renders to MP4 and
 * to GIF with as many frames as the summed lengths give at the chosen rate. The list survives the
 * screen being recreated.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixedFlowTest {
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() {
        TestFiles.register();
        LicenseChecker.setChecked(true);
        // The platform's player reports each file's length as ffprobe reads it (sources, cuts, renders).
        ShadowMediaPlayer.setMediaInfoProvider(MixedFlowTest::mediaInfo);
    }

    @After
    public void tearDown() {
        LicenseChecker.setChecked(false);
    }

    @Test
    public void imageGifAndCutVideoRenderToMp4AndGif() throws Exception {
        File dir = Files.createTempDirectory("mixed").toFile();
        File png = TestFiles.png(dir, "pic.png", 64, 48, Color.RED);
        File gif = TestFiles.make(dir, "anim.gif", "testsrc=size=64x48:rate=10", 1);
        File mp4 = TestFiles.make(dir, "clip.mp4", "testsrc=size=64x48:rate=10,setsar=0", 2);

        Activity setup = runner.start(new Intent(RuntimeEnvironment.getApplication(), MixedSetupActivity.class));
        pick(setup, png, gif, mp4);

        ArrayList items = SettingsHolder.getCachedItems();
        assertEquals(3, items.size());
        int[] types = {2, 1, 0};
        int[] lengths = {1500, 1000, 2000};
        for (int i = 0; i < 3; i++) {
            assertEquals(types[i], ((MediaSource) items.get(i)).getSourceType());
            assertEquals(lengths[i], ((MediaSource) items.get(i)).getDuration());
        }

        // The video's row opens its edit screen; the end bar at 1 s and OK leave it a 1 s range.
        RecyclerView rows = setup.findViewById(R.id.recyclerMedia);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(2).findViewById(R.id.imageThumb).performClick();
        runner.settle();
        Activity edit = runner.front();
        assertEquals(VideoEditActivity.class, edit.getClass());
        ((SeekBar) edit.findViewById(R.id.seekTrimEnd)).setProgress(1000);
        edit.findViewById(R.id.buttonTrimOk).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(1000, ((MediaSource) items.get(2)).getDuration());

        // Next → start options OK → conversion → the caption editor on the items' frames.
        setup.findViewById(R.id.layoutNextStep).performClick();
        ((AlertDialog) AppRunner.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        MixedCaptionActivity editor = (MixedCaptionActivity) runner.front();
        EditorConfig state = EditorConfig.getInstance(false);
        assertEquals(3, SettingsHolder.getSavedItems().size());
        int total = state.startFrame;
        // A cut by stream copy ends at a frame after the chosen end, so the video keeps 1 to 2 s.
        int cut = ((MediaSource) items.get(2)).getFrameCount();
        assertTrue("cut " + cut, cut >= 1000 && cut < 2000);
        assertEquals(1500 + 1000 + cut, total);
        AppRunner.addCaption(editor, "mixed");
        while (shadowOf(editor).getNextStartedActivity() != null) { }
        editor.findViewById(R.id.buttonNext).performClick();
        AppRunner.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null, 15000);
        assertEquals(MixedRenderActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        assertEquals("mixed", ((OverlayElement) state.undoStack.get(0)).text);

        // Rendered at 10 fps: the summed length in tenths of a second, give or take one frame per item.
        for (int mode = 0; mode < 2; mode++) {
            state.setPresetMode(mode, 2);
            state.frameRate = 10;
            MixedRenderActivity render = Robolectric.buildActivity(MixedRenderActivity.class).setup().get();
            assertEquals(10, state.frameRate);
            render.findViewById(R.id.buttonNext).performClick();
            AppRunner.waitFor(() -> shadowOf(render).peekNextStartedActivity() != null, 120000);
            Intent preview = shadowOf(render).getNextStartedActivity();
            assertEquals(VideoPreViewActivity.class.getName(), preview.getComponent().getClassName());
            File out = new File(preview.getStringExtra("EXTRA_FILEPATH"));
            assertTrue(out.getName().endsWith(mode == 0 ? ".mp4" : ".gif"));
            int frames = Integer.parseInt(run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                    "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", out.getPath()).trim());
            assertTrue("frames " + frames, Math.abs(frames - total * 10 / 1000) <= 3);
        }
    }

    /** Add media → gallery row → one picked selection of the files. */
    private void pick(Activity setup, File... files) throws Exception {
        setup.findViewById(R.id.buttonAddMedia).performClick();
        runner.settle();
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) setup).getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.firstChoiceRow).performClick();
        runner.settle();
        ShadowActivity.IntentForResult pick = shadowOf(setup).getNextStartedActivityForResult();
        ClipData clip = ClipData.newRawUri("media", TestFiles.uriFor(files[0]));
        for (int i = 1; i < files.length; i++) {
            clip.addItem(new ClipData.Item(TestFiles.uriFor(files[i])));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        shadowOf(setup).receiveResult(pick.intent, Activity.RESULT_OK, result);
        runner.settle();
    }

    @Test
    public void listIsRestoredOnceAfterTheScreenIsRecreated() throws Exception {
        File dir = Files.createTempDirectory("mixed").toFile();
        File gif = TestFiles.make(dir, "anim.gif", "testsrc=size=64x48:rate=10", 1);
        File clip = TestFiles.make(dir, "clip.mp4", "testsrc=size=64x48:rate=10,setsar=0", 2);
        MixedSetupActivity setup = (MixedSetupActivity) runner.start(new Intent(RuntimeEnvironment.getApplication(), MixedSetupActivity.class));
        pick(setup, gif, clip);
        Bundle saved = new Bundle();
        setup.onSaveInstanceState(saved);

        ActivityController<MixedSetupActivity> again = Robolectric.buildActivity(MixedSetupActivity.class).setup(saved);
        AppRunner.waitFor(() -> SettingsHolder.getCachedItems().size() == 2, 30000);
        // A later return to the screen (e.g. from an edit screen) does not load them again.
        again.pause().resume();
        Thread.sleep(500);
        AppRunner.waitFor(() -> true, 0);
        ArrayList items = SettingsHolder.getCachedItems();
        assertEquals(2, items.size());
        assertEquals(1000, ((MediaSource) items.get(0)).getDuration());
        assertEquals(2000, ((MediaSource) items.get(1)).getDuration());
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        Context app = RuntimeEnvironment.getApplication();
        // WorkPaths keeps the first folder it was given for the whole run, possibly an earlier test's.
        for (File root : new File[]{app.getFilesDir(), app.getExternalFilesDir(null), app.getCacheDir(),
                new File(WorkPaths.videoTrimPath(app))}) {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root.toPath())) {
                files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
            } catch (Exception e) {
                continue;
            }
            for (Path file : files) {
                if (source.equals(DataSource.toDataSource(app, Uri.fromFile(file.toFile())))
                        || source.equals(DataSource.toDataSource(app, Uri.parse(file.toString())))) {
                    try {
                        double seconds = Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries",
                                "format=duration", "-of", "csv=p=0", file.toString()).trim());
                        return new ShadowMediaPlayer.MediaInfo((int) Math.round(seconds * 1000), 0);
                    } catch (Exception e) {
                        throw new IllegalArgumentException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no such file");
    }
}
