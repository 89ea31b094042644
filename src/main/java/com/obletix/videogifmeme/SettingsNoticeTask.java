/*
 * Builds and shows the consent-updated notice as a Runnable, so SettingsActivity can post it
 * through runOnUi. Its OK button goes to NoticeDismissListener, which reads activity and
 * finishOnDismiss; when finishOnDismiss is set the dialog is also non-cancelable, so only OK
 * closes it and triggers the finish.
 */
package com.obletix.videogifmeme;

import app.editor.StringIds;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

class SettingsNoticeTask implements Runnable {
    final SettingsActivity settingsActivity;

    SettingsNoticeTask(SettingsActivity settingsActivity, Activity activity, boolean finishOnDismiss) {
        this.settingsActivity = settingsActivity;
        this.activity = activity;
        this.finishOnDismiss = finishOnDismiss;
    }

    final Activity activity;
    final boolean finishOnDismiss;

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(StringIds.consentUpdatedMessage);
        builder.setPositiveButton(StringIds.ok, new NoticeDismissListener(this));
        if (finishOnDismiss) {
            builder.setCancelable(false);
        }
        builder.show();
    }
}
