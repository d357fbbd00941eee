// Stand-in for the Weibo share plug-in (its Weibo SDK is not served): hands a web page to the Weibo app with a plain
// ACTION_SEND Intent. No app id, no login; doResultIntent has no result to read.
package com.zalrevio.plugin.sinaweibo;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

public class ShareHandler {

    private final Activity activity;

    public ShareHandler(Activity activity) {
        this.activity = activity;
    }

    /** Both ShareInvoke classes hand the page's title first, then its url. */
    public boolean shareWeb(String title, String url, String desc, String thumbUrl) {
        activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage("com.sina.weibo").setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text(title, desc, url)));
        return true;
    }

    public void doResultIntent(Intent data) {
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
