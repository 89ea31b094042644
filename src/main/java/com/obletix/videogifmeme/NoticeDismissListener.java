/*
 * Handles the notice's OK button: it finishes the task's activity only when the task was built
 * with finishOnDismiss set, otherwise the dialog just closes.
 */
package com.obletix.videogifmeme;

import android.content.DialogInterface;

class NoticeDismissListener implements DialogInterface.OnClickListener {
    final SettingsNoticeTask task;

    NoticeDismissListener(SettingsNoticeTask task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (task.finishOnDismiss) {
            task.activity.finish();
        }
    }
}
