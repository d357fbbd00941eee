package com.zalrevio.superapplib.screenshot;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view of the activity into a bitmap; call it on the UI thread.
 */
public class ScreenshotTaker {

    /**
     * view null takes the whole window (its decor view, status bar area included).
     */
    public static Bitmap getScreenshotBitmap(Activity activity, View view) {
        View target = view != null ? view : activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
        target.draw(new Canvas(bitmap));
        return bitmap;
    }
}
