/*
 * An AsyncTaskLoader that runs one ContentDao query, chosen by type, on a background thread and
 * keeps the last cursor it delivered. deliverResult passes a new cursor on and closes the one it
 * replaced. onStartLoading resends the cached cursor and reloads when none is cached or the
 * content changed. onCanceled and onReset close cursors that will not be delivered or are no
 * longer needed.
 */
package com.dratatra.atfaltube.view.utils;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

import com.dratatra.atfaltube.database.ContentDao;

/**
 * Loads the rows of one table in the background: "lists" (non-empty playlists), "lists_edit"
 * (all playlists), "series", "channel" or "classification".
 */
public class TableCursorLoader extends AsyncTaskLoader<Cursor> {

    private final ContentDao repository;
    private final String type;
    /**
     * The last delivered cursor. It is resent when loading starts again and closed when replaced
     * or on reset.
     */
    private Cursor cursor;

    public TableCursorLoader(Context context, ContentDao repository, String type) {
        super(context);
        this.repository = repository;
        this.type = type;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor data = null;
        // A type matching no case leaves data null, and null is what gets delivered.
        switch (type) {
            case "lists":
                data = repository.queryNonEmptyLists();
                break;
            case "lists_edit":
                data = repository.queryAllLists();
                break;
            case "series":
                data = repository.querySeries();
                break;
            case "channel":
                data = repository.queryChannels();
                break;
            case "classification":
                data = repository.queryClassifications();
                break;
        }
        // Runs the query here, off the main thread.
        if (data != null) {
            data.getCount();
        }
        return data;
    }

    @Override
    public void deliverResult(Cursor data) {
        // A reset loader takes no result: the cursor is closed at once and nothing is kept.
        if (isReset()) {
            if (data != null) {
                data.close();
            }
            return;
        }
        Cursor old = cursor;
        cursor = data;
        // A stopped loader still caches the new cursor, and onStartLoading delivers it later.
        if (isStarted()) {
            super.deliverResult(data);
        }
        // The receiver has taken the new cursor by now, so the old one can go.
        if (old != null && old != data && !old.isClosed()) {
            // The old != data check covers onStartLoading redelivering the cached cursor, which
            // must stay open.
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null) {
            deliverResult(cursor);
        }
        // takeContentChanged reads and clears the flag set by onContentChanged while stopped, so a
        // change missed then causes a reload now.
        if (takeContentChanged() || cursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // A load that finishes after the cancel goes to onCanceled rather than deliverResult.
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        // Cancels any running load before the cached cursor is closed and dropped.
        onStopLoading();
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
    }
}
