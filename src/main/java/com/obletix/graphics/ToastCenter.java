/*
 * Wraps Toast.makeText for a string resource or a literal string and centres the toast on screen.
 * The caller still has to call show on the returned toast.
 */
package com.obletix.graphics;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

public class ToastCenter {

    public static Toast makeText(Activity context, int resId, int duration) {
        Toast toast = Toast.makeText(context, resId, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    public static Toast makeText(Activity context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
