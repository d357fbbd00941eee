/*
 * Wraps one Cordova web view for a container id, start path and config, builds it on the first
 * attachActivity, and lets it move between activities by rewriting the activity reference held by
 * CordovaInterfaceImpl and by BaseCordovaPlugin instances. The host activity forwards lifecycle,
 * activity-result, permission and state-saving calls here, and each is ignored while the view or
 * interface is absent. Web client events update per-page state (script-injected flag, title,
 * error) and are passed to an optional Callback; setCallback replays what already happened.
 * attachActivity must precede load, and after destroy a new attachActivity rebuilds everything.
 */
package com.zalrevio.container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.zalrevio.core.base.BaseCordovaPlugin;

import java.util.List;
import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 处理CordovaWebView
 * 处理Cordova生命周期
 *
 */
class Container {

    /**
     * Written into the Cordova preferences as "container_id" before the engine is created.
     */
    private final String containerId;
    /**
     * Default URL used by the no-argument load().
     */
    private final String path;
    private final ContainerConfig config;

    /**
     * Null until the first attachActivity and again after destroy.
     */
    private CordovaWebView appView;
    /**
     * Created once per appView; load and the forwarding methods treat its presence as "an activity
     * has been attached".
     */
    private CordovaInterfaceImpl cordovaInterface;
    private CordovaPreferences preferences;
    private List<PluginEntry> pluginEntries;
    /**
     * Read from the KeepRunning preference (default true) and passed to handleResume and
     * handlePause.
     */
    private boolean keepRunning;
    private ContainerActivity containerActivity;
    /**
     * Moves from created to showing or hidden through setContainerActivity, and to uncreated in
     * destroy.
     */
    private Status status = Status.created;
    /**
     * Reset at each page start so the cordova.js script is injected at most once per page load,
     * even if onPageFinished fires again.
     */
    private boolean isInjectedJS;
    private Callback callback;
    /**
     * Title and error flag are cached so a callback registered later can be told about them.
     */
    private String webTitle;
    private boolean webError;

    public Container(String containerId, String path, ContainerConfig config) {
        this.containerId = containerId;
        this.path = path;
        this.config = config;
    }

    /**
     * 绑定Activity
     */
    public void attachActivity(Activity activity) {
        // A view kept from an earlier attach is reused; an existing interface only gets its
        // activity swapped, while after destroy both are null and are built again.
        if (appView == null) {
            makeAppView(activity);
        }
        if (cordovaInterface == null) {
            makeCordovaInterface(activity);
        } else {
            replaceCordovaActivity(activity);
        }
    }

    private void makeAppView(Context context) {
        LOG.setLogLevel(Log.ERROR);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(context);
        preferences = parser.getPreferences();
        pluginEntries = parser.getPluginEntries();
        // Only the first entry whose service is "MicCore" is replaced, by a copy with the onload
        // flag set so Cordova creates that plugin when the view initialises.
        for (int i = 0; i < pluginEntries.size(); i++) {
            PluginEntry pluginEntry = pluginEntries.get(i);
            if ("MicCore".equals(pluginEntry.service)) {
                pluginEntries.set(i, new PluginEntry(pluginEntry.service, pluginEntry.pluginClass, true));
                break;
            }
        }
        keepRunning = preferences.getBoolean("KeepRunning", true);

        // Must be set before createEngine so the engine and plugins see it in the preferences they
        // receive.
        preferences.set("container_id", containerId);
        // The engine gets the application context, so the view is not bound to the activity that
        // first attached; activity access goes through the CordovaInterfaceImpl.
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(context.getApplicationContext(), preferences));
        appView.getView().setId(View.generateViewId());
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        // User agent, long-press and client changes apply only when the engine's view is a
        // WebView.
        if (appView.getView() instanceof WebView) {
            WebView webView = (WebView) appView.getView();
            WebSettings webSettings = webView.getSettings();
            String defaultUserAgent = webSettings.getUserAgentString();
            // For a default agent "UA" the result is "UA ContainerWebView", or "UA
            // ContainerWebView Foo" when the appended agent is "Foo".
            webSettings.setUserAgentString(TextUtils.isEmpty(config.getAppendUserAgent())
                    ? String.format("%s ContainerWebView", defaultUserAgent)
                    : String.format("%s ContainerWebView %s", defaultUserAgent, config.getAppendUserAgent())
            );
            if (config.isEnableSaveImage()) {
                // Returns false so the WebView's own long-press handling still runs; non-image
                // hits are only logged.
                webView.setOnLongClickListener(v -> {
                    WebView.HitTestResult result = webView.getHitTestResult();
                    int type = result.getType();
                    if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (callback != null) {
                            callback.onImageLongClick(result.getExtra());
                        }
                    } else {
                        Timber.d("unknown result type：%s", result.getType());
                    }
                    return false;
                });
            }

