/*
 * Search entry screen. While the query is empty, a row of trending terms is shown. Typing replaces
 * it with a suggestion list built from two chained requests, autocomplete then search suggestions,
 * which are merged and deduplicated, with the typed query added in front when the list is short.
 * Every keystroke cancels both pending calls so only the newest query fills the shared suggestions
 * list. Submitting, tapping a suggestion or tapping a trending term opens
 * TenorSearchResultsActivity and finishes this screen.
 */
package com.obletix.tenor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obletix.tenor.listener.TenorActListener;
import com.obletix.tenor.rest.RestInstance;
import com.obletix.tenor.rest.RestService;
import com.obletix.tenor.rest.dto.TenorStringListRestResponse;
import com.obletix.tenor.rest.dto.TenorTrendingTermsListRestResponse;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import common.TenorLayoutIds;
import common.TenorLocaleProvider;
import common.TenorStringIds;
import common.TenorViewIds;
import ui.QueryTextListener;
import util.ActivityResumeHelper;
import util.BackNavigationHelper;
import util.TenorAdSetup;

public class TenorSuggestionActivity extends AppCompatActivity implements TrendingTermsAdapter.OnTermClickListener, SuggestionAdapter.SuggestionClickListener {

    /**
     * Shared by reference with SuggestionAdapter; every change here needs a notify to appear.
     */
    private List suggestions;
    private SuggestionAdapter suggestionAdapter;
    private RestService restService;
    private RecyclerView suggestionsView;
    private TrendingTermsAdapter trendingAdapter;
    private LinearLayout trendingLayout;
    private SearchView searchView;
    /**
     * Both calls are kept so the next keystroke can cancel them before starting new ones.
     */
    private Call autocompleteCall;
    private Call searchCall;
    private boolean pickerMode;
    private static int sdkVersion = Build.VERSION.SDK_INT;
    private TenorActListener actListener;

    /**
     * Clears the list; passing true leaves one loading label, which the adapter renders whole
     * without highlighting.
     */
    private void setLoadingVisible(boolean show) {
        suggestions.clear();
        if (show) {
            suggestions.add(getString(TenorStringIds.loadingLabel));
        }
        suggestionAdapter.notifyDataSetChanged();
    }

    private void hideTrending() {
        // isShown is also false when an ancestor is hidden.
        if (trendingLayout.isShown()) {
            trendingLayout.setVisibility(View.GONE);
        }
    }

