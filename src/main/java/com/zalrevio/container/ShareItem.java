/*
 * Holds the share targets shown by the menu, keyed by the integer type constants, and loads the
 * optional plugin handler classes whose presence decides whether their targets are listed. The
 * static block tries each class in turn; a missing class leaves its Class field null and skips its
 * entries, while the browser entry is always added.
 */
package com.zalrevio.container;

import java.util.LinkedHashMap;
import java.util.Map;

class ShareItem {

    public static final int wechat = 1;
    public static final int pyq = 2;
    public static final int qq = 3;
    public static final int weibo = 4;
    public static final int browser = 5;

    public static final String wxClassName = "com.zalrevio.plugin.weixin.ShareHandler";
    public static final String wbClassName = "com.zalrevio.plugin.sinaweibo.ShareHandler";
    public static final String qqClassName = "com.zalrevio.plugin.qq.ShareHandler";

    public static Class<?> wxClazz;
    public static Class<?> wbClazz;
    public static Class<?> qqClazz;

    /**
     * LinkedHashMap keeps insertion order, so with every plugin present the menu order is wechat,
     * pyq, weibo, qq, browser, not key order.
     */
    private final static Map<Integer, ShareItem> items = new LinkedHashMap<>();

    static {
        try {
            // 微信
            wxClazz = Class.forName(ShareItem.wxClassName);
            // Both WeChat targets depend on one class.
            items.put(wechat, new ShareItem(R.drawable.container_icon_share_weixin, "微信"));
            items.put(pyq, new ShareItem(R.drawable.container_icon_share_pyq, "朋友圈"));
        } catch (ClassNotFoundException e) {
        }

        try {
            // 微博
            wbClazz = Class.forName(ShareItem.wbClassName);
            items.put(weibo, new ShareItem(R.drawable.container_icon_share_weibo, "微博"));
        } catch (ClassNotFoundException e) {
        }

        try {
            // QQ
            qqClazz = Class.forName(ShareItem.qqClassName);
            items.put(qq, new ShareItem(R.drawable.container_icon_share_qq, "QQ"));
        } catch (ClassNotFoundException e) {
        }

        // 第三方浏览器
        items.put(browser, new ShareItem(R.drawable.container_icon_share_browser, "浏览器"));
    }

    public static Map<Integer, ShareItem> getItems(){
        // Returns the shared map itself, not a copy.
        return items;
    }

    private final int resId;
    private final String text;

    private ShareItem(int resId, String text){
        this.resId = resId;
        this.text = text;
    }

    public int getResId(){
        return resId;
    }

    public String getText(){
        return text;
    }
}
