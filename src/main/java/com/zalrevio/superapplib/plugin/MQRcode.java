/*
 * Bridges web calls to a QR scanner. The "scan" action checks scanMode, requests the camera
 * permission and, once it is granted, starts QRCodeActivity through Cordova so the result comes
 * back to onActivityResult. The callback and the mode are held in fields between those two steps.
 * The "handle" action skips scanning and passes the given text straight to QRCodeUtil.handle.
 * Errors use code -1 for bad parameters and -2 for a refused camera.
 */
package com.zalrevio.superapplib.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.libqrcode.QRCodeActivity;
import com.zalrevio.libqrcode.bean.QRCodeConfig;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.plugin.utils.PluginUtils;
import com.zalrevio.superapplib.utils.PermissionUtil;
import com.zalrevio.superapplib.utils.QRCodeUtil;
import com.zalrevio.superapplib.utils.StringUtils;

import org.apache.cordova.CordovaInterface;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQRcode extends BaseCordovaPlugin {

    /**
     * Callback of the latest scan call, read later by onActivityResult; each new scan call
     * replaces it.
     */
    private CallbackWrapper scanCallback;
    /**
     * A value of 0 means the scanned text is also passed to QRCodeUtil.handle, and 1 means it is
     * only returned; any other value is rejected before scanning.
     */
    private int scanMode = -1;

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) {
        if (action.equalsIgnoreCase("scan")) {
            scan(args, callback);
            return true;
        } else if (action.equalsIgnoreCase("handle")) {
            handle(args, callback);
            return true;
        }
        return false;
    }

    private void scan(JSONArray args, CallbackWrapper callbackContext) {
        scanCallback = callbackContext;
        final CordovaInterface cordovaInterface = cordova;
        JSONObject params = args.optJSONObject(0);
        if (params != null) {
            // When the first argument is not an object, scanMode keeps the value left by the
            // previous scan call, starting from -1.
            scanMode = params.optInt("scanMode", -1);
        }
        if (scanMode != 0 && scanMode != 1) {
            if (callbackContext != null) {
                callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordovaInterface.getActivity().getString(R.string.plugin_param_err)));
            }
            return;
        }
        // Starting the activity through cordovaInterface.startActivityForResult with this plugin
        // as receiver is what routes the scan result into onActivityResult below.
        requestPermission(new PermissionRequester.Callback() {
            @Override
            public void granted() {
                QRCodeConfig config = new QRCodeConfig();
                config.setNavTitle(activity.getString(R.string.super_appkit_scan));
                config.setTip(activity.getString(R.string.super_appkit_scan_tip));
                config.setFlashSwitchShow(true);
                config.setUnableScanShow(true);
                QRCodeActivity.start(activity, config, (intent, requestCode) ->
                        cordovaInterface.startActivityForResult(MQRcode.this, intent, requestCode));
            }

            @Override
            public void denied( String[] permissions) {
                onError(cordovaInterface, callbackContext);
            }

            @Override
            public void cancel(String[] permissions) {
                onError(cordovaInterface, callbackContext);
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * Denial and cancellation both end here: a camera permission tip is shown and the scan
     * callback fails with code -2.
     */
    private void onError(CordovaInterface cordovaInterface, CallbackWrapper callbackContext) {
        PermissionUtil.showPermissionTip(cordovaInterface.getActivity(), R.string.p_camera, true);
        if (callbackContext != null) {
            callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-2, cordovaInterface.getActivity().getString(R.string.scan_camera_failed)));
        }
    }

    private void handle(JSONArray args, CallbackWrapper callbackContext) {
        JSONObject params = args.optJSONObject(0);
        String content = null;
        if (params != null) {
            content = params.optString("content");
        }
        // A missing object or an empty "content" string fails with -1 before anything is handled.
        if (TextUtils.isEmpty(content)) {
            callbackContext.error(PluginUtils.jsonObectWithCodeAndMessage(-1, cordova.getActivity().getString(R.string.plugin_param_err)));
            return;
        }
        QRCodeUtil.handle(cordova.getActivity(), content);
        JSONObject result = new JSONObject();
        try {
            result.put("code", 0);
            result.put("message", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackContext.success(result);
    }

    /**
     * Only QRCodeActivity.REQUEST_CODE is handled, and the code is always 0. For example, a
     * cancelled scan yields {"code":0,"message":"","data":""}, so callers detect a cancel by the
     * empty data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == QRCodeActivity.REQUEST_CODE) {
            try {
                JSONObject result = new JSONObject();
                result.put("code", 0);
                result.put("message", "");
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String scanResult = data.getStringExtra(QRCodeActivity.EXTRA_RESULT);
                    result.put("data", StringUtils.getNoneNullString(scanResult));
                    // In mode 0 the raw text is handed to QRCodeUtil.handle after it is put in the
                    // payload; mode 1 only returns it.
                    if (scanMode == 0) {
                        QRCodeUtil.handle(cordova.getActivity(), scanResult);
                    }
                } else {
                    result.put("data", "");
                }
                if (scanCallback != null) {
                    scanCallback.success(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
