/*
 * Shows a circle-shaped drawable resource as the view background and lets callers recolour its
 * fill at run time. The colour is kept in a field for the getter and is also written into the
 * background drawable.
 */
package com.obletix.view;

import app.editor.DrawableIds;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ColorCircleView extends View {
    private int innerColor;


    public ColorCircleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.innerColor = Color.BLACK;

        applyBackground();
    }

    private void applyBackground() {
        int id = DrawableIds.colorCircleBackground;
        setBackgroundResource(id);
    }

    public int getInnerColor() {
        return innerColor;
    }

    public void setInnerColor(int innerColor) {
        this.innerColor = innerColor;
        // The cast requires the background resource to be a GradientDrawable; mutate() gives this
        // view its own drawable state, so recolouring does not spread to other views that load the
        // same resource.
        GradientDrawable drawable = (GradientDrawable)getBackground().mutate();
        drawable.setColor(innerColor);
        invalidate();
    }

}
