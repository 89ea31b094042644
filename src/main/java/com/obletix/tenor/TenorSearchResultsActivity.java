/*
 * Shows results for a query passed in the intent: a horizontal row of related suggestions from the
 * REST service, and a 3-column staggered GIF grid fed by a view model. Tapping a GIF opens a
 * progress dialog and starts a thread running ResultsSearchRunnable. That runnable reads the
 * package-visible fields restService, pickerMode, actListener, destroyed and lastRequestTime, and
 * calls back into dismissProgressDialog and showErrorDialog. onCreate must get a listener from
 * TenorController before building views; without one the activity just finishes.
 */
package com.obletix.tenor;

import app.paging.TenorSuggestion;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.obletix.tenor.dto.TenorItem;
import com.obletix.tenor.listener.TenorActListener;
import com.obletix.tenor.rest.RestInstance;
import com.obletix.tenor.rest.RestService;
import com.obletix.tenor.rest.dto.TenorStringListRestResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import common.TenorActions;
import common.TenorLayoutIds;
import common.TenorLocaleProvider;
import common.TenorStringIds;
import common.TenorViewIds;
import ui.ActivityInitializer;
import util.ActivityResumeHelper;
import util.TenorAdSetup;
import viewmodel.TenorSearchViewModel;

public class TenorSearchResultsActivity extends AppCompatActivity implements SuggestionAdapter2.OnSuggestionClickListener, GifAdapter.OnGifClickListener {

    RestService restService;
    boolean pickerMode;
    private RecyclerView resultsView;
    private SuggestionAdapter2 resultAdapter;
    private List results;
    private GifAdapter gifAdapter;
    private String query;
    private ProgressDialog progressDialog;
    /**
     * Read from the background resolver thread so it does not post UI work to a destroyed
     * activity.
     */
    boolean destroyed = false;
    /**
     * Stamp of the in-flight link fetch; the dialog's cancel and dismiss listeners reset it to 0,
     * which invalidates that fetch.
     */
    long lastRequestTime = 0;
    TenorActListener actListener;

