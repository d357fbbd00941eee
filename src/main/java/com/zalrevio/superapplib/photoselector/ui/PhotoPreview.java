package com.zalrevio.superapplib.photoselector.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lxj.xpopup.photoview.OnOutsidePhotoTapListener;
import com.lxj.xpopup.photoview.OnPhotoTapListener;
import com.lxj.xpopup.photoview.PhotoView;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.utils.DensityUtils;
import com.zalrevio.superapplib.utils.FileUtil;
import com.zalrevio.superapplib.utils.StringUtils;
import com.zalrevio.superapplib.utils.ToastUtil;
import com.zalrevio.superapplib.webview.WebViewUtils;
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet;

import java.lang.ref.WeakReference;

/**
 * Description ：图片预览View，用于PreviewActivity
 */

public class PhotoPreview  extends LinearLayout {
    private final String TAG = PhotoPreview.class.getSimpleName();

    /**
     * Only read by loadImagePretreatment for http(s) paths, where both of its values end in
     * loadImage with the unchanged path.
     */
    public void setMapRemoteToLocal(boolean mapRemoteToLocal) {
        this.mapRemoteToLocal = mapRemoteToLocal;
    }

    private  boolean  mapRemoteToLocal = false;
    private  PhotoView ivContent;
    /**
     * The only message the handler sends or removes, so removeMessages stops just the progress
     * loop.
     */
    private final static int MSG_PROGRESS_UPDATE = 0x110;

    /**
     * 最大进度
     */
    private static final int PROGRESS_CAP = 95;

    private ProgressBar pbLoading;

