package io.syteno.storysaverforinsta.data.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over the app's private SharedPreferences file.
 */
public class PreferencesHelper {

    private static final String PREF_FILE_NAME = "storysaver_prefs";

    private final SharedPreferences preferences;

    public PreferencesHelper(Context context) {
        preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Returns false when the key was never written.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Returns null when the key was never written.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
