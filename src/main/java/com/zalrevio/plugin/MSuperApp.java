/*
 * Bridges host-app services for the web layer: storing and clearing the signed-in user's
 * identifiers in SpfUtil, opening pages in WebViewActivity, launching the feedback screen, setting
 * upload settings on FileUploadUtil and closing the activity. open keeps its callback in a field
 * so the same JavaScript callback receives an onOpen event at launch and an onClose event when
 * onActivityResult sees the matching request code. remapUri redirects script and page requests
 * from the web view to a bundled asset or to local files. logout blanks the same six preference
 * keys that setUserInfo writes.
 */
package com.zalrevio.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.StrUtils;
import com.zalrevio.superapplib.common.aes.MysoftAesCrypt;
import com.zalrevio.superapplib.feedback.FeedbackActivity;
import com.zalrevio.superapplib.utils.FileUploadUtil;
import com.zalrevio.superapplib.utils.SchemeUtil;
import com.zalrevio.superapplib.utils.SpfUtil;
import com.zalrevio.superapplib.webview.OpenOptions;
import com.zalrevio.superapplib.webview.WebViewActivity;

import java.io.File;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSuperApp extends BaseCordovaPlugin {

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // agent_id is blanked on every initialization, so no value stored before this plugin
        // starts survives it.
        SpfUtil.setValue("agent_id", "");
    }

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException {
        switch (action) {
            case "exit":
                exit(callback);
                return true;
            case "open":
                open(args, callback);
                return true;
            case "setUserInfo":
                setUserInfo(args, callback);
                return true;
            case "logout":
                logout(callback);
                return true;
            case "feedback":
                feedback(args, callback);
                return true;
            case "setOSSInfo":
                setOSSInfo(args, callback);
                return true;
            default:
                break;
        }
        // Unmatched actions fall through to false, the Cordova signal for an unknown action.
        return false;
    }

    private void logout(CallbackWrapper callback) {
        // Passing null skips the completion callback; flush then writes the cleared cookie store
        // to storage.
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // These are the keys setUserInfo writes; they are overwritten with empty strings rather
        // than removed.
        SpfUtil.setValue("wzs_user_id", "");
        SpfUtil.setValue("tenant_id", "");
        SpfUtil.setValue("user_id", "");
        SpfUtil.setValue("tenant_code", "");
        SpfUtil.setValue("name", "");
        SpfUtil.setValue("erp_user_code", "");
        callback.success();
    }

    private void setUserInfo(JSONArray args, CallbackWrapper callback) {
        JSONObject options = args.optJSONObject(0);
        if (options == null) {
            callback.defError("参数错误");
            return;
        }
        try {
            // unionId and tenantId use optString and may come back empty, while getString makes
            // id, tenantCode, realname and userCode mandatory: a missing one throws, is caught
            // below and answers with a parameter error before anything is stored.
            String unionid = options.optString("unionId");
            String tenantId = options.optString("tenantId");
            String userId = options.getString("id");
            String tenantCode = options.getString("tenantCode");
            String realname = options.getString("realname");
            String userCode = options.getString("userCode");
            // With no tenantId, the first tenantList entry supplies it, e.g.
            // [{tenantId:"t1"},{tenantId:"t2"}] stores "t1"; an absent or empty list leaves the
            // empty string to be stored.
            if (TextUtils.isEmpty(tenantId)) {
                JSONArray tenantList = options.optJSONArray("tenantList");
                if (tenantList != null && tenantList.length() > 0) {
                    JSONObject jsonObject = tenantList.optJSONObject(0);
                    if (jsonObject != null) {
                        tenantId = jsonObject.optString("tenantId");
                    }
                }
            }
            SpfUtil.setValue("wzs_user_id", unionid);
            SpfUtil.setValue("tenant_id", tenantId);
            SpfUtil.setValue("user_id", userId);
            SpfUtil.setValue("tenant_code", tenantCode);
            SpfUtil.setValue("name", realname);
            SpfUtil.setValue("erp_user_code", userCode);
            callback.success();
        } catch (Exception e) {
            callback.defError("参数错误");
        }
    }

    private void exit(CallbackWrapper callback) {
        // finish is posted to the UI thread and success is sent straight away, without waiting for
        // the activity to close.
        runOnUiThread(() -> activity.finish());
        callback.success();
    }

    private void open(JSONArray args, CallbackWrapper callback) {
        JSONObject options = args.optJSONObject(0);
        if(options == null){
            // open reports its failures through success with status 1 and an error JSON payload,
            // keeping status 0 for onOpen and 2 for onClose.
            callback.success(1, CallbackWrapper.errorJSON(CallbackWrapper.PARAMS_ERROR, "content不能为空"));
            return;
        }
        // url takes precedence; path is read only when url is missing or empty.
        String path = options.optString("url", "");
        if (TextUtils.isEmpty(path)) {
            path = options.optString("path", "");
        }
        if (StrUtils.isEmpty(path)) {
            callback.success(1, CallbackWrapper.errorJSON(CallbackWrapper.PARAMS_ERROR, "path不能为空"));
            return;
        }
        String appId = options.optString("appId", "");
        String title = options.optString("title");
        boolean showTitleBar = options.optBoolean("showTitleBar", true);
        boolean showStatusBar = options.optBoolean("showStatusBar", false);
        boolean enableShare = options.optBoolean("enableShare", false);
        JSONArray removeArray = options.optJSONArray("queryNamesToRemove");

        // These appId values are refused before any scheme handling or page launch.
        if ("20005".equalsIgnoreCase(appId)) {
            callback.success(1, CallbackWrapper.errorJSON(CallbackWrapper.PARAMS_ERROR, "日程管理已去除"));
            return;
        }
        if ("20007".equalsIgnoreCase(appId)) {
            callback.success(1, CallbackWrapper.errorJSON(CallbackWrapper.PARAMS_ERROR, "报告相关已去除"));
            return;
        }

        if ("-20006".equalsIgnoreCase(appId)) {
            callback.success(1, CallbackWrapper.errorJSON(CallbackWrapper.PARAMS_ERROR, "引导页模块已去除"));
            return;
        }

        // When SchemeUtil.execAction returns true for the path, no web page is opened and the
        // caller gets a status-1 error.
        boolean actionExists = SchemeUtil.execAction(activity, path);
        if (actionExists) {
            callback.success(1, CallbackWrapper.errorJSON(CallbackWrapper.PARAMS_ERROR, "日程、报告相关模块已经不支持了"));
            return;
        }

        // sdkType becomes 0 only for paths starting with http (https included); combined with the
        // check below, only http paths or non-http paths without an appId reach WebViewActivity.
        int sdkType = 1;
        if (!TextUtils.isEmpty(path) && path.startsWith("http")) {
            sdkType = 0;
        }

        if (!TextUtils.isEmpty(appId) && sdkType != 0) {
            callback.success(1, CallbackWrapper.errorJSON(CallbackWrapper.PARAMS_ERROR, "日程、报告相关模块已经不支持了"));
            return;
        }

        OpenOptions openOptions = new OpenOptions();
        openOptions.setAppId(appId);
        openOptions.setPath(path);
        openOptions.setTitle(title);
        openOptions.setShowTitleBar(showTitleBar);
        openOptions.setShowStatusBar(showStatusBar);
        openOptions.setEnableShare(enableShare);
        // Each queryNamesToRemove entry is copied with optString, so a number becomes its string
        // form and a null becomes an empty string.
        if (removeArray != null && removeArray.length() > 0) {
            String[] remove = new String[removeArray.length()];
            for (int i = 0; i < removeArray.length(); i++) {
                remove[i] = removeArray.optString(i);
            }
            openOptions.setQueryNamesToRemove(remove);
        }
        // The field is overwritten on every open, so only the latest open's callback receives
        // onClose.
        openCallback = callback;
        // Marked keep(true) here and keep(false) in onActivityResult, pairing this onOpen event
        // with a later onClose on the same callback.
        openCallback.keep(true).success(0, "onOpen");
        Intent intent = new Intent(cordova.getContext(), WebViewActivity.class);
        intent.putExtra("extra_options", openOptions);
        // Registering this plugin as the result receiver routes the WebViewActivity result back to
        // onActivityResult with RQ_OPEN.
        cordova.startActivityForResult(this, intent, RQ_OPEN);
    }

    private static final int RQ_OPEN = 1;
    private CallbackWrapper openCallback;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // onClose is sent whatever the result code, cancellation included, as long as the request
        // code is RQ_OPEN.
        if (requestCode == RQ_OPEN && openCallback != null) {
            openCallback.keep(false).success(2, "onClose");
        }
    }

    @Override
    public Uri remapUri(Uri uri) {
        String path = uri.getPath();
        if (TextUtils.isEmpty(path)) {
            return super.remapUri(uri);
        }

        // Any path containing yzs.js, in any folder, is served from the bundled yzs_bridge.js
        // asset.
        if (path.contains("yzs.js")) {
            return Uri.parse("file:///android_asset/yzs_bridge.js");
        }

        // Each branch picks a local file, e.g. "/www/plugins/a/b.js" becomes <www
        // dir>/plugins/a/b.js and "/app_web/data/x.html" becomes "/data/x.html"; the file is used
        // only if it exists and is a regular file, otherwise the default mapping applies.
        File file = null;
        String dir = FileManager.getWwwDir(cordova.getContext());
        if (path.contains("cordova.js")) {
            file = new File(dir, "cordova.js");
        } else if (path.contains("cordova_plugins.js")) {
            file = new File(dir, "cordova_plugins.js");
        } else if (path.contains("/plugins/")) {
            file = new File(dir, path.substring(path.indexOf("plugins/")));
        } else if (path.startsWith("/app_web")) {
            file = new File(path.replaceFirst("/app_web", ""));
        }

        if (file != null && file.exists() && file.isFile()) {
            return Uri.fromFile(file);
        }

        return super.remapUri(uri);
    }

    private void feedback(final JSONArray args, final CallbackWrapper callback) {
        JSONObject params = args.optJSONObject(0);
        if (params == null) {
            callback.paramsError("options不能为空");
            return;
        }

        // Either moduleName or moduleList must be given; when both are, moduleName decides which
        // screen starts below.
        String moduleName = params.optString("moduleName");
        JSONObject moduleObj = params.optJSONObject("moduleList");
        String logFilePath = params.optString("logFilePath");

        if (StrUtils.isEmpty(moduleName) && moduleObj == null) {
            callback.paramsError("module不能为空");
            return;
        }

        // Only a log file that exists is size-checked, against 5 * 1024 * 1024 = 5,242,880 bytes.
        File logFile = new File(FileManager.getAbsolutePath(logFilePath));
        if (logFile.exists() && logFile.length() > 5 * 1024 * 1024) {
            callback.paramsError("不允许提交超过5M大小的文件");
            return;
        }

        if (!TextUtils.isEmpty(moduleName)) {
            FeedbackActivity.start(activity, moduleName, logFile.getAbsolutePath());
        } else {
            // The moduleList form starts the feedback screen without the log file.
            FeedbackActivity.start(activity, moduleObj);
        }
        callback.success();
    }

    private void setOSSInfo(JSONArray args, CallbackWrapper callback) {
        JSONObject options = args.optJSONObject(0);
        if (options == null) {
            callback.defError("参数错误");
            return;
        }
        try {
            // All four keys are required; the key id and secret arrive encrypted and are decrypted
            // with MysoftAesCrypt before being stored in FileUploadUtil's static fields.
            FileUploadUtil.OSS_ACCESS_URI = options.getString("oss_access_url");
            FileUploadUtil.OSS_BUCKET = options.getString("oss_bucket");
            FileUploadUtil.OSS_ACCESS_KEY_ID = MysoftAesCrypt.decrypt(options.getString("oss_access_key_id"));
            FileUploadUtil.OSS_ACCESS_KEY_SECRET = MysoftAesCrypt.decrypt(options.getString("oss_access_key_secret"));
            String host = options.optString("oss_host");
            if (!TextUtils.isEmpty(host)) {
                if (host.startsWith("http")) {
                    FileUploadUtil.OSS_HOST = host;
                } else {
                    FileUploadUtil.OSS_HOST = "https://" + host;
                }
            }
            callback.success();
        } catch (Exception e) {
            callback.defError("参数错误");
        }
    }
}
