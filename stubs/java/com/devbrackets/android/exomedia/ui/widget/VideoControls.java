// Stand-in for ExoMedia 4.x VideoControls (com.devbrackets.android:exomedia 4, not served): the
// base of a controls overlay inflated from the subclass's layout, with the exomedia_controls_* ids.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.devbrackets.android.exomedia.R;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;

import java.util.LinkedList;
import java.util.List;

public abstract class VideoControls extends RelativeLayout implements VideoControlsCore {
    public static final long DEFAULT_CONTROL_HIDE_DELAY = 2000;
    private static final long PROGRESS_POLL_MS = 500;

    protected TextView currentTimeTextView;
    protected TextView endTimeTextView;
    protected TextView titleTextView;
    protected TextView subTitleTextView;
    protected TextView descriptionTextView;
    protected ImageButton playPauseButton;
    protected ImageButton previousButton;
    protected ImageButton nextButton;
    protected ProgressBar loadingProgressBar;
    protected ViewGroup controlsContainer;
    protected ViewGroup textContainer;

    protected Handler visibilityHandler = new Handler(Looper.getMainLooper());
    protected VideoView videoView;
    protected VideoControlsSeekListener seekListener;
    protected InternalListener internalListener = new InternalListener();
    protected SparseBooleanArray enabledViews = new SparseBooleanArray();

    protected long hideDelay = DEFAULT_CONTROL_HIDE_DELAY;
    protected boolean isLoading = false;
    protected boolean isVisible = true;
    protected boolean canViewHide = true;
    protected boolean hideEmptyTextContainer = true;

    private final Runnable progressPoll = new Runnable() {
        @Override
        public void run() {
            if (videoView != null && videoView.isPlaying()) {
                updateProgress(videoView.getCurrentPosition(), videoView.getDuration(), videoView.getBufferPercentage());
                visibilityHandler.postDelayed(this, PROGRESS_POLL_MS);
            }
        }
    };

    public VideoControls(Context context) {
        super(context);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    public VideoControls(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup(context);
    }

    protected abstract int getLayoutResource();

    public abstract void setPosition(long position);

    public abstract void updateProgress(long position, long duration, int bufferPercent);

    protected abstract void animateVisibility(boolean toVisible);

    protected abstract void updateTextContainerVisibility();

    public abstract void addExtraView(View extraView);

    public abstract void removeExtraView(View extraView);

    protected void setup(Context context) {
        View.inflate(context, getLayoutResource(), this);
        retrieveViews();
        registerListeners();
        updatePlaybackState(false);
    }

    protected void retrieveViews() {
        currentTimeTextView = findViewById(R.id.exomedia_controls_current_time);
        endTimeTextView = findViewById(R.id.exomedia_controls_end_time);
        titleTextView = findViewById(R.id.exomedia_controls_title);
        subTitleTextView = findViewById(R.id.exomedia_controls_sub_title);
        descriptionTextView = findViewById(R.id.exomedia_controls_description);
        playPauseButton = findViewById(R.id.exomedia_controls_play_pause_btn);
        previousButton = findViewById(R.id.exomedia_controls_previous_btn);
        nextButton = findViewById(R.id.exomedia_controls_next_btn);
        loadingProgressBar = findViewById(R.id.exomedia_controls_video_loading);
        controlsContainer = findViewById(R.id.exomedia_controls_interactive_container);
        textContainer = findViewById(R.id.exomedia_controls_text_container);
    }

    /**
     * Only the play/pause button gets a click listener here. ExoMedia's VideoControls also wires
     * the previous and next buttons, so taps on those do nothing in this stub.
     */
    protected void registerListeners() {
        playPauseButton.setOnClickListener(v -> onPlayPauseClick());
    }

    public List<View> getExtraViews() {
        return new LinkedList<>();
    }

    public void setSeekListener(VideoControlsSeekListener seekListener) {
        this.seekListener = seekListener;
    }

    @Override
    public void onAttachedToView(VideoView videoView) {
        this.videoView = videoView;
        videoView.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onDetachedFromView(VideoView videoView) {
        videoView.removeView(this);
        this.videoView = null;
    }

    @Override
    public void updatePlaybackState(boolean isPlaying) {
        playPauseButton.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        visibilityHandler.removeCallbacks(progressPoll);
        if (isPlaying) {
            visibilityHandler.post(progressPoll);
            hideDelayed(hideDelay);
        } else {
            show();
        }
    }

    @Override
    public void show() {
        visibilityHandler.removeCallbacksAndMessages(null);
        clearAnimation();
        animateVisibility(true);
        if (videoView != null && videoView.isPlaying()) {
            visibilityHandler.post(progressPoll);
        }
    }

    @Override
    public boolean isVisible() {
        return isVisible;
    }

    /**
     * Hook for a change of the controls' visibility.
     */
    protected void onVisibilityChanged() {
    }

    protected boolean isTextContainerEmpty() {
        return TextUtils.isEmpty(titleTextView.getText()) && TextUtils.isEmpty(subTitleTextView.getText())
                && TextUtils.isEmpty(descriptionTextView.getText());
    }

    protected void onPlayPauseClick() {
        if (videoView == null) {
            return;
        }
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
        }
    }

    /**
     * Seeks the VideoView when no outside listener handles the drag.
     */
    protected class InternalListener implements VideoControlsSeekListener {
        private boolean pausedForSeek = false;

        @Override
        public boolean onSeekStarted() {
            if (videoView == null) {
                return false;
            }
            pausedForSeek = videoView.isPlaying();
            videoView.pause();
            show();
            return true;
        }

        @Override
        public boolean onSeekEnded(long seekTime) {
            if (videoView == null) {
                return false;
            }
            videoView.seekTo(seekTime);
            if (pausedForSeek) {
                pausedForSeek = false;
                videoView.start();
            }
            return true;
        }
    }
}
