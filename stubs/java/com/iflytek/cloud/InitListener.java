/*
 * Stand-in for the iFlytek MSC speech SDK (com.iflytek.cloud, a vendor cloud SDK that no served package replaces).
 */
package com.iflytek.cloud;

/** Told once a recognizer is set up; code 0 means success. */
public interface InitListener {

    void onInit(int code);
}
