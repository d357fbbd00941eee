/*
 * Holds the settings for one container: plugin and image-saving switches, safe-area filling, a
 * user-agent suffix, query names to remove, and nested navigation-bar and progress-bar styles.
 * Colors are kept as strings and parsed to ARGB ints only when read. Each color getter falls back
 * to a fixed default when parsing fails, so a bad color string never throws out of a getter.
 */
package com.zalrevio.container;

import android.graphics.Color;
import android.view.View;

public class ContainerConfig {

    private boolean enablePlugin = true;
    private boolean enableSaveImage = false;    // 是否启用保存图片
    private boolean fillSafeArea = false;       // 是否填充全屏
    /**
     * Empty by default, so by itself it adds nothing to the user agent.
     */
    private String appendUserAgent = "";        //用户代理，字符串会被拼接到userAgent后面
    /**
     * Null until set; no default NavigationBar or ProgressBar is created here, so callers reading
     * these may get null.
     */
    private NavigationBar navigationBar;
    private ProgressBar progressBar;

    /**
     * Null until set; ContainerUtils.filterParams returns a URL unchanged when given a null or
     * empty array.
     */
    private String[] queryNamesToRemove;

    public boolean isEnablePlugin() {
        return enablePlugin;
    }

    public void setEnablePlugin(boolean enablePlugin) {
        this.enablePlugin = enablePlugin;
    }

    public boolean isEnableSaveImage() {
        return enableSaveImage;
    }

    public void setEnableSaveImage(boolean enableSaveImage) {
        this.enableSaveImage = enableSaveImage;
    }

    public boolean isFillSafeArea() {
        return fillSafeArea;
    }

    public void setFillSafeArea(boolean fillSafeArea) {
        this.fillSafeArea = fillSafeArea;
    }

    public String getAppendUserAgent() {
        return appendUserAgent;
    }

    public void setAppendUserAgent(String appendUserAgent) {
        this.appendUserAgent = appendUserAgent;
    }

    public NavigationBar getNavigationBar() {
        return navigationBar;
    }

    public void setNavigationBar(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public String[] getQueryNamesToRemove() {
        return queryNamesToRemove;
    }

    public void setQueryNamesToRemove(String[] queryNamesToRemove) {
        this.queryNamesToRemove = queryNamesToRemove;
    }

    public static class NavigationBar {

        private String background = "#FFFFFF";
        private String buttonColor = "#000000";
        private String title = "";
        private String titleColor = "#000000";
        private int titleSize = 18;
        private boolean enableMenu = true;  //启用菜单
        private String customBtnText = "";
        /**
         * Null until set; customBtnText likewise defaults to an empty string.
         */
        private View.OnClickListener customBtnClickListener;


        /**
         * Maps a null background to "" but, unlike the color getters, returns the raw string
         * without parsing it.
         */
        public String getBackground() {
            return background == null ? "" : background;
        }

        public void setBackground(String background) {
            this.background = background;
        }

        /**
         * Color.parseColor throws on null or unrecognized input such as "blue-ish" or "#12345";
         * the catch turns any such failure into opaque black.
         */
        public int getButtonColor() {
            try {
                return Color.parseColor(buttonColor);
            } catch (Exception e) {
                return Color.parseColor("#000000");
            }
        }

        public void setButtonColor(String buttonColor) {
            this.buttonColor = buttonColor;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Same fallback as getButtonColor: an unparsable title color yields black.
         */
        public int getTitleColor() {
            try {
                return Color.parseColor(titleColor);
            } catch (Exception e) {
                return Color.parseColor("#000000");
            }
        }

        public void setTitleColor(String titleColor) {
            this.titleColor = titleColor;
        }

        public int getTitleSize() {
            return titleSize;
        }

        public void setTitleSize(int titleSize) {
            this.titleSize = titleSize;
        }

        public boolean isEnableMenu() {
            return enableMenu;
        }

        public void setEnableMenu(boolean enableMenu) {
            this.enableMenu = enableMenu;
        }

        public String getCustomBtnText() {
            return customBtnText;
        }

        public void setCustomBtnText(String customBtnText) {
            this.customBtnText = customBtnText;
        }

        public View.OnClickListener getCustomBtnClickListener() {
            return customBtnClickListener;
        }

        public void setCustomBtnClickListener(View.OnClickListener customBtnClickListener) {
            this.customBtnClickListener = customBtnClickListener;
        }
    }

    public static class ProgressBar {

        /**
         * Free-form style string with "bar" as its default; nothing here checks it against a fixed
         * set.
         */
        private String style = "bar";
        private String color = "#33A3DC";

        public String getStyle() {
            return style;
        }

        public void setStyle(String style) {
            this.style = style;
        }

        /**
         * Falls back to the default #33A3DC when the stored string can't be parsed, for example
         * after setColor(null).
         */
        public int getColor() {
            try {
                return Color.parseColor(color);
            } catch (Exception e) {
                return Color.parseColor("#33A3DC");
            }
        }

        public void setColor(String color) {
            this.color = color;
        }
    }
}
