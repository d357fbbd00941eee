package com.zalrevio.superapplib.photoselector.ui;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.RequiresApi;

import com.devbrackets.android.exomedia.ui.animation.BottomViewHideShowAnimation;
import com.devbrackets.android.exomedia.ui.animation.TopViewHideShowAnimation;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.util.TimeFormatUtil;
import com.zalrevio.superapplib.R;

import java.util.LinkedList;
import java.util.List;

/**
 * showLoadingProgressBar is never set true in this class, so the loading progress bar always stays
 * hidden.
 */
public class VideoControlsMySoft  extends VideoControls {
    private final String TAG = VideoControlsMySoft.class.getSimpleName();
    protected SeekBar seekBar;
    protected LinearLayout extraViewsContainer;

    protected boolean userInteracting = false;
    private long lastUpdatedPosition;
    private boolean showLoadingProgressBar = false;
    private boolean autoPlayVideo = false;

    public VideoControlsMySoft(Context context) {
        super(context);
    }

    public VideoControlsMySoft(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoControlsMySoft(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoControlsMySoft(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setAutoPlayVideo(boolean autoPlayVideo) {
        this.autoPlayVideo = autoPlayVideo;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.view_video_preview_controls;
    }

    @Override
    public void setPosition(long position) {

        currentTimeTextView.setText(TimeFormatUtil.formatMs(position));
        // Seek bar units are milliseconds cast to int. Values above Integer.MAX_VALUE (about 24.8
        // days) overflow.
        seekBar.setProgress((int) position);
    }

    @Override
    public void setDuration(long duration) {
        // The end time text and max are touched only when the duration differs from the current
        // max.
        if (duration != seekBar.getMax()) {
            endTimeTextView.setText(TimeFormatUtil.formatMs(duration));
            seekBar.setMax((int) duration);
        }
    }

    /**
     * While the user drags, nothing is updated, so the thumb does not jump back. Buffered amount
     * is shown as secondary progress: max 60000 ms at 50% gives 30000.
     */
    @Override
    public void updateProgress(long position, long duration, int bufferPercent) {
        // Don't update the progress if the user is interacting
        if (userInteracting) {return;}

        //Updates the progress information
        seekBar.setSecondaryProgress((int) (seekBar.getMax() * (bufferPercent / 100f)));

        if (showLoadingProgressBar) {
            //Updates the loading progress bar
            loadingProgressBar.setProgress(bufferPercent);
        }

        // We don't want to continuously update the text view
        seekBar.setProgress((int) position);
        updateCurrentTime(position);
    }

    /**
     * Updates the text views as the video plays
     *
     * @param position The current playback position (in milliseconds)
     */
    protected void updateCurrentTime(long position) {
        // The text changes only after at least a 1 s move. With last 5000, position 5600 is
        // skipped and 6000 is shown. A stored 0 always forces an update.
        if (Math.abs(position - lastUpdatedPosition) >= 1000 || lastUpdatedPosition == 0) {
            lastUpdatedPosition = position;
            currentTimeTextView.setText(TimeFormatUtil.formatMs(position));
        }
    }

    @Override
    protected void retrieveViews() {
        super.retrieveViews();

        seekBar = findViewById(com.devbrackets.android.exomedia.R.id.exomedia_controls_video_seek);
        extraViewsContainer = findViewById(com.devbrackets.android.exomedia.R.id.exomedia_controls_extra_container);

        if (showLoadingProgressBar) {
            loadingProgressBar.setVisibility(VISIBLE);
        } else {
            loadingProgressBar.setVisibility(GONE);
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        seekBar.setOnSeekBarChangeListener(new SeekBarChanged());
    }

    @Override
    public void addExtraView(View extraView) {
        extraViewsContainer.addView(extraView);
    }

    @Override
    public void removeExtraView(View extraView) {
        extraViewsContainer.removeView(extraView);
    }

    @Override
    public List<View> getExtraViews() {
        int childCount = extraViewsContainer.getChildCount();
        // An empty container falls back to the superclass list.
        if (childCount <= 0) {
            return super.getExtraViews();
        }

        List<View> retList = new LinkedList<>();
        for (int i = 0; i < childCount; i++) {
            retList.add(extraViewsContainer.getChildAt(i));
        }

        return retList;
    }

    @Override
    public void hideDelayed(long delay) {
        hideDelay = delay;

        //If we have "negative" delay, we want to disable the hide but not cancel a visible view,
        // such as if the user is touching the control or the progress is paused
        if (hideDelay < 0) {return;}


        // No hide is scheduled while loading or while the user drags the seek bar.
        if (canViewHide && !isLoading && !userInteracting) {
            visibilityHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    animateVisibility(false);
                }
            }, hideDelay);
        }
    }

    @Override
    protected void animateVisibility(boolean toVisible) {
        // Already in the requested state, so no animation is rerun.
        if (isVisible == toVisible) {return;}

        if (!hideEmptyTextContainer || !isTextContainerEmpty()) {
            textContainer.startAnimation(new TopViewHideShowAnimation(textContainer, toVisible, 300));
        }

        // When loading, we don't want to allow hiding.
        // When we aren't loading, we need to show the controls
        if (!isLoading) {
            controlsContainer.startAnimation(new BottomViewHideShowAnimation(controlsContainer, toVisible, 300));
        }

        // Set even when loading kept the controls from animating.
        isVisible = toVisible;

        onVisibilityChanged();
    }

    @Override
    protected void updateTextContainerVisibility() {
        // Text container changes are deferred while the controls are hidden.
        if (!isVisible) {return;}

        // If we want to hide the empty container and the text is empty
        boolean textIsEmpty = isTextContainerEmpty();
        if (hideEmptyTextContainer && textIsEmpty && textContainer.getVisibility() == VISIBLE) {

            // reset the animation so it can be re-run
            textContainer.clearAnimation();
            textContainer.startAnimation(new TopViewHideShowAnimation(textContainer, false, 300));

            // else if we are supposed to display the empty container or the text isn't empty, but we aren't visible
        } else if ((!hideEmptyTextContainer || !textIsEmpty) && textContainer.getVisibility() != VISIBLE) {

            // reset the animation so it can be re-run
            textContainer.clearAnimation();
            textContainer.startAnimation(new TopViewHideShowAnimation(textContainer, true, 300));
        }
    }

    @Override
    public void showLoading(boolean initialLoad) {
        // If we are already loading, ignore the call
        if (isLoading) {return;}


        //Sets the loading flag and shows the loading progress bar
        isLoading = true;

        if (showLoadingProgressBar) {
            loadingProgressBar.setVisibility(VISIBLE);
        }

        //Disables the clickable views (so they wont flash when loading is finished)
        playPauseButton.setEnabled(false);
        // Previous and next are restored in finishLoading from enabledViews.
        previousButton.setEnabled(false);
        nextButton.setEnabled(false);

        //Makes sure the progress is visible
        show();
    }

    @Override
    public void finishLoading() {
        // if we aren't loading, ignore the call
        if (!isLoading) {return;}

        //Resets the loading flag and hides the loading view
        isLoading = false;

        if (showLoadingProgressBar) {
            loadingProgressBar.setVisibility(GONE);
        }

        //Re-Enables the clickable views
        playPauseButton.setEnabled(true);
        // Buttons not recorded in enabledViews default to enabled.
        previousButton.setEnabled(enabledViews.get(com.devbrackets.android.exomedia.R.id.exomedia_controls_previous_btn, true));
        nextButton.setEnabled(enabledViews.get(com.devbrackets.android.exomedia.R.id.exomedia_controls_next_btn, true));

        //Updates the play button image
        updatePlaybackState(videoView != null && videoView.isPlaying());
        // When autoPlayVideo is on, playback starts after every finished load, not just the first,
        // unless the video is already playing, so a rebuffer does not pause it.
        if (autoPlayVideo && videoView != null && !videoView.isPlaying()) {
            onPlayPauseClick();
        }

    }
    protected  class SeekBarChanged implements SeekBar.OnSeekBarChangeListener {
        private long seekToTime;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (!fromUser) {return;}

            // Only user drags update seekToTime. A touch without movement ends the seek at the
            // previous value, 0 at first.
            seekToTime = progress;

            if (currentTimeTextView != null) {
                currentTimeTextView.setText(TimeFormatUtil.formatMs(seekToTime));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            userInteracting = true;

            // A custom seekListener takes precedence. internalListener runs only when none is set
            // or it returns false.
            if (seekListener == null || !seekListener.onSeekStarted()) {
                internalListener.onSeekStarted();
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clearing the flag lets updateProgress drive the seek bar again.
            userInteracting = false;

            if (seekListener == null || !seekListener.onSeekEnded(seekToTime)) {
                internalListener.onSeekEnded(seekToTime);
            }
        }
    }
}
