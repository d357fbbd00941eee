package com.zalrevio.superapplib.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.zalrevio.core.APPContext;
import com.zalrevio.core.base.BaseCordovaPlugin;
import com.zalrevio.core.base.CallbackWrapper;
import com.zalrevio.core.utils.FileManager;
import com.zalrevio.core.utils.PermissionRequester;
import com.zalrevio.library_photo.ImagePickerImpl;
import com.zalrevio.library_photo.bean.EditImageResult;
import com.zalrevio.library_photo.event.BaseEvent;
import com.zalrevio.library_photo.event.EditImageEvent;
import com.zalrevio.library_photo.interfaces.CordovaDelegate;
import com.zalrevio.library_photo.interfaces.IImagePicker;
import com.zalrevio.library_photo.option.EditImageOption;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.common.aes.MysoftAesBase64;
import com.zalrevio.superapplib.common.http.NetWorkUtil;
import com.zalrevio.superapplib.common.http.NewHttpUtil;
import com.zalrevio.superapplib.entity.UploadPhotoTask;
import com.zalrevio.superapplib.photoselector.model.AlbumModel;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.photoselector.ui.BasePhotoPreviewActivity;
import com.zalrevio.superapplib.photoselector.ui.PhotoPreviewActivity;
import com.zalrevio.superapplib.photoselector.util.CommonUtils;
import com.zalrevio.superapplib.plugin.YzsCamera.ChooseImageOrVideoParseUtil;
import com.zalrevio.superapplib.plugin.YzsCamera.PhotoConfig;
import com.zalrevio.superapplib.plugin.utils.PluginUtils;
import com.zalrevio.superapplib.service.UploadService;
import com.zalrevio.superapplib.utils.BaseFileUtils;
import com.zalrevio.superapplib.utils.FileUploadUtil;
import com.zalrevio.superapplib.utils.FileUtil;
import com.zalrevio.superapplib.utils.ListUtil;
import com.zalrevio.superapplib.utils.PermissionUtil;
import com.zalrevio.superapplib.utils.PictureUtil;
import com.zalrevio.superapplib.utils.StringUtils;
import com.zalrevio.superapplib.utils.UriCodecUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that also implements MediaScannerConnectionClient, though both callbacks of that
 * interface are empty in this class.
 */
public class CameraLauncher extends BaseCordovaPlugin implements MediaScannerConnection.MediaScannerConnectionClient {

    private final String TAG = "CameraLauncher";

    private static final int REQUEST_CAMERA = 0X001;

    /**
     * onActivityResult dispatches on this code and REQUEST_CODE_CHOOSE_IMAGE_VIDEO; results with
     * any other request code are ignored.
     */
    public static final int REQUEST_CODE_TAKE_PHOTO = 256;//拍照
    public static final int REQUEST_CODE_CHOOSE_IMAGE_VIDEO = 257;//图像\视频

    private static String WZS_RESOURCE_ID_PRIX;

    /**
     * Callback of the latest chooseImage or chooseImageVideo call. Each new call replaces it, so
     * the picker result is delivered to whichever request stored it last.
     */
    public CallbackWrapper takePictureCallBack;

    /**
     * Callback of the latest graffiti call, kept static. onBaseEvent answers it and sets it to
     * null after a successful edit.
     */
    public static CallbackWrapper screenShotCallBack;

    /**
     * Options for the current choose request, created fresh on each call and filled by
     * ChooseImageOrVideoParseUtil. Its target width and height size the base64 images in photo
     * results, and when it is null no image field is produced.
     */
    private PhotoConfig config;

    /**
     * Image editor created in initialize and destroyed in onDestroy; graffiti hands it the edit
     * request.
     */
    private IImagePicker imagePicker;

