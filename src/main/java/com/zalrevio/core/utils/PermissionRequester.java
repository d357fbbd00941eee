package com.zalrevio.core.utils;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions through Cordova's permission request and hands the result of
 * onRequestPermissionResult to the Callback given with the request.
 */
public class PermissionRequester {

    private final CordovaPlugin plugin;
    private final SparseArray<Callback> pending = new SparseArray<>();
    private int nextRequestCode = 1;

    public PermissionRequester(CordovaPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Calls granted() at once when every permission is held; otherwise asks for the missing ones.
     */
    public void request(Callback callback, String... permissions) {
        CordovaInterface cordova = plugin.cordova;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!cordova.hasPermission(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.granted();
            return;
        }
        int requestCode;
        synchronized (pending) {
            requestCode = nextRequestCode++;
            pending.put(requestCode, callback);
        }
        cordova.requestPermissions(plugin, requestCode, missing.toArray(new String[0]));
    }

    /**
     * An empty result (the prompt was interrupted) is a cancel; any refused permission a denial.
     * Returns false when the request code is not one of this requester's.
     */
    public boolean onResult(int requestCode, String[] permissions, int[] grantResults) {
        Callback callback;
        synchronized (pending) {
            callback = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (callback == null) {
            return false;
        }
        if (grantResults == null || grantResults.length == 0) {
            callback.cancel(permissions);
            return true;
        }
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            callback.granted();
        } else {
            callback.denied(denied.toArray(new String[0]));
        }
        return true;
    }

    /**
     * Result of one permission request. A cancelled prompt is treated as a denial unless
     * cancel is overridden.
     */
    public abstract static class Callback {

        public abstract void granted();

        public void denied(String[] permissions) {
        }

        public void cancel(String[] permissions) {
            denied(permissions);
        }
    }
}
