/*
 * Runs a GIF search screen. Typed text is debounced, trimmed and compared with the last query;
 * then a SearchTask fetches pages that are copied into a results list shared with
 * VlipsyResultAdapter and shown in a two-column grid. Binding a cell reports its position back, so
 * the same task is restarted for another page near the end of the list. Tapping a cell starts a
 * download, and its file path is either returned to the calling activity or opened in a GIF
 * viewer. Content is built only when LicenseChecker reports a license; the first onResume after
 * that runs an empty-query search and the flag-gated ad and launch steps.
 */
package com.obletix.vlipsy.ui;

import app.editor.IdResources;
import app.editor.LayoutIds;
import app.editor.StringIds;

import app.color.store.SaveListener;

import app.analytics2.AnalyticsHelper;
import app.prefs.AdsSettings;
import app.util.ActivityUtils;
import app.util.FlagChecker;
import app.util.LicenseChecker;
import app.util.UiHelper;
import app.prefs.ActivityLauncher;
import gifs.GifViewIntents;
import ads.AdLoader;
import search.SearchTask;
import search.DownloadFactory;
import model.GifItem;
import model.SearchListener;
import download.DownloadTask;

import android.app.Activity;
import android.content.Intent;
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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obletix.ui.ZomboVgmBannerActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VlipsySearchActivity extends ZomboVgmBannerActivity implements View.OnClickListener {

    private static final String TAG = "VlipsySearchActivity";
    private FirebaseAnalytics analytics;
    private Activity activity;
    private boolean initialized = false;
    private EditText searchInput;
    private ImageView searchButton;
    private ImageView backButton;
    /**
     * Created in initState and handed to the adapter by reference, so each change made here must
     * be followed by an adapter notify call.
     */
    private ArrayList results;
    /**
     * Set by initState so that only the first onResume after setup starts the empty-query search.
     */
    private boolean pendingReset;
    private boolean isLoading;
    /**
     * The last query given to a SearchTask; runSearch compares the trimmed input with it to skip
     * repeat searches.
     */
    private String query = "";
    private SearchTask pageLoader;
    private VlipsyResultAdapter adapter;
    private Timer searchTimer;

    private DownloadTask downloadTask = null;
    private boolean resumed = false;
    private boolean permissionCheckPending = false;
    private boolean isPicker = false;


    private void setupViews() {
        searchInput = (EditText) findViewById(IdResources.searchInput);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Log.i(TAG, "onEditorAction");
                boolean pressed = false;
                // Either a hardware Enter key or the keyboard's Done action counts as a submit.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    Log.i(TAG, "KEYCODE_ENTER");
                    pressed = true;
                }
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Log.i(TAG, "IME_ACTION_DONE");
                    pressed = true;
                }
                if (pressed) {
                    runSearch();
                    try {
                        UiHelper.hideKeyboard(activity, v);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Returns false in both branches, so the action is never reported as consumed
                    // and the editor's default handling still runs.
                    return false;
                }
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
            public void afterTextChanged(Editable s) {
                // Every edit restarts the one-second debounce instead of searching at once.
                scheduleSearch();
            }
        });


        searchButton = (ImageView) findViewById(IdResources.searchButton);
        searchButton.setOnClickListener(this);
        backButton = (ImageView) findViewById(IdResources.backButton);
        backButton.setOnClickListener(this);

        RecyclerView result = (RecyclerView) findViewById(IdResources.resultsList);
        // Gets the same results list that searchListener fills, which is why setupContent runs
        // initState before this.
        adapter = new VlipsyResultAdapter(activity, results, itemListener);
        result.setAdapter(adapter);

        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        result.setLayoutManager(layoutManager);

        initBannerHelper();
    }


    VlipsyResultAdapter.ResultListener itemListener = new VlipsyResultAdapter.ResultListener() {
        @Override
        public void onScrolledTo(int position) {
            loadMoreIfNeeded(position);
        }

        @Override
        public void onItemClicked(GifItem gifItem) {
            // Detaching any earlier download first means only the latest tap can deliver a file.
            showProgressDialog();
            cancelDownload();
            downloadTask = DownloadFactory.create(activity, gifItem, downloadListener);
            downloadTask.start();
        }
    };


    SaveListener downloadListener = new SaveListener() {
        @Override
        public void onSaved(final String path, boolean isCanceled, final boolean isError) {
            dismissProgressDialog();
            Log.i(TAG, "downloadFinished isError: " + isError);
            // Detaches this listener and drops the task once it has reported.
            cancelDownload();
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    // While paused, the outcome is neither shown nor delivered, so a download that
                    // finishes in the background is lost.
                    if (resumed) {
                        if (isError) {
                            Toast.makeText(activity, StringIds.errorConnection, Toast.LENGTH_LONG).show();
                        } else {
                            deliverFile(path);
                        }
                    }
                }
            });
        }
    };

    private final SearchListener searchListener = new SearchListener() {
        @Override
        public void onStatus(final SearchStatus status) {
            runOnUiThreadSafely(new Runnable() {
                @Override
                public void run() {
                    if (status == SearchStatus.ERROR_IO) {
                        Log.i(TAG, "SearchStatus.ERROR");
                        Toast.makeText(activity, StringIds.errorConnection, Toast.LENGTH_LONG).show();
                    } else if (status == SearchStatus.ERROR_DATA) {
                        Toast.makeText(activity, StringIds.errorData, Toast.LENGTH_LONG).show();
                    } else if (status == SearchStatus.OK) {
                        Log.i(TAG, "SearchStatus.OK");
                        if (adapter != null){
                            // getResults is taken as the full list so far, and only the tail is
                            // announced as inserted; for example, with 20 shown and the loader now
                            // holding 40, items 20 to 39 are reported.
                            int oldSize = results.size();
                            ArrayList arrayList = pageLoader.getResults();
                            int newSize = arrayList.size();
                            results.clear();
                            results.addAll(arrayList);
                            adapter.notifyItemRangeInserted(oldSize, newSize - oldSize);
                        }
                    }
                }
            });
        }
    };



    private void startSearch(String query) {
        // The old results go and the new query is recorded before the task starts, so a runSearch
        // that follows sees this query as current.
        clearResults();
        this.query = query;
        pageLoader = new SearchTask(query, activity, searchListener);
        pageLoader.start();
    }


    private void setupContent() {
        setContentView(LayoutIds.activitySearch);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        initState();
        setupViews();
    }

    private void refreshOnResume() {
        // The empty query starts a search once; runSearch then starts another only if the input
        // holds different trimmed text.
        if (pendingReset) {
            pendingReset = false;
            startSearch("");
        }
        runSearch();
        // The interstitial load and openHeldScreen run on every resume while FlagChecker is
        // enabled, not just the first.
        if (FlagChecker.isEnabled(activity)) {
            if (AdsSettings.hasFsCounter(activity)) {
                AdLoader.loadInterstitial(activity);
            }
            ActivityLauncher.openHeldScreen(activity);
        }
    }

    private void retryInit() {
        removeBannerAd();
    }

    // Debounces typing: the search runs one second after the last text change.
    private synchronized void scheduleSearch() {
        // Cancelling the previous Timer drops its pending search and ends its thread, so only the
        // last edit's timer can fire.
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        searchTimer = new Timer();
        searchTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's own thread, so the search is moved onto the UI
                // thread.
                runOnUiThreadSafely(new Runnable() {
                    @Override
                    public void run() {
                        runSearch();
                    }
                });
            }
        }, 1000);
    }


    private void clearResults() {
        if (pageLoader != null) {
            // With its listener cleared, any page this loader still produces is ignored.
            pageLoader.setListener(null);
        }
        results.clear();
        adapter.notifyDataSetChanged();
    }

    // Loads the next page once the shown position is within 20 items of the end.
    private void loadMoreIfNeeded(int position) {
        if (results != null) {
            int total = results.size();
            // With 40 results, binding position 20 or later triggers a load, but only while the
            // loader's total exceeds 40; an empty list never asks.
            if (total > 0
                    && position >= total - 20
                    && pageLoader.getTotal() > total) {
                pageLoader.start();
            }
        }
    }

    private void runSearch() {
        // Trimmed, so adding or removing only surrounding spaces does not start a new search.
        String query = searchInput.getText().toString().trim();
        if (!query.equals(this.query)) {
            startSearch(query);
        }
    }


    private void checkPendingPermission() {
        // Does nothing unless ActivityLauncher.promoEnabled; clearing the pending flag makes
        // retryInit run at most once.
        if (!ActivityLauncher.promoEnabled) return;

        if (permissionCheckPending) {
            permissionCheckPending = false;
            retryInit();
        }
    }


    private void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.setListener(null);
        }
        downloadTask = null;
    }


    private void deliverFile(String path) {
        // In picker mode the path goes back to the caller as an extra and the screen closes.
        if (isPicker) {
            Intent intent = new Intent();
            intent.putExtra("extra_picker_vlipsy_file_path", path);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            GifViewIntents.openGifView(activity, path);
        }
    }


    private void initState() {
        isPicker = false;
        // A non-null calling activity means the screen was started for a result, so a chosen GIF
        // is returned instead of viewed.
        if (getCallingActivity() != null) {
            isPicker = true;
        }
        permissionCheckPending = FlagChecker.isEnabled(activity);
        results = new ArrayList();
        pendingReset = true;
        isLoading = false;
        query = "";
    }

    @Override
    public void onClick(View v) {
        if (v.equals(searchButton)) {
            runSearch();
        } else if (v.equals(backButton)) {
            // Calls the superclass back handling directly.
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = AnalyticsHelper.getAnalytics(this);
        ActivityUtils.init(this);
        applyFullScreen();
        Log.i(TAG, "onCreate");
        this.activity = this;
        // Without a license setupContent never runs, so views, results and adapter stay null and
        // onResume skips refreshOnResume.
        initialized = LicenseChecker.isLicensed();
        if (initialized) {
            setupContent();
        } else {
            LicenseChecker.requestLicense(activity);
        }
    }


    @Override
    protected void onPause() {
        resumed = false;
        dismissProgressDialog();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if (initialized) {
            refreshOnResume();
        }
        // Runs whether or not content was built.
        checkPendingPermission();
    }

    @Override
    protected void onDestroy() {
        // Locks the same monitor as the synchronized scheduleSearch, so the timer cannot be
        // swapped while it is being cancelled and no debounced search fires after destroy.
        synchronized (this) {
            if (searchTimer != null) {
                searchTimer.cancel();
                searchTimer = null;
            }
        }
        super.onDestroy();
    }
}
