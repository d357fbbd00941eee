/*
 * Grid cell that shows one PhotoModel's thumbnail with a check toggle and, for videos, a duration
 * label. setImageDrawable binds the model, and until a model is bound, checkbox taps and
 * setSelected do nothing. A checkbox tap always reports unchecking to onPhotoItemCheckedListener,
 * but reports checking only when canSelect() returns true. setSelected then writes the state into
 * the model and greys the thumbnail. A tap anywhere else on the cell goes to the optional
 * onItemClickListener with the position given through setOnClickListener(listener, position).
 */
package com.zalrevio.superapplib.photoselector.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.model.AlbumModel;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.utils.ViewUtil;

/**
 * 加载本地图片
 *
 */
public class PhotoItem extends LinearLayout implements View.OnClickListener {
    private onPhotoItemCheckedListener listener;
    private ImageView ivPhoto;
    private ImageView cbPhoto;
    private TextView videoTime;

    private PhotoModel photoModel;
    private onItemClickListener itemClickListener;
    private int position;

    public interface onItemClickListener {
        void onItemClick(PhotoModel photoModel, int position);
    }

    /**
     * Used only by the public constructor, so every instance has its layout inflated and a checked
     * listener set.
     */
    private PhotoItem(Context context) {
        super(context);
    }

    public PhotoItem(Context context, onPhotoItemCheckedListener l) {
        this(context);
        LayoutInflater.from(context).inflate(R.layout.layout_photoitem, this, true);

        listener = l;

        // The cell registers itself as its View click listener. The two-argument
        // setOnClickListener only changes where those clicks are forwarded.
        this.setOnClickListener(this);
        ivPhoto = findViewById(R.id.iv_photo_lpsi);
        cbPhoto = findViewById(R.id.cb_photo_lpsi);
        videoTime = findViewById(R.id.videoTime);

        // Notifies the listener before updating the model, so the listener sees the old checked
        // state on photoModel.
        cbPhoto.setOnClickListener(view -> {
            if (photoModel != null) {
                if (photoModel.isChecked()) {
                    listener.onCheckedChanged(PhotoItem.this, photoModel, view, false);
                    setSelected(false);
                } else {
                    if (l.canSelect()) {
                        listener.onCheckedChanged(PhotoItem.this, photoModel, view, true);
                        setSelected(true);
                    }
                }
            }
        });
    }

    public void enableChecked(boolean enable) {
        if (enable) {
            cbPhoto.setVisibility(View.VISIBLE);
        } else {
            cbPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * A null model is ignored and the previous binding is kept. The duration label is computed
     * from the new model because it is assigned first.
     */
    public void setImageDrawable(PhotoModel photoModel) {
        if (photoModel != null) {
            this.photoModel = photoModel;
            if (photoModel.getType() == AlbumModel.Type.VIDEO.value()) {
                videoTime.setVisibility(VISIBLE);
                videoTime.setText(formatVideoTime());
            } else {
                videoTime.setVisibility(GONE);
            }
            Glide.with(this.getContext()).load(this.photoModel.getImagePath()).into(ivPhoto);
        }
    }

    /**
     * Treats the duration as milliseconds and drops the remainder. For example, 125000 becomes 125
     * s, shown as "2:05". Minutes are not capped, so 3700 s shows "61:40", and a zero or negative
     * duration gives "0:00".
     */
    private String formatVideoTime() {
        String result = "0:00";
        if (photoModel != null && photoModel.getDuration() > 0) {
            String seconds;
            String minute;
            int duration = (int) (photoModel.getDuration() / 1000);
            int minuteInt = duration / 60;
            minute = minuteInt + "";
            int secondInt = duration % 60;
            seconds = secondInt < 10 ? "0" + secondInt : "" + secondInt;
            result = minute + ":" + seconds;
        }
        return result;
    }

    private void setDrawingCacheAble() {
        ivPhoto.setDrawingCacheEnabled(true);
        ivPhoto.buildDrawingCache();
    }

    /**
     * Writes the checked state into the bound model and the check icon, but not into this view's
     * own selected state, since super is not called.
     */
    @Override
    public void setSelected(boolean selected) {
        if (photoModel != null) {
            photoModel.setChecked(selected);
            cbPhoto.setSelected(selected);
            if (selected) {
                setDrawingCacheAble();
                // Multiplying by gray darkens the thumbnail to mark it as selected.
                ivPhoto.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            } else {
                ivPhoto.clearColorFilter();
            }
        }
    }

    public interface onPhotoItemCheckedListener {
        boolean canSelect();

        void onCheckedChanged(PhotoItem photoItem, PhotoModel photoModel, View view, boolean checked);
    }

    public void setOnClickListener(onItemClickListener itemClickListener, int position) {
        this.itemClickListener = itemClickListener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(photoModel, position);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Enlarges the checkbox touch area again on every measure pass.
        ViewUtil.enlargeClickRect(cbPhoto, 15, 20, 15, 20);
    }
}
