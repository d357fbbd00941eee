// Stand-in for ExoMedia 4.x ScaleType (com.devbrackets.android:exomedia 4, not served).
package com.devbrackets.android.exomedia.core.video.scale;

/**
 * How the video fits its view.
 */
public enum ScaleType {
    CENTER, CENTER_CROP, CENTER_INSIDE, FIT_CENTER, FIT_XY, NONE
}
