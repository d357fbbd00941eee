/*
 * Builds error-detail JSON objects with a code, message, timestamp and function name, plus an
 * optional nested extra object.
 */
package com.zalrevio.superapplib.plugin.utils;

import org.json.JSONObject;

public class PluginExceptionUtil {

    public static void pluginVoiceException(int code, String message, String function) {
    }

    public static void  pluginPhotoException(int code, String message) {
    }



    private static JSONObject buildDetailMessage(int code, String message, String timestamp, String function, JSONObject extra) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            jsonObject.put("timestamp", timestamp);
            jsonObject.put("function", function);
            // The "extra" key is added only when extra is non-null. A failed put is printed, and
            // the partly filled object is returned.
            if(extra != null)
                jsonObject.put("extra", extra);

        }catch (Throwable e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
