// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary, not served): colours the status bar.
package com.gyf.barlibrary;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class ImmersionBar {
    private final Activity activity;
    private int statusBarColor;

    private ImmersionBar(Activity activity) {
        this.activity = activity;
        this.statusBarColor = activity.getWindow().getStatusBarColor();
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int colorRes) {
        statusBarColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public void init() {
        // Only the status bar colour is applied; ImmersionBar's other window setup is not done.
        activity.getWindow().setStatusBarColor(statusBarColor);
    }
}
