/*
 * Computes the colon-separated uppercase hex SHA-1 of the app's first signing certificate, reading
 * signing info the way the running API level needs; a missing package or digest algorithm
 * propagates as an exception.
 */
package com.zalrevio.plugin.compliance;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.security.MessageDigest;

/**
 * The app's signing certificate, for the signature check.
 */
public class ComplianceUtils {

    private ComplianceUtils() {
    }

    /**
     * SHA-1 of the app's (first) signing certificate as keytool prints it ("AB:CD:..."), null when
     * the package reports no signature.
     */
    public static String getSignature(Context context) throws Exception {
        PackageManager pm = context.getPackageManager();
        Signature[] signatures;
        // From API 28 signing info replaces the signatures field, and getApkContentsSigners gives
        // the certificates that signed the current APK.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
        } else {
            signatures = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        }
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
        StringBuilder sb = new StringBuilder();
        // Each byte becomes two hex digits with a colon before all but the first, so bytes 0x0A,
        // 0xFF give "0A:FF" and the 20-byte digest gives 59 characters.
        for (byte b : digest) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
