package com.zalrevio.testing;

import android.app.Activity;

import androidx.core.content.FileProvider;

import com.zalrevio.core.activity.DaemonActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Starts the app's host as Android would and reaches its plugins the way the page's JavaScript does.
 */
public class PluginHost {

    public static ActivityController<DaemonActivity> start() {
        resetFileProvider();
        return Robolectric.buildActivity(DaemonActivity.class).setup();
    }

    /**
     * FileProvider keeps the roots of the first test's data folder in a static cache; each test has a folder of its own.
     */
    public static void resetFileProvider() {
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
