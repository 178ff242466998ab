/*
 * A channel entry that adds an id string, a title, a thumbnail URL, a thumbnail bitmap and a sort
 * order to the shared entity fields. The Cursor constructor decodes the thumbnail from a stored
 * blob. The JSON constructor downloads it from the thumbnail URL, so building from JSON makes a
 * blocking network call.
 */
package com.dratatra.atfaltube.entity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends BaseEntity {
    private String channelId;
    private String channelTitle;
    private String thumbUrl;
    private Bitmap thumb;
    private int sortOrder;

    public Channel(Cursor cursor) {
        super(cursor);
        setChannelId(cursor.getString(cursor.getColumnIndexOrThrow("channel_id")));
        setChannelTitle(cursor.getString(cursor.getColumnIndexOrThrow("channel_title")));
        setThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow("channel_thumb_url")));
        // A null blob makes imageBlob.length throw NullPointerException, and undecodable bytes
        // make decodeByteArray return null. Either way thumb stays null and construction goes on.
        try {
            byte[] imageBlob = cursor.getBlob(cursor.getColumnIndexOrThrow("channel_thumb"));
            setThumb(BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length));
        } catch (Exception ignored) {
        }
        // Read after the try, so a thumbnail failure never skips the sort order.
        setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("sort_order")));
    }

    public Channel(JSONObject channelJsonObject) throws JSONException {
        super(channelJsonObject);
        setChannelId(channelJsonObject.getString("channelId"));
        setChannelTitle(channelJsonObject.getString("channelTitle"));
        setThumbUrl(channelJsonObject.getString("channelThumbUrl"));
        // thumbUrl must already be set by the line above. A failed download leaves thumb null
        // instead of throwing.
        setThumb(downloadBitmap(thumbUrl));
        setSortOrder(channelJsonObject.getInt("sortOrder"));
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
