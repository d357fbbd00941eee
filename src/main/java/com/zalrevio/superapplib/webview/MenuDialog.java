/*
 * Builds a bottom-sheet dialog once in its constructor. It has one row of share entries taken from
 * ShareItem.getItems(), in that map's iteration order, and a row of four fixed menu entries.
 * Clicks go to a single OnItemClickListener that is read at click time, so it may be set after
 * construction; with no listener, a click only dismisses the dialog. setShareEnable hides the
 * share row, and setTitle writes to the layout's own title view.
 */
package com.zalrevio.superapplib.webview;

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

import com.zalrevio.superapplib.R;

import java.util.Map;

/**
 * Bottom sheet of WebViewActivity: one share entry per ShareItem.getItems() entry, then the copy link, font size,
 * feedback and refresh entries. Every entry notifies the listener and then dismisses the dialog.
 */
class MenuDialog extends Dialog {

    public interface OnItemClickListener {
        void onShareItemClick(int type);

        /**
         * 0 copy link, 1 font size, 2 feedback, 3 refresh.
         */
        void onMenuItemClick(int type);
    }

    private TextView tvTitle;
    private LinearLayout shareContainer;
    private LinearLayout menuContainer;
    /**
     * Null until setOnItemClickListener is called; addItem checks it before running any click
     * action.
     */
    private OnItemClickListener onItemClickListener;

    public MenuDialog(Context context) {
        super(context, R.style.YZS_MenuDialog);
        setContentView(R.layout.yzs_layout_web_menu_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.YZS_MenuDialog_Anim);
        }
        tvTitle = findViewById(R.id.title);
        shareContainer = findViewById(R.id.share_container);
        menuContainer = findViewById(R.id.menu_container);
        findViewById(R.id.btn_close).setOnClickListener(v -> dismiss());

        for (Map.Entry<Integer, ShareItem> entry : ShareItem.getItems().entrySet()) {
            // Copied into a final local so each lambda keeps its own entry's key.
            final int type = entry.getKey();
            addItem(shareContainer, entry.getValue().getResId(), entry.getValue().getStringId(), () -> onItemClickListener.onShareItemClick(type));
        }
        addItem(menuContainer, R.drawable.yzs_icon_share_copy, R.string.super_appkit_copy_link, () -> onItemClickListener.onMenuItemClick(0));
        addItem(menuContainer, R.drawable.yzs_icon_share_font_size, R.string.super_appkit_adjust_font, () -> onItemClickListener.onMenuItemClick(1));
        addItem(menuContainer, R.drawable.yzs_icon_share_feedback, R.string.super_appkit_commit_feedback, () -> onItemClickListener.onMenuItemClick(2));
        addItem(menuContainer, R.drawable.yzs_icon_share_refresh, R.string.super_appkit_refresh, () -> onItemClickListener.onMenuItemClick(3));
    }

    private void addItem(LinearLayout parent, int resId, int stringId, Runnable onClick) {
        // Inflating with attachToRoot false applies the parent's layout params without adding the
        // view; addView attaches it at the end.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.yzs_layout_web_menu_dialog_item, parent, false);
        ((ImageView) view.findViewById(R.id.iv)).setImageResource(resId);
        ((TextView) view.findViewById(R.id.tv)).setText(stringId);
        // Dismissal follows the callback and runs whether or not a listener is set.
        view.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                onClick.run();
            }
            dismiss();
        });
        parent.addView(view);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overridden so the title goes to the layout's title view rather than to the window title.
        tvTitle.setText(title);
    }

    /**
     * The share row shows only when sharing is enabled and at least one share handler is installed.
     */
    public void setShareEnable(boolean shareEnable) {
        // The child count is fixed once the constructor finishes, so an empty ShareItem.getItems()
        // map keeps the row hidden on every call.
        shareContainer.setVisibility(shareEnable && shareContainer.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
