/*
 * Records microphone audio to a raw PCM file while handing the same samples to an MP3 encoder
 * thread, plays PCM files back through AudioTrack, and sends a PCM file to the iFlytek recognizer
 * to get text. onExecute routes each JavaScript action to one of these paths. startRecord and
 * stopRecord share only the volatile isRecording flag and the pcmPath field, so a stop is
 * meaningful only after a start has reported success. Playback keeps one AudioTrack per localId in
 * audioTrackMap, and the shared interrupted flag tells a playing thread that an outside stop ended
 * it. A proximity sensor registered in onResume and unregistered in onPause switches audio routing
 * while tracks exist.
 */
package com.zalrevio.superapplib.plugin;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.TextUtils;

import com.czt.mp3recorder.DataEncodeThread;
import com.czt.mp3recorder.util.LameUtil;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.core.utils.ResFinder;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.plugin.utils.PluginUtils;
import com.zalrevio.superapplib.utils.Constants;
import com.zalrevio.superapplib.utils.FileUtil;
import com.zalrevio.superapplib.utils.PermissionUtil;
import com.zalrevio.superapplib.utils.XunFeiUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * 录音相关插件。
 * 录音生成pcm和mp3文件，并支持播放与语音识别。
 */
public class MAudio extends BaseCordovaPlugin implements SensorEventListener {

  private static final String TAG = "MAudio";
  /**
   * Last proximity reading seen; starting at 0 means a first reading of 0 is ignored as unchanged.
   */
  private float lastDistance = 0;

  /**
   * Parameters shared by recording and playback; an audioBufferSize equal to
   * AudioRecord.ERROR_BAD_VALUE is the sentinel for no usable combination, and startRecord checks
   * for it.
   */
  public static class AudioParam {
    /**
     * 录音频率
     */
    public int sampleRate = 16000;
    /**
     * 采样精度
     */
    public int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * 最小buffer容量
     */
    public int audioBufferSize = AudioRecord.ERROR_BAD_VALUE;

