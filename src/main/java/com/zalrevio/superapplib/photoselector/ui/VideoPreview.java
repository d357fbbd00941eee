/*
 * A VideoView that serves as one page of the photo preview's ViewPager and plays a PhotoModel's
 * video only while its own page is the selected one. The constructor holds the activity weakly
 * and, if the activity is still reachable, sets preview scaling, attaches custom controls and then
 * registers a page listener. Selecting this page calls loadVideo. Selecting any other page resets
 * playback. The view pauses when it stops being visible and removes its listener when detached.
 */
package com.zalrevio.superapplib.photoselector.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsCore;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;

import java.lang.ref.WeakReference;

public class VideoPreview extends VideoView {

    private Context context;
    private PhotoModel photoModel;
    /**
     * Every use calls get() and checks it for null, because the activity can be collected while
     * the page still exists.
     */
    private WeakReference<BasePhotoPreviewActivity> activityRef;
    /**
     * This page's index in the pager, compared against each selected index.
     */
    private int position;
    /**
     * The most recently selected pager index, set when the listener is registered and on each
     * selection.
     */
    private int pageSelectPosition;

    private VideoControlsMySoft controlsMySoft;
    private boolean autoPlayVideo;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public VideoPreview(BasePhotoPreviewActivity activity, int position, PhotoModel photoModel,
                        boolean autoPlayVideo) {
        super(activity.getBaseContext());
        this.position = position;
        this.photoModel = photoModel;
        this.activityRef = new WeakReference<>(activity);
        this.autoPlayVideo = autoPlayVideo;
        // If the activity is already gone, controls and the pager listener are never set up, and
        // the view stays empty.
        if (this.activityRef != null && this.activityRef.get() != null) {
            initView(activityRef.get().getBaseContext());
        }
    }

    private void initView(Context context) {
        this.context = context;
        initPreview();
        initControl();
        // This runs last because it may call loadVideo at once, and the controls must already be
        // attached by then.
        initVideoByPager();
    }

    private void initPreview() {
        setScaleType(ScaleType.CENTER_INSIDE);
        if (getPreviewImageView() != null) {
            getPreviewImageView().setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    private void initControl() {
        controlsMySoft = new VideoControlsMySoft(context);
        // The auto-play flag goes to the controls object, not to this view.
        controlsMySoft.setAutoPlayVideo(autoPlayVideo);
        setControls((VideoControlsCore) controlsMySoft);
        setRepeatMode(1);
    }

    /**
     * The pager does not report a selection for the page that is already current when the listener
     * is added. So the current item is checked once by hand after registering. The listener is
     * removed when the pager drops this page, in onDetachedFromWindow.
     */
    private void initVideoByPager() {
        if (activityRef != null && activityRef.get() != null) {
            if (activityRef.get().getViewPager() != null) {
                ViewPager viewPager = activityRef.get().getViewPager();
                pageChangeListener = new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int page) {
                        pageSelectPosition = page;
                        // Example: this page has position 2. A swipe to page 3 resets it, and a
                        // swipe back to 2 loads the video again from the start.
                        if (position != pageSelectPosition) {
                            resetLoad();
                        } else {
                            loadVideo();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                };
                viewPager.addOnPageChangeListener(pageChangeListener);
                pageSelectPosition = viewPager.getCurrentItem();
                if (position == pageSelectPosition) {
                    loadVideo();
                }
            }
        }
    }

    private void toggleOutTopBottomLayout() {
        if (activityRef != null && activityRef.get() != null) {
            if (activityRef.get().isUp()) {
                activityRef.get().setUp(true);
                activityRef.get().changeTopBottomLayout();
            }
        }
    }

    /**
     * The same path is loaded by Glide into the preview image as a poster and set as the video
     * URI. A null photoModel does nothing.
     */
    public void loadVideo() {
        if (photoModel != null) {
            toggleOutTopBottomLayout();
            getPreviewImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(getContext()).load(photoModel.getImagePath()).into(getPreviewImageView());
            setVideoURI(Uri.parse(photoModel.getImagePath()));
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Playback pauses when the view is hidden. Nothing here resumes it when it becomes visible
        // again.
        if (visibility != View.VISIBLE) {
            if (isPlaying()) {
                pause();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without this removal, the pager would keep calling the detached page on every selection
        // and reload or reset it.
        super.onDetachedFromWindow();
        if (activityRef != null && activityRef.get() != null && activityRef.get().getViewPager() != null) {
            activityRef.get().getViewPager().removeOnPageChangeListener(pageChangeListener);
        }
    }

    private void resetLoad() {
        reset();
    }
}
