package com.zalrevio.core;

import android.app.Application;

import com.zalrevio.container.ContainerManager;
import com.zalrevio.core.base.AppInit;
import com.zalrevio.superapplib.plugin.AppInitImpl;

/**
 * Lifecycle facade of the app: keeps the Application and runs each module's AppInit.
 */
public class MysoftMgr {

    private static Application application;

    private static final AppInit[] APP_INITS = {new AppInitImpl()};

    public static void attachBaseContext(Application app) {
        application = app;
        for (AppInit init : APP_INITS) {
            init.attachBaseContext(app);
        }
    }

    public static void onCreate(Application app) {
        application = app;
        for (AppInit init : APP_INITS) {
            init.onCreate(app);
        }
        ContainerManager.getInstance().init(app);
    }

    public static Application getApplication() {
        return application;
    }
}
