/*
 * Checks the upgrade from schema version 1. It seeds rows and a sync timestamp, marks the database
 * as version 1, then drops the cached helper and DAO so that the next getInstance reopens the file
 * and runs the upgrade.
 */
package com.dratatra.atfaltube.database;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.dratatra.atfaltube.App;
import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.services.SyncService;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class DatabaseHelperTest extends AppHarness {

    @Test
    public void upgradeFromVersion1RebuildsSyncedTablesAndSyncsAgain() throws Exception {
        PreferenceStore preferences = PreferenceStore.getInstance();
        preferences.putLong("channel_last_sync", 1700000014000L);
        SQLiteDatabase db = DatabaseHelper.getInstance(App.getInstance()).getWritableDatabase();
        db.execSQL("INSERT INTO series (_id, series_title) VALUES (1, 'Farm Friends')");
        db.execSQL("INSERT INTO list (_id, list_title) VALUES (1, 'Farm')");
        db.execSQL("INSERT INTO video_list (_id, list_id, video_id, video_title, video_thumb_url) VALUES (1, 1, 'vid01', 'Moo', 'x')");
        // Setting the version to 1 before closing makes the reopened database look older than the
        // current schema, which triggers the upgrade.
        db.setVersion(1);
        DatabaseHelper.getInstance(App.getInstance()).close();
        setStatic(DatabaseHelper.class, "instance", null);
        setStatic(ContentDao.class, "instance", null);

        ContentDao dao = ContentDao.getInstance();
        // The synced series table comes back empty, while the local list and its video survive, so
        // queryNonEmptyLists still finds one list.
        assertEquals(0, dao.querySeries().getCount());
        assertEquals(1, dao.queryNonEmptyLists().getCount());
        // Each synced table's timestamp is reset to 1, including channel, which was set to
        // 1700000014000 above, so the next sync fetches everything again.
        for (String table : new String[] {"classification", "channel", "series", "tag"}) {
            assertEquals(1L, preferences.getLong(table + "_last_sync"));
        }
        // The upgrade also starts SyncService, so the first started service is expected to be that
        // class.
        Intent sync = shadowOf(App.getInstance()).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
    }
}
