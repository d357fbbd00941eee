/*
 * Lets the user pick photos or videos from device albums in a three-column grid, or capture a new
 * one with the camera, and hands the chosen paths back to the calling screen. The "config" extra
 * sets the source type, media mode, maximum count and whether cropping is allowed, and
 * "passSelect" seeds the shared selected list. Once storage permission is granted,
 * PhotoSelectorDomain fills the grid through reccentListener and the album list through
 * albumListener. Grid taps open either the preview screen or the crop app, while camera, crop and
 * preview results all come back through onActivityResult. currentFilePath and cropFilePath hold
 * the files an external app is writing, so they must survive recreation until its result arrives.
 */
package com.zalrevio.superapplib.photoselector.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.domain.PhotoSelectorDomain;
import com.zalrevio.superapplib.photoselector.model.AlbumModel;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.photoselector.util.AnimationUtil;
import com.zalrevio.superapplib.photoselector.util.CommonUtils;
import com.zalrevio.superapplib.plugin.CameraLauncher;
import com.zalrevio.superapplib.plugin.YzsCamera.PhotoConfig;
import com.zalrevio.superapplib.plugin.YzsCamera.SourceType;
import com.zalrevio.superapplib.utils.FileUriUtil;
import com.zalrevio.superapplib.utils.FileUtil;
import com.zalrevio.superapplib.utils.IntentUtil;
import com.zalrevio.superapplib.utils.ListUtil;
import com.zalrevio.superapplib.utils.PermissionUtil;
import com.zalrevio.superapplib.utils.StringUtils;
import com.zalrevio.superapplib.utils.ThemeUtils;
import com.zalrevio.superapplib.utils.ToastUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***
 * 选择图片页面
 */
