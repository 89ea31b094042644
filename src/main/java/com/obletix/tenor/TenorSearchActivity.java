/*
 * Screen that shows trending search terms in a horizontal list and suggested GIF items in a
 * three-column staggered grid. Startup continues only when an ad listener is available; otherwise
 * the activity finishes at once. Tapping a term passes it to a shared search action. Tapping an
 * item shows a progress dialog and resolves the item on a background thread, and the result comes
 * back through runnables that read this activity's package fields. lastRequestTime and isDestroyed
 * are the shared state those runnables check before touching the UI.
 */
package com.obletix.tenor;

import app.paging.TenorSuggestion;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import util.ActivityResumeHelper;
import util.BackNavigationHelper;
import tenorhelpers.PickedFilePathHolder;
import common.TenorLocaleProvider;

import viewmodel.TenorSearchViewModel;

import com.obletix.tenor.dto.TenorItem;
import com.obletix.tenor.listener.TenorActListener;
import com.obletix.tenor.rest.RestInstance;
import com.obletix.tenor.rest.RestService;
import com.obletix.tenor.rest.dto.TenorTrendingTermsListRestResponse;

import java.util.ArrayList;

import common.TenorActions;
import tenorkit.TenorApiKeyProvider;
import common.TenorLayoutIds;
import common.TenorStringIds;
import common.TenorViewIds;

public class TenorSearchActivity extends AppCompatActivity implements TrendingTermsAdapter.OnTermClickListener, GifAdapter.OnGifClickListener {

    private RecyclerView tagRecyclerView;
    private LinearLayout tagsContainer;
    private TrendingTermsAdapter tagAdapter;
    private View pickerButton;

    private ProgressDialog progressDialog;

    /**
     * Set in onDestroy and read from the worker thread, so late results are not posted into a
     * finished activity.
     */
    boolean isDestroyed = false;

    RestService restService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a listener nothing is set up and finish is called, which is why every later use
        // of adListener is guarded by a null check.
        adListener = TenorController.getNewListener();
        if (adListener!=null) {
            adListener.checkFullScreenAndLocale(this);

            int tenorSearchLayout = TenorLayoutIds.tenorSearch;
            setContentView(tenorSearchLayout);
            isDestroyed = false;

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }

            TenorLocaleProvider.setLocale(this, TenorActions.getLocaleSettings(this));

            // Order matters: the service must exist before loadTrendingTags uses it and before it
            // is registered, and the views must exist before the trending callback fills them.
            initService();
            initViews();
            loadTrendingTags();
            TenorActions.registerService(this, restService);

            adListener.initBannerAd();

        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The flag is set first so that a worker finishing during teardown sees it and skips
        // posting.
        isDestroyed = true;

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (adListener != null) {
            adListener.destroyBannerAd();
            adListener = null;
        }

