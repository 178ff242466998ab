/*
 * Binds video rows from a cursor and forwards taps and long presses to a VideoClickListener,
 * passing the Video and its position. Thumbnails are first loaded through Picasso from the cache
 * only. On a miss, a second request that may use the network runs, and it falls back to a
 * placeholder image. The selection flag, switched through Selectable, decides on each bind whether
 * the overlay and checkbox are shown. The checkbox image follows the video's flagged state.
 */
package com.dratatra.atfaltube.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.a.c;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.entity.Video;
import com.dratatra.atfaltube.helpers.FontManager;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * Video adapter
 */
public class VideoAdapter extends CursorRecyclerAdapter<VideoAdapter.VideoHolder> implements Selectable {

    public interface VideoClickListener {
        void onVideoClick(Video video, int position);
        void onVideoLongClick(Video video, int position);
    }

    private boolean selectionMode = false;
    private int selectedCount = 0;
    private int lastPosition = -1;

    private Context context;
    private VideoClickListener listener;

    public VideoAdapter(Context context, Cursor cursor, VideoAdapter.VideoClickListener listener) {
        super(context, cursor);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_item, parent, false);
        VideoHolder viewHolder = new VideoHolder(view);
        FontManager.getInstance().applyFont(viewHolder.titleView, FontManager.FontType.AHB);
        return viewHolder;
    }

    @Override
    public void bindView(final VideoHolder holder, final Cursor cursor) {
        // Read from the row that onBindViewHolder moved the cursor to just before calling
        // bindView.
        final Video item = Video.fromCursor(cursor);
        if (item.getThumbUrl()!=null) {
            // The OFFLINE policy makes this first attempt read only from Picasso's cache, so rows
            // whose image is already cached fill without a network request.
            Picasso.with(context)
                    .load(item.getThumbUrl())
                    .networkPolicy(NetworkPolicy.OFFLINE)
                    .into(holder.thumbView, new Callback() {
                        @Override
                        public void onSuccess() { }

                        @Override
                        public void onError() {
                            // The retry drops the offline policy, so Picasso may fetch over the
                            // network; if this also fails, the no_thumbnail drawable is shown and
                            // the failure is logged at verbose level.
                            Picasso.with(context).load(item.getThumbUrl())
                                    .error(R.drawable.no_thumbnail)
                                    .into(holder.thumbView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError() {
                                            Log.v("Picasso", "Could not fetch image");
                                        }
                                    });
                        }
                    });
        } else {
            // A recycled row drops the previous video's image and any load still pending for it
            Picasso.with(context).cancelRequest(holder.thumbView);
            holder.thumbView.setImageResource(R.drawable.no_thumbnail);
        }
        holder.titleView.setText(item.getTitle());
        // Both branches set visibility explicitly, so a recycled holder never keeps the overlay or
        // checkbox state of the item and mode it was last bound with.
        if (selectionMode) {
            holder.overlayView.setVisibility(View.VISIBLE);
            if (item.isFlagged()) {
                holder.checkBox.setImageResource(R.drawable.ic_check_yes);
            } else {
                holder.checkBox.setImageResource(R.drawable.ic_check_no);
            }
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.overlayView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        }
        // the shared cursor moves on with later binds, so keep this item's position
        final int position = cursor.getPosition();
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVideoClick(item, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The Video and position passed here are the ones fixed when the row was bound,
                // not re-read from the cursor at click time.
                listener.onVideoLongClick(item, position);
                // Consuming the long click keeps the tap that ends it from toggling the video back.
                return true;
            }
        });
        c.a(holder.itemView).f().a(500L).c();
        lastPosition = cursor.getPosition();
    }

    @Override
    public void onViewDetachedFromWindow(VideoHolder holder) {
        // Detaching goes through clearHolder, so the base detach handling and clearing the row's
        // animation always happen together.
        clearHolder(holder);
    }

    public void clearHolder(VideoHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels any view animation still set on the row when it leaves the window, so a reused
        // holder does not carry it into its next bind.
        holder.itemView.clearAnimation();
    }

    @Override
    public boolean isSelectable() {
        return selectionMode;
    }

    @Override
    public void setSelectable(boolean selectionMode) {
        // Only stores the flag; rows already on screen show the change when they are next bound,
        // for example after notifyDataSetChanged.
        this.selectionMode = selectionMode;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to the adapter that created it.
     */
    public class VideoHolder extends RecyclerView.ViewHolder {
        public RoundedImageView thumbView;
        public TextView titleView;
        public RoundedImageView overlayView;
        public ImageView checkBox;

        public VideoHolder(View convertView) {
            super(convertView);
            thumbView = (RoundedImageView) convertView.findViewById(R.id.video_thumb);
            titleView = (TextView) convertView.findViewById(R.id.video_title);
            checkBox = (ImageView) convertView.findViewById(R.id.check_box);
            overlayView = (RoundedImageView) convertView.findViewById(R.id.selection_overlay);
        }
    }
}
