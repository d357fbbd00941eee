package com.zalrevio.core.base;

import android.app.Activity;
import android.app.ProgressDialog;

import com.zalrevio.core.utils.PermissionRequester;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the app's plugins: execute hands each call to onExecute with a CallbackWrapper.
 * activity is the hosting Activity (Container rewrites it when a container moves).
 */
public abstract class BaseCordovaPlugin extends CordovaPlugin {

    /** Code sent to a wrapper given with requestPermission when nothing else answered a refusal. */
    public static final int PERMISSION_DENIED = -2;

    public Activity activity;

    /** Wrapper of the latest execute. */
    protected CallbackWrapper callback;

    private PermissionRequester permissionRequester;
    private ProgressDialog loadDialog;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        activity = cordova.getActivity();
        permissionRequester = new PermissionRequester(this);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        callback = new CallbackWrapper(callbackContext);
        return onExecute(action, args, callback);
    }

    protected abstract boolean onExecute(String action, JSONArray args, CallbackWrapper callback) throws JSONException;

    /**
     * Like requestPermission(cb, permissions); a refusal that cb leaves unanswered is sent to
     * wrapper as an error.
     */
    public void requestPermission(final CallbackWrapper wrapper, final PermissionRequester.Callback cb, String... permissions) {
        if (wrapper == null) {
            requestPermission(cb, permissions);
            return;
        }
        requestPermission(new PermissionRequester.Callback() {
            @Override
            public void granted() {
                cb.granted();
            }

            @Override
            public void denied(String[] denied) {
                cb.denied(denied);
                answerRefusal(wrapper, denied);
            }

            @Override
            public void cancel(String[] cancelled) {
                cb.cancel(cancelled);
                answerRefusal(wrapper, cancelled);
            }
        }, permissions);
    }

    private void answerRefusal(CallbackWrapper wrapper, String[] permissions) {
        if (!wrapper.callbackContext.isFinished()) {
            wrapper.error(PERMISSION_DENIED, "permission denied: " + String.join(",", permissions));
        }
    }

    public void requestPermission(PermissionRequester.Callback cb, String... permissions) {
        permissionRequester.request(cb, permissions);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        permissionRequester.onResult(requestCode, permissions, grantResults);
    }

    public void runOnUiThread(Runnable r) {
        activity.runOnUiThread(r);
    }

    public void showLoadDialog(String message) {
        if (loadDialog == null || loadDialog.getOwnerActivity() != activity) {
            hideLoadDialog();
            loadDialog = new ProgressDialog(activity);
            loadDialog.setOwnerActivity(activity);
            loadDialog.setCancelable(false);
        }
        loadDialog.setMessage(message);
        if (!activity.isFinishing()) {
            loadDialog.show();
        }
    }

    public void hideLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) {
            loadDialog.dismiss();
        }
    }
}
