// Stand-in for the QQ share plug-in (its QQ SDK is not served): the bundles carry what they are given, and
// shareToQQ / shareToQZone hand it to the QQ app with a plain ACTION_SEND Intent. No app id, no login, no result.
package com.zalrevio.plugin.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrevio.core.utils.FileManager;

import java.io.File;

public class ShareHandler {

    private final Activity activity;

    public ShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Both ShareInvoke classes hand the page's title first, then its url. */
    public Bundle qqWebBundle(String title, String url, String desc, String thumbUrl) {
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putString("url", url);
        params.putString("desc", desc);
        params.putString("thumbUrl", thumbUrl);
        return params;
    }

    public Bundle qZoneWebBundle(String title, String url, String desc, String thumbUrl) {
        return qqWebBundle(title, url, desc, thumbUrl);
    }

    public Bundle qqImageBundle(String imgPath) {
        Bundle params = new Bundle();
        params.putString("imgPath", imgPath);
        return params;
    }

    public void shareToQQ(Bundle params) {
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage("com.tencent.mobileqq");
        String imgPath = params.getString("imgPath");
        if (imgPath != null) {
            intent.setType("image/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .putExtra(Intent.EXTRA_STREAM, FileManager.getUriForFile(activity, new File(imgPath)));
        } else {
            intent.setType("text/plain").putExtra(Intent.EXTRA_TEXT, text(params.getString("title"),
                    params.getString("desc"), params.getString("url")));
        }
        activity.startActivity(intent);
    }

    public void shareToQZone(Bundle params) {
        shareToQQ(params);
    }

    public void onActivityResultData(int requestCode, int resultCode, Intent data) {
    }

    /** The given parts that are not empty, one a line. */
    private static String text(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? "\n" : "").append(part);
            }
        }
        return text.toString();
    }
}
