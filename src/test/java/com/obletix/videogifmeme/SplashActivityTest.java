package com.obletix.videogifmeme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the launcher runs its start-up work and the licence check, which the licensing
 * stand-in always refuses, so the licence error dialog shows and the home screen is not reached.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void launcherEndsOnTheLicenceDialogAndRetryIsRefusedAgain() throws Exception {
        // A fresh process: no check has passed yet.
        app.util.LicenseChecker.setChecked(false);
        AppRunner runner = new AppRunner();
        Activity front = runner.start(AppRunner.launcherIntent());
        assertEquals(SplashActivity.class, front.getClass());

        AlertDialog dialog = (AlertDialog) AppRunner.latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(front.getString(R.string.licenceProblem), AppRunner.title(dialog).toString());
        assertEquals(front.getString(R.string.retry), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(front.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runner.settle();
        AlertDialog again = (AlertDialog) AppRunner.latestDialog();
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertEquals(SplashActivity.class, runner.front().getClass());
        assertFalse(front.isFinishing());

        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        runner.settle();
        assertTrue(front.isFinishing());
    }
}
