/*
 * Holds the R.layout ids of the Tenor screens and their list rows as static constants; each field
 * is only an alias of its R entry and keeps no state.
 */
package common;

import com.obletix.videogifmeme.R;

/**
 * Layouts of the Tenor screens and their list items.
 */
public abstract class TenorLayoutIds {
    public static final int tenorSearch = R.layout.activity_tenor_search;
    public static final int resultsLayout = R.layout.activity_tenor_results;
    public static final int suggestionLayout = R.layout.activity_tenor_suggestion;
    public static final int suggestionItem = R.layout.item_tenor_suggestion;
    public static final int itemGif = R.layout.item_tenor_gif;
    /**
     * itemSuggestion is the chip layout and suggestionItem the suggestion row: two different
     * layouts despite the similar names.
     */
    public static final int itemSuggestion = R.layout.item_tenor_chip;
    public static final int itemTrendingTerm = R.layout.item_tenor_trending_term;
}
