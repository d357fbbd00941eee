/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, a vendor cloud SDK that no served package replaces).
 * There is no recognition service here: a session reports the volume of the audio written to it and ends with one
 * last result that holds no words.
 */
package com.iflytek.cloud;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** A recognizer taking its audio from writeAudio (audio_source -1). */
public class SpeechRecognizer {

    /** The SDK's code for "not initialized" (no SpeechUtility created). */
    private static final int ERROR_ENGINE_INIT_FAIL = 21001;

    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean speechBegun;

    private SpeechRecognizer() {
    }

    /** Returns null when SpeechUtility.createUtility has not run, as the SDK does. */
    public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            initListener.onInit(0);
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        if (SpeechUtility.getUtility() == null) {
            return ERROR_ENGINE_INIT_FAIL;
        }
        this.listener = listener;
        speechBegun = false;
        return 0;
    }

    /** Takes 16-bit little-endian PCM and reports its volume (0-30) to the listener. */
    public int writeAudio(byte[] data, int offset, int length) {
        if (listener == null) {
            return ERROR_ENGINE_INIT_FAIL;
        }
        if (!speechBegun) {
            speechBegun = true;
            listener.onBeginOfSpeech();
        }
        int peak = 0;
        for (int i = offset; i + 1 < offset + length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8))));
        }
        byte[] chunk = new byte[length];
        System.arraycopy(data, offset, chunk, 0, length);
        listener.onVolumeChanged(peak * 30 / 32768, chunk);
        return 0;
    }

    /** Ends the session: the last result carries an empty word list, since nothing recognizes speech here. */
    public void stopListening() {
        RecognizerListener current = listener;
        listener = null;
        if (current == null) {
            return;
        }
        current.onEndOfSpeech();
        current.onResult(new RecognizerResult("{\"sn\":1,\"ls\":true,\"bg\":0,\"ed\":0,\"ws\":[]}"), true);
    }
}
