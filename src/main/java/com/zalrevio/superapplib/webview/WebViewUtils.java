/*
 * Static helpers for the web view layer: resolving a page address into a loadable URL, reading
 * asset text, coloring text and image views, saving a remote image to the device gallery, and
 * building the extra user-agent suffix. The methods share no state; each reads what it needs from
 * the Context, the build constants or stored preferences.
 */
package com.zalrevio.superapplib.webview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.SystemHelper;
import com.zalrevio.superapplib.plugin.DeviceInfo;
import com.zalrevio.superapplib.utils.OSUtil;
import com.zalrevio.superapplib.utils.SpfUtil;
import com.zalrevio.superapplib.utils.UtilsKt;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

public class WebViewUtils {

    /**
     * Addresses not starting with "http" are treated as local pages, e.g. "index.html?id=3" splits
     * into "index.html" and "?id=3", resolves to a file under the www directory, and becomes a
     * file URI with "?id=3" re-appended. Returns null only when that local file is absent; if
     * resolution throws, the trace is printed and the original address carries on to the parameter
     * step.
     */
    static String resolveUrl(Context context, String targetUrl) {
        if (!targetUrl.startsWith("http")) {
            try {
                String param = "";
                String url = targetUrl;
                // Requires index > 0, so an address that starts with ".html" or lacks it is looked
                // up whole with an empty parameter suffix.
                int index = url.indexOf(".html");
                if (index > 0) {
                    url = targetUrl.substring(0, index + ".html".length());
                    param = targetUrl.substring(index + ".html".length());
                }

                File file;

                // Addresses already starting with "file" are mapped to an absolute path;
                // everything else is taken relative to the app's www directory.
                if (url.startsWith("file")) {
                    String filepath = FileManager.getAbsolutePath(url);
                    file = new File(filepath);
                } else {
                    String filepath = FileManager.getWwwDir(context);
                    file = new File(filepath, url);
                }

                if (file.exists() || file.isFile()) {
                    url = Uri.fromFile(file).toString();
                    targetUrl = url + param;
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //若该URL中未声明__from参数，则添加
        if (!targetUrl.contains("__from=")) {
            // An existing __from value is kept, while the language is always set to zh-CN here,
            // and __t__ carries the current time in milliseconds.
            targetUrl = UtilsKt.addParamToUrl(targetUrl, "__from", "cyjsjc");
        }
        //设置语言
        targetUrl = UtilsKt.addParamToUrl(targetUrl, "__language__", "zh-CN");
        targetUrl = UtilsKt.addParamToUrl(targetUrl, "__t__", String.valueOf(System.currentTimeMillis()));
        return targetUrl;
    }

    /**
     * Reads an asset line by line and appends "\n" after every line, including the last, so
     * original line endings become "\n". Returns "" when the asset can't be opened or read.
     */
    static String readAssetsText(Context context, String fileName) {
        final StringBuilder buf = new StringBuilder();
        try (
                BufferedReader in = new BufferedReader(new InputStreamReader(context.getAssets().open(fileName)));
        ) {
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str).append("\n");
            }
            return buf.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    static void setTextViewColor(int color, TextView... textViews) {
        for (TextView textView : textViews) {
            textView.setTextColor(color);
        }
    }

    /**
     * Each ImageView must already hold a drawable. mutate() gives it its own state before tinting,
     * so other views sharing the same drawable resource keep their color.
     */
    static void tintImageViewsColor(int color, ImageView... imageViews) {
        for (ImageView imageView : imageViews) {
            Drawable drawable = DrawableCompat.wrap(imageView.getDrawable().mutate());
            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Blocks the calling thread until Glide has decoded the bitmap, then inserts an empty
     * MediaStore image row and writes the bitmap into it as JPEG at quality 100. Returns false at
     * the first step that yields null or throws IOException while writing; exceptions from the
     * Glide load itself propagate to the caller.
     */
    public static boolean saveImage(Context context, String url) throws ExecutionException, InterruptedException {
        Bitmap bitmap = Glide.with(context)
                .asBitmap()
                .load(url)
                .submit()
                .get();
        if (bitmap == null) {
            return false;
        }
        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {
            // can't store to MediaStore
            return false;
        }
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (insertUri == null) {
            // insert failed
            return false;
        }
        try (OutputStream os = resolver.openOutputStream(insertUri)) {
            if (os == null) {
                return false;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        //noinspection ConstantConditions
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
            switch (insertUri.getScheme()) {
                case ContentResolver.SCHEME_FILE:
                    MediaScannerConnection.scanFile(context, new String[]{insertUri.getPath()}, null, null);
                    break;
                case ContentResolver.SCHEME_CONTENT:
                    Cursor cursor = resolver.query(insertUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String path = cursor.getString(0);
                            MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
                        }
                        cursor.close();
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * Builds a space-separated list of "key/value" tokens describing the app version, device, OS,
     * ROM and tenant id. An hms_version token is added only when that package is installed.
     */
    public static String generateAppendUserAgent(Context context) {
        StringBuilder appendUA = new StringBuilder()
                .append("CordovaWebViewEngine")
                .append(" yzs_version/").append(SystemHelper.getVersionName(context))
                .append(" yzs_platform/").append("Android")
                .append(" brand/").append(Build.BRAND)
                .append(" manufacturer/").append(Build.MANUFACTURER)
                .append(" os_version/").append(Build.VERSION.RELEASE)
                .append(" rom_version/").append(OSUtil.getRomVersion())
                .append(" tenant_id/").append(SpfUtil.getValue("tenant_id", ""));
        PackageInfo packageInfo = DeviceInfo.getPackageInfo("com.huawei.hwid");
        if (packageInfo != null) {
            appendUA.append(" hms_version/").append(packageInfo.versionName);
        }
        String language;
        // Only a stored value of exactly "en" yields en-US; any other or empty value yields zh-CN.
        if ("en".equals(SpfUtil.getValue("__language__", "").toString())) {
            language = "en-US";
        } else {
            language = "zh-CN";
        }
        appendUA.append(" __language__/").append(language);
        return appendUA.toString();
    }

}
