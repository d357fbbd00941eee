/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, a vendor cloud SDK that no served package replaces).
 * It recognizes no words: it only lets the app's speech-to-text path run to its result.
 */
package com.iflytek.cloud;

import android.content.Context;

/** Set up once with the "appid=..." parameters; recognizers can be made only after that. */
public class SpeechUtility {

    private static SpeechUtility utility;

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility();
        return utility;
    }

    public static SpeechUtility getUtility() {
        return utility;
    }
}
