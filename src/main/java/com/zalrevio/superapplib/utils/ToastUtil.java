/*
 * Shows a short toast from either a string resource or literal text; each overload builds it with
 * LENGTH_SHORT and shows it at once.
 */
package com.zalrevio.superapplib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    private ToastUtil() {
    }

    public static void showToastDefault(Context context, int stringRes) {
        Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
    }

    public static void showToastDefault(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
