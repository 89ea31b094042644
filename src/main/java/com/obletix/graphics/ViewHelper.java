/*
 * Appends a colon to a TextView's current text, adding another on every call.
 */
package com.obletix.graphics;

import android.widget.TextView;

public class ViewHelper {

    public static void addColonToTextInTextView(TextView textView) {
        String retVal = textView.getText().toString() + ":";
        textView.setText(retVal);
    }
}
