/*
 * A playlist entry that adds a title to the shared entity fields and is built either empty or from
 * a database row.
 */
package com.dratatra.atfaltube.entity;

import android.database.Cursor;

public class Playlist extends BaseEntity {
    private String listTitle;

    public Playlist() {
    }

    public Playlist(Cursor cursor) {
        super(cursor);
        setListTitle(cursor.getString(cursor.getColumnIndexOrThrow("list_title")));
    }

    public String getListTitle() {
        return listTitle;
    }

    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }

}
