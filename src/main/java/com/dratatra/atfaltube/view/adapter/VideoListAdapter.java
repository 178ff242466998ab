/*
 * Shows video rows from a plain List held by reference instead of a cursor. The item layout is
 * chosen by the caller and can be changed through setLayoutRes. onBindViewHolder casts the element
 * at the position to Video and loads its thumbnail with a cache-only attempt, then a network
 * retry. It shows the selection overlay and checkbox when selection mode is on, and wires click
 * and long-click listeners that report the Video and the bound position. Changes to the list show
 * only once the caller notifies the adapter and rows are rebound.
 */
package com.dratatra.atfaltube.view.adapter;

import android.content.Context;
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

import java.util.List;

/**
 * Common adapter for video list
 */
public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoListHolder> implements Selectable {

    public interface VideoListClickListener {
        void onVideoClick(Video video, int position);
        void onVideoLongClick(Video video, int position);
    }

    private boolean selectionMode = false;
    private int selectedCount = 0;
    private int lastPosition = -1;

    private Context context;
    /**
     * Raw List: every element must be a Video, or the cast in onBindViewHolder throws
     * ClassCastException; getItemCount calls size on it, so it must not be null.
     */
    private List videos;
    private VideoListClickListener listener;

    /**
     * Read only in onCreateViewHolder, so a new value from setLayoutRes applies to holders created
     * afterwards, while holders already built keep the old layout.
     */
    private int layoutRes;

    /**
     * Constructor
     *
     * @param context - context
     * @param layoutRes - item layout
     * @param videos - list of videos
     * @param listener - callback
     */
    public VideoListAdapter(Context context, int layoutRes, List videos, VideoListClickListener listener) {
        this.context = context;
        this.videos = videos;
        this.listener = listener;
        this.layoutRes = layoutRes;
    }

    @Override
    public VideoListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        return new VideoListHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideoListHolder holder, final int position) {
        // RecyclerView only asks for positions from 0 to getItemCount minus one, so get stays
        // inside the list.
        final Video video = (Video) videos.get(position);
        if (video.getThumbUrl()!=null) {
            Picasso.with(context)
                    .load(video.getThumbUrl()).networkPolicy(NetworkPolicy.OFFLINE).into(holder.thumbView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // Without the offline policy this request may use the network; on failure it
                    // shows no_thumbnail and logs at verbose level.
                    Picasso.with(context).load(video.getThumbUrl())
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
        holder.titleView.setText(video.getTitle());
        // Visibility is set in both branches so a recycled holder drops the selection look of its
        // previous bind.
        if (selectionMode) {
            holder.overlayView.setVisibility(View.VISIBLE);
            if (video.isFlagged()) {
                holder.checkBox.setImageResource(R.drawable.ic_check_yes);
            } else {
                holder.checkBox.setImageResource(R.drawable.ic_check_no);
            }
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.overlayView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    // The position is fixed when the row is bound, so it matches the list only
                    // until the list changes and the row is bound again.
                    listener.onVideoClick(video, position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(listener!=null) {
                    listener.onVideoLongClick(video, position);
                }
                // Returns true even with no listener, so the long press is consumed either way and
                // no ordinary click follows it.
                return true;
            }
        });
        // Unlike VideoAdapter, this call is made only outside selection mode, so rows rebound
        // while selecting skip it.
        if (!selectionMode) {
            c.a(holder.itemView).f().a(500L).c();
        }
        // Records the position of the most recent bind.
        lastPosition = position;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onViewDetachedFromWindow(VideoListHolder holder) {
        clearHolder(holder);
    }

    public void clearHolder(VideoListHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Cancels any view animation left on the row when it leaves the window, so a reused holder
        // starts its next bind without it.
        holder.itemView.clearAnimation();
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public boolean isSelectable() {
        return selectionMode;
    }

    @Override
    public void setSelectable(boolean selectionMode) {
        // Only stores the flag; rows on screen pick up the change when they are next bound.
        this.selectionMode = selectionMode;
    }

    public class VideoListHolder extends RecyclerView.ViewHolder {
        public RoundedImageView thumbView;
        public TextView titleView;
        public RoundedImageView overlayView;
        public ImageView checkBox;

        public VideoListHolder(View convertView) {
            super(convertView);
            thumbView = (RoundedImageView) convertView.findViewById(R.id.video_thumb);
            titleView = (TextView) convertView.findViewById(R.id.video_title);
            // The font is set once in the holder constructor, so each created row gets it and
            // rebinding does not need to set it again.
            titleView.setTypeface(FontManager.getInstance().getTypeface(FontManager.FontType.AHB));
            checkBox = (ImageView) convertView.findViewById(R.id.check_box);
            overlayView = (RoundedImageView) convertView.findViewById(R.id.selection_overlay);
        }
    }
}
