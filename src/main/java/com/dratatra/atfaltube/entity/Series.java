/*
 * A series entry that adds a title and a sort order to the shared entity fields, read from a
 * database row or a JSON object.
 */
package com.dratatra.atfaltube.entity;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class Series extends BaseEntity {

    private String seriesTitle;
    private int sortOrder;

    /**
     * When built from a row, deleted keeps its default of 0, whereas the JSON constructor sets it
     * from isDeleted.
     */
    public Series(Cursor cursor) {
        super(cursor);
        setSeriesTitle(cursor.getString(cursor.getColumnIndexOrThrow("series_title")));
        setSortOrder(cursor.getInt(cursor.getColumnIndexOrThrow("sort_order")));
    }

    public Series(JSONObject seriesJsonObject) throws JSONException {
        super(seriesJsonObject);
        setSeriesTitle(seriesJsonObject.getString("seriesTitle"));
        setSortOrder(seriesJsonObject.getInt("sortOrder"));
    }

    public String getSeriesTitle() {
        return seriesTitle;
    }

    public void setSeriesTitle(String seriesTitle) {
        this.seriesTitle = seriesTitle;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }
}
