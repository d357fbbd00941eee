/*
 * Detects shakes from the accelerometer. Samples are thinned to one every FREQUENCY ms, and a
 * reading beyond SENSITIVITY on any axis counts as a shake. At most one shake is reported per
 * callbackDelay ms: it goes to the ResultCallBack listener and as a kept-alive OK result, with an
 * optional vibration. One of the init methods must run before startWatchShake, because start()
 * returns without an Activity. clearWatchShake unregisters the listener.
 */
package com.zalrevio.superapplib.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.zalrevio.core.base.CallbackWrapper;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;

/**
 *
 *摇一摇  helper 类
 */
public class ShakeHelper implements SensorEventListener {
    //默认回调间隔
    public static final int CALL_BACK_DELAY = 3000;
    //传感器检测间隔
    public static final int FREQUENCY = 150;
    //加速度阈值，超过才算摇动
    private static final int SENSITIVITY = 19;
    //限制多久才能回调一次
    private int callbackDelay = CALL_BACK_DELAY;
    private Activity activity;
    private SensorManager mSensorManager;
    private Sensor mSensor;//加速度感应器
    private Vibrator vibrator;//震动

    /**
     * Starts at 0, so the first detected shake is never suppressed.
     */
    private long lastSendCallBackTime;//上次执行回调的时间
    private CallbackWrapper callbackContext;
    private ResultCallBack resultCallBack;

    private long lastSensorChangeTime = 0;
    private boolean vibrating = true;

    /**
     * 初始化摇一摇
     * @param activity
     * @param vibrating 震动
     * @param resultCallBack 回调
     */
    public void init(Activity activity, boolean vibrating, ResultCallBack resultCallBack){
        this.activity = activity;
        this.vibrating = vibrating;
        this.resultCallBack = resultCallBack;
    }


    public void init(Activity activity, CallbackWrapper callbackCon, int delay, boolean vibrate) {
        initData(activity, callbackCon, delay, vibrate);
    }

    /**
     * delay replaces CALL_BACK_DELAY. A value of 0 or less means no shake is ever suppressed.
     */
    private void initData(Activity act, CallbackWrapper callbackCon, int delay, boolean vibrate) {
        activity = act;
        callbackContext = callbackCon;
        callbackDelay = delay;
        vibrating = vibrate;
    }


    /**
     * 注册监听摇一摇
     */
    public void startWatchShake() {
        start();
    }

    /**
     * 注册传感器监听
     */
    private void start() {
        // Without an Activity, no system services can be fetched, so nothing is registered.
        if (null == activity) {
            return;
        }
        if (null == mSensorManager) {
            mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        }
        if (null == mSensor) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (null == vibrator) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Unregistering first means repeated startWatchShake calls leave a single registration.
        mSensorManager.unregisterListener(this);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);

    }

    /**
     * 取消摇一摇监听
     */
    public void clearWatchShake() {
        stop();
    }

    /**
     * 注销传感器监听
     */
    private void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            long currentUpdateTime = System.currentTimeMillis();
            long timeInterval = currentUpdateTime - lastSensorChangeTime;
            // With events at 1000, 1100 and 1160 ms and the last accepted event at 1000, the event
            // at 1100 is dropped (100 < 150) and the one at 1160 is kept.
            if (timeInterval < FREQUENCY) {
                return;
            }
            lastSensorChangeTime = currentUpdateTime;
            float x = event.values[0];
            float y = event.values[1];
            // Subtracts gravity from z only, which fits a device lying face up. x and y are used
            // raw.
            float z = event.values[2] - 9.8F;
            // Any single axis beyond 19 counts as a shake. For example, x = 20 passes, while a raw
            // z of 28 gives 18.2 and does not.
            if (Math.abs(x) > SENSITIVITY || Math.abs(y) > SENSITIVITY || Math.abs(z) > SENSITIVITY) {
                try {
                    //callbackDelay 内只回调一次
                    if ((currentUpdateTime - lastSendCallBackTime) < callbackDelay) {
                        // 回调过于频繁，直接返回。
                        return;
                    }
                    if(resultCallBack != null) {
                        // The listener is notified even when no Activity is set.
                        resultCallBack.shake();
                    }

                    if (null != activity) {
                        // When the listener-style init was used, callbackContext may be null, and
                        // then nothing is sent. The result is kept alive so each later shake
                        // reaches the same JavaScript callback.
                        sendSuccessCallBack(callbackContext, 1, "", true);
                        if (vibrating) {
                            if (vibrator != null) {
                                long[] pattern = {100, 400, 100, 400};
                                // The pattern alternates off and on, in ms: 100 wait, 400 buzz,
                                // 100 wait, 400 buzz. A repeat of -1 plays it once.
                                vibrator.vibrate(pattern, -1);
                            }
                        }
                    }
                    // The time is updated only after reporting succeeds, so if an exception is
                    // thrown, the next shake is reported again.
                    lastSendCallBackTime = currentUpdateTime;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends {code, message} as an OK result with the given keep flag. A null wrapper sends
     * nothing, and JSON errors propagate to the caller.
     */
    public static void sendSuccessCallBack(CallbackWrapper callbackContext, int code, String message, boolean isKeepCallback) throws Exception {
        if (callbackContext != null) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("message", message);
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            pluginResult.setKeepCallback(isKeepCallback);
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }


    /**
     * Lets native code react to shakes without going through a Cordova callback.
     */
    public interface ResultCallBack{

        void shake();
    }
}
