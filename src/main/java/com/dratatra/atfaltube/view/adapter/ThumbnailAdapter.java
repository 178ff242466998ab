/*
 * Renders one kind of catalogue item from a cursor: classification, series, channel or playlist,
 * chosen by the type string given at construction. onCreateViewHolder picks a grid layout for
 * "classification" and a list layout for every other type, and makes the image visible for
 * "channel". bindView then builds the matching entity from the current cursor row, fills the title
 * and, where the type has one, the thumbnail. It also installs a click listener that reports the
 * type and the item's id as text to the callback.
 */
package com.dratatra.atfaltube.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.entity.Channel;
import com.dratatra.atfaltube.entity.Classification;
import com.dratatra.atfaltube.entity.Playlist;
import com.dratatra.atfaltube.entity.Series;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.view.fragments.OnItemClickListener;

/**
 * Adapter for the thumbnail rows of the navigation tabs
 */
public class ThumbnailAdapter extends CursorRecyclerAdapter<ThumbnailAdapter.ThumbnailHolder> {

    private final Context context;
    /**
     * Compared with equals in both onCreateViewHolder and bindView, so a null type throws
     * NullPointerException when the first holder is created. A value not handled in bindView gets
     * the list layout, and bindView then sets only the click listener.
     */
    private final String type;

    private OnItemClickListener callback;

    /**
     * Constructor
     * @param context - context
     * @param cursor - data storage
     * @param type - view mode
     * @param callback - item click listener
     */
    public ThumbnailAdapter(Context context, Cursor cursor, String type, OnItemClickListener callback) {
        super(context, cursor);
        this.context = context;
        this.type = type;
        this.callback = callback;
    }

    @Override
    public ThumbnailHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view;
        if (type.equals("classification")) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
        }
        ThumbnailHolder holder = new ThumbnailHolder(view);
        FontManager.getInstance().applyFont(holder.titleView, FontManager.FontType.AHB);
        if (type.equals("channel")) {
            // Only channel rows force the image visible here; for the other types the image
            // visibility is whatever the inflated layout declares.
            holder.imageView.setVisibility(View.VISIBLE);
        }
        return holder;
    }

    @Override
    public void bindView(ThumbnailHolder holder, Cursor cursor) {
        // For a type not listed below, id stays null and the click listener passes null.
        String id = null;
        switch (type) {
            case "classification": {
                Classification item = new Classification(cursor);
                // The thumbnail bitmap is wrapped with the context's resources so the drawable is
                // sized for the screen density.
                holder.imageView.setImageDrawable(new BitmapDrawable(context.getResources(), item.getThumb()));
                holder.titleView.setText(item.getClassificationTitle());
                id = item.getId() + "";
                break;
            }
            case "series": {
                Series item = new Series(cursor);
                holder.titleView.setText(item.getSeriesTitle());
                id = item.getId() + "";
                break;
            }
            case "channel": {
                Channel item = new Channel(cursor);
                holder.imageView.setImageDrawable(new BitmapDrawable(context.getResources(), item.getThumb()));
                holder.titleView.setText(item.getChannelTitle());
                // Channels report getChannelId, while the other three types report getId.
                id = item.getChannelId() + "";
                break;
            }
            case "lists": {
                Playlist item = new Playlist(cursor);
                holder.titleView.setText(item.getListTitle());
                id = item.getId() + "";
                break;
            }
        }
        // Installed on every bind, replacing the listener left on the holder by its previous item.
        setItemClickListener(holder.itemView, id);
    }

    private void setItemClickListener(View view, final String id) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no callback set, a click does nothing.
                if(callback!=null){
                    callback.onClick(type, id);
                }
            }
        });
    }

    /**
     * ViewHolder for Recycler View
     */
    public static class ThumbnailHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;

        public ThumbnailHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
            titleView = (TextView) view.findViewById(R.id.text);
        }
    }

}
