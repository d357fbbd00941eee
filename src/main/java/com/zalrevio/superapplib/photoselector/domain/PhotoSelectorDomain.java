/*
 * Loads album lists and photo lists on a background thread and hands each result to a listener on
 * the thread that made the request. Each public method first builds a Handler bound to the
 * caller's Looper, so it must be called from a thread that has one, such as the main thread. It
 * then starts a new Thread that queries AlbumController and posts the list back in a Message,
 * where handleMessage casts it and calls the listener. maxVideoSize is shared by both queries and
 * is read when the worker runs, so set it before the load starts.
 */
package com.zalrevio.superapplib.photoselector.domain;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zalrevio.superapplib.photoselector.controller.AlbumController;
import com.zalrevio.superapplib.photoselector.model.AlbumModel;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

/**
 * 照片获取逻辑处理
 *
 */

public class PhotoSelectorDomain {
    private AlbumController albumController;

    /**
     * Stays -1 until setMaxVideoSize is called. It is passed unchanged to AlbumController in both
     * queries, and that class decides what the value means.
     */
    private int maxVideoSize = -1;

    public void setMaxVideoSize(int maxVideoSize) {
        this.maxVideoSize = maxVideoSize;
    }

    public PhotoSelectorDomain(Context context) {
        albumController = new AlbumController(context);
    }

    /**
     * 加载本地图片
     *
     * @param mediaType
     */
    public void updateAlbum(final int mediaType, final PhotoSelectorActivity.OnLocalAlbumListener listener) {
        // Built on the calling thread, so the listener callback runs there and not on the worker
        // thread. msg.obj carries the list and is cast back to its element type.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                listener.onAlbumLoaded((List<AlbumModel>) msg.obj);
            }
        };
        // Each call starts its own thread. Overlapping calls run in parallel and each reports
        // through its own handler, so their callbacks arrive in the order the workers finish.
        new Thread(() -> {
            List<AlbumModel> albumModels = albumController.getAlbums(mediaType, maxVideoSize);
            Message msg = new Message();
            msg.obj = albumModels;
            handler.sendMessage(msg);
        }).start();
    }

    /**
     * Same handoff as updateAlbum, but it returns the photos of one folder, chosen by folderType
     * and folderName.
     */
    public void getAlbum(final int folderType, final String folderName, final PhotoSelectorActivity.OnLocalReccentListener listener) {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                listener.onPhotoLoaded((List<PhotoModel>) msg.obj);
            }
        };
        new Thread(() -> {
            List<PhotoModel> photoModels = albumController.getAlbum(folderType, folderName, maxVideoSize);
            Message msg = new Message();
            msg.obj = photoModels;
            handler.sendMessage(msg);
        }).start();
    }
}
