/*
 * Answers every action of this plugin with error code -1 and "not support", returning true so the
 * call counts as handled.
 */
package com.zalrevio.superapplib.plugin;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.superapplib.plugin.utils.PluginUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class NotSupport extends BaseCordovaPlugin {

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException {
        PluginUtils.error(callback, -1, "not support");
        return true;
    }
}
