/*
 * A text view that applies the line height defined by a text appearance when the lineHeightEnabled
 * attribute allows it. This happens both at inflation and on later setTextAppearance calls. At
 * construction the view first checks whether a line height is already given through its own
 * attributes or its default style. Only if none is found does it look up the textAppearance
 * resource and apply that appearance's line height. Each attribute read obtains a TypedArray from
 * the theme and recycles it right after.
 */
package app.textstyle;

import styleres.AttrIds;
import styleres.StyleableIds;

import attrutil.AttrReader;
import attrutil.BooleanResourceReader;

import themeutil.ThemeContextFactory;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class StyledTextView extends AppCompatTextView {
    public StyledTextView(Context context, AttributeSet attributeSet) {
        // Uses the platform textViewStyle as the default style attribute, so theme-wide text view
        // styles take part in every lookup.
        this(context, attributeSet, android.R.attr.textViewStyle);
    }

    private void applyStyleAttributes(AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (isStyleEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            // A line height set directly on the view wins, so the appearance's value is not
            // applied over it.
            if (!hasLineHeightAttr(context, theme, attributeSet, defStyleAttr, defStyleRes)) {
                int styleResId = resolveStyleResourceId(theme, attributeSet, defStyleAttr, defStyleRes);
                // -1 means the attributes name no textAppearance.
                if (styleResId != -1) {
                    applyLineHeight(theme, styleResId);
                }
            }
        }
    }

    // Returns the first non-negative value among the given attribute indices, or -1.
    private static int findFirstAttrValue(Context context, TypedArray typedArray, int... indices) {
        int value = -1;
        // Example: with lineHeight absent (-1) and the fallback at 24, the loop reads 24 and
        // stops; with both absent it returns -1.
        for (int i = 0; i < indices.length && value < 0; i++) {
            value = AttrReader.readDimension(context, typedArray, indices[i], -1);
        }
        return value;
    }

    private static boolean hasLineHeightAttr(Context context, Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, StyleableIds.TextViewStyle, defStyleAttr, defStyleRes);
        int lineHeight = findFirstAttrValue(context, typedArray, StyleableIds.TextViewStyle_lineHeight, StyleableIds.TextViewStyle_lineHeightFallback);
        typedArray.recycle();
        return lineHeight != -1;
    }

    private static boolean isStyleEnabled(Context context) {
        return BooleanResourceReader.readBoolean(context, AttrIds.lineHeightEnabled, true);
    }

    private static int resolveStyleResourceId(Resources.Theme theme, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = theme.obtainStyledAttributes(attributeSet, StyleableIds.TextViewStyle, defStyleAttr, defStyleRes);
        int resourceId = typedArray.getResourceId(StyleableIds.TextViewStyle_textAppearance, -1);
        typedArray.recycle();
        return resourceId;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        // super runs first so the new appearance is applied, and the line height from the same
        // style is then set on top of it.
        super.setTextAppearance(context, resId);
        if (isStyleEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }

    private void applyLineHeight(Resources.Theme theme, int styleResId) {
        TypedArray typedArray = theme.obtainStyledAttributes(styleResId, StyleableIds.TextAppearanceStyle);
        int lineHeight = findFirstAttrValue(getContext(), typedArray, StyleableIds.TextAppearanceStyle_lineHeight, StyleableIds.TextAppearanceStyle_lineHeightFallback);
        typedArray.recycle();
        // A missing value leaves the current line height unchanged.
        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    public StyledTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        // super receives the context built by ThemeContextFactory, so getContext() in
        // applyStyleAttributes returns that context. A defStyleRes of 0 means no fallback style
        // resource is used.
        super(ThemeContextFactory.createThemedContext(context, attributeSet, defStyleAttr, 0), attributeSet, defStyleAttr);
        applyStyleAttributes(attributeSet, defStyleAttr, 0);
    }
}
