/*
 * Drives the search screens of the tenor package under Robolectric against the local
 * MediaSearchServer obtained from SearchStandIn. Each test starts a screen with start, waits for
 * its lists to fill, then plays the next step by hand: it takes the intent the screen started and
 * builds that screen from it, or it delivers a result back. The two end-to-end tests cover the
 * picker path, where a tapped GIF's path comes back as a result, and the plain path, where the GIF
 * opens in MediaViewActivity. The last two tests cover a query with no matches and a server that
 * stops.
 */
package com.obletix.tenor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.obletix.media.MediaViewActivity;
import com.obletix.videogifmeme.SearchStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import common.TenorViewIds;
import standin.MediaSearchServer;

/**
 * The Tenor screens against the local stand-in of Tenor's API: featured GIFs and trending terms,
 * suggestions while typing, paged search results, and a tapped GIF downloaded and handed back to
 * the picker's caller or opened in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class TenorSearchTest {
    /**
     * Extra key under which the picked GIF's local file path comes back, read from both the
     * results screen and the first screen.
     */
    private static final String PICKED = "bundle_tenor_picker_file_path";
    /**
     * Obtained before each test; serverDownShowsTheErrorDialog stops it and restarts it.
     */
    private MediaSearchServer server;

    @Before
    public void setUp() throws Exception {
        server = SearchStandIn.get();
    }

    /**
     * Robolectric setup runs the create-to-resume lifecycle; with forResult the shadow first gets
     * a calling activity, so the screen behaves as if it were opened for a result.
     */
    private static <T extends Activity> T start(Class<T> screen, Intent intent, boolean forResult) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        if (forResult) {
            shadowOf(controller.get()).setCallingActivity(
                    new ComponentName(RuntimeEnvironment.getApplication(), "com.obletix.videogifmeme.MixedSetupActivity"));
        }
        return controller.setup().get();
    }

    private static RecyclerView list(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * A list with no adapter yet counts as empty, so polling before the adapter is attached sees 0
     * instead of throwing.
     */
    private static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void pickerSearchPagesAndReturnsTheDownloadedGif() throws Exception {
        TenorSearchActivity first = start(TenorSearchActivity.class, new Intent(), true);
        RecyclerView featured = list(first, TenorViewIds.gifRecyclerView);
        // Twenty items is one page; the grid must be filled before the picker button is used.
        SearchStandIn.until("featured GIFs", () -> count(featured) == 20);

        // The search entry opens for a result, so the path can come back here.
        first.findViewById(TenorViewIds.pickerButton).performClick();
        ShadowActivity.IntentForResult entryStart = shadowOf(first).getNextStartedActivityForResult();
        assertEquals(TenorSuggestionActivity.class.getName(), entryStart.intent.getComponent().getClassName());
        assertTrue(entryStart.intent.getBooleanExtra("bundle_tenor_is_picker", false));

        // Built from the exact intent the first screen started, so the picker extra carries over.
        TenorSuggestionActivity entry = start(TenorSuggestionActivity.class, entryStart.intent, false);
        RecyclerView suggestions = list(entry, TenorViewIds.suggestionsList);
        SearchView searchView = entry.findViewById(TenorViewIds.searchText);
        searchView.setQuery("cat", false);
        // Completions (cat, cats) then related searches (cats, kitten, funny), without repeats;
        // with five or fewer the typed text leads.
        SearchStandIn.until("suggestions", () -> count(suggestions) == 5 && SearchStandIn.asked("search_suggestions?locale"));
        assertEquals(View.GONE, entry.findViewById(TenorViewIds.trendingView).getVisibility());
        // Rows only get view holders once laid out; otherwise findViewHolderForAdapterPosition
        // returns null.
        SearchStandIn.layout(suggestions);
        // A row splits its word across a prefix and a suffix view, so both are joined before
        // comparing.
        assertEquals("kitten", ((TextView) suggestions.findViewHolderForAdapterPosition(3).itemView
                .findViewById(TenorViewIds.prefixText)).getText().toString()
                + ((TextView) suggestions.findViewHolderForAdapterPosition(3).itemView
                .findViewById(TenorViewIds.suffixText)).getText());

        searchView.setQuery("cat", true);
        Intent resultsStart = shadowOf(entry).getNextStartedActivity();
        assertEquals(TenorSearchResultsActivity.class.getName(), resultsStart.getComponent().getClassName());
        assertEquals("cat", resultsStart.getStringExtra("bundle_tenor_search_query"));
        // With the forward flag, the results screen's result goes to the first screen's pending
        // request, so the entry screen can finish at once.
        assertTrue((resultsStart.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(entry.isFinishing());

        TenorSearchResultsActivity results = start(TenorSearchResultsActivity.class, resultsStart, false);
        RecyclerView grid = list(results, TenorViewIds.gridView);
        RecyclerView related = list(results, TenorViewIds.listView);
        SearchStandIn.until("first page", () -> count(grid) == 20);
        SearchStandIn.until("related searches", () -> count(related) == 3);
        assertEquals(View.VISIBLE, related.getVisibility());

        // Showing the end of the grid loads the next page, from Tenor's "next" position.
        SearchStandIn.scrollToEnd(grid);
        SearchStandIn.until("second page", () -> count(grid) == 40);
        assertTrue(SearchStandIn.asked("/tenor/v2/search?key=YOUR_TENOR_API_KEY&q=cat&locale=en_US&limit=20&pos=20"));

        // Position 25 is off screen after the scroll to the end; scrolling to it creates the
        // holder that is clicked.
        SearchStandIn.scrollTo(grid, 25);
        grid.findViewHolderForAdapterPosition(25).itemView.performClick();
        // The screen finishes only after the download, so finishing marks the result as ready.
        SearchStandIn.until("picked", results::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(results).getResultCode());
        String path = shadowOf(results).getResultIntent().getStringExtra(PICKED);
        // Index 25 is the 26th catalogue item, whose id is t26; the cached file must match the
        // server's GIF byte for byte.
        assertTrue(path, path.endsWith("/tenorGifCache/t26.gif"));
        assertArrayEquals(Files.readAllBytes(server.mediaFile(MediaSearchServer.CATALOGUE.get(25), "gif").toPath()),
                Files.readAllBytes(new File(path).toPath()));
        // The tap also reports the share with the item id and the query.
        assertTrue(SearchStandIn.asked("/tenor/v2/registershare?key=YOUR_TENOR_API_KEY&id=t26&q=cat"));

        // The forwarded result reaches the first screen, which hands it to its own caller.
        shadowOf(first).receiveResult(entryStart.intent, Activity.RESULT_OK, shadowOf(results).getResultIntent());
        assertTrue(first.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        assertEquals(path, shadowOf(first).getResultIntent().getStringExtra(PICKED));
    }

    @Test
    public void trendingTermOpensResultsAndATappedGifOpensTheViewer() throws Exception {
        TenorSearchActivity first = start(TenorSearchActivity.class, new Intent(), false);
        RecyclerView terms = list(first, TenorViewIds.tagRecyclerView);
        RecyclerView featured = list(first, TenorViewIds.gifRecyclerView);
        // Three trending terms; the tags container must be visible once they load.
        SearchStandIn.until("trending terms", () -> count(terms) == 3);
        assertEquals(View.VISIBLE, first.findViewById(TenorViewIds.tagsContainer).getVisibility());
        SearchStandIn.until("featured GIFs", () -> count(featured) == 20);

        SearchStandIn.layout(terms);
        // The second term is expected to be "dog".
        terms.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent resultsStart = shadowOf(first).getNextStartedActivity();
        assertEquals(TenorSearchResultsActivity.class.getName(), resultsStart.getComponent().getClassName());
        assertEquals("dog", resultsStart.getStringExtra("bundle_tenor_search_query"));
        // The default passed here is true, so reading false proves the screen set the picker flag
        // to false explicitly.
        assertFalse(resultsStart.getBooleanExtra("bundle_tenor_is_picker", true));

        TenorSearchResultsActivity results = start(TenorSearchResultsActivity.class, resultsStart, false);
        RecyclerView grid = list(results, TenorViewIds.gridView);
        // Six results is fewer than a page.
        SearchStandIn.until("dog GIFs", () -> count(grid) == 6);
        SearchStandIn.layout(grid);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The viewer starts only after the GIF has been downloaded, so the test waits for it
        // instead of reading at once.
        SearchStandIn.until("viewer", () -> shadowOf(results).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(results).getNextStartedActivity();
        assertEquals(MediaViewActivity.class.getName(), viewer.getComponent().getClassName());
        String path = viewer.getStringExtra("EXTRA_FILEPATH");
        assertTrue(path, path.endsWith("/tenorGifCache/t61.gif"));
        assertTrue(new File(path).length() > 0);
        assertFalse(viewer.getBooleanExtra("EXTRA_IS_VIDEO", true));
        // Outside picker mode a tap opens the viewer and leaves the results screen open.
        assertFalse(results.isFinishing());
    }

    @Test
    public void termWithoutMatchesShowsNothingFound() throws Exception {
        Intent intent = new Intent().putExtra("bundle_tenor_search_query", "zzzz");
        TenorSearchResultsActivity results = start(TenorSearchResultsActivity.class, intent, false);
        RecyclerView related = list(results, TenorViewIds.listView);
        // With no related searches, that list is hidden.
        SearchStandIn.until("empty related searches", () -> related.getVisibility() == View.GONE);
        SearchStandIn.until("search answered", () -> SearchStandIn.asked("search?key=YOUR_TENOR_API_KEY&q=zzzz"));
        // The extra time lets a late answer arrive, so the empty grid reflects the finished search
        // and not one that has not answered yet.
        SearchStandIn.settle(300);
        assertEquals(0, count(list(results, TenorViewIds.gridView)));

        // Typed text nothing completes stays the only entry.
        TenorSuggestionActivity entry = start(TenorSuggestionActivity.class, new Intent(), false);
        RecyclerView suggestions = list(entry, TenorViewIds.suggestionsList);
        ((SearchView) entry.findViewById(TenorViewIds.searchText)).setQuery("zzzz", false);
        SearchStandIn.until("suggestions answered", () -> SearchStandIn.asked("search_suggestions?locale=en_US&q=zzzz"));
        SearchStandIn.settle(300);
        // When the server completes nothing, the typed text is the single row.
        assertEquals(1, count(suggestions));
        SearchStandIn.layout(suggestions);
        assertEquals("zzzz", ((TextView) suggestions.findViewHolderForAdapterPosition(0).itemView
                .findViewById(TenorViewIds.matchText)).getText().toString());
    }

    @Test
    public void serverDownShowsTheErrorDialog() throws Exception {
        Intent intent = new Intent().putExtra("bundle_tenor_search_query", "party");
        TenorSearchResultsActivity results = start(TenorSearchResultsActivity.class, intent, false);
        RecyclerView grid = list(results, TenorViewIds.gridView);
        // Four party GIFs must be shown before the server stops, so only the tapped GIF's download
        // fails.
        SearchStandIn.until("party GIFs", () -> count(grid) == 4);
        SearchStandIn.layout(grid);
        server.stop();
        try {
            grid.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The wait is for an AppCompat AlertDialog that is showing, not just any dialog
            // created earlier.
            SearchStandIn.until("error dialog", () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof androidx.appcompat.app.AlertDialog && d.isShowing();
            });
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertEquals(results.getString(common.TenorStringIds.errorMessage), message.getText().toString());
            // On failure the screen stays open and starts nothing.
            assertFalse(results.isFinishing());
            assertEquals(null, shadowOf(results).peekNextStartedActivity());
        } finally {
            // Restarted in finally, so the server runs again even when an assertion above fails.
            server.restart();
        }
    }
}
