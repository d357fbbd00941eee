package com.zalrevio.testing;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A CallbackContext that records what a page would receive from a plugin.
 */
public class RecordingCallback extends CallbackContext {

    public final List<PluginResult> results = new ArrayList<>();

    public RecordingCallback() {
        super("test-callback", null);
    }

    @Override
    public synchronized void sendPluginResult(PluginResult pluginResult) {
        results.add(pluginResult);
    }

    public synchronized PluginResult last() {
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    public String lastMessage() {
        PluginResult result = last();
        return result == null ? null : result.getMessage();
    }

    public int lastStatus() {
        PluginResult result = last();
        return result == null ? -1 : result.getStatus();
    }

    /**
     * Waits up to ms for at least n results, running the main looper meanwhile; true when they came.
     */
    public boolean await(int n, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            synchronized (this) {
                if (results.size() >= n) {
                    return true;
                }
            }
            Thread.sleep(20);
        }
        return false;
    }
}
