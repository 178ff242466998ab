/*
 * Stand-in for the YouTube player service's player interface, with the members the app calls. The
 * player behind it is PlainPlayer.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video and plays it. */
    void loadVideo(String videoId);

    void seekToMillis(int millis);

    /** Releases the player; every later call throws IllegalStateException. */
    void release();

    void play();

    void pause();

    boolean isPlaying();

    int getCurrentTimeMillis();

    /** The duration of the loaded video. */
    int getDurationMillis();

    void setPlayerStyle(PlayerStyle style);

    void setPlaylistEventListener(PlaylistEventListener listener);

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    enum ErrorReason {
        NOT_PLAYABLE, NETWORK_ERROR, INTERNAL_ERROR, UNEXPECTED_SERVICE_DISCONNECTION, UNKNOWN
    }

    interface Provider {
        void initialize(String apiKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaylistEventListener {
        void onPrevious();

        void onNext();

        void onPlaylistEnded();
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onSeekTo(int newPositionMillis);

        void onBuffering(boolean isBuffering);
    }
}