    public PhotoPreview(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_photopreview, this, true);
        pbLoading = findViewById(R.id.pb_loading_vpp);
        pbLoading.setVisibility(GONE);
        ivContent = findViewById(R.id.iv_content_vpp);
        // In landscape the DensityUtils width and height are swapped as max bounds, so the image
        // bounds follow the current orientation.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ivContent.setMaxWidth(DensityUtils.screenHeight);
            ivContent.setMaxHeight(DensityUtils.screenWidth);
        } else {
            ivContent.setMaxWidth(DensityUtils.screenWidth);
            ivContent.setMaxHeight(DensityUtils.screenHeight);
        }
    }

    public void loadImage(PhotoModel photoModel){

        loadImagePretreatment(photoModel);
    }

    private void loadImageLocalOrRemote(PhotoModel photoModel) {
        loadImage(photoModel.getImagePath());
    }

    /**
     * 加载图片前的预处理
     * @param photoModel
     */
    public void loadImagePretreatment(PhotoModel photoModel){
        // A null model or null path loads nothing and leaves the view unchanged.
        if (photoModel == null || photoModel.getImagePath() == null) {
            return;
        }
        if (photoModel.getImagePath().startsWith("http://") || photoModel.getImagePath().startsWith("https://")) {
            //远程加载
            if (mapRemoteToLocal) {
                loadImageLocalOrRemote(photoModel);
            } else {
                loadImage(photoModel.getImagePath());
            }
        } else {
            if (photoModel.getImagePath().startsWith("file://")) {
                loadImage(photoModel.getImagePath());
            } else {
                loadImage("file://" + photoModel.getImagePath());
            }
        }
    }
    private void loadImage(String resource){
        final  boolean isNeedShowProgress = isNeedShowProgress(resource);
        final String path = resource;
        // The previous image's save listener is dropped; a finished load sets its own.
        ivContent.setOnLongClickListener(null);
        // The bar is reset to 0 before the first message, so the fake progress restarts for each
        // new remote load.
        if (isNeedShowProgress) {
            pbLoading.setProgress(0);
            pbLoading.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
        } else {
            pbLoading.setVisibility(View.GONE);
        }
        // The listener reaches this view through a weak reference, so a pending Glide callback
        // does not keep it alive.
        WeakReference<PhotoPreview> photoPreviewWeakReference = new WeakReference<>(this);
        Glide.with(getContext())
                .load(resource)
                .apply(new RequestOptions().error(R.drawable.ic_picture_preview_loadfailed))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if (photoPreviewWeakReference == null) {return false;}
                        PhotoPreview photoPreview =  photoPreviewWeakReference.get();
                        if (photoPreview != null) {
                            // Progress messages are removed only if the bar is visible for this
                            // load, so a local load does not touch them.
                            if (isNeedShowProgress && photoPreview.pbLoading.getVisibility() == VISIBLE) {
                                photoPreview.mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                                photoPreview.pbLoading.setVisibility(View.GONE);
                            }

                        }
                        // The toast shows only when Glide supplies an exception; returning false
                        // lets Glide still show the error drawable.
                        if (e != null) {
                            String errorMessage =  getContext().getString(R.string.super_appkit_load_failed) + "(" + e + ")";
                            ToastUtil.showToastDefault(getContext(), errorMessage);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (photoPreviewWeakReference == null) {return false;}
                        PhotoPreview photoPreview =  photoPreviewWeakReference.get();
                        if (photoPreview != null) {
                            // Sets 100 just before hiding, under the same check, so the bar ends
                            // full and not at its capped value.
                            if (isNeedShowProgress && photoPreview.pbLoading.getVisibility() == VISIBLE) {
                                photoPreview.pbLoading.setProgress(100);
                            }
                            if (isNeedShowProgress && photoPreview.pbLoading.getVisibility() == VISIBLE) {
                                photoPreview.mHandler.removeMessages(MSG_PROGRESS_UPDATE);
                                photoPreview.pbLoading.setVisibility(View.GONE);
                            }
                            // Remote images can always be saved by long-press, using the URL
                            // itself.
                            if (!isLocal(path)){
                                photoPreview.ivContent.setOnLongClickListener(new View.OnLongClickListener() {
                                    @Override
                                    public boolean onLongClick(View v) {

                                        showOptionMenu(path);
                                        return true;
                                    }
                                });
                            }else {
                                final String localPath = path.replaceAll("file://", "");
                                if (localPath.startsWith(FileUtil.getStoragePath(getContext()))){
                                    photoPreview.ivContent.setOnLongClickListener(new View.OnLongClickListener() {
                                        @Override
                                        public boolean onLongClick(View v) {

                                            showOptionMenu(localPath);
                                            return true;
                                        }
                                    });
                                }

                            }
                        }
                        // Returning false lets Glide set the drawable into ivContent itself.
                        return false;
                    }
                })
                .into(ivContent);
    }

    //显示长按对话框
    private void showOptionMenu(final String path){
        // The sheet has one item, so any item click starts the save.
        final QMUIBottomSheet.BottomListSheetBuilder builder = new QMUIBottomSheet.BottomListSheetBuilder(getContext());
        builder.addItem(getContext().getString(R.string.super_appkit_save_photo))
                .setOnSheetItemClickListener((dialog, itemView, position, tag) ->{
                    dialog.dismiss();
                    // Saving runs off the UI thread; a failure is shown as a toast on the UI thread.
                    new Thread(()-> {
                        // Stays false if saveImage throws, so both a thrown exception and a false
                        // return lead to the failure toast.
                        boolean saved = false;
                        try {
                            saved = WebViewUtils.saveImage(getContext(),path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!saved) {
                            post(() -> ToastUtil.showToastDefault(getContext(), R.string.superapp_save_failed));
                        }
                    }).start();
                })
                .build().show();

    }

    private boolean isLocal(String path){
        String s = StringUtils.getNoneNullString(path);
        if (s.startsWith("file://")){
            return true;
        }else {
            return false;
        }
    }

    private boolean isNeedShowProgress(String imagePath) {
        boolean noNeedShowProgress = isLocal(imagePath);
        if (noNeedShowProgress) {
            return !noNeedShowProgress;
        }
        return true;
    }

    /**
     * Fake progress steps by 2 every 200 ms and stops at PROGRESS_CAP. From 0 that is 48 messages
     * (2 × 48 = 96 ≥ 95), about 9.4 s with the first message sent at once. loadImage resets the
     * bar to 0 before each load.
     */
    static class MyHandler extends Handler {
        WeakReference<PhotoPreview> weakReference;

        MyHandler(PhotoPreview photoPreview) {
            weakReference = new WeakReference<>(photoPreview);
        }

        @Override
        public void handleMessage(Message msg) {
            // Does nothing once the view has been collected, which ends the message loop.
            if (weakReference != null && weakReference.get() != null) {
                int progress = weakReference.get().pbLoading.getProgress();
                progress = progress + 2;
                weakReference.get().pbLoading.setProgress(progress);
                if (progress >= PROGRESS_CAP) {
                    removeMessages(MSG_PROGRESS_UPDATE);
                } else {
                    sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 200);
                }
            }
        }
    }

    /**
     * Set by the field initializer before the constructor body runs, so loadImage can always use
     * it.
     */
    private  MyHandler mHandler = new MyHandler(this);

    /**
     * Taps are passed straight to the PhotoView, so the host activity decides what a tap does.
     */
    public void setOnPhotoTapListener(OnPhotoTapListener onPhotoTapListener){
        ivContent.setOnPhotoTapListener(onPhotoTapListener);
    }
    public void setOnOutsidePhotoTapListener(OnOutsidePhotoTapListener onOutsidePhotoTapListener) {
        ivContent.setOnOutsidePhotoTapListener(onOutsidePhotoTapListener);
    }
}
