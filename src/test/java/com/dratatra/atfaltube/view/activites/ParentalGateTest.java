/*
 * Tests the gates that guard the grown-up settings, and the sound switches on the settings screen.
 * The sum gate is driven by typing into the result field and pressing OK, and sum reads the
 * expected answer back from the shown equation. The pattern test stores a lock pattern through
 * SettingsActivity's result flow. It then checks that SecurityHelper.startPatternChallenge
 * switches from the sum screen to LockPatternActivity carrying that pattern. The sound test
 * records each MediaPlayer Robolectric creates, to see whether MusicManager plays or creates
 * players after the switches are turned off.
 */
package com.dratatra.atfaltube.view.activites;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.TextView;

import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.MusicManager;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.helpers.SecurityHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import haibison.android.lockpattern.LockPatternActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParentalGateTest extends AppHarness {

    @Test
    public void sumGateAcceptsOnlyTheRightSum() {
        EquationSolvingActivity wrong = Robolectric.buildActivity(EquationSolvingActivity.class).setup().get();
        // An empty answer only sets an error on the field and keeps the screen open for another
        // try.
        answer(wrong, "");
        assertEquals("This field is required.", ((EditText) wrong.findViewById(R.id.result)).getError().toString());
        assertFalse(wrong.isFinishing());
        // A wrong answer ends the attempt: a toast shows and the screen finishes with
        // RESULT_CANCELED, so each launch gives one chance.
        answer(wrong, String.valueOf(sum(wrong) + 1));
        assertEquals("Wrong answer. Try again.", ShadowToast.getTextOfLatestToast());
        assertTrue(wrong.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wrong).getResultCode());
        EquationSolvingActivity tooLong = Robolectric.buildActivity(EquationSolvingActivity.class).setup().get();
        // Eleven digits are more than an int can hold. The test expects this input to cancel like
        // a wrong answer rather than break the screen.
        answer(tooLong, "99999999999");
        assertTrue(tooLong.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tooLong).getResultCode());

        // The sum is read from this activity's own text, since each screen shows its own equation.
        EquationSolvingActivity right = Robolectric.buildActivity(EquationSolvingActivity.class).setup().get();
        answer(right, String.valueOf(sum(right)));
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
    }

    @Test
    public void patternSetInSettingsReplacesTheSum() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // With no pattern stored, the challenge falls back to the sum screen.
        SecurityHelper.startPatternChallenge(settings);
        assertEquals(EquationSolvingActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.btn_lock_pattern).performClick();
        Intent setup = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), setup.getComponent().getClassName());
        // The setup launch carries no pattern, unlike the challenge launch further down.
        assertNull(setup.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
        // Returning RESULT_OK with the pattern as a char array makes the settings screen store it
        // as a string under lock_pattern.
        shadowOf(settings).receiveResult(setup, Activity.RESULT_OK,
                new Intent().putExtra(LockPatternActivity.EXTRA_PATTERN, "0148".toCharArray()));
        assertEquals("0148", PreferenceStore.getInstance().getString("lock_pattern"));

        // Once a pattern is stored, the same call starts LockPatternActivity with that pattern to
        // compare against.
        SecurityHelper.startPatternChallenge(settings);
        Intent challenge = shadowOf(settings).getNextStartedActivity();
        assertEquals(LockPatternActivity.class.getName(), challenge.getComponent().getClassName());
        assertArrayEquals("0148".toCharArray(), challenge.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN));
    }

    @Test
    public void soundSwitchesAreStoredAndSilenceMusicManager() {
        List<MediaPlayer> players = new ArrayList<>();
        // Robolectric's MediaPlayer needs media info for a source before it can be prepared, so
        // every source gets an empty one. The create listener records players in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PreferenceStore preferences = PreferenceStore.getInstance();

        MusicManager.playMusic(settings, 1);
        // The first player created is the background music from R.raw.background.
        MediaPlayer music = players.get(0);
        assertEquals(R.raw.background, shadowOf(music).getSourceResId());
        assertTrue(music.isPlaying());
        // Turning music off stores backgrounds_music as false and stops the running player, and a
        // later playMusic call leaves it stopped.
        settings.findViewById(R.id.switch_music).performClick();
        assertFalse(preferences.getBoolean("backgrounds_music", true));
        assertFalse(music.isPlaying());
        MusicManager.playMusic(settings, 1);
        assertFalse(music.isPlaying());

        MusicManager.playClickEffect(R.raw.blop);
        // A click effect creates a second player. After click_sound is off, the count staying at 2
        // shows that no new player is created.
        assertEquals(2, players.size());
        settings.findViewById(R.id.switch_click_sound).performClick();
        assertFalse(preferences.getBoolean("click_sound", true));
        MusicManager.playClickEffect(R.raw.blop);
        assertEquals(2, players.size());
    }

    private static void answer(EquationSolvingActivity activity, String result) {
        ((EditText) activity.findViewById(R.id.result)).setText(result);
        activity.findViewById(R.id.ok).performClick();
    }

    /** The sum asked for, read from the screen's "a + b = " text. */
    private static int sum(EquationSolvingActivity activity) {
        // For example "3 + 4 = " splits into "3", "+", "4", "=", so parts 0 and 2 are the operands
        // and the sum is 7.
        String[] parts = ((TextView) activity.findViewById(R.id.math_operation)).getText().toString().split(" ");
        return Integer.parseInt(parts[0]) + Integer.parseInt(parts[2]);
    }
}
