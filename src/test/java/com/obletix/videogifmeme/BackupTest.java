/*
 * Drives the backup screens under Robolectric. Each test seeds presets, fonts or stickers through
 * the app's own managers and starts ExportActivityUnified or ExportActivityEmpty through AppRunner
 * or Robolectric.buildActivity. It then answers the screen's document or cross-app requests with
 * receiveResult and checks toasts, the result dialog's text and the files left in the app folders.
 * The helpers at the end share the app field set in setUp. Each click that starts a request is
 * followed by nextForResult, which takes that request off the shadow's record so later checks see
 * only newer starts.
 */
package com.obletix.videogifmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import app.caption.CustomFontManager;
import app.color.store.OverlayElement;
import app.dialog.PresetManager;
import app.editor.WorkPaths;
import app.preset.PresetEntry;
import app.util.LicenseChecker;

import com.obletix.export.ui.ExportActivityEmpty;
import com.obletix.export.ui.ExportActivityUnified;
import com.obletix.fonts.data.CustomFont;

import startup.AppInitializer;

/**
 * Backups: the export screen zips custom fonts, caption presets and custom stickers, the import puts
 * them back; ExportActivityEmpty hands a backup to the other build and imports one from it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * Package name of the other build. It is installed into the package manager or set as calling
     * package, and the startup import expects its request to be addressed to it.
     */
    private static final String FREE_APP = "com.obletix.videogifmemefreegplay";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Static caches outlive a test; the files and the database do not.
        PresetManager.resetCache();
        CustomFontManager.fonts = null;
        // Runs the app's startup loading against this test's application, after the static caches
        // are cleared and before any screen is started.
        AppInitializer.loadData(app);
    }

    @Test
    public void exportedBackupBringsBackPresetFontAndSticker() throws Exception {
        addPreset("Backup preset");
        CustomFont font = addFont("BackupFont");
        File sticker = addSticker("sticker1.png");

        AppRunner runner = new AppRunner();
        Activity activity = runner.start(new Intent(app, ExportActivityUnified.class));
        // With the other build not installed, the import-from-free button stays hidden; a later
        // test installs it and expects the button to be visible.
        assertEquals(View.GONE, activity.findViewById(R.id.importFromFreeButton).getVisibility());

        activity.findViewById(R.id.exportButton).performClick();
        runner.settle();
        // The export click asks for a save location; 1003 is the request code that create-document
        // request carries, and the reply is sent back on the same request's intent.
        ShadowActivity.IntentForResult create = nextForResult(activity);
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.intent.getAction());
        assertEquals(1003, create.requestCode);
        // A plain file Uri in the cache stands as the chosen destination, and the screen writes
        // the zip through it.
        File saved = new File(testDir(), "chosen.zip");
        shadowOf(activity).receiveResult(create.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        runner.settle();
        assertEquals(app.getString(R.string.exportSaved), ShadowToast.getTextOfLatestToast());
        // The presets folder is matched by name only, since the preset file name inside it is not
        // asserted.
        List<String> entries = zipEntries(Files.newInputStream(saved.toPath()));
        assertTrue(entries.toString(), contains(entries, "customFonts/BackupFont.zdf"));
        assertTrue(entries.toString(), contains(entries, "customStickers/sticker1.png"));
        assertTrue(entries.toString(), contains(entries, "captionPresets/"));

        // Wipe them.
        CustomFontManager.remove(app, font);
        // Each item is removed through its own store, so the import has to recreate all three.
        // resetCache makes getPresets reread after the file is deleted, and the null lookup
        // confirms the deletion.
        PresetEntry preset = findPreset("Backup preset");
        PresetManager.deletePresetFile(app, preset);
        PresetManager.resetCache();
        assertTrue(sticker.delete());
        assertEquals(null, findPreset("Backup preset"));

        activity.findViewById(R.id.importButton).performClick();
        runner.settle();
        ShadowActivity.IntentForResult pick = nextForResult(activity);
        // 1004 is the open-document request code; the same zip that was exported is handed back to
        // it.
        assertEquals(1004, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        runner.settle();

        // importResult takes three counts. Here each is 1, one item of each kind. The sticker-only
        // import in a later test expects 0, 0, 1, so the third count is stickers.
        assertEquals(app.getString(R.string.importResult, 1, 1, 1), messageText(AppRunner.latestDialog()));
        assertNotNull(findPreset("Backup preset"));
        assertTrue(fontNames().contains("BackupFont"));
        // The font file is restored in the fonts folder under its bare name, the same way addFont
        // stores it.
        assertTrue(new File(WorkPaths.customFontsFolder(app), "BackupFont").exists());
        File[] stickers = WorkPaths.customStickersFolder(app).listFiles();
        // Only the count and the png ending are asserted, not the sticker's file name.
        assertEquals(1, stickers.length);
        assertTrue(stickers[0].getName().endsWith(".png"));
    }

    @Test
    public void zipThatIsNotABackupIsRefused() throws Exception {
        // A valid zip that holds none of the backup folders.
        File other = new File(testDir(), "other.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(other))) {
            out.putNextEntry(new ZipEntry("notes.txt"));
            out.write("hello".getBytes());
            out.closeEntry();
        }

        AppRunner runner = new AppRunner();
        Activity activity = runner.start(new Intent(app, ExportActivityUnified.class));
        activity.findViewById(R.id.importButton).performClick();
        runner.settle();
        ShadowActivity.IntentForResult pick = nextForResult(activity);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(other)));
        runner.settle();

        assertEquals(app.getString(R.string.importNothing), messageText(AppRunner.latestDialog()));
        // Nothing was imported, so the sticker folder stays empty.
        assertEquals(0, WorkPaths.customStickersFolder(app).listFiles().length);
    }

    @Test
    public void exportWithNothingSelectedOnlyWarns() throws Exception {
        AppRunner runner = new AppRunner();
        Activity activity = runner.start(new Intent(app, ExportActivityUnified.class));
        // The test relies on each box starting checked, so one click on each leaves nothing
        // chosen.
        activity.findViewById(R.id.firstOptionBox).performClick();
        activity.findViewById(R.id.secondOptionBox).performClick();
        activity.findViewById(R.id.thirdOptionBox).performClick();
        activity.findViewById(R.id.exportButton).performClick();
        runner.settle();

        assertEquals(app.getString(R.string.nothingSelected), ShadowToast.getTextOfLatestToast());
        // No save-location request is started when nothing is chosen.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void installedFreeAppShowsTheImportFromFreeButton() throws Exception {
        // A PackageInfo holding only the package name is enough for the shadow package manager to
        // list the other build as installed.
        PackageInfo free = new PackageInfo();
        free.packageName = FREE_APP;
        shadowOf(app.getPackageManager()).installPackage(free);
        // Set as after a passed license check, since ExportActivityEmpty restarts to the splash
        // screen when the flag is clear.
        LicenseChecker.setChecked(true);

        AppRunner runner = new AppRunner();
        Activity activity = runner.start(new Intent(app, ExportActivityUnified.class));
        View button = activity.findViewById(R.id.importFromFreeButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        runner.settle();

        assertEquals(ExportActivityEmpty.class.getName(), runner.started.get(0).getComponent().getClassName());
        // The request is read off runner.front(), the activity the runner reports in front after
        // the click, because ExportActivityEmpty, not the export screen, sends request 455.
        ShadowActivity.IntentForResult ask = nextForResult(runner.front());
        assertEquals(455, ask.requestCode);
    }

    @Test
    public void exchangeActionReturnsAReadableBackupUri() throws Exception {
        // Gives the produced backup an entry to look for.
        addSticker("shared.png");

        // The startup test shows ExportActivityEmpty sending this same action to the other build.
        // Here it must resolve inside this package to ExportActivityEmpty, so each build answers
        // it with that screen.
        Intent intent = new Intent("com.obletix.export.unified");
        intent.setPackage(app.getPackageName());
        assertEquals(ExportActivityEmpty.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ActivityController<ExportActivityEmpty> controller =
                Robolectric.buildActivity(ExportActivityEmpty.class, intent).create();
        Activity activity = controller.get();
        // The caller is set to the other build after create and before start and resume run.
        shadowOf(activity).setCallingPackage(FREE_APP);
        controller.start().resume();
        // The test idles the main looper until the activity finishes and fails if that takes more
        // than 30 s.
        waitUntilFinishing(activity);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        Uri uri = result.getData();
        assertEquals("content", uri.getScheme());
        // A content Uri under the FileProvider authority with read permission granted. The test
        // reads it through the content resolver, as the caller would.
        assertEquals("com.obletix.videogifmemepaidgplay.fileprovider", uri.getAuthority());
        assertTrue((result.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        List<String> entries = zipEntries(app.getContentResolver().openInputStream(uri));
        assertTrue(entries.toString(), contains(entries, "customStickers/shared.png"));
    }

    @Test
    public void startedWithoutActionImportsTheFreeAppsBackupAndRestarts() throws Exception {
        // The free app's answer: a backup holding one sticker.
        File backup = new File(testDir(), "free.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(backup))) {
            // The entry sits under a timestamp folder, like exported backups, and the import still
            // counts it as a sticker.
            out.putNextEntry(new ZipEntry("1700000000/customStickers/free.png"));
            out.write(Files.readAllBytes(pngFile(new File(testDir(), "free.png")).toPath()));
            out.closeEntry();
        }
        LicenseChecker.setChecked(true);

        AppRunner runner = new AppRunner();
        // With EXTRA_RESTART_APP set, closing the import dialog sends the app back to the splash
        // screen.
        Activity activity = runner.start(new Intent(app, ExportActivityEmpty.class).putExtra("EXTRA_RESTART_APP", true));
        // Started without an action, the screen asks the other build for its backup at once, with
        // request 455.
        ShadowActivity.IntentForResult ask = nextForResult(activity);
        assertEquals(455, ask.requestCode);
        assertEquals(FREE_APP, ask.intent.getPackage());
        assertEquals("com.obletix.export.unified", ask.intent.getAction());

        shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
        runner.settle();
        Dialog dialog = AppRunner.latestDialog();
        // Counts 0, 0, 1: only the sticker came in.
        assertEquals(app.getString(R.string.importResult, 0, 0, 1), messageText(dialog));
        assertEquals(1, WorkPaths.customStickersFolder(app).listFiles().length);

        // The dialog's OK button triggers the restart that assertRestarted checks.
        dialog.findViewById(R.id.messageOkButton).performClick();
        assertRestarted(activity);
    }

    @Test
    public void unlicensedStartGoesBackToTheSplash() throws Exception {
        LicenseChecker.setChecked(false);
        Activity activity = Robolectric.buildActivity(ExportActivityEmpty.class).setup().get();

        // No request to the free app, only the restart.
        assertRestarted(activity);
        // assertRestarted already took the splash start off the record, so a second call finding
        // nothing proves no request to the other build was made.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void importOfATakenNameEndingInBracketedWordsAddsANumber() throws Exception {
        // Names ending in bracketed words, so the import has to add its counter after the
        // brackets.
        addPreset("Party (new)");
        addFont("Anton (new)");
        AppRunner runner = new AppRunner();
        Activity activity = runner.start(new Intent(app, ExportActivityUnified.class));
        activity.findViewById(R.id.exportButton).performClick();
        runner.settle();
        // Exports and then imports the same zip while the originals still exist, so every imported
        // name is already taken.
        File saved = new File(testDir(), "chosen.zip");
        shadowOf(activity).receiveResult(nextForResult(activity).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        runner.settle();

        activity.findViewById(R.id.importButton).performClick();
        runner.settle();
        shadowOf(activity).receiveResult(nextForResult(activity).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(saved)));
        runner.settle();

        // The counter is appended after the existing brackets as (001).
        assertNotNull(findPreset("Party (new)(001)"));
        assertTrue(fontNames().contains("Anton (new)(001)"));
    }

    private File testDir() {
        // The result of mkdirs is not checked, since the folder already exists after the first
        // call.
        File dir = new File(app.getCacheDir(), "test");
        dir.mkdirs();
        return dir;
    }

    private void addPreset(String name) {
        PresetEntry preset = new PresetEntry();
        preset.name = name;
        preset.setElement(new OverlayElement());
        // The preset is written through PresetManager, then the cache is cleared so later lookups
        // see the new file.
        assertTrue(PresetManager.rewritePreset(app, preset));
        PresetManager.resetCache();
    }

    private CustomFont addFont(String name) throws Exception {
        File file = new File(WorkPaths.customFontsFolder(app), name);
        try (InputStream in = app.getAssets().open("fonts/anton_01.ttf")) {
            // Files.copy without a replace option fails if the name already exists, so each font
            // name can be added only once per test.
            Files.copy(in, file.toPath());
        }
        CustomFontManager.getFonts(app);
        // getFonts runs before nextStoredIndex and add, and its returned list is not used.
        CustomFont font = new CustomFont(name, Typeface.createFromFile(file), CustomFontManager.nextStoredIndex(app));
        CustomFontManager.add(app, font);
        return font;
    }

    private File addSticker(String name) throws Exception {
        return pngFile(new File(WorkPaths.customStickersFolder(app), name));
    }

    private static File pngFile(File file) throws Exception {
        // Every pixel of a new ARGB image is zero, so the 8x8 PNG is fully transparent.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB), "png", file);
        return file;
    }

    private PresetEntry findPreset(String name) {
        for (Object o : PresetManager.getPresets(app)) {
            // Presets come back untyped and are cast; the first match wins, and no match gives
            // null.
            if (name.equals(((PresetEntry) o).name)) return (PresetEntry) o;
        }
        return null;
    }

    private List<String> fontNames() {
        List<String> names = new ArrayList<>();
        for (Object o : CustomFontManager.getFonts(app)) names.add(((CustomFont) o).getName());
        return names;
    }

    /** Takes the next started-for-result request off the activity's record. */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(next);
        // A for-result start is also recorded as a plain started activity, so that copy is removed
        // too; otherwise a later getNextStartedActivity, as in assertRestarted, would return it.
        shadowOf(activity).getNextStartedActivity();
        return next;
    }

    private static String messageText(Dialog dialog) {
        // Fails unless the dialog is still showing, then reads its message view.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.messageText)).getText().toString();
    }

    private static List<String> zipEntries(InputStream stream) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(stream)) {
            // try-with-resources closes the ZipInputStream, and with it the stream passed in.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) names.add(e.getName());
        }
        return names;
    }

    /** The zip holds one timestamp folder, so entries are matched by their end. */
    private static boolean contains(List<String> entries, String tail) {
        for (String name : entries) {
            // A folder tail such as captionPresets/ matches anywhere in the name, since the files
            // inside end with their own names; every other tail must end the name.
            if (name.endsWith(tail) || (tail.endsWith("/") && name.contains(tail))) return true;
        }
        return false;
    }

    private static void assertRestarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        // Consumes the next started activity and requires it to be the splash screen with
        // CLEAR_TOP, with the current screen finishing.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    private static void waitUntilFinishing(Activity activity) throws Exception {
        // Idles the main looper every 50 ms so posted results run, then fails the assertion if 30
        // s pass before the activity finishes.
        long end = System.currentTimeMillis() + 30000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(activity.isFinishing());
    }
}
