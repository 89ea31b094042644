/*
 * Tests the sticker screens on real bitmaps with native graphics: asset packs drawn from SVG,
 * picking a pack sticker, listing, sharing, deleting and editing custom stickers, the cropper, and
 * the eraser panel with the magic wand and auto-remove. The screens pass results through static
 * fields (StickerUtils.currentSticker, StickerImage.STICKER_DIR, ResultFlags.resultReady and
 * CropResult.callback), so setUp resets each one before every test, and the assertions read them
 * afterwards. AppRunner starts activities and settles their queued work, while lists and the panel
 * are measured and laid out by hand so view holders and sizes exist. The last test chains gallery
 * pick, crop, eraser and save into the custom stickers.
 */
package com.obletix.sticker.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.IdResources;
import app.editor.WorkPaths;
import app.pending.Sticker;
import app.pending.StickerImage;
import app.pending.StickerItem;
import app.pending.StickerPack;
import app.pending.StickerUtils;
import app.sticker.StickerListFragment;
import app.sticker.StickerPageFragment;
import app.stickerdata.StickerManager;
import app.stickerdata.StickerPackRegistry;
import app.util.LicenseChecker;

import com.obletix.videogifmeme.AppRunner;
import com.obletix.view.ImageEraserPanel3;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import crop.CropResult;
import result.ResultFlags;

