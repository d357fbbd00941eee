/*
 * Static helpers for the container package: reflective field access, a main-process check,
 * resolving local page paths to file URIs, looking up status-bar height, tinting views, saving a
 * remote image to the media store, and stripping named query parameters from a URL. The helpers
 * share no state. Several of them report failure by logging and returning a fallback value (null,
 * false or the unchanged input) instead of throwing.
 */
package com.zalrevio.container;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.graphics.drawable.DrawableCompat;

import com.bumptech.glide.Glide;
import com.zalrevio.core.utils.AppPrefs;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.PrefsHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;

import timber.log.Timber;

public class ContainerUtils {

    /**
     * Looks up only fields declared on cls itself, not inherited ones. Any lookup or access
     * failure is logged and the write is skipped.
     */
    static void setDeclaredField(Class<?> cls, Object object, String fieldName, Object fieldValue) {
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, fieldValue);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * The cast is unchecked, so a wrong T shows up as a ClassCastException at the caller. A null
     * return can mean failure or a field that really holds null.
     */
    static <T> T getDeclaredField(Class<?> cls, Object object, String fieldName) {
        try {
            Field field = cls.getDeclaredField(fieldName);
            field.setAccessible(true);
            return (T) field.get(object);
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * /proc/<pid>/cmdline holds the process name. Only the main process's name equals the package
     * name; a secondary process named like "pkg:remote" does not match. On any read failure this
     * returns false.
     */
    static boolean shouldInit(Context context) {
        int pid = android.os.Process.myPid();

        try (BufferedReader reader =
                     new BufferedReader(new FileReader(String.format("/proc/%s/cmdline", pid)))) {
            // cmdline is NUL-terminated, and String.trim strips characters up to U+0020, including
            // those NULs, so the comparison sees the bare name.
            String processName = reader.readLine().trim();
            return context.getPackageName().equals(processName);
        } catch (Exception e) {
            Timber.e(e);
        }
        return false;
    }

    /**
     * With no identifier set, pages resolve against the root www directory; otherwise they resolve
     * against a subdirectory named after the identifier.
     */
    static String getWwwDir(Context context) {
        AppPrefs appPrefs = PrefsHelper.getPrefs(AppPrefs.class);
        String identifier = appPrefs.getIdentifier();
        if (TextUtils.isEmpty(identifier)) {
            return FileManager.getWwwDir(context);
        }
        return new File(FileManager.getWwwDir(context), identifier).getAbsolutePath();
    }

    @SuppressWarnings("unused")
    public static String transformPath(Context context, String path) {
        // The "http" prefix also covers https, and such URLs pass through unchanged.
        if (path == null || path.startsWith("http")) {
            return path;
        }

        String search = "";
        int index = path.indexOf(".html");
        // Splits at the first ".html". For example, "pages/a.html?x=1#t" becomes path
        // "pages/a.html" with search "?x=1#t", so the file lookup ignores the query. The index > 0
        // test leaves a path that starts with ".html" unsplit.
        if (index > 0) {
            search = path.substring(index + 5);
            path = path.substring(0, index + 5);
        }

        Timber.d("path: %s, search: %s", path, search);

        File file;
        if (path.startsWith("file")) {
            file = new File(FileManager.getAbsolutePath(path));
        } else {
            file = new File(getWwwDir(context), path);
        }
        // A missing file or a directory yields null, and the search suffix is dropped along with
        // it.
        if (!file.exists() || !file.isFile()) {
            return null;
        }

        Uri uri = Uri.fromFile(file);
        return uri.toString() + search;
    }

    /**
     * Reads the platform's status_bar_height dimension and falls back to QMUI's measurement when
     * that resource id is not found.
     */
    static int getStatusBarHeight(Context context) {
        int rid = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (rid > 0) {
            return context.getResources().getDimensionPixelSize(rid);
        } else {
            return QMUIStatusBarHelper.getStatusbarHeight(context);
        }
    }

    static void tintColor(ImageView imageView, int color) {
        Drawable drawable = imageView.getDrawable();
        // mutate() gives this view its own drawable state, so the tint does not spread to other
        // views that share the same resource.
        drawable = drawable.mutate();
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(color));
        imageView.setImageDrawable(drawable);
    }

    /**
     * Replaces the whole progress drawable, background track included, with a solid color clipped
     * horizontally from the start edge; the ProgressBar's level sets how much of the width shows.
     */
    static void tintProgressBarColor(ProgressBar progressBar, int color) {
        // 创建目标颜色的ColorDrawable
        ColorDrawable colorDrawable = new ColorDrawable(color);
        // 创建ClipDrawable用于进度条的填充和剪切
        ClipDrawable clipDrawable = new ClipDrawable(colorDrawable, Gravity.START, ClipDrawable.HORIZONTAL);
        // 将ClipDrawable设置为ProgressBar的进度Drawable
        progressBar.setProgressDrawable(clipDrawable);
    }

    /**
     * Blocks the calling thread on Glide's submit().get() until the image loads, and lets load
     * failures escape as ExecutionException or InterruptedException. Other failures return false.
     */
    static boolean saveImage(Context context, String url) throws ExecutionException, InterruptedException {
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
            return false;
        }

        // Inserts an empty row to obtain a content URI, then writes the bitmap into it as JPEG at
        // quality 100.
        Uri source = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        if (source == null) {
            return false;
        }

        try (OutputStream os = resolver.openOutputStream(source)) {
            if (os == null) {
                return false;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // On API levels below 29 the file is not picked up by the gallery automatically. A content
        // URI is resolved to its DATA file path and then scanned; a file URI is scanned directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && source.getScheme() != null) {
            // API 29以下扫描图片
            String scheme = source.getScheme();
            switch (scheme) {
                case ContentResolver.SCHEME_CONTENT:
                    Cursor cursor = resolver.query(source, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            String media = cursor.getString(0);
                            MediaScannerConnection.scanFile(context, new String[]{media}, null, null);
                        }
                        cursor.close();
                    }
                    break;
                case ContentResolver.SCHEME_FILE:
                    MediaScannerConnection.scanFile(context, new String[]{source.getPath()}, null, null);
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Returns the input unchanged when the URL is empty, no names are given, the URL has no query,
     * or the URL is malformed, for example a relative path with no scheme.
     */
    static String filterParams(String urlStr, String[] paramNamesToRemove) {
        if (TextUtils.isEmpty(urlStr) || paramNamesToRemove == null || paramNamesToRemove.length == 0) {
            return urlStr;
        }

        try {
            URL url = new URL(urlStr);
            String resultUrl = url.toString();
            String query = url.getQuery();
            if (query != null) {
                // Example for query "a=1&b=2&c=3": removing b matches "&b=2&" and keeps the
                // trailing "&", giving "a=1&c=3". Removing a leaves "&b=2&c=3", whose leading "&"
                // is stripped by the cleanup below. The leading ?, ^ or & alternative keeps "b"
                // from matching inside "ab=".
                for (String paramName : paramNamesToRemove) {
                    // \\? 表示一个 ?，(?: 是指一个不会被捕获的分组，^ 符号参数必须位于字符串头部
                    query = query.replaceAll("(?:\\?|^|&)" + paramName + "=([^&]*)(&|$)", "$2");
                }
                query = query.replaceAll("^\\?|&$|^&", ""); //^ 符号 \\? 表示匹配一个 ?，或是 &$ 匹配一个 & 符号在结尾处，或是 ^& 是匹配一个 & 符号在开头处
                if (!query.isEmpty()) {
                    // The rebuilt query replaces the old one up to the fragment, which stays. When no
                    // parameters remain, the '?' is dropped as well.
                    resultUrl = resultUrl.replaceFirst("\\?[^#]*", Matcher.quoteReplacement("?" + query)); // 清除原来的参数后，再重新拼接
                } else {
                    resultUrl = resultUrl.replaceFirst("\\?[^#]*", "");
                }
            }
            return resultUrl;
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return urlStr;
        }
    }
}
