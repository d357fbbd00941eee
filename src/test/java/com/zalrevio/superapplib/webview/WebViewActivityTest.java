/*
 * Robolectric tests that start WebViewActivity with the intent its start helper builds, then check
 * the shadowed WebView, title bar, dialogs, toasts and started intents. Each test opens the
 * activity through open and reaches the WebView through webView. Page events are fed in through
 * onMessage and the WebViewClient, and menus and sheets are driven by clicking their views.
 * Asynchronous work is awaited by idling the main looper in polling loops. The image test
 * registers MediaStoreProvider so that a saved image lands in a file of the cache dir.
 */
package com.zalrevio.superapplib.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;
import com.zalrevio.core.APPContext;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.utils.QRCodeUtil;
import com.zalrevio.superapplib.utils.SpfUtil;
import com.zalrevio.superapplib.utils.UtilsKt;
import com.zalrevio.testing.MediaStoreProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class WebViewActivityTest {

    /** Opens WebViewActivity as WebViewActivity.start does. */
    public static WebViewActivity open(String path) {
        // Only the path is set, so every other option keeps its default and the tests see the
        // activity's default behaviour.
        OpenOptions options = new OpenOptions();
        options.setPath(path);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_OPTIONS, options);
        // setup() runs create, start and resume, so the first load has already been requested when
        // the activity is returned.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    public static WebView webView(Activity activity) {
        // Assumes the WebView is the first child of content_layout; any other first child makes
        // the cast fail.
        return (WebView) ((ViewGroup) activity.findViewById(R.id.content_layout)).getChildAt(0);
    }

    @Test
    public void opensRemotePageWithHeadersAndLocalPageFromWww() throws Exception {
        // The query holds marker parameters that the test expects the activity to rewrite:
        // __language__ becomes the stored language, __t__ becomes a fresh number, and __msg_id__
        // is dropped while its JSON becomes request headers.
        WebViewActivity activity = open("http://127.0.0.1:9/a.html?__from=t&__language__=en&__t__=0&__msg_id__={\"msg-id\":\"m1\"}");
        ShadowWebView web = shadowOf(webView(activity));
        String url = web.getLastLoadedUrl();
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:9/a\\.html\\?__from=t&__language__=zh-CN&__t__=\\d+"));
        // The msg-id entry of the __msg_id__ JSON ends up as an HTTP header rather than in the
        // URL.
        assertEquals("m1", web.getLastAdditionalHttpHeaders().get("msg-id"));
        String ua = webView(activity).getSettings().getUserAgentString();
        assertTrue(ua, ua.contains(" CordovaWebViewEngine yzs_version/1.0.0 yzs_platform/Android brand/"));
        assertTrue(ua, ua.endsWith(" __language__/zh-CN"));
        // The stored language "en" (as MysoftAesCrypt reads it) gives en-US.
        SpfUtil.setValue("__language__", "en");
        // A second activity is opened because the user agent is built when the page opens, so the
        // changed stored language only shows in a new one.
        ua = webView(open("http://127.0.0.1:9/a.html")).getSettings().getUserAgentString();
        assertTrue(ua, ua.endsWith(" __language__/en-US"));

        // A local path is taken under the www dir; the query survives and the marks are added.
        File page = new File(FileManager.getWwwDir(activity), "sub/p.html");
        page.getParentFile().mkdirs();
        Files.write(page.toPath(), "<p>x</p>".getBytes(StandardCharsets.UTF_8));
        url = shadowOf(webView(open("sub/p.html?x=1"))).getLastLoadedUrl();
        // Unlike the remote page, which already had __from=t and kept it, the local page has no
        // __from, so one is appended after its own x=1.
        assertTrue(url, url.startsWith("file://" + page.getAbsolutePath() + "?x=1&__from=cyjsjc&__language__=zh-CN&__t__="));
        // Only the parameter of that very name is replaced.
        assertEquals("http://h/a?userid=5&id=1", UtilsKt.addParamToUrl("http://h/a?userid=5", "id", "1"));
    }

    @Test
    public void navigatesStylesTitleBarInjectsScriptAndShowsErrors() throws Exception {
        WebViewActivity activity = open("http://127.0.0.1:9/a.html");
        WebView webView = webView(activity);
        View titleBar = activity.findViewById(R.id.title_bar);
        TextView title = activity.findViewById(R.id.tv_title);

        // %23 is an encoded '#', so the bar colour is #36b6f3, and the title turns white on it.
        activity.onMessage("onPageStarted", "http://127.0.0.1:9/b.html?yzs_nav_bgcolor=%2336b6f3");
        assertEquals(Color.parseColor("#36b6f3"), ((ColorDrawable) titleBar.getBackground()).getColor());
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        // A value that is not a colour resets the bar to white with a black title.
        activity.onMessage("onPageStarted", "http://127.0.0.1:9/b.html?yzs_nav_bgcolor=nocolor");
        assertEquals(Color.WHITE, ((ColorDrawable) titleBar.getBackground()).getColor());
        assertEquals(Color.BLACK, title.getCurrentTextColor());

        // The asset script runs once per finished page.
        activity.onMessage("onPageFinished", "http://127.0.0.1:9/b.html");
        // Only the last evaluated script is checked, so this shows the asset script ran, not how
        // often.
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.contains("cordova.js"));

        activity.onMessage("onReceivedError", new JSONObject().put("errorCode", -2)
                .put("description", "net::ERR_CONNECTION_REFUSED").put("url", "http://127.0.0.1:9/b.html"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.error_page).getVisibility());
        assertEquals(String.format(activity.getString(R.string.super_appkit_open_failed_reason), "127.0.0.1", -2,
                "net::ERR_CONNECTION_REFUSED"), ((TextView) activity.findViewById(R.id.error_desc)).getText().toString());
        activity.findViewById(R.id.btn_refresh).performClick();
        // The refresh button reloads the WebView that failed rather than loading a new URL.
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // browser:// opens the rest of the link outside the app.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "browser://http://127.0.0.1:9/out"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1:9/out", view.getDataString());

        // Back with history goes back; without it the screen closes with RESULT_OK.
        shadowOf(webView).setCanGoBack(true);
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        activity.findViewById(R.id.btn_back).performClick();
        // With no history, back finishes the activity rather than leaving the WebView on its page.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void moreMenuCopiesLinkChangesFontRefreshesAndOpensFeedback() {
        WebViewActivity activity = open("http://127.0.0.1:9/a.html?k=v");
        WebView webView = webView(activity);
        activity.findViewById(R.id.iv_btn_more).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuDialog && menu.isShowing());
        // The menu title carries the host of the loaded URL, not the full link.
        assertEquals(String.format(activity.getString(R.string.super_appkit_webpage_provide), "127.0.0.1"),
                ((TextView) menu.findViewById(R.id.title)).getText().toString());
        // The page did not enable sharing, so the share row stays hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.share_container).getVisibility());

        ViewGroup items = menu.findViewById(R.id.menu_container);
        // Row 0 copies the current URL to the clipboard, shows a toast and dismisses the menu.
        items.getChildAt(0).performClick();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(webView.getUrl(), cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
        assertFalse(menu.isShowing());

        // The rows clicked below come from the first menu's container, so the test assumes that
        // each press on the more button shows that same dialog again.
        activity.findViewById(R.id.iv_btn_more).performClick();
        items.getChildAt(1).performClick();
        SeekBar level = ShadowDialog.getLatestDialog().findViewById(R.id.levelBtn);
        // Moving the font slider applies the zoom at once; progress 3 is expected to give a text
        // zoom of 130.
        level.setProgress(3);
        assertEquals(130, webView.getSettings().getTextZoom());

        activity.findViewById(R.id.iv_btn_more).performClick();
        // Row 3 reloads the page; it is the first reload in this test, so the count is 1.
        items.getChildAt(3).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        activity.findViewById(R.id.iv_btn_more).performClick();
        items.getChildAt(2).performClick();
        // Row 2 starts FeedbackActivity; building it from that intent checks the module name that
        // the intent passes in.
        Activity form = Robolectric.buildActivity(com.zalrevio.superapplib.feedback.FeedbackActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(activity.getString(R.string.super_appkit_yzs_app),
                ((TextView) form.findViewById(R.id.tv_module)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longPressOnImageSavesItAndReadsItsQrCode() throws Exception {
        WebViewActivity activity = open("http://127.0.0.1:9/a.html");
        WebView webView = webView(activity);
        File png = new File(activity.getCacheDir(), "qr.png");
        // A 240x240 white canvas with the QR image drawn over it at the origin.
        Bitmap image = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(QRCodeUtil.createQRImage("http://127.0.0.1:9/qr", 240), 0, 0, null);
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A long press now sees an image hit whose extra is the file URI of the PNG.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, Uri.fromFile(png).toString()));

        longPressAndPick(activity, R.string.superapp_extract_qr_code);
        Intent next = null;
        // The QR code is read asynchronously, so the loop idles the main looper and sleeps 20 ms
        // between checks, up to 500 rounds (about 10 s).
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(20);
        }
        // The decoded link is opened in a new WebViewActivity through its options extra.
        assertEquals("http://127.0.0.1:9/qr", ((OpenOptions) next.getParcelableExtra(WebViewActivity.EXTRA_OPTIONS)).getPath());

        // Registers the test provider under the authority "media", so saving the image goes
        // through it.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        longPressAndPick(activity, R.string.superapp_save_image);
        String saved = activity.getString(R.string.superapp_save_successfully);
        for (int i = 0; i < 500 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        // The provider's first insert returns row 1, and its file is media-1 in the cache dir, so
        // a non-empty file there shows that the bytes were written.
        assertTrue(new File(activity.getCacheDir(), "media-1").length() > 0);
    }

    private static void longPressAndPick(WebViewActivity activity, int item) {
        WebView webView = webView(activity);
        // Calls the long-click listener directly; no touch events are simulated.
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        // The sheet is shown through the main looper, so it exists only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is the showing bottom sheet (a dialog left over by an earlier test may be shown later).
        // Its list shows only the items that fit the screen; lay it out as tall as all its items.
        RecyclerView list = null;
        // Every showing bottom sheet overwrites list, so the last one in shown order wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof QMUIBottomSheet) {
                list = findList(((QMUIBottomSheet) dialog).getRootView());
            }
        }
        // An exact width of 1000 with an unspecified height lets the RecyclerView bind and lay out
        // every item, not only those that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        ArrayList<View> found = new ArrayList<>();
        // If no item has the text, found stays empty and get(0) throws.
        list.findViewsWithText(found, activity.getString(item), View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        // The click listener sits on a row above the text view, so the loop climbs to the first
        // clickable ancestor.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static RecyclerView findList(View view) {
        // A depth-first search in child order: the first RecyclerView found is returned.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // A view that is not a ViewGroup ends the loop at once, so a leaf that is not a list
        // yields null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
