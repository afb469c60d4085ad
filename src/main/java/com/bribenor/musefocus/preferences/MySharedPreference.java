/*
 * Stores and reads boolean flags in one private preferences file, which is opened by name on each
 * call, so every Context of the app sees the same values.
 */
package com.bribenor.musefocus.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over the app's one private preferences file.
 */
public class MySharedPreference {

    private static final String PREF_NAME = "musefocus_preferences";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void setBooleanPreference(Context context, String key, boolean value) {
        // apply() updates the in-memory values at once and writes them to disk in the background,
        // reporting no failure.
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }
}
