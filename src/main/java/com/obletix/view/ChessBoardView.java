/*
 * Draws a checkerboard of 15 dp square tiles across the whole view, in two colours taken from a
 * fixed table of colour pairs. The constructor builds the table and the two fill paints, then
 * copies the selected pair into them. onDraw reads only those paints, so changing the pair with
 * setColorPairIndex decides what the next redraw shows. In the layout editor no paints are created
 * and the view is filled plain green instead.
 */
package com.obletix.view;

import app.editor.ColorRes;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.util.DisplayUtils;

public class ChessBoardView extends View {
    /**
     * Ten pairs: a grey and white default, four two-colour pairs from resources, then five solid
     * entries whose two colours are equal, which give a board of one uniform colour.
     */
    private ColorPair[] colorPairs;
    /**
     * Index into colorPairs; it must stay within 0..9, because applyColorPair uses it directly as
     * an array index.
     */
    private int colorPairIndex= 0;

    private Paint primaryPaint;
    private Paint secondaryPaint;


    public ChessBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            initColorPairs();

            colorPairIndex = 0;

            primaryPaint = new Paint();
            primaryPaint.setStyle(Paint.Style.FILL);
            secondaryPaint = new Paint();
            secondaryPaint.setStyle(Paint.Style.FILL);

            applyColorPair();
        }

    }

    private void drawBoard(Canvas canvas) {
        int h = canvas.getHeight();
        int w = canvas.getWidth();

        // The tile edge is converted from dp to pixels on every draw, so tiles keep the same
        // physical size on any screen density.
        int boxW = DisplayUtils.dpToPx(getContext(), 15);

        // rY is the column count taken from the width and rX the row count taken from the height;
        // the +1 covers any remainder, so with w=100 and boxW=30 there are 3+1=4 columns and the
        // last one is clipped at the edge.
        int rY = w/boxW + 1;
        int rX = h/boxW + 1;

        for (int x=0; x<rY; x++) {
            for (int y=0; y<rX; y++) {
                float l = x*boxW;
                float t = y*boxW;
                float r = l + boxW;
                float b = t + boxW;
                Paint p = primaryPaint;
                // Tiles whose x+y is even, the top-left one included, use the second colour, so
                // neighbouring tiles always alternate.
                if ((x+y)%2==0) {
                    p = secondaryPaint;
                }
                canvas.drawRect(l, t, r, b, p);
            }
        }
    }

    private void initColorPairs() {
        Resources res = getResources();


        colorPairs = new ColorPair[] {
                new ColorPair(Color.GRAY, Color.WHITE),

                new ColorPair(res.getColor(ColorRes.chessPair1First), res.getColor(ColorRes.chessPair1Second)),
                new ColorPair(res.getColor(ColorRes.chessPair2First), res.getColor(ColorRes.chessPair2Second)),
                new ColorPair(res.getColor(ColorRes.chessPair3First), res.getColor(ColorRes.chessPair3Second)),
                new ColorPair(res.getColor(ColorRes.chessPair4First), res.getColor(ColorRes.chessPair4Second)),

                new ColorPair(res.getColor(ColorRes.chessSolid1), res.getColor(ColorRes.chessSolid1)),
                new ColorPair(res.getColor(ColorRes.chessSolid2), res.getColor(ColorRes.chessSolid2)),
                new ColorPair(res.getColor(ColorRes.chessSolid3), res.getColor(ColorRes.chessSolid3)),
                new ColorPair(res.getColor(ColorRes.chessSolid4), res.getColor(ColorRes.chessSolid4)),
                new ColorPair(res.getColor(ColorRes.chessSolid5), res.getColor(ColorRes.chessSolid5)),
        };
    }
    
    private void applyColorPair() {
        // Only copies colours into the paints; the board changes at the next redraw.
        ColorPair color = colorPairs[colorPairIndex];
        primaryPaint.setColor(color.firstColor);
        secondaryPaint.setColor(color.secondColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!isInEditMode()) {
            drawBoard(canvas);
        } else {
            // Layout-editor preview only, where the paints were never created.
            canvas.drawColor(Color.GREEN);
        }
    }

    public void setColorPairIndex(int value) {
        colorPairIndex = value;
        applyColorPair();
    }

    public class ColorPair {
        int firstColor;
        int secondColor;

        public ColorPair(int firstColor, int secondColor) {
            this.firstColor = firstColor;
            this.secondColor = secondColor;
        }
    }

}
