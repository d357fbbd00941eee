/*
 * Wraps one shared speech recognizer that is created lazily on first use. Parameters and the
 * listener are set through static methods, startListening hands the stored listener to the
 * recognizer, and decodeResult turns a json result into plain text. Set the parameters and the
 * listener before startListening, because the listener is read only when listening starts.
 */
package com.zalrevio.superapplib.utils;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechRecognizer;
import com.zalrevio.core.APPContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 讯飞语音识别封装：一个识别器，参数、监听与结果解析。
 * SpeechUtility.createUtility must have run before getInstance.
 */
public class XunFeiUtil {

    private static XunFeiUtil instance;
    private static SpeechRecognizer speechRecognizer;
    private static RecognizerListener recognizerListener;

    private XunFeiUtil() {
        // The instance and the recognizer are created together here, so the static recognizer
        // field is filled only once getInstance has run.
        speechRecognizer = SpeechRecognizer.createRecognizer(APPContext.get(), null);
    }

    public static synchronized XunFeiUtil getInstance() {
        if (instance == null) {
            instance = new XunFeiUtil();
        }
        return instance;
    }

    public static SpeechRecognizer getSpeechRecognizer() {
        // Forces creation before the static recognizer is read.
        getInstance();
        return speechRecognizer;
    }

    /**
     * 听写参数：云端普通话，json结果，不带标点。
     */
    public static void setDefaultParam() {
        setParam("params", null);
        setParam("engine_type", "cloud");
        setParam("result_type", "json");
        setParam("domain", "iat");
        setParam("language", "zh_cn");
        setParam("accent", "mandarin");
        setParam("vad_bos", "4000");
        setParam("vad_eos", "1000");
        setParam("asr_ptt", "0");
    }

    public static void setParam(String key, String value) {
        getSpeechRecognizer().setParameter(key, value);
    }

    public static void setRecognizerListener(RecognizerListener listener) {
        recognizerListener = listener;
    }

    public static void startListening() {
        // If setRecognizerListener was never called, the null listener is passed on as it is.
        getSpeechRecognizer().startListening(recognizerListener);
    }

    public static void stopListening() {
        getSpeechRecognizer().stopListening();
    }

    /**
     * Joins the first candidate word of each segment of a json result: {"ws":[{"cw":[{"w":"..."}]}]}.
     */
    public static String decodeResult(RecognizerResult result) {
        StringBuilder text = new StringBuilder();
        try {
            // For example, {"ws":[{"cw":[{"w":"ab"}]},{"cw":[{"w":"c"}]}]} yields "abc"; a segment
            // with an empty or missing cw adds nothing.
            JSONArray words = new JSONObject(result.getResultString()).optJSONArray("ws");
            for (int i = 0; words != null && i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).optJSONArray("cw");
                if (candidates != null && candidates.length() > 0) {
                    text.append(candidates.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            // A parse failure keeps the text gathered so far, so a malformed result gives a
            // partial or empty string rather than null.
            e.printStackTrace();
        }
        return text.toString();
    }
}
