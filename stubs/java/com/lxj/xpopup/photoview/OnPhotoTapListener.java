// Stand-in for XPopup's PhotoView OnPhotoTapListener (com.lxj:xpopup, not served).
package com.lxj.xpopup.photoview;

import android.widget.ImageView;

/**
 * A tap on the photo; x and y are fractions (0..1) of the shown image.
 */
public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
