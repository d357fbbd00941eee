/*
 * Turns image requests from a host into Android screens. openAlbum and editImage build intents and
 * start them through the CordovaDelegate. The host must pass results on to onActivityResult, which
 * for album picks copies each image to the caller's paths and posts an OpenAlbumEvent. outputPaths
 * and maxCount, saved by openAlbum, are the state onActivityResult reads, so one album request at
 * a time is handled. Edit results are not handled here, and after destroy() album results are
 * ignored.
 */
package com.zalrevio.library_photo;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zalrevio.library_photo.bean.SelectPhotoResult;
import com.zalrevio.library_photo.event.OpenAlbumEvent;
import com.zalrevio.library_photo.interfaces.CordovaDelegate;
import com.zalrevio.library_photo.interfaces.IImagePicker;
import com.zalrevio.library_photo.option.EditImageOption;
import com.zalrevio.library_photo.option.OpenAlbumOption;
import com.zalrevio.library_photo.ui.EditImageActivity;
import com.zalrevio.superapplib.photoselector.ui.PhotoSelectorActivity;
import com.zalrevio.superapplib.plugin.YzsCamera.PhotoConfig;
import com.zalrevio.superapplib.plugin.YzsCamera.SourceType;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Opens the album, the app's PhotoSelectorActivity in custom mode or else the system gallery (images
 * copied to the caller's output paths, then an OpenAlbumEvent)
 * and the image editor (EditImageActivity posts the EditImageEvent).
 */
public class ImagePickerImpl implements IImagePicker {
    /**
     * These request codes are distinct, so the host can route each result.
     */
    public static final int REQUEST_OPEN_ALBUM = 0x5A1;
    public static final int REQUEST_EDIT_IMAGE = 0x5A2;

    private Activity activity;
    private final CordovaDelegate delegate;
    private ArrayList<String> outputPaths;
    private int maxCount;

    public ImagePickerImpl(Activity activity, CordovaDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override
    public void openAlbum(ArrayList<String> outputPaths, OpenAlbumOption option) {
        this.outputPaths = outputPaths;
        // For example, maxVPSize 9 with 3 output paths gives 3. With no paths it gives 0, and a
        // later pick then posts code 0 with an empty list.
        this.maxCount = Math.min(option.getMaxVPSize(), outputPaths.size());
        Intent intent;
        if (option.getCustomMode()) {
            // the app's own album: images only, no camera tile, crop only when edit is asked
            PhotoConfig config = new PhotoConfig();
            config.setSourceType(SourceType.ALBUM.value());
            config.setMaxCount(maxCount);
            config.setAllowEdit(option.getEdit());
            intent = new Intent(activity, PhotoSelectorActivity.class).putExtra("config", config);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Multi-select is offered only when more than one image may be kept. Extra picks are
            // dropped in onActivityResult.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        }
        delegate.startActivityForResultImpl(intent, REQUEST_OPEN_ALBUM);
    }

    @Override
    public void editImage(EditImageOption option) {
        ArrayList<String> src = new ArrayList<>();
        ArrayList<String> dest = new ArrayList<>();
        // The two lists stay aligned by index: src[i] is edited and saved to dest[i].
        for (EditImageOption.PathGroup group : option.getPathGroups()) {
            src.add(group.getSrcPath());
            dest.add(group.getDestPath());
        }
        Intent intent = new Intent(activity, EditImageActivity.class);
        intent.putStringArrayListExtra(EditImageActivity.EXTRA_SRC, src);
        intent.putStringArrayListExtra(EditImageActivity.EXTRA_DEST, dest);
        delegate.startActivityForResultImpl(intent, REQUEST_EDIT_IMAGE);
    }

    /**
     * Copies the gallery's picks into the output paths, at most maxVPSize of them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_OPEN_ALBUM || outputPaths == null) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            // Sources are checked in this order: the "paths" list in PhotoSelectorActivity's
            // "result" bundle, then the gallery's multi-pick ClipData, then a single data Uri.
            Bundle album = data.getBundleExtra("result");
            if (album != null && album.getStringArrayList("paths") != null) {
                for (String path : album.getStringArrayList("paths")) {
                    uris.add(Uri.fromFile(new File(path)));
                }
            } else if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // A cancel, or a result with no image, is reported as code -1 with an empty list.
        if (uris.isEmpty()) {
            EventBus.getDefault().post(new OpenAlbumEvent(-1, new ArrayList<>()));
            return;
        }
        List<SelectPhotoResult> results = new ArrayList<>();
        // Picks after maxCount are ignored. A failed copy marks only that entry -1, and the event
        // code stays 0.
        for (int i = 0; i < uris.size() && i < maxCount; i++) {
            String path = outputPaths.get(i);
            results.add(new SelectPhotoResult(copy(uris.get(i), new File(path)) ? 0 : -1, path));
        }
        EventBus.getDefault().post(new OpenAlbumEvent(0, results));
    }

    private boolean copy(Uri uri, File to) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read() returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void destroy() {
        // With outputPaths null, later album results return at once.
        activity = null;
        outputPaths = null;
    }
}
