/*
 * Builds an app header bar by inflating one layout into this LinearLayout and caching its child
 * views in fields during construction, so every setter and getter afterwards acts on those cached
 * views. The left side holds a back image, a label, a circular image and another image. The right
 * side shows either a text button or an image in one shared slot, and whichever was set last wins.
 * A title is moved between a position beside the left area and a centered position by editing its
 * RelativeLayout rules. Centering posts a task that caps the title width once the side views have
 * been measured.
 */
package com.zalrevio.superapplib.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.utils.DensityUtils;
import com.zalrevio.superapplib.utils.ThemeUtils;
import com.zalrevio.superapplib.utils.ViewUtil;
import com.pkmmte.view.CircularImageView;

public class SoftHeadView extends LinearLayout {
    /**
     * Root of the inflated layout. Children are looked up under it, and setHeadBackground colors
     * it as a whole.
     */
    private View mHeadView;
    private LangTextView mTvTitle;
    private LangButton mRightTwo;
    private ImageView mBtnBack;
    private View mDividerView;
    private ClearEdit mSearchEt;
    private ImageView mIvRightTwo;
    private LinearLayout mRightTwoLayout;
    private RelativeLayout ralativelayoutHeader;
    private LinearLayout lyLeft;
    private LinearLayout lyRight;
    private LangTextView tvLeftTwo;
    private CircularImageView leftCircularImg;
    private ImageView tvLeftThree;
    private View statusBarView;

    /**
     * Only the XML-attribute constructor exists, and it finishes initView, so every field is set
     * before any public method can run.
     */
    public SoftHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public enum TitlePosition {
        LEFT, RIGHT, CENTER
    }

    public void initView(Context context) {
        // With a null parent, the layout params declared on the layout's root are not applied, so
        // addView gives the root this LinearLayout's default params.
        mHeadView = LayoutInflater.from(context).inflate(R.layout.layout_head, null);
        addView(mHeadView);
        ralativelayoutHeader = mHeadView.findViewById(R.id.ralativelayout_header);
        mTvTitle = mHeadView.findViewById(R.id.tv_title);
        mRightTwo = mHeadView.findViewById(R.id.im_right_two);
        // The right button starts in the theme's primary color; setRightTwoTextColor can change it
        // later.
        mRightTwo.setTextColor(ThemeUtils.sPrimaryColor);
        mIvRightTwo = mHeadView.findViewById(R.id.iv_right_two);
        mRightTwoLayout = mHeadView.findViewById(R.id.layout_right_two);
        lyLeft = mHeadView.findViewById(R.id.ly_left);
        lyRight = mHeadView.findViewById(R.id.ly_right);
        tvLeftTwo = mHeadView.findViewById(R.id.tv_left_two);
        leftCircularImg = mHeadView.findViewById(R.id.leftCircularImg);
        tvLeftThree = mHeadView.findViewById(R.id.tv_left_three);
        mBtnBack = lyLeft.findViewById(R.id.btn_back);
        mBtnBack.setImageDrawable(ThemeUtils.getInstance().getSvgDrawable(R.drawable.ic_svg_back_x, ThemeUtils.sTabLogoColor));
        // These two lookups search this whole view rather than only mHeadView. They still find
        // views in the inflated layout, because it is this view's child.
        mDividerView = findViewById(R.id.divider);
        mSearchEt = findViewById(R.id.et_search_ce);
        // Gives the inner EditText the fixed id et_search so other code can find it by that id.
        mSearchEt.getEditText().setId(R.id.et_search);
        ViewUtil.enlargeClickRect(mRightTwoLayout);
        statusBarView = mHeadView.findViewById(R.id.status_bar_view);

    }

    public View getStatusBarView() {
        return statusBarView;
    }

    public CircularImageView getLeftCircularImg() {
        return leftCircularImg;
    }

    public void setHeadViewColor(int color) {
        ralativelayoutHeader.setBackgroundColor(color);
    }

    public void setLeftLayoutVisibility(int visibility) {
        lyLeft.setVisibility(visibility);
    }

    public void setLeftLayoutBackground(Drawable background) {
        ViewUtil.setBackground(lyLeft, background);
    }

    public void setRightTwoLayoutBackground(Drawable background) {
        ViewUtil.setBackground(mRightTwoLayout, background);
    }

    public void setSearchEditVisibility(int searchEditVisibility) {
        mSearchEt.setVisibility(searchEditVisibility);
    }

