// Stand-in for XPopup's PhotoView OnOutsidePhotoTapListener (com.lxj:xpopup, not served).
package com.lxj.xpopup.photoview;

import android.widget.ImageView;

/**
 * A tap on the view beside the shown image.
 */
public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
