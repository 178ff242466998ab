package com.dratatra.atfaltube.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;

import com.dratatra.atfaltube.App;
import com.dratatra.atfaltube.entity.Channel;
import com.dratatra.atfaltube.entity.Classification;
import com.dratatra.atfaltube.entity.Playlist;
import com.dratatra.atfaltube.entity.Series;
import com.dratatra.atfaltube.entity.Video;
import com.dratatra.atfaltube.entity.Tag;

import java.io.ByteArrayOutputStream;

/**
 * Provides content access to entities.
 */
public class ContentDao extends BaseDao {

    /**
     * Singleton instance of the object.
     */
    private static ContentDao instance;

    /**
     * Provides singleton, fully initialized instance of this class.
     * @return Singleton, fully initialized instance of this class.
     */
    public static ContentDao getInstance() {
        // Uses App.getInstance(), so it must not be called before App.onCreate has run, or the
        // context is null.
        if (instance == null) {
            instance = new ContentDao(App.getInstance());
        }
        return instance;
    }

    /**
     * Constructor to be used internally.
     * @param context Context of the application instance.
     */
    private ContentDao(Context context) {
        super(context);
    }

    /**
     * Insert a completely new row into channel table.
     * @param channel Channel values to save.
     * @return Status indicating success or failure of the operation.
     */
    public boolean insertChannel(Channel channel) {
        ContentValues values = new ContentValues();
        values.put("_id", channel.getId());
        values.put("channel_id", channel.getChannelId());
        values.put("channel_title", channel.getChannelTitle());
        values.put("channel_thumb_url", channel.getThumbUrl());
        values.put("sort_order", channel.getSortOrder());
        values.put("is_blocked", channel.getBlocked());
        // Stores the local insert time, not any server timestamp.
        values.put("modification_time", System.currentTimeMillis());
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 0 has no effect. A null thumbnail throws here
            // and the row is inserted without the thumb column.
            channel.getThumb().compress(Bitmap.CompressFormat.PNG, 0, stream);
            values.put("channel_thumb", stream.toByteArray());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return insertRow("channel", values);
    }

    /**
     * Insert a completely new row into classification table.
     * @param classification Classification values to save.
     * @return Status indicating success or failure of the operation.
     */
    public boolean insertClassification(Classification classification) {
        ContentValues values = new ContentValues();
        values.put("_id", classification.getId());
        values.put("classification_title", classification.getClassificationTitle());
        values.put("classification_thumb_url", classification.getClassificationThumbUrl());
        values.put("is_blocked", classification.getBlocked());
        values.put("modification_time", System.currentTimeMillis());
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // A null thumbnail leaves classification_thumb unset, and the NOT NULL constraint then
            // makes insertRow return false.
            classification.getThumb().compress(Bitmap.CompressFormat.PNG, 0, stream);
            values.put("classification_thumb", stream.toByteArray());
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
        return insertRow("classification", values);
    }

    /**
     * Insert a completely new row into tag table.
     * @param tag Tag values to save.
     * @return Status indicating success or failure of the operation.
     */
    public boolean insertTag(Tag tag) {
        ContentValues values = new ContentValues();
        values.put("_id", tag.getId());
        values.put("tag_title", tag.getTagTitle());
        values.put("is_blocked", tag.getBlocked());
        values.put("modification_time", System.currentTimeMillis());
        return insertRow("tag", values);
    }

    /**
     * Insert a completely new row into series table.
     * @param series Series values to save.
     * @return Status indicating success or failure of the operation.
     */
    public boolean insertSeries(Series series) {
        ContentValues values = new ContentValues();
        values.put("_id", series.getId());
        values.put("series_title", series.getSeriesTitle());
        values.put("sort_order", series.getSortOrder());
        values.put("is_blocked", series.getBlocked());
        values.put("modification_time", System.currentTimeMillis());
        return insertRow("series", values);
    }

    /**
     * Insert a completely new row into playlist table.
     * @param list Playlist values to save.
     * @return Status indicating success or failure of the operation.
     */
    public boolean insertList(Playlist list) {
        ContentValues values = new ContentValues();
        values.put("_id", list.getId());
        values.put("list_title", list.getListTitle());
        values.put("is_blocked", list.getBlocked());
        values.put("modification_time", System.currentTimeMillis());
        return insertRow("list", values);
    }

    /**
     * Inserts new row into playlist - video inner table.
     * @param listId ID of the playlist to save video to.
     * @param video Video to save.
     * @return Status indicating success or failure of the operation.
     */
    public boolean insertVideo(String listId, Video video) {
        ContentValues values = new ContentValues();
        // The current time is used as _id; it is not part of the primary key, so duplicates there
        // do not block inserts.
        values.put("_id", System.currentTimeMillis());
        values.put("list_id", listId);
        values.put("video_id", video.getVideoId());
        values.put("video_title", video.getTitle());
        values.put("video_thumb_url", video.getThumbUrl());
        return insertRow("video_list", values);
    }

