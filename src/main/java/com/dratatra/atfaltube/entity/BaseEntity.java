/*
 * Holds the fields that the stored entity types share: a row id, a modification time, and blocked
 * and deleted flags kept as ints. A subclass constructor first calls either the Cursor or the JSON
 * constructor and then reads its own columns or keys. downloadBitmap fetches a thumbnail image
 * over HTTP.
 */
package com.dratatra.atfaltube.entity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseEntity {

    private long id;
    protected Long modificationTime;
    protected int blocked = 0;
    protected int deleted = 0;

    public BaseEntity() {
    }

    /**
     * Reads the cursor's current row. A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException. Deleted is not read here, so it keeps its default of 0.
     */
    public BaseEntity(Cursor cursor) {
        setId(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
        setModificationTime(cursor.getLong(cursor.getColumnIndexOrThrow("modification_time")));
        setBlocked(cursor.getInt(cursor.getColumnIndexOrThrow("is_blocked")));
    }

    /**
     * Every key is required: a missing one throws JSONException before the later setters run.
     */
    public BaseEntity(JSONObject jsonObject) throws JSONException {
        setId(jsonObject.getLong("id"));
        setModificationTime(jsonObject.getLong("lastModification"));
        setBlocked(jsonObject.getInt("isBlocked"));
        setDeleted(jsonObject.getInt("isDeleted"));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setModificationTime(Long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public int getBlocked() {
        return blocked;
    }

    public void setBlocked(int blocked) {
        this.blocked = blocked;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    /**
     * The network call runs on the calling thread. The result is null if the URL is malformed, the
     * connection or read throws IOException, or the bytes don't decode to an image.
     */
    protected static Bitmap downloadBitmap(String url) {
        Bitmap bitmap = null;
        HttpURLConnection connection = null;
        try {
            URL connectionUrl = new URL(url);
            connection = (HttpURLConnection)connectionUrl.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException ignored) {
        } finally {
            // Runs on success and on failure, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bitmap;
    }

}
