/*
 * Runs DeviceInfo plugin actions through PluginHost and fakes the device state each one reads with
 * Robolectric shadows: secure settings, sensors, location fixes, installed packages, permission
 * answers, stored preferences and the system clock. sense pushes sensor readings, adding the
 * sensor to the manager first if it is missing, and json parses the last answer on a
 * RecordingCallback. Each test gets a fresh host activity and plugin from setUp. Some actions are
 * checked on the answer's status, others only on the code or message in its JSON body.
 */
package com.zalrevio.superapplib.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.View;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.superapplib.utils.SpfUtil;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceInfoTest {
    private DaemonActivity activity;
    private CordovaPlugin plugin;
    private SensorManager sensors;

    @Before
    public void setUp() {
        activity = PluginHost.start().get();
        plugin = PluginHost.plugin(activity, "DeviceInfo");
        // The shadow of this manager is where sense adds sensors and sends events.
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Reuses the default sensor of a type, or creates and adds one so later calls and the plugin
     * find the same sensor, then sends one event with the given values to the listeners registered
     * at that moment.
     */
    private void sense(int type, float... values) {
        Sensor sensor = sensors.getDefaultSensor(type);
        if (sensor == null) {
            sensor = ShadowSensor.newInstance(type);
            shadowOf(sensors).addSensor(sensor);
        }
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private static JSONObject json(RecordingCallback callback) throws Exception {
        return new JSONObject(callback.lastMessage());
    }

    @Test
    public void getDeviceInfoDescribesTheDeviceAndApp() throws Exception {
        // A fixed ANDROID_ID makes deviceId deterministic, so the exact expected value below
        // depends on it and on how the plugin derives the id.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        JSONObject info = json(PluginHost.exec(plugin, "getDeviceInfo"));
        assertEquals("cf95dc53f383f9a836fd749f3ef439cd", info.getString("deviceId"));
        assertEquals(activity.getPackageName(), info.getString("appId"));
        assertEquals("android", info.getString("phoneType"));
        // The resolution is "width*height" with both numbers positive and without leading zeros.
        assertTrue(info.getString("resolution").matches("[1-9]\\d*\\*[1-9]\\d*"));
        assertEquals("debug", info.getString("buildType"));
    }

    @Test
    public void getDeviceLocationAnswersTheFirstFixWithTheHeading() throws Exception {
        // Both location permissions are held, so no prompt is raised.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // These readings come before exec and add the sensors to the manager; the readings that
        // count are sent once the plugin listens.
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        sense(Sensor.TYPE_MAGNETIC_FIELD, 0, 1, 0);
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The network provider is enabled so that the fix on it is accepted.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        RecordingCallback callback = PluginHost.exec(plugin, "getDeviceLocation");
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        // With gravity along z, a field of (20, 0, -40) points the device's x axis at magnetic
        // north, so its y axis is 90 degrees west of it, an azimuth of -90 that is expected below
        // as 270.
        sense(Sensor.TYPE_MAGNETIC_FIELD, 20, 0, -40);

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf(manager).simulateLocation(fix);
        // A second fix is sent, yet only one answer is expected, so later fixes are ignored.
        shadowOf(manager).simulateLocation(fix);
        // Runs the callbacks posted to the main looper so the fix reaches the plugin.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, callback.results.size());
        JSONObject data = json(callback);
        assertEquals(31.23, data.getDouble("latitude"), 1e-9);
        assertEquals(121.47, data.getDouble("longitude"), 1e-9);
        assertEquals("network", data.getString("provider"));
        // 270 within 1 degree, from the readings sent after exec.
        assertEquals(270, data.getDouble("trueHeading"), 1);
    }

    @Test
    public void refusedLocationPermissionShowsTheTipAndAnswersAnError() throws Exception {
        // Without granted permissions, the call raises a permission request.
        RecordingCallback callback = PluginHost.exec(plugin, "getDeviceLocation");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Two DENIED entries, one per requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
        // The exact fixed message is checked.
        assertEquals("没有定位权限", json(callback).getString("message"));
        // Besides the error, a tip dialog is left on screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void installedAppsAreCheckedDescribedAndOpenedInTheStore() throws Exception {
        PackageInfo map = new PackageInfo();
        map.packageName = "com.example.map";
        map.versionName = "2.1";
        map.applicationInfo = new ApplicationInfo();
        map.applicationInfo.packageName = map.packageName;
        // The label comes from nonLocalizedLabel, so no resources are needed to answer appName.
        map.applicationInfo.nonLocalizedLabel = "Map";
        shadowOf(activity.getPackageManager()).installPackage(map);
        // One installed package and one that is not.
        JSONObject apps = new JSONObject().put("apps", new JSONArray().put("com.example.map").put("com.example.none"));

        // Only the installed package is listed.
        assertEquals("[\"com.example.map\"]", json(PluginHost.exec(plugin, "checkInstalledApps", apps)).getJSONArray("data").toString());
        JSONObject info = json(PluginHost.exec(plugin, "getAppsInfo", apps)).getJSONArray("data").getJSONObject(0);
        assertEquals("Map", info.getString("appName"));
        assertEquals("2.1", info.getString("version"));

        assertEquals(0, json(PluginHost.exec(plugin, "openAppStore", new JSONObject().put("appId", "com.example.map"))).getInt("code"));
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store intent's data is a market URI with the package as its id.
        assertEquals("market://details?id=com.example.map", store.getDataString());

        // An empty apps array is an error for both actions, with the same fixed message.
        for (String action : new String[]{"checkInstalledApps", "getAppsInfo"}) {
            RecordingCallback empty = PluginHost.exec(plugin, action, new JSONObject().put("apps", new JSONArray()));
            assertEquals(PluginResult.Status.ERROR.ordinal(), empty.lastStatus());
            assertEquals("参数错误", json(empty).getString("message"));
        }
        // An empty appId answers -1 and starts no activity.
        RecordingCallback noId = PluginHost.exec(plugin, "openAppStore", new JSONObject().put("appId", ""));
        assertEquals(-1, json(noId).getInt("code"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // handled: the bridge must not report an invalid action
        assertTrue(plugin.execute("openAppStore", new JSONArray().put(new JSONObject().put("appId", "a.b")), new RecordingCallback()));
    }

    @Test
    public void screenShotSavesTheWindowWithAndWithoutWatermark() throws Exception {
        View window = activity.getWindow().getDecorView();
        // The stored name supplies the watermark text.
        SpfUtil.setValue("name", "Zhang San");
        byte[][] images = new byte[2][];
        // i 0 takes the screenshot without a watermark, i 1 with one.
        for (int i = 0; i < 2; i++) {
            RecordingCallback callback = PluginHost.exec(plugin, "screenShot", new JSONObject().put("watermark", i == 1));
            assertTrue(callback.await(1, 5000));
            String path = CameraLauncher.localIdToPath(json(callback).getString("localId"));
            Bitmap image = BitmapFactory.decodeFile(path);
            // The image has the full size of the decor view.
            assertEquals(window.getWidth(), image.getWidth());
            assertEquals(window.getHeight(), image.getHeight());
            images[i] = Files.readAllBytes(Paths.get(path));
        }
        // The two files must differ, so the watermark changed the saved bytes.
        assertFalse(java.util.Arrays.equals(images[0], images[1]));

        // No stored user name: no watermark text, the plain screenshot is saved.
        SpfUtil.setValue("name", "");
        RecordingCallback unnamed = PluginHost.exec(plugin, "screenShot", new JSONObject().put("watermark", true));
        assertTrue(unnamed.await(1, 5000));
        Bitmap plain = BitmapFactory.decodeFile(CameraLauncher.localIdToPath(json(unnamed).getString("localId")));
        // Without a name, a watermark request still saves a full-width image.
        assertEquals(window.getWidth(), plain.getWidth());
    }

    @Test
    @Config(instrumentedPackages = "com.zalrevio.superapplib.plugin.utils")  // ShakeHelper's clock: the shadow clock
    public void watchShakeReportsShakesAtMostOncePerDelayUntilCleared() throws Exception {
        // Adds the accelerometer and a resting reading before the watch starts.
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.8f);
        // Asks for a 1000 ms delay, which the plugin raises to 3000 ms.
        RecordingCallback watch = PluginHost.exec(plugin, "watchShake", new JSONObject().put("callbackDelay", 1000));
        assertEquals(0, json(watch).getInt("code"));
        // The first answer keeps the callback open so later shakes can be reported on it.
        assertTrue(watch.last().getKeepCallback());

        // 5 s past the start, so the first shake lies outside any delay.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 30);
        // A z reading of 30 reports code 1 and vibrates with the pattern checked next.
        assertEquals(1, json(watch).getInt("code"));
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{100, 400, 100, 400}, shadowOf(vibrator).getPattern());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));  // within the 3000 ms the delay was raised to
        sense(Sensor.TYPE_ACCELEROMETER, 25, 0, 9.8f);
        // The shake 2000 ms after the last report is dropped, leaving the start answer and one
        // shake.
        assertEquals(2, watch.results.size());
        ShadowSystemClock.advanceBy(Duration.ofMillis(1100));
        sense(Sensor.TYPE_ACCELEROMETER, 25, 0, 9.8f);
        // 1100 ms later, 3100 ms have passed since the last report, more than 3000, so this shake
        // is reported.
        assertEquals(3, watch.results.size());

        RecordingCallback clear = PluginHost.exec(plugin, "clearShake");
        // clearShake's own answer does not keep its callback.
        assertFalse(clear.last().getKeepCallback());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, 30);
        // After clearing, a shake 4 s later adds nothing to the watch callback.
        assertEquals(3, watch.results.size());
    }

    @Test
    public void pubSubHooksSucceedAndUpgradeIsRefused() throws Exception {
        // Each of the three hook actions answers "success" for an empty object.
        for (String action : new String[]{"onBusinessStatusChanged", "onBusinessProcessRemoved", "onBadgeChanged"}) {
            assertEquals("success", json(PluginHost.exec(plugin, action, new JSONObject())).getString("message"));
        }
        RecordingCallback upgrade = PluginHost.exec(plugin, "upgrade");
        assertEquals("Not Support", json(upgrade).getString("message"));
        // Action names are case-sensitive: "Upgrade" is not handled, so execute returns false.
        assertFalse(plugin.execute("Upgrade", new JSONArray(), new RecordingCallback()));
    }
}
