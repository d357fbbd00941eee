/*
 * Shows a bottom-anchored dialog with a seek bar whose positions 0 to 4 index LEVELS, and passes
 * the chosen zoom value to the registered listener on every progress change. The dialog is built
 * once in the constructor; showPanel only shows it, and the close button dismisses it.
 */
package com.zalrevio.superapplib.webview;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.zalrevio.superapplib.R;

/**
 * Bottom panel with a five-step font size slider; each step reports a text zoom percentage.
 */
class ChangeFontPanel {

    public interface OnLevelChangeListener {
        void onLevelChange(int level);
    }

    /**
     * Text zoom per slider step; step 1 is the standard size.
     */
    private static final int[] LEVELS = {85, 100, 115, 130, 145};

    private final Dialog dialog;
    private OnLevelChangeListener levelChangeListener;

    public ChangeFontPanel(Activity activity) {
        dialog = new Dialog(activity, R.style.YZS_MenuDialog);
        dialog.setContentView(R.layout.yzs_view_change_font_panel);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.YZS_MenuDialog_Anim);
        }
        SeekBar levelBtn = dialog.findViewById(R.id.levelBtn);
        // A max of 4 keeps progress a valid index into LEVELS.
        levelBtn.setMax(LEVELS.length - 1);
        // Set before any listener exists, so the starting value of 100 is not reported.
        levelBtn.setProgress(1);
        levelBtn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (levelChangeListener != null) {
                    // fromUser is ignored, so programmatic changes are reported too; progress 3
                    // reports 130.
                    levelChangeListener.onLevelChange(LEVELS[progress]);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialog.findViewById(R.id.btn_close).setOnClickListener(v -> dialog.dismiss());
    }

    public void showPanel() {
        dialog.show();
    }

    /**
     * The listener is read on each change, so it can be set after construction.
     */
    public void setLevelChangelistener(OnLevelChangeListener listener) {
        levelChangeListener = listener;
    }
}
