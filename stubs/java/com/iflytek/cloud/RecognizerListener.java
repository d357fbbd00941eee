/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, a vendor cloud SDK that no served package replaces).
 */
package com.iflytek.cloud;

import android.os.Bundle;

/** Receives the events of one recognition session. */
public interface RecognizerListener {

    void onVolumeChanged(int volume, byte[] data);

    void onBeginOfSpeech();

    void onEndOfSpeech();

    void onResult(RecognizerResult result, boolean isLast);

    void onError(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
