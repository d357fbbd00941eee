/*
 * Reads this app's version and manifest meta-data through PackageManager and combines them into a
 * display build string. Also loads images into ImageViews with Glide and registers notification
 * channels. Every package lookup goes through getPackageName. The version and meta-data readers
 * swallow lookup failures and return an empty string, -1, 0 or false instead.
 */
package com.zalrevio.superapplib.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class MyAppUtil {

    private static final String TAG = "MyAppUtil";

    /**
     * If the installed version code cannot be read it is -1, so any buildNo of 0 or more counts as
     * new.
     */
    public static boolean isNew(int buildNo, Context context) {
        int oldBuildNo = getVersionCode(context);
        return buildNo > oldBuildNo;
    }

    public static String getVersionName(Context context) {
        String versionName = "";
        if (context != null) {
            try {
                String pkName = getPackageName(context);
                versionName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        int versionCode = -1;
        if (context != null) {
            try {
                String pkName = getPackageName(context);
                versionCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static String getPackageName(Context context) {
        String pkgName = "";
        if (context != null) {
            pkgName = context.getPackageName();
        }
        return StringUtils.getNoneNullString(pkgName);
    }

    /**
     * GET_META_DATA is required for the manifest meta-data bundle to be filled in. Returns null
     * when the context is null or the lookup fails.
     */
    private static ApplicationInfo getApplicationInfo(Context context) {
        ApplicationInfo appInfo = null;
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                int flags = PackageManager.GET_META_DATA;
                String pkgName = getPackageName(context);
                appInfo = pm.getApplicationInfo(pkgName, flags);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return appInfo;
    }

    /**
     * defVal applies only when the key is absent; with no ApplicationInfo or no meta-data bundle
     * the result is 0 regardless of defVal.
     */
    public static int getMetaDataInt(Context context, String key, int defVal) {
        int result = 0;
        ApplicationInfo appInfo = getApplicationInfo(context);
        if (appInfo != null && appInfo.metaData != null) {
            result = appInfo.metaData.getInt(key, defVal);
        }
        return result;
    }

    /**
     * Same fallback rule as getMetaDataInt: the result is false, not defVal, when the info or
     * bundle is missing.
     */
    public static boolean getMetaDataBoolean(Context context, String key, boolean defVal) {
        boolean result = false;
        ApplicationInfo appInfo = getApplicationInfo(context);
        if (appInfo != null && appInfo.metaData != null) {
            result = appInfo.metaData.getBoolean(key, defVal);
        }
        return result;
    }

    public static int getSvnVersion(Context context) {
        int result = 0;
        if (context != null) {
            result = getMetaDataInt(context, "SVN_VERSION", 0);
        }
        return result;
    }

    /**
     * Version name "2.3", SVN_VERSION 1200 and version code 45 give "2.3(1200.45)"; with nothing
     * readable the result is "(0.-1)".
     */
    public static String getExactVersionName(Context context) {
        return getVersionName(context) + "(" + getBuildNo(context) + ")";
    }

    public static String getBuildNo(Context context) {
        return getSvnVersion(context) + "." + getVersionCode(context);
    }

    /**
     * Both public overloads only turn their placeholder and error images into RequestOptions and
     * share the private loader.
     */
    public static void displayImageView(int loadingRes, int errorRes, ImageView iv, String imageUrl,
                                        float radiusDp, boolean isCircleImage) {
        displayImageView(new RequestOptions().placeholder(loadingRes).error(errorRes), iv, imageUrl, radiusDp, isCircleImage);
    }

    public static void displayImageView(Drawable loadingDrawable, Drawable errorDrawable,
                                        ImageView iv, String imageUrl,
                                        float radiusDp, boolean isCircleImage) {
        displayImageView(new RequestOptions().placeholder(loadingDrawable).error(errorDrawable), iv, imageUrl, radiusDp, isCircleImage);
    }

    /**
     * Loads the image with Glide; a circle crop wins over rounded corners, and radius 0 keeps the corners square.
     */
    private static void displayImageView(RequestOptions options, ImageView iv, String imageUrl,
                                         float radiusDp, boolean isCircleImage) {
        // A null ImageView is ignored; radiusDp is converted from dp to pixels by
        // DensityUtils.dip2px before rounding.
        if (iv == null) {
            return;
        }
        if (isCircleImage) {
            options = options.circleCrop();
        } else if (radiusDp > 0) {
            options = options.transform(new RoundedCorners(DensityUtils.dip2px(radiusDp)));
        }
        Glide.with(iv).load(imageUrl).apply(options).into(iv);
    }

    /**
     * Always 1; the context is not read.
     */
    public static int getGuidePageVersion(Context context) {
        return 1;
    }

    public static void installApk(Context context, File file) {
    }

    /**
     * Does nothing below API 26, where channels do not exist. Android keeps a channel's importance
     * and sound once it is created, so calling again with the same id cannot change those
     * settings.
     */
    public static void createNotificationChannel(Context context, String channelId, String channelName, String channelDescription, Uri sound) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.setDescription(channelDescription);
            channel.setShowBadge(true);
            channel.setBypassDnd(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableLights(true);
            channel.enableVibration(true);
            // Without a sound argument, the channel keeps the system default notification sound.
            if (sound != null) {
                channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            }
            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (mNotifyMgr != null) {
                mNotifyMgr.createNotificationChannel(channel);
            }
        }
    }

}
