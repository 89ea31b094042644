package resources;

import com.obletix.videogifmeme.R;

/**
 * The least size of a trending-term cell.
 */
public abstract class TenorDimens {
    public static final int trendingTermWidth = R.dimen.tenorTrendingTermWidth;
    public static final int trendingTermHeight = R.dimen.tenorTrendingTermHeight;
}
