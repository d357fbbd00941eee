package com.zalrevio.core.base;

import com.zalrevio.superapplib.plugin.utils.PluginUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps a Cordova CallbackContext. keep(true) keeps the JS callback open for the next message
 * only. The coded form success(code, values...) sends a JSON array whose first item is the code.
 */
public class CallbackWrapper {

    public static final int DEF_ERROR = -1;
    public static final int PARAMS_ERROR = 1001;

    public CallbackContext callbackContext;

    private boolean keepCallback;

    public CallbackWrapper(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public CallbackWrapper keep(boolean keepCallback) {
        this.keepCallback = keepCallback;
        return this;
    }

    /** A result that keeps the callback itself (ShakeHelper's) stays kept. */
    public void sendPluginResult(PluginResult result) {
        if (keepCallback) {
            result.setKeepCallback(true);
        }
        keepCallback = false;
        callbackContext.sendPluginResult(result);
    }

    public void success() {
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(boolean value) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
    }

    public void success(String value) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
    }

    public void success(JSONObject value) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
    }

    public void success(JSONArray value) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, value));
    }

    /**
     * Coded message: the page receives [code, data...].
     */
    public void success(int code, Object... data) {
        JSONArray array = new JSONArray();
        array.put(code);
        if (data != null) {
            for (Object item : data) {
                array.put(item == null ? JSONObject.NULL : item);
            }
        }
        success(array);
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(JSONObject value) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, value));
    }

    public void error(int code, String message) {
        error(errorJSON(code, message));
    }

    public void defError(String message) {
        error(DEF_ERROR, message);
    }

    public void paramsError(String message) {
        error(PARAMS_ERROR, message);
    }

    public static JSONObject errorJSON(int code, String message) {
        return PluginUtils.jsonObectWithCodeAndMessage(code, message);
    }
}
