package com.zalrevio.core.utils;

import android.content.Context;

import com.zalrevio.superapplib.utils.MyAppUtil;

/**
 * App and system information.
 */
public class SystemHelper {

    private SystemHelper() {
    }

    /** versionName of this app, "" when it cannot be read. */
    public static String getVersionName(Context context) {
        return MyAppUtil.getVersionName(context);
    }
}
