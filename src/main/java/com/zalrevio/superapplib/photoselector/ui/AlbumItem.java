package com.zalrevio.superapplib.photoselector.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.model.AlbumModel;

/**
 * A row of the album list: cover, name, count and the check of the shown album.
 */
public class AlbumItem extends LinearLayout {
    private final ImageView ivAlbum;
    private final ImageView ivIndex;
    private final TextView tvName;
    private final TextView tvCount;

    public AlbumItem(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_album, this, true);
        ivAlbum = findViewById(R.id.iv_album_la);
        ivIndex = findViewById(R.id.iv_index_la);
        tvName = findViewById(R.id.tv_name_la);
        tvCount = findViewById(R.id.tv_count_la);
    }

    public void update(AlbumModel album) {
        Glide.with(getContext()).load(album.getRecent()).into(ivAlbum);
        tvName.setText(album.getName());
        tvCount.setText(String.valueOf(album.getCount()));
        ivIndex.setVisibility(album.isCheck() ? VISIBLE : GONE);
    }
}
