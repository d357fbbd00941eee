package com.zalrevio.superapplib.common.aes;

import android.util.Base64;

/**
 * Base64 codec of the AES helpers; the flags are those of android.util.Base64 (2 = NO_WRAP).
 */
public class MysoftAesBase64 {

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }

    /**
     * Throws IllegalArgumentException on bad input.
     */
    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }
}
