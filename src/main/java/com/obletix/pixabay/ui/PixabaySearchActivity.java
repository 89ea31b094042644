/*
 * Lets the user search Pixabay images, shows the results in a two-column grid, and downloads a
 * tapped image, passing its file Uri back when the screen was opened for a result. Typing is
 * debounced for one second, and performSearch starts a new PixabaySearchTask only when the trimmed
 * query or the sort index differs from the last search. Results arrive through searchListener,
 * which copies the task's accumulated list into the shared results list and announces only the new
 * tail. loadMoreIfNeeded starts the same task again as the grid nears its end. Superseded tasks
 * have their listeners nulled so their late callbacks are ignored.
 */
package com.obletix.pixabay.ui;

import app.analytics.OptionSelector;

import app.editor.LayoutIds;
import app.editor.StringIds;

import app.color.store.SaveListener;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import app.util.UiHelper;

import app.analytics2.AnalyticsHelper;

import app.editor.IdResources;

import pixabay.PixabayUtils;
import pixabay.PixabaySearchTask;

import model.PixabayImage;

import download.DownloadTask;

public class PixabaySearchActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

    private static final String LOG_TAG = "PixabaySearchActivity";


    /**
     * Alias of this for use in anonymous listeners; onCreate sets it before any view setup reads
     * it.
     */
    private Activity activity;
    private PixabaySearchTask searchTask;
    private DownloadTask downloadTask;
    private PixabayResultAdapter adapter;
    /**
     * Shared with the adapter, so every change must be followed by an adapter notify call.
     */
    private ArrayList results;
    private EditText searchInput;
    private ImageView searchButton;
    private boolean isLoading;
    /**
     * True until the first onResume, which then runs the initial empty-query search.
     */
    private boolean initialLoad;
    /**
     * True only when started with startActivityForResult, in which case a finished download
     * finishes this screen with the Uri.
     */
    private boolean returnResult = false;
    /**
     * Set in onResume; download results are acted on only once it is true.
     */
    private boolean resumed = false;
    /**
     * Trimmed query of the last started search, compared in performSearch to skip repeats.
     */
    private String query;
    /**
     * Sort index of the last started search.
     */
    private int selectedOption;
    private OptionSelector optionSelector;
    private Uri extraUri;
    /**
     * Replaced on every text change, so only an edit followed by one second of quiet triggers a
     * search.
     */
    private Timer debounceTimer;

    private FirebaseAnalytics analytics;

    /**
     * Must run before setupViews, because the adapter is built around the results list created
     * here.
     */
    private void initFields() {
        returnResult = false;
        if (getCallingActivity() != null) {
            returnResult = true;
        }

        results = new ArrayList();
        initialLoad = true;
        isLoading = false;
        query = "";
        selectedOption = 0;

        Intent intent = getIntent();
        extraUri = intent.getParcelableExtra("EXTRA_URI_02");
    }

    private void setupViews() {
        searchInput = (EditText) findViewById(IdResources.editSearch);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i(LOG_TAG, "onEditorAction");
                // A hardware Enter key and the keyboard's Done action both trigger a search.
                boolean doSearch = false;
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Log.i(LOG_TAG, "KEYCODE_ENTER");
                    doSearch = true;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i(LOG_TAG, "IME_ACTION_DONE");
                    doSearch = true;
                }

                if (doSearch) {
                    performSearch();

                    // A failure to hide the keyboard is printed and ignored, so it cannot undo the
                    // search already started.
                    try {
                        UiHelper.hideKeyboard(activity, v);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                // Returning false leaves the default editor action handling in place.
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Every edit reschedules the debounced search, and performSearch then skips the
                // search if the query and sort are unchanged.
                scheduleSearch();
            }
        });


        searchButton = findViewById(IdResources.buttonSearch);
        searchButton.setOnClickListener(this);

        RecyclerView recyclerView = findViewById(IdResources.recyclerResults);
        adapter = new PixabayResultAdapter(adapterListener, activity, results);
        recyclerView.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(layoutManager);

        setupOptions();

        initBannerHelper();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = AnalyticsHelper.getAnalytics(this);

        applyFullScreen();

        // Must be set before setupViews, which hands it to the adapter, layout manager and option
        // selector.
        activity = PixabaySearchActivity.this;
        setContentView(LayoutIds.pixabaySearch);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }


        initFields();
        setupViews();

        // log start
        AnalyticsHelper.logEvent(analytics, "ScreenPixabay");
    }

    /**
     * Detaching the old task's listener and emptying the list first keeps a slow earlier search
     * from adding its results to the new query.
     */
    private void startSearch(String query, int sort) {
        clearResults();

        this.query = query;
        searchTask = new PixabaySearchTask(query, sort, activity, searchListener);
        searchTask.start();
    }

    /**
     * Synchronized with onDestroy so the timer reference is not replaced while it is being
     * cancelled. For example, typing three letters quickly cancels two timers, and only the timer
     * set by the last letter fires, 1000 ms later.
     */
    private synchronized void scheduleSearch() {
        if (debounceTimer != null) {
            debounceTimer.cancel();
        }
        debounceTimer = new Timer();
        debounceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, and performSearch reads and updates
                // views, so the search is posted to the UI thread.
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        PixabaySearchActivity.this.performSearch();
                    }
                });
            }
        }, 1000);
    }

    private void setupOptions() {
        String[] options = PixabayUtils.getSortOptions(activity);
        View optionContainer = findViewById(IdResources.sortSelector);
        optionSelector = new OptionSelector(options, optionContainer, activity);

        optionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.hideKeyboard(activity, searchInput);
                optionSelector.show();
            }
        });

        // Picking an option reruns performSearch, which starts a new search only if the index
        // actually changed.
        optionSelector.setOptionSelectListener(new OptionSelector.OptionSelectListener() {
            @Override
            public void onOptionSelected(int index) {
                performSearch();
            }
        });
    }

    PixabayResultAdapter.ResultListener adapterListener = new PixabayResultAdapter.ResultListener() {

        @Override
        public void onItemRendered(int position) {
            loadMoreIfNeeded(position);
        }

        @Override
        public void onItemClicked(PixabayImage Image) {
            // Detaching the previous download's listener first means only the most recent tap can
            // deliver a result.
            showProgressDialog();
            cancelDownload();
            downloadTask = PixabayUtils.createDownloadTask(activity, Image, downloadListener);
            downloadTask.start();
        }
    };

    SaveListener downloadListener = new SaveListener() {
        @Override
        public void onSaved(final String path, boolean isLoaded, final boolean isError) {
            // The task is finished, so its listener is released here, and the UI work that follows
            // is posted to the UI thread.
            dismissProgressDialog();
            Log.i(LOG_TAG, "downloadFinished isError: " + isError);
            cancelDownload();
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    // Results are ignored before the first onResume; an error shows a toast, and
                    // success hands the saved file's Uri to returnResult.
                    if (resumed) {
                        if (isError) {
                            Toast.makeText(activity, StringIds.errorMessage, Toast.LENGTH_LONG).show();
                        } else {
                            File file = new File(path);
                            Uri uri = Uri.fromFile(file);
                            returnResult(uri, isLoaded);
                        }
                    }
                }
            });
        }
    };

    private PixabaySearchTask.SearchListener searchListener = new PixabaySearchTask.SearchListener() {

        @Override
        public void onStatusChanged(final PixabaySearchTask.SearchStatus status) {
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (status == PixabaySearchTask.SearchStatus.ERROR_IO) {
                        Log.i(LOG_TAG, "SearchStatus.ERROR");
                        Toast.makeText(activity, StringIds.errorMessage, Toast.LENGTH_LONG).show();
                    } else if (status == PixabaySearchTask.SearchStatus.ERROR_DATA) {
                        Toast.makeText(activity, StringIds.errorData, Toast.LENGTH_LONG).show();
                    } else if (status == PixabaySearchTask.SearchStatus.OK) {
                        Log.i(LOG_TAG, "SearchStatus.OK");
                        if (adapter != null) {
                            // The task returns its whole accumulated list, not only the new page.
                            // For example, with 40 items shown and 60 returned, the list is
                            // replaced and 20 insertions starting at position 40 are announced.
                            int startSize = results.size();
                            ArrayList<PixabayImage> update = searchTask.getResults();
                            int updateSize = update.size();
                            results.clear();
                            results.addAll(update);
                            adapter.notifyItemRangeInserted(startSize, updateSize - startSize);
                        }
                    }
                }
            });
        }
    };

    /**
     * Detaching the listener stops the old task from reporting into the emptied list, and
     * notifyDataSetChanged redraws the grid as empty.
     */
    private void clearResults() {
        if (searchTask != null) {
            searchTask.setListener(null);
        }
        results.clear();
        adapter.notifyDataSetChanged();
    }

    private void loadMoreIfNeeded(int renderedPosition) {
        if (results != null) {
            int itemSize = results.size();
            if (itemSize > 0) {
                // For example, with 60 items the threshold is 40, so rendering position 40 or
                // later starts the same task again, provided the task's total hit count is above
                // 60.
                int loadthresholdPos = itemSize - 20;
                if (renderedPosition >= loadthresholdPos && searchTask.getTotalHits() > itemSize) {
                    searchTask.start();
                }
            }
        }
    }

    private void performSearch() {
        // Trimming makes "cat " and "cat" count as the same query.
        String queryString = searchInput.getText().toString().trim();
        boolean switchQuery = !queryString.equals(query);

        // Nothing happens when both the query and the sort index match the last search, so
        // repeated triggers from the debounce timer, the button or onResume do not restart the
        // same search.
        if (optionSelector.getSelectedIndex() != selectedOption || switchQuery) {
            selectedOption = optionSelector.getSelectedIndex();
            startSearch(queryString, selectedOption);
        }
    }

    /**
     * Clearing the listener makes an abandoned download's completion go unheard.
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.setListener(null);
        }
        downloadTask = null;
    }

    private void returnResult(Uri uri, boolean isLoaded) {
        // When the screen was not opened for a result, nothing happens and the screen stays open.
        if (this.returnResult) {
            Intent it = new Intent();
            it.setData(uri);

            activity.setResult(RESULT_OK, it);
            activity.finish();
        }
    }



    @Override
    public void onClick(View clickedView) {
        // Only the search button has this activity as its click listener.
        if (clickedView.equals(searchButton)) {
            performSearch();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        this.resumed = true;

        // The empty-query search runs once. performSearch right after it does nothing unless the
        // input text or sort already differ from "" and 0.
        if (initialLoad) {
            initialLoad = false;
            startSearch("", 0);
        }

        performSearch();
    }

    @Override
    protected void onDestroy() {
        // Locks the same monitor as scheduleSearch, and cancelling discards any pending debounced
        // search so it cannot run after destruction.
        synchronized (this) {
            if (debounceTimer != null) {
                debounceTimer.cancel();
                debounceTimer = null;
            }
        }
        super.onDestroy();
    }
}
