/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, a vendor cloud SDK that no served package replaces).
 */
package com.iflytek.cloud;

/** An error code and its description. */
public class SpeechError extends Exception {

    private final int errorCode;

    public SpeechError(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
