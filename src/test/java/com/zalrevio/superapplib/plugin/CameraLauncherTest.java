/*
 * Drives the CameraLauncher plugin through PluginHost.exec, then acts as the activities it starts
 * by feeding their results back through Robolectric's shadow activity. Each call's answer is
 * checked in the RecordingCallback that exec returns. setUp gives every test a fresh host activity
 * and plugin, and jpeg writes the images into the TemporaryFolder. Local ids are built with
 * pathToLocalId and resolved with localIdToPath, so most assertions compare file paths after that
 * round trip. assertError checks an error answer's status and the code and message in its JSON
 * body.
 */
package com.zalrevio.superapplib.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;

import com.zalrevio.core.activity.DaemonActivity;
import com.zalrevio.library_photo.ui.EditImageActivity;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.model.AlbumModel;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.photoselector.ui.PhotoPreviewActivity;
import com.zalrevio.superapplib.photoselector.ui.PhotoSelectorActivity;
import com.zalrevio.superapplib.plugin.YzsCamera.PhotoConfig;
import com.zalrevio.superapplib.plugin.YzsCamera.SourceType;
import com.zalrevio.testing.PluginHost;
import com.zalrevio.testing.RecordingCallback;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * CameraLauncher's actions through the host, with images the test writes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraLauncherTest {
    /**
     * The rule gives each test an empty directory and removes it afterwards, so files never carry
     * over between tests; newFile refuses an existing name, so file names stay distinct within a
     * test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Reassigned in setUp before every test, so no plugin state is shared between tests.
     */
    private DaemonActivity activity;
    private CameraLauncher plugin;

    @Before
    public void setUp() {
        activity = PluginHost.start().get();
        // The plugin is looked up on the host by its service name, so results go through the same
        // callback routing the host uses for onActivityResult and permission answers.
        plugin = PluginHost.plugin(activity, "CameraLauncher");
    }

    /**
     * Writes a w by h bitmap filled with one colour as a quality-95 JPEG and returns the same
     * file, so a call can be nested, as in jpeg(tmp.newFile("a.jpg"), 400, 300, Color.BLUE).
     */
    static File jpeg(File file, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // try-with-resources closes the stream before the file is returned, so ExifInterface or
        // the plugin reads complete data.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    private static Bitmap decodeDataUrl(String dataUrl) {
        // Only the "data:image/jpg;base64," prefix passes, and the whole URL is the failure
        // message so a wrong answer is visible in the report.
        assertTrue(dataUrl, dataUrl.startsWith("data:image/jpg;base64,"));
        // Everything after the first comma is the payload.
        byte[] bytes = Base64.decode(dataUrl.substring(dataUrl.indexOf(',') + 1), Base64.DEFAULT);
        // BitmapFactory returns null for bytes it cannot decode, so a bad payload fails at the
        // caller's getWidth.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void assertError(RecordingCallback callback, int code, String message) throws Exception {
        // lastStatus is compared with the enum's ordinal, so it must report the status as an int.
        assertEquals(PluginResult.Status.ERROR.ordinal(), callback.lastStatus());
        // The error body is a JSON object with an int "code" and a string "message"; both must
        // match exactly.
        JSONObject error = new JSONObject(callback.lastMessage());
        assertEquals(code, error.getInt("code"));
        assertEquals(message, error.getString("message"));
    }

    /** Refuses the pending runtime permission request of the host as the user would. */
    private void refusePermission() {
        // The plugin must already have asked for a permission; this reads the most recent request
        // recorded by the shadow.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One DENIED entry per requested permission, so the arrays line up whatever number of
        // permissions the plugin asked for.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Passing the request's own code lets the host route the answer back to the plugin that
        // asked.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void localIdsWorkBeforeThePluginIsInitialized() throws Exception {
        // The static prefix is cleared by reflection, so the id must be built without any earlier
        // plugin call having set it.
        java.lang.reflect.Field prefix = CameraLauncher.class.getDeclaredField("WZS_RESOURCE_ID_PRIX");
        prefix.setAccessible(true);
        prefix.set(null, null); // a fresh process where no page has used CameraLauncher yet
        // The path holds a space, and localIdToPath must still return it unchanged.
        String id = CameraLauncher.pathToLocalId("/sdcard/a b.jpg");
        assertTrue(id, id.startsWith("content://" + activity.getPackageName() + "/"));
        assertEquals("/sdcard/a b.jpg", CameraLauncher.localIdToPath(id));
    }

    @Test
    public void chooseImageOpensTheSelectorAndReturnsLocalIdsWithExifAndPreviews() throws Exception {
        // Each field is out of range or at an edge: count 0, width 100, height -5, and only the
        // album as the source.
        RecordingCallback callback = PluginHost.exec(plugin, "chooseImage", new JSONObject()
                .put("count", 0).put("width", 100).put("height", -5).put("sourceType", new JSONArray().put("album")));
        // Each call removes one entry from the shadow's queue of started-for-result activities.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoSelectorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(CameraLauncher.REQUEST_CODE_TAKE_PHOTO, started.requestCode);
        PhotoConfig config = started.intent.getParcelableExtra("config");
        // A count of 0 is sent to the selector as a maximum of 1.
        assertEquals(1, config.getMaxCount());
        assertEquals(100, config.getTargetWidth());
        // A height of -5 with a width of 100 reaches the selector as a target height of 200.
        assertEquals(200, config.getTargetHeight());
        assertEquals(SourceType.ALBUM.value(), config.getSourceType());

        File photo = jpeg(tmp.newFile("a.jpg"), 400, 300, Color.BLUE);
        // The EXIF make is written after the JPEG exists, so the plugin reads it back from the
        // file.
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestMake");
        exif.saveAttributes();
        // The selector's answer is a Bundle under the "result" extra holding a "paths" list and an
        // "isOriginal" flag.
        Bundle result = new Bundle();
        result.putStringArrayList("paths", new ArrayList<>(java.util.Collections.singletonList(photo.getAbsolutePath())));
        result.putBoolean("isOriginal", true);
        // receiveResult delivers the result for the intent that was started, with its request
        // code, to the host activity.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
        // The answer may be sent after receiveResult returns, so the test waits up to 5000 ms for
        // one result.
        assertTrue(callback.await(1, 5000));

        // The answer holds an "images" array, one object per path, each with localId, exif,
        // isOriginal and a data-URL preview.
        JSONObject image = new JSONObject(callback.lastMessage()).getJSONArray("images").getJSONObject(0);
        assertEquals(photo.getAbsolutePath(), CameraLauncher.localIdToPath(image.getString("localId")));
        assertTrue(image.getString("localId").startsWith("content://" + activity.getPackageName() + "/"));
        assertEquals("TestMake", image.getJSONObject("exif").getString("make"));
        // The EXIF width is the file's real width of 400.
        assertEquals(400, image.getJSONObject("exif").getInt("width"));
        assertTrue(image.getBoolean("isOriginal"));
        Bitmap preview = decodeDataUrl(image.getString("image"));
        // The 400-pixel source is shrunk to a preview between the requested width of 100 and the
        // derived bound of 200.
        assertTrue(preview.getWidth() <= 200 && preview.getWidth() >= 100);

        // cancelled: an empty object
        RecordingCallback cancelled = PluginHost.exec(plugin, "chooseImage", new JSONObject());
        started = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled selector returns no data Intent at all.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.await(1, 5000));
        assertEquals(0, new JSONObject(cancelled.lastMessage()).length());
    }

    @Test
    public void chooseImageVideoReturnsImagesAndVideos() throws Exception {
        // Mode 2 with image and video sub-objects; a video maxSize of 0 is the edge case.
        RecordingCallback callback = PluginHost.exec(plugin, "chooseImageVideo", new JSONObject().put("count", 3).put("mode", 2)
                .put("image", new JSONObject().put("width", 120).put("height", 120)).put("video", new JSONObject().put("maxSize", 0)));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // This action uses its own request code, separate from chooseImage's.
        assertEquals(CameraLauncher.REQUEST_CODE_CHOOSE_IMAGE_VIDEO, started.requestCode);
        PhotoConfig config = started.intent.getParcelableExtra("config");
        // Mode 2 reaches the selector as Mode.ALL.
        assertEquals(CameraLauncher.Mode.ALL.value(), config.getMode());
        // A maxSize of 0 is passed on as -1.
        assertEquals(-1, config.getMaxVideoSize());

        PhotoModel image = new PhotoModel(jpeg(tmp.newFile("b.jpg"), 300, 300, Color.RED).getAbsolutePath());
        File clip = tmp.newFile("c.mp4");
        jpeg(clip, 64, 48, Color.GREEN); // a frame Glide can decode stands in for the video's
        PhotoModel video = new PhotoModel(clip.getAbsolutePath());
        // Only a model whose type is set to VIDEO is answered in the "videos" array; the image
        // model stays in "images".
        video.setType(AlbumModel.Type.VIDEO.value());
        // 4500 ms, which makes the rounding in the answer visible.
        video.setDuration(4500);
        video.setFileSize(2);
        video.setFormat("mp4");
        Bundle result = new Bundle();
        // the same video twice: the second thumbnail comes from Glide's cache
        result.putSerializable("pathModels", new ArrayList<>(java.util.Arrays.asList(image, video, video)));
        // This action reads models from "pathModels", not path strings from "paths".
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("result", result));
        // Thumbnails are decoded here, so the wait is 10000 ms rather than 5000.
        assertTrue(callback.await(1, 10000));

        JSONObject answer = new JSONObject(callback.lastMessage());
        assertEquals(image.getImagePath(), CameraLauncher.localIdToPath(answer.getJSONArray("images").getJSONObject(0).getString("localId")));
        JSONObject v = answer.getJSONArray("videos").getJSONObject(0);
        assertEquals(clip.getAbsolutePath(), CameraLauncher.localIdToPath(v.getString("localId")));
        // The 4500 ms duration is answered as 4, so the fraction of a second is dropped.
        assertEquals(4, v.getInt("duration"));
        assertEquals("mp4", v.getJSONObject("exif").getString("format"));
        // The file size set on the model is passed through unchanged as exif.size.
        assertEquals(2, v.getJSONObject("exif").getInt("size"));
        assertTrue(decodeDataUrl(v.getString("image")).getWidth() > 0);
        // The duplicate video entry also gets a decodable thumbnail.
        assertTrue(decodeDataUrl(answer.getJSONArray("videos").getJSONObject(1).getString("image")).getWidth() > 0);

        // no object
        assertError(PluginHost.exec(plugin, "chooseImageVideo"), -1, activity.getString(R.string.plugin_param_err));
    }

    /** The next PhotoSelectorActivity started, past the system's permission prompts. */
    private Intent nextSelector() {
        // Drains the shadow's queue of started activities, skipping any entry without a component
        // or with another class, and returns null once the queue is empty; the entries it skips
        // are lost.
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && PhotoSelectorActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void cameraOnlyWithoutPermissionIsRefused() throws Exception {
        // Camera is the only source, so the camera permission is needed before the selector can be
        // shown.
        RecordingCallback callback = PluginHost.exec(plugin, "chooseImage", new JSONObject().put("sourceType", new JSONArray().put("camera")));
        refusePermission();
        // A refusal answers code -2 with the camera permission message.
        assertError(callback, -2, activity.getString(R.string.camera_permission));
        // After a refusal, no selector is started.
        assertEquals(null, nextSelector());

        // Granting CAMERA at application level means the next call finds the permission already
        // held, with no request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PluginHost.exec(plugin, "chooseImageVideo", new JSONObject().put("mode", 1).put("sourceType", new JSONArray().put("camera")));
        // The camera source is passed through to the selector's config.
        assertEquals(SourceType.CAMERA.value(), ((PhotoConfig) nextSelector().getParcelableExtra("config")).getSourceType());
    }

    @Test
    public void previewImageOpensThePreviewAtTheCurrentUrl() throws Exception {
        File photo = jpeg(tmp.newFile("p.jpg"), 50, 50, Color.YELLOW);
        // The id comes from the plugin's own encoder, so previewImage must turn it back into the
        // file path.
        String localId = CameraLauncher.pathToLocalId(photo.getAbsolutePath());
        // "current" names the second URL, so the expected position is 1.
        RecordingCallback callback = PluginHost.exec(plugin, "previewImage", new JSONObject()
                .put("current", "http://127.0.0.1:9/b.png").put("urls", new JSONArray().put(localId).put("http://127.0.0.1:9/b.png")));
        // No await: the code-0 answer is already recorded when exec returns.
        assertEquals(0, new JSONObject(callback.lastMessage()).getInt("code"));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("position", -1));
        ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) intent.getSerializableExtra("photos");
        // The local id was turned back into the plain file path before it reached the preview.
        assertEquals(photo.getAbsolutePath(), photos.get(0).getImagePath());

        // The preview is built from the exact intent the plugin sent; setup runs it through
        // create, start and resume.
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        assertEquals(2, preview.getViewPager().getAdapter().getCount());
        assertEquals(1, preview.getViewPager().getCurrentItem());
        // The counter shows position plus one over the count: index 1 of 2 reads "2/2".
        assertEquals("2/2", ((android.widget.TextView) preview.findViewById(R.id.tv_percent_app)).getText().toString());
        // The local-preview options stay hidden for this action.
        assertEquals(android.view.View.GONE, preview.findViewById(R.id.localPreOption).getVisibility());
    }

    @Test
    public void previewImageVideoClampsCurrentAndRejectsEmptyUrls() throws Exception {
        File clip = tmp.newFile("v.mp4");
        // current 7 is past the end of a two-item list.
        PluginHost.exec(plugin, "previewImageVideo", new JSONObject().put("current", 7).put("config", new JSONObject().put("autoPlayVideo", true))
                .put("urls", new JSONArray().put(new JSONObject().put("url", "http://127.0.0.1:9/a.png"))
                        .put(new JSONObject().put("url", CameraLauncher.pathToLocalId(clip.getAbsolutePath())).put("type", "video"))));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // 7 is clamped to the last index, 1.
        assertEquals(1, intent.getIntExtra("position", -1));
        assertTrue(intent.getBooleanExtra("autoPlayVideo", false));
        ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) intent.getSerializableExtra("photos");
        // An entry with type "video" becomes a VIDEO model, and its local id is resolved to the
        // file path.
        assertEquals(AlbumModel.Type.VIDEO.value(), photos.get(1).getType());
        assertEquals(clip.getAbsolutePath(), photos.get(1).getImagePath());
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        assertTrue(preview.findViewById(R.id.preview_item) != null);

        String err = activity.getString(R.string.plugin_param_err);
        // A missing argument object and an empty urls array both answer -1 with the parameter
        // error message.
        assertError(PluginHost.exec(plugin, "previewImageVideo"), -1, err);
        assertError(PluginHost.exec(plugin, "previewImageVideo", new JSONObject().put("urls", new JSONArray())), -1, err);
    }

    @Test
    public void saveToAlbumWritesTheImageAndAnswersItsLocalId() throws Exception {
        // A 30 by 20 PNG, sent as a data URL; NO_WRAP keeps the Base64 on one line.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        String base64 = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

        // With the media permission already granted, no request is raised before the save.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        RecordingCallback callback = PluginHost.exec(plugin, "saveToAlbum", new JSONObject().put("base64", base64));
        assertTrue(callback.await(1, 5000));
        JSONObject answer = new JSONObject(callback.lastMessage());
        assertEquals(0, answer.getInt("code"));
        // The answered id must resolve to a file that decodes at the original width of 30.
        Bitmap saved = BitmapFactory.decodeFile(CameraLauncher.localIdToPath(answer.getString("localId")));
        assertEquals(30, saved.getWidth());

        String err = activity.getString(R.string.plugin_param_err);
        assertError(PluginHost.exec(plugin, "saveToAlbum"), -1, err);
        // An empty base64 string counts as a missing parameter.
        assertError(PluginHost.exec(plugin, "saveToAlbum", new JSONObject().put("base64", "")), -1, err);

        // Denying the permission makes the next save request it, which refusePermission then
        // answers.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        callback = PluginHost.exec(plugin, "saveToAlbum", new JSONObject().put("base64", base64));
        refusePermission();
        // A refused save answers -2 with the album permission message.
        assertError(callback, -2, activity.getString(R.string.save_ablum_permission));
    }

    @Test
    public void getPictureByIdAnswersThumbnailsAndEmptyDataForMissingFiles() throws Exception {
        File photo = jpeg(tmp.newFile("t.jpg"), 800, 600, Color.CYAN);
        String id = CameraLauncher.pathToLocalId(photo.getAbsolutePath());
        // The id points at a file that was never created.
        String missing = CameraLauncher.pathToLocalId(new File(tmp.getRoot(), "none.jpg").getAbsolutePath());
        RecordingCallback callback = PluginHost.exec(plugin, "getPictureById", new JSONObject().put("maxSize", 10)
                .put("ids", new JSONArray().put(id).put(missing)));
        assertTrue(callback.await(1, 5000));
        JSONArray answer = new JSONArray(callback.lastMessage());
        // Each entry echoes the id it was asked for under "localResourceId", in request order.
        assertEquals(id, answer.getJSONObject(0).getString("localResourceId"));
        assertTrue(decodeDataUrl(answer.getJSONObject(0).getString("data")).getWidth() > 0);
        // A missing file yields an empty "data" string instead of failing the whole call.
        assertEquals("", answer.getJSONObject(1).getString("data"));

        // An empty ids array is a parameter error.
        assertError(PluginHost.exec(plugin, "getPictureById", new JSONObject().put("ids", new JSONArray())), -1,
                activity.getString(R.string.plugin_param_err));
    }

    @Test
    public void graffitiEditsTheImageInPlaceAndAnswersItsLocalId() throws Exception {
        File photo = jpeg(tmp.newFile("g.jpg"), 200, 200, Color.WHITE);
        String id = CameraLauncher.pathToLocalId(photo.getAbsolutePath());
        RecordingCallback callback = PluginHost.exec(plugin, "graffiti", new JSONObject().put("url", id));
        // The editor is started for a result, and the answer comes only when it saves.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditImageActivity.class.getName(), intent.getComponent().getClassName());

        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, intent).setup().get();
        EditImageActivity.DoodleView doodle = editor.getDoodleView();
        // measure and layout give the view its 200 by 200 bounds so touch coordinates fall on the
        // image.
        doodle.measure(200, 200);
        doodle.layout(0, 0, 200, 200);
        long t = SystemClock.uptimeMillis();
        // A horizontal stroke at y 100 from x 20 to x 180, crossing the centre pixel read later.
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 100, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 180, 100, 0));
        doodle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 180, 100, 0));
        // Saving writes over the original file and answers the pending graffiti callback.
        editor.save();

        // No await: the answer is recorded by the time save returns.
        JSONObject answer = new JSONObject(callback.lastMessage());
        assertEquals(0, answer.getInt("code"));
        // The answered id resolves to the same path, so the edit replaces the file rather than
        // making a copy.
        assertEquals(photo.getAbsolutePath(), CameraLauncher.localIdToPath(answer.getString("localResourceId")));
        int pixel = BitmapFactory.decodeFile(photo.getAbsolutePath()).getPixel(100, 100);
        // The centre pixel on the stroke is strongly red, so the stroke was drawn into the saved
        // file.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 80);
        assertNotEquals(Color.WHITE, pixel);

        // A missing url answers -1.
        assertError(PluginHost.exec(plugin, "graffiti", new JSONObject()), -1, activity.getString(R.string.plugin_param_err));
        // An id whose file does not exist answers -2 with the cannot-find-photo message.
        assertError(PluginHost.exec(plugin, "graffiti", new JSONObject().put("url", CameraLauncher.pathToLocalId("/nowhere/x.jpg"))),
                -2, activity.getString(R.string.super_appkit_cannot_find_photo));
    }
}
