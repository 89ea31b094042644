/*
 * Holds app-wide helpers: a yes/no dialog that returns to the main screen, and an install step
 * that sets the shared installSucsess flag and reports completion through a callback.
 */
package com.obletix.videogifmeme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

public class AppState
{
    private static final String LOG_TAG = "AppState";
    /**
     * Shared flag; installFfmpegBinary sets it to true before it calls back.
     */
    static boolean installSucsess = true;

    public static void goToMain(final Activity activity)
    {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
        alertDialogBuilder.setMessage(R.string.returnToMain);

        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(activity, MainActivity.class);
                // With CLEAR_TOP, activities above an existing MainActivity in the task are closed
                // rather than a new copy being stacked on them; the current activity is then
                // finished too.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        });

        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public interface InstallFfmpegCallBack
    {
        void installFinished();
    }

public static void installFfmpegBinary(final int inTime, final Activity activity, final InstallFfmpegCallBack installFfmpegCallBack)
{
    installSucsess = true;
    new Thread(new  Runnable()
    {
        @Override
        public void run()
        {
            // The callback runs on this new thread, not the UI thread, so a receiver that touches
            // views has to post back to it.
            installFfmpegCallBack.installFinished();
        }
    }).start();
}


}
