/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, a vendor cloud SDK that no served package replaces).
 */
package com.iflytek.cloud;

/** One recognition result in the SDK's JSON form. */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
