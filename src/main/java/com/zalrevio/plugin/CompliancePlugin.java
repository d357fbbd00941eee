/*
 * Answers the JavaScript "checkSignature" action by comparing the app's current signature, read
 * through ComplianceUtils, with an expected value kept in a string resource. It resolves true on a
 * match and false otherwise, and any exception comes back as an error carrying the stack trace.
 */
package com.zalrevio.plugin;

import android.content.Context;
import android.util.Log;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.ResFinder;
import com.zalrevio.plugin.compliance.ComplianceUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class CompliancePlugin extends BaseCordovaPlugin {

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callbackWrapper) throws JSONException {
        switch (action) {
            case "checkSignature":
                checkSignature(callbackWrapper);
                break;
        }

        return true;
    }

    /**
     * 检查应用签名
     * @param wrapper 回调
     */
    private void checkSignature(CallbackWrapper wrapper){
        Context context = cordova.getContext().getApplicationContext();

        // The lookup runs on Cordova's thread pool, so the action returns before the result is
        // known and the callback is answered later from a pool thread.
        cordova.getThreadPool().submit(() -> {
            try {
                String signature = ComplianceUtils.getSignature(context);
                String realSignature = ResFinder.string(context, "SIGNATURE_SHA1");
                // Letter case is ignored, so "AB" and "ab" count as equal.
                if(signature.equalsIgnoreCase(realSignature)){
                    wrapper.success(true);
                }else
                    wrapper.success(false);
            }catch (Exception e){
                wrapper.defError(Log.getStackTraceString(e));
            }
        });
    }
}
