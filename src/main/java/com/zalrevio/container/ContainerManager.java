/*
 * Keeps a process-wide pool of up to three containers keyed by id and drives their create, show,
 * hide and destroy transitions. Show starts ContainerActivity and hide finishes it. Both then poll
 * on the main thread every 100 ms until the container's activity reference appears or clears, and
 * only then report success. A shared running flag rejects any other transition with ERR_BUSY while
 * one is pending. Every failure goes both to the optional per-call callback and to all registered
 * event listeners. Destroy chains through hide, so a shown container is closed before it is torn
 * down.
 */
package com.zalrevio.container;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class ContainerManager {

    /**
     * Pool capacity checked in create; the limit is also the argument of the ERR_OVER_LIMIT
     * message.
     */
    private static final int MAX_COUNT = 3;
    /**
     * Polling period for show and hide while they wait on the activity reference.
     */
    private static final long INTERVAL_MS = 100;

    public static ContainerManager getInstance() {
        return Singleton.instance;
    }

    @SuppressWarnings("all")
    private static class Singleton {

        private static final ContainerManager instance = new ContainerManager();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Container> containerPool = new HashMap<>();
    private final Set<ContainerEventCallback> eventCallbacks = new HashSet<>();
    /**
     * True from the moment a transition starts until it completes. For show and hide it stays true
     * across the asynchronous polling, even after the synchronized method has returned.
     */
    private final AtomicBoolean running = new AtomicBoolean();

    /**
     * Hooks are registered only when shouldInit confirms the main process. When onActivityChanged
     * fires, each pooled container is attached to that activity; on onApplicationExit all are
     * destroyed and the pool is emptied.
     */
    public void init(Application application) {
        if (ContainerUtils.shouldInit(application)) {
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityChanged(Activity activity) {
                    for (Container container : containerPool.values()) {
                        container.attachActivity(activity);
                    }
                }

                @Override
                public void onApplicationExit() {
                    for (Container container : containerPool.values()) {
                        container.destroy();
                    }
                    containerPool.clear();
                }
            });
        }
    }

    /**
     * Returns null for an id that is not in the pool.
     */
    public Container find(String id) {
        return containerPool.get(id);
    }

    /**
     * Checks run in order: busy, then duplicate id, then capacity. With three containers pooled, a
     * fourth id gets ERR_OVER_LIMIT formatted with 3. On success the container is attached, loaded
     * and pooled synchronously, and OK is returned directly rather than through a callback.
     */
    public synchronized ContainerCode create(Activity activity, String id, String path, ContainerConfig config) {
        if (running.get()) {
            ContainerCode code = ContainerCode.ERR_BUSY.withArgs(id);
            onFailEvent(id, code);
            return code;
        }

        if (containerPool.get(id) != null) {
            ContainerCode code = ContainerCode.ERR_EXISTS.withArgs(id);
            onFailEvent(id, code);
            return code;
        }

        if (containerPool.size() >= MAX_COUNT) {
            ContainerCode code = ContainerCode.ERR_OVER_LIMIT.withArgs(MAX_COUNT);
            onFailEvent(id, code);
            return code;
        }

        // Set around attach, load and insertion so that other transitions see ERR_BUSY until the
        // new container is in the pool.
        running.set(true);

        Container container = new Container(id, path, config);
        container.attachActivity(activity);
        container.load();

        containerPool.put(id, container);

        onCreateEvent(id);

        running.set(false);

        return ContainerCode.OK;
    }

    public synchronized void destroy(String id, ContainerCode.Callback callback) {
        if (running.get()) {
            ContainerCode code = ContainerCode.ERR_BUSY.withArgs(id);
            onFailEvent(id, code);
            if (callback != null) {
                callback.onReturn(code);
            }
            return;
        }

        Container container = containerPool.get(id);
        if (container == null) {
            ContainerCode code = ContainerCode.ERR_NOT_CREATED.withArgs(id);
            onFailEvent(id, code);
            if (callback != null) {
                callback.onReturn(code);
            }
            return;
        }

        // The lambda ignores hide's result. An already hidden container is still destroyed,
        // although hide has first reported ERR_HIDDEN to the event listeners.
        hide(id, null, result -> {
            container.destroy();
            containerPool.remove(id);

            onDestroyEvent(id);

            if (callback != null) {
                callback.onReturn(ContainerCode.OK);
            }
        });
    }

    /**
     * Fails with ERR_SHOWING when the container already has an activity. A non-empty path is
     * loaded into the existing container before its activity is started.
     */
    public synchronized void show(Activity activity,
                                  String id,
                                  ContainerAnimation.Show showAnimation,
                                  String path,
                                  ContainerCode.Callback callback) {
        if (running.get()) {
            ContainerCode code = ContainerCode.ERR_BUSY.withArgs(id);
            onFailEvent(id, code);
            if (callback != null) {
                callback.onReturn(code);
            }
            return;
        }

        Container container = containerPool.get(id);
        if (container == null) {
            ContainerCode code = ContainerCode.ERR_NOT_CREATED.withArgs(id);
            onFailEvent(id, code);
            if (callback != null) {
                callback.onReturn(code);
            }
            return;
        }

        if (container.getContainerActivity() != null) {
            ContainerCode code = ContainerCode.ERR_SHOWING.withArgs(id);
            onFailEvent(id, code);
            if (callback != null) {
                callback.onReturn(code);
            }
            return;
        }

        if (!TextUtils.isEmpty(path)) {
            container.load(path, true);
        }

        running.set(true);

        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(ContainerActivity.EXTRA_CONTAINER_ID, id);
        activity.startActivity(intent);

        if (showAnimation == null) {
            showAnimation = ContainerAnimation.Show.rightIn;
        }

        // Android applies the transition only when overridePendingTransition is called right after
        // startActivity, so this must stay directly after the start.
        activity.overridePendingTransition(showAnimation.resId, R.anim.container_aty_exit_anim);

        // The first check runs on the next main-loop pass and then repeats every 100 ms for as
        // long as the reference stays null. Success is reported, and running is cleared, only once
        // ContainerActivity has registered itself on the container.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (container.getContainerActivity() == null) {
                    mainHandler.postDelayed(this, INTERVAL_MS);
                } else {
                    onShowEvent(id);
                    if (callback != null) {
                        callback.onReturn(ContainerCode.OK);
                    }
                    running.set(false);
                }
            }
        });
    }

    /**
     * Mirrors show: ERR_HIDDEN when no activity is attached. Otherwise it finishes the activity
     * and waits for the container's reference to clear before reporting OK.
     */
    public synchronized void hide(String id, ContainerAnimation.Hide hideAnimation, ContainerCode.Callback callback) {
        if (running.get()) {
            ContainerCode code = ContainerCode.ERR_BUSY.withArgs(id);
            onFailEvent(id, code);
            if (callback != null) {
                callback.onReturn(code);
            }
            return;
        }

        Container container = containerPool.get(id);
        if (container == null) {
            ContainerCode code = ContainerCode.ERR_NOT_CREATED.withArgs(id);
            onFailEvent(id, code);
            if (callback != null) {
                callback.onReturn(code);
            }
            return;
        }

        ContainerActivity containerActivity = container.getContainerActivity();
        if (containerActivity == null) {
            ContainerCode code = ContainerCode.ERR_HIDDEN.withArgs(id);
            onFailEvent(id, code);
            if (callback != null) {
                callback.onReturn(code);
            }
            return;
        }

        running.set(true);

        containerActivity.finish();

        if (hideAnimation == null) {
            hideAnimation = ContainerAnimation.Hide.rightOut;
        }

        // Called on the finishing activity right after finish() so that the hide animation
        // replaces the default exit transition.
        containerActivity.overridePendingTransition(R.anim.container_aty_enter_anim, hideAnimation.resId);

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (container.getContainerActivity() != null) {
                    mainHandler.postDelayed(this, INTERVAL_MS);
                } else {
                    onHideEvent(id);
                    if (callback != null) {
                        callback.onReturn(ContainerCode.OK);
                    }
                    running.set(false);
                }
            }
        });
    }

    /**
     * With a null or empty id list, reports every pooled container in HashMap order. Otherwise it
     * returns one entry per requested id, in the given order and including duplicates, with status
     * uncreated for ids not in the pool.
     */
    public List<ContainerInfo> getInfo(List<String> ids) {
        List<ContainerInfo> list = new ArrayList<>();

        if (ids != null && !ids.isEmpty()) {
            for (String id : ids) {
                Container container = containerPool.get(id);
                ContainerInfo info = new ContainerInfo();
                info.setId(id);
                info.setStatus((container == null ? Container.Status.uncreated : container.getStatus()).name());
                list.add(info);
            }
        } else {
            for (Map.Entry<String, Container> entry : containerPool.entrySet()) {
                String id = entry.getKey();
                Container container = entry.getValue();
                ContainerInfo info = new ContainerInfo();
                info.setId(id);
                info.setStatus(container.getStatus().name());
                list.add(info);
            }
        }

        return list;
    }

    /**
     * Listeners live in a HashSet, so adding the same instance twice registers it once, and the
     * order in which listeners are notified is unspecified.
     */
    public void addEventCallback(ContainerEventCallback eventCallback) {
        eventCallbacks.add(eventCallback);
    }

    public void removeEventCallback(ContainerEventCallback eventCallback) {
        eventCallbacks.remove(eventCallback);
    }

    private void onCreateEvent(String id) {
        for (ContainerEventCallback callback : eventCallbacks) {
            callback.onCreate(id);
        }
    }

    private void onDestroyEvent(String id) {
        for (ContainerEventCallback callback : eventCallbacks) {
            callback.onDestroy(id);
        }
    }

    private void onShowEvent(String id) {
        for (ContainerEventCallback callback : eventCallbacks) {
            callback.onShow(id);
        }
    }

    private void onHideEvent(String id) {
        for (ContainerEventCallback callback : eventCallbacks) {
            callback.onHide(id);
        }
    }

    private void onFailEvent(String id, ContainerCode code) {
        for (ContainerEventCallback callback : eventCallbacks) {
            callback.onFail(id, code);
        }
    }

    /**
     * A fresh default NavigationBar is returned only when the container or its config is missing;
     * a config with no navigation bar set still yields null.
     */
    public ContainerConfig.NavigationBar getNavigationBar(String id) {
        Container container = containerPool.get(id);
        if (container != null && container.getConfig() != null) {
            return container.getConfig().getNavigationBar();
        }
        return new ContainerConfig.NavigationBar();
    }

    /**
     * Unknown ids are ignored. Otherwise the bar is stored on the container and, while shown,
     * pushed to the live activity so the change appears immediately.
     */
    public void updateNavigationBar(String id,ContainerConfig.NavigationBar navigationBar) {
        Container container = containerPool.get(id);
        if (container != null) {
            container.updateNavigationBar(navigationBar);

            if(container.getContainerActivity() != null){
                container.getContainerActivity().updateNavigationBar(navigationBar);
            }
        }
    }

    public ContainerConfig.ProgressBar getProgressBar(String id) {
        Container container = containerPool.get(id);
        if (container != null && container.getConfig() != null) {
            return container.getConfig().getProgressBar();
        }
        return new ContainerConfig.ProgressBar();
    }

    public void updateProgressBar(String id, ContainerConfig.ProgressBar progressBar) {
        Container container = containerPool.get(id);
        if (container != null) {
            container.updateProgressBar(progressBar);
            if(container.getContainerActivity() != null){
                container.getContainerActivity().updateProgressBar(progressBar);
            }
        }
    }
}
