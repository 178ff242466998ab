/*
 * Checks the screens opened around NavigationActivity: the version text on the about screen, the
 * tutorial shown on first run, and the update screen that takes over when a required update is
 * stored in preferences.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.widget.TextView;

import com.dratatra.atfaltube.AppHarness;
import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.PreferenceStore;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InfoScreensTest extends AppHarness {

    @Test
    public void aboutShowsVersionName() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void tutorialOpensOnFirstRunOnly() {
        // With new preferences the first launch opens the tutorial and clears is_first_time, so
        // the second launch opens nothing.
        NavigationActivity first = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Intent tutorial = shadowOf(first).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertFalse(PreferenceStore.getInstance().getBoolean("is_first_time", true));

        NavigationActivity second = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void requiredUpdateReplacesNavigation() {
        PreferenceStore preferences = PreferenceStore.getInstance();
        // Clearing is_first_time keeps the tutorial from being started, so the next started
        // activity can only be the update screen.
        preferences.putBoolean("is_first_time", false);
        preferences.putBoolean("is_update_required", true);
        preferences.putString("update_channel", "update required: version 2 is out");

        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class).setup().get();
        Intent update = shadowOf(navigation).getNextStartedActivity();
        assertEquals(AppUpdateActivity.class.getName(), update.getComponent().getClassName());
        // Navigation finishes itself, and the intent it started is reused to build
        // AppUpdateActivity, whose message view is expected to show the stored update_channel
        // text.
        assertTrue(navigation.isFinishing());

        AppUpdateActivity screen = Robolectric.buildActivity(AppUpdateActivity.class, update).setup().get();
        assertEquals("update required: version 2 is out", ((TextView) screen.findViewById(R.id.message)).getText().toString());
    }
}
