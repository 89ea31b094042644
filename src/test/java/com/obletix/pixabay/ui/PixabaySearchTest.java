/*
 * Drives the Pixabay image search against a local MediaSearchServer obtained from SearchStandIn,
 * reading the requests the server received through SearchStandIn.asked. Results load off the main
 * thread, so the tests wait with until and settle. The screen asks for 30 popular photos per page
 * with safe search on, loads another page when the grid is scrolled to its end, and stops once a
 * term's results are used up. A tapped thumbnail is downloaded into pixabayCache and returned with
 * RESULT_OK as a file Uri; failed searches and failed downloads show the error toast instead.
 */
package com.obletix.pixabay.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obletix.videogifmeme.SearchStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.editor.IdResources;
import app.editor.StringIds;
import standin.MediaSearchServer;

/**
 * The Pixabay image search against the local stand-in of Pixabay's API: all images at the start,
 * paged search, sort order, and a tapped image downloaded and returned to the caller as a file Uri.
 */
@RunWith(RobolectricTestRunner.class)
public class PixabaySearchTest {
    /**
     * Shared server; the test that stops it must restart it for the others.
     */
    private MediaSearchServer server;

    @Before
    public void setUp() throws Exception {
        server = SearchStandIn.get();
    }

    private static PixabaySearchActivity start() {
        ActivityController<PixabaySearchActivity> controller = Robolectric.buildActivity(PixabaySearchActivity.class);
        // Sets the calling activity before onCreate runs, as if the sticker screen had started
        // this one for a result.
        shadowOf(controller.get()).setCallingActivity(
                new ComponentName(RuntimeEnvironment.getApplication(), "com.obletix.sticker.ui.StickerActivity03"));
        return controller.setup().get();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(IdResources.editSearch)).setText(text);
        activity.findViewById(IdResources.buttonSearch).performClick();
    }

    @Test
    public void searchPagesSortsAndReturnsTheDownloadedImage() throws Exception {
        PixabaySearchActivity activity = start();
        RecyclerView grid = activity.findViewById(IdResources.recyclerResults);
        // With no query the start shows all images; waiting for exactly 30 means the first page
        // has arrived.
        SearchStandIn.until("all images", () -> count(grid) == 30);
        assertTrue(SearchStandIn.asked("/pixabay/api/?key=YOUR_PIXABAY_API_KEY&image_type=photo&safesearch=true&order=popular&page=1&per_page=30"));
        // Settling and then checking again proves no second page loads without scrolling.
        SearchStandIn.settle(300);
        assertEquals(30, count(grid));
        SearchStandIn.scrollToEnd(grid);
        SearchStandIn.until("more pages", () -> count(grid) >= 60);

        search(activity, "cat");
        // Both conditions are needed, because the count alone could still be the earlier 30 from
        // the start.
        SearchStandIn.until("cat images", () -> count(grid) == 30 && SearchStandIn.asked("q=cat"));
        SearchStandIn.scrollToEnd(grid);
        SearchStandIn.until("second page", () -> count(grid) == 60);
        assertTrue(SearchStandIn.asked("q=cat&image_type=photo&safesearch=true&order=popular&page=2&per_page=30"));
        // All 60 are in: showing the end again asks for nothing more.
        SearchStandIn.scrollToEnd(grid);
        // Gives a stray request time to arrive before asserting that it was never sent.
        SearchStandIn.settle(300);
        assertFalse(SearchStandIn.asked("q=cat&image_type=photo&safesearch=true&order=popular&page=3"));

        // The sort selector shows the order in use; picking "Latest" searches again.
        TextView sort = activity.findViewById(IdResources.sortSelector);
        assertEquals(activity.getString(StringIds.sortPopular), sort.getText().toString());
        sort.performClick();
        // Item 1 of the sort dialog is Latest; choosing it updates the label and starts again at
        // page 1.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(activity.getString(StringIds.sortLatest), sort.getText().toString());
        SearchStandIn.until("latest cat images", () -> count(grid) == 30 && SearchStandIn.asked("q=cat&image_type=photo&safesearch=true&order=latest&page=1"));

        // Latest first: position 4 of cats 60..1 is the 56th.
        SearchStandIn.layout(grid);
        ((ImageViewHolder) grid.findViewHolderForAdapterPosition(4)).thumbnail.performClick();
        // Finishing is the sign that the download completed and the result was set.
        SearchStandIn.until("picked", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Uri uri = shadowOf(activity).getResultIntent().getData();
        assertEquals("file", uri.getScheme());
        // The cache file name carries the image number, 56 for the pick traced above.
        assertTrue(uri.getPath(), uri.getPath().endsWith("/pixabayCache/pixabay_56.png"));
        // CATALOGUE is zero-based, so index 55 is the 56th image, and the returned file must equal
        // its png bytes.
        assertArrayEquals(Files.readAllBytes(server.mediaFile(MediaSearchServer.CATALOGUE.get(55), "png").toPath()),
                Files.readAllBytes(new File(uri.getPath()).toPath()));
    }

    @Test
    public void termWithoutMatchesShowsAnEmptyGrid() throws Exception {
        PixabaySearchActivity activity = start();
        RecyclerView grid = activity.findViewById(IdResources.recyclerResults);
        SearchStandIn.until("all images", () -> count(grid) == 30);
        search(activity, "zzzz");
        SearchStandIn.until("search answered", () -> SearchStandIn.asked("q=zzzz"));
        SearchStandIn.settle(300);
        // No results is not an error: the grid is empty, no toast is shown and the screen stays.
        assertEquals(0, count(grid));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serverDownShowsTheError() throws Exception {
        PixabaySearchActivity activity = start();
        RecyclerView grid = activity.findViewById(IdResources.recyclerResults);
        SearchStandIn.until("all images", () -> count(grid) == 30);
        SearchStandIn.layout(grid);
        // Stopped after the first page is on screen, so both the tap and the new search below
        // reach a dead server.
        server.stop();
        try {
            String error = activity.getString(StringIds.errorMessage);
            ((ImageViewHolder) grid.findViewHolderForAdapterPosition(2)).thumbnail.performClick();
            // error.equals is used because the latest toast may still be null.
            SearchStandIn.until("download error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(activity.isFinishing());

            // Clears the download's toast so the next wait only passes on a fresh one.
            ShadowToast.reset();
            search(activity, "dog");
            SearchStandIn.until("search error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
            // The failed search empties the grid instead of keeping the earlier results.
            assertEquals(0, count(grid));
        } finally {
            // Restarted in finally because the other tests use the same server.
            server.restart();
        }
    }
}
