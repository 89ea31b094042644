/*
 * Checks the screen that asks the user to upgrade or to give consent, started through
 * ConsentLauncher with request code 11 as the splash screen starts it. Each choice must finish
 * with RESULT_OK and a boolean EXTRA_SELECTION, true for upgrade and false for consent, while back
 * alone leaves the screen open.
 */
package com.obletix.dataprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.obletix.videogifmeme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.consent.ConsentLauncher;

/**
 * The "consent or go pro" choice, opened as the splash screen opens it (request 11).
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentOrProActivityTest {

    /**
     * Asserts the request code before building the activity from the captured Intent, so a
     * launcher that drops or changes it fails here first.
     */
    private ConsentOrProActivity launch() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ConsentLauncher.launch(host, 11);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(11, started.requestCode);
        return Robolectric.buildActivity(ConsentOrProActivity.class, started.intent).setup().get();
    }

    @Test
    public void upgradeReturnsSelectionTrue() {
        ConsentOrProActivity choice = launch();
        String title = ((TextView) choice.findViewById(R.id.consentOrProTitle)).getText().toString();
        // The title must contain the app name in upper case; the title itself is the failure
        // message so a mismatch shows what was displayed.
        assertTrue(title, title.contains(choice.getString(R.string.app_name).toUpperCase()));

        choice.findViewById(R.id.upgradeButton).performClick();

        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        assertTrue(shadowOf(choice).getResultIntent().getBooleanExtra("EXTRA_SELECTION", false));
    }

    @Test
    public void consentReturnsSelectionFalse() {
        ConsentOrProActivity choice = launch();

        choice.findViewById(R.id.consentButton).performClick();

        assertTrue(choice.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choice).getResultCode());
        Intent result = shadowOf(choice).getResultIntent();
        // hasExtra comes first because, with a default of true, a missing extra would also fail
        // the next line; together they require the extra to be present and false.
        assertTrue(result.hasExtra("EXTRA_SELECTION"));
        assertFalse(result.getBooleanExtra("EXTRA_SELECTION", true));
    }

    @Test
    public void backDoesNotLeaveWithoutAChoice() {
        ConsentOrProActivity choice = launch();

        choice.onBackPressed();

        assertFalse(choice.isFinishing());
    }
}
