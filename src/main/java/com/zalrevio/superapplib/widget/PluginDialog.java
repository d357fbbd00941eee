/*
 * Shows a dialog whose content is any layout resource and lets the caller wire up its views. Set
 * the listener before calling show. show closes any dialog already showing, sets the layout on the
 * new dialog, then hands the dialog to the listener so it can find and bind views.
 */
package com.zalrevio.superapplib.widget;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.zalrevio.superapplib.R;

public class PluginDialog {

    private AlertDialog dialog;
    private BindViewListener bindViewListener;

    public void show(Activity context, int layoutId) {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        // A previous dialog is closed even when the new one is not shown because the activity is
        // finishing.
        if (context == null || context.isFinishing())
            return;
        dialog = new AlertDialog.Builder(context, R.style.YzsDialogStyleModal).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(layoutId);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // The listener runs after setContentView, so findViewById on the dialog can reach the
        // layout's views.
        if (bindViewListener != null) {
            bindViewListener.onBindView(dialog);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void setBindViewListener(BindViewListener bindViewListener) {
        this.bindViewListener = bindViewListener;
    }

    public interface BindViewListener {
        void onBindView(AlertDialog dialog);
    }
}
