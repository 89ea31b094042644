package pixabay;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import download.HttpText;
import model.PixabayImage;

/**
 * A paged Pixabay photo search; an empty query lists all photos. sort is the index of
 * PixabayUtils.getSortOptions (0 popular, 1 latest). Each start() loads the next page on a worker
 * thread (a start() while a page loads is ignored), adds it to the results and reports to the
 * listener. The base URL is the system property "pixabay.baseUrl", Pixabay's own by default.
 */
public class PixabaySearchTask {

    public enum SearchStatus {
        OK,
        /** The server could not be reached or answered with an error. */
        ERROR_IO,
        /** The answer could not be read. */
        ERROR_DATA
    }

    /** Called on the search's worker thread. */
    public interface SearchListener {
        void onStatusChanged(SearchStatus status);
    }

    static final String BASE_URL = "https://pixabay.com/api/";
    static final String[] ORDERS = {"popular", "latest"};
    static final int PAGE_SIZE = 30;

    private final String query;
    private final int sort;
    private final Activity activity;
    private volatile SearchListener listener;
    private final ArrayList<PixabayImage> results = new ArrayList<>();
    private int totalHits;
    private int page;
    private boolean loading;
    private boolean loadedOnce;

    public PixabaySearchTask(String query, int sort, Activity activity, SearchListener listener) {
        this.query = query != null ? query.trim() : "";
        this.sort = sort;
        this.activity = activity;
        this.listener = listener;
    }

    public void setListener(SearchListener listener) {
        this.listener = listener;
    }

    /** Every image loaded so far, in order. */
    public synchronized ArrayList<PixabayImage> getResults() {
        return new ArrayList<>(results);
    }

    /** The number of images the server offers for the query. */
    public synchronized int getTotalHits() {
        return totalHits;
    }

    /** Nothing happens while a page loads or once every result is loaded. */
    public synchronized void start() {
        if (loading || (loadedOnce && results.size() >= totalHits)) {
            return;
        }
        loading = true;
        final int nextPage = page + 1;
        final String key = PixabayUtils.getApiKey(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadPage(nextPage, key);
            }
        }).start();
    }

    private void loadPage(int nextPage, String key) {
        SearchStatus status;
        try {
            Uri.Builder url = Uri.parse(System.getProperty("pixabay.baseUrl", BASE_URL)).buildUpon()
                    .appendQueryParameter("key", key);
            if (!query.isEmpty()) {
                url.appendQueryParameter("q", query);
            }
            url.appendQueryParameter("image_type", "photo")
                    .appendQueryParameter("safesearch", "true")
                    .appendQueryParameter("order", ORDERS[sort >= 0 && sort < ORDERS.length ? sort : 0])
                    .appendQueryParameter("page", String.valueOf(nextPage))
                    .appendQueryParameter("per_page", String.valueOf(PAGE_SIZE));
            JSONObject json = new JSONObject(HttpText.get(url.build().toString()));
            JSONArray hits = json.getJSONArray("hits");
            List<PixabayImage> images = new ArrayList<>();
            for (int i = 0; i < hits.length(); i++) {
                JSONObject hit = hits.getJSONObject(i);
                images.add(new PixabayImage(hit.getLong("id"), hit.getString("previewURL"), hit.getString("webformatURL")));
            }
            synchronized (this) {
                loadedOnce = true;
                results.addAll(images);
                page = nextPage;
                // An empty page ends the paging even if the total says more.
                totalHits = images.isEmpty() ? results.size() : json.getInt("totalHits");
            }
            status = SearchStatus.OK;
        } catch (IOException e) {
            e.printStackTrace();
            status = SearchStatus.ERROR_IO;
        } catch (JSONException e) {
            e.printStackTrace();
            status = SearchStatus.ERROR_DATA;
        }
        synchronized (this) {
            loading = false;
        }
        SearchListener l = listener;
        if (l != null) {
            l.onStatusChanged(status);
        }
    }
}
