/*
 * Copies text to the clipboard through the application context. Enlarges a view's touch target by
 * installing a TouchDelegate on its parent once layout has run.
 */
package com.zalrevio.superapplib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;

import com.zalrevio.core.APPContext;

/**
 * View helpers.
 */
public class ViewUtil {

    private static final int DEFAULT_ENLARGE_DP = 10;

    private ViewUtil() {
    }

    /** Puts text on the clipboard. */
    public static void setClipText(String text) {
        ClipboardManager clipboard = (ClipboardManager) APPContext.get().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void enlargeClickRect(View view) {
        enlargeClickRect(view, DEFAULT_ENLARGE_DP, DEFAULT_ENLARGE_DP, DEFAULT_ENLARGE_DP, DEFAULT_ENLARGE_DP);
    }

    /** Widens view's touch area by the given dp on each side, through its parent's TouchDelegate. */
    public static void enlargeClickRect(final View view, final int left, final int top, final int right, final int bottom) {
        final View parent = (View) view.getParent();
        // A view that is not yet attached has no parent, and then nothing is enlarged.
        if (parent == null) {
            return;
        }
        // Posting waits for the parent's pending layout, so getHitRect reads the view's bounds
        // after layout.
        parent.post(() -> {
            float density = view.getResources().getDisplayMetrics().density;
            Rect rect = new Rect();
            view.getHitRect(rect);
            // Converts dp to pixels: 10 dp at density 3 widens each side by 30 px.
            rect.left -= (int) (left * density);
            rect.top -= (int) (top * density);
            rect.right += (int) (right * density);
            rect.bottom += (int) (bottom * density);
            // A parent holds one TouchDelegate, so enlarging a second child of the same parent
            // replaces the first.
            parent.setTouchDelegate(new TouchDelegate(rect, view));
        });
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
