/*
 * A typed BaseEvent for album results: code 0 with one entry per copied pick, or -1 with an empty
 * list.
 */
package com.zalrevio.library_photo.event;

import com.zalrevio.library_photo.bean.SelectPhotoResult;

import java.util.List;

/**
 * The images picked by openAlbum.
 */
public class OpenAlbumEvent extends BaseEvent<List<SelectPhotoResult>> {
    public OpenAlbumEvent(int code, List<SelectPhotoResult> result) {
        super(code, result);
    }
}
