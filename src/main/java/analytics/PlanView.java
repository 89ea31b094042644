/*
 * Wraps one inflated plan card, looking up its title, price and badge views once and keeping both
 * the normal and accent colour and background resources. setHighlighted swaps the card between
 * these two looks and sets the selected state. A tap only reports to the listener; the card's
 * owner decides which card to highlight.
 */
package analytics;

import android.view.View;
import android.widget.TextView;

import app.editor.IdResources;

/**
 * One plan card of the purchase screen (layout item_plan): title, price and an optional badge. A tap
 * selects it; the selected card uses the accent colour and background.
 */
public class PlanView {

    public interface OnSelectListener {
        void onSelected();
    }

    private final View layout;
    private final TextView titleView;
    private final TextView priceView;
    private final TextView badgeView;
    private final int color;
    private final int background;
    private final int accentColor;
    private final int accentBackground;
    private final boolean showBadge;

    /**
     * color/accentColor are color resources, background/accentBackground drawable resources. The
     * badge shows only with showBadge and a non-empty text.
     */
    public PlanView(boolean showBadge, int color, int background, int accentColor, int accentBackground,
                    String title, String price, String badge, View layout, final OnSelectListener listener) {
        this.showBadge = showBadge;
        this.color = color;
        this.background = background;
        this.accentColor = accentColor;
        this.accentBackground = accentBackground;
        this.layout = layout;
        // The layout must contain these ids; otherwise findViewById returns null and the setText
        // calls below throw.
        titleView = (TextView) layout.findViewById(IdResources.planTitleText);
        priceView = (TextView) layout.findViewById(IdResources.planPriceText);
        badgeView = (TextView) layout.findViewById(IdResources.planBadgeText);

        titleView.setText(title);
        setPrice(price);
        setBadgeText(badge);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card does not highlight itself here; highlighting is left to whoever handles
                // onSelected, through setHighlighted.
                listener.onSelected();
            }
        });
        // Every card starts unhighlighted, so the first selection must come from the owner.
        setHighlighted(false);
    }

    public void setHighlighted(boolean highlighted) {
        layout.setSelected(highlighted);
        layout.setBackgroundResource(highlighted ? accentBackground : background);
        // The stored value is a resource id, so it is resolved to an ARGB colour before use. The
        // badge keeps its layout colour.
        int textColor = layout.getResources().getColor(highlighted ? accentColor : color);
        titleView.setTextColor(textColor);
        priceView.setTextColor(textColor);
    }

    public void setPrice(String price) {
        priceView.setText(price);
    }

    public void setBadgeText(String badge) {
        badgeView.setText(badge);
        // GONE removes the badge's space. A null or empty text hides it even when showBadge is
        // true.
        badgeView.setVisibility(showBadge && badge != null && badge.length() > 0 ? View.VISIBLE : View.GONE);
    }
}
