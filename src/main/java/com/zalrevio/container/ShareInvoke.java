/*
 * Calls share handlers from optional plugin classes through reflection, using the Class objects
 * that ShareItem loaded, so the container needs no compile-time link to them. One lazily created
 * instance holds at most one handler per platform, each built on first use from the Activity
 * passed to that call and reused afterwards until destroy() clears them. The share methods and
 * onActivityResult are synchronized on the instance, so handler creation and calls do not
 * interleave; reflection failures and exceptions thrown by the handlers propagate to the caller.
 */
package com.zalrevio.container;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;

/**
 * 这是一个通过反射来调用插件里开放的第三方分享的工具类
 */
class ShareInvoke {

    /**
     * Double-checked locking: volatile makes the fully constructed instance visible to threads
     * that skip the synchronized block.
     */
    private static volatile ShareInvoke sInstance;

    private volatile Object weixinShareHandler;
    private volatile Object weiboShareHandler;
    private volatile Object qqShareHandler;

    private ShareInvoke(){

    }

    public static ShareInvoke getInstance(){
        if(sInstance == null){
            synchronized (ShareInvoke.class){
                if(sInstance == null){
                    sInstance = new ShareInvoke();
                }
            }
        }
        return sInstance;
    }

    /** 销毁 */
    public void destroy(){
        // After this, the next share call builds a new handler from the Activity it is given; this
        // method does not take the instance lock that the share methods hold.
        weixinShareHandler = null;
        weiboShareHandler = null;
        qqShareHandler = null;
    }

    /**
     * 微信网页分享
     * @param isPyq 是否朋友圈
     */
    public synchronized boolean shareWebToWeixin(Activity activity, boolean isPyq, String title, String url, String description, String imgUrl) throws Exception {
        boolean success = false;
        // The handler keeps the Activity from its first creation, so a later call with a different
        // Activity still uses the old handler.
        if(weixinShareHandler == null) {
            weixinShareHandler = ShareItem.wxClazz.getConstructor(Activity.class).newInstance(activity);
        }
        // The method is looked up on every call rather than cached.
        Method method = ShareItem.wxClazz.getMethod("shareWebPage", boolean.class, String.class, String.class, String.class, String.class);
        // The argument order differs from this method's parameters, because the plugin method
        // takes description and imgUrl before url.
        Object result = method.invoke(weixinShareHandler, isPyq, title, description, imgUrl, url);
        // Any non-Boolean result, including null, leaves success false.
        if(result instanceof Boolean){
            success = (Boolean)result;
        }
        return success;
    }

    /**
     * 微信图片分享
     */
    public synchronized boolean shareImageToWeixin(Activity activity, boolean isPyq, String url) throws Exception {
        boolean success = false;
        if(weixinShareHandler == null) {
            weixinShareHandler = ShareItem.wxClazz.getConstructor(Activity.class).newInstance(activity);
        }
        Method method = ShareItem.wxClazz.getMethod("shareImage", boolean.class, String.class);
        Object result = method.invoke(weixinShareHandler, isPyq, url);
        if(result instanceof Boolean){
            success = (Boolean)result;
        }
        return success;
    }

    /**
     * 微博网页分享
     */
    public synchronized boolean shareWebToWeibo(Activity activity, String title, String url, String description, String imgUrl) throws Exception {
        boolean success = false;
        if(weiboShareHandler == null) {
            weiboShareHandler = ShareItem.wbClazz.getConstructor(Activity.class).newInstance(activity);
        }
        Method method = ShareItem.wbClazz.getMethod("shareWeb", String.class, String.class, String.class, String.class);
        Object result = method.invoke(weiboShareHandler, title, url, description, imgUrl);
        if(result instanceof Boolean){
            success = (Boolean)result;
        }
        return success;
    }

    /**
     * QQ网页分享
     * @param isQzone 是否分享到QQ的空间
     */
    public synchronized void shareWebToQQ(Activity activity, boolean isQzone, String title, String url, String description, String imgUrl) throws Exception {
        if(qqShareHandler == null) {
            qqShareHandler = ShareItem.qqClazz.getConstructor(Activity.class).newInstance(activity);
        }
        // The QQ handler returns nothing: the plugin first builds a Bundle, which is then passed
        // to the matching share call, QZone or QQ chat.
        if(isQzone){
            Method qZoneWebBundleMethod = ShareItem.qqClazz.getMethod("qZoneWebBundle", String.class, String.class, String.class, String.class);
            Bundle bundle = (Bundle)qZoneWebBundleMethod.invoke(qqShareHandler, title, url, description, imgUrl);
            Method shareToQZoneMethod = ShareItem.qqClazz.getMethod("shareToQZone", Bundle.class);
            shareToQZoneMethod.invoke(qqShareHandler, bundle);
        }else{
            Method qqWebBundleMethod = ShareItem.qqClazz.getMethod("qqWebBundle", String.class, String.class, String.class, String.class);
            Bundle bundle = (Bundle)qqWebBundleMethod.invoke(qqShareHandler, title, url, description, imgUrl);
            Method shareToQQMethod = ShareItem.qqClazz.getMethod("shareToQQ", Bundle.class);
            shareToQQMethod.invoke(qqShareHandler, bundle);
        }
    }

    /**
     * QQ分享图片
     */
    public synchronized void shareImageToQQ(Activity activity, String url) throws Exception {
        if(qqShareHandler == null) {
            qqShareHandler = ShareItem.qqClazz.getConstructor(Activity.class).newInstance(activity);
        }
        Method qqImageBundleMethod = ShareItem.qqClazz.getMethod("qqImageBundle", String.class);
        Bundle bundle = (Bundle)qqImageBundleMethod.invoke(qqShareHandler,  url);
        Method shareToQQMethod = ShareItem.qqClazz.getMethod("shareToQQ", Bundle.class);
        shareToQQMethod.invoke(qqShareHandler, bundle);
    }

    public synchronized void onActivityResult(int requestCode, int resultCode, Intent intent) throws Exception {
        // Forwards the result only to the Weibo and QQ handlers that have been created; the WeChat
        // handler receives nothing here, and when neither exists the call does nothing.
        if(weiboShareHandler != null){
            Method doResultIntentMethod = ShareItem.wbClazz.getMethod("doResultIntent", Intent.class);
            doResultIntentMethod.invoke(weiboShareHandler,  intent);
        }
        if(qqShareHandler != null){
            Method onActivityResultMethod = ShareItem.qqClazz.getMethod("onActivityResultData", int.class, int.class, Intent.class);
            onActivityResultMethod.invoke(qqShareHandler, requestCode, resultCode, intent);
        }
    }
}
