package com.zalrevio.plugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.common.aes.MysoftAesCrypt;
import com.zalrevio.superapplib.feedback.FeedbackActivity;
import com.zalrevio.superapplib.utils.FileUploadUtil;
import com.zalrevio.superapplib.utils.SchemeUtil;
import com.zalrevio.superapplib.utils.SpfUtil;
import com.zalrevio.superapplib.webview.OpenOptions;
import com.zalrevio.superapplib.webview.WebViewActivity;
import com.zalrevio.superapplib.webview.WebViewActivityTest;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class MSuperAppTest {

    /**
     * Looks up the plugin registered as MSuperApp on the given activity.
     */
    private static MSuperApp plugin(Activity activity) {
        return PluginHost.plugin(activity, "MSuperApp");
    }

    /**
     * open reports refusals as a coded message on its callback, [1, {code, message}], not as a
     * plain error result.
     */
    private static void assertRefused(RecordingCallback callback, String message) throws Exception {
        JSONArray sent = new JSONArray(callback.lastMessage());
        assertEquals(1, sent.getInt(0));
        assertEquals(1001, sent.getJSONObject(1).getInt("code"));
        assertEquals(message, sent.getJSONObject(1).getString("message"));
    }

    @Test
    public void openStartsThePageAndReportsOpenAndClose() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        RecordingCallback callback = PluginHost.exec(plugin(activity), "open",
                new JSONObject().put("url", "https://example.test/app").put("title", "T").put("enableShare", true));
        // The first message is [0,"onOpen"], and it keeps the callback open for later events.
        assertEquals("[0,\"onOpen\"]", callback.lastMessage());
        assertTrue(callback.last().getKeepCallback());
        // The page is started for a result, so that its closing can be reported back.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.class.getName(), started.intent.getComponent().getClassName());
        OpenOptions options = started.intent.getParcelableExtra("extra_options");
        assertEquals("https://example.test/app", options.getPath());
        assertEquals("T", options.getTitle());

        // Delivering the page's result sends [2,"onClose"] and releases the callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("[2,\"onClose\"]", callback.lastMessage());
        assertFalse(callback.last().getKeepCallback());
    }

    @Test
    public void openRefusesMissingOptionsRemovedAppsAndActions() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        MSuperApp plugin = plugin(activity);
        // With no options at all, or with an empty url, open is refused before anything starts.
        assertRefused(PluginHost.exec(plugin, "open"), "content不能为空");
        assertRefused(PluginHost.exec(plugin, "open", new JSONObject().put("url", "")), "path不能为空");
        JSONObject page = new JSONObject().put("url", "https://example.test/");
        // The app ids 20005, 20007 and -20006 each get their own refusal message.
        assertRefused(PluginHost.exec(plugin, "open", new JSONObject(page.toString()).put("appId", "20005")), "日程管理已去除");
        assertRefused(PluginHost.exec(plugin, "open", new JSONObject(page.toString()).put("appId", "20007")), "报告相关已去除");
        assertRefused(PluginHost.exec(plugin, "open", new JSONObject(page.toString()).put("appId", "-20006")), "引导页模块已去除");
        assertRefused(PluginHost.exec(plugin, "open", new JSONObject().put("path", "yzs://report/write?id=3")), "日程、报告相关模块已经不支持了");
        assertRefused(PluginHost.exec(plugin, "open", new JSONObject().put("path", "local/index.html").put("appId", "9")), "日程、报告相关模块已经不支持了");
        // None of the refused calls started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void exitFinishesTheHost() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        RecordingCallback callback = PluginHost.exec(plugin(activity), "exit");
        // Finishing happens on the main looper, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(PluginResult.Status.OK.ordinal(), callback.lastStatus());
    }

    @Test
    public void setUserInfoStoresTheUserAndLogoutClearsIt() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        MSuperApp plugin = plugin(activity);
        // tenantId is empty, so the stored tenant is taken from tenantList: t9.
        JSONObject user = new JSONObject().put("unionId", "u1").put("tenantId", "").put("id", "7")
                .put("tenantCode", "tc").put("realname", "Ann").put("userCode", "E7")
                .put("tenantList", new JSONArray().put(new JSONObject().put("tenantId", "t9")));
        assertEquals(PluginResult.Status.OK.ordinal(), PluginHost.exec(plugin, "setUserInfo", user).lastStatus());
        assertEquals("u1", SpfUtil.getValue("wzs_user_id", ""));
        assertEquals("t9", SpfUtil.getValue("tenant_id", ""));
        assertEquals("Ann", SpfUtil.getValue("name", ""));
        assertEquals("E7", SpfUtil.getValue("erp_user_code", ""));

        // Without userCode the call fails, and so does a call with no argument; the values stored
        // earlier stay.
        user.remove("userCode");
        for (RecordingCallback callback : new RecordingCallback[]{
                PluginHost.exec(plugin, "setUserInfo"), PluginHost.exec(plugin, "setUserInfo", user)}) {
            assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
            assertEquals("参数错误", new JSONObject(callback.lastMessage()).getString("message"));
        }
        assertEquals("E7", SpfUtil.getValue("erp_user_code", ""));

        assertEquals(PluginResult.Status.OK.ordinal(), PluginHost.exec(plugin, "logout").lastStatus());
        // Logout writes empty values: the default x would come back if the key had been removed.
        assertEquals("", SpfUtil.getValue("wzs_user_id", "x"));
        assertEquals("", SpfUtil.getValue("tenant_id", "x"));
    }

    @Test
    public void setOSSInfoDecryptsTheKeys() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        // The key id and the secret are sent encrypted with MysoftAesCrypt; setOSSInfo stores them
        // decrypted in FileUploadUtil.
        JSONObject oss = new JSONObject().put("oss_access_url", "http://127.0.0.1:1/").put("oss_bucket", "b")
                .put("oss_access_key_id", MysoftAesCrypt.encrypt("key-id"))
                .put("oss_access_key_secret", MysoftAesCrypt.encrypt("key-secret"))
                .put("oss_host", "127.0.0.1:1");
        assertEquals(PluginResult.Status.OK.ordinal(), PluginHost.exec(plugin(activity), "setOSSInfo", oss).lastStatus());
        assertEquals("key-id", FileUploadUtil.OSS_ACCESS_KEY_ID);
        assertEquals("key-secret", FileUploadUtil.OSS_ACCESS_KEY_SECRET);
        assertEquals("b", FileUploadUtil.OSS_BUCKET);
        assertEquals("https://127.0.0.1:1", FileUploadUtil.OSS_HOST);

        // Without oss_bucket the settings are refused.
        oss.remove("oss_bucket");
        RecordingCallback callback = PluginHost.exec(plugin(activity), "setOSSInfo", oss);
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
    }

    @Test
    public void feedbackOpensTheForm() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        MSuperApp plugin = plugin(activity);
        assertEquals(PluginResult.Status.OK.ordinal(),
                PluginHost.exec(plugin, "feedback", new JSONObject().put("moduleName", "Mail")).lastStatus());
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), form.getComponent().getClassName());
        // Opened with moduleName Mail and no log path, the form shows Mail and hides the module
        // and log rows.
        Activity screen = Robolectric.buildActivity(FeedbackActivity.class, form).setup().get();
        assertEquals("Mail", ((TextView) screen.findViewById(R.id.tv_module)).getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.item_module).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.item_log).getVisibility());

        File log = new File(activity.getCacheDir(), "big.log");
        try (RandomAccessFile file = new RandomAccessFile(log, "rw")) {
            // One byte over 5 MiB: 5 * 1024 * 1024 + 1 = 5242881 bytes.
            file.setLength(5 * 1024 * 1024 + 1);
        }
        // Options without moduleName, and a log file of that size, are both refused with code 1001
        // before any screen opens.
        for (RecordingCallback callback : new RecordingCallback[]{PluginHost.exec(plugin, "feedback", new JSONObject()),
                PluginHost.exec(plugin, "feedback", new JSONObject().put("moduleName", "Mail").put("logFilePath", "file://" + log))}) {
            assertEquals(1001, new JSONObject(callback.lastMessage()).getInt("code"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** What the WebView gets when the page asks for url: Cordova's and the app's answer, null to go to the network. */
    public static byte[] request(WebView webView, String url) throws Exception {
        // A plain GET for a sub-resource, not a redirect and with no headers, as the WebView
        // client sees it.
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        // The client that the shadow WebView holds decides: a response is served locally, and null
        // leaves the request to the network.
        WebResourceResponse response = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, request);
        if (response == null) {
            return null;
        }
        try (InputStream in = response.getData()) {
            // Reads the whole body; the try block closes the stream.
            return in.readAllBytes();
        }
    }

    @Test
    public void remotePageGetsTheLocalBridge() throws Exception {
        DaemonActivity host = PluginHost.start().get();
        WebViewActivity activity = WebViewActivityTest.open("http://127.0.0.1:9/a.html");
        WebView webView = WebViewActivityTest.webView(activity);
        // The plugin manager lets this remote page reach the bridge.
        assertTrue(plugin(activity).webView.getPluginManager().shouldAllowBridgeAccess("http://127.0.0.1:9/a.html"));

        try (InputStream in = host.getAssets().open("yzs_bridge.js")) {
            // A request for js/yzs.js is answered with the assets' yzs_bridge.js, and its query is
            // ignored.
            assertArrayEquals(in.readAllBytes(), request(webView, "http://127.0.0.1:9/js/yzs.js?v=1"));
        }
        File www = new File(FileManager.getWwwDir(host));
        byte[] cordova = Files.readAllBytes(new File(www, "cordova.js").toPath());
        // cordova.js is served from the www folder.
        assertArrayEquals(cordova, request(webView, "http://127.0.0.1:9/cordova.js"));
        File page = new File(www, "page.js");
        Files.write(page.toPath(), "//".getBytes());
        // app_web followed by an absolute path serves that file from disk.
        assertArrayEquals("//".getBytes(), request(webView, "http://127.0.0.1:9/app_web" + page.getAbsolutePath()));
        // An unknown plugin script is not served locally, so it falls to the network.
        assertNull(request(webView, "http://127.0.0.1:9/plugins/missing.js"));
    }

    @Test
    public void schemeUtilKnowsPathKindsAndActions() {
        // Each pair is a link and the type parseScheme gives it: h5/link is LINK, CONTACT matches
        // with a trailing slash, push is PUSH, and an extra path segment drops back to DEFAULT.
        String[][] kinds = {{"yzs://app/h5/link", "LINK"}, {"yzs://app/CONTACT/", "CONTACT"}, {"yzs://app/push", "PUSH"},
                {"yzs://app/h5/link/more", "DEFAULT"}};
        for (String[] kind : kinds) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(kind[0]));
            Activity activity = Robolectric.buildActivity(Activity.class, intent).get();
            assertEquals(kind[0], kind[1], SchemeUtil.parseScheme(activity).type.name());
        }
        // A null activity also gives DEFAULT.
        assertEquals(SchemeUtil.Type.DEFAULT, SchemeUtil.parseScheme(null).type);
        // The action check accepts schedule/detail even with an upper-case scheme, and rejects
        // schedule/list and the empty string.
        assertTrue(SchemeUtil.checkYzsActionWhite("YZS://schedule/detail?id=1"));
        assertFalse(SchemeUtil.checkYzsActionWhite("yzs://schedule/list"));
        assertFalse(SchemeUtil.checkYzsActionWhite(""));
    }
}
