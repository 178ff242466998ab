package com.dratatra.atfaltube.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.services.SyncService;

/**
 * SQLite database helper.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Singleton instance of the database object.
     */
    private static DatabaseHelper instance = null;

    /**
     * Return singleton instance of database helper.
     * @param context Context of the application instance.
     * @return Singleton instance of database helper.
     */
    public static DatabaseHelper getInstance(final Context context) {
        // Not synchronized; concurrent first calls could create two helpers.
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Constructor to be used from Context.
     * @param context Context of the application instance.
     */
    private DatabaseHelper(final Context context) {
        // Schema version 2; raising it triggers onUpgrade on existing installs.
        super(context, "db.sqlite", null, 2);
        // Kept so onUpgrade can start SyncService.
        this.context = context;
    }

    /**
     * Context of the application instance. Utilized to start SyncService.
     * @see #onUpgrade(SQLiteDatabase, int, int)
     * @see SyncService
     */
    private Context context;

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Table into which we save channels
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY,channel_id TEXT NOT NULL, channel_title TEXT NOT NULL,channel_thumb_url TEXT NOT NULL,channel_thumb BLOB,sort_order INTEGER,is_blocked INTEGER DEFAULT 0,modification_time INTEGER)");

        // Table into which we save classes
        db.execSQL("CREATE TABLE classification (_id INTEGER PRIMARY KEY,classification_title TEXT NOT NULL,classification_thumb_url TEXT NOT NULL,classification_thumb BLOB NOT NULL,is_blocked INTEGER DEFAULT 0,modification_time INTEGER)");

        // Table into which we save tags
        db.execSQL("CREATE TABLE tag (_id INTEGER PRIMARY KEY,tag_title TEXT NOT NULL,is_blocked INTEGER DEFAULT 0,modification_time INTEGER)");

        // Table into which we save series
        db.execSQL("CREATE TABLE series (_id INTEGER PRIMARY KEY,series_title TEXT NOT NULL,sort_order INTEGER,is_blocked INTEGER DEFAULT 0,modification_time INTEGER)");

        // Table into which we save playlist
        db.execSQL("CREATE TABLE list (_id INTEGER PRIMARY KEY,list_title TEXT NOT NULL,is_blocked INTEGER DEFAULT 0,modification_time INTEGER)");

        // Table which glues together playlists and videos.
        db.execSQL("CREATE TABLE video_list (_id INTEGER NOT NULL,list_id INTEGER NOT NULL,video_id TEXT NOT NULL,video_title TEXT NOT NULL,video_thumb_url TEXT NOT NULL,PRIMARY KEY (list_id, video_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every version change, up or down, discards channel, classification, tag and series data
        // and rebuilds them rather than migrating.
        if (oldVersion != newVersion) {
            dropTables(db);
            // Table into which we save channels
            db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY,channel_id TEXT NOT NULL, channel_title TEXT NOT NULL,channel_thumb_url TEXT NOT NULL,channel_thumb BLOB,sort_order INTEGER,is_blocked INTEGER DEFAULT 0,modification_time INTEGER)");

            // Table into which we save classes
            db.execSQL("CREATE TABLE classification (_id INTEGER PRIMARY KEY,classification_title TEXT NOT NULL,classification_thumb_url TEXT NOT NULL,classification_thumb BLOB NOT NULL,is_blocked INTEGER DEFAULT 0,modification_time INTEGER)");

            // Table into which we save tags
            db.execSQL("CREATE TABLE tag (_id INTEGER PRIMARY KEY,tag_title TEXT NOT NULL,is_blocked INTEGER DEFAULT 0,modification_time INTEGER)");

            // Table into which we save series
            db.execSQL("CREATE TABLE series (_id INTEGER PRIMARY KEY,series_title TEXT NOT NULL,sort_order INTEGER,is_blocked INTEGER DEFAULT 0,modification_time INTEGER)");

            // Reset sync timestamps so the recreated tables get filled again
            PreferenceStore preferences = PreferenceStore.getInstance();
            // Setting each last-sync time to 1 makes the next sync treat all remote data as newer,
            // refilling the empty tables.
            preferences.putLong("classification_last_sync", 1L);
            preferences.putLong("channel_last_sync", 1L);
            preferences.putLong("series_last_sync", 1L);
            preferences.putLong("tag_last_sync", 1L);
            // Started only after the timestamps are reset so the sync reads the reset values.
            SyncService.start(context);
        }
    }

    /**
     * Only the four synced tables are dropped; list and video_list keep their rows across
     * upgrades.
     */
    public void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS channel");
        db.execSQL("DROP TABLE IF EXISTS classification");
        db.execSQL("DROP TABLE IF EXISTS tag");
        db.execSQL("DROP TABLE IF EXISTS series");
    }
}
