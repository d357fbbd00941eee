/*
 * Shows a dialog that stays open on outside taps, holding a swipeable pager of image, title and
 * text pages with one or two buttons below. showModal builds the dialog on the activity.
 * initContent then fills the pager and draws one indicator dot per page, and initBtn picks the
 * single or paired button group from the label count. A tap closes the dialog first and then
 * reports the tapped index to the callback as a JSON object with code, message and
 * data.buttonIndex. The dots array is filled by initDot and recolored by the page listener on each
 * page change.
 */
package com.zalrevio.superapplib.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.siyamed.shapeimageview.mask.PorterShapeImageView;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.utils.DensityUtils;
import com.zalrevio.superapplib.utils.ListUtil;
import com.zalrevio.superapplib.utils.MyAppUtil;
import com.zalrevio.superapplib.utils.StringUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模态弹窗
 */
public class Modal {

    private List<Entity> modals; //弹窗内容集合
    /**
     * initBtn needs at least one label, and two unless exactly one is given.
     */
    private List<String> btnLabels; // 按钮文字集合，1个为单按钮弹窗，否则为双按钮弹窗
    private Activity context;
    private AlertDialog dialog;
    private ClickCallback clickCallback; // 按钮点击回调
    private LayoutInflater inflater;
    /**
     * One dot per page, created only when there are two or more pages; it is null otherwise, which
     * the page listener checks before touching it.
     */
    private ImageView[] imageViews;

