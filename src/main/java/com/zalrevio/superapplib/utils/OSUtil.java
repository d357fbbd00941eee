/*
 * Finds a ROM version string by asking getprop for a fixed list of system properties in order and
 * keeping the first usable answer. Also reports whether the lock screen is secured.
 */
package com.zalrevio.superapplib.utils;

import android.app.KeyguardManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class OSUtil {

    // vendor-specific ROM version properties first, generic build ids last
    private static String[] ROM_KEYS = new String[]{"ro.build.version.emui",
            "ro.miui.ui.version.name",
            "ro.build.version.opporo",
            "ro.vivo.rom.version",
            "ro.security.vpnpp.release",
            "ro.letv.release.version",
            "ro.smartisan.version",
            "ro.product.rom.verision",
            "ro.build.display.id",
            "ro.build.description"};

    /**
     * Stderr is merged into stdout, and all output lines are joined without separators. Any
     * failure returns whatever was read so far, often an empty string.
     */
    private static String getBuildPropValue(String key) {
        StringBuilder result = new StringBuilder();
        try {
            Process process = new ProcessBuilder("/system/bin/getprop", key)
                    .redirectErrorStream(true).start();
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            String line = "";
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
            process.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String getRomVersion() {
        String romVersion = "";

        // Stops at the first value that StringUtils.isNull does not reject; if every key is
        // rejected, the last key's value is returned.
        for (int i = 0; i < ROM_KEYS.length; i++) {
            romVersion = getBuildPropValue(ROM_KEYS[i]);
            if (!StringUtils.isNull(romVersion)) {
                break;
            }
        }

        return romVersion;
    }

    /**
     * False when the keyguard service is unavailable.
     */
    public static boolean isKeyguardSecure(Context context) {
        boolean result = false;
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (km != null) {
            result = km.isKeyguardSecure();
        }
        return result;
    }
}