    public void setLeftImage(Drawable image) {
        mBtnBack.setImageDrawable(image);
    }

    public void setLeftImgVisibility(int visibility) {
        mBtnBack.setVisibility(visibility);
    }

    public void setLeftImgLayoutParams(LinearLayout.LayoutParams layoutParams) {
        mBtnBack.setLayoutParams(layoutParams);
    }

    public LinearLayout.LayoutParams getLeftImgLayoutParams() {
        return (LinearLayout.LayoutParams) mBtnBack.getLayoutParams();
    }

    /**
     * The label is fetched twice by the same id, once inside the left layout and once from the
     * cached field, and both get the color.
     */
    public void setLeftLableColor(int color) {
        TextView leftLabel = lyLeft.findViewById(R.id.tv_left_two);
        leftLabel.setTextColor(color);
        tvLeftTwo.setTextColor(color);
    }

    public void setLeftLableText(int resId) {
        tvLeftTwo.setTextById(resId);
    }

    public void setLeftLableText(String text) {
        tvLeftTwo.setTextWithString(text);
    }

    public String getLeftLableText() {
        String text = "";
        // Any exception while reading the label leaves the result as the empty string.
        try {
            text = tvLeftTwo.getText().toString();
        } catch (Exception e) {
        }
        return text;
    }

    public void setLeftLableTextSize(float size) {
        tvLeftTwo.setTextSize(size);
    }

    public void setLeftLableLayoutParams(LinearLayout.LayoutParams layoutParams) {
        tvLeftTwo.setLayoutParams(layoutParams);
    }

    public void setDividerVisibility(int visibility) {
        mDividerView.setVisibility(visibility);
    }

    public void setLeftOnClickListener(OnClickListener clickListener) {
        lyLeft.setOnClickListener(clickListener);
    }

    /**
     * Takes a boxed Boolean, so passing null throws a NullPointerException on unboxing.
     */
    public void setLeftEnableClick(Boolean enable) {
        lyLeft.setClickable(enable);
        lyLeft.setEnabled(enable);
    }

    public void setLeftLabelVisibility(int visibility) {
        tvLeftTwo.setVisibility(visibility);
    }

    public void setLeftTwoOnClickListener(OnClickListener clickListener) {
        tvLeftTwo.setOnClickListener(clickListener);
    }


    /**
     * Showing an image hides the text button. setRightTwoContent does the reverse, so the two
     * never show together.
     */
    public void setRightTwoDrawable(int drawableId) {
        mIvRightTwo.setVisibility(VISIBLE);
        mRightTwo.setVisibility(GONE);
        mIvRightTwo.setImageResource(drawableId);
    }

    public void setRightTwoDrawable(Drawable drawable) {
        mIvRightTwo.setVisibility(VISIBLE);
        mRightTwo.setVisibility(GONE);
        mIvRightTwo.setImageDrawable(drawable);
    }

    public void setRightTwoLayoutParams(LinearLayout.LayoutParams params) {
        mRightTwo.setLayoutParams(params);
    }

    public void setRightTwoContent(int resId) {
        // Clears the button background so only the text shows in the right slot.
        mRightTwo.setBackgroundDrawable(null);
        mRightTwo.setTextById(resId);
        mRightTwo.setVisibility(View.VISIBLE);
        mIvRightTwo.setVisibility(View.GONE);
    }

    public void setRightTwoContent(String str) {
        mRightTwo.setBackgroundDrawable(null);
        mRightTwo.setTextWithString(str);
        mRightTwo.setVisibility(View.VISIBLE);
        mIvRightTwo.setVisibility(View.GONE);
    }

    public void setRightTwoTextColor(int color) {
        mRightTwo.setTextColor(color);
    }

    public void setRightTwoEnable(boolean enable) {
        mRightTwo.setEnabled(enable);
    }

    public void setRightTwoLayoutClickListener(OnClickListener clickListener) {
        // A non-clickable button does not consume the tap, so the event passes on to the right
        // layout and its listener.
        mRightTwo.setClickable(false);
        mRightTwoLayout.setOnClickListener(clickListener);
    }

    public Button getRightTwo() {
        return mRightTwo;
    }

    public LinearLayout getRightTwoLayout() {
        return mRightTwoLayout;
    }

    public void setRightTwoLayoutEnable(boolean enable) {
        mRightTwoLayout.setEnabled(enable);
    }


    public void setTitleSize(int size) {
        mTvTitle.setTextSize(size);
    }

