/*
 * Checks how CallbackWrapper turns coded results and errors into Cordova results for the page.
 */
package com.zalrevio.core.base;

import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CallbackWrapperTest {

    @Test
    public void codedMessagesReachThePageAsArraysWhoseFirstItemIsTheCode() throws Exception {
        RecordingCallback page = new RecordingCallback();
        CallbackWrapper wrapper = new CallbackWrapper(page);

        // The values follow the code in order: the JSON object, then 5L written as 5, then null
        // written as JSON null.
        wrapper.keep(true).success(2, new JSONObject().put("id", "a"), 5L, null);
        assertEquals("[2,{\"id\":\"a\"},5,null]", page.lastMessage());
        assertTrue(page.last().getKeepCallback());

        // A single int is a coded message too, and keep holds for one message only.
        wrapper.success(4);
        assertEquals("[4]", page.lastMessage());
        assertFalse(page.last().getKeepCallback());

        // paramsError answers an error result with code 1001, and defError answers one with code
        // -1.
        wrapper.paramsError("path不能为空");
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.lastStatus());
        assertEquals(1001, new JSONObject(page.lastMessage()).getInt("code"));
        wrapper.defError("boom");
        assertEquals(-1, new JSONObject(page.lastMessage()).getInt("code"));
    }
}
