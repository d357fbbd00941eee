/*
 * Drives ContainerPlugin the way a page would, through PluginHost.exec, and checks both the
 * plugin's answers and the events that a kept addEventListener callback receives. Showing a
 * container makes the host start a ContainerActivity, which the test builds by hand from the
 * host's next started intent. Hiding or destroying a shown container finishes that screen, and the
 * plugin's answer waits until the screen has been taken through its end. Each test starts from
 * setUp, which plants a process named after the package before the app comes up, so that
 * ContainerManager sees a main process.
 */
package com.zalrevio.container;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.plugin.MSuperAppTest;
import com.zalrevio.superapplib.feedback.FeedbackActivity;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page drives hidden WebView containers through ContainerPlugin; the user copies and shares a link from a shown one;
 * containers follow the app's screens.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContainerTest {

    /**
     * Process name that the planted process carries and that ContainerManager.init looks for.
     */
    private static final String PACKAGE = "com.zalrevio.superapplib";

    private Process mainProcess;
    private ActivityController<DaemonActivity> hostScreen;
    private DaemonActivity host;
    private CordovaPlugin plugin;

    /**
     * Android names the app's main process after the package, which ContainerManager.init checks in
     * /proc/pid/cmdline: a process named so stands for it. The app starts (lazily) after that.
     */
    @Before
    public void setUp() throws Exception {
        // exec -a sets argv[0] of cat to PACKAGE; cat waits on its open stdin, so the process
        // lives until tearDown destroys it.
        mainProcess = new ProcessBuilder("bash", "-c", "exec -a " + PACKAGE + " cat").start();
        Path cmdline = Paths.get("/proc/" + mainProcess.pid() + "/cmdline");
        // Polls every 10 ms, at most 200 times (about 2 s), until the kernel's cmdline shows the
        // new name; cmdline ends each argument with a NUL, hence the trailing "\0". The loop gives
        // up silently, so a later check fails instead.
        for (int i = 0; i < 200 && !new String(Files.readAllBytes(cmdline)).equals(PACKAGE + "\0"); i++) {
            Thread.sleep(10);
        }
        // Makes the emulated app report the planted pid as its own, so the cmdline lookup lands on
        // the renamed process.
        ShadowProcess.setPid((int) mainProcess.pid());
        hostScreen = PluginHost.start();
        host = hostScreen.get();
        plugin = PluginHost.plugin(host, "ContainerPlugin");
    }

    @After
    public void tearDown() {
        // Ends the cat process, which would otherwise outlive the test.
        mainProcess.destroy();
    }

    @Test
    public void createShowHideDestroyOneContainer() throws Exception {
        assertEquals("true", exec("ready").lastMessage());
        // The listener callback stays open and gets each event as [code, id]; this test sees 0 on
        // create, 2 on show, 3 on hide and 1 on destroy.
        RecordingCallback events = exec("addEventListener");

        // The page path is resolved against the www folder, and its query string is kept.
        assertEquals(PluginResult.Status.OK.ordinal(), exec("create", "c1", "index.html?x=1").lastStatus());
        assertEquals("[0,\"c1\"]", events.lastMessage());
        assertStatus("c1", "created");

        // The show answer is held back until the container's screen exists, so the test opens the
        // screen before waiting for the answer.
        RecordingCallback show = exec("show", "c1", "leftIn");
        ActivityController<ContainerActivity> screen = openScreen();
        assertTrue(show.await(1, 3000));
        assertEquals(PluginResult.Status.OK.ordinal(), show.lastStatus());
        assertEquals("[2,\"c1\"]", events.lastMessage());
        assertStatus("c1", "showing");
        // The container's WebView sits as the first child of content_layout.
        WebView page = (WebView) ((ViewGroup) screen.get().findViewById(R.id.content_layout)).getChildAt(0);
        // The bridge that the container injects into its page comes from the www folder.
        assertNotNull(MSuperAppTest.request(page, "http://127.0.0.1:9/app_web" + FileManager.getWwwDir(host) + "/cordova.js"));

        // Hiding finishes the screen at once but answers only after the screen is paused, stopped
        // and destroyed.
        RecordingCallback hide = exec("hide", "c1");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertTrue(hide.await(1, 3000));
        assertEquals(PluginResult.Status.OK.ordinal(), hide.lastStatus());
        assertEquals("[3,\"c1\"]", events.lastMessage());
        assertStatus("c1", "hidden");

        assertEquals(PluginResult.Status.OK.ordinal(), exec("destroy", "c1").lastStatus());
        assertEquals("[1,\"c1\"]", events.lastMessage());
        assertStatus("c1", "uncreated");
        // getInfo with no ids lists every container; after the destroy none is left.
        assertEquals("[]", exec("getInfo").last().getStrMessage());
    }

    @Test
    public void containersFollowTheScreenInFrontAndEndWithTheApp() throws Exception {
        exec("create", "f1", "index.html");
        RecordingCallback show = exec("show", "f1");
        ActivityController<ContainerActivity> screen = openScreen();
        assertTrue(show.await(1, 3000));

        // The container's page opens the feedback form over the screen in front, not the host behind it.
        CordovaWebView page = ((CordovaWebViewEngine.EngineView) ContainerManager.getInstance().find("f1").getView()).getCordovaWebView();
        PluginHost.exec(page.getPluginManager().getPlugin("MSuperApp"), "feedback", new JSONObject().put("moduleName", "Mail"));
        assertEquals(FeedbackActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());

        // The app's last screen closes: its containers end with it.
        screen.pause().stop().destroy();
        hostScreen.pause().stop().destroy();
        // Destroying the host, the last screen, removes every container with it, so find returns
        // null.
        assertNull(ContainerManager.getInstance().find("f1"));
    }

    @Test
    public void checkedMistakesAreReportedToThePage() throws Exception {
        assertError(exec("create", "", "index.html"), 1001, "id不能为空");
        assertError(exec("create", "c2", "missing.html"), 1001, "本地页面不存在");

        exec("create", "c2", "index.html");
        // A new container starts hidden, so hiding it again is refused with code 5; creating the
        // same id twice gives code 2.
        assertError(exec("hide", "c2"), 5, "操作失败：容器[id: c2]已处于隐藏状态");
        assertError(exec("create", "c2", "index.html"), 2, "创建失败：容器[id: c2]已存在");

        exec("create", "c3", "index.html");
        exec("create", "c4", "index.html");
        // c2, c3 and c4 fill the limit of three, so a fourth create answers code 1, and destroying
        // the never-created c5 answers code 3.
        assertError(exec("create", "c5", "index.html"), 1, "容器数量超过3个限制");
        assertError(exec("destroy", "c5"), 3, "操作失败：容器[id: c5]未创建");

        for (String id : new String[]{"c2", "c3", "c4"}) {
            assertEquals(PluginResult.Status.OK.ordinal(), exec("destroy", id).lastStatus());
        }

        // c2 has been destroyed, so a ContainerActivity started for it finds no container and
        // finishes during setup.
        Intent unknown = new Intent(host, ContainerActivity.class).putExtra(ContainerActivity.EXTRA_CONTAINER_ID, "c2");
        assertTrue(Robolectric.buildActivity(ContainerActivity.class, unknown).setup().get().isFinishing());
    }

    @Test
    public void menuCopiesAndSharesTheLinkWithoutTheRemovedQueryNames() throws Exception {
        JSONObject config = new JSONObject("{navigationBar:{title:'T'}, queryNamesToRemove:['token']}");
        exec("create", "m1", "http://127.0.0.1/page.html?a=1&token=secret#top", config);
        RecordingCallback show = exec("show", "m1");
        ActivityController<ContainerActivity> screen = openScreen();
        assertTrue(show.await(1, 3000));

        screen.get().findViewById(R.id.btn_menu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        ((ViewGroup) menu.findViewById(R.id.menu_container)).getChildAt(0).performClick();

        ClipboardManager clipboard = (ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/page.html?a=1#top", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // WeChat, Moments, Weibo, QQ, then the browser; WeChat gets the page's title and link, once the page's
        // description and thumbnail have been waited for.
        screen.get().findViewById(R.id.btn_menu).performClick();
        ViewGroup row = menu.findViewById(R.id.share_container);
        // The share row holds five entries; the first starts an intent for its app's package, with
        // the title and the cleaned link on two lines.
        assertEquals(5, row.getChildCount());
        row.getChildAt(0).performClick();
        // Sharing does not start the intent straight away, so nextStarted polls for it.
        Intent sent = nextStarted(screen);
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("T\nhttp://127.0.0.1/page.html?a=1#top", sent.getStringExtra(Intent.EXTRA_TEXT));

        // The menu that a caller opens shares the values of that call, each call its own.
        for (String link : new String[]{"http://127.0.0.1/one", "http://127.0.0.1/two"}) {
            // Opening the menu directly with a new link each time checks that a share uses the
            // latest call's title and link, not an earlier one.
            screen.get().showMenuDialog(true, "T", link, "", null);
            ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.share_container)).getChildAt(0).performClick();
            assertEquals("T\n" + link, nextStarted(screen).getStringExtra(Intent.EXTRA_TEXT));
        }

        // Destroying a shown container also waits on its screen, so the answer arrives only after
        // the screen is destroyed.
        RecordingCallback destroy = exec("destroy", "m1");
        screen.pause().stop().destroy();
        assertTrue(destroy.await(1, 3000));
        assertEquals(PluginResult.Status.OK.ordinal(), destroy.lastStatus());
    }

    @Test
    public void aDestroyedContainerBuildsANewPageWhenAttachedAgain() {
        // The container is built outside the plugin, to check what destroy leaves behind.
        Container container = new Container("d1", "http://127.0.0.1:9/a.html", new ContainerConfig());
        container.load("http://127.0.0.1:9/b.html", true); // before attachActivity: dropped
        container.attachActivity(host);
        View first = container.getView();
        container.destroy();
        container.attachActivity(host);
        // load() with no argument loads the URL given at construction, so the rebuilt WebView
        // loads a.html and not the dropped b.html.
        container.load();
        assertNotSame(first, container.getView());
        assertEquals("http://127.0.0.1:9/a.html", shadowOf((WebView) container.getView()).getLastLoadedUrl());
        container.destroy();
    }

    /**
     * Idles the main looper and checks for a started intent every 20 ms, up to 500 times (about 10
     * s); it returns null if none appears, and the caller's assertion then fails.
     */
    private static Intent nextStarted(ActivityController<ContainerActivity> screen) throws InterruptedException {
        Intent sent = null;
        for (int i = 0; i < 500 && sent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(screen.get()).getNextStartedActivity();
            Thread.sleep(20);
        }
        return sent;
    }

    /**
     * Runs the action on the ContainerPlugin with args as the call's argument array, and returns
     * the callback that records its answers.
     */
    private RecordingCallback exec(String action, Object... args) throws Exception {
        return PluginHost.exec(plugin, action, args);
    }

    private ActivityController<ContainerActivity> openScreen() {
        // Builds and brings up the ContainerActivity from the intent the host started last; it
        // must follow show, or there is no intent to build from.
        return Robolectric.buildActivity(ContainerActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    private void assertStatus(String id, String status) throws Exception {
        // getInfo, given a one-id array, answers a JSON array whose first item describes that
        // container.
        String info = exec("getInfo", new JSONArray().put(id)).last().getStrMessage();
        JSONObject item = new JSONArray(info).getJSONObject(0);
        assertEquals(id, item.getString("id"));
        assertEquals(status, item.getString("status"));
    }

    /**
     * Errors arrive as a JSON object that carries a numeric code and a message.
     */
    private static void assertError(RecordingCallback callback, int code, String message) throws Exception {
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
        JSONObject error = new JSONObject(callback.lastMessage());
        assertEquals(code, error.getInt("code"));
        assertEquals(message, error.getString("message"));
    }
}
