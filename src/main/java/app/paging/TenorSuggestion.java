package app.paging;

import com.obletix.tenor.dto.TenorItem;

import java.util.Collections;
import java.util.List;

/**
 * The Tenor GIFs loaded so far for one query, in order, as one snapshot of a paged list. Reading an
 * item near the end asks for the next page (as a paging adapter does); each loaded page arrives as a
 * new snapshot.
 */
public class TenorSuggestion {

    /** Items from the end at which the next page is asked for. */
    public static final int PREFETCH_DISTANCE = 6;

    public interface PageLoader {
        void loadNextPage();
    }

    private final List<TenorItem> items;
    private final boolean hasMore;
    private final PageLoader loader;

    public TenorSuggestion(List<TenorItem> items, boolean hasMore, PageLoader loader) {
        this.items = Collections.unmodifiableList(items);
        this.hasMore = hasMore;
        this.loader = loader;
    }

    public List<TenorItem> getItems() {
        return items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    /** Called when the item at position is shown. */
    public void onItemAccessed(int position) {
        if (hasMore && loader != null && position >= items.size() - PREFETCH_DISTANCE) {
            loader.loadNextPage();
        }
    }
}
