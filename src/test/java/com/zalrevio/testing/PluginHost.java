package com.zalrevio.testing;

import android.app.Activity;

import com.zalrevio.core.activity.DaemonActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts the app's host as Android would and reaches its plugins the way the page's JavaScript does.
 */
public class PluginHost {

    public static ActivityController<DaemonActivity> start() {
        return Robolectric.buildActivity(DaemonActivity.class).setup();
    }

    @SuppressWarnings("unchecked")
    public static <T extends CordovaPlugin> T plugin(Activity activity, String service) {
        try {
            Field field = CordovaActivity.class.getDeclaredField("appView");
            field.setAccessible(true);
            org.apache.cordova.CordovaWebView appView = (org.apache.cordova.CordovaWebView) field.get(activity);
            return (T) appView.getPluginManager().getPlugin(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs action on the plugin with the given arguments, as the page's exec does; returns the recorded callback.
     */
    public static RecordingCallback exec(CordovaPlugin plugin, String action, Object... args) throws JSONException {
        RecordingCallback callback = new RecordingCallback();
        JSONArray array = new JSONArray();
        for (Object arg : args) {
            array.put(arg);
        }
        plugin.execute(action, array, callback);
        return callback;
    }
}
