/*
 * Sends share requests to the handler classes that ShareItem found at load time, calling them only
 * through reflection so this code has no compile-time dependency on them. One shared instance
 * builds one handler object per class on first use from the Activity it is given. It keeps that
 * object across calls and looks up each method by name and parameter types on every call.
 * onActivityResult forwards results to whichever handlers exist, and destroy drops them so later
 * calls build new ones. Reflection failures and exceptions thrown by a handler reach the caller,
 * the latter wrapped in InvocationTargetException.
 */
package com.zalrevio.superapplib.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;

class ShareInvoke {

    /**
     * Each handler is created once by whichever share method runs first and is reused afterwards,
     * even when a later call passes a different Activity.
     */
    private volatile Object weixinShareHandler;

    private volatile Object weiboShareHandler;

    private volatile Object qqShareHandler;

    private static volatile ShareInvoke sInstance;

    private ShareInvoke() {}

    /**
     * Double-checked locking. The volatile field lets the unlocked first check see a fully built
     * instance. The second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static ShareInvoke getInstance() {
        if(sInstance == null) {
            synchronized (ShareInvoke.class) {
                if(sInstance == null) {
                    sInstance = new ShareInvoke();
                }
            }
        }
        return sInstance;
    }

    /**
     * Only clears references. After this, the next share call constructs a fresh handler from the
     * Activity it receives, and onActivityResult skips the cleared handlers.
     */
    public void destroy() {
        weixinShareHandler = null;
        weiboShareHandler = null;
        qqShareHandler = null;
    }

    /**
     * 微信分享
     * @param isMoments 是否是朋友圈
     * @param title 标题
     * @param url 分享地址
     * @param desc 描述
     * @param thumbUrl 略缩图地址
     * @return 是否分享成功
     */
    public synchronized boolean shareWebToWeixin(Activity activity, boolean isMoments, String title, String url, String desc, String thumbUrl) throws Exception {
        // Works only if ShareItem found the class; otherwise wxClazz is null and this line throws
        // NullPointerException. The handler class must expose a public constructor that takes an
        // Activity.
        if (weixinShareHandler == null) {
            weixinShareHandler = ShareItem.wxClazz.getConstructor(Activity.class).newInstance(activity);
        }

        Method method = ShareItem.wxClazz.getMethod("shareWebPage", boolean.class, String.class, String.class, String.class, String.class);
        // The reflected method takes desc and thumbUrl before url, not this method's parameter
        // order. Keep this order when editing.
        Object result = method.invoke(weixinShareHandler, isMoments, title, desc, thumbUrl, url);

        // Any result other than Boolean.TRUE counts as failure, including null or a non-Boolean
        // value. For example, a handler that returns Boolean.FALSE makes this method return false.
        return result instanceof Boolean && ((Boolean) result).booleanValue();
    }

    /**
     * 微信图片分享
     * @param isMoments 是否是朋友圈
     * @param imgPath 图片路径
     * @return 分享是否成功
     */
    public synchronized boolean shareImageToWeixin(Activity activity, boolean isMoments, String imgPath) throws Exception {
        if (weixinShareHandler == null) {
            weixinShareHandler = ShareItem.wxClazz.getConstructor(Activity.class).newInstance(activity);
        }

        Method method = ShareItem.wxClazz.getMethod("shareImage", boolean.class, String.class);
        Object result = method.invoke(weixinShareHandler, isMoments, imgPath);

        return result instanceof Boolean && ((Boolean) result).booleanValue();
    }


    public synchronized boolean shareWebToWeibo(Activity activity, String title, String url, String desc, String thumbUrl) throws Exception {
        if(weiboShareHandler == null) {
            weiboShareHandler = ShareItem.wbClazz.getConstructor(Activity.class).newInstance(activity);
        }

        Method method = ShareItem.wbClazz.getMethod("shareWeb", String.class, String.class, String.class, String.class);
        // Unlike the wx web share, these arguments go in the same order as this method's
        // parameters.
        Object result = method.invoke(weiboShareHandler, title, url, desc, thumbUrl);

        return result instanceof Boolean && ((Boolean) result).booleanValue();
    }

    /**
     * 分享到qq
     * @param isQZone 是否分享到qzone
     * @param title 标题
     * @param url 分享链接
     * @param desc 描述
     * @param thumbUrl 略缩图
     * @throws Exception 分享异常
     */
    public synchronized void shareWebToQQ(Activity activity, boolean isQZone, String title, String url, String desc, String thumbUrl) throws Exception {
        if (qqShareHandler == null) {
            qqShareHandler = ShareItem.qqClazz.getConstructor(Activity.class).newInstance(activity);
        }

        // Both branches take two reflective steps: a builder method turns the four strings into a
        // Bundle, then a share method sends that Bundle. No result is read, so success is silent
        // and failure shows only as a thrown exception.
        if (isQZone) {
            Method method = ShareItem.qqClazz.getMethod("qZoneWebBundle", String.class, String.class, String.class, String.class);
            Bundle params = (Bundle) method.invoke(qqShareHandler, title, url, desc, thumbUrl);

            Method shareMethod = ShareItem.qqClazz.getMethod("shareToQZone", Bundle.class);
            shareMethod.invoke(qqShareHandler, params);
        } else {
            Method method = ShareItem.qqClazz.getMethod("qqWebBundle", String.class, String.class, String.class, String.class);
            Bundle params = (Bundle) method.invoke(qqShareHandler, title, url, desc, thumbUrl);

            Method shareMethod = ShareItem.qqClazz.getMethod("shareToQQ", Bundle.class);
            shareMethod.invoke(qqShareHandler, params);
        }
    }

    /**
     * qq图片分享
     * @param imgPath 图片路径
     */
    public synchronized void shareImageToQQ(Activity activity, String imgPath) throws Exception {
        if (qqShareHandler == null) {
            qqShareHandler = ShareItem.qqClazz.getConstructor(Activity.class).newInstance(activity);
        }

        Method method = ShareItem.qqClazz.getMethod("qqImageBundle", String.class);
        Bundle params = (Bundle) method.invoke(qqShareHandler, imgPath);

        Method shareMethod = ShareItem.qqClazz.getMethod("shareToQQ", Bundle.class);
        shareMethod.invoke(qqShareHandler, params);
    }

    /**
     * Passes the result to each handler created so far. The handler built from wbClazz receives
     * only the Intent, and the one built from qqClazz receives all three values. A handler never
     * created, or cleared by destroy, is skipped, so with none created this does nothing.
     */
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) throws Exception {
        if (weiboShareHandler != null) {
            Method weiboMethod = ShareItem.wbClazz.getMethod("doResultIntent", Intent.class);
            weiboMethod.invoke(weiboShareHandler, data);
        }

        if (qqShareHandler != null) {
            Method qqMethod = ShareItem.qqClazz.getMethod("onActivityResultData", int.class, int.class, Intent.class);
            qqMethod.invoke(qqShareHandler, requestCode, resultCode, data);
        }
    }

}
