/*
 * Each test runs against a local OssServer started in setUp and stopped in tearDown. setUp creates
 * CameraLauncher, configures MSuperApp through setOSSInfo with the server address, bucket and
 * AES-encrypted key id and secret, and writes a 200 KB random photo whose localId the tests
 * upload. Results are checked from the outside: objects stored in oss.objects, bytes fetched back
 * over HTTP from the returned URLs, queued UploadPhotoTask rows, and intents the activity started.
 * Synchronous calls answer after the upload; without sync the URL comes back first and
 * UploadService does the upload later.
 */
package com.zalrevio.superapplib.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.superapplib.common.aes.MysoftAesCrypt;
import com.zalrevio.superapplib.entity.UploadPhotoTask;
import com.zalrevio.superapplib.service.UploadService;
import com.zalrevio.stubs.oss.OssServer;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploads to the OSS stand-in through OnlineUploader and MFile, the queued uploads of
 * UploadService, and the document preview of MFile through MDocPreview.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadsTest {

    private OssServer oss;
    private Activity activity;
    private String endpoint;
    private byte[] photo;
    private String localId;

    @Before
    public void setUp() throws Exception {
        // The server is given the same key id that setOSSInfo passes in encrypted form.
        oss = new OssServer("test-key-id");
        // start returns the base URL that the store and all returned URLs sit under.
        endpoint = oss.start();
        activity = PluginHost.start().get();
        PluginHost.plugin(activity, "CameraLauncher"); // sets the localId prefix
        // the page's settings point oss_host at the stand-in
        assertEquals(PluginResult.Status.OK.ordinal(), PluginHost.exec(PluginHost.plugin(activity, "MSuperApp"), "setOSSInfo",
                new JSONObject().put("oss_access_url", endpoint).put("oss_bucket", "bucket")
                        .put("oss_access_key_id", MysoftAesCrypt.encrypt("test-key-id"))
                        .put("oss_access_key_secret", MysoftAesCrypt.encrypt("test-secret"))
                        .put("oss_host", endpoint + "/bucket")).lastStatus());
        File file = new File(activity.getFilesDir(), "photo.jpg");
        // Random bytes from a fixed seed make the byte comparison meaningful and repeatable; the
        // .jpg name does not make them an image.
        photo = new byte[200 * 1024];
        new java.util.Random(7).nextBytes(photo);
        Files.write(file.toPath(), photo);
        localId = CameraLauncher.pathToLocalId(file.getAbsolutePath());
    }

    @After
    public void tearDown() {
        oss.stop();
    }

    @Test
    public void uploadImageSyncReachesTheStoreAndTheUrlServesTheFile() throws Exception {
        CordovaPlugin uploader = PluginHost.plugin(activity, "OnlineUploader");
        // isOriginal asks for the file as it is, so the stored object must equal photo byte for
        // byte.
        RecordingCallback cb = PluginHost.exec(uploader, "uploadImage", new JSONObject().put("appCode", "app")
                .put("sync", true).put("isOriginal", true).put("urls", new JSONArray().put(localId)));
        assertTrue(cb.await(1, 20000));
        assertEquals(PluginResult.Status.OK.ordinal(), cb.lastStatus());
        JSONObject item = new JSONArray(cb.lastMessage()).getJSONObject(0);
        assertEquals(localId, item.getString("localId"));
        // The appCode becomes the first path segment under the bucket.
        assertTrue(item.getString("url").startsWith(endpoint + "/bucket/app/"));
        assertArrayEquals(photo, get(item.getString("url")));

        // not original: a picture goes up as a JPEG of at most maxSize KB
        Bitmap noise = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        java.util.Random random = new java.util.Random(5);
        // Opaque random noise, alpha forced to 0xFF, keeps the 600 x 600 PNG far above 50 KB, so
        // shrinking is required.
        for (int x = 0; x < 600; x++) for (int y = 0; y < 600; y++) noise.setPixel(x, y, random.nextInt() | 0xFF000000);
        File png = new File(activity.getFilesDir(), "noise.png");
        try (java.io.OutputStream out = new java.io.FileOutputStream(png)) {
            noise.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        cb = PluginHost.exec(uploader, "uploadImage", new JSONObject().put("appCode", "app").put("sync", true)
                .put("maxSize", 50).put("urls", new JSONArray().put(CameraLauncher.pathToLocalId(png.getAbsolutePath()))));
        assertTrue(cb.await(1, 20000));
        byte[] stored = get(new JSONArray(cb.lastMessage()).getJSONObject(0).getString("url"));
        // The stored object fits in 50 * 1024 = 51200 bytes while the source did not.
        assertTrue(stored.length <= 50 * 1024 && png.length() > 50 * 1024);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the PNG was re-encoded.
        assertEquals((byte) 0xFF, stored[0]);
        assertEquals((byte) 0xD8, stored[1]);
    }

    @Test
    public void queuedUploadIsDoneByUploadService() throws Exception {
        CordovaPlugin uploader = PluginHost.plugin(activity, "OnlineUploader");
        RecordingCallback cb = PluginHost.exec(uploader, "uploadImage", new JSONObject().put("appCode", "app")
                .put("isOriginal", true).put("urls", new JSONArray().put(localId)));
        // Without sync the URL is answered at once while the upload waits as one UploadPhotoTask
        // and nothing is stored yet.
        assertTrue(cb.await(1, 10000));
        String url = new JSONArray(cb.lastMessage()).getJSONObject(0).getString("url");
        assertEquals(1, UploadPhotoTask.findAll().size());
        assertTrue(oss.objects.isEmpty());

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        // The service is started by hand from the intent the plugin issued; startCommand(0, 1)
        // passes no flags and start id 1.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        // Polls every 50 ms for up to 20 s until the task table is empty.
        long end = System.currentTimeMillis() + 20000;
        while (!UploadPhotoTask.findAll().isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50);
        assertTrue(UploadPhotoTask.findAll().isEmpty());
        // The URL handed out before the upload now serves the file.
        assertArrayEquals(photo, get(url));
    }

    @Test
    public void uploadImageV2ReportsProgressThenTheUrl() throws Exception {
        CordovaPlugin uploader = PluginHost.plugin(activity, "OnlineUploader");
        RecordingCallback cb = PluginHost.exec(uploader, "uploadImageV2", new JSONObject().put("appCode", "app")
                .put("sync", true).put("isOriginal", true).put("localId", localId));
        // Two results are expected: a progress update that keeps the callback, then the final one
        // that closes it.
        assertTrue(cb.await(2, 20000));
        PluginResult progress = cb.results.get(0);
        assertTrue(progress.getKeepCallback());
        assertTrue(new JSONObject(progress.getMessage()).has("progress"));
        JSONObject done = new JSONObject(cb.lastMessage());
        assertEquals(false, cb.last().getKeepCallback());
        assertEquals(100, done.getInt("progress"));
        assertArrayEquals(photo, get(done.getString("url")));
    }

    @Test
    public void missingFileAndOfflineAreReported() throws Exception {
        CordovaPlugin uploader = PluginHost.plugin(activity, "OnlineUploader");
        String missing = CameraLauncher.pathToLocalId(new File(activity.getFilesDir(), "none.jpg").getAbsolutePath());
        // A localId whose file does not exist is refused with code -1.
        RecordingCallback cb = PluginHost.exec(uploader, "uploadImageV2", new JSONObject().put("sync", true).put("localId", missing));
        assertTrue(cb.await(1, 10000));
        assertEquals(PluginResult.Status.ERROR.ordinal(), cb.lastStatus());
        assertEquals(-1, new JSONObject(cb.lastMessage()).getInt("code"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        // No active network means offline: uploadImage and MFile's uploadFile both answer code -2
        // and nothing reaches the store.
        shadowOf(cm).setActiveNetworkInfo(null);
        cb = PluginHost.exec(uploader, "uploadImage", new JSONObject().put("sync", true).put("urls", new JSONArray().put(localId)));
        assertTrue(cb.await(1, 10000));
        assertEquals(-2, new JSONObject(cb.lastMessage()).getInt("code"));
        cb = PluginHost.exec(PluginHost.plugin(activity, "MFile"), "uploadFile", new JSONObject().put("sync", true).put("localId", localId));
        assertTrue(cb.await(1, 10000));
        assertEquals(PluginResult.Status.ERROR.ordinal(), cb.lastStatus());
        assertEquals(-2, new JSONObject(cb.lastMessage()).getInt("code"));
        assertTrue(oss.objects.isEmpty());
    }

    @Test
    public void filePreviewFetchesTheDocumentAndOpensAViewer() throws Exception {
        byte[] doc = "%PDF-1.4 test".getBytes();
        // The document is placed straight into the server's map, so filePreview must download it
        // by its URL.
        oss.objects.put("/bucket/docs/report.pdf", doc);
        CordovaPlugin file = PluginHost.plugin(activity, "MFile");
        RecordingCallback cb = PluginHost.exec(file, "filePreview", new JSONObject().put("fileUrl", endpoint + "/bucket/docs/report.pdf"));
        assertTrue(cb.await(1, 5000));
        // The first result reports the viewer opening as [1,"open"].
        assertEquals("[1,\"open\"]", cb.results.get(0).getMessage());
        Intent viewer = null;
        long end = System.currentTimeMillis() + 10000;
        while (viewer == null && System.currentTimeMillis() < end) {
            // A short wait of up to 50 ms between checks for the started viewer, for up to 10 s in
            // all.
            cb.await(1, 50);
            viewer = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(viewer);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        Uri uri = viewer.getData();
        // The viewer's content URI must serve exactly the downloaded bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(doc, in.readAllBytes());
        }
        shadowOf(activity).receiveResult(viewer, Activity.RESULT_OK, null);
        // Returning from the viewer sends [2,"close"].
        assertEquals("[2,\"close\"]", cb.lastMessage());

        cb = PluginHost.exec(file, "filePreview", new JSONObject().put("fileUrl", "ftp://host/a.pdf"));
        // A non-HTTP URL is refused with code -1.
        assertEquals(-1, new JSONObject(cb.lastMessage()).getInt("code"));
    }

    /**
     * Reads the whole response body and disconnects in finally, also when reading fails.
     */
    private static byte[] get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        } finally {
            conn.disconnect();
        }
    }
}
