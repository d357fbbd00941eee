/*
 * Contract for views whose text is set by resource id or string and re-read after a language
 * change.
 */
package com.zalrevio.superapplib.widget;

/**
 * 多语言控件：提供在控件中设置文字与重新加载语言资源
 */
public interface LangView {
    /**
     * android xml命名空间
     */
    public static final String ANDROID_XML = "http://schemas.android.com/apk/res/android";

    public void setTextById(int textId);
    public void setTextWithString(String text);
    public void reLoadLanguage();
}
