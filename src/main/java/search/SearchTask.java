package search;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.analytics2.RemoteConfigHelper;
import download.HttpText;
import model.GifItem;
import model.SearchListener;

/**
 * A paged Vlipsy search: trending clips for an empty query. Each start() loads the next page on a
 * worker thread (a start() while a page loads is ignored), adds it to the results and reports to
 * the listener. The base URL is the system property "vlipsy.baseUrl", Vlipsy's own by default.
 */
public class SearchTask {

    static final String BASE_URL = "https://apiv2.vlipsy.com/v1/";
    static final int PAGE_SIZE = 30;

    private final String query;
    private final Activity activity;
    private volatile SearchListener listener;
    private final ArrayList<GifItem> results = new ArrayList<>();
    private int total;
    private boolean loading;
    private boolean loadedOnce;

    public SearchTask(String query, Activity activity, SearchListener listener) {
        this.query = query != null ? query.trim() : "";
        this.activity = activity;
        this.listener = listener;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /** Every clip loaded so far, in order. */
    public synchronized ArrayList<GifItem> getResults() {
        return new ArrayList<>(results);
    }

    /** The number of clips the server has for the query. */
    public synchronized int getTotal() {
        return total;
    }

    /** Nothing happens while a page loads or once every result is loaded. */
    public synchronized void start() {
        if (loading || (loadedOnce && results.size() >= total)) {
            return;
        }
        loading = true;
        final int offset = results.size();
        final String key = RemoteConfigHelper.getVlipsyKey(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPage(offset, key);
            }
        }).start();
    }

    private void loadPage(int offset, String key) {
        SearchListener.SearchStatus status;
        try {
            Uri.Builder url = Uri.parse(System.getProperty("vlipsy.baseUrl", BASE_URL)).buildUpon();
            if (query.isEmpty()) {
                url.appendEncodedPath("vlips/trending");
            } else {
                url.appendEncodedPath("vlips/search").appendQueryParameter("q", query);
            }
            url.appendQueryParameter("key", key)
                    .appendQueryParameter("limit", String.valueOf(PAGE_SIZE))
                    .appendQueryParameter("offset", String.valueOf(offset));
            JSONObject json = new JSONObject(HttpText.get(url.build().toString()));
            JSONArray vlips = json.getJSONArray("vlips");
            List<GifItem> page = new ArrayList<>();
            for (int i = 0; i < vlips.length(); i++) {
                JSONObject vlip = vlips.getJSONObject(i);
                JSONObject media = vlip.getJSONObject("media");
                page.add(new GifItem(vlip.getString("id"), vlip.optString("title"),
                        media.getJSONObject("preview_small").getString("gif"),
                        media.getJSONObject("mp4").getString("url")));
            }
            synchronized (this) {
                loadedOnce = true;
                results.addAll(page);
                // An empty page ends the paging even if the total says more.
                total = page.isEmpty() ? results.size() : json.getInt("total");
            }
            status = SearchListener.SearchStatus.OK;
        } catch (IOException e) {
            e.printStackTrace();
            status = SearchListener.SearchStatus.ERROR_IO;
        } catch (JSONException e) {
            e.printStackTrace();
            status = SearchListener.SearchStatus.ERROR_DATA;
        }
        synchronized (this) {
            loading = false;
        }
        SearchListener l = listener;
        if (l != null) {
            l.onStatus(status);
        }
    }
}
