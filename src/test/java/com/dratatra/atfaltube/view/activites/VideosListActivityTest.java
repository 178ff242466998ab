/*
 * Robolectric tests that drive VideosListActivity through paging, screen rotation, search, group
 * extras, a dead server and multi-select, checking rows, shown views, toasts, started intents and
 * the database. Each test builds the activity, waits through the harness's waitFor until the
 * adapter holds the expected count, then idles the main Looper so rows are bound before the row,
 * title and checkMark helpers read them. Paging counts assume pages of ten: 10, 20, then 25 for
 * the last. One test changes RequestManager's static baseUrl and resets it in a finally block, as
 * that static outlives the test.
 */
package com.dratatra.atfaltube.view.activites;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.dratatra.atfaltube.App;
import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.database.ContentDao;
import com.dratatra.atfaltube.entity.Playlist;
import com.dratatra.atfaltube.entity.Video;
import com.dratatra.atfaltube.network.api.RequestManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideosListActivityTest extends AppHarness {

    @Test
    public void pagesVideosAsTheListScrollsAndATapOpensOne() {
        VideosListActivity activity = Robolectric.buildActivity(VideosListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_view);
        // Six of the first ten rows fit on the screen, which is near enough to the end to load the next page
        waitFor("two pages", () -> list.getAdapter().getItemCount() == 20);
        // Scrolling to row 19, the last one loaded, asks for the third page; the count of 25 shows
        // that page holds five videos.
        list.scrollToPosition(19);
        waitFor("the last page", () -> list.getAdapter().getItemCount() == 25);
        // Lets the RecyclerView lay out the scrolled-to rows; without it
        // findViewHolderForAdapterPosition can return null and row() throws.
        shadowOf(getMainLooper()).idle();
        assertEquals("Alphabet Song", title(list, 19));

        row(list, 19).performClick();
        Intent watch = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), watch.getComponent().getClassName());
        // Row 19 counts from zero, so it is the twentieth video, vid20.
        assertEquals("vid20", watch.<Video>getParcelableExtra("video").getVideoId());
    }

    @Test
    public void turningTheScreenWhileAPageLoadsLoadsItOnceInTheTurnedScreen() {
        RequestQueue queue = App.getInstance().getRequestQueue();
        // With the queue stopped, the first page's request stays pending through setup and
        // recreate, and only goes out once start() runs in the turned screen.
        queue.stop();
        ActivityController<VideosListActivity> controller = Robolectric.buildActivity(VideosListActivity.class).setup();
        // The first page is still on its way when the screen turns
        VideosListActivity turned = controller.recreate().get();
        queue.start();
        RecyclerView list = turned.findViewById(R.id.list_view);
        View loading = turned.findViewById(R.id.loading_view);
        // Exactly 20, not 30, shows the first page was added once; a GONE loading view shows the
        // turned screen ended its own spinner.
        waitFor("two pages", () -> list.getAdapter().getItemCount() == 20 && loading.getVisibility() == View.GONE);
        list.scrollToPosition(10);
        shadowOf(getMainLooper()).idle();
        // Row 10 is the first row of the second page.
        assertEquals("The Sleepy Moon", title(list, 10));
    }

    @Test
    public void deleteOnTheEmptySearchBoxReloadsTheListOnce() {
        VideosListActivity activity = Robolectric.buildActivity(VideosListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_view);
        waitFor("two pages", () -> list.getAdapter().getItemCount() == 20);
        TextView searchBox = activity.findViewById(R.id.search_box);
        // A full press needs both the down and the up event.
        searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        searchBox.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        // At least 20, so a page that arrives before the check does not fail the wait; row 10
        // below then shows the rows were not doubled.
        waitFor("two pages again", () -> list.getAdapter().getItemCount() >= 20);
        list.scrollToPosition(10);
        shadowOf(getMainLooper()).idle();
        assertEquals("The Sleepy Moon", title(list, 10));
    }

    @Test
    public void searchFromTheKeyboardListsMatches() {
        RecyclerView list = searchFor("farm");
        // The served data has four titles matching "farm".
        waitFor("matches", () -> list.getAdapter().getItemCount() == 4);
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            // Matching ignores case, so titles are lowered before the check.
            assertTrue(title(list, i).toLowerCase().contains("farm"));
        }
    }

    @Test
    public void searchWithoutMatchesShowsTheNoResultView() {
        RecyclerView list = searchFor("dinosaur");
        // searchFor returns only the list, so the empty view is found from its root view.
        ImageView empty = ((View) list.getParent()).getRootView().findViewById(R.id.empty_view);
        waitFor("no-result view", () -> empty.getVisibility() == View.VISIBLE);
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_no_result, shadowOf(empty.getDrawable()).getCreatedFromResId());
        // No row views remain laid out once nothing matches.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void groupExtrasFilterTheVideos() {
        // The group item is passed as the string "5", not an int.
        Intent intent = new Intent().putExtra("grouptype", "classification").putExtra("groupitem", "5");
        VideosListActivity activity = Robolectric.buildActivity(VideosListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_view);
        waitFor("the classification's videos", () -> list.getAdapter().getItemCount() == 4);
        shadowOf(getMainLooper()).idle();
        assertEquals("Why Is the Sky Blue", title(list, 0));
        assertEquals("Rain and Rainbows", title(list, 3));
    }

    @Test
    public void deadServerShowsConnectionErrorUntilTheNetworkReturns() throws Exception {
        int port;
        // Port 0 takes a free port; closing the socket right away leaves nothing listening there,
        // so requests to it fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        setStatic(RequestManager.class, "baseUrl", "http://localhost:" + port + "/");
        try {
            VideosListActivity activity = Robolectric.buildActivity(VideosListActivity.class).setup().get();
            ImageView empty = activity.findViewById(R.id.empty_view);
            waitFor("connection-error view", () -> empty.getVisibility() == View.VISIBLE);
            assertEquals(R.drawable.ic_connection_error, shadowOf(empty.getDrawable()).getCreatedFromResId());

            // The working URL goes back before the broadcast, so the reload it prompts reaches the
            // test server.
            setStatic(RequestManager.class, "baseUrl", server.baseUrl());
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            RecyclerView list = activity.findViewById(R.id.list_view);
            // One page of ten is enough to show the list came back.
            waitFor("videos after reconnecting", () -> list.getAdapter().getItemCount() >= 10);
            assertEquals(View.GONE, empty.getVisibility());
        } finally {
            // Runs even when an assertion fails, so later tests never meet the dead port.
            setStatic(RequestManager.class, "baseUrl", server.baseUrl());
        }
    }

    @Test
    public void longPressSelectsAndPlayStartsTheSelectedVideos() {
        VideosListActivity activity = Robolectric.buildActivity(VideosListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_view);
        waitFor("two pages", () -> list.getAdapter().getItemCount() == 20);
        // Play with nothing selected only shows a toast.
        activity.findViewById(R.id.play_btn).performClick();
        assertEquals(activity.getString(R.string.select_video_message), ShadowToast.getTextOfLatestToast());

        // A long press enters selection mode and selects row 1.
        row(list, 1).performLongClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(R.drawable.ic_check_yes, checkMark(list, 1));
        assertEquals(R.drawable.ic_check_no, checkMark(list, 0));
        // In selection mode a tap selects too
        row(list, 0).performClick();
        activity.findViewById(R.id.play_btn).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        ArrayList<Video> playlist = play.getParcelableArrayListExtra("playlist");
        // The playlist follows the order of selection: row 1 (vid02) first, then row 0 (vid01).
        assertEquals("vid02", playlist.get(0).getVideoId());
        assertEquals("vid01", playlist.get(1).getVideoId());
        assertEquals(2, playlist.size());

        // Back leaves selection mode before it leaves the screen
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        // Leaving selection mode hides the check boxes.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.check_box).getVisibility());
    }

    @Test
    public void addPutsTheSelectedVideosInTheTappedList() {
        // Id 7 is set by hand, so the picker shows one row and the later query can ask for list 7.
        Playlist favourites = new Playlist();
        favourites.setId(7);
        favourites.setListTitle("Favourites");
        ContentDao.getInstance().insertList(favourites);
        VideosListActivity activity = Robolectric.buildActivity(VideosListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_view);
        waitFor("two pages", () -> list.getAdapter().getItemCount() == 20);
        // Row 2 holds vid03.
        row(list, 2).performLongClick();
        activity.findViewById(R.id.add_btn).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertTrue(add.getBooleanExtra("selectmode", false));

        // Robolectric only records the started intent, so the picker is built here from that same
        // intent.
        AddEditListActivity lists = Robolectric.buildActivity(AddEditListActivity.class, add).setup().get();
        RecyclerView listRows = lists.findViewById(R.id.list_view);
        waitFor("the lists", () -> listRows.getChildCount() == 1);
        listRows.getChildAt(0).performClick();
        // The list must hold exactly the one selected video.
        try (Cursor videos = ContentDao.getInstance().queryVideos(7, "")) {
            assertTrue(videos.moveToFirst());
            assertEquals("vid03", videos.getString(videos.getColumnIndexOrThrow("video_id")));
            assertEquals(1, videos.getCount());
        }
        assertTrue(lists.isFinishing());

        // The picker's result is handed back to the first activity, which then shows the success
        // toast.
        shadowOf(activity).receiveResult(add, shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(lists).getResultCode());
        assertEquals(activity.getString(R.string.added_to_list_successfully), ShadowToast.getTextOfLatestToast());
    }

    /** Opens the list, waits for it to settle, and searches for the text from the keyboard. */
    private static RecyclerView searchFor(String text) {
        VideosListActivity activity = Robolectric.buildActivity(VideosListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list_view);
        waitFor("two pages", () -> list.getAdapter().getItemCount() == 20);
        TextView searchBox = activity.findViewById(R.id.search_box);
        searchBox.setText(text);
        searchBox.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Returns the laid-out row; throws if the position is not bound yet, hence the Looper
        // idles before each read.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.video_title)).getText().toString();
    }

    private static int checkMark(RecyclerView list, int position) {
        ImageView check = row(list, position).findViewById(R.id.check_box);
        // The check box must be visible before its drawable tells selected from not.
        assertEquals(View.VISIBLE, check.getVisibility());
        return shadowOf(check.getDrawable()).getCreatedFromResId();
    }
}
