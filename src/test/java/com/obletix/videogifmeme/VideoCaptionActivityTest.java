/*
 * Drives the caption editor through its controls on a 2 s, 320x240 clip: adding and typing
 * captions, undo, the colour, text, border and time dialogs, locking a caption into a sticker, the
 * style switch, the sticker and main-menu buttons, dragging the range bar, and Next. Each test
 * opens the screen with open or openWithOneCaption and acts on real views and dialogs. idle drains
 * the main looper, and waitFor polls where results arrive later. The checks read the panel's
 * captions and stickers, the intents the screen starts, or the shared EditorConfig. setUp makes a
 * fresh clip for every test, and tearDown clears the licence flag.
 */
package com.obletix.videogifmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.color.store.EditorConfig;
import app.color.store.Layer;
import app.color.store.Offset;
import app.color.store.OverlayElement;
import app.editor.WorkPaths;
import app.util.LicenseChecker;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.google.android.material.tabs.TabLayout;
import com.obletix.colorpick.ui.ColorPickActivity;
import com.warkiz.widget.IndicatorSeekBar;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The caption editor on a short video made by ffmpeg, with EditorConfig as the trim screen leaves
 * it. Preview frames come from the machine's ffmpeg through the app's runner; Robolectric's
 * MediaPlayer decodes nothing, so it is told the clip's duration.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptionActivityTest {
    /**
     * Recreated in a new temporary folder before every test by setUp.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("captions").toFile();
        clip = TestFiles.trimmedClip(dir, "testsrc=size=320x240:rate=25");
    }

    @After
    public void tearDown() {
        LicenseChecker.setChecked(false);
    }

    private VideoCaptionActivity open() throws Exception {
        // The clip path goes in under "EXTRA_FILEPATH", the same key the render and restart
        // intents are checked to carry.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoCaptionActivity.class)
                .putExtra("EXTRA_FILEPATH", clip.getAbsolutePath());
        // setup takes the activity through create, start and resume before the first frame is
        // awaited.
        VideoCaptionActivity screen = Robolectric.buildActivity(VideoCaptionActivity.class, intent).setup().get();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        // The first frame comes from ffmpeg; editing opens 300 ms after it is shown.
        waitFor(() -> panel.getBitmapDimensions() != null && panel.getBitmapDimensions().getX() > 0);
        // 400 ms gives a 100 ms margin over the delay noted above before the looper is drained.
        Thread.sleep(400);
        idle();
        return screen;
    }

    /** The caption text thread polls once a second, so the panel is waited for, not settled. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // One shared limit of 15000 ms for every wait in this class.
        AppRunner.waitFor(condition, 15000);
    }

    private static void idle() {
        // Runs every main-looper task that is due now, including dialog and fragment work posted
        // by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(VideoCaptionActivity screen, String text) {
        // The text is set straight on the caption box. The panel only sees it when its polling
        // thread next reads the box, so every caller follows type with waitFor.
        EditText edit = screen.findViewById(R.id.editCaption);
        edit.requestFocus();
        edit.setText(text);
    }

    @Test
    public void twoCaptionsWithTextUndoAndNextOpensTheRenderScreen() throws Exception {
        VideoCaptionActivity screen = open();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);

        // Each add click creates a new caption, and the next type call fills that newest one:
        // index 0 gets "top text", then index 1 gets "bottom".
        screen.findViewById(R.id.buttonAddCaption).performClick();
        type(screen, "top text");
        waitFor(() -> panel.getCaptionArray().size() == 1 && panel.getCaption(0).text.equals("top text"));
        screen.findViewById(R.id.buttonAddCaption).performClick();
        type(screen, "bottom");
        waitFor(() -> panel.getCaptionArray().size() == 2 && panel.getCaption(1).text.equals("bottom"));
        // Typing again changes caption 1 rather than adding one, so the box stays bound to the
        // newest caption.
        type(screen, "bottom text");
        waitFor(() -> panel.getCaption(1).text.equals("bottom text"));

        // Undo goes back one saved state: the second caption's earlier text.
        shadowOf(screen).clickMenuItem(R.id.menuUndo);
        // After undo the second caption reads "bottom" again, one saved state back from "bottom
        // text".
        idle();
        assertEquals("bottom", panel.getCaption(1).text);

        screen.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent render = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.obletix.videogifmeme.VideoRenderActivity", render.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), render.getStringExtra("EXTRA_FILEPATH"));
        EditorConfig state = EditorConfig.getInstance(false);
        // The undo stack keeps two entries, and its first one is the "top text" caption.
        assertEquals(2, state.undoStack.size());
        assertEquals("top text", ((OverlayElement) state.undoStack.get(0)).text);
        // 2000 equals the 2000 ms duration that trimmedClip gives Robolectric's MediaPlayer.
        assertEquals(2000, state.startFrame);
    }

    private VideoCaptionActivity openWithOneCaption() throws Exception {
        // Returns with a single caption, "meme", at index 0, which the later dialogs act on.
        VideoCaptionActivity screen = open();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        screen.findViewById(R.id.buttonAddCaption).performClick();
        type(screen, "meme");
        waitFor(() -> panel.getCaptionArray().size() == 1 && panel.getCaption(0).text.equals("meme"));
        return screen;
    }

    private static Dialog dialogOf(VideoCaptionActivity screen) {
        // Drained first so the fragment transaction started by the click has run and the fragment
        // can be found.
        idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        // Fails with a clear assertion when no fragment is tagged "dialog", instead of a null
        // pointer on getDialog.
        assertNotNull(fragment);
        return fragment.getDialog();
    }

    @Test
    public void colourDialogSetsTheSelectedCaptionsOutlineAndText() throws Exception {
        VideoCaptionActivity screen = openWithOneCaption();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);

        screen.findViewById(R.id.buttonColor).performClick();
        Dialog dialog = dialogOf(screen);
        // First page: the letters' colour, picked on the drag picker; the second tab is the outline.
        TabLayout tabs = dialog.findViewById(R.id.tabs_colors);
        assertEquals("Text", tabs.getTabAt(0).getText().toString());
        assertEquals("Outline", tabs.getTabAt(1).getText().toString());
        ColorPickerView picker = dialog.findViewById(R.id.color_picker_view);
        // Passing true makes the picker notify its listener, as a drag by the user would.
        picker.setColor(Color.RED, true);
        ViewPager pager = dialog.findViewById(R.id.pager_colors);
        // The pager moves to page 1 and the looper is drained so that page's views exist before
        // getChildAt(1) is read.
        pager.setCurrentItem(1);
        idle();
        ColorPickerView textPicker = (ColorPickerView) pager.getChildAt(1).findViewById(R.id.color_picker_view);
        textPicker.setColor(Color.BLUE, true);
        dialog.findViewById(R.id.button_apply).performClick();
        idle();

        // The first page's pick, red, ends up in highlightColor and the second page's pick, blue,
        // in textColor. The asserts tie page order to these two fields, not to the tab labels.
        assertEquals(Color.RED, panel.getCaption(0).highlightColor);
        assertEquals(Color.BLUE, panel.getCaption(0).textColor);
    }

    @Test
    public void textSettingsSetUpperCaseAndSizeOfTheSelectedCaption() throws Exception {
        VideoCaptionActivity screen = openWithOneCaption();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);

        screen.findViewById(R.id.buttonTextSettings).performClick();
        Dialog dialog = dialogOf(screen);
        dialog.findViewById(R.id.upperCaseOnButton).performClick();
        ((IndicatorSeekBar) dialog.findViewById(R.id.strokeSeekBar)).setProgress(6);
        // Apply sends the upper-case choice and the stroke bar's value of 6 to the selected
        // caption. That value is read back as maxLines.
        dialog.findViewById(R.id.applyButton).performClick();
        idle();

        OverlayElement caption = panel.getCaption(0);
        assertTrue(caption.visible);
        assertEquals(6, caption.maxLines);
        // The panel lays the text out when it draws.
        panel.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        // "meme" typed in lower case comes out as "MEME" once upper case is on and the panel has
        // laid the text out.
        assertEquals("MEME", caption.effect.lines.get(0));
    }

    /** Taps a time label and sets seconds and hundredths in the time picker. */
    private static void setTime(VideoCaptionActivity screen, int label, int seconds, int hundredths) {
        // Each call confirms minutes 0, the given seconds and hundredths, so seconds × 1000 +
        // hundredths × 10 gives the time in ms, e.g. 1 and 50 give 1500.
        screen.findViewById(label).performClick();
        idle();
        // The time picker is a plain AlertDialog, not a fragment, so it is read as the latest
        // dialog.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.minutePicker)).setValue(0);
        ((NumberPicker) picker.findViewById(R.id.secondPicker)).setValue(seconds);
        ((NumberPicker) picker.findViewById(R.id.centisecondPicker)).setValue(hundredths);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int frameCount(VideoCaptionActivity screen) {
        // Counts the files in the caption thumbnail folder; list() returns null when the folder
        // does not exist yet, which counts as 0.
        String[] names = new File(WorkPaths.videoCaptionThumbsPath(screen)).list();
        return names == null ? 0 : names.length;
    }

    @Test
    public void timePickerSetsTheCaptionsRangeAndShowsTheFrameThere() throws Exception {
        VideoCaptionActivity screen = openWithOneCaption();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        int frames = frameCount(screen);

        setTime(screen, R.id.textStartTime, 0, 50);
        // A new file in the thumbnail folder after setting the start time is the frame extracted
        // at 500 ms.
        waitFor(() -> frameCount(screen) > frames);
        setTime(screen, R.id.textEndTime, 1, 50);
        // Times past the clip's end are clamped to its duration.
        setTime(screen, R.id.textStartTime, 3, 0);

        // The trace is start 500, then end 1500, then start asked for 3000. The asserts expect
        // start 1500, the end set just before, so the start is kept no later than the end.
        Offset timing = panel.getCaption(0).padding;
        assertEquals(1500, timing.start);
        assertEquals(1500, timing.end);
        // Labels show seconds with two decimals and an "s" suffix.
        assertEquals("1.50s", ((TextView) screen.findViewById(R.id.textStartTime)).getText().toString());
        assertEquals("1.50s", ((TextView) screen.findViewById(R.id.textEndTime)).getText().toString());
    }

    @Test
    public void borderSettingsAddPaddingAndThePanelLaysOutAgain() throws Exception {
        VideoCaptionActivity screen = openWithOneCaption();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        // Drawn once first so the export bitmap exists and its height can serve as the baseline.
        panel.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        int height = panel.getBitmapForExport().getHeight();

        shadowOf(screen).clickMenuItem(R.id.menuBorder);
        Dialog dialog = dialogOf(screen);
        ((Spinner) dialog.findViewById(R.id.topSpinner)).setSelection(10);
        // okLayout confirms the dialog. Spinner index 10 is read back as zoomLevel 10 in
        // EditorConfig.
        dialog.findViewById(R.id.okLayout).performClick();
        idle();
        panel.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));

        EditorConfig state = EditorConfig.getInstance(false);
        assertEquals(10, state.zoomLevel);
        // The exported composite now has the top border.
        assertTrue(panel.getBitmapForExport().getHeight() > height);
    }

    @Test
    public void pickFromImageOpensTheColourPickerAndItsResultColoursTheCaption() throws Exception {
        VideoCaptionActivity screen = openWithOneCaption();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);

        screen.findViewById(R.id.buttonColor).performClick();
        Dialog dialog = dialogOf(screen);
        dialog.findViewById(R.id.row_pick_color).performClick();
        // Polled, because a preview frame is written to disk before the picker is started for a
        // result.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ColorPickActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The editor expects the picked colour under request code 2001 and reads it from the
        // "RESULT_COLOR" extra.
        assertEquals(2001, pick.requestCode);
        Uri frame = pick.intent.getParcelableExtra("EXTRA_URI");
        // EXTRA_URI points at a frame file on disk, and its non-zero length shows the frame was
        // written before the launch.
        assertTrue(new File(frame.getPath()).length() > 0);

        // Delivers RESULT_OK with a green colour to the editor's result handling, as the picker
        // screen would on return.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT_COLOR", Color.GREEN));
        idle();
        // The picked colour is applied at once and the dialog closes.
        assertEquals(Color.GREEN, panel.getCaption(0).highlightColor);
    }

    @Test
    public void lockingACaptionTurnsItIntoAStickerThatNextHandsOn() throws Exception {
        VideoCaptionActivity screen = openWithOneCaption();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        // The panel is drawn before locking, and the caption's end is set to 1000 ms.
        panel.draw(new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)));
        setTime(screen, R.id.textEndTime, 1, 0);

        // Locking opens a menu, reset_row opens a confirmation, and its positive button turns the
        // caption into a sticker off the main thread, hence the wait.
        screen.findViewById(R.id.buttonLock).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.reset_row).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> panel.getStickerArray().size() == 1);

        // The caption is removed, and its 1000 ms end carries over to the sticker's
        // adjustments.end.
        assertEquals(0, panel.getCaptionArray().size());
        Layer sticker = panel.getStickerArray().get(0);
        assertEquals(1000, sticker.adjustments.end);

        screen.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // The locked caption reaches EditorConfig as one cached layer once Next is clicked.
        assertEquals(1, EditorConfig.getInstance(false).cachedLayers.size());
    }

    @Test
    public void styleSwitchRestartsTheEditorWithTheOtherTemplate() throws Exception {
        VideoCaptionActivity screen = open();
        // textTemplate1 opens a confirmation, and its ok_button restarts the editor with the same
        // clip path while finishing this instance.
        screen.findViewById(R.id.textTemplate1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_button).performClick();
        idle();

        Intent restart = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoCaptionActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(clip.getAbsolutePath(), restart.getStringExtra("EXTRA_FILEPATH"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stickerButtonsOpenTheStickerScreenAndMainMenuGoesBack() throws Exception {
        VideoCaptionActivity screen = open();
        // The sticker screen is started at once on click, so no wait is needed before reading the
        // intent.
        screen.findViewById(R.id.buttonSticker).performClick();
        assertEquals("com.obletix.sticker.ui.StickerActivity03",
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // Returning to main asks for confirmation; the positive button starts MainActivity02 and
        // finishes the editor.
        shadowOf(screen).clickMenuItem(R.id.menuReturnToMain);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity02.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void draggingTheRangeBarsEndThumbSetsTheCaptionsEnd() throws Exception {
        VideoCaptionActivity screen = openWithOneCaption();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        RangeSeekBar<?> bar = screen.findViewById(R.id.rangeSeekBar);
        // The bar is measured and laid out by hand at 400 px wide, since no window lays it out, so
        // touch x maps onto a known width.
        bar.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.UNSPECIFIED));
        bar.layout(0, 0, 400, bar.getMeasuredHeight());
        // The gesture presses at x 399 to grab the end thumb and releases at x 200. That is half
        // of 400 px, so about half of 2000 ms, near 1000; the assert allows 700 to 1300 around it.
        float y = bar.getMeasuredHeight() / 2f;

        // From the end thumb at the right edge to the middle of the bar.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 399, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 300, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 200, y, 0));
        idle();

        int end = panel.getCaption(0).padding.end;
        assertTrue("end " + end, end > 700 && end < 1300);
        // Only the end thumb moved, so the start stays 0.
        assertEquals(0, panel.getCaption(0).padding.start);
    }

    @Test
    public void textSettingsWithApplyToAllStyleEveryCaption() throws Exception {
        VideoCaptionActivity screen = openWithOneCaption();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        // The second caption becomes the selected one, so the text settings would change only it
        // without presetCheckBox.
        screen.findViewById(R.id.buttonAddCaption).performClick();
        type(screen, "second");
        waitFor(() -> panel.getCaptionArray().size() == 2 && panel.getCaption(1).text.equals("second"));

        screen.findViewById(R.id.buttonTextSettings).performClick();
        Dialog dialog = dialogOf(screen);
        ((IndicatorSeekBar) dialog.findViewById(R.id.spacingSeekBar)).setProgress(2);
        ((CompoundButton) dialog.findViewById(R.id.presetCheckBox)).setChecked(true);
        // With presetCheckBox ticked, the spacing bar's value of 2 reaches both captions' priority
        // field, including caption 0, which was not selected.
        dialog.findViewById(R.id.applyButton).performClick();
        idle();

        assertEquals(2, panel.getCaption(0).priority);
        assertEquals(2, panel.getCaption(1).priority);
    }
}
