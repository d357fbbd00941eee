// Stand-in for ExoMedia 4.x VideoControlsCore (com.devbrackets.android:exomedia 4, not served).
package com.devbrackets.android.exomedia.ui.widget;

/**
 * What a VideoView tells its controls.
 */
public interface VideoControlsCore {
    void onAttachedToView(VideoView videoView);

    void onDetachedFromView(VideoView videoView);

    void updatePlaybackState(boolean isPlaying);

    void setDuration(long duration);

    void showLoading(boolean initialLoad);

    void finishLoading();

    void show();

    void hideDelayed(long delay);

    boolean isVisible();
}
