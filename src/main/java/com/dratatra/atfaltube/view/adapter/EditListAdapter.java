/*
 * Shows playlist rows from a cursor and reports row actions to an OnItemClickListener as an action
 * string plus the playlist id as text. The pickMode flag, fixed at construction, chooses between
 * two behaviours. In pick mode onCreateViewHolder hides the edit and delete buttons and bindView
 * makes the whole row report a null action. Otherwise bindView wires the two buttons to report
 * "edit" and "delete". Each holder's title gets the GDOM font once, when the holder is created, so
 * bindView only sets text and listeners.
 */
package com.dratatra.atfaltube.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.entity.Playlist;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.view.fragments.OnItemClickListener;

/**
 * Recycler adapter:
 * - holds list of playlist items,
 * - has two mode: pickMode and edit mode, which contains Edit and Delete buttons
 */
public class EditListAdapter extends CursorRecyclerAdapter<EditListAdapter.EditListHolder> {

    private OnItemClickListener callback;
    private Context context;
    /**
     * Set only in the constructor, so every holder this adapter creates and binds follows the same
     * mode.
     */
    private boolean pickMode = false;

    private FontManager fontManager;

    /**
     * Constructor
     *
     * @param context  - context
     * @param cursor - set of playlist items
     * @param pickMode - pick mode flag
     * @param callback - click callback
     */
    public EditListAdapter(Context context, Cursor cursor, boolean pickMode, OnItemClickListener callback) {
        super(context, cursor);
        this.context = context;
        this.pickMode = pickMode;
        this.callback = callback;
        this.fontManager = FontManager.getInstance();
    }

    /**
     * Inflate ViewHolder from layout resource
     * @param parent itemView root
     * @param viewType - flag
     * @return ViewHolder
     */
    @Override
    public EditListAdapter.EditListHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_edit_list, parent, false);
        EditListHolder holder = new EditListHolder(v);
        // Applied once per created holder rather than on every bind, since a recycled holder keeps
        // the typeface of its TextView.
        fontManager.applyFont(holder.titleView, FontManager.FontType.GDOM);
        if (pickMode) {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
            // Only in pick mode is the row itself made a click target; in edit mode the row keeps
            // the focus and click settings of the inflated layout.
            holder.itemView.setFocusable(true);
            holder.itemView.setClickable(true);
        }
        return holder;
    }

    /**
     * Bind data to view
     * @param holder - view
     * @param cursor - data storage
     */
    @Override
    public void bindView(final EditListHolder holder, final Cursor cursor) {
        // Built from the row that onBindViewHolder has already moved the cursor to.
        final Playlist playlist = new Playlist(cursor);

        holder.titleView.setText(playlist.getListTitle());
        if (pickMode) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pick mode reports a null action, and the id is turned into text by
                    // concatenation, so id 7 is sent as "7".
                    callback.onClick(null, "" + playlist.getId());
                }
            });
        } else {
            // Listeners are replaced on every bind, so a recycled holder reports the playlist it
            // now shows; the final playlist captured here fixes the id at bind time.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    callback.onClick("edit", "" + playlist.getId());
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    callback.onClick("delete", "" + playlist.getId());
                }
            });
        }
    }

    /**
     * ViewHolder for RecyclerView
     */
    public static class EditListHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageButton editButton;
        public ImageButton deleteButton;

        public EditListHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text);
            editButton = (ImageButton) view.findViewById(R.id.btn_edit);
            deleteButton = (ImageButton) view.findViewById(R.id.btn_remove);
        }
    }
}
