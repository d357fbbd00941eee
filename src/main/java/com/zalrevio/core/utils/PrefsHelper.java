package com.zalrevio.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrevio.core.APPContext;

/**
 * Typed preferences: each prefs class wraps the SharedPreferences file named after it.
 */
public class PrefsHelper {

    public static <T> T getPrefs(Class<T> cls) {
        SharedPreferences sp = APPContext.get().getSharedPreferences(cls.getSimpleName(), Context.MODE_PRIVATE);
        try {
            return cls.getConstructor(SharedPreferences.class).newInstance(sp);
        } catch (Exception e) {
            throw new IllegalArgumentException(cls.getName() + " needs a (SharedPreferences) constructor", e);
        }
    }
}
