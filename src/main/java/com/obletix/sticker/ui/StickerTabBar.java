/*
 * Drives a horizontal tab strip: seven tab layouts and six icon views are looked up inside a
 * container, and every tab sends its clicks to one shared handler. A click swaps icon drawables so
 * that one icon shows its selected image and the rest show their normal image. It then reports a
 * fixed position from 0 to 6 to the listener and smoothly scrolls the strip so the tapped tab sits
 * near the middle. Views are bound once in the constructor, and the drawable ids are plain fields
 * read on each click.
 */
package com.obletix.sticker.ui;

import app.editor.DrawableIds;
import app.editor.IdResources;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The bar is itself the click listener for all seven tabs, so onClick has to tell them apart by
 * view.
 */
public class StickerTabBar implements View.OnClickListener {

    private final LinearLayout container;
    private final TabSelectionListener listener;
    private final HorizontalScrollView scrollView;

    private LinearLayout tabZero;
    private LinearLayout tabFive;
    private LinearLayout tabOne;
    private LinearLayout tabTwo;
    private LinearLayout tabFour;
    private LinearLayout tabThree;
    private LinearLayout tabSix;

    private ImageView iconTwo;
    private ImageView iconFive;
    private ImageView iconThree;
    private ImageView iconOne;
    private ImageView iconFour;
    private ImageView iconSix;

    /**
     * Receives the tapped tab's index, from 0 to 6, after the icons are updated and before the
     * scroll starts.
     */
    public interface TabSelectionListener {
        void onTabSelected(int position);
    }

    public StickerTabBar(LinearLayout container, HorizontalScrollView scrollView, TabSelectionListener listener) {
        this.container = container;
        this.listener = listener;
        this.scrollView = scrollView;
        // Binding happens here, so the container must already hold every tab and icon id;
        // findViewById returns null for a missing id, and the next setOnClickListener call on it
        // throws.
        bindViews();
    }

    private void bindViews() {
        tabZero = container.findViewById(IdResources.tabZero);
        tabFive = container.findViewById(IdResources.tabFive);
        tabOne = container.findViewById(IdResources.tabOne);
        tabTwo = container.findViewById(IdResources.tabTwo);
        tabFour = container.findViewById(IdResources.tabFour);
        tabThree = container.findViewById(IdResources.tabThree);
        tabSix = container.findViewById(IdResources.tabSix);

        tabZero.setOnClickListener(this);
        tabFive.setOnClickListener(this);
        tabOne.setOnClickListener(this);
        tabTwo.setOnClickListener(this);
        tabFour.setOnClickListener(this);
        tabThree.setOnClickListener(this);
        tabSix.setOnClickListener(this);

        iconTwo = container.findViewById(IdResources.iconTwo);
        iconFive = container.findViewById(IdResources.iconFive);
        iconThree = container.findViewById(IdResources.iconThree);
        iconOne = container.findViewById(IdResources.iconOne);
        iconFour = container.findViewById(IdResources.iconFour);
        iconSix = container.findViewById(IdResources.iconSix);
    }

    /**
     * Field initializers run before the constructor body, so these ids are set before any click
     * reads them, even though they sit below bindViews.
     */
    private int iconTwoSelected = DrawableIds.iconTwoSelected;
    private int iconTwoNormal = DrawableIds.iconTwoNormal;
    private int iconFiveSelected = DrawableIds.iconFiveSelected;
    private int iconFiveNormal = DrawableIds.iconFiveNormal;
    private int iconThreeSelected = DrawableIds.iconThreeSelected;
    private int iconThreeNormal = DrawableIds.iconThreeNormal;
    private int iconOneSelected = DrawableIds.iconOneSelected;
    private int iconOneNormal = DrawableIds.iconOneNormal;
    private int iconFourSelected = DrawableIds.iconFourSelected;
    private int iconFourNormal = DrawableIds.iconFourNormal;
    private int iconSixSelected = DrawableIds.iconSixSelected;
    private int iconSixNormal = DrawableIds.iconSixNormal;

    /**
     * Every select method writes all six icons, so the previous highlight is reset without
     * remembering which tab was active; tab zero highlights iconTwo.
     */
    private void selectTabZero() {
        iconOne.setImageResource(iconOneNormal);
        iconTwo.setImageResource(iconTwoSelected);
        iconThree.setImageResource(iconThreeNormal);
        iconFour.setImageResource(iconFourNormal);
        iconFive.setImageResource(iconFiveNormal);
        iconSix.setImageResource(iconSixNormal);
    }

