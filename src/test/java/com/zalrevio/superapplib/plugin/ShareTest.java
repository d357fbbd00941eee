/*
 * Tests the Share plugin inside a WebViewActivity opened on a local page. share opens a menu
 * dialog titled with the page's host, whose row holds four share buttons, and rejects an unknown
 * type; share2 decodes a data-URL image into a temp cache file and sends it to the package picked
 * by way, rejecting an unknown way or a missing image. Each test gets its own activity from the
 * field initializer.
 */
package com.zalrevio.superapplib.plugin;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.webview.WebViewActivity;
import com.zalrevio.superapplib.webview.WebViewActivityTest;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class ShareTest {

    /**
     * JUnit makes a new instance per test, so every test opens a fresh activity here.
     */
    private final WebViewActivity activity = WebViewActivityTest.open("http://127.0.0.1:9/a.html");

    /**
     * Arguments are written in the relaxed syntax org.json accepts, with unquoted keys and single
     * quotes.
     */
    private RecordingCallback exec(String action, String json) throws Exception {
        return PluginHost.exec(PluginHost.plugin(activity, "Share"), action, new JSONObject(json));
    }

    /**
     * The expected error text is compared to the callback message as a whole string.
     */
    private String paramErr() throws Exception {
        return new JSONObject().put("code", -1).put("message", activity.getString(R.string.plugin_param_err)).toString();
    }

    @Test
    public void shareOpensTheMenuWithTheGivenContent() throws Exception {
        RecordingCallback cb = exec("share", "{type:0, url:'http://127.0.0.1:9/s', title:'T', content:'C', image:''}");
        assertEquals("{\"code\":0,\"message\":\"success\"}", cb.lastMessage());
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        // The title names the host alone, without port or path.
        assertEquals(String.format(activity.getString(R.string.super_appkit_webpage_provide), "127.0.0.1"),
                ((TextView) menu.findViewById(R.id.title)).getText().toString());
        // WeChat, Moments, Weibo and QQ: the share handlers are installed.
        ViewGroup row = menu.findViewById(R.id.share_container);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(4, row.getChildCount());

        cb = exec("share", "{type:3, url:'http://127.0.0.1:9/s'}");
        // Type 3 is rejected as a parameter error.
        assertEquals(PluginResult.Status.ERROR.ordinal(), cb.lastStatus());
        assertEquals(paramErr(), cb.lastMessage());
    }

    @Test
    public void share2HandsTheImageToWechatOrQQ() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // NO_WRAP keeps line breaks out of the base64 part of the data URL.
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        // The plugin writes the decoded image to this file; its bytes are what each shared stream
        // must carry.
        File cache = new File(FileManager.getTempDir(activity), "share_image_cache.png");

        // Way 0: WeChat, 1: QQ, 2: WeChat Moments.
        String[] apps = {"com.tencent.mm", "com.tencent.mobileqq", "com.tencent.mm"};
        // Ways 0 and 2 target the same package; way only chooses the entry of apps.
        for (int way = 0; way < apps.length; way++) {
            RecordingCallback cb = exec("share2", new JSONObject().put("way", way).put("image", image).toString());
            assertEquals("{\"code\":0,\"message\":\"success\"}", cb.lastMessage());
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(apps[way], sent.getPackage());
            // The stream URI in EXTRA_STREAM must resolve to the cache file's bytes, showing the
            // intent shares that file.
            try (InputStream in = activity.getContentResolver().openInputStream(sent.getParcelableExtra(Intent.EXTRA_STREAM))) {
                assertArrayEquals(Files.readAllBytes(cache.toPath()), in.readAllBytes());
            }
        }

        // Way 3 and a call without an image both answer plugin_param_err.
        assertEquals(paramErr(), exec("share2", new JSONObject().put("way", 3).put("image", image).toString()).lastMessage());
        assertEquals(paramErr(), exec("share2", "{way:0}").lastMessage());
    }
}
