/*
 * Builds {code, message} JSON payloads, optionally with a data field, and delivers them to
 * JavaScript. Delivery goes either through a Cordova CallbackContext or through a CallbackWrapper.
 * sendCallBack decides between a kept-alive result, success() and error().
 */
package com.zalrevio.superapplib.plugin.utils;

import com.zalrevio.core.base.CallbackWrapper;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginUtils {

    /**
     * A private constructor, because only the static helpers are meant to be used.
     */
    private PluginUtils() {
    }

    public static JSONObject jsonObectWithCodeAndMessage(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
        } catch (JSONException e) {
            // The exception is printed and swallowed, and the object is returned with whatever
            // keys were already set.
            e.printStackTrace();
        }
        return json;
    }


    public static JSONObject jsonObectWithCodeAndMessageAndDataArr(int code, String message, Object data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("message", message);
            // With org.json on Android, a null data removes the mapping, so the payload then has
            // no "data" key.
            json.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * 判断JsonArray是否为空
     */
    public static boolean isJsonArrayEmpty(JSONArray array) {
        return  (array == null || array.length() == 0);
    }

    /**
     * Nothing is sent if the context or the JSON is null. The keep flag takes priority over
     * status. When the flag is false, only OK goes to success() and only ERROR goes to error();
     * any other status is dropped without a send.
     */
    public static void sendCallBack(CallbackContext callbackContext, PluginResult.Status status, JSONObject jsonObect, boolean isKeepCallback) {
        if (callbackContext != null && jsonObect != null) {
            if (isKeepCallback) {
                PluginUtils.sendKeepCallBackPluginResult(callbackContext, status, jsonObect);
            } else if (PluginResult.Status.OK == status) {
                callbackContext.success(jsonObect);
            } else if (PluginResult.Status.ERROR == status) {
                callbackContext.error(jsonObect);
            }
        }
    }

    public static void sendKeepCallBackPluginResult(CallbackContext callbackContext, PluginResult.Status status, JSONObject jsonOb) {
        PluginResult pluginResult = new PluginResult(status, jsonOb);
        // Keeping the callback leaves the JavaScript callback registered, so later results can
        // still reach it.
        pluginResult.setKeepCallback(true);
        callbackContext.sendPluginResult(pluginResult);
    }

    /**
     * Reports the fixed payload {code: 0, message: "success"}. A null wrapper is ignored.
     */
    public static void success(CallbackWrapper callbackWrapper) {
        if(callbackWrapper != null)
            callbackWrapper.success(jsonObectWithCodeAndMessage(0,"success"));
    }

    public static void success(CallbackWrapper callbackWrapper, int code, String msg, Object data) {
        if(callbackWrapper != null)
            callbackWrapper.success(jsonObectWithCodeAndMessageAndDataArr(code,msg,data));
    }



    public static void error(CallbackWrapper callbackWrapper, int code, String msg) {
        if(callbackWrapper != null)
            callbackWrapper.error(jsonObectWithCodeAndMessage(code,msg));
    }
}
