/*
 * Exposes audio recording and playback to JavaScript by mapping each action name to a call on the
 * shared MediaUtils singleton, passing the request's callback along so MediaUtils answers most
 * actions itself. onExecute hands the current activity to MediaUtils before every dispatch.
 * Recording first checks the target path, creates its parent folder and obtains the RECORD_AUDIO
 * permission. The three query actions read a float from MediaUtils, treat -1.0 as not started, and
 * otherwise answer with a two-decimal string. onDestroy releases the singleton.
 */
package com.zalrevio.plugin;

import android.Manifest;
import android.text.TextUtils;

import com.lzy.okgo.utils.IOUtils;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.plugin.media.MediaUtils;

import java.io.File;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class MMedia extends BaseCordovaPlugin {

    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callback) {
        // Set before the switch so MediaUtils has this plugin's activity before any of the calls
        // below run.
        MediaUtils.getInstance().setActivity(activity);
        switch (action) {
            case "startRecord":
                startRecord(args, callback);
                return true;
            case "pauseRecord":
                pauseRecord(callback);
                return true;
            case "resumeRecord":
                resumeRecord(callback);
                return true;
            case "stopRecord":
                stopRecord(callback);
                return true;
            case "play":
                play(args, callback);
                return true;
            case "pause":
                pause(callback);
                return true;
            case "stop":
                stop(callback);
                return true;
            case "getCurrentAmplitude":
                getCurrentAmplitude(callback);
                return true;
            case "getCurrentPosition":
                getCurrentPosition(callback);
                return true;
            case "getDuration":
                getDuration(callback);
                return true;
            case "seekTo":
                seekTo(args, callback);
                return true;
            case "setVolume":
                setVolume(args, callback);
                return true;
            case "release":
                release(callback);
                return true;
        }
        // Unmatched actions return false, the Cordova signal for an unknown action; no callback is
        // invoked.
        return false;
    }

    /**
     * @param args 第一个参数为音频存储路径，仅支持wav格式
     */
    private void startRecord(JSONArray args, final CallbackWrapper callback) {
        // optString yields an empty string when index 0 is missing, which the emptiness check
        // rejects.
        final String fileName = args.optString(0);
        if (TextUtils.isEmpty(fileName)) {
            callback.error(CallbackWrapper.PARAMS_ERROR, "请填写存储的路径");
            return;
        }
        // Matched case-insensitively anywhere in the name, so "rec/a.WAV" passes after
        // lowercasing.
        if (!fileName.toLowerCase().contains(".wav")) {
            callback.error(CallbackWrapper.PARAMS_ERROR, "仅支持wav格式");
            return;
        }
        // The parent folder of the resolved absolute path is created before asking for permission,
        // so a folder that cannot be made fails with a parameter error and no permission prompt.
        boolean result = IOUtils.createFolder(new File(FileManager.getAbsolutePath(fileName)).getParent());
        if (!result) {
            callback.error(CallbackWrapper.PARAMS_ERROR, "存储路径不存在");
            return;
        }
        // Recording starts only inside granted(), which resolves the same relative path again; a
        // refusal runs the base denied handling and then answers with error code 1100.
        requestPermission(callback, new PermissionRequester.Callback() {
            @Override
            public void granted() {
                MediaUtils.getInstance().startRecording(FileManager.getAbsolutePath(fileName), callback);
            }

            @Override
            public void denied(String[] permissionsToRequest) {
                super.denied(permissionsToRequest);
                callback.error(1100, "拒绝了录音");
            }
        }, Manifest.permission.RECORD_AUDIO);
    }

    private void pauseRecord(final CallbackWrapper callback) {
        MediaUtils.getInstance().pauseRecord(callback);
    }

    private void resumeRecord(final CallbackWrapper callback) {
        MediaUtils.getInstance().resumeRecord(callback);
    }

    private void stopRecord(final CallbackWrapper callback) {
        MediaUtils.getInstance().stopRecording(callback);
    }

    private void play(JSONArray args, final CallbackWrapper callback) {
        String fileName = args.optString(0);
        if (TextUtils.isEmpty(args.optString(0))) {
            return;
        }
        MediaUtils.getInstance().startPlaying(FileManager.getAbsolutePath(fileName), callback);
    }

    private void pause(final CallbackWrapper callback) {
        MediaUtils.getInstance().onPause(callback);
    }

    private void stop(final CallbackWrapper callback) {
        MediaUtils.getInstance().stopPlaying(callback);
    }

    private void getCurrentAmplitude(final CallbackWrapper callback) {
        float moment = MediaUtils.getInstance().getCurrentAmplitude();
        // -1.0 is treated as no recording in progress; any other amplitude is sent as a
        // two-decimal string, e.g. 3.14159 becomes "3.14".
        if (moment == -1.0f) {
            callback.error(CallbackWrapper.DEF_ERROR, "请先开始录制");
        } else {
            callback.success(String.format(Locale.CHINA, "%.2f", moment));
        }
    }

    private void getCurrentPosition(final CallbackWrapper callback) {
        float currentPositionAudio = MediaUtils.getInstance().getCurrentPositionAudio();
        // Same -1.0 convention as the amplitude query, here answered as playback not yet started.
        if (currentPositionAudio == -1.0f) {
            callback.error(CallbackWrapper.DEF_ERROR, "请先开始播放");
        } else {
            callback.success(String.format(Locale.CHINA, "%.2f", currentPositionAudio));
        }
    }

    private void getDuration(final CallbackWrapper callback) {
        float duration = MediaUtils.getInstance().getDuration();
        // getDuration uses the same -1.0 check and two-decimal formatting as the playback position
        // query.
        if (duration == -1.0f) {
            callback.error(CallbackWrapper.DEF_ERROR, "请先开始播放");
        } else {
            callback.success(String.format(Locale.CHINA, "%.2f", duration));
        }
    }

    private void seekTo(final JSONArray args, final CallbackWrapper callback) {
        // optInt gives 0 when the argument is missing or not numeric, so that is the position
        // passed on.
        int msec = args.optInt(0);
        MediaUtils.getInstance().seekToAudio(msec, callback);
    }

    private void setVolume(final JSONArray args, final CallbackWrapper callback) {
        try {
            // The value is read as a string and parsed, so both 0.5 and "0.5" from JavaScript are
            // accepted; the bounds 0.0 and 1.0 themselves are allowed.
            float leftVolume = Float.parseFloat(args.getString(0));
            if (leftVolume < 0.0f || leftVolume > 1.0f) {
                callback.error(CallbackWrapper.PARAMS_ERROR, "取值范围为0.0 ~ 1.0");
                return;
            }
            MediaUtils.getInstance().setVolume(leftVolume, callback);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.paramsError(e.getMessage());
        }
    }

    private void release(final CallbackWrapper callback) {
        MediaUtils.getInstance().release(callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down the shared MediaUtils state when the plugin is destroyed.
        MediaUtils.getInstance().release(callback);
    }
}
