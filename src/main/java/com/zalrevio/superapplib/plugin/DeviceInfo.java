/*
 * Cordova plugin that answers JavaScript calls with device and app data: build info, a single
 * network location fix with compass heading, lookups of installed packages, screenshots, app-store
 * launch and shake watching. onExecute dispatches on the action name, and each handler replies
 * through the CallbackWrapper, mostly via PluginUtils. The shake helper is created in initialize.
 * The sensor helper and location manager are created when a location is requested. onDestroy
 * releases all three, and the location listener is shared between the request and its cleanup.
 */
package com.zalrevio.superapplib.plugin;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.core.utils.ResFinder;
import com.zalrevio.gaode_map_location.utils.SensorEventHelper;
import com.zalrevio.superapplib.plugin.utils.PluginUtils;
import com.zalrevio.superapplib.plugin.utils.ShakeHelper;
import com.zalrevio.superapplib.utils.DensityUtils;
import com.zalrevio.superapplib.utils.DeviceUtil;
import com.zalrevio.superapplib.utils.GraffitiUtil;
import com.zalrevio.superapplib.utils.MyAppUtil;
import com.zalrevio.superapplib.utils.PermissionUtil;
import com.zalrevio.superapplib.utils.StringUtils;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceInfo extends BaseCordovaPlugin {

    private CallbackWrapper locationCallbackContext;
    private SensorEventHelper sensorEventHelper;
    private LocationManager mLocationManager;
    private ShakeHelper shakeHelper = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        shakeHelper = new ShakeHelper();
    }

    @Override
    protected boolean onExecute(final String action, JSONArray args, CallbackWrapper callbackContext) throws JSONException {
        if (action.equalsIgnoreCase("getDeviceInfo")) {
            getDeviceInfo(callbackContext);
            return true;
        }else if (action.equalsIgnoreCase("getDeviceLocation")){
            getDeviceLocation(callbackContext);
            return true;
        }else if (action.equalsIgnoreCase("checkInstalledApps")){
            checkInstalledApps(args, callbackContext);
            return true;
        }else if(action.equalsIgnoreCase("getAppsInfo")){
            getAppsInfo(args, callbackContext);
            return true;
        } else if (action.equalsIgnoreCase("screenShot")) {
            screenShot(args, callbackContext);
            return true;
        } else if(action.equalsIgnoreCase("openAppStore")){
            openAppStore(args, callbackContext);
            return true;
        }else if(action.equalsIgnoreCase("watchShake")){
            watchShake(args, callbackContext);
            return true;
        }else if(action.equalsIgnoreCase("clearShake")){
            clearShake(callbackContext);
            return true;
        }else if(action.equalsIgnoreCase("onBusinessStatusChanged")
                || action.equalsIgnoreCase("onBusinessProcessRemoved")
                || action.equalsIgnoreCase("onBadgeChanged")){
            //H5发布订阅消息 原生无需处理
            PluginUtils.success(callbackContext);
            return true;
        } else if (action.equals("upgrade")) {
            // The upgrade action is always answered with an error, never carried out.
            callbackContext.defError("Not Support");
            return true;
        }
        return false;
    }


    private void clearShake(CallbackWrapper callbackWrapper){
        try {
            if(shakeHelper != null){
                shakeHelper.clearWatchShake();
            }
            // Replies with isShaking false after the watch is cleared. A failure is reported with
            // code -1.
            ShakeHelper.sendSuccessCallBack(callbackWrapper,0,"",false);
        }catch (Exception e){
            PluginUtils.error(callbackWrapper, -1, e.getMessage());
        }


    }

    /**
     * Reads the options from the first argument. A missing object keeps the defaults: the helper's
     * minimum delay and vibration on.
     */
    private void watchShake(JSONArray args, CallbackWrapper callbackWrapper){
        try {
            JSONObject jsonObject = args.optJSONObject(0);
            int callbackDelay = ShakeHelper.CALL_BACK_DELAY;
            boolean isVibrating = true;
            if (jsonObject != null) {
                callbackDelay = jsonObject.optInt("callbackDelay",ShakeHelper.CALL_BACK_DELAY);
                isVibrating = jsonObject.optBoolean("vibrating",true);
            }
            // The delay is clamped from below. A callbackDelay under CALL_BACK_DELAY, or a missing
            // one, becomes CALL_BACK_DELAY, and larger values pass unchanged.
            callbackDelay = (callbackDelay < ShakeHelper.CALL_BACK_DELAY ? ShakeHelper.CALL_BACK_DELAY : callbackDelay);

            if (shakeHelper != null) {
                // Any earlier watch is cleared before the helper is re-initialised, so a second
                // watchShake call replaces the first callback and settings.
                shakeHelper.clearWatchShake();
                shakeHelper.init(cordova.getActivity(),callbackWrapper, callbackDelay, isVibrating);
                shakeHelper.startWatchShake();
            }
            //int code, String msg, boolean isShaking
            ShakeHelper.sendSuccessCallBack(callbackWrapper,0,"",true);

        }catch (Exception e){
            PluginUtils.error(callbackWrapper, -1, e.getMessage());
        }

    }


    private void openAppStore(final JSONArray args, final CallbackWrapper callbackContext){
        try{
            JSONObject jsonObject = args.optJSONObject(0);
            // A missing first argument makes jsonObject null, so this call throws, and the catch
            // below answers with the exception message.
            String appId = StringUtils.getNoneNullString(jsonObject.optString("appId"));
            if(!TextUtils.isEmpty(appId)){
                Uri uri = Uri.parse("market://details?id=" + appId);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                // NEW_TASK lets the store open in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                PluginUtils.success(callbackContext);
            }else{
                PluginUtils.error(callbackContext, -1, ResFinder.string(activity, "plugin_param_err"));
            }

        } catch (Exception e) {
            PluginUtils.error(callbackContext, -1, e.getMessage());
        }
    }

    private void screenShot(JSONArray args, final CallbackWrapper callbackContext) {
        try {
            JSONObject jsonObject = args.optJSONObject(0);
            boolean watermark = false;
            if (jsonObject != null) {
                watermark = jsonObject.optBoolean("watermark",false);
            }
            String path = GraffitiUtil.relativePath();
            // The callback runs when the capture finishes. On success, the saved file path is
            // turned into a localId the web side can use. Exceptions thrown synchronously by
            // screenShot itself are caught by the outer block and reported with toString.
            GraffitiUtil.screenShot(cordova.getActivity(), path, watermark, (success, filePath) -> {
                try {
                    if (success) {
                        String localId = CameraLauncher.pathToLocalId(filePath);
                        JSONObject result = new JSONObject();
                        result.put("code", 0);
                        result.put("message", "");
                        result.put("localId", localId);
                        callbackContext.success(result);
                    } else {
                        PluginUtils.error(callbackContext, -1, ResFinder.string(activity, "plugin_crop_fail"));
                    }
                } catch (Exception e) {
                    PluginUtils.error(callbackContext, -1, e.getMessage());
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            PluginUtils.error(callbackContext, -1, e.toString());
        }
    }

    /**
     * Builds one entry per requested package that is installed, holding its package name, label
     * and versionName. Names that are not installed are skipped without error. Example: apps
     * ["a.b","x.y"] with only a.b installed yields one entry. A missing or empty apps array is a
     * parameter error.
     */
    private void getAppsInfo(final JSONArray args, final CallbackWrapper callbackContext){
        try {
            JSONArray resultBody = new JSONArray();
            boolean isParamInvalid = true;
            JSONObject jsonObject = args.optJSONObject(0);
            if (jsonObject != null) {
                JSONArray apps = jsonObject.optJSONArray("apps");
                if (!PluginUtils.isJsonArrayEmpty(apps)) {
                    isParamInvalid = false;
                    for (int i = 0; i < apps.length(); i++) {
                        String packageName = StringUtils.optString(apps, i);
                        PackageManager pm = APPContext.get().getPackageManager();
                        PackageInfo packageInfo = getPackageInfo(packageName);
                        if (packageInfo != null) {
                            JSONObject tmpJSONObject = new JSONObject();
                            tmpJSONObject.put("packageName", packageName);
                            final CharSequence sequence = packageInfo.applicationInfo.loadLabel(pm);
                            tmpJSONObject.put("appName", sequence.toString());
                            tmpJSONObject.put("version", packageInfo.versionName);
                            resultBody.put(tmpJSONObject);
                        }
                    }
                }
            }

            // An apps array whose entries all turn out to be uninstalled still succeeds, with an
            // empty list.
            if (isParamInvalid) {
                PluginUtils.error(callbackContext, -1, ResFinder.string(activity, "string.plugin_param_err"));
            } else {
                PluginUtils.success(callbackContext, 0, "", resultBody);
            }
        } catch (JSONException e) {
            PluginUtils.error(callbackContext, -1, e.toString());
        }
    }

    /**
     * Answers with the subset of the requested package names that are installed, in request order.
     * A missing or empty apps array is a parameter error. A JSONException is only printed, and the
     * callback gets no reply.
     */
    private void checkInstalledApps(final JSONArray args, final CallbackWrapper callbackContext) {
        JSONObject result = new JSONObject();
        JSONArray resultBody = new JSONArray();

        try {
            JSONObject jsonObject = args.optJSONObject(0);
            boolean isParamInvalid = true;
            if (jsonObject != null) {
                JSONArray apps = jsonObject.optJSONArray("apps");

                if (!PluginUtils.isJsonArrayEmpty(apps)) {
                    isParamInvalid = false;
                    for (int i = 0; i < apps.length(); i++) {
                        String packageName = StringUtils.optString(apps, i);
                        if (isInstalled(packageName)) {
                            resultBody.put(packageName);
                        }
                    }
                }
            }
            if (isParamInvalid) {
                PluginUtils.error(callbackContext, -1, ResFinder.string(activity, "string.plugin_param_err"));
            } else {
                result.put("data", resultBody);
                result.put("code", 0);
                result.put("message", "");
                PluginUtils.success(callbackContext, 0, "", resultBody);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for fine and coarse location. On grant, the callback is stored and network-provider
     * updates start. The shared listener answers the first fix and then removes itself, so each
     * request yields one reply. A second request before a fix overwrites the stored callback, so
     * only the latest caller is answered.
     */
    private void getDeviceLocation(final CallbackWrapper callbackContext) {
        requestPermission(null, new PermissionRequester.Callback() {
            @Override
            public void granted() {
                locationCallbackContext = callbackContext;

                // The sensor helper is created and registered only once and then reused by later
                // requests until onDestroy.
                if(sensorEventHelper == null){
                    sensorEventHelper = new SensorEventHelper(cordova.getContext());
                    sensorEventHelper.register();
                }
                mLocationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
                // Updates come at most every 3000 ms, and the 0 m minimum distance means any
                // movement qualifies. Only the first delivered fix is used.
                mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0, mLocationListener);
            }

            @Override
            public void denied(String[] deniedPermissions) {
                // On denial, a permission tip is shown and the call fails with code -1.
                PermissionUtil.showPermissionTip(activity, ResFinder.stringId(activity, "p_locate"), true);

                PluginUtils.error(callbackContext, -1, ResFinder.string(activity, "plugin_locate_no_permission"));
            }
        }, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private final LocationListener mLocationListener = new LocationListener() {
        /**
         * 位置信息变化时触发：
         * 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
         */
        @Override
        public void onLocationChanged(Location location) {

            JSONObject obj = new JSONObject();
            try {
                obj.put("longitude", location.getLongitude());
                obj.put("latitude", location.getLatitude());
                obj.put("accuracy", location.getAccuracy());
                obj.put("isFromMock", location.isFromMockProvider());
                obj.put("provider",location.getProvider());

                // The heading is added only if the sensor helper exists. It is created before
                // updates are requested, so it is normally present.
                if(sensorEventHelper != null){
                    float heading = sensorEventHelper.getTrueHeading();
                    obj.put("trueHeading",heading);
                }
                // A fix that arrives with no stored callback is dropped, but updates are still
                // removed below.
                if(locationCallbackContext != null)
                    locationCallbackContext.success(obj);
            } catch (Exception e) {
                PluginUtils.error(locationCallbackContext, -1, ResFinder.string(activity, "plugin_locate_fail"));
                e.printStackTrace();
            }
            // Removing updates after the first fix makes the request single-shot. Nulling the
            // manager keeps onDestroy from removing the listener a second time.
            mLocationManager.removeUpdates(this);
            mLocationManager = null;
        }

        /**
         * Provider被disable时触发此函数，比如GPS被关闭
         */
        @Override
        public void onProviderDisabled(String provider) {

        }

        /**
         * Provider被enable时触发此函数，比如GPS被打开
         */
        @Override
        public void onProviderEnabled(String provider) {

        }

        /**
         * Provider的转态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

    };

    private void getDeviceInfo(final CallbackWrapper callbackContext) {
        JSONObject result = new JSONObject();
        try {
            // The device ID comes from DeviceUtil, in the MD5 form its method name refers to.
            result.put("deviceId", DeviceUtil.getDeviceIdWithMD5());
            result.put("appId", activity.getPackageName());
            // Concatenating with "" makes the value a string.
            result.put("osVersion", "" + android.os.Build.VERSION.RELEASE);
            result.put("phoneType", "android");
            result.put("deviceName", Build.MODEL);
            result.put("brand", Build.BRAND);
            result.put("manufacturer", Build.MANUFACTURER);
            // Formatted as width*height, for example 1080*2340.
            result.put("resolution", DensityUtils.getScreenWidth() + "*" + DensityUtils.getScreenHeight());
            result.put("appVersion", MyAppUtil.getVersionName(activity));

            result.put("buildType", "debug");
            callbackContext.success(result);
        } catch (JSONException e) {
            // A JSONException is only printed, and the callback gets no reply.
            e.printStackTrace();
        }
    }

    /**
     * Looks up the package with no extra flags after passing the name through
     * StringUtils.getNoneNullString. A package that is not installed throws NameNotFoundException,
     * which is caught and turned into a null result, as is a missing PackageManager.
     */
    public static PackageInfo getPackageInfo(String packageName) {
        PackageManager pm = APPContext.get().getPackageManager();
        if (pm != null) {
            try {
                return pm.getPackageInfo(StringUtils.getNoneNullString(packageName), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static boolean isInstalled(String pkgName) {
        // Installed means getPackageInfo found the package. isInstalled adds no other check.
        return getPackageInfo(pkgName) != null;
    }

    /**
     * Stops the shake watch, unregisters the sensor helper and removes a pending location request.
     * The fields are nulled so later calls create fresh instances.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (shakeHelper != null) {
            shakeHelper.clearWatchShake();
            shakeHelper = null;
        }
        if(sensorEventHelper != null){
            sensorEventHelper.unregister();
            sensorEventHelper = null;
        }
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
            mLocationManager = null;
        }
    }
}
