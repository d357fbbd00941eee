/*
 * Lets a web page share through its hosting WebViewActivity. onExecute refuses when the activity
 * is not a WebViewActivity; otherwise it runs the chosen action on the UI thread. "share" opens
 * the activity's share menu with a link, title, text and image. "share2" decodes a base64 image
 * into a temporary PNG and hands its path to one of two share methods. Invalid input fails with
 * -1.
 */
package com.zalrevio.superapplib.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.plugin.utils.PluginUtils;
import com.zalrevio.superapplib.utils.StringUtils;
import com.zalrevio.superapplib.utils.UriCodecUtil;
import com.zalrevio.superapplib.webview.WebViewActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Share extends BaseCordovaPlugin {

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callbackContext) throws JSONException {
        // Returning false here reports the action as not handled by this plugin.
        if (!(activity instanceof WebViewActivity)) {
            return false;
        }
        // The reply is sent later from the UI thread, while true is returned at once.
        runOnUiThread(() -> {
            switch (action) {
                case "share":
                    shareDialog(args, callbackContext);
                    break;
                case "share2":
                    share(args, callbackContext);
                    break;
                default:
                    PluginUtils.error(callbackContext, -1, "not support");
                    break;
            }
        });
        return true;
    }

    private void shareDialog(JSONArray args, CallbackWrapper callbackContext) {
        JSONObject shareObj = args.optJSONObject(0);
        int shareType = -1;
        String shareUrl = "";
        String shareTitle = "";
        String shareContent = "";
        String shareImageUrl = "";
        if (shareObj != null) {
            shareType = shareObj.optInt("type", -1);
            shareUrl = UriCodecUtil.dealUrl(StringUtils.optString(shareObj, "url"));
            shareTitle = StringUtils.optString(shareObj, "title");
            shareContent = StringUtils.optString(shareObj, "content");
            shareImageUrl = UriCodecUtil.dealUrl(StringUtils.optString(shareObj, "image"));
        }
        // Only types 0, 1 and 2 are accepted; showMenuDialog's first argument is true only for
        // type 0.
        if (shareType == 0 || shareType == 1 || shareType == 2) {
            ((WebViewActivity) activity).showMenuDialog(shareType == 0, shareTitle, shareUrl, shareContent, shareImageUrl);
            PluginUtils.success(callbackContext);
        } else {
            PluginUtils.error(callbackContext, -1, activity.getString(R.string.plugin_param_err));
        }
    }

    private void share(JSONArray args, CallbackWrapper callbackContext) {
        JSONObject shareObj = args.optJSONObject(0);
        int shareTo = -1;
        String sharePic = "";
        if (shareObj != null) {
            shareTo = shareObj.optInt("way", -1);
            sharePic = StringUtils.optString(shareObj, "image");
        }
        // "way" must be 0, 1 or 2 and "image" must not be null; otherwise the call fails with -1.
        if ((shareTo == 0 || shareTo == 1 || shareTo == 2) && !StringUtils.isNull(sharePic)) {
        } else {
            PluginUtils.error(callbackContext, -1, activity.getString(R.string.plugin_param_err));
            return;
        }
        try {
            // Only the text after the first comma is decoded, so "data:image/png;base64,AAAA"
            // yields "AAAA". With no comma, indexOf gives -1, so the whole string is decoded.
            String base64DataStr = sharePic.substring(sharePic.indexOf(",") + 1);
            byte[] bitmapArray = Base64.decode(base64DataStr, Base64.DEFAULT);
            if (bitmapArray != null) {
                // Every call writes the same file name in the temp directory, replacing the
                // previous image.
                File tempImg = new File(FileManager.getTempDir(activity), "share_image_cache.png");
                Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                try (FileOutputStream fileOutputStream = new FileOutputStream(tempImg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                }
                sharePic = tempImg.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Way 1 uses shareImageToQQ; ways 0 and 2 use shareImageToWechat, whose flag is true
            // only for way 2.
            if (shareTo == 1) {
                ((WebViewActivity) activity).shareImageToQQ(sharePic);
            } else {
                ((WebViewActivity) activity).shareImageToWechat(shareTo == 2, sharePic);
            }
            PluginUtils.success(callbackContext);
        } catch (Exception e) {
            // Any exception from the share call fails with -3 and the stack trace as the message.
            PluginUtils.error(callbackContext, -3, Log.getStackTraceString(e));
        }
    }
}
