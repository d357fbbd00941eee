package com.zalrevio.superapplib.utils;

/**
 * File name helpers.
 */
public class BaseFileUtils {

    private BaseFileUtils() {
    }

    /** The extension of the file name in path, without the dot; "" when it has none. */
    public static String parseFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
