package com.zalrevio.core.base;

import android.app.Application;
import android.content.Context;

/**
 * A module's start-up hooks, run by MysoftMgr from the Application.
 */
public interface AppInit {

    void onCreate(Application application);

    void attachBaseContext(Context base);
}
