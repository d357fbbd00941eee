// Stand-in for hjq ToastUtils (com.hjq.toast, not served): the one call the app makes, init(Application), which
// keeps the Application that toasts are shown from.
package com.hjq.toast;

import android.app.Application;

public final class ToastUtils {

    private static Application application;

    private ToastUtils() {
    }

    public static void init(Application app) {
        application = app;
    }
}
