/*
 * Shows a rounded-rectangle drawable resource as the view background, recoloured through
 * setInnerColor, which also stores the colour for the getter. The constructor sets the background
 * and starts with black as the stored colour.
 */
package com.obletix.view;

import app.editor.DrawableIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ColorRoundedRectView extends View {
    private int innerColor;
    /**
     * Six fixed colours, black through grey, paired with colorIndex, which starts at 0.
     */
    private int [] palette;
    private int colorIndex;

    public ColorRoundedRectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.innerColor = Color.BLACK;

        palette = new int[] {
                Color.BLACK,
                Color.BLUE,
                Color.GREEN,
                Color.YELLOW,
                Color.RED,
                Color.GRAY
        };
        colorIndex = 0;

        applyBackground();
    }

    private void applyBackground() {
        int id = DrawableIds.colorRoundedRectBackground;
        setBackgroundResource(id);
    }


    public int getInnerColor() {
        return innerColor;
    }

    public void setInnerColor(int innerColor) {
        this.innerColor = innerColor;
        // The background must be a GradientDrawable for this cast; mutate() keeps the new fill
        // local to this view instead of to every user of the same resource.
        GradientDrawable drawable = (GradientDrawable)getBackground().mutate();
        drawable.setColor(innerColor);
        invalidate();
    }



}
