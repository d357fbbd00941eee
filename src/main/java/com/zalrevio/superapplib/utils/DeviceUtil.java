/*
 * Derives a device identifier by hashing the Android ID with MD5 and hex-encoding the digest.
 */
package com.zalrevio.superapplib.utils;

import android.annotation.SuppressLint;
import android.provider.Settings;

import com.zalrevio.core.APPContext;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Device identity.
 */
public class DeviceUtil {

    /**
     * The MD5 (32 hex digits) of the device's ANDROID_ID, or "" when it cannot be read.
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceIdWithMD5() {
        try {
            String androidId = Settings.Secure.getString(APPContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isNull(androidId)) {
                return "";
            }
            byte[] digest = MessageDigest.getInstance("MD5").digest(androidId.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each of the 16 digest bytes gives exactly two
                // digits; a byte 0x0a becomes "0a", not "a".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any exception from the lookup or the hashing yields the same "" as a missing id, so
            // callers cannot tell the two apart.
            return "";
        }
    }
}
