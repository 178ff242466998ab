/*
 * A video with an id, a title, a thumbnail URL and a flagged marker, kept apart from the shared
 * entity fields. It is built from JSON, from a database row through fromCursor, or rebuilt from a
 * Parcel so it can pass between Android components. Only the setter and the Parcel path set
 * flagged; otherwise it starts false.
 */
package com.dratatra.atfaltube.entity;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Video implements Parcelable {

    private String videoId;
    private String title;
    private String thumbUrl;
    private boolean flagged = false;

    private Video() {}

    /**
     * Errors are printed, not thrown. Because fields are set in order, a missing "title" key
     * leaves videoId set and title and thumbUrl null.
     */
    public Video(JSONObject videoJsonObject) {
        try {
            setVideoId(videoJsonObject.getString("videoId"));
            setTitle(videoJsonObject.getString("title"));
            setThumbUrl(videoJsonObject.getString("thumbUrl"));
        } catch (NullPointerException | JSONException e) {
            e.printStackTrace();
        }
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor below, because
        // Parcel values carry no names.
        dest.writeString(videoId);
        dest.writeString(title);
        dest.writeString(thumbUrl);
        // flagged is written as one byte, 1 for true and 0 for false, and read back with any
        // nonzero byte meaning true.
        dest.writeByte((byte) (flagged ? 1 : 0));
    }

    public static final Parcelable.Creator<Video> CREATOR = new Parcelable.Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    private Video(Parcel in) {
        videoId = in.readString();
        title = in.readString();
        thumbUrl = in.readString();
        flagged = in.readByte() != 0;
    }

    /**
     * Uses the private empty constructor, so flagged stays false. A missing column throws
     * IllegalArgumentException.
     */
    public static Video fromCursor(Cursor cursor) {
        Video video = new Video();
        video.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("video_id")));
        video.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("video_title")));
        video.setThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow("video_thumb_url")));

        return video;
    }
}
