/*
 * Holds the view ids found in the Tenor layouts as static constants; each field equals its R.id
 * entry and carries no other state.
 */
package common;

import com.obletix.videogifmeme.R;

/**
 * View ids in the Tenor layouts.
 */
public abstract class TenorViewIds {
    /**
     * The ids come from several layouts, so a screen finds only those its inflated layout
     * contains; findViewById returns null for the rest.
     */
    public static final int backButton = R.id.backButton;
    public static final int gifRecyclerView = R.id.gifRecyclerView;
    public static final int pickerButton = R.id.pickerButton;
    public static final int tagRecyclerView = R.id.tagRecyclerView;
    public static final int tagsContainer = R.id.tagsContainer;
    public static final int gridView = R.id.gridView;
    public static final int listView = R.id.listView;
    public static final int openButton = R.id.openButton;
    public static final int searchText = R.id.searchText;
    public static final int suggestionsList = R.id.suggestionsList;
    public static final int trendingView = R.id.trendingView;
    public static final int matchText = R.id.matchText;
    /**
     * matchText, prefixText and suffixText are separate ids, so a row that uses all three needs
     * each one present in its layout.
     */
    public static final int prefixText = R.id.prefixText;
    public static final int suffixText = R.id.suffixText;
    public static final int gifImage = R.id.gifImage;
    public static final int progressBar = R.id.progressBar;
    public static final int card = R.id.card;
    public static final int text = R.id.text;
    public static final int image = R.id.image;
}
