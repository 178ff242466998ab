/*
 * Stand-in for the YouTube player service's player interface, with the members the app calls in
 * the (obfuscated) form it calls them. The player behind it is PlainPlayer.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video and plays it. */
    void a(String videoId);

    /** Seeks to the position, in milliseconds. */
    void a(int millis);

    /** Releases the player; every later call throws IllegalStateException. */
    void a();

    /** Plays. */
    void b();

    /** Pauses. */
    void c();

    /** Whether it is playing. */
    boolean d();

    /** The current position, in milliseconds. */
    int e();

    /** The duration of the loaded video, in milliseconds. */
    int f();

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
        /** Went to the previous video. */
        void a();

        /** Went to the next video. */
        void b();

        /** The playlist ended. */
        void c();
    }

    interface PlayerStateChangeListener {
        /** Loading a video. */
        void a();

        void onLoaded(String videoId);

        /** An ad started. */
        void b();

        /** The video started. */
        void c();

        /** The video ended. */
        void d();

        void onError(ErrorReason reason);
    }

    interface PlaybackEventListener {
        /** Playing. */
        void a();

        /** Paused. */
        void b();

        /** Stopped. */
        void c();

        void onSeekTo(int newPositionMillis);

        void onBuffering(boolean isBuffering);
    }
}
