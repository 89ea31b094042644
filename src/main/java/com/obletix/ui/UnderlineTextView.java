/*
 * A text view that always draws its text underlined, by setting the underline paint flag once
 * during layout inflation.
 */
package com.obletix.ui;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class UnderlineTextView extends AppCompatTextView {


    public UnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyUnderline();
    }

    private void applyUnderline() {
        // OR-ing keeps the paint flags already set; assigning the flag alone would clear them.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

}
