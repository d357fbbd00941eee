/*
 * Stand-in for OkGo 3.x (com.lzy.okgo, not served), on OkHttp: the members the app calls.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/** Request events: onStart on the calling thread, convertResponse on a worker, the rest on the main thread. */
public interface Callback<T> {

    void onStart(Request<T, ? extends Request> request);

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
