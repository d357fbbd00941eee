package com.zalrevio.superapplib.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The selector's grid: square PhotoItems, and the camera tile for a model without a path.
 */
public class PhotoSelectorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_CAMERA = 0;
    private static final int TYPE_PHOTO = 1;

    private final Context context;
    private final ArrayList<PhotoModel> selected;
    private final ArrayList<PhotoModel> models;
    private final int itemWidth;
    private final PhotoItem.onPhotoItemCheckedListener checkedListener;
    private final PhotoItem.onItemClickListener itemClickListener;
    private final View.OnClickListener cameraListener;
    private boolean enableChecked = true;

    public PhotoSelectorAdapter(Context context, ArrayList<PhotoModel> selected, ArrayList<PhotoModel> models, int screenWidth,
                                PhotoItem.onPhotoItemCheckedListener checkedListener, PhotoItem.onItemClickListener itemClickListener,
                                View.OnClickListener cameraListener) {
        this.context = context;
        this.selected = selected;
        this.models = models;
        this.itemWidth = screenWidth / 3;
        this.checkedListener = checkedListener;
        this.itemClickListener = itemClickListener;
        this.cameraListener = cameraListener;
    }

    public void enableChecked(boolean enable) {
        enableChecked = enable;
        notifyDataSetChanged();
    }

    public void update(List<PhotoModel> list) {
        models.clear();
        if (list != null) {
            models.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return models.get(position).getImagePath() == null ? TYPE_CAMERA : TYPE_PHOTO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_CAMERA) {
            view = LayoutInflater.from(context).inflate(R.layout.view_camera, parent, false);
            view.findViewById(R.id.tv_camera_vc).setOnClickListener(cameraListener);
        } else {
            view = new PhotoItem(context, checkedListener);
        }
        view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemWidth));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder.itemView instanceof PhotoItem) {
            PhotoItem item = (PhotoItem) holder.itemView;
            PhotoModel model = models.get(position);
            item.setImageDrawable(model);
            item.setOnClickListener(itemClickListener, position);
            item.enableChecked(enableChecked);
            item.setSelected(selected.contains(model));
        }
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}
