/*
 * Shows a two-button XPopup dialog asking the user to grant a permission, with the message taken
 * from tipResId. Cancel just closes the dialog, and the other button opens this app's system
 * settings page. When cancelable is false, both buttons end the process after acting, and tapping
 * outside or pressing back cannot close the dialog.
 */
package com.zalrevio.superapplib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.PopupInfo;
import com.zalrevio.superapplib.R;
import com.zalrevio.superapplib.widget.TwoBtnXPopup;

public class PermissionUtil {

    public static void showPermissionTip(Context context, int tipResId, boolean cancelable) {
        TwoBtnXPopup twoBtnXPopup = new TwoBtnXPopup(context);
        twoBtnXPopup.setViewCustom(new TwoBtnXPopup.Custom() {
            @Override
            public void onView(TextView titleTV, TextView contentTV, Button leftBtn, Button rightBtn) {
                if (titleTV != null) {
                    titleTV.setText(context.getString(R.string.p_permission_grant));
                }
                if (contentTV != null) {
                    contentTV.setText(context.getString(tipResId));
                }
                if (leftBtn != null) {
                    leftBtn.setText(context.getString(R.string.p_cancel));
                    // When the tip is not cancelable, declining ends the app, so the calling
                    // screen never continues without the permission.
                    leftBtn.setOnClickListener(v -> {
                        twoBtnXPopup.dismiss();
                        if (!cancelable) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });
                }
                if (rightBtn != null) {
                    rightBtn.setText(context.getString(R.string.p_to_setting));
                    rightBtn.setOnClickListener(v -> {
                        twoBtnXPopup.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // NEW_TASK lets the intent start from a non-Activity context; the
                        // "package" URI selects this app's details screen.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                        // The settings screen belongs to another app, so it stays open after this
                        // process is killed.
                        if (!cancelable) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    });
                }
            }

            @Override
            public void onPopupInfo(PopupInfo popupInfo) {
                if (popupInfo != null) {
                    popupInfo.isDismissOnTouchOutside = cancelable;
                    popupInfo.isDismissOnBackPressed = cancelable;
                }
            }
        });
        new XPopup.Builder(context).asCustom(twoBtnXPopup).show();
    }

}
