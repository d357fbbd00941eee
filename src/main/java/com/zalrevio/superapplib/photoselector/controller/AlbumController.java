/*
 * Reads the device media store to build the album list and the items of one album for a picker.
 * getAlbums runs the image and video scans that the mode asks for. It groups the rows that pass
 * its filters by bucket display name in one map shared by both scans, sorts the albums and then
 * puts a summary entry with a localized label in front. getAlbum takes either one of those summary
 * labels or a bucket name, queries images and videos to match, and returns sorted PhotoModel
 * items. Failures are reported through PluginExceptionUtil with negative codes, -4 to -6 while
 * listing albums and -7 to -9 while listing one album.
 */
package com.zalrevio.superapplib.photoselector.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.model.AlbumModel;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.plugin.CameraLauncher;
import com.zalrevio.superapplib.plugin.utils.PluginExceptionUtil;
import com.zalrevio.superapplib.utils.ListUtil;
import com.zalrevio.superapplib.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumController {
    private final String TAG = "AlbumController";
    private ContentResolver resolver;
    /**
     * Kept for the localized summary labels, which dealAlbums writes and getAlbumPhoto and
     * getAlbumVideo compare against the requested name.
     */
    private Context context;

    /**
     * Each column is read by name through getColumnIndex, so any column read below must be listed
     * here; only the video projection carries DURATION.
     */
    String[] photoProjection;
    String[] videoProjection;

    /**
     * Comparators created once and reused for every sort.
     */
    PhotoModel.Sort photoSort;
    AlbumModel.Sort albumSort;

    /**
     * Takes the resolver from the given context once, and every later query goes through it.
     */
    public AlbumController(Context context) {
        this.resolver = context.getContentResolver();
        this.context = context;
        photoProjection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATE_ADDED};
        videoProjection = new String[]{
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DATE_ADDED,
                MediaStore.Video.VideoColumns.DURATION};
        photoSort = new PhotoModel.Sort();
        albumSort = new AlbumModel.Sort();
    }

    /**
     * Returns every album for the mode, with a summary entry at index 0 when the list for that
     * mode is non-empty. videoSizeLimit is in KB, and a value of 0 or less turns the size filter
     * off.
     */
    public List<AlbumModel> getAlbums(int mode, int videoSizeLimit) {
        List<AlbumModel> allAlbumList = new ArrayList<>();
        // Shared by both scans. When a bucket name was already found among photos, its videos
        // update that photo entry rather than creating a video entry, and the name does not appear
        // in videoAlbums. Photos are scanned first, so they own shared names.
        HashMap<String, AlbumModel> albumMap = new HashMap<>();
        // These stay null for a kind the mode leaves out, and are passed as null to
        // ListUtil.isEmpty and dealAlbums.
        List<AlbumModel> photoAlbums = null;
        List<AlbumModel> videoAlbums = null;
        if (mode == CameraLauncher.Mode.ALL.value() || mode == CameraLauncher.Mode.IMG.value()){
            photoAlbums = getPhotoAlbums(albumMap);
        }
        if (mode == CameraLauncher.Mode.ALL.value() || mode == CameraLauncher.Mode.VIDEO.value()){
            videoAlbums = getVideoAlbums(albumMap, videoSizeLimit);
        }
        if (!ListUtil.isEmpty(photoAlbums)){
            allAlbumList.addAll(photoAlbums);
        }
        if (!ListUtil.isEmpty(videoAlbums)){
            allAlbumList.addAll(videoAlbums);
        }

        // Sorting runs before dealAlbums, so the summary entry it inserts at index 0 stays first
        // whatever albumSort orders by.
        Collections.sort(allAlbumList, albumSort);
        dealAlbums(mode, allAlbumList, photoAlbums, videoAlbums);

        return allAlbumList;
    }

    /**
     * Scans all external images. Each new bucket name adds one AlbumModel to both the returned
     * list and albumMap; a repeated name only updates the mapped entry.
     */
    private List<AlbumModel> getPhotoAlbums(Map<String, AlbumModel> albumMap) {
        Cursor cursor = null;
        List<AlbumModel> photoAlbums = new ArrayList<>();
        try {
            cursor = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    photoProjection,
                    null,
                    null,
                    null);
        } catch (Throwable th) {
            PluginExceptionUtil.pluginPhotoException(-4, th.toString());
        }
        // moveToNext only proves that the cursor holds a row. The loop then starts at the last row
        // and walks back to the first with moveToPrevious.
        if (cursor != null && cursor.moveToNext()) {
            try {
                cursor.moveToLast();
                do {
                    long photoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

                    File file = path == null ? null : new File(path);
                    // A row is dropped if it is under 10 * 1024 = 10240 bytes, has no path, or its
                    // file no longer exists; for example, a 9216-byte image is skipped.
                    if (fileSize >= 10 * 1024 && !StringUtils.isNull(path) && file.exists()){
                        // Each kept row adds one to the count. The cover id, path and date move to
                        // this row only when it is strictly newer: with the entry at 100, a row at
                        // 150 becomes the cover, while a second row at 150 only raises the count.
                        // A HashMap accepts a null key, so rows without a bucket name group under
                        // one entry.
                        if (albumMap.keySet().contains(albumName)) {
                            albumMap.get(albumName).increaseCount();
                            if (dateAdded > albumMap.get(albumName).getDateAdded()) {
                                albumMap.get(albumName).setId(photoId);
                                albumMap.get(albumName).setRecent(path);
                                albumMap.get(albumName).setDateAdded(dateAdded);
                            }
                        } else {
                            // New entries start with a count of 1 and unchecked; only the summary
                            // entry built in dealAlbums is set to checked.
                            AlbumModel albumModel = new AlbumModel();
                            albumModel.setId(photoId);
                            albumModel.setName(albumName);
                            albumModel.setCount(1);
                            albumModel.setRecent(path);
                            albumModel.setDateAdded(dateAdded);
                            albumModel.setType(AlbumModel.Type.PHOTO.value());
                            albumModel.setCheck(false);
                            albumMap.put(albumName, albumModel);
                            photoAlbums.add(albumModel);
                        }
                    }
                } while (cursor.moveToPrevious());
            } catch (Throwable th) {
                PluginExceptionUtil.pluginPhotoException(-6, th.toString());
            }
        } else {
            // Reached when the query threw, returned null or returned no rows.
            PluginExceptionUtil.pluginPhotoException(-5,
                    "photo cursor = null or no record");
        }
        // Closed here whether or not the row loop failed.
        if (cursor != null) {
            cursor.close();
        }
        return photoAlbums;
    }

    /**
     * Mirrors getPhotoAlbums for external videos, with a KB size limit instead of a minimum size.
     * It also keeps the cover's duration and types new entries as VIDEO. When a newer video
     * updates a photo entry through the shared map, that entry takes the video's id, path, date
     * and duration but keeps its PHOTO type.
     */
    private List<AlbumModel> getVideoAlbums(Map<String, AlbumModel> albumMap, int videoSizeLimit) {
        Cursor cursor = null;
        List<AlbumModel> videoAlbums = new ArrayList<>();
        try {
            cursor = resolver.query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoProjection,
                    null,
                    null,
                    null);
        } catch (Throwable th) {
            PluginExceptionUtil.pluginPhotoException(-4, th.toString());
        }
        if (cursor != null && cursor.moveToNext()) {
            try {
                cursor.moveToLast();
                do {
                    long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    String albumName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                    // The limit is in KB and compared with the byte size. For example, a limit of
                    // 500 allows files up to 512000 bytes.
                    // Videos whose file is gone are skipped, as getAlbumVideo skips them.
                    if ((videoSizeLimit <= 0 || (videoSizeLimit * 1024 >= fileSize)) && !StringUtils.isNull(path) && new File(path).exists()) {
                        if (albumMap.keySet().contains(albumName)) {
                            albumMap.get(albumName).increaseCount();
                            if (dateAdded > albumMap.get(albumName).getDateAdded()) {
                                albumMap.get(albumName).setId(videoId);
                                albumMap.get(albumName).setRecent(path);
                                albumMap.get(albumName).setDateAdded(dateAdded);
                                albumMap.get(albumName).setDuration(duration);
                            }
                        } else {
                            AlbumModel albumModel = new AlbumModel();
                            albumModel.setId(videoId);
                            albumModel.setName(albumName);
                            albumModel.setCount(1);
                            albumModel.setRecent(path);
                            albumModel.setDateAdded(dateAdded);
                            albumModel.setDuration(duration);
                            albumModel.setType(AlbumModel.Type.VIDEO.value());
                            albumModel.setCheck(false);
                            albumMap.put(albumName, albumModel);
                            videoAlbums.add(albumModel);
                        }
                    }
                } while (cursor.moveToPrevious());
                cursor.close();
            } catch (Throwable th) {
                PluginExceptionUtil.pluginPhotoException(-6, th.toString());
            }
        } else {
            // Reached when the query threw, returned null or returned no rows.
            PluginExceptionUtil.pluginPhotoException(-5,
                    "video cursor = null or no record");
        }
        if (cursor != null) {
            cursor.close();
        }
        return videoAlbums;
    }

    /**
     * Builds the summary entry for the mode and inserts it at index 0 of the already sorted
     * allAlbums. ALL uses every album, IMG only the photo albums and VIDEO only the video albums.
     */
    private void dealAlbums(int mode, List<AlbumModel> allAlbums, List<AlbumModel> photoAlbums, List<AlbumModel> videoAlbums) {
        if (!ListUtil.isEmpty(allAlbums) && mode == CameraLauncher.Mode.ALL.value()) {
            // Starts as an empty AlbumModel. It is replaced by a copy of each album whose date is
            // strictly later, so it ends as a copy of the newest album. If no album beats the
            // starting date, it stays the empty model.
            AlbumModel allAlbumsModel = new AlbumModel();
            int allCount = 0;
            for (int i = 0; i < allAlbums.size(); i++) {
                AlbumModel album = allAlbums.get(i);
                if (album != null){
                    allCount += album.getCount();
                    if (album.getDateAdded() > allAlbumsModel.getDateAdded()){
                        allAlbumsModel = album.copyOf();
                    }
                    // Name, check and count are set again on every pass because a fresh copy
                    // carries the source album's values. The count is a running sum, so albums of
                    // 3 and 5 items give 8.
                    allAlbumsModel.setName(context.getString(R.string.preview_all_photo_and_video));
                    allAlbumsModel.setCheck(true);
                    allAlbumsModel.setCount(allCount);
                }
            }
            allAlbums.add(0, allAlbumsModel);
        }
        // Same construction over photo albums only, named with the all-photo label.
        if (!ListUtil.isEmpty(photoAlbums) && mode == CameraLauncher.Mode.IMG.value()) {
            AlbumModel allPhotoModel = new AlbumModel();
            int allPhotoCount = 0;
            for (int i = 0; i < photoAlbums.size(); i++) {
                AlbumModel album = photoAlbums.get(i);
                if (album != null){
                    allPhotoCount += album.getCount();
                    if (album.getDateAdded() > allPhotoModel.getDateAdded()){
                        allPhotoModel = album.copyOf();
                    }
                    allPhotoModel.setName(context.getString(R.string.preview_all_photo));
                    allPhotoModel.setCheck(true);
                    allPhotoModel.setCount(allPhotoCount);
                }
            }
            allAlbums.add(0, allPhotoModel);
        }
        // Same construction over video albums only, named with the all-video label.
        if (!ListUtil.isEmpty(videoAlbums) && mode == CameraLauncher.Mode.VIDEO.value()) {
            AlbumModel allVideoModel = new AlbumModel();
            int videoCount = 0;
            for (int i = 0; i < videoAlbums.size(); i++) {
                AlbumModel album = videoAlbums.get(i);
                if (album != null){
                    videoCount += album.getCount();
                    if (album.getDateAdded() > allVideoModel.getDateAdded()){
                        allVideoModel = album.copyOf();
                    }
                    allVideoModel.setName(context.getString(R.string.preview_all_video));
                    allVideoModel.setCheck(true);
                    allVideoModel.setCount(videoCount);
                }
            }
            allAlbums.add(0, allVideoModel);
        }
    }

    /**
     * Lists the items of one album. name is either one of the three summary labels or a bucket
     * display name, and videoSize is a KB limit where 0 or less means none. Photos and videos go
     * into one list, which photoSort then orders.
     */
    public List<PhotoModel> getAlbum(int mode, String name, int videoSize) {
        List<PhotoModel> photos = new ArrayList();
        if (mode == CameraLauncher.Mode.ALL.value() || mode == CameraLauncher.Mode.IMG.value()){
            getAlbumPhoto(photos, name);
        }
        if (mode == CameraLauncher.Mode.ALL.value() || mode == CameraLauncher.Mode.VIDEO.value()){
            getAlbumVideo(photos, name, videoSize);
        }
        Collections.sort(photos, photoSort);
        return photos;
    }

    /**
     * Appends one PhotoModel to photos for each image of the named album that passes the filter.
     */
    private void getAlbumPhoto(List<PhotoModel> photos, String name){
        Cursor cursor = null;
        try {
            // The combined label and the all-photo label read every image. The all-video label
            // leaves cursor null, so no image is added and the else branch below reports -8. Any
            // other name is matched against the bucket column as a selection argument.
            if(context.getString(R.string.preview_all_photo_and_video).equals(name)
                    || context.getString(R.string.preview_all_photo).equals(name)){
                cursor = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        photoProjection,
                        null,
                        null,
                        null);
            }else if (!context.getString(R.string.preview_all_video).equals(name)){
                cursor = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        photoProjection,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = ?",
                        new String[]{name},
                        null);
            }
        }catch (Throwable th){
            PluginExceptionUtil.pluginPhotoException(-7, th.toString());
        }

        if (cursor != null && cursor.moveToNext()) {
            try {
                // Same backward walk from the last row to the first as in the album scans.
                cursor.moveToLast();
                do {
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));

                    File file = path == null ? null : new File(path);
                    // Same 10240-byte floor and existence check as getPhotoAlbums, so the same
                    // images qualify in both places.
                    if (fileSize >= 10 * 1024 && !StringUtils.isNull(path) && file.exists()) {
                        PhotoModel model = new PhotoModel();

                        model.setImagePath(path);
                        model.setDateAdded(dateAdded);
                        model.setType(AlbumModel.Type.PHOTO.value());

                        photos.add(model);
                    }
                } while (cursor.moveToPrevious());
            } catch (Throwable th) {
                PluginExceptionUtil.pluginPhotoException(-9, th.toString());
            }
        } else {
            PluginExceptionUtil.pluginPhotoException(-8,
                    "photo cursor = null or no record");
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Video counterpart of getAlbumPhoto. Here the all-photo label leaves cursor null, and any
     * other name that is not a summary label filters by bucket.
     */
    private void getAlbumVideo(List<PhotoModel> photos, String name, int videoSizeLimit){
        Cursor cursor = null;
        try {
            if(context.getString(R.string.preview_all_photo_and_video).equals(name)
                    || context.getString(R.string.preview_all_video).equals(name)){
                cursor = resolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoProjection,
                        null,
                        null,
                        null);
            }else if (!context.getString(R.string.preview_all_photo).equals(name)){
                cursor = resolver.query(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        videoProjection,
                        MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
                        new String[]{name},
                        null);
            }
        }catch (Throwable th){
            PluginExceptionUtil.pluginPhotoException(-7, th.toString());
        }

        if (cursor != null && cursor.moveToNext()) {
            try {
                cursor.moveToLast();
                do {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    long fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));

                    // Same KB limit as getVideoAlbums: with videoSizeLimit 2, a 2048-byte file
                    // passes and a 2049-byte one does not.
                    if((videoSizeLimit <= 0 || (videoSizeLimit * 1024 >= fileSize)) && !StringUtils.isNull(path) && new File(path).exists()){
                        PhotoModel model = new PhotoModel();

                        model.setImagePath(path);
                        model.setDateAdded(dateAdded);
                        model.setDuration(duration);
                        model.setType(AlbumModel.Type.VIDEO.value());
                        // Stored in KB by integer division, so 1536000 bytes gives 1500 and
                        // anything under 1024 bytes gives 0.
                        model.setFileSize(fileSize / 1024);
                        // The format is the text after the last dot in the whole path, for example
                        // mp4 for /sdcard/clip.mp4. With no dot, the format is left unset.
                        int index = path.lastIndexOf('.');
                        if (index >= 0){
                            model.setFormat(path.substring(index + 1));
                        }

                        photos.add(model);
                    }
                } while (cursor.moveToPrevious());
            } catch (Throwable th) {
                PluginExceptionUtil.pluginPhotoException(-9, th.toString());
            }
        } else {
            PluginExceptionUtil.pluginPhotoException(-8,
                    "video cursor = null or no record");
        }
        // Closed here whether or not the row loop failed.
        if (cursor != null) {
            cursor.close();
        }
    }
}
