/*
 * Shows a Container, found in ContainerManager by the id passed in EXTRA_CONTAINER_ID, inside a
 * portrait activity; its view is moved into the content layout, and the navigation bar, close
 * button and progress indicator are styled from its ContainerConfig. The container reports page
 * starts, load errors, titles, progress and long-pressed images through Container.Callback. In
 * turn, the activity forwards its own lifecycle, results, permissions, new intents and
 * configuration changes to the container, guarded by validateAlive. Back and close try the
 * container's history first and then call ContainerManager.hide. Menu items share, copy or reload
 * the page; share and image-save work runs on an RxJava io thread, reports on the main thread, and
 * each subscription joins one CompositeDisposable that onDestroy disposes.
 */
package com.zalrevio.container;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalrevio.core.utils.StrUtils;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.QMUILoadingView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ContainerActivity extends AppCompatActivity implements View.OnClickListener, MenuDialog.OnItemClickListener,
        Container.Callback {

    /**
     * Intent extra holding the id that onCreate looks up in ContainerManager; an id that matches
     * no container makes the activity finish at once.
     */
    public static final String EXTRA_CONTAINER_ID = "extra_container_id";

    private String containerId;
    private Container container;
    private ContainerConfig containerConfig;
    private ContainerManager containerManager;
    /**
     * Collects the subscriptions from image saving and both share paths, so onDestroy can cancel
     * any still running once the activity is gone.
     */
    final CompositeDisposable disposable = new CompositeDisposable();

    private ImageView btnBack;
    private ImageView btnClose;
    private ImageView btnClose2;
    private TextView btnCustom;
    private FrameLayout contentLayout;
    private TextView tvTitle;
    private FrameLayout navigationBar;
    private ImageView btnMenu;
    private TextView btnNetwork;
    private TextView btnRefresh;
    private LinearLayout errorPage;
    /**
     * Built on the first menu-button tap and reused afterwards; its items call back into this
     * activity's own MenuDialog.OnItemClickListener methods.
     */
    private MenuDialog menuDialog;
    /**
     * Built by showMenuDialog with a listener that shares caller-given values rather than the
     * current page; onDestroy dismisses both dialogs if they are showing.
     */
    private MenuDialog externalMenuDialog;
    QMUILoadingView rotateProgress;
    private ProgressBar barProgress;
    /**
     * Obtained once per activity; onDestroy calls its destroy, and onActivityResult passes results
     * on to it.
     */
    private final ShareInvoke shareInvoke = ShareInvoke.getInstance();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Locks the screen to portrait; any exception from the call is swallowed so that
            // creation continues.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }

        containerId = getIntent().getStringExtra(EXTRA_CONTAINER_ID);
        containerManager = ContainerManager.getInstance();
        container = containerManager.find(containerId);

        // This path finishes before any view exists (super.onCreate must still run). validateAlive
        // and the null check in onDestroy exist to cope with it.
        if (container == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }

        // A container without a config gets a default ContainerConfig, so later code can read
        // containerConfig without null checks.
        containerConfig = container.getConfig() == null ? new ContainerConfig() : container.getConfig();
        // Applied before super.onCreate and setContentView, so the window is already translucent
        // when the layout is inflated and content can draw under the status bar.
        if (containerConfig.isFillSafeArea()) {
            QMUIStatusBarHelper.translucent(this);
        }

        super.onCreate(savedInstanceState);

        // Order matters: the views must be bound before configureContainer adds the container view
        // to contentLayout and before parseContainerConfig styles them.
        setContentView(R.layout.activity_container);
        initViews();
        configureContainer(savedInstanceState);
        parseContainerConfig();
    }

    private void initViews() {
        navigationBar = findViewById(R.id.navigation_bar);
        btnBack = findViewById(R.id.btn_back);
        btnClose = findViewById(R.id.btn_close);
        tvTitle = findViewById(R.id.tv_title);
        btnMenu = findViewById(R.id.btn_menu);
        btnCustom = findViewById(R.id.btn_custom);
        contentLayout = findViewById(R.id.content_layout);
        errorPage = findViewById(R.id.error_page);
        btnClose2 = findViewById(R.id.btn_close2);
        btnNetwork = findViewById(R.id.btn_network);
        btnRefresh = findViewById(R.id.btn_refresh);
        rotateProgress = findViewById(R.id.rotate_progress);
        barProgress = findViewById(R.id.bar_progress);

        btnBack.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        btnMenu.setOnClickListener(this);
        btnClose2.setOnClickListener(this);
        btnNetwork.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
    }

    private void configureContainer(Bundle savedInstanceState) {
        // Detaches the container's view from any earlier parent first, because a view can belong
        // to only one parent.
        container.unbindParentView();
        View view = container.getView();
        if (view != null) {
            // Index 0 places the container view beneath the other children of contentLayout, which
            // therefore draw over it.
            contentLayout.addView(view, 0);
            // The saved state, callback and activity links are set only when there is a view; with
            // no view, the activity still shows but receives no page events.
            container.restoreInstanceState(savedInstanceState);
            container.setCallback(this);
            container.setContainerActivity(this);
        }
    }

    /**
     * Reapplies the config to the views; it runs from onCreate and again each time
     * updateNavigationBar or updateProgressBar swaps a section.
     */
    private void parseContainerConfig() {
        if (!validateAlive()) return;

        ContainerConfig.NavigationBar navigationBar = containerConfig.getNavigationBar();
        if (navigationBar != null) {
            this.navigationBar.setVisibility(View.VISIBLE);
            btnClose2.setVisibility(View.GONE);
            // The height is set in a posted runnable: 48dp, plus the status bar height when
            // content fills the safe area, so that the buttons sit below the status bar. For
            // example, at 3x density 48dp is 144px, and a 72px status bar makes 216px.
            this.navigationBar.post(() -> {
                ViewGroup.LayoutParams layoutParams = this.navigationBar.getLayoutParams();
                if (containerConfig.isFillSafeArea()) {
                    layoutParams.height = QMUIDisplayHelper.dp2px(this, 48) + ContainerUtils.getStatusBarHeight(this);
                } else {
                    layoutParams.height = QMUIDisplayHelper.dp2px(this, 48);
                }
                this.navigationBar.setLayoutParams(layoutParams);
            });

            ContainerUtils.tintColor(btnBack, navigationBar.getButtonColor());
            ContainerUtils.tintColor(btnClose, navigationBar.getButtonColor());

            if (!TextUtils.isEmpty(navigationBar.getTitle()))
                tvTitle.setText(navigationBar.getTitle());
            tvTitle.setTextSize(navigationBar.getTitleSize());
            tvTitle.setTextColor(navigationBar.getTitleColor());

            // The menu appears only for urls starting with "http" (which covers https too), only
            // when the config enables it, and only when no custom button text is set.
            if (container.getUrl().startsWith("http") && navigationBar.isEnableMenu() && TextUtils.isEmpty(navigationBar.getCustomBtnText())) {
                btnMenu.setVisibility(View.VISIBLE);
                ContainerUtils.tintColor(btnMenu, navigationBar.getButtonColor());
            } else {
                btnMenu.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(navigationBar.getCustomBtnText())) {
                btnCustom.setVisibility(View.GONE);
            } else {
                btnCustom.setVisibility(View.VISIBLE);
                btnCustom.setText(navigationBar.getCustomBtnText());
                btnCustom.setTextColor(navigationBar.getButtonColor());
                btnCustom.setOnClickListener(navigationBar.getCustomBtnClickListener());
            }

            // A value starting with "#" is parsed as a colour and falls back to white if parsing
            // fails; any other value is handed to Glide as an image source for the bar background.
            if (navigationBar.getBackground().startsWith("#")) {
                int color;
                try {
                    color = Color.parseColor(navigationBar.getBackground());
                } catch (Exception ignore) {
                    color = Color.parseColor("#FFFFFF");
                }
                this.navigationBar.setBackgroundColor(color);
                // With content under the status bar, the bar colour picks the status bar mode on
                // Android N and later, where Color.luminance exists. A luminance of 0.8 or more
                // (white is 1.0) gives light mode; darker colours, such as black at 0, give dark
                // mode.
                if (containerConfig.isFillSafeArea()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (Color.luminance(color) >= 0.8F) {
                            QMUIStatusBarHelper.setStatusBarLightMode(this);
                        } else {
                            QMUIStatusBarHelper.setStatusBarDarkMode(this);
                        }
                    }
                }
            } else {
                // Loads the image as a Bitmap tied to this activity through Glide.with(this) and
                // sets it as the bar background when ready; clearing the load leaves the current
                // background in place.
                Glide.with(this)
                        .asBitmap()
                        .load(navigationBar.getBackground())
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                ContainerActivity.this.navigationBar.setBackground(new BitmapDrawable(getResources(), bitmap));
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            }

        } else {
            // Without a navigation bar, the floating btnClose2 is the only close control.
            this.navigationBar.setVisibility(View.GONE);
            btnClose2.setVisibility(View.VISIBLE);
        }

        // A null progress config hides both indicators. Otherwise, style "rotate" colours the
        // loading view and any other style tints the horizontal bar, leaving visibility to
        // onProgressChanged.
        ContainerConfig.ProgressBar progressBar = containerConfig.getProgressBar();
        if (progressBar != null) {
            if ("rotate".equals(progressBar.getStyle())) {
                rotateProgress.setColor(progressBar.getColor());
            } else {
                ContainerUtils.tintProgressBarColor(barProgress, progressBar.getColor());
            }
        } else {
            rotateProgress.setVisibility(View.GONE);
            barProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onImageLongClick(final String data) {
        if (!validateAlive()) return;

        // The save work is prepared before the dialog is built and runs only when the positive
        // action is tapped: saveImage runs on the io scheduler, and its Boolean comes back on the
        // main thread.
        final QMUIDialogAction.ActionListener listener = (dialog, index) -> Observable.just(data)
                .map(d -> ContainerUtils.saveImage(ContainerActivity.this, d))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Dismisses the confirmation dialog and shows the spinner as soon as the
                        // save starts; the subscription joins disposable so that onDestroy can
                        // cancel it.
                        dialog.dismiss();
                        disposable.add(d);
                        rotateProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        // A false result from saveImage is a normal value, so onComplete still
                        // hides the spinner; an exception skips onNext and is handled in onError
                        // instead.
                        if (success) {
                            toast("保存成功");
                        } else {
                            toast("保存失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        rotateProgress.setVisibility(View.GONE);
                        toast("保存失败");
                    }

                    @Override
                    public void onComplete() {
                        rotateProgress.setVisibility(View.GONE);
                    }
                });

        new QMUIDialog.MessageDialogBuilder(ContainerActivity.this)
                .setMessage("保存图片到相册？")
                .addAction(new QMUIDialogAction("取消").prop(QMUIDialogAction.ACTION_PROP_NEGATIVE).onClick((dialog, index) -> dialog.dismiss()))
                .addAction(new QMUIDialogAction("确定").prop(QMUIDialogAction.ACTION_PROP_POSITIVE).onClick(listener))
                .show();
    }


    @Override
    public void onPageStarted() {
        if (!validateAlive()) return;
        // Each new page load hides the error page that onReceivedError may have shown for the
        // previous load.
        errorPage.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError() {
        if (!validateAlive()) return;
        errorPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedTitle(String title) {
        if (!validateAlive()) return;

        ContainerConfig.NavigationBar navigationBar = containerConfig.getNavigationBar();
        // The page title fills tvTitle only when the config sets no fixed title.
        if (navigationBar == null || TextUtils.isEmpty(navigationBar.getTitle())) {
            tvTitle.setText(title);
        }
    }


    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        if (!validateAlive()) return;

        // With a navigation bar, the close button next to back shows only while the web view has
        // history to go back to.
        if (containerConfig.getNavigationBar() != null) {
            btnClose.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
        }

        ContainerConfig.ProgressBar progressBar = containerConfig.getProgressBar();
        if (progressBar != null) {
            // Progress 100 hides the chosen indicator; below 100 the indicator shows, and the
            // horizontal bar also takes the value, so 40 sets it to 40. The indicator not chosen
            // by the style is hidden on every call.
            if ("rotate".equals(progressBar.getStyle())) {
                barProgress.setVisibility(View.GONE);
                if (newProgress == 100) {
                    rotateProgress.setVisibility(View.GONE);
                } else {
                    rotateProgress.setVisibility(View.VISIBLE);
                }
            } else {
                rotateProgress.setVisibility(View.GONE);
                if (newProgress == 100) {
                    barProgress.setVisibility(View.GONE);
                } else {
                    barProgress.setVisibility(View.VISIBLE);
                    barProgress.setProgress(newProgress);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (validateAlive()) {
            // A true result from backHistory means the container went back and the press is
            // consumed. Otherwise, the container is hidden through ContainerManager before normal
            // back handling, which also runs when the activity is no longer alive.
            if (container.backHistory()) {
                return;
            }
            containerManager.hide(containerId, null, null);
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View view) {
        if (!validateAlive()) return;

        // Back tries page history first and hides the container only when backHistory returns
        // false; both close buttons hide it at once.
        if (view == btnBack) {
            if (!container.backHistory()) {
                containerManager.hide(containerId, null, null);
            }

        } else if (view == btnClose || view == btnClose2) {
            containerManager.hide(containerId, null, null);

        } else if (view == btnMenu) {
            // The menu dialog is created lazily and reused; show is skipped while it is already
            // open, so repeated taps do not stack it.
            if (menuDialog == null) {
                menuDialog = new MenuDialog(this);
                menuDialog.setOnItemClickListener(this);
            }
            if (!menuDialog.isShowing()) {
                menuDialog.show();
            }

        } else if (view == btnNetwork) {
            // Opens the system wireless settings from the error page.
            startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));

        } else if (view == btnRefresh) {
            // Retry reloads the current url, or calls load() with no argument when the container's
            // url is empty.
            String url = container.getUrl();
            if (TextUtils.isEmpty(url)) {
                container.load();
            } else {
                container.load(url);
            }
        }
    }


    @Override
    public void onShareItemClick(final int itemId) {
        if (!validateAlive()) return;

        // The url that is shared or opened drops the query parameter names listed in the config,
        // when such a list is set.
        String url = container.getUrl();
        if (container.getConfig() != null && container.getConfig().getQueryNamesToRemove() != null) {
            url = ContainerUtils.filterParams(url, container.getConfig().getQueryNamesToRemove());
        }
        // The browser item opens the filtered url externally with FLAG_ACTIVITY_NEW_TASK and
        // returns before any page metadata is read.
        if (itemId == ShareItem.browser) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return;
        }

        // One-element arrays and an AtomicInteger let the lambdas below write and read these
        // values. The two script calls fill description and thumbnail asynchronously, stripping
        // double quotes from each returned string.
        final String title = tvTitle.getText().toString();
        final String[] description = {""};
        final String[] thumbnail = {""};
        final AtomicInteger tryTime = new AtomicInteger(3);
        final String finalUrl = url;
        container.evaluateJavascript("document.getElementsByTagName('meta')['description'].content", value -> {
            description[0] = value.replaceAll("\"", "");
        });
        container.evaluateJavascript("document.getElementsByTagName('meta')['thumbnail'].content", value -> {
            thumbnail[0] = value.replaceAll("\"", "");
        });
        // Each subscription checks whether both metadata values have arrived; if either is still
        // empty and tries remain, it errors and retryWhen resubscribes after a 1000 ms timer.
        // Because tryTime starts at 3, the first three checks see 3, 2 and 1 and may wait; the
        // fourth sees 0 and shares whatever values exist, capping the wait at about 3 seconds.
        Observable.create((ObservableEmitter<Boolean> emitter) -> {
            if (tryTime.getAndDecrement() > 0 && (StrUtils.isEmpty(description[0]) || StrUtils.isEmpty(thumbnail[0]))) {
                emitter.onError(new Throwable("try again"));
            } else {
                boolean success = true;
                // An itemId that matches no case shares nothing and still emits true.
                switch (itemId) {
                    case ShareItem.wechat:
                        success = shareInvoke.shareWebToWeixin(ContainerActivity.this, false,
                                title, finalUrl, description[0], thumbnail[0]);
                        break;
                    case ShareItem.pyq:
                        success = shareInvoke.shareWebToWeixin(ContainerActivity.this, true,
                                title, finalUrl, description[0], thumbnail[0]);
                        break;
                    case ShareItem.qq:
                        shareInvoke.shareWebToQQ(ContainerActivity.this, false,
                                title, finalUrl, description[0], thumbnail[0]);
                        break;
                    case ShareItem.weibo:
                        success = shareInvoke.shareWebToWeibo(ContainerActivity.this,
                                title, finalUrl, description[0], thumbnail[0]);
                        break;
                }
                emitter.onNext(success);
                emitter.onComplete();
            }
        }).retryWhen(throwableObservable -> throwableObservable.flatMap((Function<Throwable,
                ObservableSource<?>>) throwable -> Observable.timer(1000, TimeUnit.MILLISECONDS)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The spinner covers the wait and is hidden in onComplete or onError; a
                        // false result shows a toast without going through onError.
                        disposable.add(d);
                        rotateProgress.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Boolean success) {
                        if (!success) {
                            toast("分享失败");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        rotateProgress.setVisibility(View.GONE);
                        toast("分享失败");
                    }

                    @Override
                    public void onComplete() {
                        rotateProgress.setVisibility(View.GONE);
                    }
                });
    }


    @Override
    public void onCopyItemClick() {
        if (!validateAlive()) return;

        // getSystemService can return null, in which case nothing is copied and no toast is shown.
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clipboard != null) {
            String url = container.getUrl();
            if (container.getConfig() != null && container.getConfig().getQueryNamesToRemove() != null) {
                url = ContainerUtils.filterParams(url, container.getConfig().getQueryNamesToRemove());
            }
            // The clip carries the current title text as its label and the filtered url as its
            // text.
            ClipData clip = ClipData.newPlainText(tvTitle.getText(), url);
            clipboard.setPrimaryClip(clip);
            toast("已复制到剪贴板");
        }
    }


    @Override
    public void onRefreshItemClick() {
        // Goes through onClick, so the menu's refresh and the error page's retry button share one
        // path, including its validateAlive check.
        btnRefresh.performClick();
    }

    // -------------------- Utility Methods --------------------

    final void toast(CharSequence message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private boolean validateAlive() {
        // False once the activity is finishing or destroyed, or when onCreate found no container;
        // callbacks and forwarded calls check it before touching the views or the container.
        return !this.isFinishing() && !this.isDestroyed() && container != null;
    }

    // -------------------- Lifecycle Methods --------------------

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Each forwarded lifecycle call runs the framework step first and then passes it to the
        // container, but only while validateAlive holds.
        super.onConfigurationChanged(newConfig);
        if (validateAlive()) {
            container.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (validateAlive()) {
            container.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (validateAlive()) {
            container.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (validateAlive()) {
            container.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (validateAlive()) {
            container.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup also runs when onCreate finished early without a container. It dismisses open
        // dialogs, detaches the container's view, and clears the container's callback and activity
        // links so the container no longer refers to this activity; it then cancels pending
        // subscriptions.
        super.onDestroy();

        if (menuDialog != null && menuDialog.isShowing()) {
            menuDialog.dismiss();
        }
        if (externalMenuDialog != null && externalMenuDialog.isShowing()) {
            externalMenuDialog.dismiss();
        }

        if (container != null) {
            container.unbindParentView();
            container.setCallback(null);
            container.setContainerActivity(null);
        }

        shareInvoke.destroy();
        disposable.dispose();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (validateAlive()) {
            container.onNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The container writes its state into outState before super saves the activity's own
        // state; onCreate hands that bundle back through restoreInstanceState.
        if (validateAlive()) {
            container.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // The container is told about the request first; super then starts the activity in either
        // case.
        if (validateAlive()) {
            container.startActivityForResult(intent, requestCode, options);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (validateAlive()) {
            container.onActivityResult(requestCode, resultCode, data);
            // Runs after the container has seen the result; an exception from the share handler is
            // printed rather than thrown.
            try {
                shareInvoke.onActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (validateAlive()) {
            container.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Replaces the navigation bar section and reapplies the config; an empty new title leaves the
     * current title text in place, because parseContainerConfig only sets non-empty titles.
     */
    void updateNavigationBar(ContainerConfig.NavigationBar naviBar) {
        containerConfig.setNavigationBar(naviBar);
        parseContainerConfig();
    }

    /**
     * Replaces the progress section and reapplies the config: a null section hides both
     * indicators, and otherwise visibility follows the next onProgressChanged call.
     */
    void updateProgressBar(ContainerConfig.ProgressBar progressBar) {
        containerConfig.setProgressBar(progressBar);
        parseContainerConfig();
    }


    /**
     * Call this method to open menu dialog externally
     *
     * @param shareEnable  bool
     * @param title        string    title to share
     * @param webpageUrl   string    url to share
     * @param description  string    description to share
     * @param thumbData    string    thumbnail to share
     */
    public void showMenuDialog(boolean shareEnable, final String title, final String webpageUrl,
                               final String description, final String thumbData) {
        if (!validateAlive()) return;

        // The dialog is built once and reused; a call that finds it closed sets a listener with its
        // own values and shows the share row only when shareEnable is true.
        if (externalMenuDialog == null || !externalMenuDialog.isShowing()) {
            if (externalMenuDialog == null) externalMenuDialog = new MenuDialog(ContainerActivity.this);
            externalMenuDialog.findViewById(R.id.share_container).setVisibility(shareEnable ? View.VISIBLE : View.GONE);
            // Shares use the caller's title, url, description and thumbnail as given, with no
            // metadata lookup or retry. The browser item opens the container's current url without
            // filtering, and copy and refresh delegate to the activity.
            externalMenuDialog.setOnItemClickListener(new MenuDialog.OnItemClickListener() {
                @Override
                public void onShareItemClick(int itemId) {
                    if (!validateAlive()) return;

                    if (itemId == ShareItem.browser) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(container.getUrl()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }

                    Observable.create((ObservableEmitter<Boolean> emitter) -> {
                        boolean success = true;
                        switch (itemId) {
                            case ShareItem.wechat:
                                success = shareInvoke.shareWebToWeixin(ContainerActivity.this, false,
                                        title, webpageUrl, description, thumbData);
                                break;
                            case ShareItem.pyq:
                                success = shareInvoke.shareWebToWeixin(ContainerActivity.this, true,
                                        title, webpageUrl, description, thumbData);
                                break;
                            case ShareItem.qq:
                                shareInvoke.shareWebToQQ(ContainerActivity.this, false,
                                        title, webpageUrl, description, thumbData);
                                break;
                            case ShareItem.weibo:
                                success = shareInvoke.shareWebToWeibo(ContainerActivity.this,
                                        title, webpageUrl, description, thumbData);
                                break;
                        }
                        emitter.onNext(success);
                        emitter.onComplete();
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposable.add(d);
                                    rotateProgress.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onNext(Boolean success) {
                                    if (!success) {
                                        toast("分享失败");
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    rotateProgress.setVisibility(View.GONE);
                                    toast("分享失败");
                                }

                                @Override
                                public void onComplete() {
                                    rotateProgress.setVisibility(View.GONE);
                                }
                            });
                }

                @Override
                public void onCopyItemClick() {
                    ContainerActivity.this.onCopyItemClick();
                }

                @Override
                public void onRefreshItemClick() {
                    ContainerActivity.this.onRefreshItemClick();
                }
            });
        }
        // Also reached when the dialog is already open; in that case the earlier listener stays,
        // show is skipped, and this call's values are not used.
        if (!externalMenuDialog.isShowing()) {
            externalMenuDialog.show();
        }
    }

    /**
     * Call this method to share image to WeiXin (externally)
     *
     * @param timeLine bool
     * @param image    string
     */
    public void shareImageToWechat(boolean timeLine, String image) throws Exception {
        // Does nothing when the activity is not alive; exceptions from shareInvoke propagate to
        // the caller.
        if (validateAlive()) {
            shareInvoke.shareImageToWeixin(ContainerActivity.this, timeLine, image);
        }
    }

    /**
     * Call this method to share image to QQ (externally)
     *
     * @param image string
     */
    public void shareImageToQQ(String image) throws Exception {
        if (validateAlive()) {
            shareInvoke.shareImageToQQ(ContainerActivity.this, image);
        }
    }


}