public class PhotoSelectorActivity extends AppCompatActivity implements PhotoItem.onItemClickListener,
        PhotoItem.onPhotoItemCheckedListener, AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Request code for PhotoPreviewActivity, used by both preview() and the grid tap in
     * onItemClick; its result syncs or returns the selection in onActivityResult.
     */
    public static final int PRE_CLICK_OK = 292;


    /**
     * Request code for the external crop app; its result is read from cropFilePath.
     */
    private final int CROP_IMAGE = 291;
    /**
     * Request code for a capture started from the grid; a cancelled capture or a missing file
     * leaves the grid open.
     */
    private static final int REQUEST_CAMERA=1;
    /**
     * Request code for camera-only mode; any result other than a written file ends the activity,
     * because no grid exists to return to.
     */
    private static final int REQUEST_ONLY_CAMERA=2;

    // 专辑列表布局
    private RelativeLayout layoutAlbum;

    // 已选图片集合
    private ArrayList<PhotoModel> selected;

    /**
     * tvAlbum holds the current album label; isNeedCameraPlaceholder and onItemClick read its
     * text, so it also acts as state.
     */
    private TextView tvAlbum, tvPreview;

    private RecyclerView gvPhotos;
    private ListView lvAblum;

    private PhotoSelectorAdapter photoAdapter; // 图片gridview适配器
    private AlbumAdapter albumAdapter; // 图片lv适配器
    private PhotoSelectorDomain photoSelectorDomain; // 读取图片、专辑加载数据处理

    private TextView choose_ok, choose_count;
    private View choose_ok_layout;
    /**
     * File the camera writes to, set in createIntentConfig before launch; performCrop replaces it
     * with the crop source path, which is returned as "path" with the crop result.
     */
    private String currentFilePath;
    /**
     * Output file of the crop screen, set in performCrop and read when CROP_IMAGE returns. It is
     * saved across instance state like currentFilePath.
     */
    private String cropFilePath;
    /**
     * Never null after initView, since a missing extra falls back to a default PhotoConfig.
     */
    private PhotoConfig photoConfig;
    /**
     * Media kind of the current capture: the config mode, or the user's choice in the dialog when
     * the mode is ALL; getPhotoModelType reads it when the result arrives.
     */
    private int cameraMode;
    /**
     * Dialog that asks for photo or video in ALL mode; it is kept so it can be dismissed before a
     * new one opens and in onDestroy.
     */
    private AlertDialog cameraModePopWindow;
    /**
     * Passed to the preview screen only by preview(), not by the grid tap.
     */
    private boolean mapRemoteToLocal=false;

    /**
     * Subscription for the camera permission request in catchPicture; disposed in onDestroy so a
     * late answer cannot reach a destroyed activity.
     */
    private Disposable mDisposable;
    /**
     * Subscription for the storage or media permission request in initView, disposed in onDestroy
     * for the same reason.
     */
    private Disposable mReadDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up its views with findViewById.
        setContentView(R.layout.activity_photoselector);

        initView(savedInstanceState);
        // Restores the pending capture and crop paths and the chosen capture kind, so a camera or
        // crop result can still find its file after the activity was recreated.
        if (null != savedInstanceState) {
            currentFilePath = savedInstanceState.getString("currentFilePath");
            cropFilePath = savedInstanceState.getString("cropFilePath");
            cameraMode = savedInstanceState.getInt("cameraMode", cameraMode);
        }
    }

    /**
     * Runs after onStart and repeats the restore done in onCreate; the getInt default keeps the
     * current cameraMode when the key is absent.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (null != savedInstanceState) {
            currentFilePath = savedInstanceState.getString("currentFilePath");
            cropFilePath = savedInstanceState.getString("cropFilePath");
            cameraMode = savedInstanceState.getInt("cameraMode", cameraMode);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-empty path is saved, so a restored value is null when no capture or crop was
        // pending.
        if (!StringUtils.isNull(currentFilePath)) {
            outState.putString("currentFilePath", currentFilePath);
        }
        if (!StringUtils.isNull(cropFilePath)) {
            outState.putString("cropFilePath", cropFilePath);
        }
        // cameraMode is always saved, so ALL mode still remembers whether a photo or a video was
        // being captured.
        outState.putInt("cameraMode", cameraMode);
    }

    /**
     * Builds the selection screen, or in camera-only mode launches the camera at once and wires
     * none of the grid, album list or buttons. Fields such as photoAdapter and tvAlbum stay null
     * in that mode. A recreated activity (savedInstanceState not null) launches no second camera,
     * because the result of the first one is still to come.
     */
    private void initView(Bundle savedInstanceState) {
        // Created before the intent is read, so preselected paths and every later capture or check
        // land in the same list.
        selected = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            photoConfig = intent.getParcelableExtra("config");
            ArrayList<String> passSelect = intent.getStringArrayListExtra("passSelect");
            if (!ListUtil.isEmpty(passSelect)) {
                for (int i = 0; i < passSelect.size(); i++) {
                    // Each passed path becomes a PhotoModel marked as checked; duplicates are kept
                    // as given.
                    selected.add(new PhotoModel(passSelect.get(i), true));
                }
            }
            mapRemoteToLocal=intent.getBooleanExtra("mapRemoteToLocal",false);
        }
        if (photoConfig == null) {
            photoConfig = new PhotoConfig();
        }
        // Camera-only source: this branch builds no grid, so later code that touches the grid
        // views runs only in the other branch.
        if (photoConfig.getSourceType() == SourceType.CAMERA.value()) {
            cameraMode = photoConfig.getMode();
            // After recreation the earlier camera launch is still pending, and its result comes to
            // onActivityResult with the restored paths.
            if (savedInstanceState != null) {
                return;
            }
            Intent cameraIntent = createCameraIntent(this,cameraMode);
            // A camera that cannot be launched ends the activity, since no grid was built.
            if (IntentUtil.isFound(this, cameraIntent)) {
                try {
                    CommonUtils.launchActivityForResult(this, cameraIntent, REQUEST_ONLY_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            } else {
                ToastUtil.showToastDefault(getBaseContext(), R.string.super_appkit_cannot_find_camera_app);
                finish();
            }

        } else {
            initHeadView();
            // 读取相关domain处理
            photoSelectorDomain = new PhotoSelectorDomain(getApplicationContext());
            // The domain receives the video size limit before any loading starts.
            photoSelectorDomain.setMaxVideoSize(photoConfig.getMaxVideoSize());
            gvPhotos = findViewById(R.id.gv_photos_ar);
            lvAblum =  findViewById(R.id.lv_ablum_ar);
            tvAlbum = findViewById(R.id.tv_album_ar);
            // Starts with the default "all" label for the mode, which also makes
            // isNeedCameraPlaceholder true for the first load.
            tvAlbum.setText(getDefaultCheckAlbumResId());
            tvPreview = findViewById(R.id.tv_preview_ar);
            layoutAlbum =  findViewById(R.id.layout_album_ar);
            tvAlbum.setOnClickListener(this);
            tvPreview.setOnClickListener(this);

            // 图片griview
            photoAdapter = new PhotoSelectorAdapter(this, selected, new ArrayList<PhotoModel>(),
                    CommonUtils.getWidthPixels(this), this, this, this);
            // In crop mode a tap crops at once, so the checkboxes are turned off.
            photoAdapter.enableChecked(!canCrop());
            // Three columns wide.
            GridLayoutManager grid = new GridLayoutManager(this, 3);
            gvPhotos.setLayoutManager(grid);
            gvPhotos.setAdapter(photoAdapter);

            // 专辑集合
            albumAdapter = new AlbumAdapter(getApplicationContext(), new ArrayList<AlbumModel>());
            lvAblum.setAdapter(albumAdapter);
            lvAblum.setOnItemClickListener(this);

            choose_ok = findViewById(R.id.choose_ok);
            choose_ok.setTextColor(ThemeUtils.getInstance().getEnabledColors(ThemeUtils.sPrimaryColor, ThemeUtils.sPrimaryDisableColor));
            choose_ok_layout = findViewById(R.id.choose_ok_layout);
            // Disabled until toggleChooseOk finds a non-empty selection.
            choose_ok_layout.setEnabled(false);
            // Returns the whole selection, preselected paths included, with isOriginal always
            // false.
            choose_ok_layout.setOnClickListener(view -> {

                Bundle data = new Bundle();
                ArrayList<String> allPatheSelect = new ArrayList<>();
                for (PhotoModel photoModel : selected) {
                    allPatheSelect.add(photoModel.getImagePath());
                }
                data.putStringArrayList("paths", allPatheSelect);
                data.putSerializable("pathModels", selected);
                data.putBoolean("isOriginal", false);
                setResult(RESULT_OK, new Intent().putExtra("result", data));
                finish();
            });

            choose_count = findViewById(R.id.choose_count);
            // Crop mode returns through the crop result, so the preview button, OK text and count
            // are hidden.
            if (canCrop()) {
                tvPreview.setVisibility(View.GONE);
                choose_ok.setVisibility(View.INVISIBLE);
                choose_count.setVisibility(View.INVISIBLE);
            } else {
                tvPreview.setVisibility(View.VISIBLE);
                choose_ok.setVisibility(View.VISIBLE);
                choose_count.setVisibility(View.VISIBLE);
            }
            // When capture is allowed, a blank PhotoModel is shown right away in slot 0, the same
            // slot reccentListener reserves, so the grid has content before permission is
            // answered.
            if (photoConfig.getSourceType() != SourceType.ALBUM.value()) {
                List<PhotoModel> photoModels = new ArrayList<>();
                photoModels.add(new PhotoModel());
                refresPhoto(photoModels);
            }

            String[] permissions;
            // 获得相册数据
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
            } else {
                permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }
            // Reflects the preselected count before any photo has loaded.
            toggleChooseOk();
            RxPermissions rxPermissions = new RxPermissions(this);
            // RxPermissions request emits a single boolean that is true only when every requested
            // permission is granted.
            mReadDisposable = rxPermissions.request(permissions).subscribe(granted -> {
                if (granted) {
                    // Loads the default album's items into the grid and the album list into the
                    // album panel.
                    photoSelectorDomain.getAlbum(photoConfig.getMode(), getString(getDefaultCheckAlbumResId()), reccentListener);
                    photoSelectorDomain.updateAlbum(photoConfig.getMode(), albumListener);
                } else {
                    // Without permission the grid keeps only the placeholder and a tip is shown,
                    // with a Tiramisu-specific message.
                    PermissionUtil.showPermissionTip(PhotoSelectorActivity.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU? R.string.p_media_ext_tip: R.string.p_write_ext_tip, true);
                }
            });
        }
    }

    /**
     * Picks the "all" label for the mode: IMG gives all photos, VIDEO gives all videos, and ALL or
     * a null config gives photos and videos; the same strings are compared in
     * isNeedCameraPlaceholder.
     */
    private int getDefaultCheckAlbumResId() {
        int resId = R.string.preview_all_photo_and_video;
        if (photoConfig != null && photoConfig.getMode() == CameraLauncher.Mode.IMG.value()) {
            resId = R.string.preview_all_photo;
        } else if (photoConfig != null && photoConfig.getMode() == CameraLauncher.Mode.VIDEO.value()) {
            resId = R.string.preview_all_video;
        }
        return resId;
    }

    /**
     * Back button goes through onBackPressed, so an open album panel is closed first.
     */
    private void initHeadView() {
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        TextView tv_title =  findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.super_appkit_sel_photo));
    }

    /**
     * Dispatches clicks: the album label toggles the panel, the preview button shows the
     * selection, and tv_camera_vc starts capture.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_album_ar) {// 显示专辑列表
            album();
        } else if (view.getId() == R.id.tv_preview_ar) {// 显示选择的图片
            preview();
        } else if (view.getId() == R.id.tv_camera_vc) {
            catchPicture(this);
        }

    }

     /**
      * Video mode builds a video capture intent and every other mode an image capture; both also
      * set currentFilePath as a side effect through createIntentConfig.
      */
     private Intent createCameraIntent(Context context, int mode) {

        Intent intent;
        if (mode == CameraLauncher.Mode.VIDEO.value()) {
            intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);

            createIntentConfig(context, intent, mode);
        } else {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            createIntentConfig(context, intent, mode);
        }
        return intent;
    }

    /**
     * Builds the output path storagePath/wzsImage/<millis>.jpg, or .mp4 for video, and stores it
     * in currentFilePath before the camera starts, which is why that field is saved across
     * recreation.
     */
    private void createIntentConfig(Context context,Intent intent, int mode)
    {
        if(context==null||intent==null)
        {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        StringBuilder builder = new StringBuilder();
        builder.append(FileUtil.getStoragePath(context));

        builder.append("/wzsImage/");
        builder.append(timeStamp);
        if (mode == CameraLauncher.Mode.VIDEO.value()) {
            builder.append(".mp4");
        } else {
            builder.append(".jpg");
            // The JPEG output format hint is added for images only.
            intent.putExtra(
                    "outputFormat",
                    Bitmap.CompressFormat.JPEG.toString());
        }
        File outputFile = new File(builder.toString());
        currentFilePath = outputFile.getAbsolutePath();

        // 创建文件路径
        File destDir = outputFile.getParentFile();
        // Creates the folder so the camera app has somewhere to write.
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        // The URI comes from FileUriUtil; the read and write grant is applied only when a URI was
        // produced.
        Uri fileUri = FileUriUtil.getUriForFile(context, outputFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        if (fileUri != null) {
            FileUriUtil.grantUriPermission(context, fileUri, intent);
        }
    }

    /**
     * An already showing dialog is dismissed first so two never stack up.
     */
    private void selectCameraMode(Context context) {
        if (cameraModePopWindow != null && cameraModePopWindow.isShowing()) {
            cameraModePopWindow.dismiss();
        }
        cameraModePopWindow = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is replaced with the custom layout, and
        // the mode buttons are then looked up in that layout.
        cameraModePopWindow.show();
        Window window = cameraModePopWindow.getWindow();
        window.setContentView(R.layout.view_select_camera_mode);
        TextView imgMode = cameraModePopWindow.findViewById(R.id.imgMode);
        imgMode.setOnClickListener(v -> {
            if (cameraModePopWindow != null && cameraModePopWindow.isShowing()) {
                cameraModePopWindow.dismiss();
            }
            // cameraMode is set before the intent is built, so createIntentConfig picks the right
            // extension and getPhotoModelType later reports the chosen kind.
            cameraMode = CameraLauncher.Mode.IMG.value();
            toCameraIntent(context,createCameraIntent(context,cameraMode));
        });

        TextView videoMode = cameraModePopWindow.findViewById(R.id.videoMode);
        videoMode.setOnClickListener(v -> {
            if (cameraModePopWindow != null && cameraModePopWindow.isShowing()) {
                cameraModePopWindow.dismiss();
            }
            cameraMode = CameraLauncher.Mode.VIDEO.value();
            toCameraIntent(context,createCameraIntent(context,cameraMode));
        });

    }
    /**
     * Launches a grid-started capture; unlike camera-only mode, a failure only logs or shows a
     * toast and the grid stays open.
     */
    private void toCameraIntent(Context context, Intent cameraIntent){
        if (IntentUtil.isFound(context, cameraIntent)) {
            try {
                CommonUtils.launchActivityForResult(this, cameraIntent, REQUEST_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ToastUtil.showToastDefault(getBaseContext(), R.string.super_appkit_cannot_find_camera_app);
        }
    }
  
    /**
     * 调出相机拍照
     */
    private void catchPicture(Context context) {
        // A full selection blocks capture, with the toast from canSelect.
        if (!canSelect()) {
            return;
        }

        RxPermissions rxPermissions = new RxPermissions(this);
        // With permission, ALL mode asks photo or video first; any other mode captures in the
        // configured mode directly.
        mDisposable = rxPermissions.request(Manifest.permission.CAMERA).subscribe(granted -> {
            if (granted) {
                if (photoConfig.getMode() == CameraLauncher.Mode.ALL.value()) {
                    selectCameraMode(context);
                    return;
                }
                cameraMode = photoConfig.getMode();
                toCameraIntent(context,createCameraIntent(context,cameraMode));
            } else {
                PermissionUtil.showPermissionTip(PhotoSelectorActivity.this, R.string.p_camera, true);
            }
        });
    }

    /**
     * Resolves the captured media type: in ALL mode it follows cameraMode, otherwise the config
     * mode. For example config ALL with cameraMode VIDEO gives VIDEO, while config IMG gives PHOTO
     * whatever cameraMode holds.
     */
    private int getPhotoModelType() {
        AlbumModel.Type type = null;
        if (photoConfig.getMode() == CameraLauncher.Mode.ALL.value()) {
            if (cameraMode == CameraLauncher.Mode.VIDEO.value()) {
                type = AlbumModel.Type.VIDEO;
            } else {
                type = AlbumModel.Type.PHOTO;
            }
        } else {
            if (photoConfig.getMode() == CameraLauncher.Mode.VIDEO.value()) {
                type = AlbumModel.Type.VIDEO;
            } else {
                type = AlbumModel.Type.PHOTO;
            }
        }

        return type.value();

    }

    /**
     * Duration in milliseconds from the file's metadata, or 0 when anything fails. For a jpg the
     * duration key yields no value, Long.parseLong throws, and 0 is returned; the retriever is
     * released in every case.
     */
    public static long getLocalVideoDuration(String localPath) {
        long duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(localPath);
            duration =  Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    /**
     * Dispatches by request code: camera-only capture, grid capture, crop, then preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==REQUEST_ONLY_CAMERA){
            if (resultCode==RESULT_OK){
                // getNoneNullString keeps a null path from reaching the File constructor; a file
                // that was never written fails the exists check.
                File currentFileTemp = new File(StringUtils.getNoneNullString(currentFilePath));
                if (currentFileTemp.exists()) {
                    PhotoModel photoModel = new PhotoModel(currentFilePath);
                    photoModel.setType(getPhotoModelType());
                    // A photo type is written as jpg and any other as mp4.
                    photoModel.setFormat(getPhotoModelType()== AlbumModel.Type.PHOTO.value()?"jpg":"mp4");
                    // Size in whole kilobytes by integer division, so 2,500,000 bytes gives 2441.
                    photoModel.setFileSize(new File(currentFilePath).length()/1024);
                    // Computed for photos as well, where it comes out as 0.
                    photoModel.setDuration(getLocalVideoDuration(currentFilePath));
                    // A single image with editing allowed goes to the crop app, and the result
                    // returns later under CROP_IMAGE.
                    if (canCrop()) {
                        performCrop(getApplicationContext(), photoModel);
                    } else {
                        // The capture is appended to any preselected items and the whole list is
                        // returned at once, skipping the grid.
                        selected.add(photoModel);
                        Bundle resultData = new Bundle();
                        ArrayList<String> allPatheSelect = new ArrayList<>();
                        for (PhotoModel model : selected) {
                            allPatheSelect.add(model.getImagePath());
                        }
                        resultData.putStringArrayList("paths", allPatheSelect);
                        resultData.putSerializable("pathModels", selected);
                        resultData.putBoolean("isOriginal", false);
                        setResult(RESULT_OK, new Intent().putExtra("result", resultData));
                        finish();
                    }

                } else {
                    finish();
                }
            }else {
                finish();
            }

        }else if (requestCode == REQUEST_CAMERA) { // 拍照
            // A cancelled grid capture or a missing output file returns to the grid with the
            // selection unchanged.
            if (resultCode == RESULT_OK) {
                File currentFileTemp = new File(StringUtils.getNoneNullString(currentFilePath));
                if (currentFileTemp.exists()) {
                    PhotoModel photoModel = new PhotoModel(currentFilePath);
                    photoModel.setType(getPhotoModelType());
                    photoModel.setFormat(getPhotoModelType()== AlbumModel.Type.PHOTO.value()?"jpg":"mp4");
                    photoModel.setFileSize(new File(currentFilePath).length()/1024);
                    photoModel.setDuration(getLocalVideoDuration(currentFilePath));


                    if (canCrop()) {
                        performCrop(getApplicationContext(), photoModel);
                    } else {
                        selected.add(photoModel);
                        Bundle resultData = new Bundle();
                        ArrayList<String> allPatheSelect = new ArrayList<>();
                        for (PhotoModel model : selected) {
                            allPatheSelect.add(model.getImagePath());
                        }
                        resultData.putStringArrayList("paths", allPatheSelect);
                        resultData.putSerializable("pathModels", selected);
                        resultData.putBoolean("isOriginal", false);
                        setResult(RESULT_OK, new Intent().putExtra("result", resultData));
                        finish();
                    }
                }
            }
        } else if (requestCode == CROP_IMAGE) {// 裁剪返回
            if (resultCode == RESULT_OK) {
                // Returns only if the crop app actually wrote the output file. Otherwise the
                // screen stays open, except in camera-only mode below.
                File currentFileTemp = new File(StringUtils.getNoneNullString(cropFilePath));
                if (currentFileTemp.exists()) {
                    // Besides the usual result bundle, the intent carries the crop file's URI, the
                    // source image path and the crop path.
                    Intent resultIntent = new Intent();
                    Uri cropImageUri = Uri.fromFile(currentFileTemp);
                    resultIntent.putExtra("uri",cropImageUri.toString());
                    resultIntent.putExtra("path", currentFilePath);
                    resultIntent.putExtra("cropPath", cropFilePath) ;
                    PhotoModel photoModel = new PhotoModel(cropFilePath);
                    photoModel.setType(getPhotoModelType());
                    // Crop only runs in IMG mode, so this type resolves to PHOTO.
                    selected.add(photoModel);
                    Bundle resultData = new Bundle();
                    ArrayList<String> allPatheSelect = new ArrayList<>();
                    for (PhotoModel model : selected) {
                        allPatheSelect.add(model.getImagePath());
                    }
                    resultData.putStringArrayList("paths", allPatheSelect);
                    resultData.putSerializable("pathModels", selected);
                    resultData.putBoolean("isOriginal", false);
                    resultIntent.putExtra("result", resultData);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            }
            // Camera-only mode has no grid to stay on, so a cancelled or empty crop ends it too.
            if (!isFinishing() && photoConfig.getSourceType() == SourceType.CAMERA.value()) {
                finish();
            }
        } else if (requestCode == PRE_CLICK_OK) {
            // The preview screen returns a "result" bundle holding its "selected" list and an
            // "isOriginal" flag; missing data leaves the list null and the paths empty.
            Bundle bundle=null;
            boolean isOriginal=false;
            ArrayList<PhotoModel>result = null;
            ArrayList<String> allPatheSelect = new ArrayList<>();
            if (data != null) {
                bundle=data.getBundleExtra("result");
               if (bundle!=null){
                   isOriginal = bundle.getBoolean("isOriginal", false);
                   result = (ArrayList<PhotoModel>) bundle.getSerializable("selected");
                   if (!ListUtil.isEmpty(result)) {

                       for (PhotoModel model : result) {
                           allPatheSelect.add(model.getImagePath());
                       }
                   }
               }

            }
            // OK returns the preview's list rather than the field, with the preview's isOriginal
            // flag.
            if (resultCode  == RESULT_OK){
                // This local bundle named selected shadows the field, which is why the cancel
                // branch uses this.selected.
                Bundle selected=new Bundle();
                selected.putStringArrayList("paths",allPatheSelect);
                selected.putSerializable("pathModels", result);
                selected.putBoolean("isOriginal",isOriginal);
                setResult(RESULT_OK, new Intent().putExtra("result", selected));
                finish();

            }else if (resultCode ==RESULT_CANCELED){
                if (result!=null){
                    this.selected.clear();
                    this.selected.addAll(result);
                    // Preview is launched only from the grid, so the adapter exists here.
                    photoAdapter.notifyDataSetChanged();
                    toggleChooseOk();
                }

            }
        }

    }

    /**
     * 是否能裁减
     */
    private boolean canCrop() {
        // True only when all three hold: one item at most, photo-only mode and editing allowed.
        // Max 1 in VIDEO mode gives false.
        return photoConfig.getMaxCount() == 1&&photoConfig.getMode() == CameraLauncher.Mode.IMG.value()&& photoConfig.isAllowEdit();
    }

    // 裁剪
    private void performCrop(Context context, PhotoModel photoModel) {
        // A null model launches nothing.
        if (photoModel == null) {
            return;
        }
        // The source path is kept in currentFilePath so the crop result can report it as "path".
        currentFilePath = photoModel.getImagePath();
        // Square 1:1 crop scaled to the configured target width and height.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", "true");
        intent.putExtra("outputX", photoConfig.getTargetWidth());
        intent.putExtra("outputY", photoConfig.getTargetHeight());
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        Uri fromFile =FileUriUtil.getUriForFile(context, new File(currentFilePath));
        if (fromFile != null) {
            intent.setDataAndType(fromFile, "image/*");
            FileUriUtil.grantUriPermission(context, fromFile, intent);
        }
        // Output goes to storagePath/cropCache/<millis>.jpg, stored in cropFilePath before launch
        // so the result can find it.
        File outputFile = new File(FileUtil.getStoragePath(context)+"/cropCache/"+System.currentTimeMillis()+".jpg");
        cropFilePath = outputFile.getAbsolutePath();
        // 创建文件路径
        File destDir = outputFile.getParentFile();
        if (!destDir.exists()) {
            destDir.mkdirs();
        }
        Uri fileUri = FileUriUtil.getUriForFile(context, outputFile);
        if (fileUri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            FileUriUtil.grantUriPermission(context, fileUri, intent);
        }
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    
        if (IntentUtil.isFound(context, intent)) {
            try {
                startActivityForResult(intent, CROP_IMAGE);
            } catch (Exception e) {
                e.printStackTrace();
                if (photoConfig.getSourceType() == SourceType.CAMERA.value()) {
                    finish();
                }
            }
        } else {
            ToastUtil.showToastDefault(getBaseContext(),R.string.super_appkit_cannot_find_crop_photo_app);
            // Camera-only mode has no grid to stay on, so a crop that cannot start ends it.
            if (photoConfig.getSourceType() == SourceType.CAMERA.value()) {
                finish();
            }
        }
    }

    // 预览
    private void preview() {
        // Shows only the current selection, in check mode, and syncs or returns it under
        // PRE_CLICK_OK.
        Bundle data = new Bundle();
        data.putSerializable("photos", selected);
        data.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.LOCAL.value());
        data.putInt("showMode", BasePhotoPreviewActivity.ShowMode.CHECK.value());
        data.putBoolean("mapRemoteToLocal",mapRemoteToLocal);
        data.putParcelable("config",photoConfig);
        CommonUtils.launchActivity(PhotoSelectorActivity.this, PhotoPreviewActivity.class, data,PRE_CLICK_OK);
    }

    // 切换专辑显示
    private void album() {
        // The panel's visibility is the toggle state.
        if (layoutAlbum.getVisibility() == View.GONE) {
            popAlbum();
        } else {
            hideAlbum();
        }
    }

    // 显示选择专辑
    private void popAlbum() {
        // The panel becomes visible first so the slide-up animation is seen.
        layoutAlbum.setVisibility(View.VISIBLE);
        new AnimationUtil(getApplicationContext(), R.anim.translate_up_current).setLinearInterpolator().startAnimation(
                layoutAlbum);
    }

    // 隐藏专辑列表
    private void hideAlbum() {
        new AnimationUtil(getApplicationContext(), R.anim.translate_down).setLinearInterpolator().startAnimation(
                layoutAlbum);
        layoutAlbum.setVisibility(View.GONE);
    }

    /**
     * Fills the album panel once the domain has read the albums.
     */
    private OnLocalAlbumListener albumListener = new OnLocalAlbumListener() {

        @Override
        public void onAlbumLoaded(List<AlbumModel> albums) {
            albumAdapter.update(albums);
        }
    };

    /**
     * True only when the label shows one of the three "all" labels and capture is allowed; a
     * specific album gets no camera slot.
     */
    private boolean isNeedCameraPlaceholder(){
        if ((tvAlbum.getText().toString().equals(getString(R.string.preview_all_photo_and_video))
                || tvAlbum.getText().toString().equals(getString(R.string.preview_all_photo))
                || tvAlbum.getText().toString().equals(getString(R.string.preview_all_video)))
                && photoConfig.getSourceType() != SourceType.ALBUM.value()) {
            return true;
        }
        return false;
    }

    /**
     * Inserts the blank placeholder at index 0 of the list the domain delivers, then shows it.
     */
    private OnLocalReccentListener reccentListener = photoModels -> {
        if (isNeedCameraPlaceholder()) {
            photoModels.add(0, new PhotoModel());
        }
        refresPhoto(photoModels);
    };

    /**
     * Grid tap: crop in crop mode, otherwise open the full album preview at the tapped item.
     */
    @Override
    public void onItemClick(PhotoModel photoModel, int position) {
        if (photoModel == null) {
            return;
        }
        // In crop mode a tapped photo is cropped at once, without being checked first.
        if (canCrop()){
            performCrop(getApplicationContext(), photoModel);
        }
        else{
            Bundle data = new Bundle();
            if (isNeedCameraPlaceholder()) {
                // The placeholder takes slot 0, so grid position 5 is preview index 4.
                data.putInt("position", position - 1);
            } else {

                data.putInt("position", position);
            }
            data.putString("album", tvAlbum.getText().toString());
            data.putInt("previewMode", BasePhotoPreviewActivity.PreviewMode.LOCAL.value());
            // The album label and the current selection go along, so the preview can show the
            // album and its checks.
            data.putSerializable("photos", selected);
            data.putInt("showMode", BasePhotoPreviewActivity.ShowMode.ALL.value());
            data.putParcelable("config",photoConfig);
            CommonUtils.launchActivity(PhotoSelectorActivity.this, PhotoPreviewActivity.class, data,PRE_CLICK_OK);
        }

    }

    /**
     * Check or uncheck from the grid. With maxCount at most 1 a new check replaces the old one:
     * selected [A] plus B becomes [B]. Unchecking removes by PhotoModel equality.
     */
    @Override
    public void onCheckedChanged(PhotoItem photoItem, PhotoModel photoModel, View pView, boolean check) {
        if (check) {
            if (photoConfig.getMaxCount() <= 1 && selected.size() > 0) {
                selected.clear();
                selected.add(photoModel);
            } else {
                selected.add(photoModel);
            }

        } else {
            selected.remove(photoModel);
        }
        toggleChooseOk();
    }

    /**
     * Enables OK and preview and shows the count only when something is selected, e.g. 3 items
     * shows "3".
     */
    private void toggleChooseOk() {
        if (selected.size() > 0) {
            choose_ok.setEnabled(true);
            choose_ok_layout.setEnabled(true);
            tvPreview.setEnabled(true);
            choose_count.setVisibility(View.VISIBLE);
            choose_count.setText(String.valueOf(selected.size()));
        } else {
            choose_ok.setEnabled(false);
            choose_ok_layout.setEnabled(false);
            tvPreview.setEnabled(false);
            choose_count.setVisibility(View.GONE);
        }
    }

    /**
     * Back closes the open album panel first and leaves the screen only when it is already hidden.
     */
    @Override
    public void onBackPressed() {
        if (layoutAlbum != null && layoutAlbum.getVisibility() == View.VISIBLE) {
            hideAlbum();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Marks only the tapped album as checked, closes the panel, sets the label and reloads the
     * grid for that album through reccentListener.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AlbumModel albumModel = (AlbumModel) parent.getItemAtPosition(position);
        for (int i = 0; i < parent.getCount(); i++) {
            AlbumModel temp = (AlbumModel) parent.getItemAtPosition(i);
            if (i == position) {
                temp.setCheck(true);
            } else {
                temp.setCheck(false);
            }
        }
        albumAdapter.notifyDataSetChanged();
        hideAlbum();
        tvAlbum.setText(albumModel.getName());
        photoSelectorDomain.getAlbum(photoConfig.getMode(), albumModel.getName(), reccentListener);
    }

    /**
     * Replaces the grid contents and scrolls back to the top.
     */
    private void refresPhoto(List<PhotoModel> photos) {
        photoAdapter.update(photos);
        gvPhotos.smoothScrollToPosition(0);
    }

    /**
     * Called before a new check or a capture; returns false with a toast once the selection
     * reaches maxCount, e.g. 9 selected with a max of 9.
     */
    @Override
    public boolean canSelect() {
        if (photoConfig.getMaxCount() <= selected.size()) {
            ToastUtil.showToastDefault(getBaseContext(), getString(R.string.preview_too_much_tip) + photoConfig.getMaxCount()+ getString(R.string.preview_page));
            return false;
        }
        return true;
    }

    /**
     * Closes the mode dialog and cancels both permission subscriptions so no callback reaches a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cameraModePopWindow != null && cameraModePopWindow.isShowing()) {
            cameraModePopWindow.dismiss();
        }
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }

        if (mReadDisposable != null && !mReadDisposable.isDisposed()) {
            mReadDisposable.dispose();
        }
    }

    /**
     * 加载本地专辑监听
     */
    public interface OnLocalAlbumListener {
        /**
         * 加载本地专辑回调
         * 
         * @param albums
         */
        public void onAlbumLoaded(List<AlbumModel> albums);
    }

    /**
     * Delivers the photo list of the album being loaded; reccentListener may insert a placeholder
     * into that list before showing it.
     */
    public interface OnLocalReccentListener {
        /**
         * 加载最近照片回调
         * 
         * @param photos
         */
        public void onPhotoLoaded(List<PhotoModel> photos);
    }
}
