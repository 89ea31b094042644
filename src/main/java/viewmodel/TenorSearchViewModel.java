/*
 * Loads Tenor GIFs page by page into one growing list and republishes that list after each page
 * arrives. Any change to the query LiveData drops the pending request and the list, then fetches
 * the first page. loadNextPage, which the published TenorSuggestion calls back through PageLoader,
 * adds later pages. The fields query, next, loaded and pending are shared by startQuery, loadPage
 * and the Retrofit callbacks. A callback only acts when its call is still the pending one.
 */
package viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.obletix.tenor.dto.TenorItem;
import com.obletix.tenor.rest.RestInstance;
import com.obletix.tenor.rest.RestService;
import com.obletix.tenor.rest.dto.TenorRestResponse;

import java.util.ArrayList;
import java.util.List;

import app.paging.TenorSuggestion;
import common.TenorLocaleProvider;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tenorkit.TenorApiKeyProvider;

/**
 * The GIF grid of a Tenor screen. Setting the query (searchQuery, also named searchTerm) starts a
 * new paged list: Tenor's featured GIFs for a null or blank query, its search results otherwise.
 * Each loaded page is published as a new TenorSuggestion; pages follow Tenor's "next" position
 * until it comes back empty.
 */
public class TenorSearchViewModel extends AndroidViewModel implements TenorSuggestion.PageLoader {

    /**
     * Page size sent with every featured or search request as the item limit.
     */
    static final int PAGE_SIZE = 20;

    public final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    /**
     * Both names point to one LiveData object, so a value set through either one starts the same
     * query.
     */
    public final MutableLiveData<String> searchTerm = searchQuery;

    private final MutableLiveData<TenorSuggestion> suggestions = new MutableLiveData<>();
    private final RestService restService;
    /**
     * Items from every page of the current query, in arrival order; startQuery empties it.
     */
    private final List<TenorItem> loaded = new ArrayList<>();
    private String query;
    /**
     * Tenor's position token for the next page; null means the first page is requested.
     */
    private String next;
    /**
     * The request in flight, if any; while it is set, loadNextPage does nothing, so pages never
     * overlap.
     */
    private Call<TenorRestResponse> pending;

    private final Observer<String> queryObserver = new Observer<String>() {
        @Override
        public void onChanged(String newQuery) {
            startQuery(newQuery);
        }
    };

    public TenorSearchViewModel(@NonNull Application application) {
        super(application);
        restService = RestInstance.getRetrofitInstance().create(RestService.class);
        // observeForever is not tied to a lifecycle, so onCleared must remove this observer.
        searchQuery.observeForever(queryObserver);
    }

    public LiveData<TenorSuggestion> getSuggestions() {
        return suggestions;
    }

    /**
     * Cancels the old request and clears pending first; otherwise a late reply for the old query
     * could be appended to the new list.
     */
    private void startQuery(String newQuery) {
        if (pending != null) {
            pending.cancel();
            pending = null;
        }
        // The query is trimmed, e.g. "  cats " becomes "cats"; null or "   " becomes null, which
        // selects the featured endpoint.
        query = newQuery != null && newQuery.trim().length() > 0 ? newQuery.trim() : null;
        loaded.clear();
        next = null;
        loadPage();
    }

    @Override
    public void loadNextPage() {
        // Needs no request in flight and a non-empty token. After the last page, or after a first
        // page that failed, next stays null, and only a new query loads again.
        if (pending == null && next != null && next.length() > 0) {
            loadPage();
        }
    }

    private void loadPage() {
        Application app = getApplication();
        String key = TenorApiKeyProvider.getApiKey(app);
        String locale = TenorLocaleProvider.getLocale(app);
        final Call<TenorRestResponse> call = query == null
                ? restService.getFeatured(key, locale, PAGE_SIZE, next)
                : restService.search(key, query, locale, PAGE_SIZE, next);
        pending = call;
        call.enqueue(new Callback<TenorRestResponse>() {
            @Override
            public void onResponse(Call<TenorRestResponse> c, Response<TenorRestResponse> response) {
                // A reply for a call that has been superseded is dropped, even if cancel did not
                // stop its callback.
                if (call != pending) {
                    return;
                }
                pending = null;
                TenorRestResponse body = response.body();
                // With no body, pending is already cleared but next is unchanged, so a later
                // loadNextPage asks for the same page again.
                if (body == null) {
                    return;
                }
                // The list is published only after next is updated, so hasMore reflects this
                // page's token.
                loaded.addAll(body.getItems());
                next = body.getNext();
                publish();
            }

            @Override
            public void onFailure(Call<TenorRestResponse> c, Throwable t) {
                if (call == pending) {
                    pending = null;
                }
            }
        });
    }

    private void publish() {
        boolean hasMore = next != null && next.length() > 0;
        // A copy is published, so pages that arrive later do not change a list that has already
        // gone out. postValue can be called from any thread.
        suggestions.postValue(new TenorSuggestion(new ArrayList<>(loaded), hasMore, this));
    }

    @Override
    protected void onCleared() {
        // Without this call the forever-observer would keep this view model reachable from
        // searchQuery.
        searchQuery.removeObserver(queryObserver);
        if (pending != null) {
            pending.cancel();
        }
    }

    public static class TenorSearchViewModelFactory implements ViewModelProvider.Factory {
        private final Application application;

        public TenorSearchViewModelFactory(Application application) {
            this.application = application;
        }

        @NonNull
        @Override
        @SuppressWarnings("unchecked")
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            // modelClass is not checked; a TenorSearchViewModel is returned for any requested
            // class.
            return (T) new TenorSearchViewModel(application);
        }
    }
}