    /**
     * Tab one highlights iconThree.
     */
    private void selectTabOne() {
        iconOne.setImageResource(iconOneNormal);
        iconTwo.setImageResource(iconTwoNormal);
        iconThree.setImageResource(iconThreeSelected);
        iconFour.setImageResource(iconFourNormal);
        iconFive.setImageResource(iconFiveNormal);
        iconSix.setImageResource(iconSixNormal);
    }

    /**
     * Tab two highlights iconOne.
     */
    private void selectTabTwo() {
        iconOne.setImageResource(iconOneSelected);
        iconTwo.setImageResource(iconTwoNormal);
        iconThree.setImageResource(iconThreeNormal);
        iconFour.setImageResource(iconFourNormal);
        iconFive.setImageResource(iconFiveNormal);
        iconSix.setImageResource(iconSixNormal);
    }

    /**
     * Tab three highlights iconFour.
     */
    private void selectTabThree() {
        iconOne.setImageResource(iconOneNormal);
        iconTwo.setImageResource(iconTwoNormal);
        iconThree.setImageResource(iconThreeNormal);
        iconFour.setImageResource(iconFourSelected);
        iconFive.setImageResource(iconFiveNormal);
        iconSix.setImageResource(iconSixNormal);
    }

    private void selectTabFive() {
        iconOne.setImageResource(iconOneNormal);
        iconTwo.setImageResource(iconTwoNormal);
        iconThree.setImageResource(iconThreeNormal);
        iconFour.setImageResource(iconFourNormal);
        iconFive.setImageResource(iconFiveSelected);
        iconSix.setImageResource(iconSixNormal);
    }

    private void selectTabSix() {
        iconOne.setImageResource(iconOneNormal);
        iconTwo.setImageResource(iconTwoNormal);
        iconThree.setImageResource(iconThreeNormal);
        iconFour.setImageResource(iconFourNormal);
        iconFive.setImageResource(iconFiveNormal);
        iconSix.setImageResource(iconSixSelected);
    }

    @Override
    public void onClick(View view) {
        // View does not override equals, so these checks compare by reference against the bound
        // tabs; any other view falls through with no effect.
        if (view.equals(tabZero)) {
            selectTabZero();
            listener.onTabSelected(0);
            scrollToCenter(view);
        } else if (view.equals(tabOne)) {
            selectTabOne();
            listener.onTabSelected(1);
            scrollToCenter(view);
        } else if (view.equals(tabTwo)) {
            selectTabTwo();
            listener.onTabSelected(2);
            scrollToCenter(view);
        } else if (view.equals(tabThree)) {
            selectTabThree();
            listener.onTabSelected(3);
            scrollToCenter(view);
        } else if (view.equals(tabFour)) {
            listener.onTabSelected(4);
            scrollToCenter(view);
        } else if (view.equals(tabFive)) {
            selectTabFive();
            listener.onTabSelected(5);
            scrollToCenter(view);
        } else if (view.equals(tabSix)) {
            selectTabSix();
            listener.onTabSelected(6);
            scrollToCenter(view);
        }
    }

    /**
     * Computes the offset that puts the tab's center under the viewport's center, then clamps it
     * to the scrollable range before animating.
     */
    private void scrollToCenter(View view) {
        int scrollViewWidth = scrollView.getWidth();
        int buttonLeft = view.getLeft();
        int buttonWidth = view.getWidth();
        // With a 400 px viewport and a tab 100 px wide at left 500, this gives 500 - 200 + 50 =
        // 350; integer division drops half a pixel on odd widths.
        int scrollX = buttonLeft - (scrollViewWidth / 2) + buttonWidth / 2;

        if (scrollX < 0) {
            scrollX = 0;
        } else {
            // The scroll view's first child is the whole strip, so its width minus the viewport is
            // the furthest offset; a 600 px strip gives 200, which cuts the 350 above down to 200.
            int maxScrollX = scrollView.getChildAt(0).getWidth() - scrollViewWidth;
            if (scrollX > maxScrollX) {
                scrollX = maxScrollX;
            }
        }
        scrollView.smoothScrollTo(scrollX, 0);
    }

}
