package com.dratatra.atfaltube.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.support.v7.widget.RecyclerView;

/**
 * Base RecyclerView adapter that takes its items from a Cursor with an "_id" column.
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private boolean dataValid;
    private int idColumn;
    private Cursor cursor;
    private Context context;
    private DataSetObserver observer;

    /**
     * Initializes the adapter with the specified Cursor and registers an observer on it.
     * An adapter created without a Cursor is marked as invalid and getItemCount
     * will return 0. Calling swapCursor with a valid Cursor will allow the
     * adapter to be used normally.
     */
    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
        this.dataValid = cursor != null;
        // getColumnIndex yields -1 when there is no "_id" column, so such a cursor is accepted
        // here, while swapCursor uses getColumnIndexOrThrow and rejects it.
        this.idColumn = dataValid ? this.cursor.getColumnIndex("_id") : -1;
        this.observer = new CursorDataObserver();
        if (this.cursor != null) {
            this.cursor.registerDataSetObserver(observer);
        }
    }

    /**
     * Gets the number of items currently in the adapter.
     *
     * @return the current count of items in the adapter.
     */
    @Override
    public int getItemCount() {
        // The count is 0 whenever there is no cursor or the observer has seen it invalidated.
        if (dataValid && cursor != null) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Gets the ID of the item at the given position.
     *
     * @param position adapter position to query
     * @return the "_id" value of the item at position, or 0
     */
    @Override
    public long getItemId(int position) {
        // The result is 0 when the data is invalid or the position is out of range, because
        // moveToPosition then returns false.
        long result = 0;
        if (dataValid && cursor != null && cursor.moveToPosition(position)) {
            result = cursor.getLong(idColumn);
        }
        return result;
    }

    /**
     * Called to display the data at the specified position. Moves the cursor to the
     * position and asks the subclass to fill the existing view.
     *
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     *
     */
    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (!dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        // moveToPosition returns false for positions outside 0..count-1.
        if (!cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        bindView(holder, cursor);
    }

    /**
     * Bind ViewHolder by Cursor
     * @param holder The ViewHolder which should be updated to represent the contents of the
     *               item at the given position in the data set.
     * @param cursor - data storage
     */
    public abstract void bindView(VH holder, Cursor cursor);

    /**
     * Swap in a new Cursor, returning the old Cursor. The returned old
     * Cursor is <em>not</em> closed. Returns null if the same Cursor is passed.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // Returning null for the same cursor keeps a caller that closes the returned cursor from
        // closing the one still in use.
        if (newCursor == cursor) {
            return null;
        }

        Cursor oldCursor = cursor;
        // Unregister first, so that changes to the old cursor stop reaching this adapter.
        if (oldCursor != null && observer != null) {
            oldCursor.unregisterDataSetObserver(observer);
        }
        cursor = newCursor;
        if (cursor != null) {
            if (observer != null) {
                cursor.registerDataSetObserver(observer);
            }
            // This throws IllegalArgumentException if the new cursor has no "_id" column.
            idColumn = newCursor.getColumnIndexOrThrow("_id");
            dataValid = true;
            // notify the observers about the new cursor
            notifyDataSetChanged();
        } else {
            idColumn = -1;
            dataValid = false;
            // notify the observers about the lack of a data set
            notifyDataSetChanged();
        }
        return oldCursor;
    }

    /**
     * Redirect Cursor events to adapter
     * @see DataSetObserver
     */
    private class CursorDataObserver extends DataSetObserver {
        /**
         * A change event marks the data valid again, even after an earlier invalidation.
         */
        public void onChanged() {
            super.onChanged();
            dataValid = true;
            notifyDataSetChanged();
        }

        public void onInvalidated() {
            super.onInvalidated();
            dataValid = false;
            notifyDataSetChanged();
        }
    }
}
