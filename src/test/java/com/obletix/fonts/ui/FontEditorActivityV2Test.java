/*
 * Tests the custom fonts screen on real files: the picker request is answered with a file Uri, and
 * the outcome is read from the toast, FontRegistry's name list, CustomFontManager and the custom
 * fonts folder. setUp clears the static font and preset caches and reloads FontRegistry, so every
 * test starts from the built-in names alone. Counts are compared before and after each step rather
 * than against fixed numbers, so the tests hold whatever the built-in list contains.
 */
package com.obletix.fonts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.caption.CustomFontManager;
import app.caption.FontRegistry;
import app.dialog.PresetManager;
import app.editor.FontCache;
import app.editor.WorkPaths;

import com.obletix.videogifmeme.R;
import com.obletix.videogifmeme.TestFiles;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The custom fonts screen: a font file copied from a machine font is added and shows in the font
 * list of the text settings, then removed; a file that is not a font is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class FontEditorActivityV2Test {
    private File dir;

    @Before
    public void setUp() throws Exception {
        dir = Files.createTempDirectory("fonts").toFile();
        TestFiles.register();
        // The font and preset lists are static caches; each test has a fresh app folder.
        CustomFontManager.fonts = null;
        PresetManager.resetCache();
        FontCache.reset();
        FontRegistry.ensureLoaded(RuntimeEnvironment.getApplication());
        // Reloading after the caches are cleared makes the name list reflect the fresh, empty
        // custom folder.
        FontRegistry.reload(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        // Runs queued main-thread work, such as the result handling and dialog callbacks, before
        // anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Add and answers the file picker with the given file. */
    private static void pick(FontEditorActivityV2 screen, File file) {
        screen.findViewById(R.id.addFontButton).performClick();
        // Add must start an ACTION_GET_CONTENT request; receiveResult then delivers the chosen Uri
        // to the screen's result handling as a real picker would.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(TestFiles.uriFor(file)));
        idle();
    }

    @Test
    public void aPickedFontIsAddedToTheFontListAndRemovedAgain() throws Exception {
        // The name is taken from the file name without its extension, so "My Font" is expected in
        // the list and as the stored file name.
        File font = new File(dir, "My Font.ttf");
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf"), font.toPath());
        FontEditorActivityV2 screen = Robolectric.buildActivity(FontEditorActivityV2.class).setup().get();
        // Counted after the screen has started so the baseline includes whatever it loads on
        // creation.
        int builtins = FontRegistry.getFontNames(screen).size();

        pick(screen, font);

        assertEquals(screen.getString(R.string.fontAdded), ShadowToast.getTextOfLatestToast());
        assertTrue(FontRegistry.getFontNames(screen).contains("My Font"));
        assertEquals(builtins + 1, FontRegistry.getFontNames(screen).size());
        assertTrue(new File(WorkPaths.customFontsFolder(screen), "My Font").exists());
        ListView list = screen.findViewById(R.id.fontList);
        // The screen's list holds custom fonts only, so one add gives one entry.
        assertEquals(1, list.getAdapter().getCount());

        // Tapping the font asks before deleting it.
        list.performItemClick(null, 0, 0);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles again so the deletion triggered by the positive button has finished before the
        // checks.
        idle();

        assertFalse(FontRegistry.getFontNames(screen).contains("My Font"));
        assertEquals(builtins, FontRegistry.getFontNames(screen).size());
        assertFalse(new File(WorkPaths.customFontsFolder(screen), "My Font").exists());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aFileThatIsNotAFontIsRefused() throws Exception {
        File notFont = new File(dir, "notes.ttf");
        // Text under a .ttf name, so only the contents can cause the refusal.
        Files.write(notFont.toPath(), "just some text, not a font".getBytes("UTF-8"));
        FontEditorActivityV2 screen = Robolectric.buildActivity(FontEditorActivityV2.class).setup().get();
        int count = FontRegistry.getFontNames(screen).size();

        pick(screen, notFont);

        assertEquals(screen.getString(R.string.fontNotValid), ShadowToast.getTextOfLatestToast());
        assertEquals(count, FontRegistry.getFontNames(screen).size());
        assertEquals(0, CustomFontManager.getFonts(screen).size());
        // The copy is not left behind in the fonts folder.
        assertEquals(0, WorkPaths.customFontsFolder(screen).list().length);
    }
}
