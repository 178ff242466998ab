/*
 * Plays looping background music chosen by a small number, and short one-shot sound effects from
 * raw resources. Music players are created on first use and cached by number. currentMusic and
 * previousMusic record what is playing, with -1 meaning nothing, so pauseMusic followed by
 * playMusic(context, -1) resumes the last track. Preference flags for background music and click
 * sounds gate playback, and releaseAll frees every cached player.
 */
package com.dratatra.atfaltube.helpers;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.dratatra.atfaltube.App;
import com.dratatra.atfaltube.R;

import java.util.Collection;
import java.util.HashMap;

public class MusicManager {
    /**
     * Maps music number (0 intro, 1 background) to its player; the player is reused across calls,
     * so resuming continues where the track paused.
     */
    private static HashMap<Integer, MediaPlayer> players = new HashMap<>();
    private static MediaPlayer sfxPlayer;
    /**
     * -1 means no music is playing; without force, playMusic does nothing unless this is -1.
     */
    private static int currentMusic = -1;
    private static int previousMusic = -1;

    /**
     * Plays the given music unless some music is already playing.

     * @param sound music number (-1 for the previous music)
     */
    public static void playMusic(Context context,int sound) {
        playMusic(context, sound, false);
    }

    public static void playMusic(Context context, int sound, boolean force) {
        // With the background-music preference off, only number 0 may still play; the preference
        // counts as on when unset.
        if (!PreferenceStore.getInstance().getBoolean("backgrounds_music", true) && sound != 0)
                return;
        // Unless forced, a call while music is playing is ignored; for example, playMusic(ctx, 1)
        // while 0 plays leaves 0 playing.
        if (!force && currentMusic > -1) return;

        // Example: if track 1 was playing and pauseMusic then ran, previousMusic is 1, so -1
        // resumes track 1.
        if (sound == -1) {
            Log.d("MusicManager", "Using previous music [" + previousMusic + "]");
            sound = previousMusic;
        }

        if (currentMusic != sound) {
            //nothing to do if the same music is requested
            if (currentMusic != -1) {
                // When switching tracks, the old number is remembered and all players are paused
                // before the new one starts.
                previousMusic = currentMusic;
                Log.d("MusicManager", "Previous music was [" + previousMusic + "]");
                pauseMusic();
            }

            currentMusic = sound;
            Log.d("MusicManager", "Current music is now [" + currentMusic + "]");

            // A cached player is resumed with start(), so it continues from its paused position
            // rather than restarting.
            MediaPlayer player = players.get(sound);
            if (player != null) {
                //is the cached player already playing?
                if (!player.isPlaying()) {
                    //no, resume it
                    player.start();
                }
            } else {
                switch (sound) {
                    case 0:
                        player = MediaPlayer.create(context, R.raw.intro);
                        break;
                    case 1:
                        player = MediaPlayer.create(context, R.raw.background);
                        break;
                    case 2:
                        break;
                    // Unsupported numbers return here without any player being cached.
                    default:
                        Log.e("MusicManager", "unsupported music number - " + sound);
                        return;
                }
                players.put(sound, player);
                if (player == null) {
                    Log.e("MusicManager", "player was not created successfully");
                } else {
                    try {
                        // The music loops until it is paused or released.
                        player.setLooping(true);
                        player.start();
                    } catch (Exception e) {
                        Log.e("MusicManager", e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Pauses every cached player, not just the current one, and moves the current number to
     * previousMusic so that playMusic(context, -1) can resume it.
     */
    public static void pauseMusic() {
        for (MediaPlayer player : players.values()) {
            if (player != null && player.isPlaying()) player.pause();
        }

        if (currentMusic != -1) {
            previousMusic = currentMusic;
            Log.d("MusicManager", "Previous music was [" + previousMusic + "]");
        }

        currentMusic = -1;
        Log.d("MusicManager", "Current music is now [" + currentMusic + "]");
    }

    public static void releaseAll() {
        Log.d("MusicManager", "Releasing media players");
        // values() is a live view of the map, so clearing it at the end removes every entry, and
        // later playMusic calls create fresh players.
        Collection<MediaPlayer> all = players.values();
        for (MediaPlayer player : all) {
            if (player != null) {
                try {
                    if (player.isPlaying()) player.stop();
                    player.release();
                } catch (Exception e) {
                    Log.e("MusicManager", e.getMessage(), e);
                }
            }
        }
        all.clear();
    }

    /**
     * Gated by the same background-music preference as playMusic, which counts as on when unset.
     */
    public static void playBackgroundEffect(int sound) {
        if (PreferenceStore.getInstance().getBoolean("backgrounds_music", true))
            playEffect(sound);
    }

    /**
     * Gated by the click_sound preference, which counts as on when unset.
     */
    public static void playClickEffect(int sound) {
        if (PreferenceStore.getInstance().getBoolean("click_sound", true))
            playEffect(sound);
    }

    /**
     * sound is a raw resource id. Each call creates a new player that releases itself on
     * completion, and sfxPlayer keeps only the newest one. Exceptions from creating or starting
     * the player are printed and swallowed.
     */
    public static void playEffect(final int sound) {
        try {
            sfxPlayer = MediaPlayer.create(App.getInstance(), sound);
            sfxPlayer.start();
            sfxPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    players.remove(sound);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
