/*
 * Checks the getCurrentPosition action of GaodeMapLocationPlugin against Robolectric's
 * LocationManager. Calls made before a fix wait together, and each gets the one fix once it
 * arrives. A refused permission request, or both providers switched off, answers an error instead.
 * setUp starts a fresh host and takes the plugin and the location service from it.
 */
package com.zalrevio.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GaodeMapLocationPluginTest {
    private DaemonActivity activity;
    private CordovaPlugin plugin;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        activity = PluginHost.start().get();
        plugin = PluginHost.plugin(activity, "GaodeMapLocationPlugin");
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    @Test
    public void getCurrentPositionAnswersEveryWaitingCallWithTheFix() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Only GPS is switched on, so the fix must come from it.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both calls are made before any fix exists, so both are left waiting.
        RecordingCallback first = PluginHost.exec(plugin, "getCurrentPosition");
        RecordingCallback second = PluginHost.exec(plugin, "getCurrentPosition");

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        // One simulated fix answers both waiting calls.
        shadowOf(locationManager).simulateLocation(fix);
        // The fix reaches the plugin's listener through the main looper, so the looper must be
        // idled before the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        for (RecordingCallback callback : new RecordingCallback[]{first, second}) {
            // Exactly one result per call, so no call is answered twice.
            assertEquals(1, callback.results.size());
            JSONObject data = new JSONObject(callback.lastMessage());
            assertEquals(22.54, data.getDouble("latitude"), 1e-9);
            assertEquals(114.06, data.getDouble("longitude"), 1e-9);
            assertEquals("gps", data.getString("provider"));
        }
    }

    @Test
    public void refusedPermissionOrNoProviderAnswersAnError() throws Exception {
        // No permission is granted yet, so the call asks for it instead of answering.
        RecordingCallback refused = PluginHost.exec(plugin, "getCurrentPosition");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Denying both requested permissions answers the waiting call with an error.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(PluginResult.Status.ERROR.ordinal(), refused.lastStatus());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With permission but no enabled provider, the call fails at once with the message checked
        // below.
        RecordingCallback off = PluginHost.exec(plugin, "getCurrentPosition");
        assertEquals(PluginResult.Status.ERROR.ordinal(), off.lastStatus());
        assertEquals("location service is off", new JSONObject(off.lastMessage()).getString("message"));
        // getLastPosition is not an action of this plugin, so execute returns false.
        assertTrue(!plugin.execute("getLastPosition", new org.json.JSONArray(), new RecordingCallback()));
    }
}