    public void setTitleTypeface(Typeface tf) {
        mTvTitle.setTypeface(tf);
    }

    public void setTitleLayoutParams(RelativeLayout.LayoutParams params) {
        mTvTitle.setLayoutParams(params);
    }

    public RelativeLayout.LayoutParams getTitleLayoutParams() {
        return (RelativeLayout.LayoutParams) mTvTitle.getLayoutParams();
    }

    /**
     * Shorter overloads pass a margin of 0.
     */
    public void setTitle(TitlePosition position, int resId) {
        setTitle(position, 0, resId);
    }

    public void setTitle(TitlePosition position, String str) {
        setTitle(position, 0, str);
    }

    public void setTitle(TitlePosition position, int margin, int resId) {
        mTvTitle.setTextById(resId);
        setTitlePosition(position, margin);
    }

    public void setTitle(TitlePosition position, int margin, String str) {
        mTvTitle.setTextWithString(str);
        setTitlePosition(position, margin);
    }

    public String getTitle() {
        return mTvTitle.getText().toString();
    }

    public TextView getTitleView() {
        return mTvTitle;
    }

    /**
     * Only LEFT and CENTER change the layout; RIGHT leaves the title where it is. The margin is
     * only written for LEFT, so CENTER keeps whatever leftMargin an earlier LEFT call set.
     */
    private void setTitlePosition(TitlePosition position, int margin) {
        if (position == TitlePosition.LEFT) {
            RelativeLayout.LayoutParams params = getTitleLayoutParams();
            params.leftMargin = margin;
            // Centering and anchoring conflict, so each branch first drops the other position's
            // rule. Switching back and forth then keeps only one of them.
            removeRule(params, RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.RIGHT_OF, R.id.ly_left);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mTvTitle.setLayoutParams(params);
        } else if (position == TitlePosition.CENTER) {
            RelativeLayout.LayoutParams params = getTitleLayoutParams();
            removeRule(params, RelativeLayout.RIGHT_OF);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            mTvTitle.setLayoutParams(params);
            // Keep the centered title clear of the side views once they are measured
            mHeadView.post(new Runnable() {
                @Override
                public void run() {
                    // The wider side is doubled because a centered title needs that clearance on
                    // both edges. Example: left layout 100 px plus two GONE images (0 each), right
                    // layout 60 px, gives max(100, 60) * 2 = 200. With a 1080 px portrait width
                    // the title is capped at 880 px.
                    int w = Math.max(calViewPlaceW(lyLeft) + calViewPlaceW(leftCircularImg) + calViewPlaceW(tvLeftThree), calViewPlaceW(lyRight)) * 2;
                    int screenWidth = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? DensityUtils.screenWidth : DensityUtils.screenHeight;
                    mTvTitle.setMaxWidth(screenWidth - w);
                }
            });
        }
    }

    /**
     * Returns 0 for a null or GONE view, but an INVISIBLE view still counts. Margins are added
     * only when the params are RelativeLayout params. For example, width 100 with margins 8 and 8
     * gives 116. getWidth is 0 before layout, which is why the caller runs inside a post.
     */
    private int calViewPlaceW(View view) {
        int width = 0;
        if (view == null || view.getVisibility() == View.GONE) return 0;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) layoutParams;
            width += rl.leftMargin + rl.rightMargin;
        }
        width += view.getWidth();
        return width;
    }

    private void removeRule(RelativeLayout.LayoutParams params, int rule) {
        params.removeRule(rule);
    }

    public void setTitleColor(int color) {
        mTvTitle.setTextColor(color);
    }


    public void setTitleVisibility(int visibility) {
        mTvTitle.setVisibility(visibility);
    }


    /**
     * Colors the whole inflated root. setHeadViewColor colors only the ralativelayout_header
     * child, which is drawn on top of the root's background.
     */
    public void setHeadBackground(int color) {
        mHeadView.setBackgroundColor(color);
    }

    public void setHeadBackgroundResource(int resId) {
        mHeadView.setBackgroundResource(resId);
    }

    public ClearEdit getClearEdit() {
        return mSearchEt;
    }

    public void setLeftThreeVisibility(int visibility) {
        tvLeftThree.setVisibility(visibility);
    }

    public ImageView getLeftThree() {
        return tvLeftThree;
    }

    public LinearLayout getLeftLayout() {
        return lyLeft;
    }

    public void setLeftThreeClick(OnClickListener clickListener) {
        tvLeftThree.setOnClickListener(clickListener);
    }


}