    private void setupViews() {
        restService = RestInstance.getRetrofitInstance().create(RestService.class);
        String query = getIntent().getStringExtra("bundle_tenor_search_query");
        pickerMode = getIntent().getBooleanExtra("bundle_tenor_is_picker", false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        suggestionsView = (RecyclerView) findViewById(TenorViewIds.listView);
        suggestionsView.setLayoutManager(layoutManager);
        // Starts with an empty adapter until loadTrendingTerms swaps in one that holds the fetched
        // tags.
        trendingAdapter = new TrendingTermsAdapter(new ArrayList<>(), this);
        trendingAdapter.setOnTermClickListener(this);
        suggestionsView.setAdapter(trendingAdapter);

        trendingLayout = (LinearLayout) findViewById(TenorViewIds.trendingView);
        trendingLayout.setVisibility(View.VISIBLE);
        suggestions = new ArrayList();
        RecyclerView listView = (RecyclerView) findViewById(TenorViewIds.suggestionsList);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The query starts empty and is updated on each keystroke.
        suggestionAdapter = new SuggestionAdapter(suggestions, this, "");
        suggestionAdapter.setClickListener(this);
        listView.setAdapter(suggestionAdapter);
        loadTrendingTerms();

        searchView = (SearchView) findViewById(TenorViewIds.searchText);
        searchView.requestFocus();
        // The query listener is attached only below, so this prefill does not start an
        // autocomplete fetch; false means the text is not submitted.
        if (query != null && query.trim().length() > 0) {
            searchView.setQuery(query, false);
        }

        searchView.setOnQueryTextListener(new QueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Blank submissions return false, leaving them to SearchView's default handling.
                query = query.trim();
                if (!query.isEmpty()) {
                    openSearchResults(query);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onQueryChanged(String query) {
                // Cancelled calls report to onFailure, where isCanceled makes them return without
                // touching the list.
                if (autocompleteCall != null) {
                    autocompleteCall.cancel();
                }
                if (searchCall != null) {
                    searchCall.cancel();
                }
                if (query.length() == 0) {
                    suggestions.clear();
                    suggestionAdapter.setQuery(query);
                    suggestionAdapter.notifyDataSetChanged();
                    showTrending();
                } else if (query.length() != 0) {
                    hideTrending();
                    // Shows the loading label at once; the list is not redrawn again until the
                    // search-suggestion request finishes.
                    setLoadingVisible(true);
                    suggestionAdapter.setQuery(query);
                    fetchAutocomplete(query);
                }
            }
        });

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus clears the list, including any loading label.
                if (hasFocus) {
                    setLoadingVisible(false);
                }
            }
        });

        ((ImageButton) findViewById(TenorViewIds.backButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * On success, or on a failure that was not a cancel, the list is cleared (dropping the loading
     * label) and then refilled. The search-suggestion request is chained either way, and it does
     * the notify.
     */
    private void fetchAutocomplete(final String query) {
        autocompleteCall = restService.getAutocompleteSuggestions(TenorLocaleProvider.getLocale(this), query, 20, TenorAdSetup.getClientKey(this));
        autocompleteCall.enqueue(new Callback<TenorStringListRestResponse>() {
            @Override
            public void onResponse(Call<TenorStringListRestResponse> call, Response<TenorStringListRestResponse> response) {
                suggestions.clear();
                if (response.body() != null) {
                    suggestions.addAll(response.body().getResults());
                }
                fetchSearchSuggestions(query);
            }

            @Override
            public void onFailure(Call<TenorStringListRestResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                suggestions.clear();
                fetchSearchSuggestions(query);
            }
        });
    }

    /**
     * Appends search suggestions after the autocomplete ones, then dedupes. Example: 3
     * autocomplete plus 2 search terms with one overlap leaves 4 entries; since 4 <= 5, the typed
     * query goes first, giving 5 rows. With 6 or more entries the query is not added.
     */
    private void fetchSearchSuggestions(final String query) {
        searchCall = restService.getSearchSuggestions(TenorLocaleProvider.getLocale(this), query, 20, TenorAdSetup.getClientKey(this));
        searchCall.enqueue(new Callback<TenorStringListRestResponse>() {
            @Override
            public void onResponse(Call<TenorStringListRestResponse> call, Response<TenorStringListRestResponse> response) {
                if (response.body() == null || response.body().getResults().size() == 0) {
                    if (suggestions.size() <= 5) {
                        suggestions.add(0, query);
                    }
                    suggestionAdapter.notifyDataSetChanged();
                } else {
                    suggestions.addAll(response.body().getResults());
                    removeDuplicates(suggestions);
                    if (suggestions.size() <= 5) {
                        suggestions.add(0, query);
                    }
                    suggestionAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<TenorStringListRestResponse> call, Throwable t) {
                if (call.isCanceled()) {
                    return;
                }
                if (suggestions.size() <= 5) {
                    suggestions.add(0, query);
                }
                suggestionAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A successful response replaces the placeholder adapter with one built from the returned
     * tags; on failure the row stays empty.
     */
    private void loadTrendingTerms() {
        trendingLayout.setVisibility(View.VISIBLE);
        Call<TenorTrendingTermsListRestResponse> call = restService.getTermsTrending(TenorAdSetup.getClientKey(this), TenorLocaleProvider.getLocale(this));
        call.enqueue(new Callback<TenorTrendingTermsListRestResponse>() {

            @Override
            public void onResponse(Call<TenorTrendingTermsListRestResponse> call, Response<TenorTrendingTermsListRestResponse> response) {
                TenorTrendingTermsListRestResponse trendingResponse = response.body();
                if (trendingResponse != null) {
                    trendingAdapter = new TrendingTermsAdapter(trendingResponse.getTags(), TenorSuggestionActivity.this);
                    trendingAdapter.setOnTermClickListener(TenorSuggestionActivity.this);
                    suggestionsView.setAdapter(trendingAdapter);
                }
            }

            @Override
            public void onFailure(Call<TenorTrendingTermsListRestResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The keyboard is hidden before leaving. In picker mode the flags become
     * FLAG_ACTIVITY_FORWARD_RESULT, so a result set by the results screen goes to whoever started
     * this activity, which finishes right after starting it.
     */
    private void openSearchResults(String query) {
        BackNavigationHelper.hideKeyboard(this, searchView);
        Intent intent = new Intent(this, TenorSearchResultsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra("bundle_tenor_search_query", query);
        intent.putExtra("bundle_tenor_is_picker", pickerMode);

        if (pickerMode) {
            intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * LinkedHashSet keeps the first occurrence of each entry in order, e.g. ["cat","cats","cat"]
     * becomes ["cat","cats"]. The list is edited in place and the same instance is returned.
     */
    public static List removeDuplicates(List list) {
        LinkedHashSet set = new LinkedHashSet(list);
        
        list.clear();
        
        list.addAll(set);
        
        return list;
    }

    private void showTrending() {
        if (!trendingLayout.isShown()) {
            trendingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuggestionClick(View view, String term, int position) {
        openSearchResults(term);
    }

    @Override
    public void onTermClick(View view, String term, int position) {
        openSearchResults(term);
    }

    @Override
    public void onBackPressed() {
        // The keyboard is closed before the activity is popped, and the exit animation is
        // suppressed.
        BackNavigationHelper.hideKeyboard(this, searchView);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With no listener the layout is never inflated and the activity closes right away.
        actListener = TenorController.getNewListener();
        if (actListener != null) {
            actListener.checkFullScreenAndLocale(this);
            setContentView(TenorLayoutIds.suggestionLayout);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            setupViews();
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // The banner ad is released and the listener nulled, so pause and resume calls that arrive
        // later do nothing.
        if (this.actListener != null) {
            this.actListener.destroyBannerAd();
            this.actListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.actListener != null) {
            this.actListener.pauseBannerAd();
        }
    }

    @Override
    protected void onResume() {
        // Banner and interstitial ad handling runs only while a listener exists; the resume is
        // reported either way.
        super.onResume();
        if (this.actListener != null) {
            this.actListener.resumeBannerAd();
            this.actListener.checkInterstitialAdStatusTenor(this);
            this.actListener.launchStoredIntentForAd(this);
        }
        ActivityResumeHelper.notifyResumed(this);
    }
}
