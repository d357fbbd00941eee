package com.zalrevio.superapplib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalrevio.core.utils.FileManager;

import java.io.File;

/**
 * Content Uris for files handed to other apps.
 */
public class FileUriUtil {

    private FileUriUtil() {
    }

    /** The FileProvider Uri of file, null when the file lies outside the provider's paths. */
    public static Uri getUriForFile(Context context, File file) {
        try {
            return FileManager.getUriForFile(context, file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Lets every app that can handle intent read and write uri. */
    public static void grantUriPermission(Context context, Uri uri, Intent intent) {
        int flags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        intent.addFlags(flags);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            context.grantUriPermission(info.activityInfo.packageName, uri, flags);
        }
    }
}
