/*
 * Hosts a Cordova web view in an activity with its own title bar, load progress bar, error page
 * and a "more" menu for sharing, copying the link, font size, feedback and refresh. onCreate reads
 * OpenOptions from the intent, falling back to defaults when absent, then loads the resolved path.
 * Cordova builds the web view through makeWebViewEngine, whose engine pulls a POST body or extra
 * request headers out of the URL, and createViews places that web view in the layout. init
 * installs chrome and view clients that drive the title, progress, close button and image
 * long-press sheet. Page events reaching onMessage reset the back interceptor, restyle the bar,
 * toggle the error page and inject a bundled script once per page load. Saving, QR decoding and
 * most sharing run on RxJava io threads, tracked in one CompositeDisposable that onDestroy
 * disposes.
 */
package com.zalrevio.superapplib.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.feedback.FeedbackActivity;
import com.zalrevio.superapplib.plugin.UIControl;
import com.zalrevio.superapplib.utils.QRCodeUtil;
import com.zalrevio.superapplib.utils.UtilsKt;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

public class WebViewActivity extends CordovaActivity {

    /**
     * Intent key under which start() stores the OpenOptions parcelable and onCreate reads it back.
     */
    public static final String EXTRA_OPTIONS = "extra_options";
    /**
     * True once the inject script has run for the current page; cleared on page start and guarded
     * by injectLock, so onPageFinished injects only once per load.
     */
    private volatile boolean isInjectJS;
    /**
     * Text of yzs_inject.js, read from assets on the first injection and reused for later pages.
     */
    private volatile String injectJSContent;
    private final Object injectLock = new Object();
    /**
     * Optional handler set through setOnBackPressedIntercept; while set, the back and close
     * buttons call it instead of navigating. onMessage clears it on every page start, so each page
     * must install it again.
     */
    private UIControl.OnBackPressedCallback onBackPressedIntercept;
    private FrameLayout titleBar;
    private ImageView btnBack, btnClose;
    private TextView tvTitle, tvBtnMore, btnRefresh;
    private LinearLayout errorPage;
    private TextView errorDesc;
    private FrameLayout contentLayout;
    private ImageView ivBtnMore;
    private ProgressBar loadProgress;
    /**
     * Created on the first showMenuDialog call and reused afterwards.
     */
    private MenuDialog menuDialog;
    /**
     * URL resolved from options.getPath in onCreate; the more menu shares this instead of the
     * current page URL whenever it is non-empty.
     */
    private String launchUrl;
    private OpenOptions options;

