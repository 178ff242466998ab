package com.dratatra.atfaltube.services;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.dratatra.atfaltube.App;
import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.database.ContentDao;
import com.dratatra.atfaltube.entity.Classification;
import com.dratatra.atfaltube.helpers.PreferenceStore;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncServiceTest extends AppHarness {

    @Test
    public void syncFetchesChangesRemovesDeletedAndFlagsUpdate() throws Exception {
        App app = App.getInstance();
        // Version code 0 marks the installed app as older than the version the server reports, so
        // the sync is expected to flag a required update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
        signIn("1", "Trial", 20);
        ContentDao dao = ContentDao.getInstance();
        // Classification 6 exists only locally, and the hasClassification check after the sync
        // expects it to be gone.
        Classification old = new Classification(new JSONObject("{id: 6, lastModification: 1, isBlocked: 0,"
                + " isDeleted: 0, classificationTitle: 'Old Puzzles', classificationThumbUrl: 'none'}"));
        old.setThumb(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        assertTrue(dao.insertClassification(old));

        SyncService.start(app);
        runStartedServices();

        PreferenceStore preferences = PreferenceStore.getInstance();
        waitFor("all three tables synced", () -> preferences.getLong("classification_last_sync") == 1700000006000L
                && preferences.getLong("channel_last_sync") == 1700000014000L
                && preferences.getLong("series_last_sync") == 1700000024000L
                && preferences.getBoolean("is_update_required", false));
        assertEquals("update required: version 1 is out", preferences.getString("update_channel"));
        assertEquals(5, dao.queryClassifications().getCount());
        assertFalse(dao.hasClassification(6));
        assertEquals(3, dao.queryChannels().getCount());
        assertEquals(3, dao.querySeries().getCount());
        assertFalse(dao.hasSeries(4));
    }

    @Test
    public void uploadedLocalRecordsCloseTheirCursor() throws Exception {
        // The service is created but given no start command, and sendCursorRecords is called
        // directly with an empty callback, so the test only checks that the cursor is closed
        // afterwards.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        Cursor cursor = ContentDao.getInstance().queryChannels();
        service.sendCursorRecords(cursor, "channels.php", response -> { });
        assertTrue(cursor.isClosed());
    }
}
