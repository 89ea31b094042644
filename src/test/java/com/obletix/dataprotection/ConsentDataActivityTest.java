/*
 * Drives the consent screen as the app reaches it: each test opens a plain host activity, lets
 * PrivacyUtils.showConsentDialog start ConsentDataActivity, and then builds that recorded Intent
 * into a live activity so its extras arrive as they would in the app. Taps on accept, on the
 * options dialog and its switch, and on back are then checked against the consent status and
 * analytics flag read through Prefs. They are also checked against whether the screen finishes or
 * starts the splash screen.
 */
package com.obletix.dataprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.obletix.videogifmeme.AppRunner;
import com.obletix.videogifmeme.R;
import com.obletix.videogifmeme.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.Prefs;
import privacy.PrivacyUtils;

/**
 * The consent screen, opened through PrivacyUtils as the app's screens open it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentDataActivityTest {
    /**
     * Same application context the screen writes Prefs through, so values read here are the ones
     * the screen stored.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the consent screen exactly as PrivacyUtils starts it; restart and fromSettings pass
     * straight through and, per the tests below, decide whether saving options restarts the splash
     * screen and whether back may leave.
     */
    private ConsentDataActivity open(boolean restart, boolean fromSettings) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PrivacyUtils.showConsentDialog(host, restart, fromSettings);
        // getNextStartedActivity only hands back the recorded Intent and starts nothing, so the
        // activity is built by hand from it on the next line.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ConsentDataActivity.class, intent).setup().get();
    }

    @Test
    public void acceptStoresConsentAndAnalyticsAndCloses() {
        // Starts from analytics off so the assertion after accept proves the tap switched it on.
        Prefs.setAnalyticsEnabled(app, false);
        ConsentDataActivity consent = open(false, false);
        // Robolectric's device is a US one, so the screen is the opt-out notice.
        assertEquals(app.getString(R.string.optOutTitle), ((AppCompatActivity) consent).getSupportActionBar().getTitle().toString());

        consent.findViewById(R.id.acceptButton).performClick();

        // Consent status 1 is what the accept path stores.
        assertEquals(1, Prefs.getConsentStatus(app));
        assertTrue(Prefs.isAnalyticsEnabled(app));
        assertTrue(consent.isFinishing());
    }

    @Test
    public void optionsDialogStoresTheStatisticsSwitch() {
        ConsentDataActivity consent = open(false, false);

        consent.findViewById(R.id.manageOptionsButton).performClick();
        // latestDialog gives the dialog shown most recently, which is the options dialog opened by
        // the click above.
        Dialog options = AppRunner.latestDialog();
        SwitchCompat statistics = options.findViewById(R.id.adsSwitch);
        // The switch with id adsSwitch starts checked, so turning it off is a real change that
        // must reach Prefs as analytics off.
        assertTrue(statistics.isChecked());
        statistics.setChecked(false);
        options.findViewById(R.id.dialogOkButton).performClick();

        assertEquals(1, Prefs.getConsentStatus(app));
        assertFalse(Prefs.isAnalyticsEnabled(app));
        assertFalse(options.isShowing());
        assertTrue(consent.isFinishing());
    }

    @Test
    public void optionsCancelStoresNothing() {
        ConsentDataActivity consent = open(false, false);

        consent.findViewById(R.id.manageOptionsButton).performClick();
        Dialog options = AppRunner.latestDialog();
        options.findViewById(R.id.dialogCancelButton).performClick();

        // Status 0 means nothing was saved, and the screen stays open so a choice is still
        // required.
        assertEquals(0, Prefs.getConsentStatus(app));
        assertFalse(consent.isFinishing());
    }

    @Test
    public void optionsWithRestartGoBackToTheSplashScreen() {
        ConsentDataActivity consent = open(true, false);

        consent.findViewById(R.id.manageOptionsButton).performClick();
        AppRunner.latestDialog().findViewById(R.id.dialogOkButton).performClick();

        // With restart true, OK in the options dialog also starts SplashActivity besides
        // finishing.
        Intent restart = shadowOf(consent).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(consent.isFinishing());
    }

    @Test
    public void backLeavesOnlyWhenOpenedFromSettings() {
        ConsentDataActivity first = open(false, false);
        // Opened normally, back is swallowed so the screen cannot be left without a choice.
        first.onBackPressed();
        assertFalse(first.isFinishing());

        ConsentDataActivity fromSettings = open(false, true);
        fromSettings.onBackPressed();
        assertTrue(fromSettings.isFinishing());
    }

    @Test
    public void privacyLinkOpensThePaidBuildsPolicy() {
        ConsentDataActivity consent = open(false, false);
        TextView privacy = consent.findViewById(R.id.consentPrivacyText);
        Spanned text = (Spanned) privacy.getText();
        // Only the first ClickableSpan is used; the text it covers must be exactly the privacy
        // policy label.
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(app.getString(R.string.privacyPolicy),
                text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());

        // Calling onClick directly acts as a tap on the link and must start an ACTION_VIEW Intent
        // for the policy address.
        spans[0].onClick(privacy);

        Intent browser = shadowOf(consent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.iubenda.com/privacy-policy/34642524", browser.getDataString());
    }
}
