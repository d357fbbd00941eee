/*
 * Runs a QR scanning screen. onCreate applies the QRCodeConfig to the views and starts a decode
 * thread. surfaceCreated then opens the camera and feeds preview frames to onPreviewFrame, which
 * hands at most one frame at a time to the decode thread and gets the text back on the main
 * thread. A gallery image picked through "unable to scan" goes through the same decode() in
 * onActivityResult. returnResult finishes with RESULT_OK and the text; the back button finishes
 * with no result set.
 */
package com.zalrevio.libqrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zalrevio.libqrcode.bean.QRCodeConfig;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * QR scanner screen: the camera preview frames are decoded with ZXing on a background thread, and
 * the first text found is returned in {@link #EXTRA_RESULT} with RESULT_OK.
 */
public class QRCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * start() uses this request code, so the host matches it in its own onActivityResult.
     */
    public static final int REQUEST_CODE = 100;
    public static final String EXTRA_CONFIG = "extra_config";
    public static final String EXTRA_RESULT = "extra_result";
    /**
     * This code tells the gallery-pick result apart inside this activity's own onActivityResult.
     */
    private static final int RQ_PICK_IMAGE = 1;

    /**
     * Starts the scanner for a result, e.g. through a Cordova plugin.
     */
    public interface Launcher {
        void startActivityForResult(Intent intent, int requestCode);
    }

    /**
     * The config travels as a Serializable extra. The Launcher decides which component receives
     * the result.
     */
    public static void start(Activity activity, QRCodeConfig config, Launcher launcher) {
        Intent intent = new Intent(activity, QRCodeActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        launcher.startActivityForResult(intent, REQUEST_CODE);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread decodeThread;
    /**
     * The decode handler is created in onCreate, and its thread is quit in onDestroy.
     */
    private Handler decodeHandler;
    private Camera camera;
    /**
     * True from the moment a frame is posted for decoding until its result is handled on the main
     * thread.
     */
    private boolean decoding;
    private boolean flashOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.libqrcode_activity_scan);
        // Without the extra, a default config is used: no title or tip override, and the flash and
        // picture entries are hidden because both booleans default to false.
        QRCodeConfig config = (QRCodeConfig) getIntent().getSerializableExtra(EXTRA_CONFIG);
        if (config == null) {
            config = new QRCodeConfig();
        }
        TextView title = findViewById(R.id.qrcode_title);
        TextView tip = findViewById(R.id.qrcode_tip);
        TextView flash = findViewById(R.id.qrcode_flash);
        TextView unableScan = findViewById(R.id.qrcode_unable_scan);
        if (config.getNavTitle() != null) {
            title.setText(config.getNavTitle());
        }
        if (config.getTip() != null) {
            tip.setText(config.getTip());
        }
        flash.setVisibility(config.isFlashSwitchShow() ? View.VISIBLE : View.GONE);
        flash.setOnClickListener(v -> switchFlash(flash));
        unableScan.setVisibility(config.isUnableScanShow() ? View.VISIBLE : View.GONE);
        unableScan.setOnClickListener(v -> {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(pick, RQ_PICK_IMAGE);
        });
        findViewById(R.id.qrcode_back).setOnClickListener(v -> finish());

        // Decoding with TRY_HARDER is slow, so it runs on its own looper to keep the preview and
        // the UI responsive.
        decodeThread = new HandlerThread("qrcode-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        SurfaceView preview = findViewById(R.id.qrcode_preview);
        // The camera is opened only once the surface exists, in surfaceCreated.
        preview.getHolder().addCallback(this);
    }

    @Override
    protected void onDestroy() {
        closeCamera();
        decodeThread.quit();
        super.onDestroy();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Camera.open() returns null when there is no back-facing camera. Throwing here sends
            // that case through the same cleanup and toast as any other failure.
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous focus is set only where supported; otherwise the camera's default focus
            // mode stays.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(params);
            }
            // This rotates only what is displayed, for portrait. Frames given to onPreviewFrame
            // keep the sensor's orientation.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            // After a failure the camera is released and the screen stays open without a preview.
            e.printStackTrace();
            closeCamera();
            Toast.makeText(this, R.string.libqrcode_camera_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released with the surface and reopened by the next surfaceCreated.
        closeCamera();
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared first, so no frame is delivered for a camera that is about
            // to be released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void switchFlash(TextView flash) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // setParameters throws on a device that rejects the mode. In that case flashOn and the
            // label are left unchanged, because they update only after the call succeeds.
            params.setFlashMode(flashOn ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            flashOn = !flashOn;
            // The label names what the next tap will do.
            flash.setText(flashOn ? R.string.libqrcode_flash_off : R.string.libqrcode_flash_on);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * A preview frame (NV21: its first width x height bytes are the luminance). Frames that arrive
     * while one is being decoded are skipped.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // A frame is dropped while another is being decoded, while finishing, or when no data came
        // with it.
        if (decoding || isFinishing() || data == null) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The decoder reads the first width × height bytes as luminance. For a 1280x720 preview
        // that is 921600 bytes, out of 1382400 for the whole NV21 frame.
        if (size == null || data.length < size.width * size.height) {
            return;
        }
        // This is set before posting, so the frames that follow are dropped until the main thread
        // clears it.
        decoding = true;
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(() -> {
            // The whole frame is the scan area, with no crop and no mirroring.
            String text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
            // The result comes back to the main thread. A null text just clears the flag, so the
            // next frame gets a try.
            mainHandler.post(() -> {
                decoding = false;
                if (text != null) {
                    returnResult(text);
                }
            });
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this screen's own pick is handled, and only when it succeeded with a content Uri.
        if (requestCode != RQ_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        String text = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap != null) {
                // A large photo is scaled to 1024 px wide, enough for a code and light to decode
                if (bitmap.getWidth() > 1024) {
                    // Integer maths keeps the aspect ratio. For example, 3000x4000 becomes 1024 by
                    // 4000*1024/3000 = 1365.
                    bitmap = Bitmap.createScaledBitmap(bitmap, 1024, bitmap.getHeight() * 1024 / bitmap.getWidth(), true);
                }
                // Each int is one ARGB pixel; RGBLuminanceSource turns these into luminance.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                text = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
            }
        } catch (Exception | OutOfMemoryError e) {
            // Read errors and OutOfMemoryError fall through to the "not found" toast.
            e.printStackTrace();
        }
        if (text != null) {
            returnResult(text);
        } else {
            Toast.makeText(this, R.string.libqrcode_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void returnResult(String text) {
        Intent result = new Intent();
        result.putExtra(EXTRA_RESULT, text);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Returns the QR code's text, or null when the picture holds none.
     */
    static String decode(LuminanceSource source) {
        // Only QR codes are tried, the text is read as UTF-8, and TRY_HARDER trades speed for a
        // better hit rate.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            // When no code is found, the reader throws, and that is turned into the null result.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
