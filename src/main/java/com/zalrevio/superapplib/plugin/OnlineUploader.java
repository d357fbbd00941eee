/*
 * Uploads local media that the web page refers to. onExecute rejects a missing first argument,
 * maps the action name to a type number and runs one upload method. Each method does its work on
 * Cordova's thread pool and hands the transfer to CameraLauncher. The V2 image, video and voice
 * paths turn a "localId" into a file path and check that the file exists. They then stream
 * progress messages over a callback that stays open until success or failure closes it. Missing or
 * bad input is reported as code -1.
 */
package com.zalrevio.superapplib.plugin;

import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.plugin.utils.PluginUtils;
import com.zalrevio.superapplib.utils.FileUploadUtil;
import com.zalrevio.superapplib.utils.FileUtil;
import com.zalrevio.superapplib.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineUploader extends BaseCordovaPlugin {

    private static final String TAG = "OnlineUploader";

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callbackContext) {
        final JSONObject jsonObject = args.optJSONObject(0);
        if (jsonObject == null) {
            PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
            return true;
        }
        int type;
        // Action names match exactly and are case-sensitive. An unmatched action gets type -1, so
        // no method runs and the callback gets no reply, though true is still returned.
        switch (action) {
            case "uploadImage":
                type = 0;
                break;
            case "uploadImageV2":
                type = 1;
                break;
            case "uploadVideo":
                type = 2;
                break;
            case "uploadVoice":
                type = 3;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:
                uploadImage(jsonObject, callbackContext);
                break;
            case 1:
                uploadImageV2(jsonObject, callbackContext);
                break;
            case 2:
                uploadVideo(jsonObject, callbackContext);
                break;
            case 3:
                uploadVoice(jsonObject, callbackContext);
                break;
            default:
        }
        return true;
    }


    /**
     * Uploads a list of images named by "urls" in a single call to CameraLauncher.uploadImage,
     * which then sends the callback reply.
     */
    private void uploadImage(final JSONObject jsonObject, final CallbackWrapper callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String appCode = StringUtils.optString(jsonObject, "appCode");
                // maxSize defaults to 300, and a zero or negative value is reset to 300, so -5
                // becomes 300.
                int maxSize = jsonObject.optInt("maxSize", 300);
                if (maxSize <= 0) {
                    maxSize = 300;
                }
                boolean sync = jsonObject.optBoolean("sync", false);
                JSONArray urls = jsonObject.optJSONArray("urls");
                boolean isOriginal = jsonObject.optBoolean("isOriginal", false);
                // An absent or empty "urls" array fails with -1 instead of starting an upload.
                if (urls != null && urls.length() > 0) {
                    CameraLauncher.uploadImage(cordova.getActivity(), MFile.UPLOAD_TYPE.IMAGE.value(), appCode, maxSize, sync, urls, isOriginal, callbackContext);
                } else {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                }
            }
        });
    }

    /**
     * Uploads one image found by "localId"; the result arrives through a ResultCall that can fire
     * several times.
     */
    private void uploadImageV2(final JSONObject jsonObject, CallbackWrapper callbackContext) {
        cordova.getThreadPool().execute(() -> {
            if (jsonObject == null) {
                PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                return;
            }
            String appCode = jsonObject.optString("appCode", "");
            int maxSize = jsonObject.optInt("maxSize", 300);
            if (maxSize <= 0) {
                maxSize = 300;
            }
            // interval has a floor of 1000: 250 becomes 1000 and 1500 stays. It is passed on to
            // CameraLauncher.uploadImageV2.
            int interval = jsonObject.optInt("interval", 1000);
            if (interval < 1000) {
                interval = 1000;
            }
            boolean sync = jsonObject.optBoolean("sync", false);
            boolean isOriginal = jsonObject.optBoolean("isOriginal", false);
            String localId = StringUtils.getNoneNullString(jsonObject.optString("localId", ""));
            // localIdToPath turns the web-side id into a file path; if no file exists there, the
            // call fails with -1 below.
            String imagePath = CameraLauncher.localIdToPath(localId);
            if (FileUtil.isFileExists(imagePath)) {
                CameraLauncher.uploadImageV2(cordova.getActivity(), MFile.UPLOAD_TYPE.IMAGE.value(), appCode, maxSize,
                        sync, imagePath, isOriginal, interval, new FileUploadUtil.ResultCall() {
                            @Override
                            public void onProgress(JSONObject jsonObject) {
                                // keep(true) leaves the callback open, so more progress messages
                                // and the final result can still be delivered.
                                callbackContext.keep(true).success(jsonObject);
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                // keep(false) closes the callback with this final message, and
                                // nothing can be sent after it.
                                callbackContext.keep(false).success(jsonObject);
                            }

                            @Override
                            public void onFailure(JSONObject jsonObject) {
                                callbackContext.keep(false).error(jsonObject);
                            }
                        });
            } else {
                if (callbackContext != null) {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                }
            }
        });
    }

    /**
     * Video goes through the same uploadImageV2 call as images, but with the FILE upload type,
     * maxSize 0 and isOriginal true.
     */
    private void uploadVideo(JSONObject jsonObject, final CallbackWrapper callbackContext) {
        cordova.getThreadPool().execute(() -> {
            if (jsonObject == null) {
                PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                return;
            }
            String localId = StringUtils.getNoneNullString(jsonObject.optString("localId", ""));
            String videoPath = CameraLauncher.localIdToPath(localId);
            String appCode = jsonObject.optString("appCode", "");
            boolean sync = jsonObject.optBoolean("sync", false);
            int interval = jsonObject.optInt("interval", 1000);
            if (interval < 1000) {
                interval = 1000;
            }
            if (FileUtil.isFileExists(videoPath)) {
                CameraLauncher.uploadImageV2(cordova.getActivity(), MFile.UPLOAD_TYPE.FILE.value(), appCode, 0,
                        sync, videoPath, true, interval, new FileUploadUtil.ResultCall() {
                            @Override
                            public void onProgress(JSONObject jsonObject) {
                                // Progress and success payloads are rebuilt with only code,
                                // localId, url and progress, using 0 or "" for missing keys. A
                                // null payload sends nothing, while failures pass through
                                // unchanged.
                                if (jsonObject != null) {
                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put("code", jsonObject.optInt("code", 0));
                                        result.put("localId", jsonObject.optString("localId", ""));
                                        result.put("url", jsonObject.optString("url", ""));
                                        result.put("progress", jsonObject.optInt("progress", 0));
                                        callbackContext.keep(true).success(result);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(JSONObject jsonObject) {
                                if (jsonObject != null) {
                                    try {
                                        JSONObject result = new JSONObject();
                                        result.put("code", jsonObject.optInt("code", 0));
                                        result.put("localId", jsonObject.optString("localId", ""));
                                        result.put("url", jsonObject.optString("url", ""));
                                        result.put("progress", jsonObject.optInt("progress", 0));
                                        callbackContext.keep(false).success(result);
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onFailure(JSONObject jsonObject) {
                                callbackContext.keep(false).error(jsonObject);
                            }
                        });
            } else {
                PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
            }
        });
    }


    /**
     * Voice upload always passes sync as true, whatever the input says. Any exception while
     * preparing the upload is reported as -1 with the exception message.
     */
    private void uploadVoice(JSONObject jsonObject, final CallbackWrapper callbackContext) {
        cordova.getThreadPool().execute(() -> {
            try {
                String localId = "";
                String appCode = "";
                int interval = 1000;
                // A null object leaves localId and appCode empty and interval at 1000.
                if (jsonObject != null) {
                    localId = jsonObject.optString("localId", "");
                    appCode = jsonObject.optString("appCode", "");
                    interval = jsonObject.optInt("interval", 1000);
                }
                if (interval < 1000) {
                    interval = 1000;
                }
                String voicePath = CameraLauncher.localIdToPath(localId);
                // For a path ending in ".pcm", that extension becomes ".mp3". For example,
                // "/a/rec.pcm" becomes "/a/rec.mp3".
                if (voicePath.endsWith(".pcm")) {
                    voicePath = voicePath.substring(0, voicePath.length() - 3) + "mp3";
                }
                // A missing file fails with the plugin_not_find_wav message rather than the
                // generic parameter error.
                if (FileUtil.isFileExists(voicePath)) {
                    CameraLauncher.uploadImageV2(cordova.getActivity(), MFile.UPLOAD_TYPE.FILE.value(), appCode, 0,
                            true, voicePath, true, interval, new FileUploadUtil.ResultCall() {
                                @Override
                                public void onProgress(JSONObject jsonObject) {
                                    callbackContext.keep(true).success(jsonObject);
                                }

                                @Override
                                public void onSuccess(JSONObject jsonObject) {
                                    callbackContext.keep(false).success(jsonObject);
                                }

                                @Override
                                public void onFailure(JSONObject jsonObject) {
                                    callbackContext.keep(false).error(jsonObject);
                                }
                            });
                } else {
                    if (callbackContext != null) {
                        PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_not_find_wav));
                    }
                }
            } catch (Exception e) {
                if (callbackContext != null) {
                    PluginUtils.error(callbackContext, -1, e.getMessage());
                }
            }
        });
    }
}
