/*
 * Full-screen pager that previews loadPhotos one page at a time and lets the user build a
 * selection in checkPhotos. onCreate reads the mode flags from the intent extras and then wires
 * the views. Nothing here fills loadPhotos or current, so they must be set before bindData
 * attaches the pager adapter. Each page change runs updateViewByMode, which redraws the counter,
 * the check mark and the original-size label. In LOCAL mode the check button adds or removes the
 * current photo, and the confirm button returns the selection plus the original flag as the
 * activity result. PLUGIN mode hides the bottom option bar and skips all selection handling.
 */
package com.zalrevio.superapplib.photoselector.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.photoselector.model.AlbumModel;
import com.zalrevio.superapplib.photoselector.model.PhotoModel;
import com.zalrevio.superapplib.photoselector.util.AnimationUtil;
import com.zalrevio.superapplib.plugin.YzsCamera.PhotoConfig;
import com.zalrevio.superapplib.utils.DensityUtils;
import com.zalrevio.superapplib.utils.DrawableUtil;
import com.zalrevio.superapplib.utils.FileUtil;
import com.zalrevio.superapplib.utils.ListUtil;
import com.zalrevio.superapplib.utils.StringUtils;
import com.zalrevio.superapplib.utils.ThemeUtils;
import com.zalrevio.superapplib.utils.ToastUtil;
import com.zalrevio.superapplib.utils.ViewUtil;
import com.zalrevio.superapplib.widget.ViewPagerFixed;

import java.io.File;
import java.util.ArrayList;

/**
 * Preview photo
 * 注意：这里的adapter有两种：预览大图（带双击缩放等手势和预览视频两种类型）
 */

