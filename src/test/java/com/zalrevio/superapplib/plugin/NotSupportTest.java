/*
 * Checks that the NotSupport plugin answers an arbitrary action, here "anything" with a single
 * argument, with ERROR status, code -1 and the message "not support".
 */
package com.zalrevio.superapplib.plugin;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class NotSupportTest {

    @Test
    public void everyActionIsRefused() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        // The action name is arbitrary; no action name is singled out by the test.
        RecordingCallback callback = PluginHost.exec(PluginHost.plugin(activity, "NotSupport"), "anything", 1);
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
        JSONObject error = new JSONObject(callback.lastMessage());
        assertEquals(-1, error.getInt("code"));
        assertEquals("not support", error.getString("message"));
    }
}
