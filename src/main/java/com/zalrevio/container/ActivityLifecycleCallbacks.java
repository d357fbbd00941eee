package com.zalrevio.container;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Reduces the activity lifecycle to two events: the resumed activity changed, and the last
 * activity of the app was destroyed (not for a configuration change).
 */
abstract class ActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private int activityCount;
    private WeakReference<Activity> current = new WeakReference<>(null);

    public abstract void onActivityChanged(Activity activity);

    public abstract void onApplicationExit();

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (current.get() != activity) {
            current = new WeakReference<>(activity);
            onActivityChanged(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityCount--;
        if (activityCount == 0 && !activity.isChangingConfigurations()) {
            current = new WeakReference<>(null);
            onApplicationExit();
        }
    }
}
