/*
 * Handles two actions for JavaScript. uploadFile turns a localId into a path, checks that the file
 * exists, and passes it to CameraLauncher.uploadImageV2 as the FILE type; progress, success and
 * failure all arrive on the same callback. filePreview accepts only http or https URLs and hands
 * them to the MDocPreview plugin, and activity results are forwarded to that plugin as well.
 */
package com.zalrevio.superapplib.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.plugin.utils.PluginUtils;
import com.zalrevio.superapplib.utils.FileUploadUtil;
import com.zalrevio.superapplib.utils.FileUtil;
import com.zalrevio.superapplib.utils.StringUtils;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFile extends BaseCordovaPlugin {

  /**
   * Numeric codes passed to the upload call; this plugin sends only FILE, whose value is 1.
   */
  public enum UPLOAD_TYPE {
    IMAGE(0),
    FILE(1);

    private int value = 0;

    private UPLOAD_TYPE(int value) {
      this.value = value;
    }

    public int value(){
      return value;
    }
  }

  @Override
  protected boolean onExecute(String action, JSONArray args,final CallbackWrapper callback) throws JSONException {
    if (action.equalsIgnoreCase("uploadFile")) {
      JSONObject jsonArgs = args.optJSONObject(0);
      String appCode = "";
      boolean sync = false;
      String localId = "";
      int interval = 1000;
      if(jsonArgs != null) {
        appCode = jsonArgs.optString("appCode", "");
        sync = jsonArgs.optBoolean("sync", false);
        localId = jsonArgs.optString("localId", "");
        // The interval defaults to 1000 and is raised to at least 1000: 300 becomes 1000, while
        // 2500 is kept.
        interval = jsonArgs.optInt("interval", 1000);
        if (interval < 1000) {
          interval = 1000;
        }
      }

      String path = CameraLauncher.localIdToPath(StringUtils.getNoneNullString(localId));
      // A missing file gets a parameter error, and true is still returned because the action was
      // handled.
      if(!FileUtil.isFileExists(path)){
        if (callback != null) {
          JSONObject json = PluginUtils.jsonObectWithCodeAndMessage(-1,
              cordova.getActivity().getString(R.string.plugin_param_err));
          callback.error(json);
        }
        return true;
      }

      CameraLauncher.uploadImageV2(cordova.getActivity(), UPLOAD_TYPE.FILE.value(),
          appCode, 0, sync, path,
          true, interval, new FileUploadUtil.ResultCall() {
            @Override
            public void onProgress(JSONObject json) {
              // keep(true) leaves the callback open for further progress; onSuccess and onFailure
              // use keep(false) to close it with the final result.
              callback.keep(true).success(json);
            }

            @Override
            public void onSuccess(JSONObject json) {
              callback.keep(false).success(json);
            }

            @Override
            public void onFailure(JSONObject json) {
              callback.keep(false).error(json);
            }
          });


      return true;
    }else if(action.equalsIgnoreCase("filePreview")){
      JSONObject jsonArgs = args.optJSONObject(0);
      String fileUrl = "";
      if(jsonArgs != null){
        fileUrl  = jsonArgs.optString("fileUrl","");
        jsonArgs.optString("fileName","");
      }
      boolean isFileUrl = !TextUtils.isEmpty(fileUrl) && (fileUrl.startsWith("http://") || fileUrl.startsWith("https://"));

      if (!isFileUrl) {
        if (callback != null) {
          JSONObject json = PluginUtils.jsonObectWithCodeAndMessage(-1,
              cordova.getActivity().getString(R.string.plugin_param_err));
          callback.error(json);
        }
        return true;
      }

      JSONArray openArgs = new JSONArray();
      openArgs.put(fileUrl);
      CordovaPlugin plugin = webView.getPluginManager().getPlugin("MDocPreview");
      // If MDocPreview is not registered, no reply is sent, though the action still counts as
      // handled.
      if(plugin != null){
        plugin.execute("open", openArgs, callback.callbackContext);
        // After the preview plugin gets the raw callback context, this callback is sent 1 and open
        // while staying open.
        callback.keep(true).success(1,"open");
      }
      return true;
    }

    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Activity results reach MDocPreview only while the inherited callback field is set.
    if (callback != null) {
      CordovaPlugin plugin = webView.getPluginManager().getPlugin("MDocPreview");
      if (plugin != null) {
        plugin.onActivityResult(requestCode, resultCode, intent);
      }
    }
  }
}