    /**
     * Probes combinations in a fixed order: 16000 Hz with 16-bit, 16000 Hz with 8-bit, 8000 Hz
     * with 16-bit, then 8000 Hz with 8-bit, and keeps the first that works. For example, if only
     * 16000 Hz with 8-bit initializes, the fields become 16000 and 8-bit. If nothing matches, the
     * fields keep whatever they held before this call.
     */
    public void init() {
      /**
       * 录音的频率
       */
      int sampleRates[] = {16000, 8000};

      /**
       * 采样精度
       */
      short audioFormats[] = {AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT};

      /**
       * 双重循环遍历，选择当前手机支持的参数。
       */
      for (int sampleRate : sampleRates) {
        for (short format : audioFormats) {
          try {
            Timber.tag(MAudio.TAG).i("Attempting rate " + sampleRate + "Hz, bits: " + format);
            /**
             * 获得最小buffer容量
             */
            int minBufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, format);
            /**
             * 安卓官方文档中提到: AudioRecord.ERROR_BAD_VALUE 错误即表示该设备不支持该参数。
             */
            if (minBufferSize != AudioRecord.ERROR_BAD_VALUE) {
              // A usable minimum buffer size is not enough on its own; the combination is accepted
              // only if a real AudioRecord built with it reaches STATE_INITIALIZED.
              AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                  AudioFormat.CHANNEL_IN_MONO, format, minBufferSize);
              // The state is read before release because a released AudioRecord no longer reports
              // STATE_INITIALIZED.
              boolean initialized = audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
              // 仅用于探测参数，探测完即释放
              audioRecord.release();
              if (initialized) {
                /**
                 * 如果State处于STATE_INITIALIZED，表明该参数组合可以用来录音。
                 */
                Timber.tag(MAudio.TAG).i("Matched rate " + sampleRate + "Hz, bits: " + format + " , bufferSize: " + minBufferSize);
                this.sampleRate = sampleRate;
                this.audioFormat = format;
                this.audioBufferSize = minBufferSize;
                return;
              }
            }
          } catch (Exception e) {
            //咦，出现异常，忽略它，继续往下一个参数组合去尝试吧。
            Timber.tag(MAudio.TAG).i("Exception, keep trying. e = " + e.toString());
          }
        }
      }
    }
  }


  private static final int DEFAULT_IN_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
  private static final int DEFAULT_OUT_CHANNEL = AudioFormat.CHANNEL_OUT_MONO;
  /**
   * Position notification period in frames; at 16000 Hz, 160 frames is one callback every 10 ms.
   */
  private static final int FRAME_COUNT = 160;
  private static final int DEFAULT_LAME_MP3_QUALITY = 4;
  private static final int DEFAULT_LAME_MP3_BIT_RATE = 128;

  /**
   * 这个音频参数供本类使用
   */
  AudioParam audioParam = new AudioParam();

  /**
   * Set by the onVoicePlayEnd action and kept open to get one message per playback that finishes
   * without an outside stop; a later registration replaces it.
   */
  private CallbackWrapper playEndCallback;


  /**
   * 控制录音线程是否结束
   */
  volatile boolean isRecording = false;

  private AudioManager audioManager;

  /**
   * Fixed PCM path that stopRecord reports instead of the real recording when the user mode is
   * TESTIN.
   */
  private static String testInPcmPath = "";

  private synchronized void setTestInPcmPath() {
    testInPcmPath = FileUtil.getStoragePath(cordova.getActivity()) + "/testin/res/1512460497134.pcm";
  }


  /**
   * initialize must run before any action, because audioTrackMap and audioManager are created
   * here. If the app id resource lookup throws, a placeholder id is used. The speech utility is
   * created before XunFeiUtil applies its default recognizer parameters.
   */
  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
    String appId;
    try {
      appId = ResFinder.string(activity, "ifly_appid");
    } catch (Exception e) {
      appId = "YOUR_IFLYTEK_APP_ID";//未配置时使用的默认appid
    }
    /**
     * 讯飞语音appid
     */
    SpeechUtility.createUtility(activity, "appid=" + appId);

    audioTrackMap = new ConcurrentHashMap<>();
    audioManager = (AudioManager) cordova.getActivity().getSystemService(Context.AUDIO_SERVICE);
    setTestInPcmPath();

    /**
     * 初始化并设置语音识别参数
     */
    XunFeiUtil.getInstance();
    XunFeiUtil.setDefaultParam();
  }

  private ConcurrentHashMap<String, AudioTrack> audioTrackMap;

  private boolean containAudioTrack(String audio) {
    return audioTrackMap.containsKey(audio);
  }

  /**
   * Returns true for each action it handles and false otherwise. stopVoice and pauseVoice share
   * one path that stops and releases the track, so a paused voice cannot be resumed.
   */
  @Override
  protected boolean onExecute(String action, final JSONArray args, final CallbackWrapper callback) {
    if (action.equalsIgnoreCase("startRecord")) {//开始录音并编码为MP3
      startRecord(callback);
      return true;
    }
    if (action.equalsIgnoreCase("stopRecord")) {//停止录音
      stopRecord(callback);
      return true;
    }
    if (action.equalsIgnoreCase("playVoice")) {
      playVoice(args, callback);
      return true;
    }
    // Only stores the callback; nothing is sent to it until a later playback finishes.
    if (action.equalsIgnoreCase("onVoicePlayEnd")) {
      /**
       * 覆盖callback，这里面保留的callback会一直通知js异步播放结束。
       */
      this.playEndCallback = callback;
      return true;
    }
    if (action.equalsIgnoreCase("stopVoice") || action.equalsIgnoreCase("pauseVoice")) {
      stopOrPauseVoice(args, callback);
      return true;
    }
    if (action.equalsIgnoreCase("translateVoice")) {
      translateVoice(args, callback);
      return true;
    }

    return false;
  }

  /**
   * Runs on the Cordova thread pool. The whole PCM file is read into memory and written to the
   * recognizer in one writeAudio call between startListening and stopListening. Results come back
   * through the listener, possibly in several pieces, and are joined before a single success
   * reply.
   */
  private void translateVoice(final JSONArray args, final CallbackWrapper callback) {
    cordova.getThreadPool().execute(() -> {
      try {
        JSONObject jsonArgs = args.optJSONObject(0);
        String audio = "";
        if (jsonArgs != null) {
          audio = jsonArgs.optString("localId", "");
        }
        // A fresh builder per call, captured by the listener, so text from different calls is not
        // mixed.
        StringBuilder resultString = new StringBuilder();
        String path = CameraLauncher.localIdToPath(audio);
        if (!FileUtil.isFileExists(path)) {
          PluginUtils.error(callback, -1,
              cordova.getActivity().getString(R.string.plugin_not_find_wav));
          return;
        }

        // Set on XunFeiUtil before listening starts so they apply to this session.
        XunFeiUtil.setParam("audio_format", "pcm");
        XunFeiUtil.setParam("audio_source", "-1");

        XunFeiUtil.setRecognizerListener(new RecognizerListener() {
          @Override
          public void onVolumeChanged(int volume, byte[] data) {

          }

          @Override
          public void onBeginOfSpeech() {

          }

          @Override
          public void onEndOfSpeech() {

          }

          @Override
          public void onResult(RecognizerResult recognizerResult, boolean isLast) {
            // Partial results are appended in arrival order; only the piece flagged isLast
            // triggers the reply with code 0 and the joined text.
            resultString.append(XunFeiUtil.decodeResult(recognizerResult));
            if (isLast && callback != null) {
              try {
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("message", "");
                json.put("text", resultString.toString());
                callback.success(json);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
          }

          @Override
          public void onError(SpeechError speechError) {
            // A null error is reported as code -1 with an empty message.
            PluginUtils.error(callback, speechError == null ? -1 : speechError.getErrorCode(), speechError == null ? "" : speechError.getErrorDescription());
          }

          @Override
          public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

          }
        });

        byte[] data = FileUtil.readFileWithFullPath(path);
        Timber.tag(TAG).i("buffer length = " + data.length);
        XunFeiUtil.startListening();
        XunFeiUtil.getSpeechRecognizer().writeAudio(data, 0, data.length);
        XunFeiUtil.stopListening();
      } catch (Exception e) {
        PluginUtils.error(callback, -1, e.getMessage());
      }
    });
  }

  /**
   * Runs on the calling thread. A playing track is stopped with interrupted set, so the playVoice
   * thread that owns it skips its play-end message. A track that already finished is just removed
   * and released. Success is replied even when no track exists for the localId.
   */
  private void stopOrPauseVoice(final JSONArray args, final CallbackWrapper callback) {
    try {
      JSONObject jsonArgs = args.optJSONObject(0);
      String audio = "";
      if (jsonArgs != null) {
        audio = jsonArgs.optString("localId", "");
      }
      if (containAudioTrack(audio)) {
        AudioTrack audioTrack = audioTrackMap.get(audio);
        if (audioTrack != null) {
          if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED
              && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            interrupted = true;
            audioTrack.stop();
          }
          audioTrackMap.remove(audio);
          audioTrack.release();
        }
      }
      if (callback != null) {
        PluginUtils.success(callback);
      }
    } catch (Exception e) {
      if (callback != null) {
        PluginUtils.error(callback, -1, e.getMessage());
      }
    }
  }

  /**
   * Runs on the thread pool. Any earlier track for the same localId is stopped and released first,
   * so two tracks never play one file at once. Success is sent once the file is found, before
   * playback, so the JavaScript reply means started, not finished. playPcm then blocks this thread
   * until the data is written or the track is stopped.
   */
  private void playVoice(final JSONArray args, final CallbackWrapper callback) {
    cordova.getThreadPool().execute(() -> {
      try {
        JSONObject jsonArgs = args.optJSONObject(0);
        String audio = "";
        if (jsonArgs != null) {
          audio = jsonArgs.optString("localId", "");
        }

        AudioTrack audioTrack = audioTrackMap.get(audio);
        if (audioTrack != null) {
          if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED
              && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            interrupted = true;
            audioTrack.stop();
          }
          audioTrackMap.remove(audio);
          audioTrack.release();
        }

        String path = CameraLauncher.localIdToPath(audio);
        if (!FileUtil.isFileExists(path)) {
          PluginUtils.error(callback, -1,
              cordova.getActivity().getString(R.string.plugin_not_find_wav));
          return;
        }

        PluginUtils.success(callback);

        AudioTrack track = initAudioTrack();
        // Stored before playback so stopOrPauseVoice or a later playVoice can find and stop this
        // track.
        audioTrackMap.put(audio, track);
        playPcm(track, audio);

        // The flag is consumed and cleared here so the next uninterrupted playback reports its end
        // again.
        if (interrupted) {
          interrupted = false;
          return;
        }

        if (playEndCallback != null) {
          //播放成功，异步回调。
          JSONObject json = generatePlayEndObject(audio);
          // keep(true) leaves the registered callback open for further play-end messages.
          playEndCallback.keep(true).success(json);
        }
      } catch (Exception e) {
        e.printStackTrace();
        PluginUtils.error(callback, -2,
            cordova.getActivity().getString(R.string.plugin_play_fail) + ":" + e.getMessage());
      }
    });
  }

  /**
   * Only clears the flag; the loop in startRecord sees it, stops the AudioRecord and closes the
   * files on its own thread. The reply carries the localId for the PCM path, or for testInPcmPath
   * in TESTIN mode. pcmPath is cleared so a later stop cannot report an old recording.
   */
  private void stopRecord(final CallbackWrapper callback) {
    try {
      if (isRecording) {
        isRecording = false;
        String audio;
        if (Constants.userMode == Constants.USER_MODE.TESTIN) {
          audio = CameraLauncher.pathToLocalId(testInPcmPath);
        } else {
          if (!TextUtils.isEmpty(pcmPath)) {
            audio = CameraLauncher.pathToLocalId(pcmPath);
          } else {
            audio = "";
          }
        }
        pcmPath = "";
        if (callback != null) {
          JSONObject json = new JSONObject();
          json.put("code", 0);
          json.put("message", "");
          json.put("localId", audio);
          callback.success(json);
        }
      } else {
        if (callback != null) {
          PluginUtils.error(callback, -1,
              cordova.getActivity().getString(R.string.plugin_no_record));
        }
      }
    } catch (Exception e) {
      PluginUtils.error(callback, -1, e.getMessage());
    }
  }

  /**
   * Written by the recording thread before recording starts, then read and cleared by stopRecord.
   */
  String pcmPath = "";

  /**
   * The permission request starts on the UI thread; denial or cancel both go to onError. After a
   * grant the work moves to the thread pool because the read loop blocks until stopRecord clears
   * isRecording. audioParam.init probes the device again on every start.
   */
  private void startRecord(final CallbackWrapper callback) {
    cordova.getActivity().runOnUiThread(() -> {
      requestPermission(null, new PermissionRequester.Callback() {

        @Override
        public void denied(String[] permissions) {
          onError(callback);
        }

        @Override
        public void cancel(String[] permissions) {
          onError(callback);
        }

        @Override
        public void granted() {
          cordova.getThreadPool().execute(() -> {
            audioParam.init();
            try {
              if (isRecording) {
                PluginUtils.error(callback, -1,
                    cordova.getActivity().getString(R.string.plugin_recording_no_retry));
              } else {
                // One millisecond value names both files, so a recording T produces T.pcm and
                // T.mp3 in the same msc folder.
                long current = System.currentTimeMillis();
                pcmPath = FileUtil.getStoragePath(cordova.getActivity()) + "/msc/" + current
                    + ".pcm";
                String mp3Path = FileUtil.getStoragePath(cordova.getActivity()) + "/msc/" + current
                    + ".mp3";
                // The sentinel means init found no combination the device accepts.
                if (audioParam.audioBufferSize == AudioRecord.ERROR_BAD_VALUE) {
                  if (callback != null) {
                    PluginUtils.error(callback, -1,
                        cordova.getActivity().getString(R.string.plugin_create_audio_fail));
                  }
                } else {
                  // The encoder is set to one channel, the probed sample rate for both input and
                  // output, and the bit rate and quality constants.
                  LameUtil.init(audioParam.sampleRate, 1, audioParam.sampleRate,
                      DEFAULT_LAME_MP3_BIT_RATE, DEFAULT_LAME_MP3_QUALITY);
                  final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                      audioParam.sampleRate,
                      DEFAULT_IN_CHANNEL,
                      audioParam.audioFormat,
                      audioParam.audioBufferSize);
                  File file = new File(mp3Path);
                  File parentFile = file.getParentFile();
                  // Creating the msc folder for the MP3 file also covers the PCM file, which
                  // shares that folder.
                  if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                  }

                  // The encoder thread writes the MP3 file from buffers queued by addTask and is
                  // ended by sendStopMessage in the finally block.
                  final DataEncodeThread encodeThread = new DataEncodeThread(file,
                      audioParam.audioBufferSize);
                  //设置回调, 注意, 一定要在startRecording()之前
                  encodeThread.start();
                  DataOutputStream output = null;
                  try {
                    audioRecord
                        .setRecordPositionUpdateListener(encodeThread, encodeThread.getHandler());
                    audioRecord.setPositionNotificationPeriod(FRAME_COUNT);
                    audioRecord.startRecording();
                    // Set only after startRecording succeeds. The read loop below runs until
                    // stopRecord clears it from another call, or a failure ends the recording.
                    isRecording = true;
                    // Success is replied as soon as recording starts; a later failure is reported
                    // to the same callback through the outer catch.
                    PluginUtils.success(callback);
                    output = new DataOutputStream(
                        new BufferedOutputStream(new FileOutputStream(new File(pcmPath))));
                    final short[] buffer = new short[audioParam.audioBufferSize];
                    while (isRecording) {
                      // 数据同时交给MP3编码线程，并以小端序写入pcm文件
                      int read = audioRecord.read(buffer, 0, audioParam.audioBufferSize);
                      if (read > 0) {
                        encodeThread.addTask(buffer, read);
                      }
                      for (int index = 0; index < read; index++) {
                        // writeShort writes big-endian, so reversing first stores little-endian
                        // samples: 0x1234 is written as bytes 0x34 then 0x12.
                        output.writeShort(Short.reverseBytes(buffer[index]));
                      }
                    }
                    audioRecord.stop();
                  } catch (Exception e) {
                    // Clearing the flag lets a later startRecord begin and makes stopRecord report
                    // that nothing is recording; the exception is passed on to the outer catch.
                    isRecording = false;
                    throw e;
                  } finally {
                    // Everything is released and closed only after the loop exits or fails. The
                    // pcm file may still be flushing when stopRecord has already replied.
                    audioRecord.release();
                    encodeThread.sendStopMessage();
                    if (output != null) {
                      output.close();
                    }
                  }
                }
              }
            } catch (Exception e) {
              if (callback != null) {
                PluginUtils.error(callback, -1, e.getMessage());
              }
            }
          });
        }
      }, Manifest.permission.RECORD_AUDIO);
    });
  }

  /**
   * Shows the record permission tip and replies with code -2.
   */
  final void onError(final CallbackWrapper callback) {
    PermissionUtil.showPermissionTip(cordova.getActivity(), R.string.p_record, true);
    PluginUtils.error(callback, -2,
        cordova.getActivity().getString(R.string.audio_permission));
  }

  /**
   * Shared by all playbacks: set when a playing track is stopped from outside, cleared by the
   * playVoice thread that sees it.
   */
  private boolean interrupted = false;

  /**
   * Builds code 0, an empty message and the localId; a failing put is ignored, so the object may
   * be partly filled.
   */
  private JSONObject generatePlayEndObject(String audio) {
    JSONObject json = new JSONObject();
    try {
      json.put("code", 0);
      json.put("message", "");
      json.put("localId", audio);
    } catch (Exception e) {

    }
    return json;
  }


  /**
   * Uses the sample rate and format from the last probe, or the 16000 Hz 16-bit defaults before
   * any recording, in mono streaming mode with the minimum buffer size.
   */
  private AudioTrack initAudioTrack() {
    int bufsize = AudioTrack.getMinBufferSize(audioParam.sampleRate,
        DEFAULT_OUT_CHANNEL, audioParam.audioFormat);

    AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, audioParam.sampleRate,
        DEFAULT_OUT_CHANNEL,
        audioParam.audioFormat, bufsize, AudioTrack.MODE_STREAM);
    return track;
  }

  /**
   * Returns quietly if the track is null or the file cannot be opened. Data goes to the track in
   * 512 KiB chunks until the byte count reaches the file size, the stream ends, or the track
   * leaves the playing state because another call stopped it.
   */
  private void playPcm(final AudioTrack audioTrack, final String audio) throws IOException {
    if (audioTrack == null) {
      return;
    }
    File pcmFile = new File(CameraLauncher.localIdToPath(audio));
    byte[] buf = new byte[1024 * 512];
    FileInputStream inputStream = null;
    try {
      inputStream = new FileInputStream(pcmFile);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (inputStream == null) {
      return;
    }
    int size = (int) pcmFile.length();

    int length = 0;
    try {
      audioTrack.play();

      // i counts the bytes written so far and is compared with the file length taken before
      // playing.
      for (int i = 0; i < size; ) {
        if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
          break;
        }
        if ((length = inputStream.read(buf, 0, buf.length)) != -1) {
          audioTrack.write(buf, 0, length);
          i += length;
        } else {
          break;
        }
      }
    } finally {
      inputStream.close();
    }
    if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED
        && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
      audioTrack.stop();
    }
    // Done here as well as in stop/play. By this point the map entry may already belong to a newer
    // track for the same localId, so it is removed only while it still holds this track.
    audioTrackMap.remove(audio, audioTrack);
    audioTrack.release();
  }

  /**
   * Does nothing while no track is stored, so routing changes only around playback. true turns the
   * speakerphone on in normal mode; false turns it off and switches to communication mode.
   */
  private void toggleVoiceMode(boolean earPhone) {
    if (audioManager == null || audioTrackMap == null
        || audioTrackMap.size() < 1)//尚未初始化audioTrackMap，避免NullPointerException
    {
      return;
    }
    if (earPhone) {
      audioManager.setMode(AudioManager.MODE_NORMAL);
      audioManager.setSpeakerphoneOn(true);
    } else {
      audioManager.setSpeakerphoneOn(false);
      audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    // Readings equal to the previous one within 0.000001 are ignored. A reading equal to the
    // maximum range counts as nothing near and selects the speaker; any other value selects
    // communication mode. With a range of 5.0, a reading of 5.0 selects the speaker and 0.0 the
    // other mode.
    final SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    Sensor sensor = null;
    if (sm != null) {
      sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }
    if (sensor == null) {
      return;
    }
    float newDistance = event.values[0];
    float maxRange = sensor.getMaximumRange();
    if (Math.abs(newDistance - lastDistance) < 0.000001) {
      return;
    }
    lastDistance = newDistance;
    boolean earPhone = Math.abs(newDistance - maxRange) < 0.000001;
    toggleVoiceMode(earPhone);
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {

  }

  /**
   * The listener exists only between resume and pause; a device without a proximity sensor never
   * gets one.
   */
  @Override
  public void onResume(boolean multitasking) {
    super.onResume(multitasking);
    final SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
    Sensor sensor = null;
    if (sm != null) {
      sensor = sm.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }
    if (sensor == null) {
      return;
    }
    sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
  }

  /**
   * Any failure while unregistering is ignored so pausing always completes.
   */
  @Override
  public void onPause(boolean multitasking) {
    super.onPause(multitasking);
    try {
      final SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
      if (sm != null) {
        sm.unregisterListener(this);
      }
    } catch (Exception e) {
    }
  }
}
