/*
 * Captures the current activity window as a JPEG in app storage, optionally overlaid with a grid
 * of rotated text taken from the stored "name" value. screenShot runs on the UI thread and takes a
 * screenshot, then crops off the status-bar band. It builds a text layer with createWater and
 * merges it under the screenshot with addWater. It then compresses and writes the bytes, recycles
 * the intermediate bitmaps, and reports success and the absolute path through ResultCallBack.
 */
package com.zalrevio.superapplib.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.zalrevio.core.APPContext;
import com.zalrevio.superapplib.screenshot.ScreenshotTaker;

import java.io.ByteArrayOutputStream;

public class GraffitiUtil {

    /**
     * Names the file by the current time in milliseconds, so two calls within the same millisecond
     * return the same path.
     */
    public static String relativePath() {
        return "graffiti/" + System.currentTimeMillis() + ".jpg";
    }

    public static void screenShot(final Activity screenActivity, final String relativePath, final boolean watermark, final ResultCallBack resultCallBack) {
        // 要在UI线程中调用
        screenActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String imagePath = "";
                // An empty path skips all work, and the callback still receives false and an empty
                // path.
                if (screenActivity != null && !TextUtils.isEmpty(relativePath)) {
                    try {
                        View view = screenActivity.getWindow().getDecorView();
                        int statusHeight = 0;
                        Rect frame = new Rect();
                        // The top of the visible display frame is the status bar height, and that
                        // many rows are cut from the screenshot. For example, a 1080x1920 capture
                        // with top 80 becomes 1080x1840.
                        view.getWindowVisibleDisplayFrame(frame);
                        statusHeight = frame.top;
                        Bitmap screenshotBitmap = ScreenshotTaker.getScreenshotBitmap(screenActivity, null);
                        Bitmap removeStatusBar = Bitmap.createBitmap(screenshotBitmap, 0, statusHeight, screenshotBitmap.getWidth(), screenshotBitmap.getHeight() - statusHeight);
                        Bitmap waterBitmap = null;
                        Bitmap addWaterBitmap = null;
                        if (watermark){
                            waterBitmap = createWater(removeStatusBar, (String) SpfUtil.getValue("name", ""));
                            addWaterBitmap = addWater(removeStatusBar, waterBitmap);
                        }
                        ByteArrayOutputStream baos = null;
                        // Without a stored user name there is no watermark text, so the plain
                        // screenshot is saved.
                        if (addWaterBitmap != null){
                            baos = PictureUtil.compressStream(addWaterBitmap, 500);
                        }else {
                            baos = PictureUtil.compressStream(removeStatusBar, 500);
                        }

                        FileUtil.writeFileInStorage(APPContext.get(), relativePath, baos.toByteArray());
                        baos.close();

                        // The compressed bytes are already on disk, so the intermediate bitmaps
                        // can be recycled before the existence check.
                        if (waterBitmap != null && !waterBitmap.isRecycled()) {
                            waterBitmap.recycle();
                        }
                        if (addWaterBitmap != null && !addWaterBitmap.isRecycled()) {
                            addWaterBitmap.recycle();
                        }
                        if (removeStatusBar != null && !removeStatusBar.isRecycled()) {
                            removeStatusBar.recycle();
                        }
                        if (screenshotBitmap != null && !screenshotBitmap.isRecycled()) {
                            screenshotBitmap.recycle();
                        }

                        // Success means a file exists at the storage root joined with the relative
                        // path; any exception leaves success false.
                        imagePath = FileUtil.getStoragePath(screenActivity) + "/" + relativePath;
                        success = FileUtil.isFileExists(imagePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (resultCallBack != null) {
                    resultCallBack.onResult(success, imagePath);
                }
            }
        });
    }

    /**
     * Returns a transparent bitmap the size of the source, with the text drawn in a 3-column by
     * 4-row grid. Returns null when the source is null, the text is empty or drawing throws.
     */
    public static Bitmap createWater(Bitmap bitmap, String text) {
        Bitmap watermark = null;
        if (bitmap != null && !TextUtils.isEmpty(text)) {
            try {
                watermark = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(watermark);
                Paint paint = new Paint();
                paint.setColor(Color.parseColor("#858e99"));
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setTextSize(50f);
                // Columns start at x = 100, 200+s and 300+2s, and rows at y = 150, 300+t, 450+2t
                // and 600+3t. For a 1080x1840 bitmap, s = 226 and t = 310, giving x 100, 426, 752
                // and y 150, 610, 1070, 1530.
                int s = (bitmap.getWidth() - 400) / 3;
                int t = (bitmap.getHeight() - 600) / 4;
                for (int i = 0; i < 3; i++) {
                    int l = (i + 1) * 100 + i * s;
                    for (int j = 0; j < 4; j++) {
                        int m = (j + 1) * 150 + j * t;
                        // Rotating around the text origin before drawing and undoing it afterwards
                        // tilts each label by 315 degrees without moving the next label's
                        // placement.
                        canvas.rotate(225 + 90, l, m);
                        canvas.drawText(text, l, m, paint);
                        canvas.rotate(-(225 + 90), l, m);
                    }
                }
                canvas.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return watermark;
    }

    /**
     * Returns a new bitmap sized to the photo, or null if either input is null or recycled.
     */
    public static Bitmap addWater(Bitmap photo, Bitmap watermark) {
        Bitmap bitmap = null;
        if (photo != null && !photo.isRecycled()
                && watermark != null && !watermark.isRecycled()) {
            try {
                bitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Layers white, then the text layer, then the photo at alpha 200 of 255, so the
                // text shows faintly through the mostly opaque photo.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(watermark, 0, 0, null);
                Paint paint = new Paint();
                paint.setAlpha(200);
                canvas.drawBitmap(photo, 0, 0, paint);
                canvas.save();
            } catch (Exception e) {
                // ignored: returns whatever bitmap was created so far
            }
        }
        return bitmap;
    }

    public interface ResultCallBack {
        void onResult(boolean result, String filePath);
    }
}