    public CordovaInterface getCordova() {
        return cordova;
    }

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // The delegate converts paths to Uris through FileManager and launches intents with
        // cordova.startActivityForResult, naming this plugin as the receiver, so the resulting
        // activity results reach this plugin's onActivityResult.
        imagePicker = new ImagePickerImpl(cordova.getActivity(), new CordovaDelegate() {
            @Override
            public Uri parse(String src) {
                return FileManager.getUriForPath(activity, src);
            }

            @Override
            public void startActivityForResultImpl(Intent intent, int requestCode) {
                cordova.startActivityForResult(CameraLauncher.this, intent, requestCode);
            }
        });
        // Registration lets onBaseEvent receive the editor's EditImageEvent; without it a graffiti
        // request would never be answered.
        EventBus.getDefault().register(this);
        if (WZS_RESOURCE_ID_PRIX == null) {
            WZS_RESOURCE_ID_PRIX = "content://" + activity.getPackageName() + "/";
        }
    }

    @Override
    public void onDestroy() {
        if (imagePicker != null) {
            imagePicker.destroy();
        }
        // Unregistering before super.onDestroy stops EventBus from keeping a reference to, or
        // delivering events into, a destroyed plugin.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Dispatches on the action name. It returns false only for unknown actions; each known action
     * reports its own outcome on callbackContext, mostly with code -1 for bad parameters, -2 for
     * missing files, permissions or network, and -3 for save failures.
     */
    @Override
    protected boolean onExecute(String action, JSONArray args, CallbackWrapper callbackContext) {
        String url;
        JSONObject argObj;
        switch (action) {
            case "graffiti":
                try {
                    // Stored before validation so onBaseEvent can answer this request when the
                    // editor finishes.
                    screenShotCallBack = callbackContext;
                    String rightBtn = "";
                    String localImageUrl = "";
                    JSONObject jsonObject = args.optJSONObject(0);

                    if (jsonObject != null) {
                        localImageUrl = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "url"));
                        rightBtn = StringUtils.getNoneNullString(StringUtils.optString(jsonObject, "rightBtn"));
                    }

                    if (TextUtils.isEmpty(localImageUrl)) {
                        PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                        return true;
                    }

                    // Values that do not start with http are treated as localIds and decoded to a
                    // file path; if that file does not exist the request fails with -2 and the
                    // editor is not opened.
                    if (!localImageUrl.startsWith("http") && !localImageUrl.startsWith("https")) {
                        //本地图片处理
                        String imagePath = localIdToPath(localImageUrl);
                        if (!FileUtil.isFileExists(imagePath)) {
                            PluginUtils.error(callbackContext, -2, cordova.getActivity().getString(R.string.super_appkit_cannot_find_photo));
                            return true;
                        }
                        localImageUrl = imagePath;
                    }
                    // Copied into an effectively final local so the anonymous PathGroup
                    // initializer block can capture it.
                    String finalLocalImagePath = localImageUrl;
                    EditImageOption option = new EditImageOption();
                    // A single path group whose destination is the source path itself, so the
                    // editor is told to write back to the file it read; the outcome arrives later
                    // in onBaseEvent.
                    option.setPathGroups(Collections.singletonList(new EditImageOption.PathGroup() {
                        {
                            setSrcPath(finalLocalImagePath);
                            setDestPath(finalLocalImagePath);
                        }
                    }));
                    imagePicker.editImage(option);
                } catch (Exception e) {
                    PluginUtils.error(callbackContext, -1, e.toString());
                }

                return true;
            case "getPictureById":
                argObj = args.optJSONObject(0);
                if (argObj == null) {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                    return true;
                }
                // maxSize falls back to 300 when the key is absent, zero or negative; for example
                // -5 gives 300 while 800 is kept as 800.
                int maxSize = 300;
                int requestedMaxSize = argObj.optInt("maxSize", 300);
                if (requestedMaxSize > 0) {
                    maxSize = requestedMaxSize;
                }
                // A missing or empty ids array is a parameter error; otherwise generatePictureById
                // does the work on the thread pool and answers later.
                JSONArray ids = argObj.optJSONArray("ids");
                if (ids != null && ids.length() > 0) {
                    generatePictureById(maxSize, ids, callbackContext);
                } else {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                }
                return true;
            case "previewImage":
                argObj = args.optJSONObject(0);
                // current names the url to start on. Each url that starts with the localId prefix
                // is decoded to a local path, the others go through UriCodecUtil.dealUrl.
                String currentPath = StringUtils.optString(argObj, "current");
                int position = 0;
                JSONArray urlsArray = argObj.optJSONArray("urls");
                ArrayList<PhotoModel> photoModels = new ArrayList<>();
                if (urlsArray != null && urlsArray.length() > 0) {
                    for (int i = 0; i < urlsArray.length(); i++) {
                        url = StringUtils.optString(urlsArray, i);
                        PhotoModel photoModel = new PhotoModel();
                        if (url.startsWith(WZS_RESOURCE_ID_PRIX)) {
                            photoModel.setImagePath(localIdToPath(url));
                        } else {
                            photoModel.setImagePath(UriCodecUtil.dealUrl(url));
                        }
                        photoModels.add(photoModel);
                    }
                    // current is decoded the same way so it compares against the stored paths. The
                    // first case-insensitive match sets the start position; with no match the
                    // preview starts at 0.
                    if (currentPath.startsWith(WZS_RESOURCE_ID_PRIX)) {
                        currentPath = localIdToPath(currentPath);
                    }
                    for (int i = 0; i < photoModels.size(); i++) {
                        PhotoModel thePhoto = photoModels.get(i);
                        if (currentPath.equalsIgnoreCase(thePhoto.getImagePath())) {
                            position = i;
                            break;
                        }
                    }
                    // The preview opens in CHECK show mode and PLUGIN preview mode, and success is
                    // reported as soon as the activity is launched, not when the user closes it.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", photoModels);
                    bundle.putInt("position", position);
                    bundle.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value());
                    bundle.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.PLUGIN.value());
                    CommonUtils.launchActivity(cordova.getActivity(), PhotoPreviewActivity.class, bundle);
                    PluginUtils.success(callbackContext);
                } else {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                }
                return true;
            case "previewImageVideo":
                argObj = args.optJSONObject(0);
                if (argObj == null) {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                    return true;
                }
                JSONArray mediaArray = argObj.optJSONArray("urls");
                ArrayList<PhotoModel> mediaModels = new ArrayList<>();
                if (mediaArray != null && mediaArray.length() > 0) {
                    for (int i = 0; i < mediaArray.length(); i++) {
                        // Non-object entries are skipped. type defaults to image, and only the
                        // exact string video marks an entry as a video.
                        JSONObject object = mediaArray.optJSONObject(i);
                        if (object == null) {
                            continue;
                        }
                        PhotoModel photoModel = new PhotoModel();
                        url = object.optString("url", "");
                        String type = object.optString("type", "image");
                        if (url.startsWith(WZS_RESOURCE_ID_PRIX)) {
                            photoModel.setImagePath(localIdToPath(url));
                        } else {
                            photoModel.setImagePath(UriCodecUtil.dealUrl(url));
                        }
                        if (type.equals("video")) {
                            photoModel.setType(AlbumModel.Type.VIDEO.value());
                        } else {
                            photoModel.setType(AlbumModel.Type.PHOTO.value());
                        }
                        mediaModels.add(photoModel);
                    }
                    // Here current is an index rather than a url, clamped into the list; for
                    // example current 7 with three entries becomes 2, and -4 becomes 0.
                    int index = argObj.optInt("current", 0);
                    if (index < 0) {
                        index = 0;
                    }
                    if (index >= mediaModels.size()) {
                        index = mediaModels.size() - 1;
                    }
                    // autoPlayVideo is read only from the nested config object and defaults to
                    // false when config or the key is missing.
                    JSONObject configObj = argObj.optJSONObject("config");
                    boolean autoPlayVideo = false;
                    if (configObj != null) {
                        autoPlayVideo = configObj.optBoolean("autoPlayVideo", false);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("photos", mediaModels);
                    bundle.putInt("position", index);
                    bundle.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value());
                    bundle.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.PLUGIN.value());
                    bundle.putBoolean("autoPlayVideo", autoPlayVideo);
                    CommonUtils.launchActivity(cordova.getActivity(), PhotoPreviewActivity.class, bundle);
                    PluginUtils.success(callbackContext);
                } else {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                }
                return true;
            case "saveToAlbum":
                argObj = args.optJSONObject(0);
                if (argObj == null) {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                    return true;
                }
                // Checked before any permission prompt so an empty payload fails at once with -1.
                String recordData = argObj.optString("base64", "");
                if (StringUtils.isNull(recordData)) {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                    return true;
                }

                // Android 13 (TIRAMISU) and later request READ_MEDIA_IMAGES, earlier versions
                // READ_EXTERNAL_STORAGE.
                String[] permissions;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
                } else {
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                }
                final JSONObject paramObj = argObj;
                // The permission request starts on the UI thread. Denial shows a tip and returns
                // -2; grant moves decoding and saving onto the thread pool, so the callback is
                // answered from a background thread.
                cordova.getActivity().runOnUiThread(() -> requestPermission(new PermissionRequester.Callback() {
                    @Override
                    public void denied(String[] permissions) {
                        PermissionUtil.showPermissionTip(cordova.getActivity(), R.string.p_write_ext_tip, true);
                        PluginUtils.error(callbackContext, -2, cordova.getActivity().getString(R.string.save_ablum_permission));
                    }

                    @Override
                    public void granted() {

                        cordova.getThreadPool().execute(() -> {
                            String recordData = paramObj.optString("base64", "");
                            // base64 传图都是 "base64,后拼接的base64数据"，把图片转成base64字符串后,解码，画出图片，然后调用系统api保存到相册
                            String[] baseStrs = recordData.split(",");
                            // Keeps the second comma-separated piece when there is one; for
                            // example data:image/png;base64,AAAA gives AAAA, while a string
                            // without a comma is decoded whole.
                            String base64Data = baseStrs.length > 1 ? baseStrs[1] : recordData;
                            byte[] decodedBytes;
                            try {
                                // Malformed base64 makes Base64.decode throw
                                // IllegalArgumentException, which is reported as -1.
                                decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
                            } catch (IllegalArgumentException e) {
                                PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                                return;
                            }
                            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                            // The album file is named after the current time in milliseconds; a
                            // null or empty returned path is treated as a failed write and
                            // reported as -3.
                            String photoPath = FileUtil.writeBitmapToAlbum(cordova.getActivity(), bitmap, System.currentTimeMillis() + "", true);
                            if (StringUtils.isNull(photoPath)) {
                                PluginUtils.error(callbackContext, -3, cordova.getActivity().getString(R.string.super_appkit_save_photo_failed));
                            } else {
                                JSONObject obj = new JSONObject();
                                try {
                                    obj.put("code", 0);
                                    obj.put("message", "success");
                                    // The saved file is returned as a localId so the page can pass
                                    // it back to getPictureById, previewImage or the upload
                                    // helpers.
                                    obj.put("localId", pathToLocalId(photoPath));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (null != callbackContext) callbackContext.success(obj);
                            }
                        });
                    }
                }, permissions));

                return true;
            case "chooseImage":
                // Stored before parsing so the picker result, delivered later through
                // onActivityResult, reaches this callback; the parser also receives it directly.
                takePictureCallBack = callbackContext;
                // A fresh PhotoConfig per call, so options from an earlier request never carry
                // over.
                config = new PhotoConfig();
                ChooseImageOrVideoParseUtil.INSTANCE.parseChooseImage(args, config, CameraLauncher.this, takePictureCallBack);
                return true;
            case "chooseImageVideo":
                takePictureCallBack = callbackContext;
                // Unlike chooseImage, this action requires an object argument; takePictureCallBack
                // has already been replaced even when the argument is missing.
                argObj = args.optJSONObject(0);
                if (argObj == null) {
                    PluginUtils.error(callbackContext, -1, cordova.getActivity().getString(R.string.plugin_param_err));
                    return true;
                }
                config = new PhotoConfig();
                ChooseImageOrVideoParseUtil.INSTANCE.parseChooseImageVideo(argObj, config, CameraLauncher.this, takePictureCallBack);
                return true;
            default:
                // Unknown actions return false and leave the callback unanswered by this class.
                return false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both handlers move their work onto the thread pool, since they read files and encode
        // images.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            //拍照返回
            onTakePhoto(requestCode, resultCode, intent);
        } else if (requestCode == REQUEST_CODE_CHOOSE_IMAGE_VIDEO) {
            //选择图片/视频 返回
            onChooseImageVideo(requestCode, resultCode, intent);
        }
    }

    /**
     * Reads the paths list from the result extra's bundle and builds one entry per existing file
     * with its localId, selected EXIF fields, an optional base64 image and the isOriginal flag,
     * then calls success. A cancelled or empty result still succeeds, with an object that has no
     * images key.
     */
    private void onTakePhoto(int requestCode, final int resultCode, final Intent intent) {
        cordova.getThreadPool().execute(() -> {
            JSONObject obj = new JSONObject();
            JSONArray images = new JSONArray();
            JSONObject imageObj;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Bundle resultBundle = intent.getBundleExtra("result");
                if (resultBundle != null) {
                    ArrayList<String> paths = resultBundle.getStringArrayList("paths");
                    boolean isOriginal = resultBundle.getBoolean("isOriginal", false);
                    if (!ListUtil.isEmpty(paths)) {
                        // The loading dialog is shown and hidden through runOnUiThread because
                        // this code runs on a pool thread; it appears only when there is at least
                        // one path.
                        runOnUiThread(() -> {
                            showLoadDialog(cordova.getActivity().getString(R.string.super_appkit_dealing_photo));
                        });
                        for (String path : paths) {
                            // Paths whose file no longer exists are skipped without an entry or an
                            // error.
                            if (FileUtil.isFileExists(path)) {
                                imageObj = new JSONObject();
                                try {
                                    String imgId = pathToLocalId(path);
                                    ExifInterface exif = new ExifInterface(path);
                                    JSONObject exifObj = new JSONObject();
                                    exifObj.put("time", exif.getAttribute(ExifInterface.TAG_DATETIME));
                                    exifObj.put("make", exif.getAttribute(ExifInterface.TAG_MAKE));
                                    exifObj.put("model", exif.getAttribute(ExifInterface.TAG_MODEL));
                                    // Missing dimension tags come back as -1 rather than failing.
                                    exifObj.put("height", exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1));
                                    exifObj.put("width", exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1));
                                    imageObj.put("localId", imgId);
                                    imageObj.put("exif", exifObj);
                                    // The base64 image is added only when a PhotoConfig exists,
                                    // scaled to its target width and height.
                                    if (config != null) {
                                        imageObj.put("image", "data:image/jpg;base64," + PictureUtil.bitmapToString(path, config.getTargetWidth(), config.getTargetHeight()));
                                    }
                                    imageObj.put("isOriginal", isOriginal);
                                } catch (Exception e) {
                                    // keep whatever was collected for this image
                                }
                                images.put(imageObj);
                            }
                        }
                        runOnUiThread(this::hideLoadDialog);
                    }
                }
            }
            try {
                // The images key is omitted when nothing was collected, so the page then receives
                // an empty object.
                if (!PluginUtils.isJsonArrayEmpty(images)) {
                    obj.put("images", images);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Answers whichever callback is stored at this moment, even if resultCode was not
            // RESULT_OK.
            if (takePictureCallBack != null) {
                takePictureCallBack.success(obj);
            }
        });
    }

    /**
     * Same flow as onTakePhoto, but reads serialized PhotoModels from pathModels and sorts them by
     * type: photos go through buildPhotoJson into images and videos through buildVideoJson into
     * videos, while null entries and other types are dropped.
     */
    private void onChooseImageVideo(int requestCode, final int resultCode, final Intent intent) {
        cordova.getThreadPool().execute(() -> {
            JSONObject obj = new JSONObject();
            JSONArray images = new JSONArray();
            JSONObject imageObj;
            JSONArray videos = new JSONArray();
            JSONObject videoObj;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                Bundle bundle = intent.getBundleExtra("result");
                if (bundle != null) {
                    // Unchecked cast; the pathModels extra is expected to hold an ArrayList of
                    // PhotoModel.
                    ArrayList<PhotoModel> photoModels = (ArrayList<PhotoModel>) bundle.getSerializable("pathModels");
                    boolean isOriginal = bundle.getBoolean("isOriginal", false);
                    if (!ListUtil.isEmpty(photoModels)) {
                        runOnUiThread(() -> {
                            showLoadDialog(cordova.getActivity().getString(R.string.super_appkit_dealing_photo));
                        });
                        for (PhotoModel photoModel : photoModels) {
                            if (photoModel == null) continue;
                            if (photoModel.getType() == AlbumModel.Type.PHOTO.value()) {
                                imageObj = buildPhotoJson(photoModel, isOriginal);
                                if (imageObj != null) images.put(imageObj);
                            } else if (photoModel.getType() == AlbumModel.Type.VIDEO.value()) {
                                videoObj = buildVideoJson(photoModel);
                                if (videoObj != null) videos.put(videoObj);
                            }
                        }
                        runOnUiThread(this::hideLoadDialog);
                    }
                }
            }
            try {
                // Each key is written only when its array has entries; for example two videos and
                // no photos give an object holding just videos.
                if (!PluginUtils.isJsonArrayEmpty(images)) {
                    obj.put("images", images);
                }
                if (!PluginUtils.isJsonArrayEmpty(videos)) {
                    obj.put("videos", videos);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (takePictureCallBack != null) {
                takePictureCallBack.success(obj);
            }
        });
    }

    /**
     * Returns null when the model or its file is missing so the caller skips it; otherwise it
     * fills the same fields as onTakePhoto. An exception leaves a partly filled object, which is
     * still returned and added.
     */
    private JSONObject buildPhotoJson(PhotoModel photoModel, boolean isOriginal) {
        if (photoModel == null || !FileUtil.isFileExists(photoModel.getImagePath())) {
            return null;
        }
        JSONObject imageObj = new JSONObject();
        try {
            String imgId = pathToLocalId(photoModel.getImagePath());
            ExifInterface exif = new ExifInterface(photoModel.getImagePath());
            JSONObject exifObj = new JSONObject();
            exifObj.put("time", exif.getAttribute(ExifInterface.TAG_DATETIME));
            exifObj.put("make", exif.getAttribute(ExifInterface.TAG_MAKE));
            exifObj.put("model", exif.getAttribute(ExifInterface.TAG_MODEL));
            exifObj.put("height", exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, -1));
            exifObj.put("width", exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, -1));
            imageObj.put("localId", imgId);
            imageObj.put("exif", exifObj);
            if (config != null) {
                imageObj.put("image", "data:image/jpg;base64," + PictureUtil.bitmapToString(photoModel.getImagePath(), config.getTargetWidth(), config.getTargetHeight()));
            }
            imageObj.put("isOriginal", isOriginal);
        } catch (Exception e) {

        }
        return imageObj;
    }

    /**
     * Describes a video by its localId, a base64 frame image, its duration and an exif object of
     * size and format. Returns null when the file is missing; an exception returns whatever fields
     * were filled by then.
     */
    private JSONObject buildVideoJson(PhotoModel photoModel) {
        if (photoModel == null || !FileUtil.isFileExists(photoModel.getImagePath())) {
            return null;
        }
        JSONObject videoObj = new JSONObject();
        try {
            String imgId = pathToLocalId(photoModel.getImagePath());

            StringBuilder base64Stream = new StringBuilder();
            // Glide decodes a Bitmap from the video path; target.get() blocks until that finishes,
            // so this must run off the UI thread, as onChooseImageVideo ensures.
            FutureTarget<Bitmap> target = Glide.with(cordova.getActivity()).asBitmap().load(photoModel.getImagePath()).submit();
            Bitmap bitmap = target.get();
            if (bitmap != null) {
                // The bitmap is compressed through PictureUtil with the argument 200 and encoded
                // without line breaks; if compression returns null the image field ends up as an
                // empty string.
                ByteArrayOutputStream baos = PictureUtil.compressStream(bitmap, 200);
                if (baos != null) {
                    base64Stream.append("data:image/jpg;base64,").append(Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP));
                }
                // The bitmap belongs to Glide's cache and pool: hand it back instead of recycling it.
                Glide.with(cordova.getActivity()).clear(target);
                // Closed only after encoding and after the target is cleared; nothing reads the
                // stream afterwards.
                if (baos != null) baos.close();
            }

            videoObj.put("localId", imgId);
            videoObj.put("image", base64Stream.toString());
            // The model's duration is divided by 1000 before it is returned; for example 15000
            // becomes 15.
            videoObj.put("duration", photoModel.getDuration() / 1000);
            JSONObject exifObj = new JSONObject();
            exifObj.put("size", photoModel.getFileSize());
            exifObj.put("format", photoModel.getFormat());
            videoObj.put("exif", exifObj);
        } catch (Exception e) {

        }
        return videoObj;
    }

    /**
     * Builds a local id: the resource prefix followed by the encoded path.
     */
    public static String pathToLocalId(String path) {
        // Values that StringUtils.isNull rejects come back unchanged, without the prefix.
        if (StringUtils.isNull(path))
            return path;
        StringBuilder localId = new StringBuilder();
        localId.append(resourceIdPrefix());
        try {
            // The path's UTF-8 bytes are encoded with MysoftAesBase64 in NO_WRAP mode so the id
            // has no line breaks; localIdToPath decodes with the same flag.
            localId.append(MysoftAesBase64.encodeToString(path.getBytes("UTF-8"), Base64.NO_WRAP));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return localId.toString();
    }

    /**
     * The localId prefix; other plugins decode localIds before this plugin may have been
     * initialized, so it is made from the application's package name when still unset.
     */
    private static String resourceIdPrefix() {
        if (WZS_RESOURCE_ID_PRIX == null) {
            WZS_RESOURCE_ID_PRIX = "content://" + APPContext.get().getPackageName() + "/";
        }
        return WZS_RESOURCE_ID_PRIX;
    }

    /**
     * Reverses pathToLocalId: it strips the prefix, decodes the rest and reads it as UTF-8. If
     * decoding throws, the prefix-stripped text itself is returned, so a plain file path passes
     * through unchanged.
     */
    public static String localIdToPath(String localId) {
        if (StringUtils.isNull(localId))
            return localId;
        // replaceAll treats the prefix as a regular expression and removes every occurrence, not
        // only a leading one.
        localId = localId.replaceAll(resourceIdPrefix(), "");
        try {
            byte[] decodedBytes = MysoftAesBase64.decode(localId, Base64.NO_WRAP);
            return new String(decodedBytes, "UTF-8");
        } catch (Exception e) {
            // not an encoded id, fall back to the stripped value
        }
        return localId;
    }

    /**
     * Runs on the thread pool and answers with one object per id, in input order, holding the id
     * as localResourceId and either a base64 image sized by maxSize or an empty string when the
     * file is missing.
     */
    public void generatePictureById(final int maxSize, final JSONArray ids, final CallbackWrapper callbackContext) {
        cordova.getThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                String data = null;
                JSONArray retArray = new JSONArray();
                JSONObject retObject = null;
                try {
                    if (ids != null && ids.length() > 0) {
                        for (int i = 0; i < ids.length(); i++) {
                            retObject = new JSONObject();
                            String id = StringUtils.optString(ids, i);
                            retObject.put("localResourceId", id);
                            String path = localIdToPath(id);
                            if (FileUtil.isFileExists(path)) {
                                data = "data:image/jpg;base64," + PictureUtil.bitmapToString(path, maxSize);
                                retObject.put("data", data);
                            } else {
                                retObject.put("data", "");
                            }
                            retArray.put(retObject);
                        }
                    }
                    // Success is sent once for the whole array; any exception in the loop instead
                    // reports -1 with the exception message and no partial results.
                    if (callbackContext != null) {
                        callbackContext.success(retArray);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PluginUtils.error(callbackContext, -1, e.getMessage());
                }
            }

        });
    }

    /**
     * Runs on the main thread. Code 0 from an EditImageEvent returns the first result's
     * destination path as a localResourceId and clears screenShotCallBack; a non-zero code answers
     * plain success without data and leaves the callback set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent event) {
        if (event.getCode() == 0) {
            try {
                if (event instanceof EditImageEvent) {
                    List<EditImageResult> resultList = (List<EditImageResult>) event.getResult();
                    // Only the first result is read, matching the single path group that graffiti
                    // submits.
                    String destPath = resultList.get(0).getDestPath();
                    if (null != screenShotCallBack) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("code", 0);
                        jsonObject.put("message", "");
                        jsonObject.put("localResourceId", pathToLocalId(destPath));
                        screenShotCallBack.success(jsonObject);
                    }
                    screenShotCallBack = null;
                }
            } catch (JSONException e) {
                PluginUtils.success(screenShotCallBack);
            }
        } else {
            PluginUtils.success(screenShotCallBack);
        }
    }


    /**
     * Resolves each id to an existing file and drops the rest; if none remain the result is -1.
     * Immediate mode uploads the files one by one on the calling thread, while deferred mode saves
     * an UploadPhotoTask per file, answers at once with the expected urls and starts
     * UploadService.
     */
    public static void uploadImage(Activity activity, int uploadType, String appCode, int maxSize, boolean uploadImmediately, JSONArray ids, boolean isOriginal, CallbackWrapper callbackContext) {
        ArrayList<String> dataList = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            String path = localIdToPath(StringUtils.getNoneNullString(ids.optString(i, "")));
            if (FileUtil.isFileExists(path)) {
                dataList.add(path);
            }
        }
        if (ListUtil.isEmpty(dataList)) {
            PluginUtils.error(callbackContext, -1, activity.getString(R.string.plugin_param_err));
            return;
        }
        JSONArray jsonArray = new JSONArray();
        if (uploadImmediately) {
            // With no network the request fails with -2 before any upload is attempted.
            if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
                PluginUtils.error(callbackContext, -2, activity.getString(R.string.plugin_net_unused));
            } else {
                boolean isSuccess = false;
                FileUploadUtil fileUploadUtil = new FileUploadUtil();
                String remoteUrl;
                for (String file : dataList) {
                    // The object key combines appCode with the file's MD5 and suffix, so two files
                    // with identical content and suffix get the same key and the same remote url.
                    String objectKey = fileUploadUtil.appendObjectKey(appCode, FileUtil.getFileMD5(new File(file)) + "." + BaseFileUtils.parseFileSuffix(file));
                    remoteUrl = FileUploadUtil.getRemoteUrl(objectKey);
                    // isOriginal is passed on as 1 or 0 together with maxSize.
                    if (fileUploadUtil.uploadDataToAliYun(uploadType, appCode, file, objectKey, isOriginal ? 1 : 0, maxSize)) {
                        isSuccess = true; //有一个上传成功就认为上传成功
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("localId", pathToLocalId(file));
                            jsonObject.put("url", remoteUrl);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only files whose upload succeeded are added, so failed files are missing
                        // from the returned array without an error entry.
                        jsonArray.put(jsonObject);
                    }
                }
                if (isSuccess) {
                    callbackContext.success(jsonArray);
                } else {
                    // -3 is returned only when every upload failed.
                    PluginUtils.error(callbackContext, -3, "");
                }
            }
        } else {
            FileUploadUtil fileUploadUtil = new FileUploadUtil();
            String remoteUrl;
            for (String file : dataList) {
                String objectKey = fileUploadUtil.appendObjectKey(appCode, FileUtil.getFileMD5(new File(file)) + "." + BaseFileUtils.parseFileSuffix(file));
                remoteUrl = FileUploadUtil.getRemoteUrl(objectKey);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("localId", pathToLocalId(file));
                    jsonObject.put("url", remoteUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                jsonArray.put(jsonObject);
                // Each task carries the same key, size limit, original flag and upload type that
                // the immediate path hands to the uploader.
                UploadPhotoTask task = new UploadPhotoTask();
                task.appCode = appCode;
                task.maxK = maxSize;
                task.objectKey = objectKey;
                task.filePath = file;
                task.isOriginal = isOriginal ? 1 : 0;
                task.uploadType = uploadType;
                task.save();
            }
            // The page is answered before the service starts, with urls for files that have not
            // been uploaded yet.
            if (null != callbackContext) callbackContext.success(jsonArray);
            //启动上传服务
            try {
                // Starting the service is wrapped so that a failure to start it does not affect
                // the answer already sent; the tasks were saved before this point.
                Intent startService = new Intent(activity, UploadService.class);
                activity.startService(startService);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Single-file variant whose outcome goes to a FileUploadUtil.ResultCall instead of a
     * CallbackWrapper; it additionally passes a quality value and the file's localId to the
     * uploader.
     */
    public static void uploadImageV2(Activity activity, int uploadType, String appCode, int maxSize, boolean uploadImmediately, String path, boolean isOriginal, int quality, FileUploadUtil.ResultCall callback) {
        if (uploadImmediately) {
            if (NewHttpUtil.getInstance().getNetStatus() == NetWorkUtil.NetType.noneNet) {
                // No network is reported as a failure with code -2 and the network message, and
                // nothing is uploaded.
                if (null != callback) callback.onFailure(PluginUtils.jsonObectWithCodeAndMessage(-2, activity.getString(R.string.plugin_net_unused)));
            } else {
                FileUploadUtil fileUploadUtil = new FileUploadUtil();
                String objectKey = fileUploadUtil.appendObjectKey(appCode, FileUtil.getFileMD5(new File(path)) + "." + BaseFileUtils.parseFileSuffix(path));
                try {
                    // In immediate mode the callback is handed to uploadDataToAliYunV2, which
                    // reports the outcome through it.
                    fileUploadUtil.uploadDataToAliYunV2(uploadType, appCode, path, pathToLocalId(path), objectKey, isOriginal ? 1 : 0, maxSize, quality, callback);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            FileUploadUtil fileUploadUtil = new FileUploadUtil();
            String objectKey = fileUploadUtil.appendObjectKey(appCode, FileUtil.getFileMD5(new File(path)) + "." + BaseFileUtils.parseFileSuffix(path));
            String remoteUrl = FileUploadUtil.getRemoteUrl(objectKey);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("localId", pathToLocalId(path));
                jsonObject.put("url", remoteUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            UploadPhotoTask task = new UploadPhotoTask();
            task.appCode = appCode;
            task.maxK = maxSize;
            task.objectKey = objectKey;
            task.filePath = path;
            task.isOriginal = isOriginal ? 1 : 0;
            task.uploadType = uploadType;
            task.save();
            // Deferred mode reports success with the localId and expected url as soon as the task
            // has been saved.
            if (null != callback) callback.onSuccess(jsonObject);
            //启动上传服务
            try {
                Intent startService = new Intent(activity, UploadService.class);
                activity.startService(startService);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Required by MediaScannerConnectionClient; nothing happens when the scanner connects.
     */
    @Override
    public void onMediaScannerConnected() {

    }

    /**
     * Required by the same interface; completed scans are ignored.
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {

    }

    /**
     * Numeric codes for IMG, VIDEO and ALL, 0, 1 and 2 respectively, read through value().
     */
    public enum Mode {
        IMG(0),
        VIDEO(1),
        ALL(2);
        private int value;

        Mode(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }
}
