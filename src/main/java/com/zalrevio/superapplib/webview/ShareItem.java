/*
 * Checks once, at class load, which share handler classes are present and builds an ordered
 * registry of menu entries keyed by int codes. Each entry pairs an icon resource id with a label
 * resource id. ShareInvoke relies on the Class fields set here, and a field stays null when its
 * class is absent.
 */
package com.zalrevio.superapplib.webview;

import com.zalrevio.superapplib.R;

import java.util.LinkedHashMap;
import java.util.Map;

class ShareItem {

    private final int resId;

    private final int stringId;

    /**
     * LinkedHashMap keeps insertion order, so iteration yields wechat, pyq, weibo, qq (1, 2, 4, 3)
     * rather than key order. getItems returns this same modifiable map.
     */
    private static final Map<Integer, ShareItem> items = new LinkedHashMap<>();

    public static final int wechat = 0x01;

    public static final int pyq = 0x02;

    public static final int weibo = 0x04;

    public static final int qq = 0x03;

    public static Class<?> wxClazz;

    public static final String wxClassName = "com.zalrevio.plugin.weixin.ShareHandler";

    public static final String wbClassName = "com.zalrevio.plugin.sinaweibo.ShareHandler";

    public static Class<?> wbClazz;

    public static Class<?> qqClazz;

    public static final String qqClassName = "com.zalrevio.plugin.qq.ShareHandler";


    private ShareItem(int resId, int stringId) {
        this.resId = resId;
        this.stringId = stringId;
    }

    /**
     * 根据插件检测是否有相应的微信，qq，微博等
     */
    static {
        // A missing class is silently ignored: its Class field stays null and its entries are
        // never added. wechat and pyq both depend on wxClazz, so they appear or vanish together.
        try {
            wxClazz = Class.forName(wxClassName);
            items.put(wechat, new ShareItem(R.drawable.yzs_icon_share_wechat, R.string.super_appkit_wechat));
            items.put(pyq, new ShareItem(R.drawable.yzs_icon_share_wechat_moments, R.string.super_appkit_moments));
        } catch (ClassNotFoundException e) {
        }

        try {
            wbClazz = Class.forName(wbClassName);
            items.put(weibo, new ShareItem(R.drawable.yzs_icon_share_sina, R.string.super_appkit_weibo));
        } catch (ClassNotFoundException e) {
        }

        try {
            qqClazz = Class.forName(qqClassName);
            items.put(qq, new ShareItem(R.drawable.yzs_icon_share_qq, R.string.super_appkit_qq));
        } catch (ClassNotFoundException e) {
        }
    }

    public static Map<Integer, ShareItem> getItems() {
        return items;
    }

    public int getResId() {
        return resId;
    }

    public int getStringId() {
        return stringId;
    }
}
