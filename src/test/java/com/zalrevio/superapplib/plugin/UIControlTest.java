/*
 * Tests the UIControl plugin against a WebViewActivity opened on a local page: intercepting back
 * and close, navigation, opening windows in the app or outside it, rotation, the title bar,
 * dialogs, toasts and a paged modal. exec looks the plugin up for each call and passes its
 * arguments as the action's argument array, and results are compared as normalized JSON with their
 * status. Dialog tests click the buttons of the latest shown dialog and then check the answer that
 * click produced.
 */
package com.zalrevio.superapplib.plugin;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrevio.core.APPContext;
import com.zalrevio.superapplib.R;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class UIControlTest {

    private final WebViewActivity activity = WebViewActivityTest.open("http://127.0.0.1:9/a.html");

    /**
     * The varargs become the plugin's argument array, so exec("enableLandscape", true) passes one
     * boolean.
     */
    private RecordingCallback exec(String action, Object... args) throws Exception {
        return PluginHost.exec(PluginHost.plugin(activity, "UIControl"), action, args);
    }

    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text);
    }

    /**
     * Both sides go through JSONObject, so relaxed expected text such as {code:0} is compared in
     * the same form as the real message.
     */
    private static void assertResult(RecordingCallback cb, PluginResult.Status status, String json) throws Exception {
        assertEquals(status.ordinal(), cb.lastStatus());
        assertEquals(new JSONObject(json).toString(), new JSONObject(cb.lastMessage()).toString());
    }

    private static final String SUCCESS = "{\"code\":0,\"message\":\"success\"}";

    @Test
    public void historyBackInterceptIsCalledUntilRemovedAndOnlyInWebViewActivity() throws Exception {
        RecordingCallback cb = exec("onHistoryBack");
        // While onHistoryBack is registered, back and close each send "true" with keepCallback
        // instead of leaving the page: two results, and the activity keeps running.
        activity.findViewById(R.id.btn_back).performClick();
        activity.findViewById(R.id.btn_close).performClick();
        assertEquals(2, cb.results.size());
        assertEquals("true", cb.lastMessage());
        assertTrue(cb.last().getKeepCallback());
        assertFalse(activity.isFinishing());

        exec("removeHistoryBack");
        activity.findViewById(R.id.btn_close).performClick();
        // Once the intercept is removed, close finishes the activity.
        assertTrue(activity.isFinishing());

        // Outside WebViewActivity the action is not handled.
        assertFalse(PluginHost.plugin(PluginHost.start().get(), "UIControl")
                .execute("closeWindow", new JSONArray(), new RecordingCallback()));
    }

    @Test
    public void closesNavigatesOpensAndRotatesTheWindow() throws Exception {
        android.webkit.WebView webView = WebViewActivityTest.webView(activity);
        // With the shadow reporting history, canGoBack answers "true" and goBack reaches the
        // WebView exactly once.
        shadowOf(webView).setCanGoBack(true);
        assertEquals("true", exec("canGoBack").lastMessage());
        assertResult(exec("goBack"), PluginResult.Status.OK, SUCCESS);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // openWay 0 opens a WebViewActivity whose OpenOptions path is the url.
        assertResult(exec("openWindow", json("{url:'http://127.0.0.1:9/in', openWay:0}")), PluginResult.Status.OK, SUCCESS);
        Intent in = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://127.0.0.1:9/in", ((OpenOptions) in.getParcelableExtra(WebViewActivity.EXTRA_OPTIONS)).getPath());
        exec("openWindow", json("{url:'https://127.0.0.1:9/out', openWay:1}"));
        // openWay 1 starts an intent carrying the url as its data, outside this WebViewActivity.
        assertEquals("https://127.0.0.1:9/out", shadowOf(activity).getNextStartedActivity().getDataString());
        String paramErr = "{\"code\":-1,\"message\":\"" + activity.getString(R.string.plugin_param_err) + "\"}";
        // openWay 2 and an ftp url without openWay are both refused with plugin_param_err.
        assertResult(exec("openWindow", json("{url:'http://127.0.0.1:9/x', openWay:2}")), PluginResult.Status.ERROR, paramErr);
        assertResult(exec("openWindow", json("{url:'ftp://127.0.0.1/x'}")), PluginResult.Status.ERROR, paramErr);

        exec("enableLandscape", true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        exec("closeWindow");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void controlsTheTitleBar() throws Exception {
        assertResult(exec("setTitle", "Page"), PluginResult.Status.OK, SUCCESS);
        assertEquals("Page", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        exec("showTitleBar", false);
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());

        // The callback of setHeadViewRight gets one result per click, so two clicks give two
        // results.
        RecordingCallback right = exec("setHeadViewRight", json("{text:'Go'}"));
        TextView more = activity.findViewById(R.id.tv_btn_more);
        assertEquals("Go", more.getText().toString());
        more.performClick();
        more.performClick();
        assertEquals(2, right.results.size());

        // A colour without a leading # is accepted; calling with no argument is refused with code
        // -1.
        assertResult(exec("setProgressBarColor", json("{color:'ff0000'}")), PluginResult.Status.OK, SUCCESS);
        RecordingCallback bad = exec("setProgressBarColor");
        assertEquals(PluginResult.Status.ERROR.ordinal(), bad.lastStatus());
        assertEquals(-1, new JSONObject(bad.lastMessage()).getInt("code"));
    }

    @Test
    public void showsDialogsAndToasts() throws Exception {
        RecordingCallback alert = exec("alert", json("{message:'Saved', title:'Note'}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Saved", ((TextView) dialog.findViewById(R.id.summary)).getText().toString());
        // With no buttonLabels the alert shows R.string.ok, and it answers only after that button
        // is clicked.
        assertEquals(activity.getString(R.string.ok), ((TextView) dialog.findViewById(R.id.btn_confirm)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertResult(alert, PluginResult.Status.OK, SUCCESS);

        RecordingCallback confirm = exec("confirm", json("{message:'Sure?', buttonLabels:['No','Yes']}"));
        // The right button is the second label, so buttonIndex 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        assertResult(confirm, PluginResult.Status.OK, "{code:0, message:'', buttonIndex:1}");

        RecordingCallback prompt = exec("prompt", json("{message:'Name?', buttonLabels:['OK','Cancel']}"));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.value)).setText("Ann");
        // The left button is the first label, and the answer carries the text typed into the
        // field.
        dialog.findViewById(R.id.btn_left).performClick();
        assertResult(prompt, PluginResult.Status.OK, "{code:0, message:'', buttonIndex:0, value:'Ann'}");

        RecordingCallback sheet = exec("actionSheet", json("{title:'Pick', otherButtons:['A','B']}"));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.itemList);
        // The shadow must populate the list before an item can be clicked; clicking position 1
        // answers buttonIndex 1.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        assertResult(sheet, PluginResult.Status.OK, "{code:0, message:'', buttonIndex:1}");
        exec("actionSheet", json("{title:'Pick', otherButtons:['A']}"));
        // Only the bottom button click is exercised here; its answer is not checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_bottom).performClick();

        exec("toast", json("{text:'Hello', duration:3000}"));
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());

        // Missing message, wrong button labels, no title or buttons, empty text.
        for (RecordingCallback cb : new RecordingCallback[]{exec("alert", json("{title:'t'}")),
                exec("confirm", json("{message:'m', buttonLabels:['only']}")),
                exec("prompt", json("{message:'m', buttonLabels:['a','']}")),
                exec("actionSheet", json("{otherButtons:['A']}")), exec("toast", json("{text:''}"))}) {
            // These refusals carry an empty message, unlike the plugin_param_err message of other
            // actions.
            assertResult(cb, PluginResult.Status.ERROR, "{code:-1, message:''}");
        }
    }

    @Test
    public void showsPagedModalAndReportsTheButton() throws Exception {
        RecordingCallback cb = exec("modal", json("{entity:[{image:'', title:'T1', content:'C1'}, {image:'', title:'T2', content:'C2'}],"
                + " buttonLabels:['Later','Go']}"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One dot per entity, so two entities give two dots.
        assertEquals(2, ((android.view.ViewGroup) dialog.findViewById(R.id.dotRoot)).getChildCount());
        assertEquals("Go", ((TextView) dialog.findViewById(R.id.right_btn)).getText().toString());
        dialog.findViewById(R.id.right_btn).performClick();
        // The right button holds the second label and answers buttonIndex 1 nested under data,
        // then the dialog is dismissed.
        assertResult(cb, PluginResult.Status.OK, "{code:0, message:'', data:{buttonIndex:1}}");
        assertFalse(dialog.isShowing());

        String paramErr = "{\"code\":-1,\"message\":\"" + activity.getString(R.string.plugin_param_err) + "\"}";
        // An entity without content is refused, and so are three button labels.
        assertResult(exec("modal", json("{entity:[{title:'T'}], buttonLabels:['OK']}")), PluginResult.Status.ERROR, paramErr);
        assertResult(exec("modal", json("{entity:[{title:'T', content:'C'}], buttonLabels:['a','b','c']}")),
                PluginResult.Status.ERROR, paramErr);
    }
}
