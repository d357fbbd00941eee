// Stand-in for the WeChat share plug-in (its WeChat SDK is not served): hands a web page or an image to the WeChat app
// with a plain ACTION_SEND Intent. No app id, no login, no result; WeChat itself chooses chat or Moments.
package com.zalrevio.plugin.weixin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.core.utils.FileManager;

import java.io.File;

public class ShareHandler {

    private static final String PACKAGE = "com.tencent.mm";

    private final Activity activity;

    public ShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Both ShareInvoke classes hand the page's title first and its url last. */
    public boolean shareWebPage(boolean isMoments, String title, String desc, String thumbUrl, String url) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text(title, desc, url)));
        return true;
    }

    public boolean shareImage(boolean isMoments, String imgPath) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(PACKAGE).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, FileManager.getUriForFile(activity, new File(imgPath)))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        return true;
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
