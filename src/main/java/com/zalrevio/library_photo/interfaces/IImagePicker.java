package com.zalrevio.library_photo.interfaces;

import android.content.Intent;

import com.zalrevio.library_photo.option.EditImageOption;
import com.zalrevio.library_photo.option.OpenAlbumOption;

import java.util.ArrayList;

/**
 * Picks images from the album and edits images. Results are posted on EventBus as BaseEvents.
 */
public interface IImagePicker {
    void openAlbum(ArrayList<String> outputPaths, OpenAlbumOption option);

    void editImage(EditImageOption option);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void destroy();
}