            if (appView.getEngine() instanceof SystemWebViewEngine) {
                SystemWebViewEngine engine = (SystemWebViewEngine) appView.getEngine();
                // Subclassing Cordova's own clients and calling super keeps Cordova's page
                // handling; only these extra hooks are added.
                webView.setWebViewClient(new SystemWebViewClient(engine) {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Clears the per-page state so a new page starts without the previous
                        // page's title, error or injection flag.
                        isInjectedJS = false;
                        webTitle = null;
                        webError = false;
                        if (callback != null) {
                            callback.onPageStarted();
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // If getWwwDir returned "/v1", the script loads '/app_web/v1/cordova.js';
                        // it is skipped entirely when plugins are disabled.
                        if (!isInjectedJS && config.isEnablePlugin()) {
                            String script = String.format(
                                    "var s=document.createElement('script');s.src='/app_web%s/cordova.js';document.head.appendChild(s);",
                                    ContainerUtils.getWwwDir(view.getContext())
                            );
                            engine.evaluateJavascript(
                                    script,
                                    null
                            );
                            isInjectedJS = true;
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        // Stays true until the next onPageStarted.
                        webError = true;
                        if (callback != null) {
                            callback.onReceivedError();
                        }
                    }

                    @Override
                    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                        super.doUpdateVisitedHistory(view, url, isReload);
                        // The tag is set by load(url, true); clearing history here, after the new
                        // entry is recorded, leaves the new page as the only entry, and removing
                        // the tag limits this to one navigation.
                        if (view.getTag(R.id.container_clear_navigation_stack_tag) != null) {
                            view.clearHistory();
                            view.setTag(R.id.container_clear_navigation_stack_tag, null);
                        }
                    }

                    @Override
                    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                        // Cordova 10 hands a request to its asset loader only; the URL form also asks
                        // the plugins' remapUri, which serves the injected /app_web cordova.js.
                        WebResourceResponse response = super.shouldInterceptRequest(view, request);
                        // The URL overload is asked only when the request-based lookup returned
                        // null.
                        return response != null ? response : shouldInterceptRequest(view, request.getUrl().toString());
                    }
                });

