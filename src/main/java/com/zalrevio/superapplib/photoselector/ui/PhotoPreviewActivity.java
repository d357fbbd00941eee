/*
 * An activity that opens the photo preview from the album and returns the current selection when
 * the user backs out. In onCreate it reads the optional max video size from the "config" extra,
 * then runs init with the launch extras, and finally places the top bar under the black status
 * bar. In CHECK mode the pager shows the checked photos from the intent. In ALL mode it asks
 * PhotoSelectorDomain for the named album and binds in onPhotoLoaded when the photos arrive.
 */
package com.zalrevio.superapplib.photoselector.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.domain.PhotoSelectorDomain;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.plugin.YzsCamera.PhotoConfig;
import com.zalrevio.superapplib.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览Activity,处理通过相册点击进入预览逻辑。
 */

public class PhotoPreviewActivity extends BasePhotoPreviewActivity implements  PhotoSelectorActivity.OnLocalReccentListener   {
    private PhotoSelectorDomain photoSelectorDomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context, so the domain object does not hold this activity.
        photoSelectorDomain = new PhotoSelectorDomain(this.getApplicationContext());
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            PhotoConfig photoConfig =  extras.getParcelable("config");
            if (photoConfig != null){
                photoSelectorDomain.setMaxVideoSize(photoConfig.getMaxVideoSize());
            }
        }

        // Runs after the config is read, so an album query made in init already has the max video
        // size set.
        init(extras);

        ImmersionBar.with(this)
                .statusBarColor(android.R.color.black)
                .init();
        // The top bar gets a top margin equal to the status bar height, so it is not drawn under
        // the status bar.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) findViewById(R.id.layout_top_app).getLayoutParams();
        layoutParams.topMargin = DensityUtils.getStatusBarHeight(this);
        findViewById(R.id.layout_top_app).setLayoutParams(layoutParams);
    }

    protected void init(Bundle extras) {
        if (extras == null) {
            return;
        }
        // With no "position" extra the preview opens at the first photo.
        this.current = extras.getInt("position", 0);
        // The extra must hold an ArrayList of PhotoModel, or this cast throws.
        this.checkPhotos = (ArrayList<PhotoModel>) extras.getSerializable("photos");
        updateChooseOkState();
        // CHECK binds at once with a copy of the checked list, while ALL binds only later in
        // onPhotoLoaded.
        if (showMode == ShowMode.CHECK.value()) {
            loadPhotos.clear();
            loadPhotos.addAll(checkPhotos);
            updateViewByMode();
            bindData();
        } else if (showMode == ShowMode.ALL.value()) {
            String albumName = extras.getString("album");
            photoSelectorDomain.getAlbum(photoConfig.getMode(), albumName,this);
        }
    }

    @Override
    public void onPhotoLoaded(List<PhotoModel> photos) {
        // Replaces the list object instead of copying into it, and the cast throws unless the
        // domain passes an ArrayList.
        this.loadPhotos = (ArrayList<PhotoModel>) photos;
        updateViewByMode();
        bindData();
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isOriginal", selectOriginal);
        bundle.putSerializable("selected", checkPhotos);
        // The result is RESULT_CANCELED but still carries the selection and the original-image
        // flag under "result", so the caller can keep changes made here.
        setResult(Activity.RESULT_CANCELED, new Intent().putExtra("result", bundle));
        super.onBackPressed();
    }
}
