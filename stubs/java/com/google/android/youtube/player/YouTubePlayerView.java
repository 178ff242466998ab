/*
 * Stand-in for the YouTube player service's player view. initialize hands a new PlainPlayer to the
 * listener, posted on the main thread. No video is rendered: the view is a dark box that shows the
 * id of the loaded video.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {
    private TextView videoIdView;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0x21, 0x21, 0x21));
        videoIdView = new TextView(context);
        videoIdView.setTextColor(Color.LTGRAY);
        addView(videoIdView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    @Override
    public void initialize(String apiKey, final YouTubePlayer.OnInitializedListener listener) {
        // The key is ignored and it always succeeds. The library's can fail, for example with
        // SERVICE_MISSING.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this,
                        new PlainPlayer(YouTubePlayerView.this), false);
            }
        });
    }

    void showVideoId(String videoId) {
        videoIdView.setText(videoId);
    }
}
