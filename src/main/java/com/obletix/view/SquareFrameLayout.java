/*
 * Frame layout that is always square: it takes the width it is offered and measures its height at
 * exactly that size.
 */
package com.obletix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SquareFrameLayout extends FrameLayout {

    public SquareFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        // Height is forced to exactly the width, so a width of 600 px lays children out in a
        // 600x600 frame.
        int newHeightMeasureSpec= MeasureSpec.makeMeasureSpec((int)(widthSize*1.0), MeasureSpec.EXACTLY);

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec);
    }
}