                webView.setWebChromeClient(new SystemWebChromeClient(engine) {
                    @Override
                    public void onReceivedTitle(WebView view, String title) {
                        super.onReceivedTitle(view, title);
                        webTitle = title;
                        if (callback != null) {
                            callback.onReceivedTitle(title);
                        }
                    }

                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        if (callback != null) {
                            callback.onProgressChanged(view, newProgress);
                        }
                    }
                });
            }
        }
    }

    private void makeCordovaInterface(Activity activity) {
        // The activity must be an AppCompatActivity, otherwise this cast throws.
        cordovaInterface = new CordovaInterfaceImpl((AppCompatActivity) activity);
        // Guards against initialising the same view a second time.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        // Hands the interface the plugin manager it uses to route activity results and restored
        // state to plugins.
        cordovaInterface.onCordovaInit(appView.getPluginManager());
    }

    private void replaceCordovaActivity(Activity activity) {
        //替换activity
        ContainerUtils.setDeclaredField(CordovaInterfaceImpl.class, cordovaInterface, "activity", activity);
        //替换Plugin 的 activity
        PluginManager pluginManager = appView.getPluginManager();
        if (pluginManager != null) {
            Map<String, CordovaPlugin> pluginMap = ContainerUtils.getDeclaredField(PluginManager.class, pluginManager, "pluginMap");
            if (pluginMap != null) {
                // Only plugins already instantiated in pluginMap and extending BaseCordovaPlugin
                // are updated; plugins created later or of other types are left alone.
                for (PluginEntry pluginEntry : pluginManager.getPluginEntries()) {
                    CordovaPlugin cordovaPlugin = pluginMap.get(pluginEntry.service);
                    if (cordovaPlugin instanceof BaseCordovaPlugin) {
                        ContainerUtils.setDeclaredField(BaseCordovaPlugin.class, cordovaPlugin, "activity", activity);
                    }
                }
            }
        }
    }

    public void load() {
        load(this.path);
    }

    public void load(String url) {
        // Without an attached activity the load is dropped after logging.
        if (cordovaInterface == null) {
            Timber.e("must be first call attachActivity");
            return;
        }
        // The second argument asks Cordova to recreate plugins for the new page.
        appView.loadUrlIntoView(url, true);
    }

    /**
     * 加载并带上参数
     *
     * @param clearNavigationStack 是否清空导航堆栈
     */
    public void load(String url, boolean clearNavigationStack) {
        // Does nothing extra before attachActivity; load(url) then also drops the request.
        if (clearNavigationStack && cordovaInterface != null) {
            //先清空body，避免下一个页面回退出现旧页面
            appView.getEngine().evaluateJavascript(String.format("document.body.innerHTML=\"\"; document.title=%s;", JSONObject.quote(url)), null);
            appView.getView().setTag(R.id.container_clear_navigation_stack_tag, "clearNavigationStack");
        }
        load(url);
    }

    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        if (appView != null) {
            PluginManager pluginManager = appView.getPluginManager();
            if (pluginManager != null) {
                pluginManager.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * The view is detached from its parent before the engine is destroyed. appView is dropped, so a
     * later attachActivity builds a new one.
     */
    public void destroy() {
        // When no view exists only the activity reference and status are reset.
        if (appView != null) {
            unbindParentView();
            appView.handleDestroy();
            appView = null;
            cordovaInterface = null;
        }
        containerActivity = null;
        status = Status.uncreated;
    }

    public void onStart() {
        if (appView != null) {
            appView.handleStart();
        }
    }

    public void onResume(Activity activity) {
        if (appView != null) {
            // Requests focus for the window's decor view only when it lacks focus, before resuming
            // the engine.
            if (!activity.getWindow().getDecorView().hasFocus()) {
                activity.getWindow().getDecorView().requestFocus();
            }
            appView.handleResume(keepRunning);
        }
    }

    public void onPause() {
        // Reads the interface's private pending-result callback; while a plugin waits for an
        // activity result, the pause is treated as keep-running.
        Object activityResultCallback = cordovaInterface != null ? ContainerUtils.getDeclaredField(CordovaInterfaceImpl.class, cordovaInterface, "activityResultCallback") : null;
        if (appView != null) {
            appView.handlePause(keepRunning || activityResultCallback != null);
        }
    }

    public void onStop() {
        if (appView != null) {
            appView.handleStop();
        }
    }

    public void onNewIntent(Intent intent) {
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (cordovaInterface != null) {
            cordovaInterface.onSaveInstanceState(outState);
        }
    }

    public void restoreInstanceState(Bundle savedInstanceState) {
        if (cordovaInterface != null && savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    public void startActivityForResult(@NonNull Intent intent, int requestCode, @Nullable Bundle options) {
        if (cordovaInterface != null) {
            // Only records the request code so the later onActivityResult can be routed; starting
            // the activity is left to the caller.
            cordovaInterface.setActivityResultRequestCode(requestCode);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (cordovaInterface != null) {
            cordovaInterface.onActivityResult(requestCode, resultCode, intent);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (cordovaInterface != null) {
            try {
                cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
            } catch (JSONException e) {
                // A JSONException from a plugin is logged and not rethrown.
                Timber.e(e);
            }
        }
    }


    /**
     * Replays, in order, a past error, the cached title and the current progress, so a callback
     * registered after loading starts in step with the page.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
        if (this.callback != null) {
            //注册回调监听之前已经发生的回调
            if (webError) {
                callback.onReceivedError();
            }
            if (webTitle != null) {
                callback.onReceivedTitle(webTitle);
            }
            // Progress is replayed only when the view is a WebView.
            if (appView != null && appView.getView() instanceof WebView) {
                WebView webView = (WebView) appView.getView();
                callback.onProgressChanged(webView, webView.getProgress());
            }
        }
    }

    public View getView() {
        return appView != null ? appView.getView() : null;
    }

    /**
     * 解绑父视图
     */
    public void unbindParentView() {
        View view = getView();
        // The view is removed only when its parent is a ViewGroup; otherwise nothing changes.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public String getUrl() {
        // Returns an empty string rather than null when there is no view or no URL.
        String url = (appView != null && appView.getView() instanceof WebView) ? ((WebView) appView.getView()).getUrl() : "";
        return url != null ? url : "";
    }

    public boolean backHistory() {
        if (appView != null) {
            // False when no view exists or the view has no earlier entry to return to.
            return appView.backHistory();
        }
        return false;
    }

    public void evaluateJavascript(String js, ValueCallback<String> resultCallback) {
        // Before the view is built or after destroy the script is not run and resultCallback is
        // never called.
        if (appView == null || appView.getEngine() == null) {
            return;
        }
        appView.getEngine().evaluateJavascript(js, resultCallback);
    }

    public ContainerConfig getConfig() {
        return config;
    }

    public ContainerActivity getContainerActivity() {
        return containerActivity;
    }

    public void setContainerActivity(ContainerActivity containerActivity) {
        this.containerActivity = containerActivity;
        // A null activity means hidden, any other value means showing.
        status = this.containerActivity == null ? Status.hidden : Status.showing;
    }

    public Status getStatus() {
        return status;
    }

    void updateNavigationBar(@NonNull ContainerConfig.NavigationBar navigationBar) {
        // Mutates the shared config object in place, so later getConfig callers see the new
        // navigation bar.
        config.setNavigationBar(navigationBar);
    }

    void updateProgressBar(@NonNull ContainerConfig.ProgressBar progressBar) {
        // Likewise replaces the progress bar settings on the shared config.
        config.setProgressBar(progressBar);
    }

    public enum Status {
        uncreated, created, showing, hidden
    }

    public interface Callback {
        void onPageStarted();

        void onProgressChanged(WebView webView, int progress);

        void onReceivedTitle(String title);

        void onReceivedError();

        void onImageLongClick(String url);
    }
}
