/*
 * Exposes the app's colour resource ids under these names; each value is an id to look up in the
 * resources, not a colour itself.
 */
package resources;

import com.obletix.videogifmeme.R;

/**
 * The five card colours of the related-search row.
 */
public abstract class TenorColors {
    public static final int suggestionColor1 = R.color.tenorSuggestion1;
    public static final int suggestionColor2 = R.color.tenorSuggestion2;
    public static final int suggestionColor3 = R.color.tenorSuggestion3;
    public static final int suggestionColor4 = R.color.tenorSuggestion4;
    public static final int suggestionColor5 = R.color.tenorSuggestion5;
}
