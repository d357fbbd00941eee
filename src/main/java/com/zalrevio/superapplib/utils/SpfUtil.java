/*
 * Stores and reads single values in one private preferences file, opened again on each call
 * through the application context. setValue picks the typed put from the value's runtime class,
 * and getValue picks the typed get from the default's class. A key must therefore be read with a
 * default of the type it was written with.
 */
package com.zalrevio.superapplib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrevio.core.APPContext;

/**
 * The app's shared preferences. A value is read back in the type of the default given.
 */
public class SpfUtil {

    private static final String NAME = "spf_util";

    private SpfUtil() {
    }

    private static SharedPreferences prefs() {
        return APPContext.get().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void setValue(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types, Double included, are stored as their toString: 2.5d becomes "2.5",
            // which can be read back only as a String.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static Object getValue(String key, Object defaultValue) {
        SharedPreferences prefs = prefs();
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        }
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
