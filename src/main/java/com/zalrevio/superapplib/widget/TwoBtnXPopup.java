/*
 * Shows a centered XPopup dialog with a title, a content text and two buttons, whose look and
 * behavior come entirely from a caller-supplied Custom callback. setViewCustom has to be called
 * before the popup is created, because onCreate reads the callback once: it first hands over
 * popupInfo and then the four views.
 */
package com.zalrevio.superapplib.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.utils.DensityUtils;

public class TwoBtnXPopup extends CenterPopupView {
    private Custom viewCustom;

    public void setViewCustom(Custom viewCustom) {
        this.viewCustom = viewCustom;
    }

    public TwoBtnXPopup(Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.view_two_btn_xpopup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
    }

    private void initView() {
        TextView title = findViewById(R.id.title);
        TextView content = findViewById(R.id.content);
        Button leftBtn = findViewById(R.id.leftBtn);
        Button rightBtn = findViewById(R.id.rightBtn);
        // With no callback, the layout's own texts and buttons are shown unchanged.
        if (viewCustom != null) {
            viewCustom.onPopupInfo(popupInfo);
            viewCustom.onView(title, content, leftBtn, rightBtn);
        }
    }

    @Override
    protected int getPopupWidth() {
        // The width is fixed at 280 dp, converted to pixels for the current screen density.
        return DensityUtils.dip2px(280.0F);
    }

    public interface Custom {
        void onView(TextView title, TextView content, Button leftBtn, Button rightBtn);

        void onPopupInfo(PopupInfo popupInfo);

    }
}