    /**
     * Updates row in channel table.
     * @param channel Channel values to update.
     * @return Status indicating success or failure of the operation.
     */
    public boolean updateChannel(Channel channel) {
        ContentValues values = new ContentValues();
        values.put("_id", channel.getId());
        values.put("channel_id", channel.getChannelId());
        values.put("channel_title", channel.getChannelTitle());
        values.put("channel_thumb_url", channel.getThumbUrl());
        values.put("sort_order", channel.getSortOrder());
        values.put("is_blocked", channel.getBlocked());
        values.put("modification_time", System.currentTimeMillis());
        // Thumbnail bytes are not part of the update, so the stored channel image stays as first
        // inserted.
        return updateRows("channel", values, "_id = ?", new String[] {String.valueOf(channel.getId())});
    }

    /**
     * Updates row in classification table.
     * @param classification Classification values to update.
     * @return Status indicating success or failure of the operation.
     */
    public boolean updateClassification(Classification classification) {
        ContentValues values = new ContentValues();
        values.put("_id", classification.getId());
        values.put("classification_title", classification.getClassificationTitle());
        values.put("classification_thumb_url", classification.getClassificationThumbUrl());
        values.put("is_blocked", classification.getBlocked());
        values.put("modification_time", System.currentTimeMillis());
        // As with channels, the stored thumbnail blob is left unchanged.
        return updateRows("classification", values, "_id = ?", new String[] {String.valueOf(classification.getId())});
    }

    /**
     * Updates row in tag table.
     * @param tag Tag values to update.
     * @return Status indicating success or failure of the operation.
     */
    public boolean updateTag(Tag tag) {
        ContentValues values = new ContentValues();
        values.put("_id", tag.getId());
        values.put("tag_title", tag.getTagTitle());
        values.put("is_blocked", tag.getBlocked());
        values.put("modification_time", System.currentTimeMillis());
        return updateRows("tag", values, "_id = ?", new String[] {String.valueOf(tag.getId())});
    }

    /**
     * Updates row in series table.
     * @param series Series values to update.
     * @return Status indicating success or failure of the operation.
     */
    public boolean updateSeries(Series series) {
        ContentValues values = new ContentValues();
        values.put("_id", series.getId());
        values.put("series_title", series.getSeriesTitle());
        values.put("sort_order", series.getSortOrder());
        values.put("is_blocked", series.getBlocked());
        values.put("modification_time", System.currentTimeMillis());
        return updateRows("series", values, "_id = ?", new String[] {String.valueOf(series.getId())});
    }

    /**
     * Returns all content inside the channel table.
     * @return Database cursor of the query.
     */
    public Cursor queryChannels() {
        // The leading space is required because queryOrdered appends this text directly after the
        // table name.
        return queryOrdered("channel", " ORDER BY sort_order ASC");
    }

    /**
     * Returns all content inside the classification table.
     * @return Database cursor of the query.
     */
    public Cursor queryClassifications() {
        return queryOrdered("classification", null);
    }

    /**
     * Returns all content inside the series table.
     * @return Database cursor of the query.
     */
    public Cursor querySeries() {
        return queryOrdered("series", " ORDER BY sort_order ASC");
    }

    /**
     * Returns all non-empty playlists.
     * @return Database cursor of the query.
     */
    public Cursor queryNonEmptyLists() {
        // Keeps only playlists with at least one row in video_list, by matching list._id against
        // list_id.
        return queryWhere("list", " EXISTS (SELECT list_id FROM video_list WHERE list._id = list_id)");
    }

    /**
     * Returns all playlists.
     * @return Database cursor of the query.
     */
    public Cursor queryAllLists() {
        return queryOrdered("list", null);
    }

    /**
     * Convenience method to find out whether channel table has row associated with given record id.
     * @param id ID of the channel.
     * @return Status indicating whether the channel does exist.
     */
    public boolean hasChannel(long id) {
        return existsById("channel", id);
    }

    /**
     * Convenience method to find out whether classification table has row associated with given record id.
     * @param id ID of the classification.
     * @return Status indicating whether the classification does exist.
     */
    public boolean hasClassification(long id) {
        return existsById("classification", id);
    }

    /**
     * Convenience method to find out whether tag table has row associated with given record id.
     * @param id ID of the tag.
     * @return Status indicating whether the tag does exist.
     */
    public boolean hasTag(long id) {
        return existsById("tag", id);
    }

    /**
     * Convenience method to find out whether series table has row associated with given record id.
     * @param id ID of the series.
     * @return Status indicating whether the series does exist.
     */
    public boolean hasSeries(long id) {
        return existsById("series", id);
    }

    /**
     * Convenience method to delete playlist row from database, together with its videos.
     * @param id ID of the playlist to delete.
     * @return Status indicating whether the playlist got deleted.
     */
    public boolean deleteList(long id) {
        try {
            // Videos are removed first and a failure here is only logged, so the playlist row is
            // still deleted and its result alone is returned.
            dbHelper.getWritableDatabase().delete("video_list", "list_id = ?", new String[] {String.valueOf(id)});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return deleteById("list", id);
    }

    /**
     * Queries videos table associated with given playlist.
     * @param id ID of the playlist.
     * @param query Text the video title has to contain.
     * @return Database cursor of the query.
     */
    public Cursor queryVideos(long id, String query) {
        // The title filter is bound as an argument so user text cannot alter the statement
        return dbHelper.getReadableDatabase().rawQuery("SELECT * FROM video_list WHERE list_id = " + id + " AND video_title LIKE ?", new String[] {"%" + query + "%"});
    }
}
