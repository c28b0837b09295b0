/*
 * Wraps the default SharedPreferences with typed getters and setters. Each setter commits its own
 * edit with apply(), and putObject stores Gson's JSON as a string.
 */
package fensatec.myxteam.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Small key-value store over the app's default shared preferences. Missing strings read as "".
 */
public class TinyDB {
    private SharedPreferences preferences;

    public TinyDB(Context context) {
        // Holds the application context only, so the store keeps no reference to an activity.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public String getString(String key) {
        // A missing key gives "", so a stored empty string cannot be told apart from no value.
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    /**
     * A missing key reads as false.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores the object as its Gson JSON text.
     */
    public void putObject(String key, Object value) {
        // Goes through putString, so the same key later reads back the JSON text from getString.
        putString(key, new Gson().toJson(value));
    }

    public void clear() {
        // Removes every key in the default preferences, including keys written by other code that
        // uses the same file.
        preferences.edit().clear().apply();
    }
}
