/*
 * Builds a settings screen on ToolbarActivity. Two switches write the "backgrounds_music" and
 * "click_sound" flags to PreferenceStore. Three buttons open the pattern setup, playlist editing
 * and about screens, and each one logs an analytics event before acting. Pattern setup is started
 * through SecurityHelper and comes back through onActivityResult, which hands a successful result
 * to SecurityHelper.storePattern. The stored pattern therefore changes only when setup returns
 * RESULT_OK.
 */
package com.dratatra.atfaltube.view.activites;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.dratatra.atfaltube.R;
import com.dratatra.atfaltube.helpers.AnalyticsLogger;
import com.dratatra.atfaltube.helpers.FontManager;
import com.dratatra.atfaltube.helpers.MusicManager;
import com.dratatra.atfaltube.helpers.PreferenceStore;
import com.dratatra.atfaltube.helpers.SecurityHelper;

/**
 * Parent settings, opened behind the pattern or equation gate: background music, click sound,
 * the lock pattern, playlist editing and the about screen.
 */
public class SettingsActivity extends ToolbarActivity {

    /**
     * Shared preference store, fetched in onCreate and then used by both switch listeners.
     */
    private PreferenceStore preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        FontManager.getInstance().applyFont(getWindow().getDecorView(), FontManager.FontType.GDOM);

        preferences = PreferenceStore.getInstance();

        SwitchCompat musicSwitch = (SwitchCompat) findViewById(R.id.switch_music);
        // Both flags default to true, so on a fresh install both switches show on. A read of the
        // same flag elsewhere must use this exact key spelling to see what is written here.
        musicSwitch.setChecked(preferences.getBoolean("backgrounds_music", true));
        musicSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logSelectContent("background_music", "switch");
                preferences.putBoolean("backgrounds_music", isChecked);
                // Turning music off pauses it at once. Turning it on only stores the flag and
                // starts nothing on this screen.
                if (!isChecked)
                    MusicManager.pauseMusic();
            }
        });

        SwitchCompat clickSoundSwitch = (SwitchCompat) findViewById(R.id.switch_click_sound);
        clickSoundSwitch.setChecked(preferences.getBoolean("click_sound", true));
        clickSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsLogger.logSelectContent("click_sound", "switch");
                // Only the flag is stored; nothing on this screen plays the click sound.
                preferences.putBoolean("click_sound", isChecked);
            }
        });

        findViewById(R.id.btn_lock_pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("lock_pattern", "button");
                // Passes this activity so the setup result returns to onActivityResult below.
                SecurityHelper.startPatternSetup(SettingsActivity.this);
            }
        });

        findViewById(R.id.btn_edit_lists).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("edit_lists", "button");
                startActivity(new Intent(SettingsActivity.this, AddEditListActivity.class));
            }
        });

        findViewById(R.id.btn_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logSelectContent("about", "button");
                startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calls super first so that fragments hosted by the activity still receive their results.
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 14 is the pattern setup started by SecurityHelper; the pattern drawn there
        // is what startPatternChallenge later asks for.
        if (requestCode == 14 && resultCode == RESULT_OK) {
            // data is the setup screen's result Intent. A cancelled setup never reaches this line,
            // so the old pattern stays.
            SecurityHelper.storePattern(data);
        }
    }
}
