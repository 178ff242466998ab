/*
 * Stand-in for the YouTube player service's player: it plays nothing, but keeps a clock and a
 * state and reports them to the listeners as the service does. Every video lasts DURATION_MILLIS
 * (a fixed 60 s, to keep it simple). While playing, a Handler on the main Looper moves the clock
 * on by TICK_MILLIS every TICK_MILLIS; at the end it reports stopped and video ended. The answers
 * to loading a video are posted on the main Looper, like the service's. After release() every
 * call throws IllegalStateException.
 */
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;

class PlainPlayer implements YouTubePlayer {
    private static final int DURATION_MILLIS = 60 * 1000;
    private static final int TICK_MILLIS = 500;

    private final YouTubePlayerView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlaylistEventListener playlistListener;
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private String videoId;
    private int position;
    private int duration;
    private boolean playing;
    private boolean released;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = Math.min(position + TICK_MILLIS, duration);
            if (position < duration) {
                handler.postDelayed(this, TICK_MILLIS);
            } else {
                playing = false;
                if (playbackListener != null) {
                    playbackListener.onStopped();
                }
                if (stateListener != null) {
                    stateListener.onVideoEnded();
                }
            }
        }
    };

    PlainPlayer(YouTubePlayerView view) {
        this.view = view;
    }

    @Override
    public void loadVideo(final String id) {
        checkNotReleased();
        // A video that was playing is dropped along with its pending answers
        handler.removeCallbacksAndMessages(null);
        playing = false;
        videoId = id;
        position = 0;
        duration = 0;

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onLoading();
                }
                // Any id loads and plays here. The library's player reports onError, for example
                // NOT_PLAYABLE, for a video it can't play.
                duration = DURATION_MILLIS;
                view.showVideoId(id);
                if (stateListener != null) {
                    stateListener.onLoaded(id);
                    stateListener.onVideoStarted();
                }
                // The video-started listener may have played, paused or loaded another video
                if (!playing && !released && id.equals(videoId)) {
                    startPlaying();
                }
            }
        });
    }

    @Override
    public void seekToMillis(int millis) {
        checkNotReleased();
        position = Math.max(0, Math.min(millis, duration));
        if (playbackListener != null) {
            playbackListener.onSeekTo(position);
        }
    }

    @Override
    public void release() {
        checkNotReleased();
        handler.removeCallbacksAndMessages(null);
        playing = false;
        released = true;
    }

    @Override
    public void play() {
        checkNotReleased();
        if (playing || duration == 0) {
            return;
        }
        // Playing a video that ended starts it over
        if (position >= duration) {
            position = 0;
        }
        startPlaying();
    }

    @Override
    public void pause() {
        checkNotReleased();
        if (!playing) {
            return;
        }
        playing = false;
        handler.removeCallbacks(tick);
        if (playbackListener != null) {
            playbackListener.onPaused();
        }
    }

    @Override
    public boolean isPlaying() {
        checkNotReleased();
        return playing;
    }

    @Override
    public int getCurrentTimeMillis() {
        checkNotReleased();
        return position;
    }

    @Override
    public int getDurationMillis() {
        checkNotReleased();
        return duration;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        // Nothing is drawn over the placeholder, so every style looks the same
        checkNotReleased();
    }

    @Override
    public void setPlaylistEventListener(PlaylistEventListener listener) {
        checkNotReleased();
        playlistListener = listener;
    }

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        checkNotReleased();
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        checkNotReleased();
        playbackListener = listener;
    }

    private void startPlaying() {
        playing = true;
        handler.postDelayed(tick, TICK_MILLIS);
        if (playbackListener != null) {
            playbackListener.onPlaying();
        }
    }

    private void checkNotReleased() {
        if (released) {
            throw new IllegalStateException("This YouTubePlayer has been released");
        }
    }
}
