package com.zalrevio.plugin;

import android.util.Log;

import org.aspectj.lang.JoinPoint;

/**
 * Records the app's key points; APPContext reports its start through a hand-woven join point.
 */
public class TrackerPlugin {

    private static final String TAG = "TrackerPlugin";

    /**
     * The aspect that receives key-point join points.
     */
    public static class KeyPoint {

        private static final KeyPoint INSTANCE = new KeyPoint();

        public static KeyPoint aspectOf() {
            return INSTANCE;
        }

        public void appStartLaunch(JoinPoint point) {
            Log.i(TAG, "app start: " + point.getSignature().toShortString());
        }
    }
}
