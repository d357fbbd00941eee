/*
 * Exposes container lifecycle control to JavaScript: each action is run on the UI thread and
 * forwarded to the shared ContainerManager singleton, whose result code becomes a success or error
 * reply. The "container_id" preference read in initialize decides the mode. Without it, the page
 * drives containers by explicit ids. With it, the page belongs to one container whose id replaces
 * the id argument and filters events. An inner listener is registered with the manager in
 * initialize and removed in onDestroy, and it relays lifecycle events to the JavaScript listeners
 * added through "addEventListener".
 */
package com.zalrevio.plugin;

import android.text.TextUtils;
import android.util.Log;

import com.zalrevio.container.ContainerAnimation;
import com.zalrevio.container.ContainerCode;
import com.zalrevio.container.ContainerConfig;
import com.zalrevio.container.ContainerEventCallback;
import com.zalrevio.container.ContainerInfo;
import com.zalrevio.container.ContainerManager;
import com.zalrevio.container.ContainerUtils;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.GsonInit;
import com.zalrevio.core.utils.StrUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContainerPlugin extends BaseCordovaPlugin {

    /**
     * Null or empty means the page is not inside a container; it is assigned only in initialize.
     */
    private String containerId;
    private final ContainerManager containerManager = ContainerManager.getInstance();
    /**
     * One listener per plugin instance, so it has to be removed in onDestroy or the singleton
     * manager would keep calling into a destroyed plugin.
     */
    private final ContainerEventCallbackImpl containerEventCallback = new ContainerEventCallbackImpl();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        containerId = webView.getPreferences().getString("container_id", null);
        containerManager.addEventCallback(containerEventCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        containerManager.removeEventCallback(containerEventCallback);
    }

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callbackWrapper) throws JSONException {

        // Every action is posted to the UI thread and the method returns true at once. The reply
        // comes later from the chosen handler, or as a stack-trace error if the handler throws.
        cordova.getActivity().runOnUiThread(() -> {
            try {
                switch (action) {
                    case "ready":
                        ready(callbackWrapper);
                        break;
                    case "create":
                        create(args, callbackWrapper);
                        break;
                    case "destroy":
                        destroy(args, callbackWrapper);
                        break;
                    case "show":
                        show(args, callbackWrapper);
                        break;
                    case "hide":
                        hide(args, callbackWrapper);
                        break;
                    case "getInfo":
                        getInfo(args, callbackWrapper);
                        break;
                    case "addEventListener":
                        // The wrapper is kept and answered for each later event; registering twice
                        // sends each event twice.
                        containerEventCallback.addCordovaCallback(callbackWrapper);
                        break;
                }
            } catch (Exception e) {
                callbackWrapper.defError(Log.getStackTraceString(e));
            }
        });

        return true;
    }

    /**
     * 检查容器环境
     * containerId非空时返回false
     * 无containerId时，根据Activity来判断是否为容器环境
     */
    private void ready(CallbackWrapper callbackWrapper){
        if(TextUtils.isEmpty(containerId)){
            if(cordova.getActivity() instanceof DaemonActivity){
                callbackWrapper.success(true);
            }else {
                callbackWrapper.error("非容器环境");
            }
        }else {
            callbackWrapper.success(false);
        }
    }

    /**
     * 创建并显示容器
     * @param args  [:=>id, :=>path, :=>ContainerConfig]
     */
    private void create(JSONArray args, CallbackWrapper callbackWrapper){
        // optString yields "" for a missing argument, so an absent id or path falls into the
        // emptiness checks below.
        String id = args.optString(0);
        String path = args.optString(1);
        JSONObject config = args.optJSONObject(2);

        if (StrUtils.isEmpty(id)) {
            callbackWrapper.paramsError("id不能为空");
            return;
        }
        if (StrUtils.isEmpty(path)) {
            callbackWrapper.paramsError("path不能为空");
            return;
        }

        // An empty result from transformPath means the local page could not be resolved, and this
        // is reported separately from a missing path.
        path = ContainerUtils.transformPath(cordova.getContext(), path);
        if (StrUtils.isEmpty(path)) {
            callbackWrapper.paramsError("本地页面不存在");
            return;
        }

        ContainerConfig containerConfig = null;
        // Without a config object the default ContainerConfig is used; otherwise GsonInit maps the
        // JSON onto it.
        if (config == null) {
            containerConfig = new ContainerConfig();
        } else {
            containerConfig = GsonInit.fromJson(config, ContainerConfig.class);
        }

        // create answers synchronously with a code, whereas destroy, show and hide report through
        // a callback.
        ContainerCode code = containerManager.create(cordova.getActivity(), id, path, containerConfig);
        if (code == ContainerCode.OK) {
            callbackWrapper.success();
        } else {
            callbackWrapper.error(code.code(), code.description());
        }
    }

    /**
     * 销毁容器
     * @param args  [:=>containerId]
     */
    private void destroy(JSONArray args, CallbackWrapper callbackWrapper){
        // The first argument wins; the preference id is used only when no argument is passed.
        String id = args.optString(0, containerId);
        if (StrUtils.isEmpty(id)) {
            callbackWrapper.paramsError("id不能为空");
            return;
        }

        containerManager.destroy(id, code -> {
            if (code == ContainerCode.OK) {
                callbackWrapper.success();
            } else {
                callbackWrapper.error(code.code(), code.description());
            }
        });
    }

    /**
     * 打开容器
     * args: [:=>id, :=>animation, :=>path]
     * 已有containerId时省略id
     */
    private void show(JSONArray args, CallbackWrapper callbackWrapper){
        String id, animation, path;
        // Argument positions shift with the mode. With containerId "c1" and args [A, P], the id is
        // "c1", the animation A and the path P. Without a containerId, the same args would make A
        // the id.
        if (containerId == null) {
            id = args.optString(0);
            animation = args.optString(1);
            path = args.optString(2);
        } else {
            id = containerId;
            animation = args.optString(0);
            path = args.optString(1);
        }

        if (StrUtils.isEmpty(id)) {
            callbackWrapper.paramsError("id不能为空");
            return;
        }

        ContainerAnimation.Show showAnimation = null;
        // An unknown or empty animation name makes valueOf throw, so null is passed to the manager
        // instead.
        try {
            showAnimation = ContainerAnimation.Show.valueOf(animation);
        } catch (IllegalArgumentException ignore) {
        }

        // The path is optional here and is handed on exactly as transformPath returns it.
        path = ContainerUtils.transformPath(cordova.getContext(), path);
        containerManager.show(cordova.getActivity(), id, showAnimation, path, code -> {
            if (code == ContainerCode.OK) {
                callbackWrapper.success();
            } else {
                callbackWrapper.error(code.code(), code.description());
            }
        });
    }

    /**
     * 关闭容器
     * args: [:=>id, :=>animation]
     * 已有containerId时省略id
     */
    private void hide(JSONArray args, CallbackWrapper callbackWrapper){
        String id, animation;
        // Same positional shift as show, without the path argument.
        if(containerId == null){
            id = args.optString(0);
            animation = args.optString(1);
        }else {
            id = containerId;
            animation = args.optString(0);
        }

        if (StrUtils.isEmpty(id)) {
            callbackWrapper.paramsError("id不能为空");
            return;
        }

        ContainerAnimation.Hide hideAnimation = null;
        try {
            hideAnimation = ContainerAnimation.Hide.valueOf(animation);
        } catch (IllegalArgumentException ignore) {
        }

        containerManager.hide(id, hideAnimation, code -> {
            if (code == ContainerCode.OK) {
                callbackWrapper.success();
            } else {
                callbackWrapper.error(code.code(), code.description());
            }
        });
    }

    /**
     * 获取容器信息
     * args: [:=>[id]]
     */
    private void getInfo(JSONArray args, CallbackWrapper callbackWrapper){
        // Host mode takes an optional array of ids; when it is absent, null is passed to the
        // manager, and the resulting list is returned as a JSON array string.
        if(containerId == null){
            JSONArray ids = args.optJSONArray(0);
            List<String> idList = null;
            if (ids != null) {
                idList = GsonInit.toList(ids, String.class);
            }
            List<ContainerInfo> infos = containerManager.getInfo(idList);
            callbackWrapper.success(GsonInit.toJson(infos));
        }else {
            // Container mode queries only this page's own container and returns the single entry
            // as an object, or an error when the list comes back empty.
            List<ContainerInfo> info = containerManager.getInfo(Collections.singletonList(containerId));
            if(info.isEmpty()){
                callbackWrapper.defError("未获取到容器信息");
            }else {
                callbackWrapper.success(GsonInit.toJson(info.get(0)));
            }
        }
    }

    /**
     * Relays manager events to the JavaScript listeners as a number code followed by the container
     * id: 0 create, 1 destroy, 2 show, 3 hide, -1 fail.
     */
    private class ContainerEventCallbackImpl implements ContainerEventCallback {
        private final List<CallbackWrapper> cordovaCallbacks = new ArrayList<>();

        public void addCordovaCallback(CallbackWrapper wrapper) {
            cordovaCallbacks.add(wrapper);
        }

        @Override
        public void onCreate(String id) {
            // With no containerId the events of every container pass; otherwise only those of this
            // page's own container do.
            if (containerId == null || containerId.equals(id)) {
                for (CallbackWrapper wrapper : cordovaCallbacks) {
                    // keep(true) is set on each delivery so that the same listener can be answered
                    // again on the next event.
                    wrapper.keep(true).success(0, id);
                }
            }
        }

        @Override
        public void onDestroy(String id) {
            if (containerId == null || containerId.equals(id)) {
                for (CallbackWrapper wrapper : cordovaCallbacks) {
                    wrapper.keep(true).success(1, id);
                }
            }
        }

        @Override
        public void onShow(String id) {
            if (containerId == null || containerId.equals(id)) {
                for (CallbackWrapper wrapper : cordovaCallbacks) {
                    wrapper.keep(true).success(2, id);
                }
            }
        }

        @Override
        public void onHide(String id) {
            if (containerId == null || containerId.equals(id)) {
                for (CallbackWrapper wrapper : cordovaCallbacks) {
                    wrapper.keep(true).success(3, id);
                }
            }
        }

        @Override
        public void onFail(String id, ContainerCode code) {
            // Failures also carry an error object built from the code and its description.
            JSONObject error = CallbackWrapper.errorJSON(code.code(), code.description());
            // Host mode sends the id before the error; container mode leaves it out, since only
            // its own id can reach that branch.
            if(containerId == null){
                for (CallbackWrapper wrapper : cordovaCallbacks) {
                    wrapper.keep(true).success(-1, id, error);
                }
            }else if(containerId.equals(id)){
                for (CallbackWrapper wrapper : cordovaCallbacks) {
                    wrapper.keep(true).success(-1, error);
                }
            }
        }
    }
}
