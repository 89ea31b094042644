/*
 * Holds the R.string ids the Tenor screens show, as plain static aliases.
 */
package common;

import com.obletix.videogifmeme.R;

/**
 * Texts of the Tenor screens.
 */
public abstract class TenorStringIds {
    public static final int errorMessage = R.string.errorMessage;
    public static final int ok = R.string.ok;
    /**
     * okLabel and ok both point at R.string.ok, so both show the same text.
     */
    public static final int okLabel = R.string.ok;
    public static final int loadingLabel = R.string.tenorLoading;
    public static final int emptyLabel = R.string.tenorNoResults;
}
