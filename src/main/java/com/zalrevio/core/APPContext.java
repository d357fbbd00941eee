/*
 * Application entry point that reports app start to the tracker, passes attach and create to
 * MysoftMgr, registers activity lifecycle callbacks, and forwards memory pressure to Glide and
 * configuration changes to those callbacks.
 */
package com.zalrevio.core;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.zalrevio.core.sample.SampleActivityLifecycleCallbacks;
import com.zalrevio.core.utils.glide.GlideApp;
import com.zalrevio.plugin.TrackerPlugin;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class APPContext extends Application {

    // Join point describing attachBaseContext, reported to the tracker on app start
    private static JoinPoint.StaticPart attachBaseContextPoint;

    private SampleActivityLifecycleCallbacks activityLifecycleCallbacks;

    static {
        Factory factory = new Factory("APPContext.java", APPContext.class);
        // Built once when the class loads, describing execution of attachBaseContext(Context base)
        // with a void return, so each launch reuses it.
        attachBaseContextPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "attachBaseContext", "com.zalrevio.core.APPContext", "android.content.Context",
                        "base", "", "void"), 22);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The tracker is notified before super.attachBaseContext, so it runs before the base
        // context is attached.
        JoinPoint point = Factory.makeJP(attachBaseContextPoint, this, this, base);
        TrackerPlugin.KeyPoint.aspectOf().appStartLaunch(point);
        super.attachBaseContext(base);
        MysoftMgr.attachBaseContext(this);
        // The callbacks are created and registered during attachBaseContext, before onCreate;
        // onConfigurationChanged still checks the field for null.
        activityLifecycleCallbacks = new SampleActivityLifecycleCallbacks();
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    public static Application get(){
        return MysoftMgr.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MysoftMgr.onCreate(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Glide trims its memory according to the level, while onLowMemory clears its memory
        // caches fully.
        GlideApp.get(this).trimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(activityLifecycleCallbacks != null){
            activityLifecycleCallbacks.onConfigurationChanged();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GlideApp.get(this).clearMemory();
    }
}