        super.onDestroy();
    }

    /**
     * Start time of the newest item search; 0 means no search is waiting, and the dialog handlers
     * reset it to invalidate a running one.
     */
    long lastRequestTime = 0;
    boolean isPickMode = false;

    private void initService() {
        restService = RestInstance.getRetrofitInstance().create(RestService.class);

        isPickMode = false;
        // A non-null calling activity means this screen was started for a result, which turns on
        // pick mode for the shared actions.
        if (getCallingActivity() != null) {
            isPickMode = true;
        }
    }

    private void initViews() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);

        tagRecyclerView  = (RecyclerView) findViewById(TenorViewIds.tagRecyclerView);
        tagRecyclerView.setLayoutManager(linearLayoutManager);
        // Starts empty so the list has an adapter before the trending terms arrive.
        tagAdapter = new TrendingTermsAdapter(new ArrayList<>(), this);
        tagAdapter.setOnTermClickListener(this);
        tagRecyclerView.setAdapter(tagAdapter);

        tagsContainer = (LinearLayout) findViewById(TenorViewIds.tagsContainer);

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);

        RecyclerView imageRecyclerView = (RecyclerView) findViewById(TenorViewIds.gifRecyclerView);
        imageRecyclerView.setHasFixedSize(true);
        imageRecyclerView.setLayoutManager(gridLayoutManager);

        pickerButton = (View) findViewById(TenorViewIds.pickerButton);
        pickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TenorActions.launchPicker(TenorSearchActivity.this, null, isPickMode);
            }
        });

        ImageButton backButton = (ImageButton) findViewById(TenorViewIds.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TenorSearchViewModel tenorSearchViewModel = new ViewModelProvider(this,
                new TenorSearchViewModel.TenorSearchViewModelFactory(this.getApplication()))
                .get(TenorSearchViewModel.class);

        suggestionAdapter = new GifAdapter(this);
        suggestionAdapter.setOnGifClickListener(this);

        // Each new suggestion value from the view model is pushed into the grid adapter while this
        // activity's lifecycle is active.
        tenorSearchViewModel.getSuggestions().observe(this, new Observer<TenorSuggestion>() {

            @Override
            public void onChanged(TenorSuggestion suggestion) {
                applySuggestion(suggestion);
            }

            public void applySuggestion(TenorSuggestion suggestion) {
                suggestionAdapter.updateSuggestions(suggestion);
            }
        });

        imageRecyclerView.setAdapter(suggestionAdapter);

        tenorSearchViewModel.searchTerm.setValue(null);
    }

    private void loadTrendingTags() {
        retrofit2.Call<TenorTrendingTermsListRestResponse> terms
                = restService.getTermsTrending(TenorApiKeyProvider.getApiKey(this), TenorLocaleProvider.getLocale(this));

        terms.enqueue(new retrofit2.Callback<TenorTrendingTermsListRestResponse>() {
            @Override
            public void onResponse(retrofit2.Call<TenorTrendingTermsListRestResponse> call, retrofit2.Response<TenorTrendingTermsListRestResponse> response) {
                // The container becomes visible on any response, including one with no body, such
                // as a non-success status.
                tagsContainer.setVisibility(View.VISIBLE);
                TenorTrendingTermsListRestResponse responseBody = response.body();
                if (responseBody == null) {
                    return;
                }
                // A fresh adapter replaces the placeholder rather than updating it, so the click
                // listener has to be set again.
                tagAdapter = new TrendingTermsAdapter(responseBody.getTags(), TenorSearchActivity.this);
                tagAdapter.setOnTermClickListener(TenorSearchActivity.this);

                tagRecyclerView.setAdapter(tagAdapter);

            }

            @Override
            public void onFailure(retrofit2.Call<TenorTrendingTermsListRestResponse> call, Throwable t) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adListener != null) {
            adListener.pauseBannerAd();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adListener != null) {
            adListener.resumeBannerAd();
            adListener.checkInterstitialAdStatusTenor(this);
            adListener.launchStoredIntentForAd(this);
            adListener.checkRemoveBannerAd();
        }
        ActivityResumeHelper.handleResume(this);
    }

    @Override
    public void onTermClick(View view, String term, int position) {
        TenorActions.searchTerm(this, term, isPickMode);
    }

    private GifAdapter suggestionAdapter;

    @Override
    public void onGifClick(View view, TenorItem tenorItem) {
        if (tenorItem != null) {
            tenorItem.setSearchQuery(null);
            startItemSearch(tenorItem);
        }
    }


    /**
     * The dialog is shown before the thread starts so the result runnables have a dialog to close;
     * each tap starts its own thread, and the time stamp decides which result is delivered.
     */
    private void startItemSearch(TenorItem tenorItem) {
        showProgressDialog();

        // start search
        Runnable searchRunnable = new SearchRunnable(this, tenorItem);
        Thread redrawThread = new Thread(searchRunnable);
        redrawThread.start();
    }


    private void showProgressDialog() {
        // Only one dialog exists at a time; if one is already showing, nothing new is shown.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Please Wait");
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    Log.i("TenorSearchActivity", "barProgressDialog onCancel");
                    // Resetting the stamp to 0 makes a running search's comparison fail, so a
                    // cancelled search delivers nothing; clearing the field lets the next search
                    // build a new dialog.
                    lastRequestTime = 0;
                    progressDialog = null;
                }
            });

            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i("TenorSearchActivity", "barProgressDialog onDismiss");
                    // A dismissal from hideProgressDialog also lands here, so the reset blocks any
                    // search still running at that point.
                    lastRequestTime = 0;
                    progressDialog = null;
                }
            });

            progressDialog.show();
        }
    }

    /**
     * Can be called from any thread, because the dismissal is posted to the UI thread; it is
     * skipped once the activity is destroyed.
     */
    final void hideProgressDialog() {
        if (!isDestroyed) {
            runOnUiThread(new Runnable() {

                @Override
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
     * Must be called on the UI thread; the OK handler is empty because the alert closes itself
     * when a button is pressed.
     */
    final void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton(TenorStringIds.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setMessage(getString(TenorStringIds.errorMessage));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,data);

        // On success the picked path comes from the result intent; otherwise a path left in the
        // static holder is still returned if one was set.
        if (resultCode == RESULT_OK) {
            String path = data.getStringExtra("bundle_tenor_picker_file_path");
            TenorActions.returnPickedFile(this, path);
        } else {
            String pickedFilePath = PickedFilePathHolder.pickedFilePath;
            if (pickedFilePath != null) {
                TenorActions.returnPickedFile(this, pickedFilePath);
            }
        }
        // The holder is cleared in both cases so a stale path is not returned by a later result.
        PickedFilePathHolder.pickedFilePath = null;

    }

    @Override
    public void onBackPressed() {
        // The helper runs before the default handling, which normally finishes the activity.
        BackNavigationHelper.handleBack(this, pickerButton);
        super.onBackPressed();
    }

    /**
     * Set in onCreate and nulled in onDestroy; the lifecycle methods and the result runnable read
     * it.
     */
    TenorActListener adListener = null;

}
