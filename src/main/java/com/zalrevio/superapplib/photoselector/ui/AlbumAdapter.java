/*
 * Shows AlbumModel entries in a list view, one AlbumItem per row. getView reuses the recycled
 * convertView when it gets one and creates a new AlbumItem only when it is null, then always
 * refreshes the row with the model at that position.
 */
package com.zalrevio.superapplib.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalrevio.superapplib.photoselector.model.AlbumModel;

import java.util.ArrayList;

/**
 * 相册适配器
 */
public class AlbumAdapter extends MBaseAdapter<AlbumModel> {
    public AlbumAdapter(Context context, ArrayList<AlbumModel> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = new AlbumItem(context);
        }
        ((AlbumItem) convertView).update(models.get(position));

        return convertView;
    }
}