    /**
     * Reached from ShowSearchResult and ShowSearchError. Dismissing fires the dialog's dismiss
     * listener, which also clears lastRequestTime and the field.
     */
    final void dismissProgressDialog() {
        if (!destroyed) {
            runOnUiThread(new Runnable() {
                public void run() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                }
            });
        }
    }

    /**
     * Only one dialog exists at a time, but each tap starts a new thread; a newer stamp makes
     * older requests discard their results.
     */
    private void fetchItem(final TenorItem item) {
        showProgressDialog();
        Thread thread = new Thread(new ResultsSearchRunnable(this, item));
        thread.start();
    }

    private void setupViews() {

        query = getIntent().getStringExtra("bundle_tenor_search_query");
        pickerMode = getIntent().getBooleanExtra("bundle_tenor_is_picker", false);

        // restService must exist before loadSearchSuggestions below and before onCreate hands it
        // to TenorActions.attachRestService.
        restService = RestInstance.getRetrofitInstance().create(RestService.class);
        resultsView = (RecyclerView) findViewById(TenorViewIds.listView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        resultsView.setLayoutManager(layoutManager);

        // The same list instance is shared with SuggestionAdapter2, so the callback edits it in
        // place and then notifies.
        results = new ArrayList();
        resultAdapter = new SuggestionAdapter2((ArrayList) results, this);
        resultAdapter.setOnItemClickListener(this);
        resultsView.setAdapter(resultAdapter);
        loadSearchSuggestions(query);

        EditText searchText = findViewById(TenorViewIds.searchText);
        searchText.setText(query);

        findViewById(TenorViewIds.openButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TenorActions.openSearch(TenorSearchResultsActivity.this, query, pickerMode);
            }
        });


        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        staggeredGridLayoutManager.setGapStrategy(2);

        RecyclerView gridResultsView = findViewById(TenorViewIds.gridView);
        gridResultsView.setHasFixedSize(true);
        gridResultsView.setLayoutManager(staggeredGridLayoutManager);

        // The view model is scoped to this activity through its factory and survives configuration
        // changes.
        TenorSearchViewModel searchViewModel = new ViewModelProvider(this, new TenorSearchViewModel.TenorSearchViewModelFactory(getApplication())).get(TenorSearchViewModel.class);

        gifAdapter = new GifAdapter(this);
        gifAdapter.setOnGifClickListener(this);

        // Tied to this activity's lifecycle; each emitted TenorSuggestion is handed to the grid
        // adapter.
        searchViewModel.getSuggestions().observe(this, new Observer<TenorSuggestion>() {
            @Override
            public void onChanged(TenorSuggestion tenorSuggestion) {
                updateSuggestions(tenorSuggestion);
            }

            private void updateSuggestions(TenorSuggestion tenorSuggestion) {
                gifAdapter.submitGifs(tenorSuggestion);
            }
        });

        gridResultsView.setAdapter(gifAdapter);

        // Set only after the observer and grid adapter are attached.
        searchViewModel.searchQuery.setValue(query);

        ((ImageButton) findViewById(TenorViewIds.backButton)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private void loadSearchSuggestions(final String query) {
        // Asks for up to 20 related terms for the current locale, sent with the client key.
        Call<TenorStringListRestResponse> call = restService.getSearchSuggestions(TenorLocaleProvider.getLocale(this), query, 20, TenorAdSetup.getClientKey(this));
        call.enqueue(new Callback<TenorStringListRestResponse>() {

            @Override
            public void onResponse(Call<TenorStringListRestResponse> call, Response<TenorStringListRestResponse> response) {
                // Retrofit delivers this on the main thread on Android, so touching views here is
                // allowed. A null body or an empty result list hides the row.
                results.clear();
                TenorStringListRestResponse restResult = response.body();
                if (restResult == null || restResult.getResults().size() == 0) {
                    resultsView.setVisibility(View.GONE);
                    resultAdapter.notifyDataSetChanged();
                } else {
                    results.addAll(restResult.getResults());
                    resultAdapter.notifyDataSetChanged();
                    resultsView.setVisibility(View.VISIBLE);
                }
            }

            // On failure the row keeps whatever it last showed.
            @Override
            public void onFailure(Call<TenorStringListRestResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The OK button has no action beyond closing the dialog.
     */
    final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(TenorStringIds.okLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setMessage(getString(TenorStringIds.errorMessage));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Skipped while a dialog is already open. Back-button cancel and dismissal both reset
     * lastRequestTime to 0, so a pending ResultsSearchRunnable drops its link. Touches outside the
     * dialog do not cancel it.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i("TenorResultsActivity", "barProgressDialog onCancel");
                    lastRequestTime = 0;
                    progressDialog = null;
                }
            });

            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i("TenorResultsActivity", "barProgressDialog onDismiss");
                    lastRequestTime = 0;
                    progressDialog = null;
                }
            });
            progressDialog.show();
        }
    }

    @Override
    public void onItemClick(View view, String suggestion, int position) {
        TenorActions.openSuggestion(this, suggestion, pickerMode);
    }

    /**
     * The query is attached to the item before fetching so it travels with it into TenorActions.
     */
    @Override
    public void onGifClick(View view, TenorItem tenorItem) {
        if (tenorItem != null) {
            tenorItem.setSearchQuery(query);
            fetchItem(tenorItem);
        }
    }

    /**
     * An OK result carries a picked file path, which is forwarded through
     * TenorActions.returnFilePath; other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("bundle_tenor_picker_file_path");
            TenorActions.returnFilePath(this, filePath);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Passing 0, 0 removes the exit transition animation.
        overridePendingTransition(0, 0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With no listener the layout is never inflated and the activity closes right away.
        actListener = TenorController.getNewListener();
        if (actListener != null) {
            actListener.checkFullScreenAndLocale(this);
            setContentView(TenorLayoutIds.resultsLayout);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
            setupViews();
            // Must follow setupViews, which is where restService is created.
            TenorActions.attachRestService(this, restService);

            actListener.initBannerAd();
            ActivityInitializer.init(this);
        } else {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Set first so a running resolver thread stops posting work; the open dialog is dismissed
        // so its window does not outlive the activity.
        destroyed = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The listener is nulled after releasing the banner so later lifecycle calls skip ad work.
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

    /**
     * On each resume the banner restarts, interstitial state is checked, and any stored ad intent
     * is launched; then the resume is reported to ActivityResumeHelper.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.actListener != null) {
            this.actListener.resumeBannerAd();
            this.actListener.checkInterstitialAdStatusTenor(this);
            this.actListener.launchStoredIntentForAd(this);

            actListener.checkRemoveBannerAd();
        }
        ActivityResumeHelper.notifyResumed(this);
    }
}