public abstract class BasePhotoPreviewActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final String TAG = BasePhotoPreviewActivity.class.getSimpleName();
    private ViewPagerFixed mViewPager;
    protected ArrayList<PhotoModel> loadPhotos = new ArrayList<>();
    protected ArrayList<PhotoModel> checkPhotos = new ArrayList<>();
    private ImageButton btnBack;// 后退按钮
    private TextView tvPercent; // 百分比
    // 当前位置
    protected int current;
    private RelativeLayout original;
    private TextView rightBtn;
    private TextView originalLabel;
    private ImageView originalImg;
    private RelativeLayout layoutTop;
    /**
     * Stored as the int value of PreviewMode and compared against PreviewMode.PLUGIN.value()
     * throughout.
     */
    protected int previewMode = PreviewMode.LOCAL.value();
    private RelativeLayout localPreOption;
    // original flag
    protected boolean selectOriginal = false;

    // preview mode control
    protected int showMode = ShowMode.CHECK.value();
    //is up
    protected boolean isUp;

    protected PhotoConfig photoConfig;

    private TextView pre_choose_count;
    private TextView pre_choose_ok;
    private View choose_ok_layout;
    /**
     * Read from the extras and passed to every PhotoPreview page.
     */
    private boolean mapRemoteToLocal = false;

    private boolean autoPlayVideo = false;

    public enum PreviewMode {
        LOCAL(0), PLUGIN(1);

        public int value = 0;

        PreviewMode(int value) {
            this.value = value;
        }

        /**
         * Overloads the built-in valueOf(String). Only 1 maps to PLUGIN; any other int, including
         * unknown ones, falls back to LOCAL.
         */
        public static PreviewMode valueOf(int value) {
            if (value == 1) {
                return PLUGIN;
            }
            return LOCAL;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * 分享，相册进入时显示模式
     */
    public enum ShowMode {
        ALL(0), CHECK(1);

        public int value = 0;

        ShowMode(int value) {
            this.value = value;
        }

        /**
         * Only 1 maps to CHECK; any other int maps to ALL.
         */
        public static ShowMode valueOf(int value) {
            if (value == 1) {
                return CHECK;
            }
            return ALL;
        }

        public int value() {
            return this.value;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photopreview);
        // Must run before initView, because initView decides what to show from previewMode.
        initData();
        initView();
    }

    /**
     * If the intent or its extras are missing, the field defaults stay in place. In that case
     * photoConfig stays null, and the selection limit check in the check button is skipped.
     */
    private void initData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                previewMode = bundle.getInt("previewMode", PreviewMode.LOCAL.value());
                showMode = bundle.getInt("showMode", ShowMode.CHECK.value());
                photoConfig = bundle.getParcelable("config");
                mapRemoteToLocal = bundle.getBoolean("mapRemoteToLocal", false);
                autoPlayVideo = bundle.getBoolean("autoPlayVideo", false);
            }
        }

    }

    private void initView() {
        layoutTop = findViewById(R.id.layout_top_app);
        rightBtn = findViewById(R.id.rightBtn);
        // Widens the small check icon's touch area beyond its drawn bounds.
        ViewUtil.enlargeClickRect(rightBtn, 20, 10, 10, 10);

        localPreOption = findViewById(R.id.localPreOption);

        original = findViewById(R.id.original);
        originalImg = findViewById(R.id.originalImg);
        original.setOnClickListener(view -> {
            selectOriginal = !selectOriginal;
            if (selectOriginal) {
                originalImg.setBackground(ThemeUtils.getInstance().getSvgDrawable(R.drawable.ic_svg_right_checked));
            } else {
                originalImg.setBackground(ThemeUtils.getInstance().getSvgDrawable(R.drawable.ic_svg_right_uncheck));
            }
        });
        originalLabel = findViewById(R.id.originalLabel);
        pre_choose_ok = findViewById(R.id.pre_choose_ok);
        pre_choose_ok.setTextColor(ThemeUtils.getInstance().getEnabledColors(ThemeUtils.sPrimaryColor, ThemeUtils.sPrimaryDisableColor));
        choose_ok_layout = findViewById(R.id.choose_ok_layout);
        // Starts disabled. Only updateChooseOkState enables it, once checkPhotos is non-empty.
        choose_ok_layout.setEnabled(false);
        choose_ok_layout.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOriginal", selectOriginal);
            // Returns the selection list itself under "selected" in a nested "result" bundle, with
            // the original flag beside it.
            bundle.putSerializable("selected", checkPhotos);
            setResult(RESULT_OK, new Intent().putExtra("result", bundle));
            finish();
        });
        pre_choose_count = findViewById(R.id.pre_choose_count);

        if (previewMode == PreviewMode.PLUGIN.value()) {
            localPreOption.setVisibility(View.GONE);
        } else {
            localPreOption.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(view -> {
                if (ListUtil.isNotOutOfBounds(loadPhotos, current)) {
                    PhotoModel local = loadPhotos.get(current);
                    //选中，case:点击一次选中，再点击一次，再选中，再点击一次取消
                    if (!local.isChecked() && photoConfig != null && checkPhotos.size() >= photoConfig.getMaxCount()) {
                        ToastUtil.showToastDefault(getBaseContext(), getString(R.string.preview_too_much_tip) + photoConfig.getMaxCount() + getString(R.string.preview_page));
                        return;
                    }

                    local.setChecked(!local.isChecked());

                    if (local.isChecked()) {
                        rightBtn.setBackground(ThemeUtils.getInstance().getSvgDrawable(R.drawable.ic_svg_right_checked));
                    } else {
                        rightBtn.setBackground(ThemeUtils.getInstance().getSvgDrawable(R.drawable.ic_svg_right_uncheck));
                    }

                    // Photos are matched by image path, ignoring case, and a null path on the
                    // current photo counts as an empty string. That way a photo already in
                    // checkPhotos is not added twice even when it is a different model object.
                    boolean isAdded = false;
                    for (PhotoModel model : checkPhotos) {
                        if (StringUtils.getNoneNullString(local.getImagePath()).equalsIgnoreCase(model.getImagePath())) {
                            isAdded = true;
                            // The loop stops right after the remove. Going on iterating a list
                            // that was just changed would throw ConcurrentModificationException.
                            if (!local.isChecked()) {
                                //不选中，按路径匹配的对象移除，移除后立即跳出循环
                                checkPhotos.remove(model);
                                updateChooseOkState();
                            }
                            //选中
                            break;
                        }
                    }
                    //新图片，还未添加到checkPhotos的，需要新图片，不应该再调用remove
                    if (local.isChecked() && !isAdded) {
                        checkPhotos.add(local);
                        updateChooseOkState();
                    }
                }
            });
        }

        btnBack = findViewById(R.id.btn_back_app);
        ViewUtil.enlargeClickRect(btnBack, 10, 10, 10, 10);
        tvPercent = findViewById(R.id.tv_percent_app);
        mViewPager = findViewById(R.id.vp_base_app);
        btnBack.setOnClickListener(this);
        mViewPager.addOnPageChangeListener(this); // 图片切换监听
        // Fades this activity in and plays no exit animation for the screen below.
        overridePendingTransition(R.anim.activity_alpha_action_in, 0);

        // The empty click listeners make both bars clickable, so taps on them are consumed there
        // and do not reach the pager behind.
        layoutTop.setOnClickListener(view -> {
        });

        localPreOption.setOnClickListener(view -> {
        });
    }

    /**
     * Syncs the confirm button and the count badge with checkPhotos. An empty list disables the
     * button and hides the badge.
     */
    protected void updateChooseOkState() {
        if (ListUtil.isEmpty(checkPhotos)) {
            pre_choose_ok.setEnabled(false);
            choose_ok_layout.setEnabled(false);
            pre_choose_count.setVisibility(View.GONE);
        } else {
            pre_choose_ok.setEnabled(true);
            choose_ok_layout.setEnabled(true);
            pre_choose_count.setVisibility(View.VISIBLE);
            pre_choose_count.setText(checkPhotos.size() + "");
            int primaryColor = ThemeUtils.sPrimaryColor;
            RelativeLayout.LayoutParams countLayoutParams = (RelativeLayout.LayoutParams) pre_choose_count.getLayoutParams();
            Drawable drawable;
            // One digit fits a fixed 20dp oval. For example, 9 selections show a round badge,
            // while 10 switch to a wrap-content width with 7dp side padding on a rounded rectangle
            // so both digits fit.
            if (checkPhotos.size() <= 9) {
                countLayoutParams.width = DensityUtils.dip2px(20);
                countLayoutParams.height = DensityUtils.dip2px(20);
                pre_choose_count.setPadding(0, 0, 0, 0);
                drawable = DrawableUtil.getDrawableByResCorStr(this, R.drawable.bg_mark_oval, primaryColor);
            } else {
                countLayoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                countLayoutParams.height = DensityUtils.dip2px(20);
                pre_choose_count.setPadding(DensityUtils.dip2px(7), 0, DensityUtils.dip2px(7), 0);
                drawable = DrawableUtil.getDrawableByResCorStr(this, R.drawable.bg_mark_rectange, primaryColor);
            }
            pre_choose_count.setLayoutParams(countLayoutParams);
            ViewUtil.setBackground(pre_choose_count, drawable);
        }
    }

    /**
     * Uses the current values of loadPhotos and current, so both must be set first.
     */
    protected void bindData() {
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(current);
    }

    public ViewPagerFixed getViewPager() {
        return mViewPager;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back_app) {
            finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stores the new position before redrawing, because updateViewByMode and the check button
        // both read current.
        this.current = position;
        updateViewByMode();
    }

    /**
     * The counter is 1-based. For example, current 2 with 5 photos shows "3/5".
     */
    protected void updateViewByMode() {
        tvPercent.setText((current + 1) + "/" + loadPhotos.size());
        if (previewMode == PreviewMode.PLUGIN.value()) {
            return;
        }
        if (ListUtil.isNotOutOfBounds(loadPhotos, current)) {
            PhotoModel local = loadPhotos.get(current);
            // update right layout layout
            local.setChecked(false);
            for (PhotoModel model : checkPhotos) {
                if (StringUtils.getNoneNullString(local.getImagePath()).equalsIgnoreCase(model.getImagePath())) {
                    local.setChecked(true);
                    break;
                }
            }

            if (local.isChecked()) {
                rightBtn.setBackground(ThemeUtils.getInstance().getSvgDrawable(R.drawable.ic_svg_right_checked));
            } else {
                rightBtn.setBackground(ThemeUtils.getInstance().getSvgDrawable(R.drawable.ic_svg_right_uncheck));
            }

            // The original-size option is hidden for videos. For images, the label shows the file
            // size only when the file exists and is longer than 0 bytes, otherwise it is blank.
            if (local.getType() == AlbumModel.Type.VIDEO.value()) {
                original.setVisibility(View.GONE);
            } else {
                original.setVisibility(View.VISIBLE);
                String path = StringUtils.getNoneNullString(local.getImagePath());
                if (FileUtil.isFileExists(path)) {
                    long localSize = new File(path).length();
                    if (localSize > 0) {
                        originalLabel.setText(getString(R.string.preview_original) + "(" + FileUtil.FormatFileSize(localSize) + ")");
                    } else {
                        originalLabel.setText("");
                    }
                } else {
                    originalLabel.setText("");
                }
            }
        }
    }

    /**
     * Sets the flag without animating, so the next changeTopBottomLayout call chooses its
     * animation pair from this value.
     */
    public void setUp(boolean isUp) {
        this.isUp = isUp;
    }

    public boolean isUp() {
        return this.isUp;
    }

    /**
     * Each call plays one pair of animations and flips isUp, so calls alternate between the two
     * positions. setFillAfter(true) keeps the bars where the animation ends. The bottom bar is
     * animated only outside PLUGIN mode, where it is hidden anyway.
     */
    public void changeTopBottomLayout() {
        if (!isUp) {
            new AnimationUtil(getApplicationContext(), R.anim.translate_up).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(layoutTop);
            if (previewMode != PreviewMode.PLUGIN.value()) {
                new AnimationUtil(getApplicationContext(), R.anim.translate_down).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(localPreOption);
            }
            isUp = true;
        } else {
            new AnimationUtil(getApplicationContext(), R.anim.translate_down_current).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(layoutTop);
            if (previewMode != PreviewMode.PLUGIN.value()) {
                new AnimationUtil(getApplicationContext(), R.anim.translate_up_current).setInterpolator(new LinearInterpolator()).setFillAfter(true).startAnimation(localPreOption);
            }
            isUp = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the fill-after animations still held by the two bars.
        layoutTop.clearAnimation();
        localPreOption.clearAnimation();
    }

    /**
     * Records the view the pager reports as its primary page in currentView.
     */
    private abstract class MyPagerAdapter extends PagerAdapter {
        public View currentView;

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            currentView = (View) object;
        }
    }

    private MyPagerAdapter mPagerAdapter = new MyPagerAdapter() {
        @Override
        public int getCount() {
            // Guards against a null list, so the pager shows zero pages.
            return loadPhotos == null ? 0 : loadPhotos.size();
        }

        // Videos get a VideoPreview that receives the position and the autoPlayVideo flag. Images
        // get a PhotoPreview, where a tap on or outside the photo toggles the bars. Both kinds are
        // added to the container before they are returned and share the id preview_item.
        @Override
        public View instantiateItem(final ViewGroup container, int position) {
            PhotoModel photo = loadPhotos.get(position);
            View view;
            if (photo.getType() == AlbumModel.Type.VIDEO.value()) {
                VideoPreview preview = new VideoPreview(BasePhotoPreviewActivity.this, position, photo, autoPlayVideo);
                view = preview;
                container.addView(preview);
                preview.setId(R.id.preview_item);
            } else {
                PhotoPreview photoView = new PhotoPreview(getBaseContext());
                view = photoView;
                photoView.setMapRemoteToLocal(mapRemoteToLocal);
                container.addView(photoView);
                photoView.loadImage(photo);
                photoView.setId(R.id.preview_item);

                // 点击事件
                photoView.setOnPhotoTapListener((v, x, y) -> changeTopBottomLayout());
                photoView.setOnOutsidePhotoTapListener(v -> changeTopBottomLayout());
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes exactly the view that instantiateItem returned.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object is the page view itself, so identity is the right match.
            return view == object;
        }
    };
}
