/*
 * Hides or shows the soft keyboard through InputMethodManager. The Activity variants act only
 * while the activity is not finishing and has a focused view, and use that view's window token.
 * The list variant hides the keyboard for each supplied view's window. Exceptions from the hide
 * and show calls are caught and don't reach the caller.
 */
package com.zalrevio.superapplib.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class SoftKeyboardUtil {
    private final static String TAG = "SoftKeyboardUtil";

    /**
     * 隐藏键盘
     *
     * @param activity: activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // A finishing activity, or one with no focused view, has no input window to act on, so
        // nothing is done.
        if (activity != null && !activity.isFinishing()) {
            View focusView = activity.getCurrentFocus();
            if (focusView == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm != null) {
                try {
                    // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
                    imm.hideSoftInputFromWindow(focusView.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void hideSoftKeyboard(Context context, List<View>  contentViews){
        if(contentViews==null || context == null){
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm == null) {
            return;
        }
        // Each view is tried on its own: a failure for one, including a null element, is ignored
        // and the loop goes on.
        for(View contentView:contentViews){
            try {
                imm.hideSoftInputFromWindow(contentView.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {

            }
        }

    }

    /**
     * 弹出键盘
     *
     * @param activity
     */
    public static void showSoftInput(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            View curFocus = activity.getCurrentFocus();
            if (null == curFocus) {
                return;
            }
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            if (null == inputManager) {
                return;
            }
            try {
                // Flag 0 is a plain request without SHOW_IMPLICIT or SHOW_FORCED, and it targets
                // the view that currently has focus.
                inputManager.showSoftInput(curFocus, 0);
            } catch (Exception e) {
            }
        }
    }
}
