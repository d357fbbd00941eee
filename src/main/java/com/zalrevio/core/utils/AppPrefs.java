package com.zalrevio.core.utils;

import android.content.SharedPreferences;

/**
 * App-wide preferences, obtained through PrefsHelper.getPrefs(AppPrefs.class).
 */
public class AppPrefs {

    private final SharedPreferences sp;

    public AppPrefs(SharedPreferences sp) {
        this.sp = sp;
    }

    /**
     * Sub-folder of the www dir that holds the current app's pages; empty for the www dir itself.
     */
    public String getIdentifier() {
        return sp.getString("identifier", "");
    }
}
