package com.zalrevio.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * App and system information.
 */
public class SystemHelper {

    private SystemHelper() {
    }

    /** versionName of this app, "" when it cannot be read. */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