/**
 * The sticker screens: packs from assets stickersV2/, picking one for the caption editor, the
 * custom-sticker tab (list, delete), the cropper and the eraser that saves a custom sticker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerScreensTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Marks the start check as passed so the screens run as they do after the splash screen.
        LicenseChecker.setChecked(true);
        StickerImage.STICKER_DIR = null;
        StickerUtils.currentSticker = null;
        // shareCount starts at 1 here; the custom-sticker tests set it to 0 themselves before
        // starting the screen.
        StickerUtils.shareCount = 1;
        ResultFlags.resultReady = false;
        CropResult.callback = null;
    }

    /**
     * Writes a solid-colour PNG, creating missing parent folders, and returns the same file for
     * chaining.
     */
    private static File png(File file, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * First fragment of the given type among those the activity's fragment manager holds, or null
     * if none matches.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * Lays the list out at 1080x1600 so the RecyclerView binds view holders for visible positions;
     * it is called again after data changes so holders exist for the new items.
     */
    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    @Test
    public void packsListTheirStickersAndLoadAsBitmaps() {
        List<StickerPack> packs = StickerPackRegistry.getPacks(context);
        // Three packs: the first has no stickers, and the second is Basic with three SVG stickers.
        assertEquals(3, packs.size());
        assertEquals(0, packs.get(0).stickers.size());
        StickerPack basic = packs.get(1);
        assertEquals("Basic", basic.name);
        assertEquals(3, basic.stickers.size());
        assertTrue(basic.containsSticker("circle.svg"));
        // Expected colour at (32,40) for each sticker in list order, checked alongside a
        // transparent pixel at (1,1).
        int[] centres = {0xFFE53935, 0xFF1E88E5, 0xFF43A047};
        for (int i = 0; i < 3; i++) {
            Sticker sticker = (Sticker) basic.stickers.get(i);
            assertTrue(sticker.isSvg);
            // Rendered 64 pixels wide, the size the pixel positions below are chosen for.
            Bitmap bitmap = sticker.getBitmap(context, 64);
            assertNotNull(sticker.fileName, bitmap);
            assertEquals(64, bitmap.getWidth());
            assertEquals(centres[i], bitmap.getPixel(32, 40));
            assertEquals(0, Color.alpha(bitmap.getPixel(1, 1)));
        }
    }

    @Test
    public void tappingAPackStickerHandsItToTheEditorAndCloses() throws Exception {
        AppRunner runner = new AppRunner();
        StickerActivity03 activity = (StickerActivity03) runner.start(new Intent(context, StickerActivity03.class));
        StickerPageFragment page = fragment(activity, StickerPageFragment.class);
        assertNotNull(page);
        RecyclerView list = layout(page.getView().findViewById(IdResources.recyclerView));
        runner.settle();
        // The page fills its list 50 ms after loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Laid out again after the delayed fill so holders exist for the new items.
        layout(list);
        // Three stickers plus one row of six padding cells.
        assertEquals(9, list.getAdapter().getItemCount());
        // Position 2 is the third sticker, triangle.svg; tapping it stores it in
        // StickerUtils.currentSticker and finishes the screen.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertNotNull(StickerUtils.currentSticker);
        assertEquals("basic", StickerUtils.currentSticker.packName);
        assertEquals("triangle.svg", StickerUtils.currentSticker.fileName);
        assertTrue(activity.isFinishing());
        // The paid build runs no ad unlock; the ad stand-in never completes one either.
        assertFalse(StickerPackRegistry.isUnlocked());
    }

    @Test
    public void customTabListsSavedStickersAndDeletesTheCheckedOne() throws Exception {
        File folder = WorkPaths.customStickersFolder(context);
        File keep = png(new File(folder, "keep.png"), 40, 40, Color.RED);
        File gone = png(new File(folder, "gone.png"), 40, 40, Color.BLUE);
        // Modified five seconds later, so it sorts as newest and sits at position 0.
        gone.setLastModified(System.currentTimeMillis() + 5000);
        StickerUtils.shareCount = 0;

        AppRunner runner = new AppRunner();
        StickerActivity03 activity = (StickerActivity03) runner.start(new Intent(context, StickerActivity03.class));
        StickerListFragment custom = fragment(activity, StickerListFragment.class);
        RecyclerView list = layout(custom.getView().findViewById(IdResources.recyclerView));
        runner.settle();
        layout(list);
        // Two saved stickers plus four padding cells.
        assertEquals(2 + 4, list.getAdapter().getItemCount());

        // Both checked: shared together.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(IdResources.checkIcon).performClick();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(IdResources.checkIcon).performClick();
        custom.getView().findViewById(IdResources.sendButton).performClick();
        runner.settle();
        // With both checked, the chooser wraps ACTION_SEND_MULTIPLE carrying two streams.
        Intent many = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, many.getAction());
        assertEquals(2, many.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Unchecks position 1 so only "gone", at position 0, stays checked for the delete.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(IdResources.checkIcon).performClick();

        // Newest first: "gone" is at 0. With it checked, delete and confirm.
        custom.getView().findViewById(IdResources.deleteButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message counts the checked stickers, here 1.
        assertEquals("Delete 1 stickers?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        assertFalse(gone.exists());
        assertTrue(keep.exists());
        // One sticker is left, with the same four padding cells.
        assertEquals(1 + 4, list.getAdapter().getItemCount());

        // A new StickerManager must also list only keep.png.
        ArrayList all = new StickerManager(context).getAll();
        assertEquals(1, all.size());
        assertEquals("keep.png", ((StickerItem) all.get(0)).image.stickerName);

        // Checked alone, it can be shared (one file through the share sheet) or edited.
        layout(list);
        // After the delete, "keep" has moved to position 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(IdResources.checkIcon).performClick();
        custom.getView().findViewById(IdResources.sendButton).performClick();
        runner.settle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Sending a single sticker leaves a copy named keep.png in the videomemes folder.
        assertTrue(new File(WorkPaths.videomemesFolder(context), "keep.png").exists());
        // The button with id shareButton opens the eraser on the checked sticker, passing its path
        // as IMAGE_PATH.
        custom.getView().findViewById(IdResources.shareButton).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerEraserActivity04.class.getName(), edit.getComponent().getClassName());
        assertEquals(keep.getAbsolutePath(), edit.getStringExtra("IMAGE_PATH"));

        // Tapping the sticker that is left returns it to the editor.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The pick is handed back through StickerImage.STICKER_DIR as the sticker's full path.
        assertEquals(keep.getAbsolutePath(), StickerImage.STICKER_DIR);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cropperCutsTheAskedRectangleOrOval() throws Exception {
        File source = png(new File(context.getCacheDir(), "src.png"), 200, 100, Color.GREEN);
        // One-element arrays let the callback lambda store values that the test reads afterwards.
        final Uri[] result = new Uri[1];
        final boolean[] oval = new boolean[1];
        CropResult.callback = (uri, round) -> { result[0] = uri; oval[0] = round; };

        // A rectangle with PNG output; PNG keeps the transparency that the oval case checks.
        Intent intent = CropImage.activity(Uri.fromFile(source))
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setOutputCompressFormat(Bitmap.CompressFormat.PNG).getIntent(context);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        // Rect(10,20,70,60) on the 200x100 source gives the 60x40 output checked below.
        crop.getCropImageView().setCropRect(new Rect(10, 20, 70, 60));
        // cropAndFinish writes the file and calls CropResult.callback with its Uri and whether the
        // shape was round.
        crop.cropAndFinish();
        assertTrue(crop.isFinishing());
        assertNotNull(result[0]);
        assertFalse(oval[0]);
        Bitmap out = BitmapFactory.decodeFile(result[0].getPath());
        assertEquals(60, out.getWidth());
        assertEquals(40, out.getHeight());
        assertEquals(Color.GREEN, out.getPixel(0, 0));

        // Same Intent, but the shape is switched to OVAL on the view, which must reach the
        // callback as true.
        crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();
        crop.getCropImageView().setCropRect(new Rect(0, 0, 100, 100));
        crop.getCropImageView().setCropShape(CropImageView.CropShape.OVAL);
        crop.cropAndFinish();
        assertTrue(oval[0]);
        out = BitmapFactory.decodeFile(result[0].getPath());
        // The 100x100 oval leaves the corner near (2,2) transparent while the centre keeps the
        // source colour.
        assertEquals(0, Color.alpha(out.getPixel(2, 2)));
        assertEquals(Color.GREEN, out.getPixel(50, 50));
    }

    /**
     * Builds one event with equal down and event times, sends it straight to dispatchTouchEvent,
     * and recycles it since obtain takes from a pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void eraserErasesWhereTouchedAndSavesACustomSticker() throws Exception {
        File image = png(new File(context.getCacheDir(), "cropped.png"), 200, 200, Color.BLUE);
        Intent intent = new Intent(context, StickerEraserActivity04.class).putExtra("IMAGE_PATH", image.getPath());
        AppRunner runner = new AppRunner();
        StickerEraserActivity04 activity = (StickerEraserActivity04) runner.start(intent);
        ImageEraserPanel3 panel = activity.findViewById(IdResources.editorPanel);
        // Measured, laid out and drawn once at 400x400 so the panel knows its size before any
        // touch arrives.
        panel.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 400, 400);
        panel.draw(new android.graphics.Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
        runner.settle();

        // A drag across the top left; the brush sits above the finger by the offset slider.
        float offset = activity.getResources().getDisplayMetrics().density * panel.getDeleteOffsetYDp();
        touch(panel, MotionEvent.ACTION_DOWN, 20, 40 + offset);
        touch(panel, MotionEvent.ACTION_MOVE, 60, 40 + offset);
        touch(panel, MotionEvent.ACTION_MOVE, 100, 40 + offset);
        touch(panel, MotionEvent.ACTION_UP, 100, 40 + offset);
        // One down, move and up sequence counts as a single undoable action.
        assertEquals(1, panel.getActionCount());
        Bitmap erased = panel.getBitmapForExport();
        // The area of the stroke around bitmap point (30,20) turns transparent, while (100,180),
        // far below it, stays blue.
        assertEquals(0, Color.alpha(erased.getPixel(30, 20)));
        assertEquals(Color.BLUE, erased.getPixel(100, 180));

        // Saving writes the sticker, sets STICKER_DIR and resultReady, and finishes the screen.
        shadowOf(activity).clickMenuItem(IdResources.saveItem);
        runner.settle();
        assertTrue(ResultFlags.resultReady);
        assertTrue(activity.isFinishing());
        File saved = new File(StickerImage.STICKER_DIR);
        assertTrue(saved.exists());
        // Canonical paths, so links or relative parts in either path do not break the comparison.
        assertEquals(WorkPaths.customStickersFolder(context).getCanonicalPath(), saved.getParentFile().getCanonicalPath());
        Bitmap stored = BitmapFactory.decodeFile(saved.getPath());
        assertEquals(0, Color.alpha(stored.getPixel(30, 20)));
        ArrayList all = new StickerManager(context).getAll();
        assertEquals(1, all.size());
    }

    @Test
    public void magicWandClearsTheTouchedColourAndUndoBringsItBack() throws Exception {
        Bitmap two = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        two.eraseColor(Color.WHITE);
        // A red square covering 30 to 69 on white, so the corner and the centre differ in colour.
        for (int y = 30; y < 70; y++) for (int x = 30; x < 70; x++) two.setPixel(x, y, Color.RED);
        File image = new File(context.getCacheDir(), "wand.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            two.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppRunner runner = new AppRunner();
        StickerEraserActivity04 activity = (StickerEraserActivity04) runner.start(
                new Intent(context, StickerEraserActivity04.class).putExtra("IMAGE_PATH", image.getPath()));
        ImageEraserPanel3 panel = activity.findViewById(IdResources.editorPanel);
        panel.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        panel.layout(0, 0, 100, 100);
        panel.draw(new android.graphics.Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        // After tabTwo, a single touch at (5,5) clears the connected white area and leaves the red
        // square.
        activity.findViewById(IdResources.tabTwo).performClick();
        touch(panel, MotionEvent.ACTION_DOWN, 5, 5);
        runner.settle();
        Bitmap result = panel.getBitmapForExport();
        assertEquals(0, Color.alpha(result.getPixel(5, 5)));
        assertEquals(Color.RED, result.getPixel(50, 50));
        // Undo brings back the white that the wand removed.
        panel.undo();
        assertEquals(Color.WHITE, panel.getBitmapForExport().getPixel(5, 5));

        // Auto-remove clears the background by the corners' colour, as a new undoable step.
        activity.findViewById(IdResources.autoRemoveButton).performClick();
        runner.settle();
        result = panel.getBitmapForExport();
        assertEquals(0, Color.alpha(result.getPixel(95, 5)));
        assertEquals(Color.RED, result.getPixel(50, 50));
        // The undone wand step is replaced by auto-remove, so the action end index is 1.
        assertEquals(1, panel.getActionEndIndex());
    }

    @Test
    public void ownImageGoesThroughCropAndEraserIntoTheCustomStickers() throws Exception {
        // A 300x200 photo of one colour, so any pixel of the result shows whether the source
        // survived.
        File photo = png(new File(context.getCacheDir(), "photo.png"), 300, 200, Color.YELLOW);
        StickerUtils.shareCount = 0;
        AppRunner runner = new AppRunner();
        StickerActivity03 activity = (StickerActivity03) runner.start(new Intent(context, StickerActivity03.class));

        // Gallery from the image source sheet.
        activity.showImageSourceDialog();
        runner.settle();
        app.border.ui.ImportImageSheet sheet = fragment(activity, app.border.ui.ImportImageSheet.class);
        // The first choice row of ImportImageSheet starts a picker for a result.
        sheet.getView().findViewById(IdResources.firstChoiceRow).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The screen must send its gallery request with this code, which it routes the result by.
        assertEquals(714, pick.requestCode);
        // Answers with a file Uri of the photo, which the screen passes on to the cropper.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        runner.settle();

        // The cropper opens on the photo; the crop goes on to the eraser.
        CropImageActivity crop = (CropImageActivity) runner.front();
        // Rect(50,40,150,120) gives the 100x80 bitmap the eraser must load.
        crop.getCropImageView().setCropRect(new Rect(50, 40, 150, 120));
        crop.cropAndFinish();
        Intent eraserIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerEraserActivity04.class.getName(), eraserIntent.getComponent().getClassName());
        // IS_CIRCLE must be false for a rectangular crop; the default of true makes a missing
        // extra fail too.
        assertFalse(eraserIntent.getBooleanExtra("IS_CIRCLE", true));
        StickerEraserActivity04 eraser = (StickerEraserActivity04) runner.start(eraserIntent);
        runner.settle();
        ImageEraserPanel3 panel = eraser.findViewById(IdResources.editorPanel);
        assertEquals(100, panel.getBitmapForExport().getWidth());
        assertEquals(80, panel.getBitmapForExport().getHeight());

        shadowOf(eraser).clickMenuItem(IdResources.saveItem);
        runner.settle();
        assertNotNull(StickerImage.STICKER_DIR);

        // Back on the sticker screen the saved sticker closes it for the editor to pick up.
        activity.onResume();
        // The onResume call above is what finishes the screen once a saved sticker is waiting.
        assertTrue(activity.isFinishing());
        ArrayList all = new StickerManager(context).getAll();
        assertEquals(1, all.size());
        assertEquals(StickerImage.STICKER_DIR, ((StickerItem) all.get(0)).image.getPath());
        Bitmap stored = BitmapFactory.decodeFile(StickerImage.STICKER_DIR);
        assertEquals(100, stored.getWidth());
        // (50,40) lies inside the 100x80 sticker and keeps the photo's yellow, since nothing was
        // erased.
        assertEquals(Color.YELLOW, stored.getPixel(50, 40));
    }
}
