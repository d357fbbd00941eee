/*
 * Tests the photo selector screen and its preview screen over MediaStore image rows supplied by a
 * test content provider. setUp writes three JPEGs into shared storage and registers them as rows
 * with bucket names and dates, then grants media and camera permissions. controller builds the
 * screen from a PhotoConfig holding the max count, crop flag, image mode and source type. Camera
 * and crop apps are simulated in two steps: installApp registers an activity with a matching
 * intent filter, and the test writes bytes into the file behind the EXTRA_OUTPUT uri before
 * delivering the result. Other helpers wait for the grid to fill, reach into its cells and copy
 * intents through a Parcel. Two tests cover video paging in the preview and the auto-playing
 * controls.
 */
package com.zalrevio.superapplib.photoselector.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.model.AlbumModel;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.plugin.CameraLauncher;
import com.zalrevio.superapplib.plugin.YzsCamera.PhotoConfig;
import com.zalrevio.superapplib.plugin.YzsCamera.SourceType;

import org.junit.Before;
import com.zalrevio.testing.MediaStoreProvider;
import com.zalrevio.testing.PluginHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The selector screen (also in the camera plug-in's local mode) over MediaStore rows the test provides.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSelectorActivityTest {
    /**
     * Absolute paths of the three photos in insertion order. paths[2] has the newest date, 300, so
     * with newest first it sits at grid position 1, right after the camera tile.
     */
    private final String[] paths = new String[3];

    /** A noisy JPEG in the shared storage, well over the selector's 10 KB floor. */
    private File photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Seeded with the name's hash so each file gets fixed but distinct noise; random pixels
        // keep the JPEG from compressing down to a small file.
        Random random = new Random(name.hashCode());
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
            }
        }
        // Written under DCIM in the external storage directory, creating the folder if needed.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Before
    public void setUp() throws Exception {
        // The provider's rows live in a static list, so they are cleared first to keep rows from
        // an earlier test out.
        MediaStoreProvider.images.clear();
        String[] buckets = {"Camera", "Shots", "Camera"};
        long[] dates = {100, 200, 300};
        for (int i = 0; i < 3; i++) {
            File file = photo("p" + i + ".jpg");
            paths[i] = file.getAbsolutePath();
            // Row layout: id (1 to 3), path, bucket name, file size and date. The buckets make two
            // albums: Camera with p0 and p2, and Shots with p1.
            MediaStoreProvider.images.add(new Object[]{i + 1, paths[i], buckets[i], file.length(), dates[i]});
        }
        // Registers the provider under the MediaStore authority, so the screen's media queries
        // read these rows.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA);
    }

    private ActivityController<PhotoSelectorActivity> controller(int maxCount, boolean crop, SourceType source) {
        PluginHost.resetFileProvider();
        PhotoConfig config = new PhotoConfig();
        config.setMaxCount(maxCount);
        config.setAllowEdit(crop);
        // Every screen built here is in image mode. The only video comes from the preview test,
        // which builds its own list.
        config.setMode(CameraLauncher.Mode.IMG.value());
        config.setSourceType(source.value());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoSelectorActivity.class).putExtra("config", config);
        return Robolectric.buildActivity(PhotoSelectorActivity.class, intent).setup();
    }

    private PhotoSelectorActivity start(int maxCount, boolean crop) {
        return controller(maxCount, crop, SourceType.ALL).get();
    }

    /** The file behind the EXTRA_OUTPUT uri handed to the camera or crop app. */
    private static File output(Activity activity, Intent intent) {
        Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Maps the uri back to a file by stripping the leading /external_files/ and resolving the
        // rest under the app's external files directory. For example, /external_files/a/b.jpg
        // becomes the file a/b.jpg in that directory.
        return new File(activity.getExternalFilesDir(null), uri.getPath().replaceFirst("^/external_files/", ""));
    }

    /** Camera-only crop mode: the camera app writes its shot, and the crop app is started on it. */
    private ShadowActivity.IntentForResult captureThenCrop(Activity activity) throws Exception {
        // In camera-only mode the capture is started while the screen is created, so it is the
        // first started-for-result intent.
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // The shot must exist as a file before the capture result is delivered, since that result
        // leads straight to the crop request.
        new FileOutputStream(output(activity, capture.intent)).write(new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        return crop;
    }

    /** Runs the main looper until the grid holds count cells, then lays the grid out. */
    private RecyclerView grid(Activity activity, int count) throws InterruptedException {
        RecyclerView grid = activity.findViewById(R.id.gv_photos_ar);
        // Polls up to 250 times at 20 ms, about 5 seconds, because the grid fills asynchronously.
        // The assertion after the loop fails if the count never matches.
        for (int i = 0; i < 250 && grid.getAdapter().getItemCount() != count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(count, grid.getAdapter().getItemCount());
        // Measuring and laying out at 1080 by 1920 binds the view holders, which cell then finds
        // by adapter position.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        return grid;
    }

    private static View cell(RecyclerView grid, int position, int id) {
        // Only positions bound by the layout in grid have a view holder; any other position yields
        // null, and this call then throws.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** The intent as it reaches another screen: through a Parcel. */
    private static Intent parcelled(Intent intent) {
        // Writing the intent into a Parcel and reading it back makes the extras arrive serialized,
        // as they do when one screen starts another.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private static void installApp(String action, String type) {
        // The package name comes from the action's hash, so each action gets its own fake app.
        ComponentName app = new ComponentName("com.example." + action.hashCode(), "App");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a type, the filter also requires the content scheme and that MIME type, matching
        // the crop request's content uri. With null, it matches the bare action, as for the
        // camera.
        if (type != null) {
            filter.addDataScheme("content");
            try {
                filter.addDataType(type);
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    @Test
    public void albumsGridCheckLimitPreviewAndConfirm() throws Exception {
        PhotoSelectorActivity activity = start(2, false);
        RecyclerView grid = grid(activity, 4); // camera tile + 3 photos, newest first
        ListView albums = activity.findViewById(R.id.lv_ablum_ar);
        assertEquals(3, albums.getAdapter().getCount()); // all photos, Camera, Shots

        // Positions 1 to 3 are the photos. The third check would exceed the max of 2, so a toast
        // reports the limit and the count stays at 2.
        cell(grid, 1, R.id.cb_photo_lpsi).performClick();
        cell(grid, 2, R.id.cb_photo_lpsi).performClick();
        cell(grid, 3, R.id.cb_photo_lpsi).performClick();
        assertEquals(activity.getString(R.string.preview_too_much_tip) + 2 + activity.getString(R.string.preview_page),
                ShadowToast.getTextOfLatestToast());
        assertEquals("2", ((android.widget.TextView) activity.findViewById(R.id.choose_count)).getText().toString());

        // local preview of the selection: uncheck the shown one, back keeps the change
        activity.findViewById(R.id.tv_preview_ar).performClick();
        ShadowActivity.IntentForResult previewStart = shadowOf(activity).getNextStartedActivityForResult();
        // The preview is started for result under PRE_CLICK_OK, and the same request code routes
        // its answer back here.
        assertEquals(PhotoSelectorActivity.PRE_CLICK_OK, previewStart.requestCode);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, parcelled(previewStart.intent)).setup().get();
        // rightBtn unchecks the shown photo. Back then ends with RESULT_CANCELED, yet the result
        // intent still carries the changed selection, which the selector applies, dropping the
        // count to 1.
        preview.findViewById(R.id.rightBtn).performClick();
        preview.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(preview).getResultCode());
        shadowOf(activity).receiveResult(previewStart.intent, Activity.RESULT_CANCELED, parcelled(shadowOf(preview).getResultIntent()));
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.choose_count)).getText().toString());

        // an album by name: only its photos, no camera tile
        activity.findViewById(R.id.tv_album_ar).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_album_ar).getVisibility());
        // Looks up the Shots album by name instead of assuming its position in the list.
        int shots = -1;
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if ("Shots".equals(((com.zalrevio.superapplib.photoselector.model.AlbumModel) albums.getAdapter().getItem(i)).getName())) {
                shots = i;
            }
        }
        albums.performItemClick(null, shots, shots);
        // Shots holds p1 alone, and the album view has no camera tile, so there is one cell.
        grid(activity, 1);

        activity.findViewById(R.id.choose_ok_layout).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bundle result = shadowOf(activity).getResultIntent().getBundleExtra("result");
        // The selection left after the preview, paths[1], comes back both as a path list and as
        // PhotoModel objects.
        assertEquals(Arrays.asList(paths[1]), result.getStringArrayList("paths"));
        assertEquals(paths[1], ((ArrayList<PhotoModel>) result.getSerializable("pathModels")).get(0).getImagePath());
    }

    @Test
    public void cameraTileCapturesThenCrops() throws Exception {
        PhotoSelectorActivity activity = start(1, true);
        RecyclerView grid = grid(activity, 4);
        cell(grid, 0, R.id.tv_camera_vc).performClick();
        // No app handles ACTION_IMAGE_CAPTURE yet, so the tap only shows a toast.
        assertEquals(activity.getString(R.string.super_appkit_cannot_find_camera_app), ShadowToast.getTextOfLatestToast());

        installApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
        cell(grid, 0, R.id.tv_camera_vc).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        File shot = output(activity, capture.intent);
        // The output file's parent directory already exists when the capture starts, so the camera
        // app can write into it.
        assertTrue(shot.getAbsolutePath(), shot.getParentFile().isDirectory());
        new FileOutputStream(shot).write(new byte[]{1, 2, 3});

        // crop mode: the capture goes to the crop app, which is missing at first
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // With crop enabled, a finished capture is handed to a crop app. None is installed yet, so
        // only a toast appears.
        assertEquals(activity.getString(R.string.super_appkit_cannot_find_crop_photo_app), ShadowToast.getTextOfLatestToast());

        installApp("com.android.camera.action.CROP", "image/*");
        // Position 1 holds paths[2], the newest photo; in crop mode the tap starts a crop request
        // for it.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick(); // a tap on a photo crops it too
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File cropped = output(activity, crop.intent);
        new FileOutputStream(cropped).write(new byte[]{4});
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);

        Intent result = shadowOf(activity).getResultIntent();
        // The result carries the source photo's path, the cropped file under cropPath, and the
        // cropped file again as the only entry in the result bundle's paths.
        assertEquals(paths[2], result.getStringExtra("path"));
        assertEquals(cropped.getAbsolutePath(), result.getStringExtra("cropPath"));
        assertEquals(Arrays.asList(cropped.getAbsolutePath()), result.getBundleExtra("result").getStringArrayList("paths"));
    }

    @Test
    public void cameraOnlyRecreatedWhileCapturingOpensNoSecondCamera() throws Exception {
        installApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // With the camera as the source, the capture starts during creation, before any tap.
        ActivityController<PhotoSelectorActivity> screen = controller(1, false, SourceType.CAMERA);
        ShadowActivity.IntentForResult capture = shadowOf(screen.get()).getNextStartedActivityForResult();
        screen.recreate();
        // After recreation no second capture is started, and the capture result delivered to the
        // new instance still yields the first output file's path.
        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());

        new FileOutputStream(output(screen.get(), capture.intent)).write(new byte[]{1, 2, 3});
        shadowOf(screen.get()).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(output(screen.get(), capture.intent).getAbsolutePath()),
                shadowOf(screen.get()).getResultIntent().getBundleExtra("result").getStringArrayList("paths"));
    }

    @Test
    public void cropResultReachesScreenRecreatedMeanwhile() throws Exception {
        installApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
        installApp("com.android.camera.action.CROP", "image/*");
        ActivityController<PhotoSelectorActivity> screen = controller(1, true, SourceType.CAMERA);
        ShadowActivity.IntentForResult crop = captureThenCrop(screen.get());
        // Recreated between starting the crop and receiving its result; the new instance must
        // still map the crop result to the same output file.
        screen.recreate();
        File cropped = output(screen.get(), crop.intent);
        new FileOutputStream(cropped).write(new byte[]{4});
        shadowOf(screen.get()).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertEquals(cropped.getAbsolutePath(), shadowOf(screen.get()).getResultIntent().getStringExtra("cropPath"));
    }

    @Test
    public void cameraOnlyCropCancelledEndsScreen() throws Exception {
        installApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
        installApp("com.android.camera.action.CROP", "image/*");
        PhotoSelectorActivity activity = controller(1, true, SourceType.CAMERA).get();
        ShadowActivity.IntentForResult crop = captureThenCrop(activity);
        // In camera-only crop mode, a cancelled crop finishes the screen.
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void droppedVideoPageStopsFollowingThePager() {
        // paths[0] is marked as a video through its type value. The list runs photo, video, photo,
        // photo, so the video is page 1.
        PhotoModel video = new PhotoModel(paths[0]);
        video.setType(AlbumModel.Type.VIDEO.value());
        Bundle data = new Bundle();
        data.putSerializable("photos", new ArrayList<>(Arrays.asList(new PhotoModel(paths[1]), video, new PhotoModel(paths[2]), new PhotoModel(paths[1]))));
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class).putExtras(data)).setup().get();
        ViewPager pager = preview.findViewById(R.id.vp_base_app);
        VideoPreview dropped = null;
        // After setup the pager holds the pages around item 0, including the video page at 1; that
        // VideoPreview is captured here.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof VideoPreview) {
                dropped = (VideoPreview) pager.getChildAt(i);
            }
        }
        pager.setCurrentItem(3, false); // the video page, never shown, leaves the pager
        pager.setCurrentItem(1, false); // and a new one is built and shown in its place
        // Once the pager has moved away and back, the first VideoPreview is detached, and its
        // inner VideoView has no video uri set.
        assertNull(dropped.getParent());
        assertNull(shadowOf((android.widget.VideoView) dropped.getChildAt(0)).getVideoURIString());
    }

    @Test
    public void autoPlayKeepsPlayingThroughRebuffer() {
        // An exomedia VideoView fitted with the custom controls, with auto-play switched on.
        VideoView player = new VideoView(RuntimeEnvironment.getApplication());
        VideoControlsMySoft controls = new VideoControlsMySoft(RuntimeEnvironment.getApplication());
        controls.setAutoPlayVideo(true);
        player.setControls(controls);
        player.start();
        // Simulates a rebuffer by showing and then finishing the loading state; with auto-play on,
        // the player must still be playing afterwards.
        controls.showLoading(false);
        controls.finishLoading();
        assertTrue(player.isPlaying());
    }
}
