/*
 * Reads and writes typed values in a private SharedPreferences file named "config", shared
 * app-wide through a lazily created instance. Each put commits synchronously, so the value is
 * written when the call returns. Each get supplies a fixed default for missing keys.
 */
package com.dratatra.atfaltube.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratatra.atfaltube.App;

public class PreferenceStore {
    private SharedPreferences preferences;

    private static PreferenceStore instance;

    /**
     * Public, so other code can create its own store over the same file.
     */
    public PreferenceStore(Context context) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /**
     * Get the application preferences store instance
     * @return PreferenceStore
     */
    public static synchronized PreferenceStore getInstance() {
        // Synchronized lazy creation from the application context.
        if(instance == null) instance = new PreferenceStore(App.getInstance());
        return instance;
    }

    private final String tokenKey = "token";

    public boolean hasKey(String key) {
        // Returns false rather than failing when preferences is null.
        return preferences != null && preferences.contains(key);
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit blocks the calling thread until the write finishes.
        editor.commit();
    }

    public String getString(String key) {
        // A missing key returns null, which SecurityHelper uses to detect that no pattern is
        // stored.
        return preferences.getString(key, null);
    }

    /**
     * value must not be null, because it is unboxed for putLong.
     */
    public void putLong(String key, Long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * A missing key returns 0, which looks the same as a stored 0; hasKey tells the two apart.
     */
    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * def is returned when the key is missing.
     */
    public boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }
}
