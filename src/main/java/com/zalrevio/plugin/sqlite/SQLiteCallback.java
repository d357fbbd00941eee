/*
 * Adapts SQLitePlugin results to a CallbackWrapper, forwarding each answer unchanged.
 */
package com.zalrevio.plugin.sqlite;

import com.zalrevio.core.base.CallbackWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers one SQLitePlugin call through its CallbackWrapper.
 */
public class SQLiteCallback {

    private final CallbackWrapper wrapper;

    public SQLiteCallback(CallbackWrapper wrapper) {
        this.wrapper = wrapper;
    }

    public void success() {
        wrapper.success();
    }

    public void success(JSONObject result) {
        wrapper.success(result);
    }

    public void success(JSONArray results) {
        wrapper.success(results);
    }

    public void paramsError(String message) {
        wrapper.paramsError(message);
    }

    public void defError(Exception e) {
        // Sends the exception's toString, its class name followed by its message, so the error
        // text names the type of failure.
        wrapper.defError(e.toString());
    }
}
