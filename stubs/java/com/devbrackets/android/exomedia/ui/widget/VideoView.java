// Stand-in for ExoMedia 4.x VideoView (com.devbrackets.android:exomedia 4, not served): Android's
// own VideoView (MediaPlayer) under a preview image, driving a VideoControlsCore.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;

public class VideoView extends RelativeLayout {
    private final android.widget.VideoView surface;
    private final ImageView previewImageView;
    private VideoControlsCore controls;
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    private int repeatMode = 0;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new android.widget.VideoView(context);
        LayoutParams center = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        center.addRule(CENTER_IN_PARENT);
        addView(surface, center);
        previewImageView = new ImageView(context);
        addView(previewImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surface.setOnPreparedListener(mp -> {
            mp.setLooping(repeatMode != 0);
            if (controls != null) {
                controls.setDuration(mp.getDuration());
                controls.finishLoading();
            }
        });
        surface.setOnCompletionListener(mp -> {
            if (controls != null) {
                controls.updatePlaybackState(false);
            }
        });
    }

    /**
     * Android's VideoView keeps the aspect ratio inside its bounds, which is CENTER_INSIDE; the value
     * is kept for getScaleType.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public ImageView getPreviewImageView() {
        return previewImageView;
    }

    public void setControls(VideoControlsCore controls) {
        if (this.controls != null) {
            this.controls.onDetachedFromView(this);
        }
        this.controls = controls;
        if (controls != null) {
            controls.onAttachedToView(this);
        }
    }

    /**
     * 0 plays once; any other value loops.
     */
    public void setRepeatMode(int repeatMode) {
        // The stub reads the value only when a video is prepared, so a change after that applies
        // from the next setVideoURI. ExoMedia passes it to its player at once.
        this.repeatMode = repeatMode;
    }

    public void setVideoURI(Uri uri) {
        previewImageView.setVisibility(VISIBLE);
        if (controls != null) {
            controls.showLoading(true);
        }
        surface.setVideoURI(uri);
    }

    public void start() {
        previewImageView.setVisibility(GONE);
        surface.start();
        if (controls != null) {
            controls.updatePlaybackState(true);
        }
    }

    public void pause() {
        surface.pause();
        if (controls != null) {
            controls.updatePlaybackState(false);
        }
    }

    public boolean isPlaying() {
        return surface.isPlaying();
    }

    public void seekTo(long milliSeconds) {
        surface.seekTo((int) milliSeconds);
    }

    public long getCurrentPosition() {
        return surface.getCurrentPosition();
    }

    public long getDuration() {
        return surface.getDuration();
    }

    public int getBufferPercentage() {
        return surface.getBufferPercentage();
    }

    /**
     * Stops playback and drops the video; the preview image shows again.
     */
    public void reset() {
        surface.stopPlayback();
        previewImageView.setVisibility(VISIBLE);
        if (controls != null) {
            controls.updatePlaybackState(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && controls != null) {
            if (controls.isVisible()) {
                controls.hideDelayed(0);
            } else {
                controls.show();
            }
        }
        return true;
    }
}
