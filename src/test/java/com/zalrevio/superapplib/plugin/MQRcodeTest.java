/*
 * Tests QRCodeUtil and the MQRcode plugin: a generated code decodes back to its text, a scan runs
 * through QRCodeActivity fed with a synthetic camera frame, bad arguments and a denied camera are
 * refused, handled content is routed to a web page or a result screen, and that result screen
 * copies its text. Generated images have a transparent background, so onWhite composites them on
 * white before they are decoded or turned into a frame. The scan test drives both sides: it starts
 * the scanner from the intent the plugin issued, then hands its result back to the host activity
 * so the plugin can answer the JavaScript callback.
 */
package com.zalrevio.superapplib.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;

import com.zalrevio.core.APPContext;
import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.libqrcode.QRCodeActivity;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.activity.QRScanResultActivity;
import com.zalrevio.superapplib.utils.QRCodeUtil;
import com.zalrevio.superapplib.webview.OpenOptions;
import com.zalrevio.superapplib.webview.WebViewActivity;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = APPContext.class)
public class MQRcodeTest {
    /**
     * Non-ASCII characters and a query string check that the round trip keeps more than plain
     * ASCII.
     */
    private static final String TEXT = "https://example.test/a?q=扫码";

    /** The image as a screen shows it: its transparent background on white. */
    private static int[] onWhite(Bitmap qr) {
        // Pixels with alpha 0 become opaque white and all others stay as they are, so 0x00000000
        // becomes 0xFFFFFFFF.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // A stride equal to the width reads the whole image row after row into one array.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
        }
        return pixels;
    }

    @Test
    public void qrImageDecodesBack() {
        Bitmap qr = QRCodeUtil.createQRImage(TEXT, 300);
        Bitmap shown = Bitmap.createBitmap(onWhite(qr), 300, 300, Bitmap.Config.ARGB_8888);
        // The decoded text must equal the input after the code passes through a 300 x 300 bitmap.
        assertEquals(TEXT, QRCodeUtil.decode2DCodeImage(shown).getText());
        assertTrue(QRCodeUtil.is2DCodeImage(shown));

        int[] white = new int[300 * 300];
        java.util.Arrays.fill(white, Color.WHITE);
        // A plain white image is not taken for a code.
        assertFalse(QRCodeUtil.is2DCodeImage(Bitmap.createBitmap(white, 300, 300, Bitmap.Config.ARGB_8888)));
        // Empty text yields no image at all.
        assertNull(QRCodeUtil.createQRImage("", 300));
    }

    @Test
    public void scanReturnsTheTextOfAPreviewFrame() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        // With CAMERA granted, scan opens the scanner directly instead of asking for the
        // permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MQRcode plugin = PluginHost.plugin(activity, "MQRcode");
        RecordingCallback callback = PluginHost.exec(plugin, "scan", new JSONObject().put("scanMode", 1));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(QRCodeActivity.class.getName(), started.intent.getComponent().getClassName());
        // The result is later delivered under this same request code.
        assertEquals(100, started.requestCode);

        // The camera's frame: NV21, whose first width x height bytes are the luminance of the code
        QRCodeActivity scanner = Robolectric.buildActivity(QRCodeActivity.class, started.intent).setup().get();
        int size = 240;
        int[] pixels = onWhite(QRCodeUtil.createQRImage(TEXT, size));
        // NV21 needs width x height luminance bytes plus half as many for colour: 240 x 240 gives
        // 57600 + 28800 = 86400 bytes, with the colour part left at zero.
        byte[] frame = new byte[size * size * 3 / 2];
        for (int i = 0; i < size * size; i++) {
            // The red channel of each composited pixel serves as its luminance byte.
            frame[i] = (byte) Color.red(pixels[i]);
        }
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        // The preview size must match the frame, or the scanner would read the bytes with the
        // wrong dimensions.
        params.setPreviewSize(size, size);
        camera.setParameters(params);
        scanner.onPreviewFrame(frame, camera);
        // Waits up to 250 x 20 ms = 5 s, idling the main looper each round so work posted back
        // from decoding runs, until the scanner finishes.
        for (int i = 0; i < 250 && !scanner.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        assertEquals(TEXT, result.getStringExtra("extra_result"));

        // Delivering the scanner's intent back to the host activity is what lets the plugin answer
        // the pending scan callback.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        JSONObject data = new JSONObject(callback.lastMessage());
        assertEquals(0, data.getInt("code"));
        assertEquals(TEXT, data.getString("data"));
    }

    @Test
    public void scanAndHandleRefuseBadArgumentsAndARefusedCamera() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        MQRcode plugin = PluginHost.plugin(activity, "MQRcode");
        String paramErr = activity.getString(R.string.plugin_param_err);
        // No arguments, scanMode 2, handle without content, and handle with empty content are all
        // refused with code -1 and plugin_param_err.
        for (RecordingCallback callback : new RecordingCallback[]{
                PluginHost.exec(plugin, "scan"),
                PluginHost.exec(plugin, "scan", new JSONObject().put("scanMode", 2)),
                PluginHost.exec(plugin, "handle", new JSONObject()),
                PluginHost.exec(plugin, "handle", new JSONObject().put("content", ""))}) {
            assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
            JSONObject error = new JSONObject(callback.lastMessage());
            assertEquals(-1, error.getInt("code"));
            assertEquals(paramErr, error.getString("message"));
        }
        // None of the refused calls started a screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The camera refused: no scanner, error -2
        RecordingCallback refused = PluginHost.exec(plugin, "scan", new JSONObject().put("scanMode", 0));
        // Without the camera permission, scanMode 0 asks for it; answering with a denial gives
        // code -2 and scan_camera_failed.
        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        JSONObject error = new JSONObject(refused.lastMessage());
        assertEquals(-2, error.getInt("code"));
        assertEquals(activity.getString(R.string.scan_camera_failed), error.getString("message"));
        // The one started activity is the permission request itself, and no scanner follows it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void handleRoutesEachKindToItsScreen() throws Exception {
        DaemonActivity activity = PluginHost.start().get();
        MQRcode plugin = PluginHost.plugin(activity, "MQRcode");
        String login = "https://qrlogin.example/api/connect/confirm?uuid=1";
        String[] contents = {login, "http://example.test/page", "plain text"};
        for (String content : contents) {
            RecordingCallback callback = PluginHost.exec(plugin, "handle", new JSONObject().put("content", content));
            assertEquals(0, new JSONObject(callback.lastMessage()).getInt("code"));
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Content starting with http, the login link included, opens WebViewActivity with the
            // content as the OpenOptions path; anything else goes to QRScanResultActivity under
            // the extra result.
            if (content.startsWith("http")) {
                assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
                OpenOptions options = started.getParcelableExtra("extra_options");
                assertEquals(content, options.getPath());
            } else {
                assertEquals(QRScanResultActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(content, started.getStringExtra("result"));
            }
        }
    }

    @Test
    public void resultScreenShowsAndCopiesTheText() {
        Intent intent = new Intent(APPContext.get(), QRScanResultActivity.class).putExtra("result", "plain text");
        QRScanResultActivity screen = Robolectric.buildActivity(QRScanResultActivity.class, intent).setup().get();
        android.widget.TextView content = screen.findViewById(R.id.string_content);
        assertEquals("plain text", content.getText().toString());

        // Copying puts the shown text on the clipboard and confirms with the copy_success toast.
        screen.findViewById(R.id.button_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("plain text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        // The left header area closes the screen.
        screen.findViewById(R.id.ly_left).performClick();
        assertTrue(screen.isFinishing());
    }
}
