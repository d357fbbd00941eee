/*
 * Builds a bottom-anchored, full-width dialog that lists one entry per available share type plus
 * fixed copy and refresh entries, and reports taps to one optional listener. The constructor
 * styles the window, then looks up views, wires the close button and fills both rows, in that
 * order because the later steps use the fields the first one sets. Each entry notifies the
 * listener if one is set and then dismisses the dialog, so the listener can be attached after
 * construction.
 */
package com.zalrevio.container;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;

class MenuDialog extends Dialog{

    /**
     * Callbacks for taps; onShareItemClick receives the map key from ShareItem, for example 2 for
     * the pyq entry.
     */
    public interface OnItemClickListener{
        void onShareItemClick(int type);
        void onCopyItemClick();
        void onRefreshItemClick();
    }

    private LinearLayout shareContainer;
    private LinearLayout menuContainer;
    private TextView btnClose;
    private MenuDialog.OnItemClickListener onItemClickListener;

    public MenuDialog(Context context) {
        super(context, R.style.container_menu_dialog_style);
        setContentView(R.layout.layout_container_menu_dialog);
        // Gravity, width and animation are applied only when a window exists; the layout call
        // spans the screen width while the height follows the content.
        if (getWindow() != null) {
            Window window = getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.container_menu_dialog_style_anim);
        }

        initView();
        initListener();
        setData();
    }

    private void initView(){
        shareContainer = findViewById(R.id.share_container);
        menuContainer = findViewById(R.id.menu_container);
        btnClose = findViewById(R.id.btn_close);
    }

    private void initListener(){
        btnClose.setOnClickListener(v->{
            dismiss();
        });
    }

    private void setData(){
        // Iterates in the map's insertion order, so entries appear in the order ShareItem added
        // them; type is copied into a final local so each click handler reports its own key.
        for(Map.Entry<Integer, ShareItem> entry: ShareItem.getItems().entrySet()) {
            final int type = entry.getKey();
            ShareItem item = entry.getValue();
            View shareView = generateItem(getContext(), item.getResId(), item.getText());
            shareContainer.addView(shareView);
            shareView.setOnClickListener(v->{
                if(onItemClickListener != null){
                    onItemClickListener.onShareItemClick(type);
                }
                dismiss();
            });
        }

        // 复制链接
        View copyView = generateItem(getContext(), R.drawable.container_icon_menu_copylink, "复制");
        menuContainer.addView(copyView);
        copyView.setOnClickListener(v->{
            if(onItemClickListener != null){
                onItemClickListener.onCopyItemClick();
            }
            dismiss();
        });

        // 刷新
        View refreshView = generateItem(getContext(), R.drawable.container_icon_menu_refresh, "刷新");
        menuContainer.addView(refreshView);
        refreshView.setOnClickListener(v->{
            if(onItemClickListener != null){
                onItemClickListener.onRefreshItemClick();
            }
            dismiss();
        });
    }

    private View generateItem(Context context, int resId, CharSequence text){
        // Inflating with a null parent drops the item root's own layout params, so addView gives
        // it the container's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_container_menu_dialog_item, null);
        ImageView iv = view.findViewById(R.id.iv);
        TextView tv = view.findViewById(R.id.tv);
        iv.setImageResource(resId);
        tv.setText(text);
        return view;
    }

    public void setOnItemClickListener(MenuDialog.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
