package com.zalrevio.superapplib.plugin;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class ShareTest {

    private final WebViewActivity activity = WebViewActivityTest.open("http://127.0.0.1:9/a.html");

    private RecordingCallback exec(String action, String json) throws Exception {
        return PluginHost.exec(PluginHost.plugin(activity, "Share"), action, new JSONObject(json));
    }

    private String paramErr() throws Exception {
        return new JSONObject().put("code", -1).put("message", activity.getString(R.string.plugin_param_err)).toString();
    }

    @Test
    public void shareOpensTheMenuWithTheGivenContent() throws Exception {
        RecordingCallback cb = exec("share", "{type:0, url:'http://127.0.0.1:9/s', title:'T', content:'C', image:''}");
        assertEquals("{\"code\":0,\"message\":\"success\"}", cb.lastMessage());
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(String.format(activity.getString(R.string.super_appkit_webpage_provide), "127.0.0.1"),
                ((TextView) menu.findViewById(R.id.title)).getText().toString());
        // With no WeChat/QQ/Weibo handler installed there is nothing to show in the share row.
        assertEquals(View.GONE, menu.findViewById(R.id.share_container).getVisibility());

        cb = exec("share", "{type:3, url:'http://127.0.0.1:9/s'}");
        assertEquals(PluginResult.Status.ERROR.ordinal(), cb.lastStatus());
        assertEquals(paramErr(), cb.lastMessage());
    }

    @Test
    public void share2WritesTheImageAndReportsTheMissingHandler() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        File cache = new File(FileManager.getTempDir(activity), "share_image_cache.png");

        RecordingCallback cb = exec("share2", new JSONObject().put("way", 0).put("image", image).toString());
        assertTrue(cache.length() > 0);
        assertEquals(PluginResult.Status.ERROR.ordinal(), cb.lastStatus());
        assertEquals(-3, new JSONObject(cb.lastMessage()).getInt("code"));
        assertEquals(-3, new JSONObject(exec("share2", new JSONObject().put("way", 1).put("image", image).toString())
                .lastMessage()).getInt("code"));

        assertEquals(paramErr(), exec("share2", new JSONObject().put("way", 3).put("image", image).toString()).lastMessage());
        assertEquals(paramErr(), exec("share2", "{way:0}").lastMessage());
    }
}
