/*
 * Reads and writes string and boolean values in one private preferences file. Every call looks the
 * file up again through the application context, so any Context, even an Activity, can be passed
 * in without being kept.
 */
package com.zentelio.minicore.util.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small key-value cache over one SharedPreferences file.
 */
public class SimplePreference {
    private static final String NAME = "mini_simple_preference";

    private static SharedPreferences sp(Context context) {
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def, Context context) {
        return sp(context).getString(key, def);
    }

    public static void putString(String key, String value, Context context) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def, Context context) {
        return sp(context).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
