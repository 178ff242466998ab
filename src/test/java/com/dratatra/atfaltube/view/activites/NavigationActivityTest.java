/*
 * Checks the main tabbed screen against rows stored directly through ContentDao, and checks
 * whether it requests an ad. The first test stores one classification, one series, one channel,
 * two playlists and one video in list 7. For each tab it finds the pager fragment, waits for a
 * single row, clicks it and reads the intent that was started. The second test counts "Ad failed
 * to load" log lines from NavigationActivity to tell whether an ad was requested, with and without
 * the isSubscribed flag.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.database.ContentDao;
import com.dratatra.atfaltube.entity.Channel;
import com.dratatra.atfaltube.entity.Classification;
import com.dratatra.atfaltube.entity.Playlist;
import com.dratatra.atfaltube.entity.Series;
import com.dratatra.atfaltube.entity.Video;
import com.dratatra.atfaltube.helpers.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationActivityTest extends AppHarness {

    @Test
    public void tabsListStoredRowsAndOpenTheirVideos() throws Exception {
        ContentDao dao = ContentDao.getInstance();
        Classification classification = new Classification(new JSONObject("{id: 1, lastModification: 1, isBlocked: 0,"
                + " isDeleted: 0, classificationTitle: 'Animals', classificationThumbUrl: 'none'}"));
        // The classification gets a 1x1 bitmap so its row has a ready thumbnail.
        classification.setThumb(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        dao.insertClassification(classification);
        dao.insertSeries(new Series(new JSONObject("{id: 2, lastModification: 1, isBlocked: 0, isDeleted: 0,"
                + " seriesTitle: 'Counting Fun', sortOrder: 1}")));
        dao.insertChannel(new Channel(new JSONObject("{id: 3, lastModification: 1, isBlocked: 0, isDeleted: 0,"
                + " channelId: 'UCtinyowl03', channelTitle: 'Tiny Owl Tales', channelThumbUrl: 'none', sortOrder: 1}")));
        insertList(dao, 7, "Favourites");
        // List 8 gets no videos. Because clickFirstRow on tab 0 waits for exactly one row, the
        // test expects a list with no videos to be left out of that tab.
        insertList(dao, 8, "Empty");
        dao.insertVideo("7", new Video(new JSONObject("{videoId: 'vid01', title: 'The Cow Says Moo', thumbUrl: 'none'}")));

        NavigationActivity activity = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        shadowOf(activity).getNextStartedActivity(); // the first-run tutorial

        // Tab 1 holds series, tab 2 channels, tab 3 classifications and tab 0 playlists. Series
        // and channels open VideosListActivity with a group type and key: the series by its id 2,
        // and the channel by its channelId rather than its id 3.
        Intent series = clickFirstRow(activity, 1);
        assertEquals(VideosListActivity.class.getName(), series.getComponent().getClassName());
        assertEquals("series", series.getStringExtra("grouptype"));
        assertEquals("2", series.getStringExtra("groupitem"));
        Intent channel = clickFirstRow(activity, 2);
        assertEquals("channel", channel.getStringExtra("grouptype"));
        assertEquals("UCtinyowl03", channel.getStringExtra("groupitem"));
        Intent classifications = clickFirstRow(activity, 3);
        assertEquals("classification", classifications.getStringExtra("grouptype"));
        // Playlists open VideosCursorActivity instead, keyed by list id 7.
        Intent list = clickFirstRow(activity, 0);
        assertEquals(VideosCursorActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("7", list.getStringExtra("groupitem"));
    }

    @Test
    public void adLoadsOnlyWithoutPremium() {
        // A trial that ended three days ago leaves the user without premium, so the screen
        // requests an ad, and the failed request is logged once.
        signIn("1", "Trial", -3);
        Robolectric.buildActivity(NavigationActivity.class).setup();
        waitFor("the ad request", () -> adFailures() == 1);

        // Clearing the log means the second count sees only the second activity.
        ShadowLog.clear();
        PreferenceStore.getInstance().putBoolean("isSubscribed", true);
        Robolectric.buildActivity(NavigationActivity.class).setup();
        // Draining the main looper gives any ad request time to fail and log before zero is
        // asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, adFailures());
    }

    /**
     * Counts failed-ad messages logged under the NavigationActivity tag, which show that an ad was
     * requested.
     */
    private static long adFailures() {
        return ShadowLog.getLogsForTag("NavigationActivity").stream()
                .filter(log -> log.msg.startsWith("Ad failed to load")).count();
    }

    private static void insertList(ContentDao dao, long id, String title) {
        Playlist list = new Playlist();
        list.setId(id);
        list.setListTitle(title);
        // insertList reports success as a boolean, so a failed insert stops the test here instead
        // of showing up later as a missing row.
        assertTrue(dao.insertList(list));
    }

    private static Intent clickFirstRow(NavigationActivity activity, int tab) {
        // The tab's fragment is found by the pager tag form android:switcher:<pager
        // id>:<position>.
        RecyclerView list = activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.list_view);
        // Waits both for the adapter to hold one row and for that row to be laid out as a child,
        // since only a child view can be clicked.
        waitFor("tab " + tab + " rows", () -> list.getAdapter().getItemCount() == 1 && list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
