/*
 * Checks caption presets end to end under Robolectric, using VideoCaptionActivity on a generated
 * clip and CaptionPresetActivityV2. The first test styles one caption through the colour and
 * text-settings dialogs and saves it under a name. It then applies the preset to a second caption
 * from the list page and edits it in the preset screen. The second test opens a built-in preset
 * and checks that saving writes nothing. Dialogs are found through the fragment tagged dialog, and
 * saved presets are reread from storage after a cache reset.
 */
package com.obletix.videogifmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import app.caption.CustomFontManager;
import app.color.store.ObjectRegistry;
import app.color.store.OverlayElement;
import app.dialog.PresetManager;
import app.editor.FontCache;
import app.editor.WorkPaths;
import app.preset.PresetEntry;
import app.util.LicenseChecker;

import com.github.danielnilsson9.colorpickerview.view.ColorPickerView;
import com.obletix.captionpresets.ui.CaptionPresetActivityV2;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Caption presets in the caption editor: a styled caption is saved as a preset, the preset is
 * listed and applied to another caption, then edited in CaptionPresetActivityV2 and stored.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptionPresetsTest {
    /**
     * A fresh clip for each test, made by TestFiles.trimmedClip from a lavfi test-pattern source
     * in a temporary folder.
     */
    private File clip;

    @Before
    public void setUp() throws Exception {
        File dir = Files.createTempDirectory("presets").toFile();
        clip = TestFiles.trimmedClip(dir, "testsrc=size=320x240:rate=25");
        // Static caches of presets and fonts; each test has a fresh app folder.
        PresetManager.resetCache();
        CustomFontManager.fonts = null;
        // The font cache is static as well and is cleared with the others.
        FontCache.reset();
    }

    @After
    public void tearDown() {
        // The license flag is static, so it is cleared after each test to keep it from carrying
        // into the next.
        LicenseChecker.setChecked(false);
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Every wait in this class fails after 15 s.
        AppRunner.waitFor(condition, 15000);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialogOf(VideoCaptionActivity screen) {
        // Idles first so a dialog started by the click is attached before the fragment is looked
        // up by its tag.
        idle();
        DialogFragment fragment = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(fragment);
        return fragment.getDialog();
    }

    private static void addCaption(VideoCaptionActivity screen, String text) throws Exception {
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        // The count before the click is the index the new caption will have.
        int count = panel.getCaptionArray().size();
        screen.findViewById(R.id.buttonAddCaption).performClick();
        EditText edit = screen.findViewById(R.id.editCaption);
        edit.requestFocus();
        edit.setText(text);
        // The wait holds until the panel has one more caption and that caption's text matches.
        waitFor(() -> panel.getCaptionArray().size() == count + 1 && panel.getCaption(count).text.equals(text));
    }

    private static int positionOf(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((PresetEntry) adapter.getItem(i)).name)) {
                return i;
            }
        }
        // Fails instead of returning -1, so a missing preset stops the test here.
        throw new AssertionError("no preset " + name);
    }

    private static PresetEntry stored(String name) {
        // Clears the cache so the preset is read from storage, not from the in-memory list the
        // screens changed.
        PresetManager.resetCache();
        for (Object o : PresetManager.getPresets(RuntimeEnvironment.getApplication())) {
            if (name.equals(((PresetEntry) o).name)) {
                return (PresetEntry) o;
            }
        }
        throw new AssertionError("no stored preset " + name);
    }

    @Test
    public void aSavedPresetIsListedAppliedToAnotherCaptionAndEditedInThePresetScreen() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), VideoCaptionActivity.class)
                .putExtra("EXTRA_FILEPATH", clip.getAbsolutePath());
        VideoCaptionActivity screen = Robolectric.buildActivity(VideoCaptionActivity.class, start).setup().get();
        CaptionPanel panel = screen.findViewById(R.id.captionPanel);
        // Waits until the panel knows the frame width, then sleeps 400 ms and idles before the
        // first caption is added.
        waitFor(() -> panel.getBitmapDimensions() != null && panel.getBitmapDimensions().getX() > 0);
        Thread.sleep(400);
        idle();

        // Style the first caption: colours, then size and font, and save that as a preset.
        addCaption(screen, "styled");
        screen.findViewById(R.id.buttonColor).performClick();
        Dialog colours = dialogOf(screen);
        ((ColorPickerView) colours.findViewById(R.id.color_picker_view)).setColor(Color.RED, true);
        // Apply takes the picked red into the caption; it is asserted later as highlightColor.
        colours.findViewById(R.id.button_apply).performClick();
        idle();

        screen.findViewById(R.id.buttonTextSettings).performClick();
        Dialog settings = dialogOf(screen);
        ((IndicatorSeekBar) settings.findViewById(R.id.strokeSeekBar)).setProgress(7);
        ((Spinner) settings.findViewById(R.id.fontSpinner)).setSelection(2);
        settings.findViewById(R.id.savePresetButton).performClick();
        idle();
        // Saving opens a name prompt, which is the latest dialog shown; it is named Mine and
        // confirmed with the positive button.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.editInput)).setText("Mine");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Apply writes the settings into the selected first caption.
        settings.findViewById(R.id.applyButton).performClick();
        idle();
        OverlayElement first = panel.getCaption(0);
        assertEquals(7, first.maxLines);
        assertEquals(2, first.gravity);

        // The second caption is selected; the preset is picked from the list page and applied.
        addCaption(screen, "plain");
        screen.findViewById(R.id.buttonTextSettings).performClick();
        settings = dialogOf(screen);
        ((ViewPager) settings.findViewById(R.id.settingsViewPager)).setCurrentItem(1);
        idle();
        ListView list = settings.findViewById(android.R.id.list);
        int position = positionOf(list.getAdapter(), "Mine");
        // Clicking the row with a null view picks the preset by its position.
        list.performItemClick(null, position, 0);
        settings.findViewById(R.id.applyButton).performClick();
        idle();

        OverlayElement second = panel.getCaption(1);
        // Every styled field of the second caption equals the first's, which shows the whole saved
        // style was applied.
        assertEquals(first.maxLines, second.maxLines);
        assertEquals(first.scalePercent, second.scalePercent, 0.01f);
        assertEquals(first.gravity, second.gravity);
        assertEquals(first.highlightColor, second.highlightColor);
        assertEquals(first.textColor, second.textColor);
        assertEquals(Color.RED, second.highlightColor);

        // The edit button of the row opens the preset screen on it.
        screen.findViewById(R.id.buttonTextSettings).performClick();
        settings = dialogOf(screen);
        ((ViewPager) settings.findViewById(R.id.settingsViewPager)).setCurrentItem(1);
        idle();
        list = settings.findViewById(android.R.id.list);
        // The row view is built directly from the adapter so its edit button can be clicked. The
        // recorded intent is then used to build CaptionPresetActivityV2.
        list.getAdapter().getView(positionOf(list.getAdapter(), "Mine"), null, list)
                .findViewById(R.id.presetEditButton).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(CaptionPresetActivityV2.class.getName(), edit.getComponent().getClassName());

        CaptionPresetActivityV2 editor = Robolectric.buildActivity(CaptionPresetActivityV2.class, edit).setup().get();
        // The size bar opens at the saved 7. After it is set to 3 and aligned right, the stored
        // preset has maxLines 3 and alignment 2, while gravity and highlight keep their saved
        // values.
        assertEquals(7, ((IndicatorSeekBar) editor.findViewById(R.id.presetSizeBar)).getProgress());
        ((IndicatorSeekBar) editor.findViewById(R.id.presetSizeBar)).setProgress(3);
        editor.findViewById(R.id.presetAlignRight).performClick();
        editor.findViewById(R.id.presetSaveButton).performClick();
        idle();

        assertEquals(editor.getString(R.string.presetSaved), ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        OverlayElement saved = stored("Mine").getElement();
        assertEquals(3, saved.maxLines);
        assertEquals(2, saved.alignment);
        assertEquals(2, saved.gravity);
        assertEquals(Color.RED, saved.highlightColor);
    }

    @Test
    public void aBuiltInPresetOpensReadOnlyAndSaveWritesNothing() throws Exception {
        // The first listed preset is a built-in one.
        PresetEntry builtin = (PresetEntry) PresetManager.getPresets(RuntimeEnvironment.getApplication()).get(0);
        assertTrue(builtin.builtin);
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), CaptionPresetActivityV2.class)
                .putExtra("presetExchangeId", ObjectRegistry.putEntry(builtin));
        // A rotation recreates the screen, which still shows the same preset.
        CaptionPresetActivityV2 editor = Robolectric.buildActivity(CaptionPresetActivityV2.class, edit).setup().recreate().get();
        // The presetInfo title marks the read-only view.
        assertEquals(editor.getString(R.string.presetInfo), editor.getSupportActionBar().getTitle().toString());

        editor.findViewById(R.id.presetSaveButton).performClick();
        idle();

        assertTrue(editor.isFinishing());
        // The presets folder stays empty: saving a built-in preset finishes the screen without
        // writing a file.
        assertEquals(0, WorkPaths.captionPresetsFolder(editor).list().length);
    }
}
