/*
 * Drives the settings screen under Robolectric and checks that each preference click has its
 * effect: a stored value, a dialog, a started screen, deleted files or changed purchase state. The
 * helpers open the screen through AppRunner, find preferences in the framework PreferenceFragment
 * placed in android.R.id.content, and call their click listeners directly. After each click they
 * idle the main looper so that posted work and dialogs appear. Billing state and
 * ActivityLauncher.promoEnabled are static, so both are reset before and after every test to keep
 * one test's state out of the next. Dialog checks read the dialog Robolectric recorded last, so
 * they depend on the order in which dialogs were shown.
 */
package com.obletix.videogifmeme;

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
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.obletix.fonts.data.CustomFont;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

import app.caption.CustomFontManager;
import app.color.store.ScreenDimensionCache;
import app.editor.ThemeRes;
import app.editor.WorkPaths;
import app.prefs.ActivityLauncher;
import app.util.Prefs;
import billing.NetworkUtils;
import startup.AppInitializer;

/**
 * The settings screen: each preference reaches its job through the app's own code.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Starts screens for the tests and offers settle(), used where a click hands its work to other
     * threads before the result can be checked.
     */
    private final AppRunner runner = new AppRunner();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // These values are static and outlive a single test in the same JVM, so they are cleared
        // on both sides of every test.
        BillingClient.resetForTests();
        ActivityLauncher.promoEnabled = false;
    }

    @After
    public void tearDown() {
        BillingClient.resetForTests();
        ActivityLauncher.promoEnabled = false;
    }

    /**
     * Each call starts a new settings screen. storedPurchaseOffersInfoOrManagement calls it twice
     * so that the summary is read again after the stored purchase changes.
     */
    private Activity open() throws Exception {
        return runner.start(new Intent(app, SettingsActivity.class));
    }

    /**
     * The preferences live in a framework (android.preference) fragment, so it is found through
     * getFragmentManager and not through the support fragment manager.
     */
    private static PreferenceFragment fragment(Activity settings) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Invokes the preference's click listener directly instead of clicking a list row, so the
     * screen needs no layout. Idling afterwards runs whatever the listener posted, such as showing
     * its dialog.
     */
    private static void click(Activity settings, String key) {
        Preference preference = fragment(settings).findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns only the most recently shown dialog. Once a follow-up dialog opens, the earlier one
     * can no longer be reached this way.
     */
    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the main looper until the screen starts another one (work on other threads included). */
    private static Intent nextStarted(Activity activity) throws Exception {
        // Polls for up to 10 s, idling the main looper every 20 ms so that results posted back
        // from worker threads are delivered. Returns null if nothing has started by then.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void changingTheLanguageStoresItAndRestartsAtTheSplash() throws Exception {
        Activity settings = open();
        click(settings, "memeLanguagePerf");
        AlertDialog list = latestAlert();
        // the list shows the language names, the stored one (device language) checked
        assertEquals("Deutsch", list.getListView().getAdapter().getItem(2).toString());
        assertEquals(0, list.getListView().getCheckedItemPosition());

        // Picking an entry only opens a confirmation. Nothing is stored until its positive button
        // is pressed.
        shadowOf(list).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = latestAlert();
        assertEquals("Change the language to \"Deutsch\"?", AppRunner.message(confirm).toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // After confirming, the language is stored, the app restarts at the splash screen with
        // CLEAR_TOP, and the settings screen finishes.
        assertEquals(3, Prefs.getMemeLanguage(app));
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void choosingTheActiveLanguageOrNoChangesNothing() throws Exception {
        // Stored before the screen opens, so the list opens with this entry already checked.
        Prefs.setMemeLanguage(app, "3");
        Activity settings = open();
        click(settings, "memeLanguagePerf");
        AlertDialog list = latestAlert();
        assertEquals(2, list.getListView().getCheckedItemPosition());

        shadowOf(list).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the entry that is already active shows no confirmation, so the latest dialog is
        // still the list itself.
        assertTrue(latestAlert() == list);

        // Picking another entry does open the confirmation. Declining it leaves the stored value
        // at 3 and starts nothing.
        shadowOf(list).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, Prefs.getMemeLanguage(app));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void deleteAllDataRemovesPresetsFontsStickersAndSettingsThenRestarts() throws Exception {
        // Creates one item of each kind the deletion must remove: an empty preset file, an empty
        // sticker file, a stored language and a registered custom font.
        File preset = new File(WorkPaths.captionPresetsFolder(app), "myPreset.xml");
        new FileOutputStream(preset).close();
        File sticker = new File(WorkPaths.customStickersFolder(app), "sticker.png");
        new FileOutputStream(sticker).close();
        Prefs.setMemeLanguage(app, "3");
        AppInitializer.loadData(app);
        File font = new File(WorkPaths.customFontsFolder(app), "myFont.otf");
        // Copies a real font from the app's assets, so the file on disk is a valid font.
        Files.copy(new File("src/main/assets/fonts/aileron-bold_01.otf").toPath(), font.toPath());
        // Loads the font list first, so the new font is added to it with the next free stored
        // index.
        CustomFontManager.getFonts(app);
        CustomFontManager.add(app, new CustomFont(font.getName(), Typeface.DEFAULT, CustomFontManager.nextStoredIndex(app)));

        Activity settings = open();
        click(settings, "deleteAllKey");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion finishes on another thread, so the test waits for the restart intent
        // instead of idling once.
        Intent restart = nextStarted(settings);

        assertFalse(preset.exists());
        assertFalse(sticker.exists());
        assertFalse(font.exists());
        assertTrue(CustomFontManager.getFonts(app).isEmpty());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("memeLanguage"));
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void deleteAllDataAsksFirst() throws Exception {
        File preset = new File(WorkPaths.captionPresetsFolder(app), "myPreset.xml");
        new FileOutputStream(preset).close();
        Activity settings = open();
        click(settings, "deleteAllKey");
        // Declining the confirmation leaves the preset file in place and starts no screen.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(preset.exists());
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void sendAppLogSharesTheReadableAppLog() throws Exception {
        Activity settings = open();
        click(settings, "appLog");
        // The log is offered through a chooser that wraps an ACTION_SEND whose EXTRA_STREAM is a
        // content URI, which is read back here through the content resolver.
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The \A delimiter makes Scanner return the whole stream as one token. The text is
            // also used as the failure message, so a failure shows what was read.
            String text = new Scanner(in).useDelimiter("\\A").next();
            assertTrue(text, text.contains("sendAppLogToMail"));
        }
    }

    @Test
    public void restoreWithNothingBoughtShowsTheFailure() throws Exception {
        Activity settings = open();
        Preference manageSubs = fragment(settings).findPreference("manageSubs");
        // With no stored purchase, the summary offers a restore.
        assertEquals("Restore a purchase", manageSubs.getSummary().toString());

        click(settings, "manageSubs");
        // The restore query finishes off the main thread, so the test settles before reading the
        // dialog.
        runner.settle();
        assertEquals("Restore failed: no purchase was found.", AppRunner.message(latestAlert()).toString());
        // A failed restore neither enables the promo nor marks a purchase as completed.
        assertFalse(ActivityLauncher.promoEnabled);
        assertFalse(NetworkUtils.isCompleted(app));
    }

    @Test
    public void storedPurchaseOffersInfoOrManagement() throws Exception {
        // A stored lifetime in-app purchase gives its own summary and an info dialog that offers
        // nothing to manage.
        NetworkUtils.savePurchase(app, false, "vgm_pro_lifetime", NetworkUtils.TYPE_IN_APP);
        Activity settings = open();
        assertEquals("PRO for life", fragment(settings).findPreference("manageSubs").getSummary().toString());
        click(settings, "manageSubs");
        TextView info = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("You own PRO for life. There is no subscription to manage.", info.getText().toString());

        // After a subscription is saved, a freshly opened screen shows the management summary. The
        // dialog's positive button then opens the store's subscription page.
        NetworkUtils.savePurchase(app, false, "vgm_pro_sub", NetworkUtils.TYPE_SUBSCRIPTION);
        settings = open();
        assertEquals("Manage your subscription", fragment(settings).findPreference("manageSubs").getSummary().toString());
        click(settings, "manageSubs");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page URL carries the subscription's product id and the app's package name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vgm_pro_sub&package=" + app.getPackageName(),
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void clearPurchasesForgetsTheStoredPurchaseAndCloses() throws Exception {
        NetworkUtils.savePurchase(app, false, "vgm_pro_lifetime", NetworkUtils.TYPE_IN_APP);
        Activity settings = open();
        click(settings, "cLearPurchases");
        // Clearing may run off the main thread, so the test settles before checking that no
        // purchase is completed and the screen is finishing.
        runner.settle();
        assertFalse(NetworkUtils.isCompleted(app));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void privacyFontsAndExportOpenTheirScreens() throws Exception {
        Activity settings = open();
        // Each click starts one screen. getNextStartedActivity consumes that intent, so each
        // assertion reads the intent from the click just before it.
        click(settings, "privacyKey");
        // the paid build's policy
        assertEquals("https://www.iubenda.com/privacy-policy/34642524", shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, "customFontKey");
        assertEquals("com.obletix.fonts.ui.FontEditorActivityV2", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, "exportImport");
        assertEquals("com.obletix.export.ui.ExportActivityUnified", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // paid build: the app's own consent screen
        click(settings, "gdprSet");
        assertEquals("com.obletix.dataprotection.ConsentDataActivity", shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void consentNoticeClosesSettingsOnlyWhenAsked() throws Exception {
        SettingsActivity settings = (SettingsActivity) open();
        // The notice task runs synchronously here. Its last argument decides whether confirming
        // the notice also closes the settings screen.
        new SettingsNoticeTask(settings, settings, false).run();
        androidx.appcompat.app.AlertDialog notice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your privacy settings were updated.",
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isFinishing());

        new SettingsNoticeTask(settings, settings, true).run();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void newDefaultTextAlignmentReachesTheCache() throws Exception {
        // the fonts and presets, loaded at start-up
        AppInitializer.loadData(app);
        open();
        // Before the change getDimension reports 0. After "2" is committed under defTextAlign and
        // the looper idles, it reports 2, so the open screen passes changes of that preference on.
        assertEquals(0, (int) ScreenDimensionCache.getDimension(app));
        Prefs.getPreferences(app).edit().putString("defTextAlign", "2").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, (int) ScreenDimensionCache.getDimension(app));
    }

    @Test
    public void xiaomiEntryOnlyOnXiaomiDevices() throws Exception {
        // With the default manufacturer the entry is absent. Once the manufacturer string is set,
        // a freshly opened screen includes it.
        assertNull(fragment(open()).findPreference("xiaomiIntegration"));
        ShadowBuild.setManufacturer("Xiaomi");
        assertNotNull(fragment(open()).findPreference("xiaomiIntegration"));
    }

    @Test
    public void everyKeyTheAppReadsHasTheAppsDefaultInThePreferences() {
        // Read before any defaults are written, so these are the fallbacks the getters use when a
        // key is absent.
        boolean fullScreen = Prefs.isFullScreenMode(app);
        boolean forceTrim = Prefs.isForceTrim(app);
        int textAlign = Prefs.getDefTextAlign(app);
        boolean stickerHq = Prefs.isCustomStickerHq(app);
        boolean updateNotice = Prefs.isInAppUpdNotif(app);
        boolean noInternet = Prefs.isTestDisableInternet(app);

        // setDefaultValues writes the preference XML's defaults for keys not yet stored. Comparing
        // the getters before and after shows that the XML defaults match the code's fallbacks.
        PreferenceManager.setDefaultValues(app, ThemeRes.preferences, true);
        android.content.SharedPreferences prefs = Prefs.getPreferences(app);
        for (String key : new String[]{"fullScreenMode", "forceTrim", "defTextAlign", "customStickerHq",
                "inAppUpdNotif", "testDisableInternet", "xiaomiIntegration"}) {
            assertTrue(key, prefs.contains(key));
        }
        assertEquals(fullScreen, Prefs.isFullScreenMode(app));
        assertEquals(forceTrim, Prefs.isForceTrim(app));
        assertEquals(textAlign, Prefs.getDefTextAlign(app));
        assertEquals(stickerHq, Prefs.isCustomStickerHq(app));
        assertEquals(updateNotice, Prefs.isInAppUpdNotif(app));
        assertEquals(noInternet, Prefs.isTestDisableInternet(app));
        // That key has no getter here. Reading it with a true fallback makes the test pass only if
        // a stored false is really present.
        assertFalse(prefs.getBoolean("xiaomiIntegration", true));
    }
}
