/*
 * Caches the display's pixel size and density factors from the Application's DisplayMetrics, then
 * converts between dp, sp and pixels with them. init must run first; until then the sizes read 0
 * and both densities are 1, so conversions only round their input.
 */
package com.zalrevio.superapplib.utils;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size and unit conversions, read from the display once init has run.
 */
public class DensityUtils {

    public static int screenWidth;
    public static int screenHeight;
    private static float density = 1f;
    private static float scaledDensity = 1f;

    public static void init(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        density = metrics.density;
        scaledDensity = metrics.scaledDensity;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / density + 0.5f);
    }

    public static int sp2px(float sp) {
        return (int) (sp * scaledDensity + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A zero id means the platform dimen was not found, and the height is then reported as 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
