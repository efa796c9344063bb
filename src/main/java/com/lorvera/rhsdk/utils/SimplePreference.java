/*
 * Static pass-throughs for string and boolean key-value storage, so code in this package reaches
 * the shared store without importing the other class. Every call forwards its arguments unchanged,
 * defaults included, so what happens on a missing key or a null context is decided by the
 * delegate.
 */
package com.lorvera.rhsdk.utils;

import android.content.Context;

/**
 * Same store as com.zentelio.minicore.util.cache.SimplePreference, which holds the implementation.
 */
public class SimplePreference {

    public static String getString(String key, String def, Context context) {
        return com.zentelio.minicore.util.cache.SimplePreference.getString(key, def, context);
    }

    public static void putString(String key, String value, Context context) {
        com.zentelio.minicore.util.cache.SimplePreference.putString(key, value, context);
    }

    public static boolean getBoolean(String key, boolean def, Context context) {
        return com.zentelio.minicore.util.cache.SimplePreference.getBoolean(key, def, context);
    }

    public static void putBoolean(String key, boolean value, Context context) {
        com.zentelio.minicore.util.cache.SimplePreference.putBoolean(key, value, context);
    }
}
