/*
 * Exercises the pictures setup screen through its UI. A source sheet leads to a chooser wrapping a
 * multi-select GET_CONTENT, and a ClipData of three PNG uris is fed back as its result. The test
 * then reads the ImageData list from SettingsHolder's pending items, along with the total-time
 * text. Row buttons and the drag adapter mutate that same list. Next, after a confirm dialog,
 * leaves one frame per image in SettingsHolder's recent items and the frame size in EditorConfig,
 * while an empty list yields the refusal message instead.
 */
package com.obletix.videogifmeme;

import static com.obletix.videogifmeme.TestFiles.png;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wonshinhyo.dragrecyclerview.DragRecyclerView;

import app.color.store.EditorConfig;
import app.color.store.ImageData;
import app.color.store.ImageMeta;
import app.editor.SettingsHolder;
import app.editor.WorkPaths;
import app.util.AppUtils;
import app.util.LicenseChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * The picture screen: three PNGs come back from the gallery as a multi-selection, are copied into the temp
 * images folder and listed (and reordered); the total time is the sum of their durations and follows duration edits and
 * removals; Next exports one frame per image with its time range for the caption screen. Next on an empty
 * list is refused with the screen's message.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesSetupActivityTest {
    private final AppRunner runner = new AppRunner();

    @Before
    public void setUp() {
        // Called before any TestFiles.uriFor uri is handed to a screen.
        TestFiles.register();
        LicenseChecker.setChecked(true);
    }

    @After
    public void tearDown() {
        LicenseChecker.setChecked(false);
    }

    private Activity open() throws Exception {
        // An explicit intent by package and class name. runner.start returns the created activity.
        Intent intent = new Intent().setClassName("com.obletix.videogifmeme", ImagesSetupActivity.class.getName());
        return runner.start(intent);
    }

    private static String total(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textTotalTime)).getText().toString();
    }

    @Test
    public void galleryImagesAreListedWithTheirDurationsSummed() throws Exception {
        File dir = Files.createTempDirectory("pics").toFile();
        // Landscape, portrait and square pictures in distinct colours, so each copy can be matched
        // to its source by size.
        File[] pics = {png(dir, "a.png", 64, 48, Color.RED), png(dir, "b.png", 48, 64, Color.GREEN),
                png(dir, "c.png", 32, 32, Color.BLUE)};
        Activity activity = open();

        // Add image → gallery row of the source sheet → the multi-pick chooser.
        activity.findViewById(R.id.buttonAddImage).performClick();
        runner.settle();
        // Takes the first fragment as the source sheet, which holds while it is the only fragment
        // shown.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        sheet.getView().findViewById(R.id.firstChoiceRow).performClick();
        runner.settle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser carries the real request in EXTRA_INTENT. That request must be GET_CONTENT
        // with multiple selection allowed.
        Intent chooser = pick.intent;
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertTrue(get.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Intent result = new Intent();
        // newRawUri makes the first item and addItem the other two, which is the shape a
        // multi-selection result has.
        ClipData clip = ClipData.newRawUri("images", TestFiles.uriFor(pics[0]));
        clip.addItem(new ClipData.Item(TestFiles.uriFor(pics[1])));
        clip.addItem(new ClipData.Item(TestFiles.uriFor(pics[2])));
        result.setClipData(clip);
        // The result is delivered against the chooser intent, the one that was started for a
        // result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
        runner.settle();

        ArrayList list = SettingsHolder.getPendingItems();
        assertEquals(3, list.size());
        RecyclerView rows = activity.findViewById(R.id.recyclerImages);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Each picture must be copied into the temp images folder with the same byte length, and
        // its title must end with the source file name without ".png".
        File folder = WorkPaths.tempImagesFolder(activity);
        for (int i = 0; i < 3; i++) {
            ImageData image = (ImageData) list.get(i);
            File copy = new File(image.sourceUri.getPath());
            assertEquals(folder, copy.getParentFile());
            assertEquals(pics[i].length(), copy.length());
            assertTrue(image.getTitle().endsWith(pics[i].getName().replace(".png", "")));
        }
        // With the default 1500 ms per picture, three pictures total 4500 ms.
        assertEquals(AppUtils.formatMillisAsSeconds(3 * 1500), total(activity));

        // One step longer for the first image, then the last one removed.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // The plus button adds one 100 ms step, so 1500 becomes 1600 and the total becomes 4600.
        rows.getChildAt(0).findViewById(R.id.buttonDurationPlus).performClick();
        assertEquals(1600, ((ImageData) list.get(0)).totalDurationMs);
        assertEquals(AppUtils.formatMillisAsSeconds(1600 + 1500 + 1500), total(activity));
        // Removing the third row leaves 1600 + 1500 = 3100.
        rows.getChildAt(2).findViewById(R.id.buttonRemoveImage).performClick();
        runner.settle();
        assertEquals(2, list.size());
        assertEquals(AppUtils.formatMillisAsSeconds(1600 + 1500), total(activity));

        // A drag of the first row below the second (the move the list's touch helper reports).
        ((DragRecyclerView.DragAdapter) rows.getAdapter()).onItemMove(0, 1);
        assertEquals(1500, ((ImageData) list.get(0)).totalDurationMs);

        // Next → start options OK → one JPEG frame per image with its time range → the caption screen.
        activity.findViewById(R.id.buttonNext).performClick();
        ((AlertDialog) AppRunner.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        // runner.started records the intents the app starts. The first is the caption screen.
        assertEquals("com.obletix.videogifmeme.ImagesCaptionActivity", runner.started.get(0).getComponent().getClassName());
        ArrayList frames = SettingsHolder.getRecentItems();
        assertEquals(2, frames.size());
        ImageMeta first = (ImageMeta) frames.get(0);
        ImageMeta second = (ImageMeta) frames.get(1);
        // width and height hold each frame's time range in ms. The 1500 ms picture spans 0 to
        // 1499, and the 1600 ms picture runs from 1500 to the 3100 total.
        assertEquals(0, first.width);
        assertEquals(1499, first.height);
        assertEquals(1500, second.width);
        assertEquals(3100, second.height);
        // startFrame holds the summed length, 1500 + 1600.
        assertEquals(3100, EditorConfig.getInstance(false).startFrame);
        // inJustDecodeBounds reads only the dimensions, which must match the size stored in
        // EditorConfig.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(second.path, size);
        assertEquals(EditorConfig.getInstance(false).originalWidth, size.outWidth);
        assertEquals(EditorConfig.getInstance(false).originalHeight, size.outHeight);
    }

    @Test
    public void nextOnAnEmptyListIsRefused() throws Exception {
        Activity activity = open();
        // On an empty list, Next must show the noImagesMessage dialog and start no screen.
        activity.findViewById(R.id.buttonNext).performClick();
        runner.settle();
        assertEquals(activity.getString(R.string.noImagesMessage), AppRunner.message(AppRunner.latestDialog()).toString());
        assertTrue(runner.started.isEmpty());
    }
}
