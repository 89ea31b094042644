package common;

import android.app.Activity;
import android.content.Intent;

import com.obletix.tenor.TenorSearchResultsActivity;
import com.obletix.tenor.TenorSuggestionActivity;
import com.obletix.tenor.dto.TenorItem;
import com.obletix.tenor.listener.TenorActListener;
import com.obletix.tenor.rest.RestService;

import java.util.Locale;

import app.prefs.AdsSettings;
import gifs.GifViewIntents;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tenorhelpers.PickedFilePathHolder;
import tenorkit.TenorApiKeyProvider;

/**
 * Moves between the Tenor screens and hands a chosen GIF on. In picker mode each screen passes the
 * caller's pending result along, so the file path reaches the screen that opened the picker;
 * otherwise the GIF opens in the viewer.
 */
public abstract class TenorActions {

    public static final String EXTRA_QUERY = "bundle_tenor_search_query";
    public static final String EXTRA_IS_PICKER = "bundle_tenor_is_picker";
    public static final String EXTRA_FILE_PATH = "bundle_tenor_picker_file_path";
    static final int REQUEST_PICK = 402;

    private static RestService service;

    /** The locale the app shows its texts in, which Tenor's results follow. */
    public static Locale getLocaleSettings(Activity activity) {
        return activity.getResources().getConfiguration().locale;
    }

    public static void registerService(Activity activity, RestService restService) {
        service = restService;
    }

    public static void attachRestService(Activity activity, RestService restService) {
        registerService(activity, restService);
    }

    /** Opens the search entry screen, with query as the starting text. */
    public static void launchPicker(Activity activity, String query, boolean pickMode) {
        open(activity, TenorSuggestionActivity.class, query, pickMode);
    }

    /** Opens the results for a trending term. */
    public static void searchTerm(Activity activity, String term, boolean pickMode) {
        open(activity, TenorSearchResultsActivity.class, term, pickMode);
    }

    /** From the results: edit the query in the search entry screen, which replaces the results. */
    public static void openSearch(Activity activity, String query, boolean pickMode) {
        replace(activity, TenorSuggestionActivity.class, query, pickMode);
    }

    /** From the results: the results of a related search replace these. */
    public static void openSuggestion(Activity activity, String suggestion, boolean pickMode) {
        replace(activity, TenorSearchResultsActivity.class, suggestion, pickMode);
    }

    /** A GIF chosen on the first Tenor screen. */
    public static void showSearchResult(TenorItem item, boolean pickMode, String path, Activity activity,
                                        RestService restService, TenorActListener listener) {
        registerShare(item, restService, activity);
        if (pickMode) {
            returnPickedFile(activity, path);
        } else {
            openViewer(activity, path, listener);
        }
    }

    /** A GIF chosen on a results screen. */
    public static void processFetchedItem(TenorItem item, boolean pickMode, String path, Activity activity,
                                          RestService restService, TenorActListener listener) {
        registerShare(item, restService, activity);
        if (pickMode) {
            returnFilePath(activity, path);
        } else {
            openViewer(activity, path, listener);
        }
    }

    /** Ends the picker on the first Tenor screen with the GIF's path as its result. */
    public static void returnPickedFile(Activity activity, String path) {
        Intent data = new Intent();
        data.putExtra(EXTRA_FILE_PATH, path);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    /**
     * Ends a picker screen above the first one with the path as its result. The path is also left
     * in PickedFilePathHolder for the first screen, in case the result does not reach it.
     */
    public static void returnFilePath(Activity activity, String path) {
        PickedFilePathHolder.pickedFilePath = path;
        returnPickedFile(activity, path);
    }

    private static void open(Activity activity, Class<?> screen, String query, boolean pickMode) {
        Intent intent = new Intent(activity, screen);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_IS_PICKER, pickMode);
        if (pickMode) {
            activity.startActivityForResult(intent, REQUEST_PICK);
        } else {
            activity.startActivity(intent);
        }
        activity.overridePendingTransition(0, 0);
    }

    private static void replace(Activity activity, Class<?> screen, String query, boolean pickMode) {
        Intent intent = new Intent(activity, screen);
        intent.setFlags(pickMode ? Intent.FLAG_ACTIVITY_FORWARD_RESULT : Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_IS_PICKER, pickMode);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        activity.finish();
    }

    private static void openViewer(Activity activity, String path, TenorActListener listener) {
        AdsSettings.incrementFsCounter(activity);
        Intent intent = GifViewIntents.createGifViewIntent(activity, path);
        if (listener != null) {
            listener.launchIntentOrStoreForAd(activity, intent);
        } else {
            activity.startActivity(intent);
        }
    }

    /** Tells Tenor the GIF was chosen; the answer is not needed. */
    private static void registerShare(TenorItem item, RestService restService, Activity activity) {
        RestService rs = restService != null ? restService : service;
        if (rs == null || item == null) {
            return;
        }
        rs.registerShare(TenorApiKeyProvider.getApiKey(activity), item.getId(), item.getSearchQuery(),
                TenorLocaleProvider.getLocale(activity)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }
}