    public Modal(Activity context, List<Entity> modals, List<String> btnLabels, ClickCallback clickCallback) {
        this.context = context;
        this.modals = modals;
        this.btnLabels = btnLabels;
        this.clickCallback = clickCallback;
        // Used by the pager adapter to inflate each page.
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns false without showing anything when the activity is gone or finishing; otherwise it
     * closes any dialog already showing, builds a new one and returns true.
     */
    public boolean showModal() {
        if (context == null || context.isFinishing())
            return false;
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        dialog = new AlertDialog.Builder(context, R.style.YzsDialogStyleModal).create();
        // The content view is set on the window after show(), and the init methods look up views
        // through the dialog, so they must run after setContentView.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);//点击外部，不可关闭
        Window window = dialog.getWindow();
        window.setContentView(R.layout.yzs_view_modal);
        // Clearing this flag lets views in the dialog take soft keyboard input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //初始化内容
        initContent(dialog);
        //初始化按钮
        initBtn(dialog);
        return true;
    }

    /**
     * 初始化
     */
    private void initContent(AlertDialog dialog) {
        WrapContentHeightViewPager mPager = dialog.findViewById(R.id.pager);
        mPager.setAdapter(new MyPagerAdapter());
        initDot(dialog);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the dot at the selected page gets the focus drawable, and the rest get the
                // blur one; with one page or none there are no dots and nothing changes.
                if (imageViews != null) {
                    for (int i = 0; i < imageViews.length; i++) {
                        if (i == position) {
                            imageViews[i].setImageResource(R.drawable.bg_modal_dian_focus);
                        } else {
                            imageViews[i].setImageResource(R.drawable.bg_modal_dian_blur);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 初始化小圆点
     */
    private void initDot(AlertDialog dialog) {
        LinearLayout dotRoot = dialog.findViewById(R.id.dotRoot);
        // Clearing old dots and the array first stops a repeated showModal from stacking a second
        // set of dots.
        dotRoot.removeAllViews();
        imageViews = null;
        // A single page gets no dots, since there is nothing to swipe to.
        if (modals == null || modals.size() <= 1 || context == null || context.isFinishing())
            return;
        imageViews = new ImageView[modals.size()];
        // Each dot is 8dp square with 5dp on each side, so neighbouring dots sit 10dp apart; all
        // dots share this one params object.
        LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(DensityUtils.dip2px(8), DensityUtils.dip2px(8));
        itemLp.rightMargin = DensityUtils.dip2px(5);
        itemLp.leftMargin = DensityUtils.dip2px(5);
        for (int i = 0; i < modals.size(); i++) {
            ImageView view = new ImageView(context);
            view.setLayoutParams(itemLp);
            imageViews[i] = view;
            // The first dot starts focused to match the pager's initial page 0.
            if (i == 0) {
                imageViews[i].setImageResource(R.drawable.bg_modal_dian_focus);
            } else {
                imageViews[i].setImageResource(R.drawable.bg_modal_dian_blur);
            }
            dotRoot.addView(imageViews[i]);
        }
    }

    /**
     * 初始化按钮
     */
    private void initBtn(AlertDialog dialog) {
        View oneBtnGroup = dialog.findViewById(R.id.one_btn_group);
        TextView singleBtn = dialog.findViewById(R.id.single_btn);

        View twoBtnGroup = dialog.findViewById(R.id.two_btn_group);
        TextView leftBtn = dialog.findViewById(R.id.left_btn);
        TextView rightBtn = dialog.findViewById(R.id.right_btn);
        // Exactly one label shows the single button; any other count shows the pair, using labels
        // 0 and 1 and ignoring any beyond.
        if (btnLabels.size() == 1) {
            String text = btnLabels.get(0);
            oneBtnGroup.setVisibility(View.VISIBLE);
            twoBtnGroup.setVisibility(View.GONE);
            singleBtn.setText(text);
            // Dismissing before click() means the dialog is already closed when the callback runs.
            singleBtn.setOnClickListener(v -> {
                dismiss();
                click(0);
            });
        } else {
            oneBtnGroup.setVisibility(View.GONE);
            twoBtnGroup.setVisibility(View.VISIBLE);
            leftBtn.setText(btnLabels.get(0));
            leftBtn.setOnClickListener(v -> {
                dismiss();
                click(0);
            });
            rightBtn.setText(btnLabels.get(1));
            rightBtn.setOnClickListener(v -> {
                dismiss();
                click(1);
            });
        }
    }

    /**
     * 点击事件回调
     */
    private void click(int btnIdx) {
        // Example: tapping the right button calls click(1), and the callback gets len 2 and
        // {"code":0,"message":"","data":{"buttonIndex":1}}.
        try {
            JSONObject result = new JSONObject();
            result.put("code", 0);
            result.put("message", "");
            JSONObject data = new JSONObject();
            data.put("buttonIndex", btnIdx);
            result.put("data", data);
            if (clickCallback != null) {
                clickCallback.click(btnLabels.size(), result);
            }
        } catch (JSONException e) {
            // If building the JSON fails, the trace is printed and the callback is not called.
            e.printStackTrace();
        }
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null or empty list gives a pager with no pages.
            return !ListUtil.isEmpty(modals) ? modals.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View bgImg = inflater.inflate(R.layout.bg_modal_image, container, false);

            // Blank defaults cover a position outside the list or a null entry, so each page still
            // sets both text views.
            String image = "", title = "", content = "";
            if (ListUtil.isNotOutOfBounds(modals, position)) {
                Entity e = modals.get(position);
                if (e != null) {
                    image = StringUtils.getNoneNullString(e.image);
                    title = StringUtils.getNoneNullString(e.title);
                    content = StringUtils.getNoneNullString(e.content);
                }
            }
            PorterShapeImageView imageView = bgImg.findViewById(R.id.image);
            if (imageView != null) {
                try {
                    // The same placeholder serves while loading and on error; an OutOfMemoryError
                    // during the load is swallowed so the page still gets its text.
                    displayImageView(R.drawable.img_placeholder_top_radius, R.drawable.img_placeholder_top_radius, imageView, image, false);
                } catch (OutOfMemoryError ignored) {
                }
            }
            ((TextView) bgImg.findViewById(R.id.title)).setText(title);
            ((TextView) bgImg.findViewById(R.id.content)).setText(content);

            // The page view itself is returned as the key, which isViewFromObject matches by
            // identity.
            container.addView(bgImg);
            return bgImg;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * 点击回调
     */
    public interface ClickCallback {
        /**
         * len is the number of button labels, so the receiver can tell a single-button modal from
         * a two-button one.
         */
        void click(int len, JSONObject result);
    }

    /**
     * 弹窗内容
     */
    public static class Entity {
        public String image;    //图片地址
        public String title;    //标题内容
        public String content;  //正文内容
    }

    private void displayImageView(int defaultResource, int errorResource, ImageView iconIv, String imgUrl, boolean isCircleImage) {
        // Forwards to MyAppUtil.displayImageView with a fixed 0.0f as the extra argument.
        MyAppUtil.displayImageView(defaultResource, errorResource, iconIv, imgUrl, 0.0f, isCircleImage);
    }

}
