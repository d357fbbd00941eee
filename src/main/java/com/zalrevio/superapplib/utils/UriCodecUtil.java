package com.zalrevio.superapplib.utils;

import android.net.Uri;

/**
 * URL helpers.
 */
public class UriCodecUtil {

    /** Characters left as they are: the URL's own syntax and escapes already made. */
    private static final String ALLOWED = ":/?#[]@!$&'()*+,;=%~-._";

    private UriCodecUtil() {
    }

    /** Percent-encodes what a URL may not hold (spaces, non-ASCII); null stays null. */
    public static String dealUrl(String url) {
        if (url == null || url.isEmpty()) {
            return url;
        }
        return Uri.encode(url.trim(), ALLOWED);
    }
}
