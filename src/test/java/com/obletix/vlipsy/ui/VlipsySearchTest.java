/*
 * Drives VlipsySearchActivity under Robolectric against MediaSearchServer and waits with
 * SearchStandIn.until on list counts, requested paths or toasts before asserting. setUp marks the
 * licence as checked and loads the remote config defaults before each test, and tearDown resets
 * the licence flag. Each test builds the activity through start: with a calling activity set, a
 * tapped clip is returned as the result; without one, it opens MediaViewActivity. Pages hold 30
 * clips, so the first load shows 30 trending clips, and scrolling to the end asks for offset 30
 * and grows the list to 60.
 */
package com.obletix.vlipsy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.obletix.media.MediaViewActivity;
import com.obletix.videogifmeme.R;
import com.obletix.videogifmeme.SearchStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import app.editor.IdResources;
import app.editor.StringIds;
import app.util.LicenseChecker;
import standin.MediaSearchServer;

/**
 * The Vlipsy search against the local stand-in of Vlipsy's API: trending clips, a paged search,
 * and a tapped clip's MP4 downloaded and returned to the picker's caller or opened in the viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class VlipsySearchTest {
    /**
     * The server shared with SearchStandIn; serverDownShowsTheConnectionError stops it and
     * restarts it in a finally block so that later tests find it running again.
     */
    private MediaSearchServer server;

    @Before
    public void setUp() throws Exception {
        // The server is obtained before any activity is built, because the activity asks for
        // trending clips as soon as it is set up.
        server = SearchStandIn.get();
        // As the splash screen leaves it after a passed check, with the remote config defaults set.
        LicenseChecker.setChecked(true);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @After
    public void tearDown() {
        // The licence flag is static, so it is put back here to keep a passed check from carrying
        // over into whatever runs next.
        LicenseChecker.setChecked(false);
    }

    private static VlipsySearchActivity start(boolean forResult) {
        ActivityController<VlipsySearchActivity> controller = Robolectric.buildActivity(VlipsySearchActivity.class);
        // The calling activity is set on the shadow before setup, so the activity already has a
        // caller while it is created; the picker test then expects RESULT_OK and finishing, and
        // the viewer test expects a started MediaViewActivity.
        if (forResult) {
            shadowOf(controller.get()).setCallingActivity(
                    new ComponentName(RuntimeEnvironment.getApplication(), "com.obletix.videogifmeme.MixedSetupActivity"));
        }
        return controller.setup().get();
    }

    private static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /**
     * Types the term and presses the search button as a user would; nothing here waits for the
     * answer, so callers wait for the matching request before they check counts.
     */
    private static void search(Activity activity, String text) {
        ((EditText) activity.findViewById(IdResources.searchInput)).setText(text);
        activity.findViewById(IdResources.searchButton).performClick();
    }

    @Test
    public void pickerSearchPagesAndReturnsTheDownloadedClip() throws Exception {
        VlipsySearchActivity activity = start(true);
        RecyclerView list = activity.findViewById(IdResources.resultsList);
        SearchStandIn.until("trending clips", () -> count(list) == 30);
        // Letting pending work run first shows that the list stays at one page of 30 until it is
        // scrolled.
        SearchStandIn.settle(300);
        assertEquals(30, count(list));
        // Scrolling to the end loads the next page: offset 30 equals the count already shown and
        // limit 30 is the page size, so the list reaches 60.
        SearchStandIn.scrollToEnd(list);
        SearchStandIn.until("more trending clips", () -> count(list) >= 60);
        assertTrue(SearchStandIn.asked("/vlipsy/v1/vlips/trending?key=YOUR_VLIPSY_API_KEY&limit=30&offset=30"));

        search(activity, "cat");
        // The trending list also counts 30, so the wait also needs the cat request to have been
        // sent; otherwise it could pass before the search ran.
        SearchStandIn.until("cat clips", () -> count(list) == 30 && SearchStandIn.asked("vlips/search?q=cat"));
        SearchStandIn.scrollToEnd(list);
        SearchStandIn.until("second page", () -> count(list) == 60);
        assertTrue(SearchStandIn.asked("/vlipsy/v1/vlips/search?q=cat&key=YOUR_VLIPSY_API_KEY&limit=30&offset=30"));

        // Position 25 is the 26th row, and the assertions below tie it to CATALOGUE.get(25) and
        // v26.mp4, just as position 0 gives v1.mp4 in the viewer test; scrolling there first makes
        // sure its view holder is bound.
        SearchStandIn.scrollTo(list, 25);
        ((ResultViewHolder) list.findViewHolderForAdapterPosition(25)).thumbnail.performClick();
        SearchStandIn.until("picked", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("extra_picker_vlipsy_file_path");
        assertTrue(path, path.endsWith("/vlipsyCache/v26.mp4"));
        // The returned file must match the server's MP4 byte for byte, not just by name.
        assertArrayEquals(Files.readAllBytes(server.mediaFile(MediaSearchServer.CATALOGUE.get(25), "mp4").toPath()),
                Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void tappedClipOpensInTheViewer() throws Exception {
        VlipsySearchActivity activity = start(false);
        RecyclerView list = activity.findViewById(IdResources.resultsList);
        SearchStandIn.until("trending clips", () -> count(list) == 30);
        // Laying out the list binds the visible rows, so that the view holder at position 0 is not
        // null when it is clicked.
        SearchStandIn.layout(list);
        ((ResultViewHolder) list.findViewHolderForAdapterPosition(0)).thumbnail.performClick();
        SearchStandIn.until("viewer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("EXTRA_FILEPATH").endsWith("/vlipsyCache/v1.mp4"));
        assertTrue(viewer.getBooleanExtra("EXTRA_IS_VIDEO", false));
        // The viewer opens while the search stays open, because there is no caller waiting for a
        // result.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void termWithoutMatchesShowsAnEmptyList() throws Exception {
        VlipsySearchActivity activity = start(false);
        RecyclerView list = activity.findViewById(IdResources.resultsList);
        SearchStandIn.until("trending clips", () -> count(list) == 30);
        search(activity, "zzzz");
        SearchStandIn.until("search answered", () -> SearchStandIn.asked("vlips/search?q=zzzz"));
        // Once the request has been seen, settling lets the empty answer reach the adapter; a term
        // that matches nothing gives an empty list and no toast.
        SearchStandIn.settle(300);
        assertEquals(0, count(list));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheConnectionError() throws Exception {
        VlipsySearchActivity activity = start(false);
        RecyclerView list = activity.findViewById(IdResources.resultsList);
        SearchStandIn.until("trending clips", () -> count(list) == 30);
        SearchStandIn.layout(list);
        // The server is stopped only after the first page is shown, so only the download and the
        // search that follow fail.
        server.stop();
        try {
            String error = activity.getString(StringIds.errorConnection);
            ((ResultViewHolder) list.findViewHolderForAdapterPosition(3)).thumbnail.performClick();
            SearchStandIn.until("download error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(activity).peekNextStartedActivity());

            // The download failure already left a toast with the same text, so toasts are cleared
            // to make the next wait depend on the search failing.
            ShadowToast.reset();
            search(activity, "dog");
            SearchStandIn.until("search error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
            // A failed search leaves the list empty rather than keeping the trending clips.
            assertEquals(0, count(list));
        } finally {
            server.restart();
        }
    }
}
