/*
 * A classification entry that adds a title, a thumbnail URL and a thumbnail bitmap to the shared
 * entity fields. It is filled either from a database row, where the thumbnail comes from a stored
 * blob, or from JSON, where the thumbnail is downloaded from the URL.
 */
package com.dratatra.atfaltube.entity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class Classification extends BaseEntity {

    private String classificationTitle;
    private String classificationThumbUrl;
    private Bitmap thumb;

    public Classification(Cursor cursor) {
        super(cursor);
        setClassificationTitle(cursor.getString(cursor.getColumnIndexOrThrow("classification_title")));
        setClassificationThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow("classification_thumb_url")));
        // A null or undecodable blob leaves thumb null instead of failing the constructor.
        try {
            byte[] imageBlob = cursor.getBlob(cursor.getColumnIndexOrThrow("classification_thumb"));
            setThumb(BitmapFactory.decodeByteArray(imageBlob, 0, imageBlob.length));
        } catch (Exception ignored) {
        }
    }

    /**
     * Blocks the calling thread while the thumbnail downloads.
     */
    public Classification(JSONObject classificationJsonObject) throws JSONException {
        super(classificationJsonObject);
        setClassificationTitle(classificationJsonObject.getString("classificationTitle"));
        setClassificationThumbUrl(classificationJsonObject.getString("classificationThumbUrl"));
        // Depends on classificationThumbUrl being set just above; a failed download leaves thumb
        // null.
        setThumb(downloadBitmap(classificationThumbUrl));
    }

    public String getClassificationTitle() {
        return classificationTitle;
    }

    public void setClassificationTitle(String classificationTitle) {
        this.classificationTitle = classificationTitle;
    }

    public String getClassificationThumbUrl() {
        return classificationThumbUrl;
    }

    public void setClassificationThumbUrl(String classificationThumbUrl) {
        this.classificationThumbUrl = classificationThumbUrl;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }

    public Bitmap getThumb() {
        return thumb;
    }
}
