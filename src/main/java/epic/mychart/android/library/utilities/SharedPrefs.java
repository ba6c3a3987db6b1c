/*
 * Wraps one private SharedPreferences file, reached through MyChartManager.applicationContext and
 * looked up again on every call. Any use before that context is set throws IllegalStateException.
 * Writes use apply, which updates memory at once and the file in the background, so a read right
 * after a write sees the new value. Null strings are never stored, because putString turns them
 * into removal.
 */
package epic.mychart.android.library.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import epic.mychart.android.library.customobjects.MyChartManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's key-value settings: one Android SharedPreferences file of the application context.
 */
public final class SharedPrefs {

    private static final String FILE_NAME = "MyChartPreferences";

    private SharedPrefs() {
    }

    private static SharedPreferences prefs() {
        Context context = MyChartManager.applicationContext;
        if (context == null) {
            throw new IllegalStateException("The application has not been created yet");
        }
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored string, or null when there is none.
     */
    @Nullable
    public static String getString(String key) {
        return getString(key, null);
    }

    @Nullable
    public static String getString(String key, @Nullable String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    /**
     * Returns the default only when the key is missing; a stored value always wins.
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    /**
     * Stores the value; a null value removes the key.
     */
    public static void putString(String key, @Nullable String value) {
        if (value == null) {
            remove(key);
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    /**
     * The stored flag, false when there is none.
     */
    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).apply();
    }

    /**
     * Removes every key that starts with prefix.
     */
    public static void removeAllWithPrefix(String prefix) {
        // Matching keys are collected first and then removed through one editor, so they all
        // disappear together in a single apply. An empty prefix matches, and so removes, every
        // key.
        SharedPreferences preferences = prefs();
        List<String> keys = new ArrayList<>();
        for (String key : preferences.getAll().keySet()) {
            if (key.startsWith(prefix)) {
                keys.add(key);
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }
}
