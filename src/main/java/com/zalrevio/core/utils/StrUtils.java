package com.zalrevio.core.utils;

/**
 * String checks.
 */
public class StrUtils {

    private StrUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
