package com.zalrevio.gaode_map_location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrevio.gaode_map_location.callback.LocationListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One-shot location from the system LocationManager (GPS, else network). Each start answers its
 * listener exactly once: the first fix, or an error when no provider is on, the request fails or
 * no fix comes within TIMEOUT_MS.
 */
public class LocationHelper {
    public static final int ERROR_NO_PROVIDER = 1;
    public static final int ERROR_FAILED = 2;
    public static final int ERROR_TIMEOUT = 3;
    private static final long TIMEOUT_MS = 30000;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public LocationHelper(Activity activity) {
        this.activity = activity;
    }

    public void start(final LocationListener listener) {
        final LocationManager manager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = null;
        if (manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else if (manager != null && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        }
        if (provider == null) {
            listener.onError(ERROR_NO_PROVIDER, "location service is off");
            return;
        }
        final OneShot oneShot = new OneShot(manager, listener);
        try {
            manager.requestLocationUpdates(provider, 0, 0, oneShot, Looper.getMainLooper());
            handler.postDelayed(oneShot, TIMEOUT_MS);
        } catch (RuntimeException e) {
            oneShot.finish(null, ERROR_FAILED, e.getMessage());
        }
    }

    /** The listener of one start; it answers once, then stops the updates and the timeout. */
    private class OneShot implements android.location.LocationListener, Runnable {
        private final LocationManager manager;
        private final LocationListener listener;
        private boolean done;

        OneShot(LocationManager manager, LocationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }

        void finish(Location location, int code, String message) {
            if (done) {
                return;
            }
            done = true;
            manager.removeUpdates(this);
            handler.removeCallbacks(this);
            if (location == null) {
                listener.onError(code, message);
                return;
            }
            JSONObject data = new JSONObject();
            try {
                data.put("longitude", location.getLongitude());
                data.put("latitude", location.getLatitude());
                data.put("accuracy", location.getAccuracy());
                data.put("provider", location.getProvider());
                data.put("time", location.getTime());
            } catch (JSONException e) {
                listener.onError(ERROR_FAILED, e.getMessage());
                return;
            }
            listener.onReceiveLocation(data);
        }

        @Override
        public void run() {
            finish(null, ERROR_TIMEOUT, "location timeout");
        }

        @Override
        public void onLocationChanged(Location location) {
            finish(location, 0, null);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