    /**
     * Obtained from ShareInvoke.getInstance(); it also receives activity results for share
     * callbacks and is destroyed in onDestroy.
     */
    private final ShareInvoke shareInvoke = ShareInvoke.getInstance();
    /**
     * Holds the save, QR and share subscriptions so that onDestroy can dispose them and their
     * main-thread callbacks stop reaching this activity.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();


    /**
     * Opens the activity with the given options as an extra; onCreate falls back to a default
     * OpenOptions when the extra is missing.
     */
    public static void start(Context context, OpenOptions options) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra(EXTRA_OPTIONS, options);
        context.startActivity(i);
    }

    /**
     * Applies the slide-in-from-right transition to the pending activity switch, so it has to be
     * called right after start.
     */
    public static void setOpenAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.superapp_aty_right_in_anim, R.anim.superapp_aty_exit_anim);
    }

    @Override
    public void onDestroy() {
        // Pending background jobs are disposed and share state released before Cordova tears down
        // the web view.
        disposable.dispose();
        shareInvoke.destroy();
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            // Any failure to lock portrait is ignored so the page still opens.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignore) {
        }

        // Options are needed by initView and the clients set up in init, so they are read first; a
        // missing extra yields empty defaults instead of null.
        options = getIntent().getParcelableExtra(EXTRA_OPTIONS);
        if (options == null) {
            options = new OpenOptions();
        }

        super.onCreate(savedInstanceState);
        // createViews adds the web view to contentLayout, so the layout must be inflated and
        // initView must run before loadUrl brings the web view up.
        setContentView(R.layout.yzs_activity_webview);

        initView();
        initListener();

        // resolveUrl turns the option path into a loadable URL; it is stored for the more menu's
        // share link.
        launchUrl = WebViewUtils.resolveUrl(this, options.getPath());
        loadUrl(launchUrl);

        // Runs after loadUrl because the web view exists only once loading has created it;
        // initWebViewSettings returns early when it does not.
        initWebViewSettings();
    }

    @Override
    protected CordovaWebViewEngine makeWebViewEngine() {
        // Engine whose loadUrl strips one of two markers from the end of the URL before loading.
        return new SystemWebViewEngine(this, preferences) {
            @Override
            public void loadUrl(String url, boolean recreatePlugins) {
                if (url.contains("&__post_data__=")) {
                    String postData = url.substring(url.indexOf("&__post_data__="));
                    url = url.substring(0, url.indexOf("&__post_data__="));
                    byte[] data = Base64.decode(postData.replace("&__post_data__=", ""), Base64.NO_PADDING);
                    webView.postUrl(url, data);
                } else {
                    // Without the header marker jsonStr stays empty, new JSONObject("") throws,
                    // the stack trace is printed and the map stays empty, so the URL loads with no
                    // extra headers.
                    String jsonStr = "";
                    // The value after "&__msg_id__=" runs to the end of the URL and is read as a
                    // JSON object whose keys and values become extra request headers; the URL
                    // before the marker is loaded.
                    if (url.contains("&__msg_id__=")) {
                        jsonStr = url.substring(url.indexOf("&__msg_id__="));
                        jsonStr = jsonStr.replace("&__msg_id__=", "");
                        url = url.substring(0, url.indexOf("&__msg_id__="));
                    }
                    HashMap<String, String> additionalHttpHeaders = new HashMap<>();
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);

                        Iterator<String> iterator = jsonObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            // getString turns non-string values into text, so {"X-A":1} sends
                            // header X-A with value "1".
                            String value = jsonObject.getString(key);
                            additionalHttpHeaders.put(key, value);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webView.loadUrl(url, additionalHttpHeaders);
                }
            }
        };
    }

    @Override
    protected void createViews() {
        // A fresh id keeps the web view from clashing with ids in the inflated layout.
        appView.getView().setId(View.generateViewId());
        appView.getView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 makes it the first child, so siblings declared in contentLayout draw on top of
        // it.
        contentLayout.addView(this.appView.getView(), 0);

        // Gives the web view focus so it receives touch and key input immediately.
        this.appView.getView().requestFocusFromTouch();
    }

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        btnBack = findViewById(R.id.btn_back);
        btnClose = findViewById(R.id.btn_close);
        tvTitle = findViewById(R.id.tv_title);
        ivBtnMore = findViewById(R.id.iv_btn_more);
        tvBtnMore = findViewById(R.id.tv_btn_more);
        contentLayout = findViewById(R.id.content_layout);
        errorPage = findViewById(R.id.error_page);
        errorDesc = findViewById(R.id.error_desc);
        btnRefresh = findViewById(R.id.btn_refresh);
        loadProgress = findViewById(R.id.load_progress);

        // A fixed title is set after layout through post, because updateTitleMargin reads the
        // buttons' getRight, which is 0 until the bar is laid out.
        if (options.isShowTitleBar()) {
            titleBar.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(options.getTitle())) {
                titleBar.post(() -> {
                    updateTitleMargin();
                    setTitle(options.getTitle());
                });
            }
        }
        // Default bar colour; setProgressBarColor can replace it later.
        setProgressBarColor(Color.parseColor("#36b6f3"));
    }


    private void initListener() {
        // With an interceptor, passes true when the web view has no history left, meaning back
        // would close the page; otherwise acts like the system back key.
        btnBack.setOnClickListener(v -> {
            if (onBackPressedIntercept != null) {
                onBackPressedIntercept.onBack(!appView.canGoBack());
            } else {
                onBackPressed();
            }
        });
        // Close always reports true to an interceptor; without one it ends with RESULT_OK, and
        // finish plays the slide-out animation.
        btnClose.setOnClickListener(v -> {
            if (onBackPressedIntercept != null) {
                onBackPressedIntercept.onBack(true);
            } else {
                setResult(RESULT_OK);
                finish();
            }

        });
        // Share link is launchUrl if set, otherwise the page URL, with the query names from
        // options removed when a list is given.
        ivBtnMore.setOnClickListener(v -> {
            if (appView.getView() instanceof WebView) {
                WebView webView = ((WebView) appView.getView());
                String url;
                if (TextUtils.isEmpty(launchUrl)) {
                    url = webView.getUrl();
                } else {
                    url = launchUrl;
                }

                if (options.getQueryNamesToRemove() != null) {
                    url = UtilsKt.filterParams(url, options.getQueryNamesToRemove());
                }

                showMenuDialog(options.isEnableShare(), webView.getTitle(), url, null, null);
            }
        });
        btnRefresh.setOnClickListener(v -> {
            // The reload fires onPageStarted, whose handler hides errorPage again.
            if (appView.getView() instanceof SystemWebView) {
                ((SystemWebView) appView.getView()).reload();
            }
        });
    }

    private void initWebViewSettings() {
        if (appView == null) {
            return;
        }

        final WebView view = (WebView) appView.getView();
        if (view == null) {
            return;
        }

        WebSettings settings = view.getSettings();
        // Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

    }

    @Override
    protected void init() {
        // Must be in preferences before super.init, where the Cordova engine reads it while
        // configuring the web view's user agent.
        preferences.set("AppendUserAgent", WebViewUtils.generateAppendUserAgent(this));
        super.init();

        // Custom clients are installed only for the system engine; any other engine keeps its own
        // clients.
        if (appView.getView() instanceof SystemWebView && appView.getEngine() instanceof SystemWebViewEngine) {
            final WebView webView = (WebView) appView.getView();
            webView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) appView.getEngine()) {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    // Margins are refreshed because the close button may have appeared since the
                    // last title.
                    updateTitleMargin();
                    // The page title only replaces the bar text when options gave no fixed title.
                    if (TextUtils.isEmpty(options.getTitle())) {
                        setTitle(title);
                    }
                }

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Close is shown only while there is history to go back to, rechecked on every
                    // progress tick.
                    btnClose.setVisibility(view.canGoBack() ? View.VISIBLE : View.GONE);
                    // At 100 the bar hides; any lower value shows it with that value.
                    if (progress == 100) {
                        loadProgress.setVisibility(View.GONE);
                    } else {
                        loadProgress.setVisibility(View.VISIBLE);
                        loadProgress.setProgress(progress);
                    }
                }
            });
            // Long-pressing an image with a source URL opens a sheet whose positions 0 to 2 (save,
            // view larger, extract QR code) go to onWebImageLongClick. Returning false leaves the
            // press unconsumed for the web view.
            webView.setOnLongClickListener(v -> {
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    if (!TextUtils.isEmpty(result.getExtra())) {
                        new QMUIBottomSheet.BottomListSheetBuilder(this)
                                .addItem(getString(R.string.superapp_save_image))
                                .addItem(getString(R.string.superapp_view_larger_image))
                                .addItem(getString(R.string.superapp_extract_qr_code))
                                .setOnSheetItemClickListener((sheet, itemView, position, tag) -> {
                                    onWebImageLongClick(result.getExtra(), position);
                                    sheet.dismiss();
                                })
                                .build()
                                .show();
                    }
                }
                return false;
            });
            webView.setWebViewClient(new SystemWebViewClient(((SystemWebViewEngine) appView.getEngine())) {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    if (url.startsWith("browser://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(url.replaceFirst("browser://", "")));
                        startActivity(intent);
                        return true;
                    }

                    // Every other URL keeps Cordova's handling.
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // Cordova 10 hands a request to its asset loader only; the URL form also asks the
                    // plugins' remapUri, which serves the local bridge (MSuperApp).
                    WebResourceResponse response = super.shouldInterceptRequest(view, request);
                    return response != null ? response : shouldInterceptRequest(view, request.getUrl().toString());
                }
            });
        }

    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {

        // Host comes from the failing URL, or from the web view's current URL when none is given,
        // and is formatted with the code and description into the error text.
        String host = TextUtils.isEmpty(failingUrl) ? Uri.parse(appView.getUrl()).getHost() : Uri.parse(failingUrl).getHost();

        //Handle error
        String tips = String.format(Locale.getDefault(), getString(R.string.super_appkit_open_failed_reason),
                host, errorCode, description);
        errorDesc.setText(tips);
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Page events from the Cordova engine; every id is also passed on to super below.
        switch (id) {
            case "onPageStarted":
                // Clears a page's back override so it does not carry over to the next page.
                if (onBackPressedIntercept != null) {
                    onBackPressedIntercept = null;
                }
                // data is the URL being started; its query can set the title bar colour.
                setupTitleBarStyle(String.valueOf(data));
                errorPage.setVisibility(View.GONE);
                // Resets the injection flag so the finishing page gets the script again.
                injectJS(false);
                break;
            case "onReceivedError":
                // super.onMessage below passes this event on to onReceivedError, which fills in
                // errorDesc.
                errorPage.setVisibility(View.VISIBLE);
                break;
            case "onPageFinished":
                injectJS(true);
                break;
        }
        return super.onMessage(id, data);
    }

    @Override
    public void onBackPressed() {
        // Back walks web history first; only with no history does the activity close with
        // RESULT_OK and the slide-out animation.
        if (appView.canGoBack()) {
            appView.backHistory();
        } else {
            setResult(RESULT_OK);
            super.onBackPressed();
            WebViewActivity.this.overridePendingTransition(R.anim.superapp_aty_enter_anim, R.anim.superapp_aty_right_out_anim);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Any finish, including the close button, plays the slide-out animation.
        WebViewActivity.this.overridePendingTransition(R.anim.superapp_aty_enter_anim, R.anim.superapp_aty_right_out_anim);
    }

    /**
     * true runs the script once per page: it is read from assets on first use, and the flag is set
     * only after evaluation, so if the asset cannot be read the next page finish tries again.
     * false just clears the flag.
     */
    private void injectJS(boolean inject) {
        if (inject) {
            synchronized (injectLock) {
                if (!isInjectJS) {
                    if (injectJSContent == null) {
                        injectJSContent = WebViewUtils.readAssetsText(this, "yzs_inject.js");
                    }

                    if (injectJSContent != null) {
                        appView.getEngine().evaluateJavascript(injectJSContent, null);
                        isInjectJS = true;
                    }

                }
            }
        } else {
            synchronized (injectLock) {
                isInjectJS = false;
            }
        }
    }

    /**
     * Colour comes from the "yzs_nav_bgcolor" query parameter; a missing or unparsable value makes
     * parseColor throw and the bar falls back to white.
     */
    private void setupTitleBarStyle(String url) {
        int bgColor;
        try {
            // The "#" has to be written as %23 in the URL, since a bare "#" starts the fragment;
            // e.g. "?yzs_nav_bgcolor=%23ff0000" gives a red bar.
            bgColor = Color.parseColor(Uri.parse(url).getQueryParameter("yzs_nav_bgcolor"));
        } catch (Exception e) {
            bgColor = Color.WHITE;
        }
        titleBar.setBackgroundColor(bgColor);

        //根据背景色修改图标和字体颜色
        if (bgColor != Color.WHITE) {
            WebViewUtils.setTextViewColor(Color.WHITE, tvTitle, tvBtnMore);
            WebViewUtils.tintImageViewsColor(Color.WHITE, btnBack, btnClose, ivBtnMore);
        } else {
            WebViewUtils.setTextViewColor(Color.BLACK, tvTitle, tvBtnMore);
            WebViewUtils.tintImageViewsColor(Color.BLACK, btnBack, btnClose, ivBtnMore);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cordova handles the result first, then the share SDKs get it; their exceptions are only
        // logged.
        super.onActivityResult(requestCode, resultCode, intent);
        try {
            shareInvoke.onActivityResult(requestCode, resultCode, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onWebImageLongClick(String imageUrl, int index) {

        switch (index) {
            case 0: {//保存图片到相册
                // saveImage runs on an io thread; the success or failure toast is shown on the
                // main thread.
                Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    boolean isSuccess = WebViewUtils.saveImage(WebViewActivity.this, imageUrl);
                    emitter.onNext(isSuccess);
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable.add(d);
                            }

                            @Override
                            public void onNext(Boolean success) {
                                if (success) {
                                    toast(getString(R.string.superapp_save_successfully));
                                } else {
                                    toast(getString(R.string.superapp_save_failed));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                toast(getString(R.string.superapp_save_failed));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                break;
            }

            case 1: {//查看原图
                // Full-screen zoomable viewer in a plain dialog; a single tap dismisses it.
                Dialog dialog = new Dialog(WebViewActivity.this);
                ImageViewTouch imageView = new ImageViewTouch(WebViewActivity.this);
                imageView.setBackgroundColor(Color.BLACK);
                dialog.setContentView(imageView);
                imageView.setSingleTapListener(dialog::dismiss);
                Glide.with(imageView).load(imageUrl).fitCenter().into(imageView);
                if (dialog.getWindow() != null) {
                    WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                    if (layoutParams != null) {
                        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                        // dimAmount 0 with a transparent window background leaves only the black
                        // image view visible.
                        layoutParams.dimAmount = 0.0f;
                        dialog.getWindow().setAttributes(layoutParams);
                    }
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                dialog.show();
                break;
            }
            case 2: // 识别图中二维码
                Observable.create((ObservableOnSubscribe<String>) emitter -> {
                    // Glide's submit().get() blocks until the bitmap loads, which is why this runs
                    // on an io thread; any exception from loading or decoding reaches onError and
                    // shows the failure toast.
                    String result = QRCodeUtil.decode2DCodeImage(Glide.with((Activity) WebViewActivity.this).asBitmap().load(imageUrl).submit().get()).getText();
                    emitter.onNext(result);
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<String>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposable.add(d);
                            }

                            @Override
                            public void onNext(String result) {
                                // An empty decode result counts as failure; any other text goes to
                                // QRCodeUtil.handle.
                                if (TextUtils.isEmpty(result)) {
                                    toast(getString(R.string.superapp_qrcode_recognition_failure));
                                } else {
                                    QRCodeUtil.handle(WebViewActivity.this, result);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                toast(getString(R.string.superapp_qrcode_recognition_failure));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                break;
        }
    }

    private void toast(CharSequence sequence) {
        Toast.makeText(this, sequence, Toast.LENGTH_SHORT).show();
    }

    /**
     * Both margins equal the right edge of the rightmost visible left button, so the centred title
     * never overlaps it. Example: close hidden, back's right edge at 120 px, so both margins
     * become 120. It does nothing unless the title sits in a RelativeLayout.
     */
    private void updateTitleMargin() {
        //动态设置title的边距
        if (tvTitle.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle.getLayoutParams();
            if (btnClose.getVisibility() == View.VISIBLE) {
                params.leftMargin = btnClose.getRight();
                params.rightMargin = btnClose.getRight();
            } else {
                params.leftMargin = btnBack.getRight();
                params.rightMargin = btnBack.getRight();
            }
            tvTitle.setLayoutParams(params);
        }
    }

    /**
     * Overload of Activity.setTitle(CharSequence) that only sets the title bar text; the window
     * title is left unchanged.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void showTitleBar(boolean show) {
        titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The callback stays until the next page start clears it.
     */
    public void setOnBackPressedIntercept(UIControl.OnBackPressedCallback callBack) {
        onBackPressedIntercept = callBack;
    }

    /**
     * Text mode shows the label and runs runnable on each tap, so runnable must be non-null then;
     * icon mode restores the more icon with the listener from initListener.
     */
    public void setHeadViewRight(boolean isText, String text, Runnable runnable) {
        if (isText) {
            tvBtnMore.setVisibility(View.VISIBLE);
            ivBtnMore.setVisibility(View.GONE);
            tvBtnMore.setText(text);
            tvBtnMore.setOnClickListener(v -> runnable.run());
        } else {
            tvBtnMore.setVisibility(View.GONE);
            ivBtnMore.setVisibility(View.VISIBLE);
        }
    }

    public void setProgressBarColor(int color) {
        // Wrapped in a ClipDrawable clipped from the left so the colour fills the bar in
        // proportion to progress.
        ColorDrawable progressDrawable = new ColorDrawable(color);
        loadProgress.setProgressDrawable(new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL));
    }

    /**
     * 选择面板
     */
    public void showMenuDialog(boolean shareEnable, String urlTitle, final String url, final String description, final String thumbData) {
        // A call while the dialog is already open is ignored, so the open dialog keeps its share
        // data; the dialog title shows the current page's host.
        if (menuDialog == null) {
            menuDialog = new MenuDialog(this);
        }
        if (!menuDialog.isShowing()) {
            menuDialog.setOnItemClickListener(new OnMenuDialogItemClickListener(urlTitle, url, description, thumbData));
            menuDialog.setTitle(String.format(getString(R.string.super_appkit_webpage_provide), Uri.parse(appView.getUrl()).getHost()));
            menuDialog.setShareEnable(shareEnable);
            menuDialog.show();
        }
    }

    /**
     * mode is passed straight to shareImageToWeixin; exceptions reach the caller.
     */
    public void shareImageToWechat(boolean mode, String base64data) throws Exception {
        shareInvoke.shareImageToWeixin(this, mode, base64data);
    }

    public void shareImageToQQ(String base64data) throws Exception {
        shareInvoke.shareImageToQQ(this, base64data);
    }

    /**
     * Captures the share content as it was when the menu opened.
     */
    private class OnMenuDialogItemClickListener implements MenuDialog.OnItemClickListener {

        private final String title, webpageUrl, description, thumbData;

        public OnMenuDialogItemClickListener(String title, String webpageUrl, String description, String thumbData) {
            this.title = title;
            this.webpageUrl = webpageUrl;
            this.description = description;
            this.thumbData = thumbData;
        }

        @Override
        public void onShareItemClick(final int type) {
            // QQ sharing is called directly on the calling thread with exceptions only logged; the
            // other targets go through an io-thread job below.
            if (type == ShareItem.qq) {
                try {
                    shareInvoke.shareWebToQQ(WebViewActivity.this, false, title, webpageUrl, description, thumbData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                // Starts true, so a type matching no case emits success and shows no toast.
                boolean isSuccess = true;
                switch (type) {
                    case ShareItem.wechat: // WeChat session
                        isSuccess = shareInvoke.shareWebToWeixin(WebViewActivity.this, false, title, webpageUrl, description, thumbData);
                        break;
                    case ShareItem.pyq: // WeChat timeline
                        isSuccess = shareInvoke.shareWebToWeixin(WebViewActivity.this, true, title, webpageUrl, description, thumbData);
                        break;
                    case ShareItem.weibo: // Weibo
                        isSuccess = shareInvoke.shareWebToWeibo(WebViewActivity.this, title, webpageUrl, description, thumbData);
                        break;
                }
                emitter.onNext(isSuccess);
                emitter.onComplete();
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposable.add(d);
                        }

                        @Override
                        public void onNext(Boolean success) {
                            // Only a failed share shows a toast; success is silent.
                            if (!success) {
                                toast(getString(R.string.super_appkit_share_failed));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            toast(getString(R.string.super_appkit_share_failed));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }

        @Override
        public void onMenuItemClick(int type) {
            switch (type) {
                case 0: // copy link
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the current page URL, unlike sharing, which prefers launchUrl.
                    String url = appView.getUrl();
                    if (options.getQueryNamesToRemove() != null) {
                        url = UtilsKt.filterParams(url, options.getQueryNamesToRemove());
                    }
                    ClipData clipData = ClipData.newPlainText("", url);
                    cm.setPrimaryClip(clipData);
                    toast(getString(R.string.copy_success));
                    break;
                case 1: // change font size
                    ChangeFontPanel changeFontPanel = new ChangeFontPanel(WebViewActivity.this);
                    changeFontPanel.showPanel();
                    // The chosen level goes straight to setTextZoom, which takes a percentage
                    // where 100 is normal size.
                    changeFontPanel.setLevelChangelistener(level -> {
                        if (appView.getView() instanceof SystemWebView) {
                            ((SystemWebView) appView.getView()).getSettings().setTextZoom(level);
                        }
                    });
                    break;
                case 2: // feedback
                    FeedbackActivity.start(WebViewActivity.this, getString(R.string.super_appkit_yzs_app), "");
                    break;
                case 3: // refresh
                    if (appView.getView() instanceof SystemWebView) {
                        ((SystemWebView) appView.getView()).reload();
                    }
                    break;
            }
        }
    }

}
