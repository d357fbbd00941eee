package com.zalrevio.superapplib.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * String helpers. optString gives null, not "", for a missing or null value.
 */
public class StringUtils {

    public static final String BLANK_STRING = "";

    private StringUtils() {
    }

    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    public static String getNoneNullString(String s) {
        return s == null ? BLANK_STRING : s;
    }

    public static String optString(JSONObject json, String key) {
        if (json == null || key == null || json.isNull(key)) {
            return null;
        }
        return String.valueOf(json.opt(key));
    }

    public static String optString(JSONArray array, int index) {
        if (array == null || array.isNull(index)) {
            return null;
        }
        return String.valueOf(array.opt(index));
    }

    /** "key=value; " for log lines. */
    public static String formatKeyValue(String key, String value) {
        return key + "=" + value + "; ";
    }

    /** The number in s, 0 when s is not one. */
    public static int string2int(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
