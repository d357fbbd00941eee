/*
 * Answers "getCurrentPosition" by queueing the caller, requesting coarse and fine location
 * permission, and starting LocationHelper once permission is granted. The first location or error
 * received is sent to every queued caller, and the queue is then emptied, so requests made before
 * a result arrives share that result. Any other action returns false.
 */
package com.zalrevio.plugin;

import android.Manifest;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.gaode_map_location.LocationHelper;
import com.zalrevio.gaode_map_location.callback.LocationListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GaodeMapLocationPlugin extends BaseCordovaPlugin {
    private LocationHelper locationHelper;
    /**
     * Callers waiting for a result. onExecute fills it, and it is emptied by the location
     * listener, or for a single caller by a refused permission.
     */
    private List<CallbackWrapper> callbacks = new ArrayList<>();

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // activity is available only after super.initialize, so the helper is built after that
        // call.
        locationHelper = new LocationHelper(activity);
    }

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException {
        if ("getCurrentPosition".equals(action)) {
            // The caller is added before the permission request so that it is already waiting when
            // the listener fires.
            callbacks.add(callback);
            requestPermission(callback, new PermissionRequester.Callback() {
                @Override
                public void granted() {
                    // Recreates the helper if it is missing when permission arrives.
                    if (locationHelper == null) {
                        locationHelper = new LocationHelper(activity);
                    }

                    // Each granted request starts the helper with its own listener; a listener
                    // that fires after an earlier one has emptied the queue answers nobody.
                    locationHelper.start(new LocationListener() {
                        @Override
                        public void onReceiveLocation(JSONObject data) {
                            for (CallbackWrapper wrapper:callbacks){
                                if(wrapper != null){
                                    wrapper.success(data);
                                }
                            }
                            // Clearing the queue means each caller gets exactly one reply.
                            callbacks.clear();
                        }

                        @Override
                        public void onError(int code, String message) {
                            for (CallbackWrapper wrapper:callbacks){
                                if(wrapper != null){
                                    wrapper.error(code, message);
                                }
                            }
                            callbacks.clear();
                        }
                    });
                }

                @Override
                public void denied(String[] permissionsToRequest) {
                    // A refused request is answered with the refusal, so it leaves the queue.
                    callbacks.remove(callback);
                }
            }, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            return true;
        }

        return false;
    }
}
