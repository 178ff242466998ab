/*
 * Exercises ContentDao against the app's database by inserting lists, videos and series, reading
 * them back through cursors wrapped in entity classes, filtering videos by title text and deleting
 * rows. Each test gets a new ContentDao instance because AppHarness clears that singleton after
 * every test.
 */
package com.dratatra.atfaltube.database;

import android.database.Cursor;

import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.entity.Playlist;
import com.dratatra.atfaltube.entity.Series;
import com.dratatra.atfaltube.entity.Video;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ContentDaoTest extends AppHarness {

    @Test
    public void listsAndTheirVideos() throws Exception {
        ContentDao dao = ContentDao.getInstance();
        insertList(dao, 1, "Farm");
        insertList(dao, 2, "Empty");
        dao.insertVideo("1", video("vid01", "The Cow Says Moo"));
        dao.insertVideo("1", video("vid02", "Farm Animals Parade"));

        // List 2 has no videos, so only Farm is counted here, while queryAllLists below still
        // counts list 2 once list 1 is deleted.
        Cursor lists = dao.queryNonEmptyLists();
        assertEquals(1, lists.getCount());
        lists.moveToFirst();
        assertEquals("Farm", new Playlist(lists).getListTitle());
        assertEquals(2, dao.queryVideos(1, "").getCount());
        // The filter "cow" matches only "The Cow Says Moo", so the title match here is expected to
        // ignore case.
        assertEquals(1, dao.queryVideos(1, "cow").getCount());
        assertEquals(0, dao.queryVideos(2, "").getCount());

        assertTrue(dao.deleteList(1));
        // Deleting a list also removes its videos, which leaves list 2 as the only list.
        assertEquals(0, dao.queryVideos(1, "").getCount());
        assertEquals(1, dao.queryAllLists().getCount());
    }

    @Test
    public void existsByIdAndUpdate() throws Exception {
        ContentDao dao = ContentDao.getInstance();
        // hasChannel(3) stays false after series 3 is inserted, because existence is checked in
        // one table only.
        assertFalse(dao.hasSeries(3));
        assertTrue(dao.insertSeries(series("Bedtime")));
        assertTrue(dao.hasSeries(3));
        assertFalse(dao.hasChannel(3));
        assertTrue(dao.updateSeries(series("Bedtime Stories")));
        Cursor cursor = dao.querySeries();
        cursor.moveToFirst();
        assertEquals("Bedtime Stories", new Series(cursor).getSeriesTitle());
        assertTrue(dao.deleteById("series", 3));
        assertFalse(dao.hasSeries(3));
    }

    /**
     * Every call uses id 3, so updateSeries replaces the row written by insertSeries instead of
     * adding a second one.
     */
    private static Series series(String title) throws Exception {
        return new Series(new JSONObject("{id: 3, lastModification: 1, isBlocked: 0, isDeleted: 0, sortOrder: 1}")
                .put("seriesTitle", title));
    }

    /**
     * Only the video id, title and thumb URL are set, because the list id is passed separately to
     * insertVideo.
     */
    private static Video video(String id, String title) throws Exception {
        return new Video(new JSONObject().put("videoId", id).put("title", title).put("thumbUrl", "none"));
    }

    private static void insertList(ContentDao dao, long id, String title) {
        Playlist list = new Playlist();
        list.setId(id);
        list.setListTitle(title);
        assertTrue(dao.insertList(list));
    }
}
