/*
 * Turns ten image buttons inside a given panel view into a single-choice selector. A click zeroes
 * the clicked button's padding, pads every other button, and then reports the index to the
 * listener. reset() does the same for index 0 without a click. The static isAlternate check needs
 * no instance and tells which indices get the alternate eraser color.
 */
package com.obletix.sticker.ui;

import app.editor.IdResources;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import app.util.DisplayUtils;

public class ColorPairPanel {

    /**
     * Array position is the index reported to the listener, so colorPair0 through colorPair9 must
     * stay in this order.
     */
    private ImageView[] buttons;
    private final ColorPairListener listener;
    /**
     * The 5 here is replaced in the constructor by 5 converted with DisplayUtils.toPixels.
     */
    private int padding = 5;

    // Indices of the color pairs that use the alternate eraser color
    private static final int[] ALTERNATE_INDICES = {3, 8};

    public interface ColorPairListener {
        void onPairSelected(int index);
    }

    /**
     * The panel must contain all ten ids: findViewById returns null for a missing one, and the
     * click-listener loop below would then throw.
     */
    public ColorPairPanel(Activity activity, View panel, ColorPairListener listener) {

        buttons = new ImageView[10];
        buttons[0] = panel.findViewById(IdResources.colorPair0);
        buttons[1] = panel.findViewById(IdResources.colorPair1);
        buttons[2] = panel.findViewById(IdResources.colorPair2);
        buttons[3] = panel.findViewById(IdResources.colorPair3);
        buttons[4] = panel.findViewById(IdResources.colorPair4);
        buttons[5] = panel.findViewById(IdResources.colorPair5);
        buttons[6] = panel.findViewById(IdResources.colorPair6);
        buttons[7] = panel.findViewById(IdResources.colorPair7);
        buttons[8] = panel.findViewById(IdResources.colorPair8);
        buttons[9] = panel.findViewById(IdResources.colorPair9);

        this.listener = listener;
        this.padding = DisplayUtils.toPixels(activity, 5);

        for (int i = 0; i < buttons.length; i++) {
            // The loop variable is copied into a final local so each anonymous listener captures
            // its own index.
            final int index = i;
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight is updated before the listener runs, so the selection is
                    // already visible when the listener reacts.
                    highlight(index);
                    listener.onPairSelected(index);
                }
            });
        }
    }

    /**
     * An index outside 0..9 pads every button, which leaves nothing highlighted.
     */
    private void highlight(int selected) {
        for (int i = 0; i < buttons.length; i++) {
            if (selected == i) {
                buttons[i].setPadding(0, 0, 0, 0); // selected
            } else {
                buttons[i].setPadding(padding, padding, padding, padding); // not selected
            }
        }
    }

    /**
     * Linear scan over the small table: 3 and 8 return true, and 4 or -1 return false.
     */
    public static boolean isAlternate(int index) {
        for (int i = 0; i < ALTERNATE_INDICES.length; i++) {
            if (ALTERNATE_INDICES[i] == index) {
                return true;
            }
        }
        return false;
    }

    /**
     * The listener is notified as well, so whatever it drives also returns to pair 0, not just the
     * highlight.
     */
    public void reset() {
        highlight(0);
        listener.onPairSelected(0);
    }
}
